// Stand-in for the payment library's payment request (mp.PaymentRequest), which is not here.
package mp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class PaymentRequest {
	static final String EXTRA = "mp.extra.PAYMENT_REQUEST";

	private final Bundle bundle;

	private PaymentRequest(Bundle bundle) {
		this.bundle = bundle;
	}

	/** An explicit Intent for the payment screen, carrying the request. */
	public Intent toIntent(Context context) {
		return new Intent(context, MpActivity.class).putExtra(EXTRA, bundle);
	}

	public static class PaymentRequestBuilder {
		private final Bundle bundle = new Bundle();

		public void setType(int type) {
			bundle.putInt("type", type);
		}

		public void setDisplayString(String displayString) {
			bundle.putString("display_string", displayString);
		}

		public void setCreditsMultiplier(double creditsMultiplier) {
			bundle.putDouble("credits_multiplier", creditsMultiplier);
		}

		public void setIcon(int icon) {
			bundle.putInt("icon", icon);
		}

		public void setPriceAmount(String priceAmount) {
			bundle.putString("price_amount", priceAmount);
		}

		public void setPriceCurrency(String priceCurrency) {
			bundle.putString("price_currency", priceCurrency);
		}

		public void setProductName(String productName) {
			bundle.putString("product_name", productName);
		}

		public void setService(String serviceId, String appSecret) {
			bundle.putString("service_id", serviceId);
			bundle.putString("app_secret", appSecret);
		}

		public PaymentRequest build() {
			return new PaymentRequest(new Bundle(bundle));
		}
	}
}
