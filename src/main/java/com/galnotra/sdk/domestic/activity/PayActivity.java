/*
 * Runs the domestic checkout screen: it reads the order from the launching Intent, lists the
 * available pay channels and sends the chosen channel's request through TppServiceFactory. When
 * both the Alipay module and the sign-contract channel are valid, it first asks whether an
 * agreement is signed, which changes the button label and the loading dialog. Scan channels are
 * handed to PayScanFragment on the back stack, and every other channel reports back through
 * thirdCallback. Both paths store a PayResult, and onDestroy broadcasts it, or a failure if
 * nothing was stored, to the app's own package.
 */
package com.galnotra.sdk.domestic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.ui.Alert;
import com.galnotra.sdk.base.ui.Loading;
import com.galnotra.sdk.base.ui.ModalActivity;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.ALiPayLoading;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.core.async.CallResult;
import com.galnotra.sdk.core.async.ResultCallback;
import com.galnotra.sdk.domestic.adapter.PayAdapter;
import com.galnotra.sdk.domestic.utils.ConversionUtils;
import com.galnotra.sdk.domestic.utils.TppErrMsgUtils;
import com.galnotra.sdk.lilith_payment_domestic.R;
import com.galnotra.sdk.payment.PaymentPluginManager;
import com.galnotra.sdk.payment.tpp.TppPayResult;
import com.galnotra.sdk.payment.tpp.TppPaymentAgreementResult;
import com.galnotra.sdk.payment.tpp.TppPaymentAgreementSignStatus;
import com.galnotra.sdk.payment.tpp.TppPaymentRequest;
import com.galnotra.sdk.payment.tpp.TppServiceFactory;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@NotifyLifeCycle
public class PayActivity extends ModalActivity implements View.OnClickListener {

    private static final String TAG = "PayActivity";

