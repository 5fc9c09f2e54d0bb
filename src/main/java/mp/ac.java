package mp;

import mp.lib.model.n;

class ac implements Runnable {
	private MpService a;
	
	private n b;

	ac(MpService service, n payment) {
		this.a = service;
		this.b = payment;
	}

	@Override
	public final void run() {
		if (a.d != null) {
			a.d.a(b);
		}
	}

}
