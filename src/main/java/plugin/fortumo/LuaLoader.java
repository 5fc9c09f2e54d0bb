/*
 * Exposes payments to Corona Lua. require() registers a library of functions and integer
 * constants, and each function reads a request table from argument 1 and an optional listener from
 * argument 2. Listeners are held as Lua registry references in fields shared with the callback
 * classes: makePayment keeps one completion reference and setStatusChangeListener keeps one status
 * reference. A broadcast receiver is registered only while either reference exists. A
 * paymentInProgress guard turns overlapping makePayment calls into no-ops, and onExiting releases
 * the receiver, the preferences listener and both references.
 */
package plugin.fortumo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.List;

import mp.MpUtils;
import mp.PaymentRequest;
import mp.PaymentResponse;
import mp.lib.en;
import mp.lib.ey;
import mp.lib.u;

/**
 * Implements the Lua interface for the Fortumo plugin.
 */
public class LuaLoader implements CoronaRuntimeListener, JavaFunction {
    /**
     * Set once in the constructor. dispatchPaymentResult reads it through the loader to post work
     * on the UI thread.
     */
    CoronaActivity activity;

    /**
     * PaymentStatusReceiver created by registerReceiver; null while none is registered.
     */
    private BroadcastReceiver receiver;

    /**
     * Each NamedJavaFunction below gives a Lua name to one LuaLoader method and passes the whole
     * Lua stack through, so argument positions are the ones the Lua caller used.
     */
    final class FindServiceFunction implements NamedJavaFunction {
        private LuaLoader loader = LuaLoader.this;

        public final String getName() {
            return "findService";
        }

        public final int invoke(LuaState luaState) {
            return loader.findService(luaState);
        }
    }

    final class FindPaymentFunction implements NamedJavaFunction {
        private LuaLoader loader = LuaLoader.this;

        public final String getName() {
            return "findPayment";
        }

        public final int invoke(LuaState luaState) {
            return loader.findPayment(luaState);
        }
    }

    final class FindPaymentHistoryFunction implements NamedJavaFunction {
        private LuaLoader loader = LuaLoader.this;

        public final String getName() {
            return "findPaymentHistory";
        }

        public final int invoke(LuaState luaState) {
            return loader.findPaymentHistory(luaState);
        }
    }

    final class MakePaymentFunction implements NamedJavaFunction {
        private LuaLoader loader = LuaLoader.this;

        public final String getName() {
            return "makePayment";
        }

        public final int invoke(LuaState luaState) {
            return loader.makePayment(luaState);
        }
    }

    final class NewPaymentRequestFunction implements NamedJavaFunction {
        private LuaLoader loader = LuaLoader.this;

        public final String getName() {
            return "newPaymentRequest";
        }

        /**
         * Builds a request table with defaults: consumable true, type 0, creditsMultiplier 1.0 and
         * icon -1. The setters are meant for colon calls, so the table arrives as argument 1,
         * where readArgs writes the field. For example, req:setPriceAmount("0.99") sets
         * req.priceAmount to "0.99".
         */
        public final int invoke(LuaState luaState) {
            luaState.newTable();
            // An absolute index keeps every setField aimed at the table while values are pushed
            // and popped.
            final int cobj = luaState.getTop();
            luaState.pushBoolean(true);
            luaState.setField(cobj, "consumable");
            luaState.pushInteger(0);
            luaState.setField(cobj, "type");
            luaState.pushNumber(1.0);
            luaState.setField(cobj, "creditsMultiplier");
            luaState.pushNumber(-1.0);
            luaState.setField(cobj, "icon");
            luaState.pushJavaFunction(new ConsumableTypeFunction(loader));
            luaState.setField(cobj, "setConsumable");
            luaState.pushJavaFunction(new CreditsMultiplierFunction(loader));
            luaState.setField(cobj, "setCreditsMultiplier");
            luaState.pushJavaFunction(new SetDisplayStringFunction(loader));
            luaState.setField(cobj, "setDisplayString");
            luaState.pushJavaFunction(new SetIconFunction(loader));
            luaState.setField(cobj, "setIcon");
            luaState.pushJavaFunction(new SetPriceAmountFunction(loader));
            luaState.setField(cobj, "setPriceAmount");
            luaState.pushJavaFunction(new SetPriceCurrencyFunction(loader));
            luaState.setField(cobj, "setPriceCurrency");
            luaState.pushJavaFunction(new SetProductNameFunction(loader));
            luaState.setField(cobj, "setProductName");
            luaState.pushJavaFunction(new SetTypeFunction(loader));
            luaState.setField(cobj, "setType");
            luaState.pushJavaFunction(new SetServiceFunction(loader));
            luaState.setField(cobj, "setService");

            // One result: the request table left on top of the stack.
            return 1;
        }
    }

