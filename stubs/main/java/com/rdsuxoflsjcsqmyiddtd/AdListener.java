// Stand-in for the ad network SDK's app ad listener (com.rdsuxoflsjcsqmyiddtd), which is not here.
package com.rdsuxoflsjcsqmyiddtd;

public interface AdListener {
	void onAdLoaded();

	void onAdFailed();

	void onAdClosed();

	void onAdClicked();

	void onAdCached();
}
