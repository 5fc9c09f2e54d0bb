package mp;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import mp.lib.db;
import mp.lib.dx;
import mp.lib.model.n;
import mp.lib.model.p;

public class StatusUpdateService extends IntentService {
	
	public StatusUpdateService() {
		super("mp.StatusUpdateService");
	}
	
	/**
	 * Delay before check number c. There are 25 entries, so the last check has index 24.
	 */
	private static final long[] a = new long[] {
		1 * 60 * 1000, // after 1 min
		1 * 60 * 1000, // after 1 min
		1 * 60 * 1000, // after 1 min
		1 * 60 * 1000, // after 1 min
		1 * 60 * 1000, // after 1 min
		1 * 60 * 1000, // after 1 min
		3 * 60 * 1000, // after 3 min
		3 * 60 * 1000, // after 3 min
		3 * 60 * 1000, // after 3 min
		10 * 60 * 1000, // after 10 min
		10 * 60 * 1000, // after 10 min
		10 * 60 * 1000, // after 10 min
		15 * 60 * 1000, // after 15 min
		3 * 60 * 60 * 1000, // after 3 hours
		3 * 60 * 60 * 1000, // after 3 hours
		3 * 60 * 60 * 1000, // after 3 hours
		3 * 3600*1000, // after 3 hours
		3 * 3600*1000, // after 3 hours
		3 * 3600*1000, // after 3 hours
		3 * 3600*1000, // after 3 hours
		3 * 3600*1000, // after 3 hours
		3 * 3600*1000, // after 3 hours		
		3 * 3600*1000, // after 3 hours		
		3 * 3600*1000, // after 3 hours		
		3 * 3600*1000, // after 3 hours
		};

	@Override
	protected void onHandleIntent(Intent intent) {
		if (!MpUtils.isPaymentBroadcastEnabled(this)) {
			return;
		}
		// Without a counter, c is MAX_VALUE. c + 1 then wraps to a negative number, which
		// scheduling rejects, so no follow-up check is made.
		int c = intent.getIntExtra("counter", Integer.MAX_VALUE);
		
		p pq = new p(this);
		if (pq.a() > 0) {
			SQLiteDatabase database = db.a(getApplicationContext()).a();
			
			n[] pl = pq.g();
			long ct = System.currentTimeMillis();
			for (n payment : pl) {
				if (payment.e() == 1) {
					// A payment still in state 1 after 36 hours (129,600,000 ms) is marked state
					// 3.
					if (ct - (payment.m() + 36*3600*1000) > 0) {
						payment.a(3);
					} else {
						try {
							dx dc = new dx(this, database);
							dc.a(true);
							
							// Any error here is swallowed, and the payment keeps its state for the
							// next check.
							dc.a(payment, null, true, 1, false);
						} catch (Exception e) {
						}
					}
					boolean completed = payment.e() == 2;
					boolean failed = payment.e() == 3;
					if (completed || failed) {					
						payment.c(database);
						payment.a(this);					
					}
					
					// the last scheduled check gives up on payments that are still pending
					boolean timedOut = payment.e() == 1 &&
						c == a.length - 1;
					if (timedOut) {
						payment.a(3);
						payment.c(database);					
					}
				}
			}
			// The database is released before the queue is reloaded. Another check is scheduled
			// only while pending payments remain.
			db.a(getApplicationContext()).b();
			pq.h();
			if (pq.a() > 0) {
				a(this, c + 1);
			}
		}
	}

	static public void a(Context context) {
		a(context, 0);
	}
	
	/**
	 * Counters outside the table stop the schedule. Every alarm uses request code 0 with
	 * FLAG_UPDATE_CURRENT, so a new one replaces the pending one.
	 */
	static private void a(Context context, int c) {
		if (c < 0 || c >= a.length) {
			return;
		}
		long ts = System.currentTimeMillis() + a[c];
		Intent scheduledIntent = new Intent();
		scheduledIntent.setClass(context, StatusUpdateService.class);
		scheduledIntent.putExtra("counter", c);
		PendingIntent operation = PendingIntent.getService(
				context, 0, scheduledIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		((AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE)).set(
				AlarmManager.RTC_WAKEUP, ts, operation);	
	}

}
