/*
 * Delivers a result to the service's listener, and clears the service's state h only if it still
 * equals this worker's state.
 */
package mp;

import mp.lib.dz;

final class aj implements Runnable {
	private ah b;
	
	private dz a;

	aj(ah worker, dz r) {
		this.b = worker;
		this.a = r;
	}

	@Override
	public final void run() {
		if (b.d.d != null) {
			if (b.c == b.d.h) {
				b.d.h = 0;
			}
			b.d.d.a(a);
			b.d.d.a(b.b, null, b.c);
		}		
	}

}
