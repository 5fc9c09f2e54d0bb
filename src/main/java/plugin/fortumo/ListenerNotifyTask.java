/*
 * Runs on the Corona runtime's Lua thread to hand one payment result to Lua. It calls the one-shot
 * completion listener set by makePayment if there is one, otherwise the status listener. It
 * releases the completion reference once the function is on the stack, and drops the broadcast
 * receiver when no reference is left.
 */
package plugin.fortumo;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;

final class ListenerNotifyTask implements CoronaRuntimeTask {
    private ResultNotifyRunnable notifier;

    ListenerNotifyTask(ResultNotifyRunnable notifier) {
        this.notifier = notifier;
    }

    public final void executeUsing(CoronaRuntime runtime) {
        final boolean shouldCallListener;

        try {
            // Fetch the Lua state to use.
            LuaState state = runtime.getLuaState();

            // Process completion listener call
            if (notifier.loader.completeListenerRef != -1) {
                // rawGet pushes the stored function; it stays on the stack until state.call below.
                state.rawGet(LuaState.REGISTRYINDEX, notifier.loader.completeListenerRef);
                shouldCallListener = true;
            } else if (notifier.loader.statusListenerRef != -1) {
                state.rawGet(LuaState.REGISTRYINDEX, notifier.loader.statusListenerRef);
                shouldCallListener = true;
            } else {
                // No listener to call
                shouldCallListener = false;
            }

            // Release the completion listener reference once it has been fetched
            if (notifier.loader.completeListenerRef != -1) {
                // The unref runs after rawGet, so the function already pushed can still be called.
                // The status reference is kept for later results.
                state.unref(LuaState.REGISTRYINDEX, notifier.loader.completeListenerRef);
                notifier.loader.completeListenerRef = -1;
            }

            // Stop listening for broadcasts when no listener is left
            if (notifier.loader.completeListenerRef == -1 && notifier.loader.statusListenerRef == -1) {
                notifier.loader.unregisterReceiver();
            }

            // Call the listener
            if (shouldCallListener) {
                notifier.loader.pushPaymentResult(state, notifier.result.billingStatus, notifier.result.creditAmount, notifier.result.creditName, notifier.result.messageId, notifier.result.paymentCode, notifier.result.priceAmount, notifier.result.priceCurrency, notifier.result.productName, notifier.result.serviceId, notifier.result.userId);
                // One argument, the result table pushed above the listener, and no return values
                // kept.
                state.call(1, 0);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
