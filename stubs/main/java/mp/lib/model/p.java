// Stand-in for the payment library's queue of pending payments (mp.lib.model.p), which is not here.
package mp.lib.model;

import android.content.Context;

import java.util.List;

import mp.lib.db;

public final class p {
	private final Context context;
	private List<n> pending;

	public p(Context context) {
		this.context = context;
		h();
	}

	/** Reloads the payments in state 1. */
	public void h() {
		db helper = db.a(context);
		try {
			pending = n.query(helper.a(), "state=1", null);
		} finally {
			helper.b();
		}
	}

	public int a() {
		return pending.size();
	}

	public n[] g() {
		return pending.toArray(new n[0]);
	}
}
