/*
 * Subclass of ac that adds nothing, so running it does exactly what ac does.
 */
package mp;

import mp.lib.model.n;

final class ae extends ac {

	ae(MpService service, n payment) {
		super(service, payment);
	}

}
