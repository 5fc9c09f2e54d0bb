/*
 * Binds MpService directly through its binder and registers a listener that records every report,
 * or a marker when the report arrives off the main thread. Payments are then started with a
 * service bundle and a processor type, and the tests check the order of reports, stored status,
 * alarms and state resets. Most steps end in settle because the service does its work on
 * background threads and delivers results through the main looper.
 */
package mp;

import static mp.PaymentScreenHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mp.lib.db;
import mp.lib.dz;
import mp.lib.er;
import mp.lib.model.l;
import mp.lib.model.n;
import mp.lib.model.o;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "mp")
public class MpServiceTest {
	/**
	 * Synchronized because reports can arrive from threads other than the test's.
	 */
	private final List<Object> heard = Collections.synchronizedList(new ArrayList<>());
	private Application app;
	private MpService service;

	private final o.a listener = new o.a() {
		private void hear(Object report) {
			// A report delivered off the main looper is replaced by the marker string, so any
			// equality check against the report then fails.
			heard.add(Looper.myLooper() == Looper.getMainLooper() ? report : "off the main thread");
		}

		public void a(n payment) {
			hear(payment);
		}

		public void a(er request) {
			hear(request);
		}

		public void a(dz failure) {
			hear(failure);
		}

		// Only the action is recorded; the payment and state arguments are ignored.
		public void a(l action, n payment, int state) {
			hear(action);
		}
	};

	@Before
	public void bind() {
		app = RuntimeEnvironment.getApplication();
		MpUtils.enablePaymentBroadcast(app, "com.lorlalio.fufa2014.PAYMENT_BROADCAST_PERMISSION");
		// onBind returns a binder that is cast to MpService.a, whose a() yields the service
		// itself, so the tests call its methods directly.
		service = ((MpService.a) Robolectric.buildService(MpService.class).create().get().onBind(null)).a();
		service.a(listener);
	}

	/**
	 * Starts the service with the given processor type, confirms that nothing stored is reported
	 * yet, then reads back the payment record for user "user" and key "cb". The helper's b() runs
	 * in finally even if the read throws.
	 */
	private n start(int processorType) {
		Bundle bundle = new Bundle();
		bundle.putString("service_id", "svc");
		bundle.putString("app_secret", "secret");
		bundle.putInt("processor_type", processorType);
		service.onStartCommand(new Intent().putExtra("com.fortumo.android.extra.SERVICE", bundle), 0, 1);
		assertFalse(service.a("cb", "user", "sword"));
		try {
			return n.a(db.a(app).a(), "user", "cb");
		} finally {
			db.a(app).b();
		}
	}

	@Test
	public void paymentIsSentAndReportedToTheListenerOnTheMainThread() throws Exception {
		// Processor type 0 sends at once. The listener must hear exactly this payment on the main
		// thread, its status must read 1 both here and through MpUtils, and a status-check alarm
		// must be scheduled.
		n payment = start(0);
		service.b(payment);
		settle(() -> !heard.isEmpty());
		assertEquals(Collections.singletonList(payment), heard);
		assertEquals(1, payment.e());
		assertEquals(1, MpUtils.getNonConsumablePaymentStatus(app, "svc", "secret", "sword"));
		assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
	}

	@Test
	public void typeOneProcessorWaitsForTheUsersInput() throws Exception {
		// Type 1 first reports an er and waits; the map with msisdn lets it continue, and the
		// second report is the payment.
		n payment = start(1);
		service.b(payment);
		settle(() -> !heard.isEmpty());
		assertTrue(heard.get(0) instanceof er);
		service.b(Collections.singletonMap("msisdn", "123"));
		settle(() -> heard.size() == 2);
		assertEquals(payment, heard.get(1));
	}

	@Test
	public void cancelResetsThePaymentAndStopsTheProcessor() throws Exception {
		n payment = start(1);
		service.b(payment);
		settle(() -> !heard.isEmpty());
		service.c(payment);
		// The pause gives the processor thread time to stop, and the settle call does one idle
		// pass. The status must then be back at 0 with no report after the first.
		Thread.sleep(200);
		settle(() -> true);
		assertEquals(0, payment.e());
		assertEquals(1, heard.size());
	}

	@Test
	public void storedPaymentIsReportedWhenBilledOrPendingUnderThreeHours() throws Exception {
		n payment = start(0);
		// Status 1 saved just now counts, so a is true. After the clock advances three hours
		// status 1 no longer counts, but status 2 does at any age. Each true call produces one
		// report, two in all.
		payment.a(1);
		payment.c(db.a(app).a());
		assertTrue(service.a("cb", "user", "sword"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3));
		assertFalse(service.a("cb", "user", "sword"));
		payment.a(2);
		payment.c(db.a(app).a());
		assertTrue(service.a("cb", "user", "sword"));
		settle(() -> heard.size() == 2);
		assertEquals(2, heard.size());
	}

	@Test
	public void failedActionReachesTheListenerAndClearsTheState() throws Exception {
		n payment = start(0);
		l action = new l("sms");
		service.a(action, payment, 5);
		// h holds the state 5 as soon as the call returns. The dz failure reaches the listener
		// before the action, and h is back at 0 afterwards.
		assertEquals(5, service.h);
		settle(() -> heard.size() == 2);
		assertTrue(heard.get(0) instanceof dz);
		assertEquals(action, heard.get(1));
		assertEquals(0, service.h);
	}
}
