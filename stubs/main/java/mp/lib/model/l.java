// Stand-in for the payment library's payment action (mp.lib.model.l), which is not here. With no
// billing server, carrying it out fails.
package mp.lib.model;

import android.content.Context;

import mp.lib.dz;

public class l extends a {
	public l(String name) {
		super(name);
	}

	/** Carries out the action for the payment. */
	public void a(Context context, n payment) throws dz {
		throw new dz(b() + " is not available without a billing server");
	}
}
