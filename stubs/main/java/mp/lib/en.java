// Stand-in for the payment library's preferences helper (mp.lib.en), which is not here.
package mp.lib;

import android.content.SharedPreferences;

public final class en {
	private en() {
	}

	public static void a(SharedPreferences.Editor editor) {
		editor.commit();
	}
}
