// Stand-in for the payment library's screen event interface (mp.lib.es), which is not here.
package mp.lib;

import com.braintreegateway.encryption.Braintree;

public interface es {
	void a(mp.lib.model.a action);

	void a(String event);

	Braintree a();
}
