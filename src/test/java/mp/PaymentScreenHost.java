package mp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Plays Android's part around the payment screen: opens it, and creates, starts and binds its service. */
public final class PaymentScreenHost {
	private PaymentScreenHost() {
	}

	/**
	 * The service is created and its binder registered before the activity exists. Creating the
	 * activity is what binds to it.
	 */
	public static MpActivity open(Intent screen) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		MpService service = Robolectric.buildService(MpService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MpService.class),
				service.onBind(null));
		ActivityController<MpActivity> opened = Robolectric.buildActivity(MpActivity.class, screen).create();
		// Robolectric only records startService, so the recorded intent is delivered to the
		// service by hand.
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
		MpActivity activity = opened.start().resume().visible().get();
		// settle gives up after 5 s, so t may still be null when this returns.
		settle(() -> activity.t != null);
		return activity;
	}

	/** Runs the main looper until done holds, giving background threads time, for at most 5 s. */
	public static void settle(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds × 10 ms = 5 s. The sleep lets background threads post their work.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Runs work posted during the last sleep. It also runs once when done already holds at the
		// start.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
