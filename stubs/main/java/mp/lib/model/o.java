// Stand-in for the payment library's payment processor (mp.lib.model.o), which is not here. No
// billing: a started payment is sent off on a worker thread, becomes pending, is stored and is
// reported to the listener.
package mp.lib.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

import mp.lib.db;
import mp.lib.dz;
import mp.lib.er;

public abstract class o {
	public interface a {
		void a(n payment);

		void a(er request);

		void a(dz failure);

		void a(l action, n payment, int state);
	}

	Context context;
	private db database;
	private k config;
	volatile a listener;
	private final Map<String, String> params = new HashMap<>();
	volatile mp.lib.model.a answer;
	private volatile Thread worker;

	public final void a(Context context, db database) {
		this.context = context;
		this.database = database;
	}

	public final void a(k config) {
		this.config = config;
	}

	public final void a(a listener) {
		this.listener = listener;
	}

	public final synchronized void a(String key, String value) {
		params.put(key, value);
	}

	/** The user's action. */
	public final void a(mp.lib.model.a action) {
		answer = action;
	}

	/** Stops the payment under way: its worker ends without a report. */
	public final void a() {
		Thread stopped = worker;
		worker = null;
		if (stopped != null) {
			stopped.interrupt();
		}
	}

	/** Starts a payment. */
	public final synchronized void a(final n payment, Map extra) {
		if (extra != null) {
			params.putAll(extra);
		}
		answer = null;
		worker = new Thread() {
			public void run() {
				if (b(payment) && worker == this) {
					payment.put("service_id", config.get("service_id"));
					payment.put("price_amount", config.get("price_amount"));
					payment.put("price_currency", config.get("price_currency"));
					payment.a(1);
					store(payment);
					a report = listener;
					if (report != null) {
						report.a(payment);
					}
				}
			}
		};
		worker.start();
	}

	/** Whether the payment may be sent; h asks the user first. */
	boolean b(n payment) {
		return true;
	}

	final void store(n payment) {
		SQLiteDatabase opened = database.a();
		try {
			payment.c(opened);
		} finally {
			database.b();
		}
	}
}
