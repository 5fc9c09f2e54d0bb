package mp;

import mp.lib.dz;

final class ag implements Runnable {
	private MpService a;
	
	private dz b;

	ag(MpService service, dz failure) {
		this.a = service;
		this.b = failure;
	}

	@Override
	public final void run() {
		if (a.d != null) {
			a.d.a(b);
		}
	}

}
