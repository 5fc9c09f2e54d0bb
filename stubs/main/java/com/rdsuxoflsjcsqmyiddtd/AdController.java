// Stand-in for the ad network SDK's controller (com.rdsuxoflsjcsqmyiddtd), which is not here. No ad
// network is reached: each load answers once through the listener on the UI thread.
package com.rdsuxoflsjcsqmyiddtd;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdController {
	private final String sectionId;
	private final AdListener listener;
	private final Handler ui = new Handler(Looper.getMainLooper());

	public AdController(Activity activity, String sectionId) {
		this(activity, sectionId, (AdListener) null);
	}

	public AdController(Activity activity, String sectionId, AdListener listener) {
		this.sectionId = sectionId;
		this.listener = listener;
	}

	public AdController(Activity activity, String sectionId, AdAudioListener listener) {
		this(activity, sectionId, (AdListener) listener);
	}

	private void answer(final boolean cache, final boolean audio) {
		ui.post(new Runnable() {
			public void run() {
				if (listener == null) {
					return;
				}
				if (sectionId == null || sectionId.trim().isEmpty()) {
					listener.onAdFailed();
				} else if (cache) {
					listener.onAdCached();
				} else {
					listener.onAdLoaded();
					if (audio && listener instanceof AdAudioListener) {
						((AdAudioListener) listener).onAdProgress();
						((AdAudioListener) listener).onAdFinished();
					}
				}
			}
		});
	}

	public void loadStartAd(String audioAdId, String reEngagementId) {
		answer(false, false);
	}

	public void loadAd() {
		answer(false, false);
	}

	public void loadAdToCache() {
		answer(true, false);
	}

	public void loadAudioAd() {
		answer(false, true);
	}

	public void loadAudioAdToCache() {
		answer(true, true);
	}

	public void loadAudioTrack(long interval) {
		answer(false, true);
	}

	public void loadReEngagement() {
		answer(false, false);
	}

	public void setAdditionalDockingMargin(int margin) {
	}

	public void setOnProgressInterval(int interval) {
	}

	public void destroyAd() {
		ui.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onAdClosed();
				}
			}
		});
	}
}
