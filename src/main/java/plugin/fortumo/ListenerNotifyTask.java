package plugin.fortumo;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;

/**
 * Runs on the Lua thread. The completion listener takes priority over the status listener and is
 * released after a single use.
 */
final class ListenerNotifyTask implements CoronaRuntimeTask {
    private ResultNotifyRunnable notifier;

    ListenerNotifyTask(ResultNotifyRunnable notifier2) {
        notifier = notifier2;
    }

    public final void executeUsing(CoronaRuntime runtime) {
        final boolean shouldCallStatusListener;

        try {
            // Fetch the Lua state to use.
            LuaState state = runtime.getLuaState();

            // Process completion listener call
            if (notifier.loader.completeListenerRef != 0xffffffff) {
                state.rawGet(-10000, notifier.loader.completeListenerRef);
                shouldCallStatusListener = true;
                new StringBuilder("CALLING COMPLETE LISTENER status=").append(notifier.result.billingStatus);
            } else if (notifier.loader.statusListenerRef != 0xffffffff) {
                new StringBuilder("CALLING STATUS LISTENER status=").append(notifier.result.billingStatus);
                state.rawGet(-10000, notifier.loader.statusListenerRef);
                shouldCallStatusListener = true;
            } else {
                // No listener to call
                shouldCallStatusListener = false;
            }

            // Release the completion listener reference once it has been fetched
            if (notifier.loader.completeListenerRef != 0xffffffff) {
                state.unref(-10000, notifier.loader.completeListenerRef);
                notifier.loader.completeListenerRef = 0xffffffff;
            }

            // Stop listening for broadcasts when no listener is left
            if (notifier.loader.completeListenerRef == 0xffffffff && notifier.loader.statusListenerRef == 0xffffffff) {
                notifier.loader.unregisterReceiver();
            }

            // Call the listener
            if (shouldCallStatusListener) {
                notifier.loader.pushPaymentResult(state, notifier.result.billingStatus, notifier.result.creditAmount, notifier.result.creditName, notifier.result.messageId, notifier.result.paymentCode, notifier.result.priceAmount, notifier.result.priceCurrency, notifier.result.productName, notifier.result.serviceId, notifier.result.userId);
                // Calls the fetched listener with the result table as its only argument and
                // expects no return values.
                state.call(1, 0);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
