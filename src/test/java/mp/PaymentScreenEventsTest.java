/*
 * Opens the payment screen through PaymentScreenHost with a request for product sword on service
 * svc, waits for dialog 1, then feeds events to an aa built on that screen. Each test sends one
 * kind of event and checks the dialog shown, the activity started, the finish state or the payment
 * status that results.
 */
package mp;

import static mp.PaymentScreenHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import mp.lib.model.k;
import mp.lib.model.l;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentScreenEventsTest {
	private Application app;
	private MpActivity screen;
	/**
	 * Built only after dialog 1 is showing, so events act on a screen that is ready.
	 */
	private aa events;

	@Before
	public void openScreenOfferingAnAction() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperator("24201");
		PaymentRequest.PaymentRequestBuilder request = new PaymentRequest.PaymentRequestBuilder();
		request.setService("svc", "secret");
		request.setProductName("sword");
		screen = PaymentScreenHost.open(
				request.build().toIntent(app).putExtra("com.fortumo.android.extra.UI_FINISH_KEY", "finished"));
		settle(() -> shadowOf(screen).getDialogById(1) != null);
		events = new aa(screen);
	}

	@Test
	public void dialogEventsShowTheirDialogs() {
		Dialog offer = shadowOf(screen).getDialogById(1);
		events.a("fortumo:dialog/help");
		events.a("fortumo:dialog/state");
		// help shows dialog 4, state shows dialog 16, and action builds a new dialog 1 that is not
		// the object captured above.
		events.a("fortumo:dialog/action");
		assertTrue(shadowOf(screen).getDialogById(4).isShowing());
		assertTrue(shadowOf(screen).getDialogById(16).isShowing());
		assertNotSame(offer, shadowOf(screen).getDialogById(1));
		// The upper-case event still shows the terms dialog, so matching here ignores case.
		events.a("FORTUMO:DIALOG/TERMS");
		assertEquals("Terms of payment", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	@Test
	public void webLinksOpenTheBrowserAndOtherEventsAreIgnored() {
		events.a("https://example.com/terms");
		// Only the https link starts an activity; the ftp link starts nothing, so the second poll
		// finds no intent.
		events.a("ftp://example.com/terms");
		Intent browser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://example.com/terms", browser.getDataString());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void finishEventFinishesTheScreen() {
		events.a("fortumo:finish");
		assertTrue(screen.isFinishing());
		assertTrue(MpUtils.preferences(app).getBoolean("finished", false));
	}

	@Test
	public void restartEventStartsThePaymentAgain() {
		// restart removes dialog 1 and shows dialog 0.
		events.a("fortumo:dialog/restart");
		assertNull(shadowOf(screen).getDialogById(1));
		assertTrue(shadowOf(screen).getDialogById(0).isShowing());
	}

	@Test
	public void userActionResumesThePayment() throws Exception {
		// Once the screen finishes, the status read through screen.d is 1.
		events.a(new mp.lib.model.a("pay"));
		settle(screen::isFinishing);
		assertEquals(1, screen.d.e());
	}

	@Test
	public void paymentActionIsCarriedOutByTheService() throws Exception {
		events.a(new l("sms"));
		// Dialog 0 shows while the service carries out the action, and the screen finishes once it
		// is done.
		assertTrue(shadowOf(screen).getDialogById(0).isShowing());
		settle(screen::isFinishing);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void cardEncryptionNeedsTheConfiguredKey() {
		// events.a() yields null until screen.e is a k built from a bundle that holds cse_key.
		assertNull(events.a());
		Bundle service = new Bundle();
		service.putString("cse_key", "key");
		screen.e = new k(app, service);
		assertNotNull(events.a());
	}
}
