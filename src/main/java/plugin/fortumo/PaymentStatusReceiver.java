/*
 * Broadcast receiver that wraps each received intent's extras in a PaymentResult and passes it to
 * the loader's dispatch method, along with the stored UI-state-change flag.
 */
package plugin.fortumo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ansca.corona.CoronaRuntimeTaskDispatcher;

final class PaymentStatusReceiver extends BroadcastReceiver {
	private LuaLoader loader;
    private CoronaRuntimeTaskDispatcher dispatcher;
    
    PaymentStatusReceiver(LuaLoader loader, CoronaRuntimeTaskDispatcher dispatcher) {
    	this.loader = loader;
        this.dispatcher = dispatcher;
    }

    @Override
	public final void onReceive(Context context, Intent intent) {
		final LuaLoader.PaymentResult paymentResult = new LuaLoader.PaymentResult(intent.getExtras());
		// The flag is read from the shared preferences file on every broadcast and is false if it
		// was never written.
		LuaLoader.dispatchPaymentResult(loader, dispatcher, paymentResult, 
				loader.activity.getSharedPreferences("com.fortumo.android.PREFS", 
														Context.MODE_PRIVATE).getBoolean("plugin.fortumo.UI_STATE_CHANGE", false));
	}
}
