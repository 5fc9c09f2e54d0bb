/*
 * Watches shared preferences for the UI-state-change key. When that key turns true and the loader
 * holds a payment result with a positive numeric message id, it looks the id up through the db
 * helper. If the record's e() equals the result's billing status, the result is dispatched with
 * the flag true.
 */
package plugin.fortumo;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.ansca.corona.CoronaRuntimeTaskDispatcher;

import mp.lib.db;

final class UiStateChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	private LuaLoader loader;
    private CoronaRuntimeTaskDispatcher dispatcher;
    
    UiStateChangeListener(LuaLoader loader, CoronaRuntimeTaskDispatcher dispatcher) {
    	this.loader = loader;
        this.dispatcher = dispatcher;
    }
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPref, String key) {
		if (key.equals("plugin.fortumo.UI_STATE_CHANGE")) {
			if (sharedPref.getBoolean("plugin.fortumo.UI_STATE_CHANGE", false)) {
				LuaLoader.PaymentResult paymentResult = loader.paymentResult;
				
				try {
					if (paymentResult != null) {
						// A message id that is not a number reaches the outer
						// NumberFormatException handler, and nothing is dispatched; ids of zero or
						// below are skipped.
						long messageId = Long.valueOf(paymentResult.messageId);
			        	
				        if (messageId > 0L) {
			        		db database = db.a(loader.activity.getApplicationContext());
			        		SQLiteDatabase dbr = database.a();
			        		
			        		try {
			        			mp.lib.model.n messageRecord = mp.lib.model.n.a(dbr, messageId);

				    	        // only dispatch when the stored message matches the pending payment result
				    	        if (messageRecord != null && messageRecord.e() == paymentResult.billingStatus) {
				    	        	LuaLoader.dispatchPaymentResult(loader, dispatcher, paymentResult, true);
				    	        }
				        	} catch (Exception e) {
				        		return;
				        	} finally {
				        		// b() sits in finally, so it runs whether the lookup matches,
				        		// finds nothing or throws and returns early.
				        		database.b();
				        	}  	
				        }
					}
				} catch (NumberFormatException e) {}
			}
		}
	}
}
