// Stand-in for the payment library's processor of type 1 (mp.lib.model.h), which is not here: it
// asks the user before it sends the payment.
package mp.lib.model;

import mp.lib.dz;
import mp.lib.er;

public final class h extends o {
	static final String PAY = "pay";

	/** Cancels the payment under way. */
	public void d() {
		a();
	}

	/** Offers the pay action and waits for the user's answer; any other answer cancels. */
	@Override
	boolean b(n payment) {
		a report = listener;
		if (report == null) {
			return false;
		}
		report.a(new er(new mp.lib.model.a(PAY)));
		mp.lib.model.a given = answer;
		if (given == null || PAY.equals(given.b())) {
			return true;
		}
		payment.a(3);
		store(payment);
		payment.a(context);
		report.a(new dz("payment cancelled"));
		return false;
	}
}
