package plugin.fortumo;

import android.content.Intent;

/**
 * The native engine's payment extension: the native side queries a non-consumable product's status
 * here and receives it in OnStatusChangeCallback.
 */
public class S3ELoader {
	public static final class PaymentStatus {
		public final int billingStatus;
		public final String productName;
		public final String serviceId;

		PaymentStatus(Intent data) {
			// A missing billing status reads as 0. Missing names read as null.
			billingStatus = data.getIntExtra("com.fortumo.android.result.BILLINGSTATUS", 0);
			productName = data.getStringExtra("com.fortumo.android.result.PRODUCT_NAME");
			serviceId = data.getStringExtra("com.fortumo.android.result.SERVICE_ID");
		}
	}

	/**
	 * Answers off the UI thread; the status reaches OnStatusChangeCallback with the callback given.
	 */
	public int getNonConsumablePaymentStatus(String serviceId, String appSecret, String productName, int callback) {
		new NonConsumableStatusThread(this, serviceId, appSecret, productName, callback).start();
		// Always returns 0, before the status is known. The real answer arrives later through
		// OnStatusChangeCallback.
		return 0;
	}

	/**
	 * The callback value comes back unchanged. NativeEngineTest sends 7 and receives 7.
	 */
	native void OnStatusChangeCallback(PaymentStatus status, int callback);
}
