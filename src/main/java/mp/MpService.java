/*
 * Android service that runs a payment flow. A start intent with a bundle builds a k config, picks
 * one of three processor types from its r() value, and registers this service as the processor's
 * listener. Clients bind to get the instance, register an o.a listener, and feed parameters and
 * actions through b(Map) and a(action). Processor callbacks are passed to the main thread by
 * posting helper runnables on handler b. The error callback also blocks its thread on lock g until
 * one of those client calls notifies it.
 */
package mp;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.Map;

import mp.lib.db;
import mp.lib.dx;
import mp.lib.dz;
import mp.lib.ed;
import mp.lib.ej;
import mp.lib.eq;
import mp.lib.er;
import mp.lib.model.f;
import mp.lib.model.h;
import mp.lib.model.k;
import mp.lib.model.l;
import mp.lib.model.n;
import mp.lib.model.o;
import mp.lib.model.p;
import mp.lib.model.u;

public class MpService extends Service implements o.a {
	/**
	 * Returned from onBind; its a() hands callers this service instance directly.
	 */
	private final Binder binder = new a();

	final Handler b = new Handler(Looper.getMainLooper());

	private o processor = null;
	
	o.a d = null;
	
	Map e = null;
	
	/**
	 * Lock that parks the error callback until b(Map) or a(action) calls notify.
	 */
	Object g = new Object();
	
	/**
	 * Declared volatile so the write in a(l, n, int) is visible to aj, which may read and clear it
	 * on another thread.
	 */
	volatile int h = 0;
	
	k f;

	public final class a extends Binder {
		public final MpService a() {
			return MpService.this;
		}
	}

	public MpService() {
		
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	public final synchronized void a(Map params) {
		this.e = params;
	}
	
	public final synchronized void a(o.a listener) {
		this.d = listener;
	}
	
	public final o.a a() {
		return this.d;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		handleStart(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This override does not call super, so the platform does not also call onStart, and
		// handleStart runs once per start.
		handleStart(intent);
		// If the process is killed, the system will not recreate the service with a null intent.
		return START_NOT_STICKY;
	}

	private void handleStart(Intent intent) {
		Bundle bundle = intent
				.getBundleExtra("com.fortumo.android.extra.SERVICE");
		// Intents without this bundle extra are ignored.
		if (bundle != null) {
			f = new k(this, bundle);
			// When m() is zero or less, the current processor is left untouched.
			if (f.m() > 0) {
				// Any existing processor is torn down first, so the null check below always passes
				// and each qualifying start gets a fresh processor.
				if (processor != null) {
					releaseProcessor();
				}
				if (processor == null) {
					// An r() of 1 selects h, 4 selects f, and any other value selects u; for
					// example, r() of 2 yields u.
					if (f.r() == 1) {
						processor = new h();
					} else if (f.r() == 4) {
						processor = new f();
					} else {
						processor = new u();
					}
					// Order used here: first context and database, then config, then this service
					// as listener.
					processor.a(this, db.a(getApplicationContext()));
					processor.a(f);
					processor.a(this);
				}
				
				eq info = ej.d(this);
				processor.a("mcc", info.a()); // Mobile country code
				processor.a("mnc", info.c()); // Mobile network code
			}
		}
	}
	
	public final void b(n payment) {
		// Needs a processor from an earlier start; the map from a(Map) may still be null.
		processor.a(payment, e);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseProcessor();
	}

	private void releaseProcessor() {
		if (processor != null) {
			// The processor is stopped and this service detached as its listener before the
			// reference is dropped.
			processor.a();
			processor.a((o.a) null);
			processor = null;
		}
	}
	
	public final void c(n payment) {
		synchronized(payment) {
			// For processor kinds 1 and 4 the payment is reset to state 0, under the payment's own
			// lock; f must already be set by a start.
			if (f.r() == 1 || f.r() == 4) {
				payment.a(0);
			}
		}
		if (processor != null) {
			if (processor instanceof h) {
				((h) processor).d();
			} else if (processor instanceof f) {
				((f) processor).d();
			}
			processor.a();
		}
	}

	@Override
	public final void a(n payment) {
		payment.a(this);
		p pq = new p(this);
		pq.h();
		// A first status check is scheduled only when pq.a() is still above zero after h().
		if (pq.a() > 0) {
			StatusUpdateService.a(this);
		}		
		b.post(new ac(this, payment));
	}

	/**
	 * Reuses a stored payment for this user and callback; otherwise it creates one and reads it
	 * back. The database is released in both paths before checkStoredPayment runs.
	 */
	public final boolean a(String callback, String userId, String productName) {
		db dbh = db.a(getApplicationContext());
		SQLiteDatabase database = dbh.a();
		n payment = n.a(database, userId, callback);
		boolean result = false;
		if (payment != null) {
			dbh.b();			
			result = checkStoredPayment(payment);
		} else {		
			ed pb = new ed(this, database);
			pb.a(userId, productName, callback);	
			// The row just written is read back; if it is still absent, checkStoredPayment
			// receives null and returns false.
			payment = n.a(database, userId, callback);
			dbh.b();
			result = checkStoredPayment(payment);
		}
		
		return result;

	}

	private boolean checkStoredPayment(n payment) {
		if (payment != null) {
			// State 2 is reported at once, while state 1 is rechecked only if m() is within
			// 3*3600*1000 = 10,800,000 ms of now.
			if (payment.e() == 2) {
				payment.a(this);
				b.post(new ad(this, payment));
				return true;
			} else if (payment.e() == 1 && 
					System.currentTimeMillis() - payment.m() < 3*3600*1000) {
				db dbh = db.a(getApplicationContext());
				SQLiteDatabase database = dbh.a();
				
				dx ch = new dx(this, database);
				ch.a(payment);
				
				// The check may change the state; if it is still 1 or 2, the listener is notified
				// and true is returned.
				if (payment.e() == 1 || payment.e() == 2) {
					payment.a(this);
					b.post(new ae(this, payment));
					return true;
				}
				dbh.b();
			}
		}
		return false;
	}
	
	public final void b(Map params) {
		for (Object key : params.keySet()) {
			// Keys and values must be Strings, or the casts throw ClassCastException.
			processor.a((String)key, (String)params.get(key));
		}
		synchronized (g) {
			// Wakes the thread waiting in a(er).
			g.notify();
		}
	}
	
	public final void a(mp.lib.model.a action) {
		processor.a(action);
		synchronized (g) {
			g.notify();
		}
	}

	@Override
	public final void a(er error) {
		b.post(new af(this, error));		
		synchronized(g) {
			try {
				// Blocks the processor's calling thread until a client reply notifies g; an
				// interrupt ends the wait silently.
				g.wait();
			} catch (InterruptedException e) { }
		}
	}

	@Override
	public final void a(dz result) {
		b.post(new ag(this, result));		
	}

	/**
	 * Stores the state in h so that aj can clear it later only if it still matches.
	 */
	@Override
	public final void a(l action, n payment, int state) {
		h = state;
		// ah is started as its own thread, so the follow-up work runs off the caller's thread.
		new ah(this, payment, action, state).start();
	}
}
