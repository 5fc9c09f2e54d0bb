/*
 * Runs Lua chunks through a CoronaRuntime that requires plugin.fortumo and checks what the Lua
 * listeners receive. Each test starts with a non-consumable request for sword on service svc, with
 * complete and status appending their events to the globals got and statuses. Helpers play the
 * Android side: broadcast sends a payment status change, uiFinished sets the preference flag for
 * the screen's finished state, and payThroughScreen opens the real payment screen. Results reach
 * Lua asynchronously, so checks go through until, which polls a Lua expression.
 */
package plugin.fortumo;

import static mp.PaymentScreenHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaRuntime;
import com.naef.jnlua.LuaState;

import mp.PaymentScreenHost;
import mp.lib.db;
import mp.lib.ed;
import mp.lib.model.n;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {
	private Application app;
	private CoronaActivity activity;
	private CoronaRuntime runtime;

	@Before
	public void requirePlugin() {
		app = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(CoronaActivity.class).setup().get();
		runtime = new CoronaRuntime();
		lua("fortumo = require 'plugin.fortumo'; got = {}; statuses = {}\n"
				+ "request = fortumo.newPaymentRequest(); request:setService('svc', 'secret')\n"
				+ "request:setProductName('sword'); request:setType(fortumo.PRODUCT_TYPE_NON_CONSUMABLE)\n"
				+ "function complete(e) got[#got + 1] = e end\n"
				+ "function status(e) statuses[#statuses + 1] = e end");
	}

	private void lua(String script) {
		runtime.run(script, "test");
	}

	/**
	 * Stores the expression in the global ok, reads it from the top of the Lua stack and pops it,
	 * keeping the stack balanced. Anything but nil or false counts as true, so holds("#got == 0")
	 * is true only while got is empty.
	 */
	private boolean holds(String condition) {
		lua("ok = " + condition);
		LuaState state = runtime.getLuaState();
		state.getGlobal("ok");
		boolean ok = state.toBoolean(-1);
		state.pop(1);
		return ok;
	}

	private void until(String condition) throws InterruptedException {
		// Polls for up to about 5 s, then asserts with the condition text as the failure message.
		settle(() -> holds(condition));
		assertTrue(condition, holds(condition));
	}

	private void broadcast(int billingStatus, String messageId) throws InterruptedException {
		// Sent with the app's payment permission; the one settle pass lets the plugin's receiver
		// run before the test goes on.
		app.sendBroadcast(new Intent("mp.info.PAYMENT_STATUS_CHANGED").putExtra("billing_status", billingStatus)
				.putExtra("message_id", messageId), "com.lorlalio.fufa2014.PAYMENT_BROADCAST_PERMISSION");
		settle(() -> true);
	}

	private void uiFinished(boolean finished) throws InterruptedException {
		// commit writes synchronously, so the plugin sees the new value within the settle pass
		// that follows.
		app.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE).edit()
				.putBoolean("plugin.fortumo.UI_STATE_CHANGE", finished).commit();
		settle(() -> true);
	}

	/**
	 * makePayment must start the screen for result with request code 234567; the screen is opened
	 * with its own service, and the test waits for the first completion event.
	 */
	private void payThroughScreen() throws InterruptedException {
		lua("fortumo.makePayment(request, complete)");
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(234567, started.requestCode);
		PaymentScreenHost.open(started.intent);
		until("#got == 1");
	}

	@Test
	public void requireGivesFunctionsAndConstants() {
		lua("for _, f in ipairs({'findService', 'findPayment', 'findPaymentHistory', 'makePayment',\n"
				+ "  'newPaymentRequest', 'setLoggingEnabled', 'setStatusChangeListener'}) do\n"
				+ "  assert(type(fortumo[f]) == 'function', f) end\n"
				+ "assert(fortumo.VERSION == '9.2' and fortumo.BILLING_STATUS_NOT_SENT == 0\n"
				+ "  and fortumo.BILLING_STATUS_USE_ALTERNATIVE_METHOD == 4 and fortumo.SERVICE_STATUS_UNAVAILABLE == 2\n"
				+ "  and fortumo.PRODUCT_TYPE_SUBSCRIPTION == 2)");
	}

	@Test
	public void settersFillTheRequestAndKeepTypeAndConsumableInStep() {
		// setType and setConsumable keep each other in step: type 1 means non-consumable, types 0
		// and 2 mean consumable, and setConsumable sets the type back to 0 or 1. Arguments of the
		// wrong type raise errors.
		lua("local r = fortumo.newPaymentRequest()\n"
				+ "assert(r.consumable == true and r.type == 0 and r.creditsMultiplier == 1 and r.icon == -1)\n"
				+ "r:setService('s', 'a'); assert(r.serviceId == 's' and r.appSecret == 'a')\n"
				+ "r:setType(1); assert(r.type == 1 and r.consumable == false)\n"
				+ "r:setType(2); assert(r.consumable == true)\n"
				+ "r:setConsumable(false); assert(r.type == 1)\n"
				+ "r:setConsumable(true); assert(r.type == 0)\n"
				+ "r:setCreditsMultiplier(2.5); r:setIcon(7); assert(r.creditsMultiplier == 2.5 and r.icon == 7)\n"
				+ "r:setProductName('x'); r:setProductName(nil); assert(r.productName == nil)\n"
				+ "assert(not pcall(r.setIcon, r, nil)); assert(not pcall(r.setConsumable, r, 1))\n"
				+ "assert(not pcall(r.setPriceAmount, r, {}))");
	}

	@Test
	public void makePaymentOpensTheScreenAndTheCompletionListenerGetsTheResult() throws Exception {
		payThroughScreen();
		// Right after the screen, the completion listener gets pending status and message id 1.
		lua("assert(got[1].billingStatus == fortumo.BILLING_STATUS_PENDING and got[1].productName == 'sword'\n"
				+ "  and got[1].serviceId == 'svc' and got[1].messageId == '1')");
	}

	@Test
	public void makePaymentChecksTheRequestAndStartsOnePaymentAtATime() throws Exception {
		// A non-consumable table without a product name and a table without appSecret are both
		// rejected. The valid table below declares type 0 but consumable false, and the second
		// makePayment is refused while the first is still in progress.
		lua("local ok, err = pcall(fortumo.makePayment, { consumable = false, serviceId = 's', appSecret = 'a' })\n"
				+ "assert(not ok and err:find('non%-consumable'))\n"
				+ "ok, err = pcall(fortumo.makePayment, { consumable = true, serviceId = 's' })\n"
				+ "assert(not ok and err:find('serviceId and appSecret must be specified'))\n"
				+ "fortumo.makePayment({ consumable = false, type = 0, productName = 'p', serviceId = 's', appSecret = 'a' })\n"
				+ "fortumo.makePayment(request)");
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The sent bundle carries type 1, so consumable false wins over the table's type 0.
		assertEquals(1, started.getBundleExtra("mp.extra.PAYMENT_REQUEST").getInt("type"));
		assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
		ShadowActivity.IntentForResult later = null;
		// The loader's in-progress guard clears after a one-second wait, so retries every 10 ms
		// for up to 3 s must eventually start a second screen.
		for (int i = 0; i < 300 && later == null; i++) {
			Thread.sleep(10);
			lua("fortumo.makePayment(request)");
			later = shadowOf(activity).getNextStartedActivityForResult();
		}
		assertTrue(later != null);
	}

	@Test
	public void statusListenerHearsLaterBroadcasts() throws Exception {
		lua("fortumo.setStatusChangeListener(status)");
		uiFinished(true);
		broadcast(2, "5");
		until("#statuses == 1 and statuses[1].billingStatus == 2 and statuses[1].messageId == '5'");
	}

	@Test
	public void completionListenerGoesBeforeTheStatusListenerAndOnlyOnce() throws Exception {
		// The first broadcast goes only to the completion listener and the second only to the
		// status listener, so got keeps just status 1.
		lua("fortumo.setStatusChangeListener(status); fortumo.makePayment(request, complete)");
		uiFinished(true);
		broadcast(1, "1");
		broadcast(3, "1");
		until("#got == 1 and got[1].billingStatus == 1 and #statuses == 1 and statuses[1].billingStatus == 3");
	}

	@Test
	public void resultWaitsForTheScreenAndAMatchingStoredPayment() throws Exception {
		// A broadcast and a finished UI are not enough while the stored payment for sword is not
		// yet status 1. The flag is set back to false so that setting it true again is a fresh
		// change, after which the stored result is delivered.
		db helper = db.a(app);
		SQLiteDatabase database = helper.a();
		new ed(app, database).a("user", "sword", "sword");
		lua("fortumo.makePayment(request, complete)");
		broadcast(1, "1");
		uiFinished(true);
		assertTrue(holds("#got == 0"));
		uiFinished(false);
		n stored = n.a(database, 1L);
		stored.a(1);
		stored.c(database);
		helper.b();
		uiFinished(true);
		until("#got == 1 and got[1].billingStatus == 1");
	}

	@Test
	public void findServiceReportsTheServiceStatus() throws Exception {
		// An empty serviceId is rejected. The valid lookup reports the service as unavailable with
		// no payments.
		lua("fortumo.findService({ serviceId = 'svc', appSecret = 'secret' }, complete)\n"
				+ "assert(not pcall(fortumo.findService, { serviceId = '', appSecret = 'secret' }))");
		until("#got == 1 and got[1].serviceId == 'svc' and got[1].serviceStatus == fortumo.SERVICE_STATUS_UNAVAILABLE"
				+ " and #got[1].payments == 0");
	}

	@Test
	public void findPaymentHistoryListsTheServicePayments() throws Exception {
		payThroughScreen();
		shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperator("24201");
		lua("fortumo.findPaymentHistory({ serviceId = 'svc', appSecret = 'secret' }, complete)");
		// got[1] comes from the payment and got[2] from the history, which lists the one sword
		// payment with status 1 and reports the service as available.
		until("#got == 2 and got[2].serviceStatus == fortumo.SERVICE_STATUS_AVAILABLE and #got[2].payments == 1"
				+ " and got[2].payments[1].productName == 'sword' and got[2].payments[1].billingStatus == 1");
	}

	@Test
	public void findPaymentReportsTheNonConsumableStatus() throws Exception {
		payThroughScreen();
		// The product name with surrounding spaces still finds the sword payment, while an empty
		// product name raises an error.
		lua("fortumo.findPayment({ productName = ' sword ', serviceId = 'svc', appSecret = 'secret' }, complete)\n"
				+ "assert(not pcall(fortumo.findPayment, { productName = '', serviceId = 'svc', appSecret = 'x' }))");
		until("#got == 2 and got[2].billingStatus == fortumo.BILLING_STATUS_PENDING and got[2].serviceId == 'svc'");
	}

	@Test
	public void setLoggingEnabledIsAccepted() {
		// The call must return no values at all, not even nil.
		lua("assert(select('#', fortumo.setLoggingEnabled(true)) == 0)");
	}

	@Test
	public void exitReleasesTheReceiverAndTheListeners() throws Exception {
		lua("fortumo.setStatusChangeListener(status); fortumo.makePayment(request, complete)");
		// After exit no receiver stays registered, so neither the UI flag nor a later broadcast
		// reaches either listener.
		runtime.exit();
		assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
		uiFinished(true);
		broadcast(2, "1");
		assertTrue(holds("#got == 0 and #statuses == 0"));
	}
}
