// Stand-in for the native game engine's native side (not here): a Robolectric shadow that receives
// LeadBolt's native event calls and records them, in order, in RECEIVED.
package com.ideaworks3d.marmalade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "LeadBolt")
public class ShadowLeadBolt {
	/** What reached the native side, in order; S3ELoader's shadow records here too. */
	public static final List<String> RECEIVED = Collections.synchronizedList(new ArrayList<String>());

	@Implementation
	protected void adCached() {
		RECEIVED.add("adCached");
	}

	@Implementation
	protected void adClicked() {
		RECEIVED.add("adClicked");
	}

	@Implementation
	protected void adClosed() {
		RECEIVED.add("adClosed");
	}

	@Implementation
	protected void adFailed() {
		RECEIVED.add("adFailed");
	}

	@Implementation
	protected void adLoaded() {
		RECEIVED.add("adLoaded");
	}

	@Implementation
	protected void audioAdCached() {
		RECEIVED.add("audioAdCached");
	}

	@Implementation
	protected void audioAdClicked() {
		RECEIVED.add("audioAdClicked");
	}

	@Implementation
	protected void audioAdClosed() {
		RECEIVED.add("audioAdClosed");
	}

	@Implementation
	protected void audioAdFailed() {
		RECEIVED.add("audioAdFailed");
	}

	@Implementation
	protected void audioAdFinished() {
		RECEIVED.add("audioAdFinished");
	}

	@Implementation
	protected void audioAdLoaded() {
		RECEIVED.add("audioAdLoaded");
	}

	@Implementation
	protected void audioAdOnProgress() {
		RECEIVED.add("audioAdOnProgress");
	}
}
