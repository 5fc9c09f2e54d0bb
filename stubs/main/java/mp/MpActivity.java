// Stand-in for the payment library's payment screen (mp.MpActivity), which is not here. No billing:
// it hands the request to MpService and shows the dialogs that the screen's events ask for.
package mp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;

import java.util.UUID;

import mp.lib.db;
import mp.lib.dz;
import mp.lib.ej;
import mp.lib.er;
import mp.lib.model.k;
import mp.lib.model.l;
import mp.lib.model.n;
import mp.lib.model.o;
import mp.lib.u;

public class MpActivity extends Activity implements o.a {
	/** Back closes a dialog. */
	static final DialogInterface.OnKeyListener x = new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				dialog.dismiss();
				return true;
			}
			return false;
		}
	};

	MpService t;
	n d;
	int r;
	k e;
	/** The screen's event handler: the dialogs' buttons go through it. */
	final aa s = new aa(this);
	private mp.lib.model.a offered;
	private String userId;
	private String callback;
	private String productName;

	private final ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			t = ((MpService.a) binder).a();
			t.a((o.a) MpActivity.this);
			if (!t.a(callback, userId, productName)) {
				a();
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			t = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences preferences = MpUtils.preferences(this);
		userId = preferences.getString("mp.USER_ID", null);
		if (userId == null) {
			userId = UUID.randomUUID().toString();
			preferences.edit().putString("mp.USER_ID", userId).commit();
		}
		Bundle service = new Bundle(getIntent().getBundleExtra(PaymentRequest.EXTRA));
		productName = u.c(service.getString("product_name"));
		callback = service.getInt("type") == 1 ? productName : UUID.randomUUID().toString();
		service.putInt("processor_type", TextUtils.isEmpty(ej.d(this).a()) ? 0 : 1);
		e = new k(this, service);
		Intent intent = new Intent(this, MpService.class).putExtra("com.fortumo.android.extra.SERVICE", service);
		startService(intent);
		bindService(intent, connection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(connection);
	}

	/** Starts the stored payment again. */
	void a() {
		db helper = db.a(this);
		try {
			d = n.a(helper.a(), userId, callback);
		} finally {
			helper.b();
		}
		r = d.e();
		showDialog(0);
		t.b(d);
	}

	/** Finishes with that payment. */
	public void a(n payment) {
		d = payment;
		r = payment.e();
		MpUtils.preferences(this).edit()
				.putBoolean(getIntent().getStringExtra("com.fortumo.android.extra.UI_FINISH_KEY"), true).commit();
		setResult(RESULT_OK);
		finish();
	}

	public void a(er request) {
		offered = request.a();
		removeDialog(0);
		removeDialog(1);
		showDialog(1);
	}

	public void a(dz failure) {
		a(d);
	}

	public void a(l action, n payment, int state) {
		removeDialog(0);
	}

	/** The terms. */
	Dialog j() {
		return new AlertDialog.Builder(this).setMessage("Terms of payment").create();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case 0:
				return new ProgressDialog(this);
			case 1:
				return new AlertDialog.Builder(this).setMessage(offered.b())
						.setPositiveButton(offered.b(), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								s.a(offered);
							}
						}).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								s.a(new mp.lib.model.a("cancel"));
							}
						}).create();
			case 4:
				return new AlertDialog.Builder(this).setMessage("Help").create();
			case 16:
				return new AlertDialog.Builder(this).setMessage("Payment state: " + r).create();
			default:
				return null;
		}
	}
}
