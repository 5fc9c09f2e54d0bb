/*
 * When run, looks up one non-consumable product's payment status with
 * MpUtils.getNonConsumablePaymentStatus. It then posts that status to the UI thread in a
 * StatusCallbackRunnable, which reads this thread's loader, productName, serviceId and
 * callbackRef.
 */
package plugin.fortumo;

import com.ideaworks3d.marmalade.LoaderActivity;

import mp.MpUtils;

final class NonConsumableStatusThread extends Thread {
    final int callbackRef;
    final S3ELoader loader;
    final String productName;
    final String serviceId;

    private String appSecret;

    NonConsumableStatusThread(S3ELoader loader, String serviceId, String appSecret, String productName, int callbackRef) {
        this.loader = loader;
        this.serviceId = serviceId;
        this.appSecret = appSecret;
        this.productName = productName;
        this.callbackRef = callbackRef;
    }

    @Override
    public final void run() {
        int nonConsumablePaymentStatus = MpUtils.getNonConsumablePaymentStatus(LoaderActivity.m_Activity, this.serviceId, this.appSecret, this.productName);
        LoaderActivity.m_Activity.runOnUiThread(new StatusCallbackRunnable(this, nonConsumablePaymentStatus));
    }
}
