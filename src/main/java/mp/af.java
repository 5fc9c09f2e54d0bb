/*
 * Runnable that passes its er to the service's d field through a, and is skipped while d is null.
 */
package mp;

import mp.lib.er;

final class af implements Runnable {
	private MpService service;
	
	private er request;

	af(MpService service, er request) {
		this.service = service;
		this.request = request;
	}

	@Override
	public final void run() {
		if (service.d != null) {
			service.d.a(request);
		}
	}

}
