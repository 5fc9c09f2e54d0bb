package mp;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.braintreegateway.encryption.Braintree;

import mp.lib.es;

final class aa implements es {
	private MpActivity a;

	aa(MpActivity activity) {
		this.a = activity;
	}
	
	@Override
	public final void a(mp.lib.model.a e) {
		// An l action shows dialog 0 and is passed on with the activity's d and r; any other
		// action closes dialog 1 first.
		if (e instanceof mp.lib.model.l) {
			a.showDialog(0);
			mp.lib.model.l pe = (mp.lib.model.l) e;
			a.t.a(pe, a.d, a.r);
		}  else {
			a.removeDialog(1);
			a.t.a(e);
		}
	}

	@Override
	public final void a(String event) {
		if (event.equalsIgnoreCase("fortumo:dialog/terms")) {
			Dialog dialog = a.j();
			dialog.setOnKeyListener(MpActivity.x);
			dialog.show();
		} else if (event.equalsIgnoreCase("fortumo:dialog/help")) {
			a.showDialog(4);
		} else if (event.equalsIgnoreCase("fortumo:dialog/action")) {
			// Removing the dialog before showing it makes the activity rebuild dialog 1 instead of
			// reusing the cached one.
			a.removeDialog(1);
			a.showDialog(1);
		} else if (event.equalsIgnoreCase("fortumo:dialog/restart")) {
			a.removeDialog(1);
			a.a();
		} else if (event.equalsIgnoreCase("fortumo:finish")) {
			a.a(a.d);
		} else if (event.equalsIgnoreCase("fortumo:dialog/state")) {
			a.showDialog(16);
		} else if (event.indexOf("http://") == 0 ||
				event.indexOf("https://") == 0) {
			// If no app can handle the URI, or the URI is bad, the exception is swallowed.
			try {
				Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(event));
				a.startActivity(browser);
			} catch (Exception e) {
				
			}
		}
	}

	@Override
	public final Braintree a() {
		// Returns null when no key is set or when the constructor throws.
		if (a.e != null && a.e.o() != null) {
			try {
				return new Braintree(a.e.o());
			} catch (Exception e) {
				
			}
		}
		return null;
	}
}
