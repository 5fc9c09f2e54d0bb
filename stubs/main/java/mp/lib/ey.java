// Stand-in for the payment library's service lookup (mp.lib.ey), which is not here. With no
// billing server, the service status comes from the device's network operator.
package mp.lib;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import mp.PaymentResponse;
import mp.lib.model.n;

public final class ey {
	public static final class a {
		final String serviceId;

		public a(String serviceId, String appSecret, int timeout) {
			this.serviceId = serviceId;
		}
	}

	/** Hears the service status once, with the stored payments when they were asked for. */
	public interface c {
		void a(String serviceId, int serviceStatus, List<PaymentResponse> payments);
	}

	private ey() {
	}

	private static int status(Context context) {
		return TextUtils.isEmpty(ej.d(context).a()) ? 2 : 1;
	}

	public static void b(Context context, a request, c callback) {
		callback.a(request.serviceId, status(context), null);
	}

	public static void a(Context context, a request, c callback) {
		List<PaymentResponse> payments = new ArrayList<>();
		db helper = db.a(context);
		try {
			for (n payment : n.query(helper.a(), "service_id=?", null, request.serviceId)) {
				payments.add(new PaymentResponse(payment));
			}
		} finally {
			helper.b();
		}
		callback.a(request.serviceId, status(context), payments);
	}
}
