/*
 * Checks under Robolectric, with the LeadBolt and S3ELoader shadows, that the launcher starts Main
 * and that ad calls produce the expected events in order. It also checks the user agent string and
 * that an S3ELoader status query reaches the native callback. RECEIVED is static and so shared by
 * every test, which is why each test clears it before launching.
 */
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ideaworks3d.marmalade.LoaderActivity;
import com.ideaworks3d.marmalade.ShadowLeadBolt;
import com.ideaworks3d.marmalade.ShadowS3ELoader;
import com.lorlalio.fufa2014.Main;

import java.util.Collections;

import mp.PaymentScreenHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import plugin.fortumo.S3ELoader;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowLeadBolt.class, ShadowS3ELoader.class })
public class NativeEngineTest {
	private Intent launch;
	// JUnit builds a fresh instance for each test, so each test gets its own LeadBolt.
	private final LeadBolt ads = new LeadBolt();

	@Before
	public void launch() {
		// Events left over from an earlier test would otherwise break the exact list comparisons
		// below.
		ShadowLeadBolt.RECEIVED.clear();
		Context app = RuntimeEnvironment.getApplication();
		launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(Main.class, launch).setup();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mainIsTheLauncherActivity() {
		assertEquals(Main.class.getName(), launch.getComponent().getClassName());
		assertTrue(LoaderActivity.m_Activity instanceof Main);
	}

	@Test
	public void appAdEventsReachTheNativeSide() {
		ads.initAd("app");
		ads.loadAdToCache();
		ads.loadAd();
		ads.setAdsMargin(4);
		ads.destroyAd();
		idle();
		// setAdsMargin adds no event, and destroyAd shows up as adClosed.
		assertEquals(asList("adCached", "adLoaded", "adClosed"), ShadowLeadBolt.RECEIVED);
	}

	@Test
	public void audioAdEventsReachTheNativeSide() {
		ads.initAudioAd("audio");
		ads.setOnProgressInterval(5);
		// Loading the audio ad produces a loaded, a progress and a finished event, with the
		// progress interval set to 5 beforehand.
		ads.loadAudioAd();
		idle();
		assertEquals(asList("audioAdLoaded", "audioAdOnProgress", "audioAdFinished"), ShadowLeadBolt.RECEIVED);
	}

	@Test
	public void startAdReplacesTheControllerWithOneThatReportsNothing() {
		ads.destroyAd();
		ads.initAd("app");
		ads.loadStartAd("start", "audio", "again");
		ads.loadReEngagement();
		ads.loadAd();
		ads.destroyAd();
		idle();
		// destroyAd before any init records nothing, and once loadStartAd has run, the later load
		// and destroy record nothing either.
		assertEquals(Collections.emptyList(), ShadowLeadBolt.RECEIVED);
	}

	@Test
	public void userAgentIsTheHttpAgentProperty() {
		System.setProperty("http.agent", "Agent/1.0");
		assertEquals("Agent/1.0", new UserAgent().getUserAgent());
		// The property is cleared so later tests do not see it; this line is skipped if the
		// assertion fails.
		System.clearProperty("http.agent");
	}

	@Test
	public void s3eLoaderAnswersTheStatusQueryThroughTheNativeCallback() throws Exception {
		new S3ELoader().getNonConsumablePaymentStatus("svc", "secret", "sword", 7);
		// Waits up to about 5 s for the event that the background thread sends.
		PaymentScreenHost.settle(() -> !ShadowLeadBolt.RECEIVED.isEmpty());
		// The event carries billingStatus 0 for the unpaid product, and the service id, product
		// name and callback 7 unchanged.
		assertEquals(asList("OnStatusChangeCallback billingStatus=0 productName=sword serviceId=svc callback=7"),
				ShadowLeadBolt.RECEIVED);
	}
}