    final class SetLoggingEnabledFunction implements NamedJavaFunction {
        private LuaLoader loader = LuaLoader.this;

        public final String getName() {
            return "setLoggingEnabled";
        }

        public final int invoke(LuaState luaState) {
            return 0;
        }
    }

    final class SetStatusListenerFunction implements NamedJavaFunction {
        private LuaLoader loader = LuaLoader.this;

        public final String getName() {
            return "setStatusChangeListener";
        }

        public final int invoke(LuaState luaState) {
            return loader.setStatusChangeListener(luaState);
        }
    }

    /**
     * Field names of the Lua request tables.
     */
    private static final String[] SERVICE_REQUEST = { "timeout", "serviceId", "appSecret" };
    /**
     * findService and findPaymentHistory read SERVICE_REQUEST by index 0 to 2; findPayment reads
     * this array the same way.
     */
    private static final String[] FIND_PAYMENT_REQUEST = { "productName", "serviceId", "appSecret" };
    /**
     * makePayment reads fields by index into this array (index 10 is displayString, index 8 is
     * serviceId), so reordering it changes which field each read picks up.
     */
    private static final String[] PAYMENT_REQUEST = { "consumable", "type", "creditsMultiplier", "icon",
            "priceAmount", "priceCurrency", "productName", "sku", "serviceId", "appSecret", "displayString" };

    /**
     * Registry reference to the listener passed to the latest makePayment, or -1.
     * ListenerNotifyTask releases it after pushing it once.
     */
    volatile int completeListenerRef;

    /**
     * Registry reference to the setStatusChangeListener function, or -1. ListenerNotifyTask leaves
     * it in place; it changes only when replaced, cleared by a non-function argument, or released
     * in onExiting.
     */
    volatile int statusListenerRef;

    /**
     * UiStateChangeListener registered on the plugin preferences file by makePayment. It is null
     * before the first payment and after unregisterPrefsListener.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    /**
     * Cleared to null at the start of each makePayment so a result from an earlier payment is not
     * carried into the new one.
     */
    volatile PaymentResult paymentResult;

    /**
     * Both enablePaymentBroadcast and registerReceiver use this name, so the receiver gets only
     * broadcasts from senders holding this permission.
     */
    private String permissionName;
    /**
     * Monitor held around every read and write of receiver and prefsListener in this class.
     */
    private Object lock;

    /**
     * Set to true when makePayment opens the payment screen; while it is true, makePayment returns
     * without doing anything.
     */
    volatile boolean paymentInProgress;

    /**
     * Creates a new Lua interface to this plugin.
     */
    public LuaLoader() {
        // Initialize member variables.
        CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();

        // The loader needs the activity for preferences, receivers and starting the payment
        // screen, so construction fails without it.
        if (coronaActivity == null) {
            throw new IllegalArgumentException("Activity cannot be null.");
        }

        this.activity = coronaActivity;

        this.completeListenerRef = -1;
        this.statusListenerRef = -1;

        this.prefsListener = null;
        // For example, package com.example.app gives com.example.app.PAYMENT_BROADCAST_PERMISSION.
        this.permissionName = this.activity.getPackageName() + ".PAYMENT_BROADCAST_PERMISSION";
        this.lock = new Object();

        this.paymentInProgress = false;

        // Enable payment broadcasts protected by the permission above
        MpUtils.enablePaymentBroadcast(this.activity, permissionName);
    }

