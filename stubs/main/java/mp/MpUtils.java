// Stand-in for the payment library's utilities (mp.MpUtils), which are not here.
package mp;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import mp.lib.db;
import mp.lib.model.n;
import mp.lib.u;

public final class MpUtils {
	private static final String PERMISSION = "mp.PAYMENT_BROADCAST_PERMISSION";

	private MpUtils() {
	}

	static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE);
	}

	/** Status broadcasts go only to holders of this permission. */
	public static void enablePaymentBroadcast(Context context, String permission) {
		preferences(context).edit().putString(PERMISSION, permission).commit();
	}

	public static boolean isPaymentBroadcastEnabled(Context context) {
		return preferences(context).getString(PERMISSION, null) != null;
	}

	/** The state of the newest stored payment of that service and product, 0 when there is none. */
	public static int getNonConsumablePaymentStatus(Context context, String serviceId, String appSecret,
			String productName) {
		db helper = db.a(context);
		try {
			List<n> found = n.query(helper.a(), "service_id=? AND product_name=?", "1", serviceId, u.c(productName));
			return found.isEmpty() ? 0 : found.get(0).e();
		} finally {
			helper.b();
		}
	}
}
