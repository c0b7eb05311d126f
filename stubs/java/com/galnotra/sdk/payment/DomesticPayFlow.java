// Stand-in for the publisher SDK's domestic pay flow: reports the pay call through PaymentReporter,
// opens the cashier (PayActivity) and hands the result it broadcasts as it closes to the caller; a
// failed result is also reported as a payment exception.
package com.galnotra.sdk.payment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.domestic.activity.PayActivity;
import com.galnotra.sdk.payment.iap.CashierOptionParams;
import com.galnotra.sdk.payment.iap.IapPurchaseRequest;
import com.galnotra.sdk.payment.report.PaymentReporter;

import java.util.HashMap;
import java.util.UUID;

public final class DomesticPayFlow {
    private static final String TAG = "DomesticPayFlow";
    /** The "type" of the broadcast that carries a pay result. */
    private static final int TYPE_PAY_RESULT = 5;

    public interface Listener {
        /** The price is in cents: the amount paid, or the one asked for when nothing was paid. */
        void onPayResult(boolean success, int price, PayType payType);
    }

    private DomesticPayFlow() {
    }

    /**
     * The domestic pay call has no product id: its goods go by payName, which stands as the id.
     * One trace id ties the reports of this payment together.
     */
    public static void start(Activity activity, int payValue, String payName, String payDesc, String payContext,
                             Listener listener) {
        LLHProductPayParams params = new LLHProductPayParams(payName == null ? "" : payName, payValue, payName,
                payDesc, payContext, new CashierOptionParams(UUID.randomUUID().toString(), false, null, null, null));
        PaymentReporter.reportPaymentCall(params);
        IapPurchaseRequest request = LLHPayParamsKt.toIapPurchaseRequest(params);
        PaymentReporter.reportDecisionResult(request, map("decision", "domestic_cashier"));

        Context app = activity.getApplicationContext();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra("type", 0) != TYPE_PAY_RESULT) {
                    return;
                }
                app.unregisterReceiver(this);
                boolean success = intent.getBooleanExtra("success", false);
                int price = intent.getIntExtra("price", payValue);
                PayType payType = (PayType) intent.getSerializableExtra("pay_type");
                if (!success) {
                    try {
                        PaymentReporter.reportPaymentException(request,
                                map("reason", "cashier closed unpaid", "price", String.valueOf(price)));
                    } catch (Exception e) {
                        LLog.w(TAG, "payment exception not reported", e);
                    }
                }
                listener.onPayResult(success, price, payType == null ? PayType.TYPE_NONE : payType);
            }
        };
        IntentFilter filter = new IntentFilter(Constants.BroadcastConstants.getRequiredAction(app));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(receiver, filter);
        }

        PaymentReporter.reportPaymentLaunch(request, null);
        activity.startActivity(new Intent(activity, PayActivity.class)
                .putExtra("pay_value", payValue)
                .putExtra("pay_name", payName)
                .putExtra("pay_desc", payDesc)
                .putExtra("context", payContext));
    }

    private static HashMap<String, String> map(String... keysAndValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
