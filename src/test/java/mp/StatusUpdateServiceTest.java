/*
 * Before each test, stores one payment with id 1 and status 1, then runs
 * StatusUpdateService.onHandleIntent with a given counter. Each test reads back the stored status,
 * the next scheduled alarm and the last status broadcast. The static dx.testAnswersBilled decides
 * whether the check finds the payment billed, so it is reset after each test.
 */
package mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import mp.lib.db;
import mp.lib.dx;
import mp.lib.ed;
import mp.lib.model.n;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "mp")
public class StatusUpdateServiceTest {
	private Application app;
	private ShadowAlarmManager alarms;

	@Before
	public void storePendingPayment() {
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf(app.getSystemService(AlarmManager.class));
		MpUtils.enablePaymentBroadcast(app, "com.lorlalio.fufa2014.PAYMENT_BROADCAST_PERMISSION");
		SQLiteDatabase database = db.a(app).a();
		// The row added here is the one read back below as id 1.
		new ed(app, database).a("user", "sword", "cb");
		n payment = n.a(database, 1L);
		payment.a(1);
		payment.c(database);
		db.a(app).b();
	}

	@After
	public void answerUnpaid() {
		// Static flag, so leaving it true would make later tests see billed answers.
		dx.testAnswersBilled = false;
	}

	/**
	 * A fresh service is built for each check; the method returns the stored status of payment 1
	 * afterwards.
	 */
	private int check(int counter) {
		Robolectric.buildService(StatusUpdateService.class).create().get()
				.onHandleIntent(new Intent().putExtra("counter", counter));
		try {
			return n.a(db.a(app).a(), 1L).e();
		} finally {
			db.a(app).b();
		}
	}

	private int broadcastStatus() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Returns -1 when nothing has been broadcast, otherwise the billing_status of the most
		// recent broadcast.
		return sent.isEmpty() ? -1 : sent.get(sent.size() - 1).getIntExtra("billing_status", -1);
	}

	@Test
	public void pendingPaymentIsCheckedAgainAfterTheNextDelay() {
		long now = ShadowSystem.currentTimeMillis();
		// With counter 12 the payment stays pending. The next alarm falls 3 h later, now plus
		// 10,800,000 ms, carries counter 13, and nothing is broadcast.
		assertEquals(1, check(12));
		ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
		assertEquals(now + 3 * 3600 * 1000, next.getTriggerAtMs());
		assertEquals(13, shadowOf(next.operation).getSavedIntent().getIntExtra("counter", -1));
		assertEquals(-1, broadcastStatus());
	}

	@Test
	public void paymentPendingFor36HoursFailsAndIsBroadcast() {
		// Moving the clock 36 h and 1 s past the store time makes even counter 0 fail the payment
		// with status 3, broadcast that status and schedule nothing more.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(36).plusSeconds(1));
		assertEquals(3, check(0));
		assertEquals(3, broadcastStatus());
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void lastCheckFailsThePendingPayment() {
		// Counter 24 fails the payment without any time passing, so it acts as the last check.
		assertEquals(3, check(24));
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void billedPaymentIsStoredAndBroadcast() {
		dx.testAnswersBilled = true;
		assertEquals(2, check(0));
		assertEquals(2, broadcastStatus());
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void nothingIsCheckedWithoutPaymentBroadcasts() {
		// Clearing the preferences that @Before filled undoes the broadcast setting, so even a
		// billed answer leaves status 1 and schedules no alarm.
		app.getSharedPreferences("com.fortumo.android.PREFS", 0).edit().clear().commit();
		dx.testAnswersBilled = true;
		assertEquals(1, check(0));
		assertNull(alarms.getNextScheduledAlarm());
	}
}