    private ConstraintLayout root;
    /**
     * Stays Alipay until the channel adapter reports a selection.
     */
    private PayType mPayType = PayType.TYPE_ALI;
    @Nullable
    private Loading mLoadingDialog;
    @Nullable
    private ALiPayLoading mPayLoading;
    private View mPayContentView;
    private Button btnPay;
    private TextView btnMore;
    private PayAdapter adapter;
    private boolean isAgreementSign = false;
    /**
     * Agreement cap in the same units as mPayValue; a SIGNED status query overwrites this default.
     */
    private long maxAgreementAmount = 20000;
    /**
     * Evaluated once, when the activity is constructed, before onCreate runs.
     */
    private final boolean aliSignContractPayValid = PaymentPluginManager.Companion.getInstance().isPayValid(PayType.TYPE_ALI_SIGN_CONTRACT);
    private final boolean aliModuleValid = PaymentPluginManager.Companion.getInstance().isModuleValid(PayType.TYPE_ALI);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<PayType> availablePayTypes =
                TppServiceFactory.getInstance().getAvailablePayTypes();
        if (availablePayTypes.isEmpty()) {
            LLog.w(TAG, "no available pay.");
            finish();
        }
        setContentView(R.layout.lilith_sdk_domestic_activity_pay);
        initData();
        initViews();
        //获取推荐签约状态
        getALiPayStatus();

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Drops a scan fragment that may have been restored with the activity, so the channel list
        // starts visible.
        fragmentManager.popBackStackImmediate();
        // The listener hides the channel list while a scan fragment is on the stack. When the
        // stack empties, it shows the list again and re-enables the pay button that onClick
        // disabled before pushing the fragment.
        fragmentManager.addOnBackStackChangedListener(() -> {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                mPayContentView.setVisibility(View.GONE);
            } else {
                mPayContentView.setVisibility(View.VISIBLE);
                btnPay.setEnabled(true);
            }
        });
    }

    private void initViews() {
        root = findViewById(R.id.pay_root);
        mPayContentView = findViewById(R.id.ll_domestic_pay);
        btnMore = findViewById(R.id.tv_domestic_pay_show_more_channel);
        btnPay = findViewById(R.id.btn_domestic_pay_pay);
        btnMore.setOnClickListener(new SingleClickListener(this));
        btnPay.setOnClickListener(new SingleClickListener(this));
        btnMore.setFocusable(true);
        List<PayType> availablePayTypes =
                TppServiceFactory.getInstance().getAvailablePayTypes();
        // With two or fewer channels there is nothing more to reveal, so the "more" entry is
        // hidden.
        if (availablePayTypes.size() <= 2) {
            btnMore.setVisibility(View.GONE);
        }
        RecyclerView rvPayChannel = findViewById(R.id.rv_pay_channel);
        // Each channel the user picks becomes mPayType, and the button text is recomputed for it.
        adapter = new PayAdapter(rvPayChannel.getContext(), new Function1<PayType, Unit>() {
            @Override
            public Unit invoke(PayType payType) {
                LLog.d(TAG, "initViews: payType = " + payType);
                mPayType = payType;
                updatePayButton();
                return Unit.INSTANCE;
            }
        });
        rvPayChannel.setLayoutManager(new LinearLayoutManager(this));
        rvPayChannel.setAdapter(adapter);
        View close = findViewById(R.id.close);
        close.setFocusable(true);
        close.setOnClickListener(v -> finish());
    }

    private void updatePayButton() {
        // The agreement label is used only for Alipay with a signed agreement and an amount within
        // the cap. For example, with a cap of 20000, a value of 30000 falls back to the normal pay
        // label.
        int resId = mPayType == PayType.TYPE_ALI && isAgreementSign && mPayValue <= maxAgreementAmount ? R.string.lilith_sdk_domestic_pay_contract : R.string.lilith_sdk_domestic_pay_pay;
        String payText = getString(resId);
        String priceText =
                getString(R.string.lilith_sdk_domestic_pay_value,
                        ConversionUtils.getCurrencySymbol(mCurrency),
                        mPayValue * 1.00 / 100);
        btnPay.setText(payText + " " + priceText);
    }

    private String mCurrency;
    private int mPayValue;
    private String mPayName;
    private String mPayDesc;
    private String mPayExt;
    /** 支付结果通知区服 */
    private String notifyArea;
    private String mPayGoodsId;

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // When no currency extra is supplied, the order defaults to CNY.
            mCurrency = intent.hasExtra("pay_currency") ? intent.getStringExtra("pay_currency") : "CNY";
            // A missing value becomes 0.
            mPayValue = intent.getIntExtra("pay_value", 0);
            mPayName = intent.getStringExtra("pay_name");
            mPayDesc = intent.getStringExtra("pay_desc");
            mPayExt = intent.getStringExtra("context");
            notifyArea = intent.getStringExtra("notify_area");
            mPayGoodsId = intent.getStringExtra("goods_id");
        } else {
            finish();
        }
    }

    //获取推荐签约支付状态
    private void getALiPayStatus() {
        if (!aliSignContractPayValid || !aliModuleValid) {
            return;
        }

        try {
            showLoading(false);
            // The whole screen stays hidden behind the spinner until the sign status returns, so
            // the button cannot show the wrong label.
            root.setVisibility(View.GONE);
            TppServiceFactory.getInstance().queryAgreementPaySignStatusAsync(result -> {
                dismissLoading();
                root.setVisibility(View.VISIBLE);
                // The screen is restored on every result, but only a SIGNED status switches to
                // agreement pay. Errors and other statuses leave the normal pay label.
                if (result instanceof CallResult.Success) {
                    TppPaymentAgreementResult agreementResult =
                            ((CallResult.Success<TppPaymentAgreementResult>) result).getData();
                    if (agreementResult.getStatus() == TppPaymentAgreementSignStatus.SIGNED) {
                        isAgreementSign = true;
                        //设置签约支付
                        maxAgreementAmount = agreementResult.getAmount();
                        updatePayButton();
                    }
                }
            });
        } catch ( Exception e ) {
            // A synchronous throw means the callback will not undo the hidden screen, so it is
            // undone here.
            dismissLoading();
            root.setVisibility(View.VISIBLE);
            LLog.w(TAG, "getALiPayStatus exception " + e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the button when the user returns, for example from a third-party pay app.
        // This check guards against the case where the views were never bound.
        if (btnPay != null) {
            btnPay.setEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {
        if(view == btnPay) {
            // Disabled to stop a second request while one is in flight. The callback, the catch
            // block, onResume or the back-stack listener enables it again.
            btnPay.setEnabled(false);
            TppPaymentRequest request =
                    new TppPaymentRequest(mPayType, mPayValue, mCurrency,
                            mPayName, mPayDesc, mPayExt, notifyArea, mPayGoodsId, null);
            //二维码支付
            if (mPayType == PayType.TYPE_ALI_SCAN ||
                    mPayType == PayType.TYPE_WECHAT_SCAN) {
                // The fragment rebuilds its own request from these arguments. It has no currency
                // key, so it falls back to its own default.
                Bundle bundle = new Bundle();
                bundle.putInt("pay_type", mPayType.getPayType());
                bundle.putInt("pay_value", mPayValue);
                bundle.putString("pay_name", mPayName);
                bundle.putString("pay_desc", mPayDesc);
                bundle.putString("context", mPayExt);
                bundle.putString("notify_area", notifyArea);
                bundle.putString("goods_id", mPayGoodsId);
                PayScanFragment scanFragment = new PayScanFragment();
                scanFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, scanFragment).addToBackStack(null).commitAllowingStateLoss();
                return;
            }
            // The Alipay-branded loading dialog is used under the same condition that selects the
            // agreement button label.
            boolean showAlertLoading = isAgreementSign && mPayType == PayType.TYPE_ALI && mPayValue <= maxAgreementAmount;
            showLoading(showAlertLoading);
            try {
                // The cap is passed so the service can decide whether the amount qualifies for
                // agreement pay.
                request.setMaxAgreementPrice(maxAgreementAmount);
                TppServiceFactory.getInstance().requestPayAsync(this, request, thirdCallback);
            } catch (Exception e) {
                LLog.w(TAG,"requestPayAsync exception " + e.getMessage());
                // No callback follows a thrown request, so the screen is given back here.
                dismissLoading();
                btnPay.setEnabled(true);
            }
        } else if (view == btnMore) {
            adapter.loadAll();
            btnMore.setVisibility(View.GONE);
        }
    }

    /**
     * Receives every non-scan pay outcome. A success stores the PayResult and finishes, which
     * leads onDestroy to broadcast it. Any exception inside finishes the screen, so onDestroy
     * reports failure.
     */
    ResultCallback<TppPayResult, Unit> thirdCallback = result -> {
        try {
            dismissLoading();
            btnPay.setEnabled(true);
            if (result instanceof CallResult.Success) {
                setPaySuccess(((CallResult.Success<TppPayResult>) result).getData().getType(),
                        ((CallResult.Success<TppPayResult>) result).getData().getPrice());
                finish();
            } else if (result instanceof CallResult.Error) {
                int errCode = ((CallResult.Error) result).getErrCode();
                String errMsg = TppErrMsgUtils.INSTANCE.getTppErrMsg(errCode);
                // These four codes show a non-cancelable alert whose confirm button closes the
                // checkout, and the user cannot stay on the page.
                if (50000001 == errCode || 50000002 == errCode
                        || 50000003 == errCode || 50000007 == errCode) {
                    new Alert.Builder(PayActivity.this)
                            .setMessage(errMsg)
                            .setCancelable(false)
                            .setConfirmButton((dialogInterface, i) -> finish())
                            .show();
                } else if (errCode == -2) {
                    CommonToast.makeCommonText(PayActivity.this, errMsg, Toast.LENGTH_SHORT)
                            .showAtCenter();
                } else if(errCode == -45) {
                    LLog.d(TAG, "third pay channel not install!!!");
                } else if(errCode == -40) {
                    LLog.d(TAG, "user cancel!!!");
                } else {
                    CommonToast.makeCommonText(PayActivity.this, errMsg, Toast.LENGTH_SHORT)
                            .showAtCenter();
                }
            }
        } catch (Exception e) {
            LLog.w(TAG,"thirdCallback exception " + e.getMessage());
            finish();
        }
    };

    private void showLoading(boolean alipay) {
        // Closes whichever dialog is showing first, so at most one of the two is visible.
        dismissLoading();
        if(alipay) {
            mPayLoading = new ALiPayLoading(PayActivity.this);
            mPayLoading.show();
        } else {
            mLoadingDialog = new Loading(PayActivity.this);
            mLoadingDialog.show();
        }
    }

    private void dismissLoading() {
        // Each dialog is checked for null because it exists only after the matching branch of
        // showLoading has run.
        if(mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        if(mPayLoading != null && mPayLoading.isShowing()) {
            mPayLoading.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A configuration change recreates the activity, so no result is sent yet.
        if (isChangingConfigurations()) {
            return;
        }
        // With no stored result, a failure carrying the requested value and TYPE_NONE is
        // broadcast.
        notifyPayResult(this,mPayResult != null? mPayResult :
                new PayResult(false, "", mPayValue, PayType.TYPE_NONE));
    }

    private PayResult mPayResult = null;


    /**
     * Called from thirdCallback and from PayScanFragment with the price and channel the service
     * reported.
     */
    public void setPaySuccess(PayType payType,int money) {
        mPayResult = new PayResult(true, "", money, payType);
    }

    public void setPayFail() {
        mPayResult = new PayResult(false, "", mPayValue, PayType.TYPE_NONE);
    }

    private static void notifyPayResult(Context context,PayResult result) {
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
        // Limiting the broadcast to this package keeps it inside the app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", 5);
        intent.putExtra("success", result.getSuccess());
        intent.putExtra("price", result.getPrice());
        intent.putExtra("item_id", result.getItemId());
        intent.putExtra("pay_type", result.getPayType());
        context.sendBroadcast(intent);
    }
}
