/*
 * Shows a QR code for scan-to-pay: it reads the order from its arguments, asks TppServiceFactory
 * for a scan order and draws the returned code as a 200×200 bitmap. A successful order starts two
 * jobs on one shared Timer: a status poll every 1000 ms and a re-request of the code after the
 * expiry delay. A polled status of 1 or 2 stops the timer, shows the success view, records the
 * result on the host PayActivity and finishes it after 500 ms. The QR image is clickable for a
 * retry only after a failed request, and the close button pops back to the channel list.
 */
package com.galnotra.sdk.domestic.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.ui.Alert;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.QRCodeUtil;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.core.async.CallResult;
import com.galnotra.sdk.domestic.utils.ConversionUtils;
import com.galnotra.sdk.domestic.utils.TppErrMsgUtils;
import com.galnotra.sdk.lilith_payment_domestic.R;
import com.galnotra.sdk.payment.tpp.TppPaymentRequest;
import com.galnotra.sdk.payment.tpp.TppScanToPayOrder;
import com.galnotra.sdk.payment.tpp.TppServiceFactory;

public class PayScanFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "PayScanActivity";

    private ImageView mIvPayIcon;
    private TextView mTvPayTitle;

    private ImageView mIvPayQRCode;
    private ImageView mIvPayQRCodeLoading;
    private ImageView mIvLeftClose;
    private String mCurrency;
    private int mPayValue;
    private String mPayName;
    private String mPayDesc;
    private String mPayExt;
    /** 支付结果通知区服 */
    private String notifyArea;
    private String mPayGoodsId;

    /**
     * Holds the integer code; PayType.parseValue turns it back into a PayType for each request.
     */
    private int mPayType = PayType.TYPE_ALI.getPayType();
    /**
     * The order number that polling uses. When it is empty, refreshOrderStatus does nothing.
     */
    private String mSerial = "";
    /**
     * Delay before the code is re-requested. A positive ttl from the order replaces it, in the
     * same units that mTimer.post receives.
     */
    private long scanCodeDisable = 1200000; //20分钟
    /**
     * One Timer carries both the poll and the expiry job, so stopping it in paySuccess or
     * onDestroy ends both.
     */
    private final Timer mTimer = new Timer();
    private View mPaySuccess;

    public PayScanFragment() {
        super(R.layout.lilith_sdk_domestic_widget_scan_dialog);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = getArguments();
        // Without arguments, every field keeps its declared default.
        if (arguments != null) {
            mPayType = arguments.getInt("pay_type", PayType.TYPE_ALI.getPayType());
            if (arguments.containsKey("pay_currency")) {
                mCurrency = arguments.getString("pay_currency");
            } else {
                mCurrency = "CNY";
            }
            mPayValue = arguments.getInt("pay_value", 0);
            mPayName = arguments.getString("pay_name");
            mPayDesc = arguments.getString("pay_desc");
            mPayExt = arguments.getString("context");
            notifyArea = arguments.getString("notify_area");
            mPayGoodsId = arguments.getString("goods_id");
        }

        TextView tvPayText = view.findViewById(R.id.tv_domestic_pay_text);
        mIvPayIcon = view.findViewById(R.id.iv_domestic_pay_icon);
        mTvPayTitle = view.findViewById(R.id.tv_domestic_pay_title_text);

        mIvPayQRCode = view.findViewById(R.id.iv_domestic_qrcode);
        mIvPayQRCodeLoading = view.findViewById(R.id.iv_domestic_qrcode_loading);
        mIvLeftClose = view.findViewById(R.id.btn_left);
        mPaySuccess = view.findViewById(R.id.ll_domestic_pay_success);

        mIvPayQRCode.setOnClickListener(new SingleClickListener(this));
        mIvLeftClose.setOnClickListener(new SingleClickListener(this));

        mIvPayQRCode.setFocusable(true);
        mIvLeftClose.setFocusable(true);

        // The value is in hundredths, so 1500 is shown as 15.0.
        String priceText =
                getString(R.string.lilith_sdk_domestic_pay_value,
                        ConversionUtils.getCurrencySymbol(mCurrency),
                        mPayValue * 1.00 / 100);
        tvPayText.setText(priceText);

        initView(mPayType);//选择的其他支付方式界面跳转过来的
        requestQrCode(PayType.parseValue(mPayType));
    }

    //支付成功的回调
    private void paySuccess() {
        // Stopped first, so no further polls can call paySuccess again.
        mTimer.stop();
        mIvPayQRCode.setVisibility(View.GONE);
        mPaySuccess.setVisibility(View.VISIBLE);
        FragmentActivity activity = getActivity();
        // Outside a PayActivity, only the success view is shown and no result is recorded.
        if (!(activity instanceof PayActivity)) {
            return;
        }
        PayActivity payActivity = (PayActivity) activity;
        // The scan channel is reported as its base channel: WeChat scan as WeChat, everything else
        // as Alipay.
        payActivity.setPaySuccess(mPayType == PayType.TYPE_WECHAT_SCAN.getPayType() ? PayType.TYPE_WECHAT : PayType.TYPE_ALI, mPayValue);
        // The delay leaves the success view on screen briefly. Finishing the host then makes it
        // broadcast the stored result.
        ThreadManager.getUIHandler().postDelayed(payActivity::finish, 500);
    }

    private void initView(int payType) {
        if (payType == PayType.TYPE_WECHAT_SCAN.getPayType()) {
            mIvPayIcon.setImageDrawable(getResources().getDrawable(R.drawable.lilith_sdk_domestic_payactivity_wechat));
            mTvPayTitle.setText(R.string.lilith_sdk_domestic_pay_wechat_scan);
        } else {//其它的支付方式都按照支付宝处理
            mIvPayIcon.setImageDrawable(getResources().getDrawable(R.drawable.lilith_sdk_domestic_payactivity_alipay));
            mTvPayTitle.setText(R.string.lilith_sdk_domestic_pay_ali_scan);
        }
    }

    private void requestQrCode(PayType payType) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Clearing the serial stops any running poll from querying the old order until the new
        // number arrives.
        this.mSerial = "";
        this.mIvPayQRCode.setVisibility(View.INVISIBLE);
        this.mIvPayQRCodeLoading.setVisibility(View.VISIBLE);
        Animation a = AnimationUtils.loadAnimation(mIvPayQRCodeLoading.getContext(), R.anim.lilith_sdk_domestic_circle_rotate);
        LinearInterpolator interpolator = new LinearInterpolator();
        a.setInterpolator(interpolator);
        this.mIvPayQRCodeLoading.startAnimation(a);
        TppPaymentRequest request = new TppPaymentRequest(payType, mPayValue, mCurrency, mPayName, mPayDesc, mPayExt, notifyArea, mPayGoodsId, null);
        TppServiceFactory.getInstance().requestScanToPayOrderAsync(activity, request, result -> {
                this.mIvPayQRCode.setVisibility(View.VISIBLE);
                this.mIvPayQRCodeLoading.setVisibility(View.INVISIBLE);
                this.mIvPayQRCodeLoading.clearAnimation();
                if (result instanceof CallResult.Success) {
                    try {
                        TppScanToPayOrder order =
                                ((CallResult.Success<TppScanToPayOrder>) result).getData();
                        String qrCodeUrl = order.getQrCode();
                        mSerial = order.getOrderNo();
                        // A ttl of 0 or less keeps the previous delay, which starts at 20 minutes.
                        if (order.getTtl() > 0L) {
                            scanCodeDisable = order.getTtl();
                        }
                        Bitmap bitmap = QRCodeUtil.createQRCodeBitmap(qrCodeUrl, 200, 200);
                        // A rendered code is not clickable, so taps do not replace a live order.
                        this.mIvPayQRCode.setEnabled(false);
                        this.mIvPayQRCode.setImageBitmap(bitmap);

                        // Both jobs start only after a code has been drawn, so polling always has
                        // a serial.
                        monitorScanCodeDisableThread();
                        refreshOrderStatusThread();
                    } catch (Exception e) {
                        // On any failure the placeholder image is shown and the view is enabled,
                        // so a tap retries through onClick.
                        this.mIvPayQRCode.setEnabled(true);
                        this.mIvPayQRCode.setImageResource(R.drawable.lilith_sdk_domestic_scan_code);
                        LLog.re(TAG, "preCheckObserver=", e);
                    }
                } else if (result instanceof CallResult.Error) {
                    this.mIvPayQRCode.setEnabled(true);
                    this.mIvPayQRCode.setImageResource(R.drawable.lilith_sdk_domestic_scan_code);
                    int errCode = ((CallResult.Error) result).getErrCode();
                    String errMsg = TppErrMsgUtils.INSTANCE.getTppErrMsg(errCode);

                    // These four codes show a non-cancelable alert whose confirm button finishes
                    // the whole host activity, not just this fragment.
                    if (50000001 == errCode || 50000002 == errCode
                            || 50000003 == errCode || 50000007 == errCode) {
                        new Alert.Builder(activity)
                                .setMessage(errMsg)
                                .setCancelable(false)
                                .setConfirmButton((dialogInterface, i) -> activity.finish())
                                .show();
                    } else if (errCode == -2) {
                        CommonToast.makeCommonText(activity, errMsg, Toast.LENGTH_SHORT)
                                .showAtCenter();
                    } else {
                        CommonToast.makeCommonText(activity, errMsg, Toast.LENGTH_SHORT)
                                .showAtCenter();
                    }
                    LLog.re(TAG, "failed, errCode=" + ((CallResult.Error) result).getErrCode());
                }
        });
    }

    private void refreshOrderStatus() {
        if (TextUtils.isEmpty(this.mSerial)) {
            return;
        }
        // A result of 1 or 2 counts as paid. Any other status, or an error, leaves polling
        // running.
        TppServiceFactory.getInstance().queryOrderStatusAsync(mSerial, result -> {
                try {
                    if (result instanceof CallResult.Success) {
                        int status = ((CallResult.Success<Integer>) result).getData();
                        if (status == 1 || status == 2) {
                            paySuccess();
                        }
                    } else if (result instanceof CallResult.Error) {
                        LLog.re(TAG, "errCode==" + ((CallResult.Error) result).getErrCode());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mIvLeftClose) {
            // Popping the back stack makes PayActivity's listener show the channel list and
            // re-enable its pay button.
            getParentFragmentManager().popBackStack();
        } else if (v == mIvPayQRCode) {
            requestQrCode(PayType.parseValue(mPayType));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LLog.d(TAG,"onDestroy");
        // Stopping the timer ends polling and the expiry job after the fragment is gone.
        mTimer.stop();
    }

    //刷新当前交易的状态
    private void refreshOrderStatusThread() {
        // Polls the current serial every 1000 ms until the timer is stopped.
        mTimer.repeat(1000L, this::refreshOrderStatus);
    }

    //监听编码失效
    private void monitorScanCodeDisableThread() {
        // Once scanCodeDisable elapses, a fresh code is requested in place of the one on screen.
        mTimer.post(scanCodeDisable, () -> requestQrCode(PayType.parseValue(mPayType)));
    }
}
