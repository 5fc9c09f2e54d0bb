// Example: the Lua game engine's part, played under Robolectric. It runs game.lua, which requires
// plugin.fortumo and prints what each listener gets, and does what Android does around it: opens the
// payment screen, gives it its service, plays the user's tap and delivers the status check alarms.
// Run: mvn -B -q test -Dtest=LuaGameExample
import static mp.PaymentScreenHost.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaRuntime;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import mp.MpActivity;
import mp.PaymentScreenHost;
import mp.StatusUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

/**
 * Instrumenting mp makes its calls to System.currentTimeMillis follow Robolectric's clock, so the
 * idleFor below moves the time the status checks see.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "mp")
public class LuaGameExample {
	/** Lets the host hand an alarm's intent to the service, as Android does. */
	public static class StatusUpdateHost extends StatusUpdateService {
		/**
		 * onHandleIntent is protected, and this subclass sits outside mp, so this is how the host
		 * reaches it.
		 */
		void deliver(Intent intent) {
			onHandleIntent(intent);
		}
	}

	@Test
	public void run() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperator("24201");
		CoronaActivity activity = Robolectric.buildActivity(CoronaActivity.class).setup().get();

		CoronaRuntime runtime = new CoronaRuntime();
		try (InputStream script = getClass().getResourceAsStream("/game.lua")) {
			runtime.run(new String(script.readAllBytes(), StandardCharsets.UTF_8), "main.lua");
		}
		// The plugin asks for the payment screen asynchronously. Wait up to 5 s for the request
		// before reading it.
		settle(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

		// getNext removes the request that peek only looked at.
		Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
		System.out.println("host: opens the payment screen " + screen.getComponent().getClassName());
		MpActivity payment = PaymentScreenHost.open(screen);
		// Dialog 1 is the offer, read below as an AlertDialog with a positive button.
		settle(() -> shadowOf(payment).getDialogById(1) != null);

		AlertDialog offer = (AlertDialog) shadowOf(payment).getDialogById(1);
		System.out.println("host: the user taps \"" + offer.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "\"");
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(payment::isFinishing);
		// Never true, so settle runs its full 500 rounds of 10 ms. That gives the service threads
		// 5 s to finish and schedule the first status check.
		settle(() -> false);

		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		int delivered = 0;
		// getNextScheduledAlarm removes the alarm it returns. The loop ends once a check schedules
		// no further alarm.
		for (ShadowAlarmManager.ScheduledAlarm alarm; (alarm = alarms.getNextScheduledAlarm()) != null; delivered++) {
			// Move the clock to the alarm's trigger time, so the check runs as late as Android
			// would run it.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(alarm.getTriggerAtMs() - ShadowSystem.currentTimeMillis()));
			Intent check = shadowOf(alarm.operation).getSavedIntent();
			// Android creates a fresh service for each alarm, so this does the same.
			Robolectric.buildService(StatusUpdateHost.class, check).create().get().deliver(check);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("host: delivered " + delivered + " status check alarms");

		runtime.exit();
		System.out.println("host: the runtime has exited");
	}
}