    /**
     * Called when the Corona runtime has been loaded.
     *
     * @param runtime Reference to the CoronaRuntime object that has just been loaded.
     */
    public void onLoaded(CoronaRuntime runtime) {
    }

    /**
     * Called when the Corona runtime has been started.
     *
     * @param runtime Reference to the CoronaRuntime object that has just been started.
     */
    public void onStarted(CoronaRuntime runtime) {
    }

    /**
     * Called when the Corona runtime has been suspended.
     *
     * @param runtime Reference to the CoronaRuntime object that is being suspended.
     */
    public void onSuspended(CoronaRuntime runtime) {
    }

    /**
     * Called when the Corona runtime has been resumed after a suspend.
     *
     * @param runtime Reference to the CoronaRuntime object that is being resumed.
     */
    public void onResumed(CoronaRuntime runtime) {
    }

    /**
     * Called just before the Corona runtime terminates. Releases the receiver, the preferences listener and the
     * references to Lua listeners held for this runtime.
     *
     * @param runtime Reference to the CoronaRuntime object that is being terminated.
     */
    public void onExiting(CoronaRuntime runtime) {
        // Fetch the Lua state to use.
        LuaState luaState = runtime.getLuaState();

        // Unregister broadcast receiver
        unregisterReceiver();

        // Unregister preferences changes listener
        unregisterPrefsListener();

        // Release references to Lua listeners
        if (completeListenerRef != -1) {
            // unref frees the registry slot so the Lua function can be collected, and -1 marks it
            // empty for every check in this class.
            luaState.unref(LuaState.REGISTRYINDEX, completeListenerRef);
            completeListenerRef = -1;
        }

        if (statusListenerRef != -1) {
            luaState.unref(LuaState.REGISTRYINDEX, statusListenerRef);
            statusListenerRef = -1;
        }
    }

    /**
     * Called when this plugin is loaded via the Lua require() function. Registers the plugin functions and
     * constants.
     *
     * @param luaState Reference to the {@link LuaState} that fetched this class via the Lua require() function.
     *
     * @return int A return count of one, so that the library table on the Lua stack is returned by require().
     */
    public int invoke(LuaState luaState) {
        // Register this plugin into Lua with the following functions.
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
                new FindServiceFunction(),
                new FindPaymentFunction(),
                new FindPaymentHistoryFunction(),
                new MakePaymentFunction(),
                new NewPaymentRequestFunction(),
                new SetLoggingEnabledFunction(),
                new SetStatusListenerFunction()
        };
        // require() passes the module name as argument 1. register creates the table under that
        // name and leaves it on top of the stack.
        String libName = luaState.toString(1);

        luaState.register(libName, luaFunctions);

        // Add constants into plugin
        luaState.pushString("9.2");
        // With a value pushed, the library table sits at -2. setField pops the value, so -2 stays
        // valid for every constant below.
        luaState.setField(-2, "VERSION");
        luaState.pushInteger(0);
        // Integer codes for scripts to compare with the billingStatus field that pushPaymentResult
        // writes.
        luaState.setField(-2, "BILLING_STATUS_NOT_SENT");
        luaState.pushInteger(1);
        luaState.setField(-2, "BILLING_STATUS_PENDING");
        luaState.pushInteger(2);
        luaState.setField(-2, "BILLING_STATUS_BILLED");
        luaState.pushInteger(3);
        luaState.setField(-2, "BILLING_STATUS_FAILED");
        luaState.pushInteger(4);
        luaState.setField(-2, "BILLING_STATUS_USE_ALTERNATIVE_METHOD");

        // Codes for the serviceStatus field written by pushPaymentHistory.
        luaState.pushInteger(0);
        luaState.setField(-2, "SERVICE_STATUS_UNKNOWN");
        luaState.pushInteger(1);
        luaState.setField(-2, "SERVICE_STATUS_AVAILABLE");
        luaState.pushInteger(2);
        luaState.setField(-2, "SERVICE_STATUS_UNAVAILABLE");

