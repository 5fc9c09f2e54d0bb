/*
 * Runnable that, when run, hands its n to the service's d field through a, and does nothing while
 * d is null.
 */
package mp;

import mp.lib.model.n;

class ac implements Runnable {
	private MpService service;
	
	private n payment;

	ac(MpService service, n payment) {
		this.service = service;
		this.payment = payment;
	}

	@Override
	public final void run() {
		if (service.d != null) {
			service.d.a(payment);
		}
	}

}
