// Stand-in for the payment library's database helper (mp.lib.db), which is not here: one table of
// payments in a real SQLite database.
package mp.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class db extends SQLiteOpenHelper {
	private static db instance;

	private final Context context;
	private int users;

	private db(Context context) {
		super(context, "mp.db", null, 1);
		this.context = context;
	}

	/** The one helper of the application. */
	public static synchronized db a(Context context) {
		Context application = context.getApplicationContext();
		if (instance == null || instance.context != application) {
			instance = new db(application);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE payments (message_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, "
				+ "callback TEXT, product_name TEXT, service_id TEXT, credit_amount TEXT, credit_name TEXT, "
				+ "payment_code TEXT, price_amount TEXT, price_currency TEXT, state INTEGER, created INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}

	/** Opens the database; each call is released by one b(). */
	public synchronized SQLiteDatabase a() {
		users++;
		return getWritableDatabase();
	}

	public synchronized void b() {
		if (users > 0 && --users == 0) {
			close();
		}
	}
}
