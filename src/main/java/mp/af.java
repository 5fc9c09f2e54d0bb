package mp;

import mp.lib.er;

final class af implements Runnable {
	private MpService a;
	
	private er b;

	af(MpService service, er request) {
		this.a = service;
		this.b = request;
	}

	@Override
	public final void run() {
		if (a.d != null) {
			a.d.a(b);
		}
	}

}
