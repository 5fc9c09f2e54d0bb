/*
 * Runs on the UI thread after NonConsumableStatusThread's lookup. It packs the status, product
 * name and service ID into Intent extras, wraps them as an S3ELoader.PaymentStatus, and passes
 * that with the thread's callbackRef to OnStatusChangeCallback.
 */
package plugin.fortumo;

import android.content.Intent;

final class StatusCallbackRunnable implements Runnable {
    private NonConsumableStatusThread request;
    private int status;

    StatusCallbackRunnable(NonConsumableStatusThread request, int status) {
        this.request = request;
        this.status = status;
    }

    @Override
    public final void run() {
        Intent data = new Intent();
        data.putExtra("com.fortumo.android.result.BILLINGSTATUS", this.status);
        data.putExtra("com.fortumo.android.result.PRODUCT_NAME", this.request.productName);
        data.putExtra("com.fortumo.android.result.SERVICE_ID", this.request.serviceId);

        this.request.loader.OnStatusChangeCallback(new S3ELoader.PaymentStatus(data), this.request.callbackRef);
    }
}
