// Stand-in for the payment library's stored payment (mp.lib.model.n), which is not here.
package mp.lib.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public final class n {
	private static final String[] EXTRAS = { "message_id", "credit_amount", "credit_name", "payment_code",
			"price_amount", "price_currency", "product_name", "service_id", "user_id" };

	private final ContentValues values;

	private n(ContentValues values) {
		this.values = values;
	}

	/** The stored payments that match, newest first. */
	public static List<n> query(SQLiteDatabase database, String where, String limit, String... args) {
		List<n> payments = new ArrayList<>();
		Cursor cursor = database.query("payments", null, where, args, null, null, "message_id DESC", limit);
		try {
			while (cursor.moveToNext()) {
				ContentValues values = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(cursor, values);
				payments.add(new n(values));
			}
		} finally {
			cursor.close();
		}
		return payments;
	}

	private static n first(List<n> payments) {
		return payments.isEmpty() ? null : payments.get(0);
	}

	public static n a(SQLiteDatabase database, String userId, String callback) {
		return first(query(database, "user_id=? AND callback=?", "1", userId, callback));
	}

	public static n a(SQLiteDatabase database, long messageId) {
		return first(query(database, "message_id=?", "1", String.valueOf(messageId)));
	}

	public String get(String column) {
		return values.getAsString(column);
	}

	void put(String column, String value) {
		values.put(column, value);
	}

	/** The state: 0 not sent, 1 pending, 2 billed, 3 failed. */
	public int e() {
		return values.getAsInteger("state");
	}

	public void a(int state) {
		values.put("state", state);
	}

	/** When it was made, in ms. */
	public long m() {
		return values.getAsLong("created");
	}

	public long b() {
		return values.getAsLong("message_id");
	}

	public void c(SQLiteDatabase database) {
		database.update("payments", values, "message_id=?", new String[] { String.valueOf(b()) });
	}

	/** Sends the status broadcast to the holders of the permission that the app enabled. */
	public void a(Context context) {
		Intent intent = new Intent("mp.info.PAYMENT_STATUS_CHANGED");
		intent.putExtra("billing_status", e());
		for (String extra : EXTRAS) {
			intent.putExtra(extra, get(extra));
		}
		context.sendBroadcast(intent, context.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE)
				.getString("mp.PAYMENT_BROADCAST_PERMISSION", null));
	}
}
