// Stand-in for the payment library's payment response (mp.PaymentResponse), which is not here: it
// reads one stored payment.
package mp;

import mp.lib.model.n;

public final class PaymentResponse {
	private final n payment;

	public PaymentResponse(n payment) {
		this.payment = payment;
	}

	public int getBillingStatus() {
		return payment.e();
	}

	public long getMessageId() {
		return payment.b();
	}

	public String getCreditAmount() {
		return payment.get("credit_amount");
	}

	public String getCreditName() {
		return payment.get("credit_name");
	}

	public String getPaymentCode() {
		return payment.get("payment_code");
	}

	public String getPriceAmount() {
		return payment.get("price_amount");
	}

	public String getPriceCurrency() {
		return payment.get("price_currency");
	}

	public String getProductName() {
		return payment.get("product_name");
	}

	public String getServiceId() {
		return payment.get("service_id");
	}

	public String getUserId() {
		return payment.get("user_id");
	}
}
