// Stand-in for the ad network SDK's audio ad listener (com.rdsuxoflsjcsqmyiddtd), which is not here.
package com.rdsuxoflsjcsqmyiddtd;

public interface AdAudioListener extends AdListener {
	void onAdFinished();

	void onAdProgress();
}
