// Stand-in for the payment library's status check with the billing server (mp.lib.dx), which is
// not here. No server confirms a bill, so a payment keeps its state.
package mp.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import mp.lib.model.n;

public final class dx {
	/** Only tests set this: the check then answers billed. */
	public static volatile boolean testAnswersBilled;

	public dx(Context context, SQLiteDatabase database) {
	}

	public void a(boolean background) {
	}

	public void a(n payment) {
		a(payment, null, false, 0, false);
	}

	public void a(n payment, String code, boolean background, int attempt, boolean notify) {
		if (testAnswersBilled) {
			payment.a(2);
		}
	}
}