        // Values for a request's type field: 0 is newPaymentRequest's default, and 1 is the value
        // makePayment and setType treat as non-consumable.
        luaState.pushInteger(0);
        luaState.setField(-2, "PRODUCT_TYPE_CONSUMABLE");
        luaState.pushInteger(1);
        luaState.setField(-2, "PRODUCT_TYPE_NON_CONSUMABLE");
        luaState.pushInteger(2);
        luaState.setField(-2, "PRODUCT_TYPE_SUBSCRIPTION");

        // Returning 1 indicates that the Lua require() function will return the above Lua library.
        return 1;
    }

    /**
     * Leaves one table on the stack, holding serviceStatus, serviceId and payments. payments is an
     * array of tables built by pushPaymentResult; a null list gives an empty array.
     */
    @SuppressWarnings("unchecked")
    static void pushPaymentHistory(LuaState state, int serviceStatus, String serviceId, List payments) {
        state.newTable();
        final int t = state.getTop();

        state.pushNumber(serviceStatus);
        state.setField(t, "serviceStatus");
        state.pushString(serviceId);
        state.setField(t, "serviceId");

        state.newTable();
        final int paymentsTable = state.getTop();
        if (payments != null) {
            for (PaymentResponse response : (List<PaymentResponse>) payments) {
                // messageId is a long in the response and is turned into a decimal string, so it
                // is always present in the pushed table.
                pushPaymentResult(state, response.getBillingStatus(), response.getCreditAmount(),
                        response.getCreditName(), Long.toString(response.getMessageId()), response.getPaymentCode(),
                        response.getPriceAmount(), response.getPriceCurrency(), response.getProductName(),
                        response.getServiceId(), response.getUserId());
                // Pops the result table and appends it to the payments table
                state.ref(paymentsTable);
            }
        }
        // Pops the payments table into t, leaving only t for the caller.
        state.setField(t, "payments");
    }

    /**
     * Only posts a ResultNotifyRunnable to the UI thread with the loader, result, flag and
     * dispatcher; nothing reaches Lua during this call.
     */
    static void dispatchPaymentResult(LuaLoader loader, CoronaRuntimeTaskDispatcher dispatcher, PaymentResult result,
            boolean uiFinished) {
        loader.activity.runOnUiThread(new ResultNotifyRunnable(loader, uiFinished, result, dispatcher));
    }

    /**
     * Run a second after makePayment opened the payment screen: ends the in-progress guard, so a
     * later makePayment can start.
     */
    static void resetPaymentInProgress(LuaLoader loader) {
        loader.paymentInProgress = false;
    }

    /**
     * Registers at most one receiver. Later calls keep the first receiver and the dispatcher bound
     * to the Lua state of that first call.
     */
    private void registerReceiver(LuaState state) {
        CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(state);

        synchronized (lock) {
            if (receiver == null) {
                receiver = new PaymentStatusReceiver(this, dispatcher);

                IntentFilter filter = new IntentFilter("mp.info.PAYMENT_STATUS_CHANGED");
                // Passing permissionName limits delivery to senders holding that permission; the
                // null handler means onReceive runs on the main thread.
                this.activity.registerReceiver(receiver, filter, this.permissionName, null);
            }
        }
    }

    /**
     * Package-visible so ListenerNotifyTask can drop the receiver once no listener reference is
     * left; it does nothing when none is registered.
     */
    final void unregisterReceiver() {
        synchronized (lock) {
            if (receiver != null) {
                activity.unregisterReceiver(receiver);
                receiver = null;
            }
        }
    }

    private void unregisterPrefsListener() {
        synchronized (lock) {
            if (prefsListener != null) {
                // This must be the same preferences file that makePayment registered on, or the
                // unregister would miss the listener.
                SharedPreferences preferences = this.activity.getSharedPreferences("com.fortumo.android.PREFS",
                        Activity.MODE_PRIVATE);

                preferences.unregisterOnSharedPreferenceChangeListener(prefsListener);
                prefsListener = null;
            }
        }
    }

    private void checkPermission(String name) {
        if (this.activity.checkCallingOrSelfPermission(name) != PackageManager.PERMISSION_GRANTED) {
            String.format("Required permission \"%s\" is NOT granted.", name);
        }
    }

    /**
     * Replaces the status listener with argument 1. The old reference is released first, so nil or
     * any non-function (checkType throws, caught below) leaves no status listener. For example,
     * setStatusChangeListener(nil) with no completion listener pending also removes the receiver.
     */
    private int setStatusChangeListener(LuaState luaState) {
        if (statusListenerRef != -1) {
            luaState.unref(LuaState.REGISTRYINDEX, statusListenerRef);
            statusListenerRef = -1;
        }

        try {
            int index = 1;

            luaState.checkType(index, LuaType.FUNCTION);
            luaState.pushValue(index);
            statusListenerRef = luaState.ref(LuaState.REGISTRYINDEX);
        } catch (final Exception ignored) {
        }

        // The receiver serves both listeners, so it stays while either reference is set.
        if (statusListenerRef != -1 || completeListenerRef != -1) {
            registerReceiver(luaState);
        } else {
            unregisterReceiver();
        }

        return 0;
    }

    /**
     * Reads timeout, serviceId and appSecret from argument 1 and an optional function from
     * argument 2. It then passes ey.b a request and a FindServiceCallback holding the listener
     * reference (or -1) and a dispatcher bound to this Lua state, and returns no values.
     */
    private int findService(LuaState luaState) {
        CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(luaState);
        int listener = -1;

        try {
            final int index = 2;

            // A missing or non-function argument 2 makes checkType throw; the catch leaves
            // listener at -1 instead of failing the call.
            luaState.checkType(index, LuaType.FUNCTION);
            luaState.pushValue(index);
            listener = luaState.ref(LuaState.REGISTRYINDEX);
        } catch (final Exception ignored) {
        }

        // Get request table
        luaState.getField(1, SERVICE_REQUEST[0]);
        // A missing timeout reads as 0, which selects the 2000 default below.
        int timeout = luaState.toInteger(-1);
        luaState.pop(1);

        luaState.getField(1, SERVICE_REQUEST[1]);
        String serviceId = luaState.toString(-1);
        luaState.pop(1);

        luaState.getField(1, SERVICE_REQUEST[2]);
        String appSecret = luaState.toString(-1);
        luaState.pop(1);

        // An empty or missing serviceId or appSecret throws before any request is built.
        if (TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(appSecret)) {
            throw new IllegalArgumentException(
                    "Unable to find service for the request. serviceId and appSecret cannot be empty.");
        } else {
            // For example, a table with only serviceId and appSecret gives timeout 2000, while
            // timeout = 500 is used as given.
            ey.a request = new ey.a(serviceId, appSecret, timeout != 0 ? timeout : 2000);
            ey.b(this.activity, request, new FindServiceCallback(this, listener, dispatcher));
        }

        return 0;
    }

    /**
     * Same argument layout, defaults and checks as findService, but ey.a gets the request and a
     * FindPaymentHistoryCallback.
     */
    private int findPaymentHistory(LuaState luaState) {
        CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(luaState);
        int listener = -1;

        try {
            final int index = 2;

            luaState.checkType(index, LuaType.FUNCTION);
            luaState.pushValue(index);
            listener = luaState.ref(LuaState.REGISTRYINDEX);
        } catch (final Exception ignored) {
        }

        // Get request table
        luaState.getField(1, SERVICE_REQUEST[0]);
        int timeout = luaState.toInteger(-1);
        luaState.pop(1);

        luaState.getField(1, SERVICE_REQUEST[1]);
        String serviceId = luaState.toString(-1);
        luaState.pop(1);

        luaState.getField(1, SERVICE_REQUEST[2]);
        String appSecret = luaState.toString(-1);
        luaState.pop(1);

        if (TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(appSecret)) {
            throw new IllegalArgumentException(
                    "Unable to find service for the request. serviceId and appSecret cannot be empty.");
        } else {
            ey.a request = new ey.a(serviceId, appSecret, timeout != 0 ? timeout : 2000);
            ey.a(this.activity, request, new FindPaymentHistoryCallback(this, listener, dispatcher));
        }

        return 0;
    }

    /**
     * Reads productName, serviceId and appSecret from argument 1 and an optional listener from
     * argument 2. After the checks it starts a FindPaymentThread with them and the dispatcher,
     * then returns no values.
     */
    private int findPayment(LuaState luaState) {
        CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(luaState);
        int listener = -1;

        try {
            final int index = 2;

            luaState.checkType(index, LuaType.FUNCTION);
            luaState.pushValue(index);
            listener = luaState.ref(LuaState.REGISTRYINDEX);
        } catch (final Exception ignored) {
        }

        // Get request table
        luaState.getField(1, FIND_PAYMENT_REQUEST[0]);
        // The raw productName goes through u.c first, and the emptiness check below tests what
        // that call returns.
        String productName = u.c(luaState.toString(-1));
        luaState.pop(1);

        luaState.getField(1, FIND_PAYMENT_REQUEST[1]);
        String serviceId = luaState.toString(-1);
        luaState.pop(1);

        luaState.getField(1, FIND_PAYMENT_REQUEST[2]);
        String appSecret = luaState.toString(-1);
        luaState.pop(1);

        if (TextUtils.isEmpty(productName) || TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(appSecret)) {
            throw new IllegalArgumentException(
                    "Unable to find payment for the request. productName, serviceId and appSecret cannot be empty.");
        } else {
            FindPaymentThread thread = new FindPaymentThread(this, serviceId, appSecret, productName, listener,
                    dispatcher);

            thread.start();
        }

        return 0;
    }

    /**
     * Opens the payment screen for the request table in argument 1 and keeps argument 2 as the
     * completion listener.
     */
    private int makePayment(LuaState luaState) {
        // While a payment is in progress the whole call is skipped and 0 is returned, so the
        // earlier listener reference is untouched.
        if (!paymentInProgress) {
            // A listener left from an earlier payment is released before a new one is taken, so at
            // most one completion reference exists.
            if (completeListenerRef != -1) {
                // Release current callback reference so we can put new callback in
                luaState.unref(LuaState.REGISTRYINDEX, completeListenerRef);
                completeListenerRef = -1;
            }

            // Reset paymentResult
            paymentResult = null;

            // Reset preferences change notification value
            SharedPreferences preferences = activity.getSharedPreferences("com.fortumo.android.PREFS",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // Reset to false under the same key that the intent carries as its UI finish extra;
            // the preferences listener registered below watches this file.
            editor.putBoolean("plugin.fortumo.UI_STATE_CHANGE", false);
            en.a(editor);

            // Get callback function
            try {
                // The listener is optional: a non-function leaves completeListenerRef at -1 and
                // the payment still starts.
                final int index = 2;
                luaState.checkType(index, LuaType.FUNCTION);
                luaState.pushValue(index);
                completeListenerRef = luaState.ref(LuaState.REGISTRYINDEX);
            } catch (final Exception ignored) {
            }

            // Get request table
            luaState.getField(1, PAYMENT_REQUEST[0]);
            // Fields are read by name from argument 1, and absent ones give false, 0 or null. For
            // example, a table without icon gives icon 0 rather than newPaymentRequest's -1.
            final boolean consumable = luaState.toBoolean(-1);
            luaState.pop(1);

            luaState.getField(1, PAYMENT_REQUEST[10]);
            final String displayString = luaState.toString(-1);
            luaState.pop(1);

            luaState.getField(1, PAYMENT_REQUEST[2]);
            final double creditsMultiplier = luaState.toNumber(-1);
            luaState.pop(1);

            luaState.getField(1, PAYMENT_REQUEST[3]);
            // Rounded to the nearest int: 2.6 becomes 3, and the default -1.0 stays -1.
            int icon = (int) Math.round(luaState.toNumber(-1));
            luaState.pop(1);

            luaState.getField(1, PAYMENT_REQUEST[4]);
            String priceAmount = luaState.toString(-1);
            luaState.pop(1);

            luaState.getField(1, PAYMENT_REQUEST[5]);
            String priceCurrency = luaState.toString(-1);
            luaState.pop(1);

            luaState.getField(1, PAYMENT_REQUEST[1]);
            int type = luaState.toInteger(-1);
            luaState.pop(1);

            luaState.getField(1, PAYMENT_REQUEST[6]);
            String productName = luaState.toString(-1);
            luaState.pop(1);

            luaState.getField(1, PAYMENT_REQUEST[8]);
            String serviceId = luaState.toString(-1);
            luaState.pop(1);

            luaState.getField(1, PAYMENT_REQUEST[9]);
            String appSecret = luaState.toString(-1);
            luaState.pop(1);

            // A non-consumable payment must name its product; consumable ones may leave
            // productName empty.
            if (consumable == false && TextUtils.isEmpty(productName)) {
                throw new IllegalArgumentException("Payment is non-consumable but no valid product name was specified.");
            }
            // Only null is rejected here, whereas findService also rejects empty strings.
            if (serviceId == null || appSecret == null) {
                throw new IllegalArgumentException("serviceId and appSecret must be specified.");
            }

            PaymentRequest.PaymentRequestBuilder builder = new PaymentRequest.PaymentRequestBuilder();

            // For example, consumable = false with the default type 0 is sent as type 1, while an
            // explicit type 2 is kept.
            if (consumable == false && type == 0) {
                // A non-consumable request without an explicit type uses the non-consumable product type
                builder.setType(1);
            } else {
                builder.setType(type);
            }

            builder.setDisplayString(displayString);
            builder.setCreditsMultiplier(creditsMultiplier);
            builder.setIcon(icon);
            builder.setPriceAmount(priceAmount);
            builder.setPriceCurrency(priceCurrency);
            builder.setProductName(productName);
            builder.setService(serviceId, appSecret);

            // Check permissions
            checkPermission("android.permission.INTERNET");
            checkPermission("android.permission.ACCESS_NETWORK_STATE");
            checkPermission("android.permission.READ_PHONE_STATE");
            checkPermission("android.permission.RECEIVE_SMS");
            checkPermission("android.permission.SEND_SMS");

            Intent intent = builder.build().toIntent(activity);
            intent.putExtra("com.fortumo.android.extra.UI_FINISH_KEY", "plugin.fortumo.UI_STATE_CHANGE");

            // Drops any listener from an earlier payment, so the new one is bound to a dispatcher
            // for the current Lua state.
            unregisterPrefsListener();
            CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(luaState);

            // Register preferences change listener
            synchronized (lock) {
                if (prefsListener == null) {
                    this.prefsListener = new UiStateChangeListener(this, dispatcher);

                    SharedPreferences preferences2 = this.activity.getSharedPreferences("com.fortumo.android.PREFS",
                            Activity.MODE_PRIVATE);

                    preferences2.registerOnSharedPreferenceChangeListener(prefsListener);
                }
            }

            // Listen for status broadcasts only while some listener is set
            if (statusListenerRef != -1 || completeListenerRef != -1) {
                // Same rule as setStatusChangeListener: the receiver is kept while any reference
                // is set.
                registerReceiver(luaState);
            } else {
                unregisterReceiver();
            }

            // Pay now
            paymentInProgress = !paymentInProgress;
            // The guard was false on entry, so this sets it to true before the payment screen
            // starts.
            activity.startActivityForResult(intent, 234567);

            // Until resetPaymentInProgress clears the guard, repeated makePayment calls are
            // skipped.
            new PaymentInProgressResetThread(this).start();
        }

        return 0;
    }

    /**
     * Copies up to two arguments after the self table into fields of that table (argument 1); the
     * first non-null name takes argument 2 and the next takes argument 3. Type 0 reads strings and
     * lets nil clear the field, types 1 and 2 read numbers, type 3 reads booleans, and other types
     * store nil. A non-null values array also receives each value read. The method returns 0, so
     * Lua gets no results.
     */
    static int readArgs(LuaState luaState, String name1, String name2, int type, Object[] values) {
        final String[] names = new String[] { name1, name2 };
        int nReturn = 0;

        for (int i = 0; i < names.length; i++) {
            final String name = names[i];

            if (name != null) {
                // nReturn counts the fields written so far, so nReturn + 2 is the stack index of
                // the argument for the current name.
                if (type == 0 && luaState.isNil(nReturn + 2)) {
                    luaState.pushNil();
                } else {
                    switch (type) {
                        case 0:
                            if (values != null) {
                                values[nReturn] = luaState.checkString(nReturn + 2);
                            }
                            luaState.pushString(luaState.checkString(nReturn + 2));
                            break;
                        case 1:
                        case 2:
                            if (values != null) {
                                // values receives the checkInteger result while the field gets the
                                // checkNumber result; for example, setType(1) hands Integer 1 back
                                // to its caller.
                                values[nReturn] = new Integer(luaState.checkInteger(nReturn + 2));
                            }
                            luaState.pushNumber(luaState.checkNumber(nReturn + 2));
                            break;
                        case 3:
                            if (values != null) {
                                values[nReturn] = new Boolean(luaState.checkBoolean(nReturn + 2));
                            }
                            luaState.pushBoolean(luaState.checkBoolean(nReturn + 2));
                            break;
                        default:
                            luaState.pushNil();
                            break;
                    }
                }
                // setField pops the pushed value, leaving the stack as it was before this name.
                luaState.setField(1, name);
                ++nReturn;
            }
        }

        return 0;
    }

    /**
     * Pushes a result table with billingStatus always set and each string field set only when
     * non-null, so absent values read as nil in Lua. The table stays on top of the stack for the
     * caller.
     */
    static void pushPaymentResult(LuaState state, int billingStatus, String creditAmount, String creditName, String messageId, String paymentCode, String priceAmount, String priceCurrency, String productName, String serviceId, String userId) {
        final String[] names = new String[] { "creditAmount", "creditName", "messageId", "paymentCode", "priceAmount", "priceCurrency", "productName", "serviceId", "userId" };
        final String[] values = new String[] { creditAmount, creditName, messageId, paymentCode, priceAmount, priceCurrency, productName, serviceId, userId };

        state.newTable();
        final int t = state.getTop();

        state.pushNumber(billingStatus);
        state.setField(t, "billingStatus");

        for (int i = 0; i < names.length; ++i) {
            if (values[i] != null) {
                state.pushString(values[i]);
                state.setField(t, names[i]);
            }
        }
    }

    /**
     * Holds one payment's fields, read once from a Bundle into final fields.
     */
    static final class PaymentResult {
        final int billingStatus;
        final String creditAmount;
        final String creditName;
        final String messageId;
        final String paymentCode;
        final String priceAmount;
        final String priceCurrency;
        final String productName;
        final String serviceId;
        final String userId;

        /**
         * Bundle.getInt gives 0 for a missing billing_status and getString gives null, which
         * pushPaymentResult then omits.
         */
        PaymentResult(Bundle bundle) {
            // Get fields from bundle
            this.billingStatus = bundle.getInt("billing_status");
            this.creditAmount = bundle.getString("credit_amount");
            this.creditName = bundle.getString("credit_name");
            this.messageId = bundle.getString("message_id");
            this.paymentCode = bundle.getString("payment_code");
            this.priceAmount = bundle.getString("price_amount");
            this.priceCurrency = bundle.getString("price_currency");
            this.productName = bundle.getString("product_name");
            bundle.getString("sku");
            this.serviceId = bundle.getString("service_id");
            this.userId = bundle.getString("user_id");
        }
    }
}
