// Stand-in for the native game engine's native side (not here): a Robolectric shadow that receives
// S3ELoader's native OnStatusChangeCallback and records it in ShadowLeadBolt.RECEIVED.
package com.ideaworks3d.marmalade;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import plugin.fortumo.S3ELoader;

@Implements(S3ELoader.class)
public class ShadowS3ELoader {
	@Implementation
	protected void OnStatusChangeCallback(S3ELoader.PaymentStatus status, int callback) {
		ShadowLeadBolt.RECEIVED.add("OnStatusChangeCallback billingStatus=" + status.billingStatus + " productName="
				+ status.productName + " serviceId=" + status.serviceId + " callback=" + callback);
	}
}
