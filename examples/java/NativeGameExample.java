// Example: the native game engine's part, played under Robolectric. It starts Main as the launcher
// does, calls LeadBolt, UserAgent and S3ELoader as the engine's native code would, and prints what
// reached the native side. Run: mvn -B -q test -Dtest=NativeGameExample
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ideaworks3d.marmalade.LoaderActivity;
import com.ideaworks3d.marmalade.ShadowLeadBolt;
import com.ideaworks3d.marmalade.ShadowS3ELoader;
import com.lorlalio.fufa2014.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import plugin.fortumo.S3ELoader;

/**
 * Robolectric applies ShadowLeadBolt and ShadowS3ELoader for this run, and everything the run
 * reports as having reached the native side is read back from ShadowLeadBolt.RECEIVED.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowLeadBolt.class, ShadowS3ELoader.class })
public class NativeGameExample {
	// Ad callbacks arrive as tasks posted to the main looper, so they are recorded only after this
	// runs the queue.
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void run() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() takes Main through create, start and resume, after which
		// LoaderActivity.m_Activity names the activity that is actually running.
		Robolectric.buildActivity(Main.class, launch).setup();
		System.out.println("launcher started " + launch.getComponent().getClassName() + "; running: "
				+ LoaderActivity.m_Activity.getClass().getName());

		LeadBolt ads = new LeadBolt();
		ads.initAd("app-section");
		ads.loadAdToCache();
		ads.loadAd();
		ads.setAdsMargin(10);
		ads.destroyAd();
		ads.initAudioAd("audio-section");
		ads.setOnProgressInterval(5);
		ads.loadAudioAdToCache();
		ads.loadAudioTrack(30000);
		// A blank section id is passed as well, so that the run covers this case.
		ads.initAd(" ");
		ads.loadAd();
		// NativeEngineTest shows that after loadStartAd the following ad calls add no events.
		ads.loadStartAd("start-section", "audio-section", "reengagement-section");
		ads.loadReEngagement();
		idle();
		System.out.println("user agent: " + new UserAgent().getUserAgent());

		// The call returns at once; the status comes from another thread, and 7 reappears
		// unchanged as the callback value in the recorded event.
		new S3ELoader().getNonConsumablePaymentStatus("demo-service", "demo-secret", "golden_sword", 7);
		// The loop polls at most 500 times at 10 ms each, about 5 s, idling the looper on each
		// pass. It stops as soon as an OnStatus event appears and otherwise gives up without
		// failing.
		for (int i = 0; i < 500 && ShadowLeadBolt.RECEIVED.stream().noneMatch(e -> e.startsWith("OnStatus")); i++) {
			Thread.sleep(10);
			idle();
		}
		System.out.println("reached the native side:");
		for (String event : ShadowLeadBolt.RECEIVED) {
			System.out.println("  " + event);
		}
	}
}
