/*
 * Runnable that passes its dz to the service's d field through a, and is skipped while d is null.
 */
package mp;

import mp.lib.dz;

final class ag implements Runnable {
	private MpService service;
	
	private dz failure;

	ag(MpService service, dz failure) {
		this.service = service;
		this.failure = failure;
	}

	@Override
	public final void run() {
		if (service.d != null) {
			service.d.a(failure);
		}
	}

}
