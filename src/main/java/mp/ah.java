/*
 * Runs action b's a against the service and payment on its own thread. If that throws dz, the
 * exception is wrapped in an aj with this thread and posted through the service's b, so the
 * failure is handled there rather than on this thread.
 */
package mp;

import mp.lib.dz;
import mp.lib.model.l;
import mp.lib.model.n;

final class ah extends Thread {
	final MpService d;
	
	final l b;
	
	final int c;
	
	private n payment;

	ah(MpService service, n payment, l action, int state) {
		this.d = service;
		this.payment = payment;
		this.b = action;
		this.c = state;
	}

	@Override
	public final void run() {
		try {
			b.a(d, payment);
		} catch (dz e) {
			d.b.post(new aj(this, e));
		}
	}

}
