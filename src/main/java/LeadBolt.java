/*
 * Connects native game code to an ad controller. Each init method, and loadStartAd, builds a new
 * shared AdController and records its section id and type, replacing any earlier controller. The
 * load methods post their controller call to the activity's UI thread and return 0 at once.
 * Controller events come back through two listener fields, and each callback is forwarded to a
 * matching native method. The load and setter methods use myController without a null check, so an
 * init method or loadStartAd must run first; only destroyAd checks for null.
 */
import com.ideaworks3d.marmalade.LoaderActivity;
import com.rdsuxoflsjcsqmyiddtd.AdAudioListener;
import com.rdsuxoflsjcsqmyiddtd.AdController;
import com.rdsuxoflsjcsqmyiddtd.AdListener;
import com.rdsuxoflsjcsqmyiddtd.AdLog;

class LeadBolt {
	//define the AdController
	private AdController myController;
	
	private int type;

	/**
	 * Codes stored in type: quick for start ads, audio, and app ads.
	 */
	public final int ADS_QUICK = 1;
	public final int ADS_AUDIO = 2;
	public final int ADS_APP = 3;
	
	private String sectionid = null;
	
	//This function load a start app ad.
	public int loadStartAd(final String sectionid, final String audioadid, final String reengagementid) {
		this.sectionid = sectionid;
		type = ADS_QUICK;
		// This controller is built without a listener, so neither listener nor audioListener is
		// attached for start ads.
		myController = new AdController(LoaderActivity.m_Activity, sectionid);
		// Only the call is posted to the UI thread, so the returned 0 says nothing about whether
		// the ad loaded.
		LoaderActivity.m_Activity.runOnUiThread(new Runnable() { 	
			public void run() {
				myController.loadStartAd(audioadid, reengagementid);
			}
		});
		return 0;
	}	
	
	//This function prepare an Audioad.
	public int initAudioAd(final String sectionid) {
		this.sectionid = sectionid;
		type = ADS_AUDIO;
		// audioListener is a field initialised during construction, so it is already non-null when
		// this runs.
		myController = new AdController(LoaderActivity.m_Activity, sectionid, audioListener);
		return 0;
	}
	
	//This function load an audio track.
	public int loadAudioTrack(final long interval){	
		// This only marks the type and reuses the controller built by initAudioAd.
		type = ADS_AUDIO;
		LoaderActivity.m_Activity.runOnUiThread(new Runnable() { 	
			public void run() {
				myController.loadAudioTrack(interval);
			}
		});
		return 0;
	}

	//This function load a ReEngagement Ad.
	public int loadReEngagement(){
		LoaderActivity.m_Activity.runOnUiThread(new Runnable() { 	
			public void run() {
				myController.loadReEngagement();
			}
		});
		return 0;
	}

	//This function prepare an App ad.
	public int initAd(final String sectionid) {
		AdLog.enableLog(true);
		this.sectionid = sectionid;
		type = ADS_APP;
		// Attaches listener, so app-ad events reach the native adLoaded, adFailed and related
		// methods.
		myController = new AdController(LoaderActivity.m_Activity, sectionid,listener);
		return 0;
	}		
	
	//This function load an App ad.
	public int loadAd() {
		LoaderActivity.m_Activity.runOnUiThread(new Runnable() { 	
			public void run() {
				myController.loadAd();
			}
		});
		return 0;
	}	

	//This function load an Audioad.
	public int loadAudioAd() {
		LoaderActivity.m_Activity.runOnUiThread(new Runnable() { 	
			public void run() {
				myController.loadAudioAd();
			}
		});
		return 0;
	}

	public int setAdsMargin(int margin) {
		// This runs on the caller's thread rather than being posted to the UI thread.
		myController.setAdditionalDockingMargin(margin);
		return 0;
	}	
	
	public int setOnProgressInterval(int interval) {
		myController.setOnProgressInterval(interval);
		return 0;
	}
	
	public int destroyAd() {
		// Does nothing if no controller has been built yet.
		if(myController != null) {
			myController.destroyAd();
		}
		return 0;
	}

	//This function pre-cache an app
	public int loadAdToCache() {
		LoaderActivity.m_Activity.runOnUiThread(new Runnable() { 	
			public void run() {
				myController.loadAdToCache();
			}
		});
		return 0;
	}
	
	//This function pre-cache an Audioad
	public int loadAudioAdToCache() {
		LoaderActivity.m_Activity.runOnUiThread(new Runnable() { 	
			public void run() {
				myController.loadAudioAdToCache();
			}
		});
		return 0;
	}	
	
	/**
	 * Forwards each app-ad event to the native method for the same event; only initAd attaches it.
	 */
	private AdListener listener = new AdListener() {

		public void onAdLoaded() {
			adLoaded();
		}

		public void onAdFailed() {
			adFailed();
		}

		public void onAdClosed() {
			adClosed();
		}

		public void onAdClicked() {
			adClicked();
		}

		public void onAdCached() {
			adCached();
		}
	};	
	
	/**
	 * Audio-ad counterpart of listener, attached only by initAudioAd; onAdProgress and
	 * onAdFinished have no app-ad equivalent.
	 */
	private AdAudioListener audioListener = new AdAudioListener() {

		public void onAdClicked() {
			audioAdClicked();
		}

		public void onAdClosed() {
			audioAdClosed();
		}

		public void onAdFailed() {
			audioAdFailed();
		}

		public void onAdFinished() {
			audioAdFinished();
		}

		public void onAdLoaded() {
			audioAdLoaded();
		}

		public void onAdProgress() {
			audioAdOnProgress();
		}

		public void onAdCached() {
			audioAdCached();
		}
	};
	
	/**
	 * These have no Java body; the runtime binds each one to native code, and Java only calls
	 * them.
	 */
	private native void adCached();
	private native void adClicked();
	private native void adClosed();
	private native void adFailed();
	private native void adLoaded();
	private native void audioAdCached();
	private native void audioAdClicked();
	private native void audioAdClosed();
	private native void audioAdFailed();
	private native void audioAdFinished();
	private native void audioAdLoaded();
	private native void audioAdOnProgress();

}
