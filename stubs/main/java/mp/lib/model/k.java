// Stand-in for the payment library's service configuration (mp.lib.model.k), which is not here:
// it reads the "com.fortumo.android.extra.SERVICE" bundle.
package mp.lib.model;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

public final class k {
	private final Bundle bundle;

	public k(Context context, Bundle bundle) {
		this.bundle = bundle;
	}

	String get(String key) {
		return bundle.getString(key);
	}

	/** Positive when the bundle names a service and its secret. */
	public int m() {
		return TextUtils.isEmpty(get("service_id")) || TextUtils.isEmpty(get("app_secret")) ? 0 : 1;
	}

	/** The processor type. */
	public int r() {
		return bundle.getInt("processor_type");
	}

	/** The card-encryption key, or null. */
	public String o() {
		return get("cse_key");
	}
}
