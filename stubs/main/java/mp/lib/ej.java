// Stand-in for the payment library's device information (mp.lib.ej), which is not here.
package mp.lib;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class ej {
	private ej() {
	}

	public static eq d(Context context) {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return new eq(telephony == null ? null : telephony.getNetworkOperator());
	}
}
