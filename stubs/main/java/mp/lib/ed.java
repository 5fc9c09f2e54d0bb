// Stand-in for the payment library's payment builder (mp.lib.ed), which is not here.
package mp.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class ed {
	private final SQLiteDatabase database;

	public ed(Context context, SQLiteDatabase database) {
		this.database = database;
	}

	/** Stores a new payment: state 0, a new message id, made now. */
	public void a(String userId, String productName, String callback) {
		ContentValues values = new ContentValues();
		values.put("user_id", userId);
		values.put("product_name", u.c(productName));
		values.put("callback", callback);
		values.put("state", 0);
		values.put("created", System.currentTimeMillis());
		database.insert("payments", null, values);
	}
}
