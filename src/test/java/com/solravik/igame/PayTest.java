/*
 * Drives message 2, the pay request, from the engine side through the SDK's PayActivity cashier.
 * It checks what the player sees, what native code is answered and what reports are written.
 * Robolectric records started activities rather than starting them, so openCashier builds the
 * cashier from the recorded intent. closeCashier destroys it once it has finished itself, and the
 * tests wait for the "2 ..." answer after that. TppServiceFactory's test hooks decide whether the
 * next order is paid and whether an agreement is signed, and the signed state is reset after every
 * test.
 */
package com.solravik.igame;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.report.ReportLog;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.widget.ALiPayLoading;
import com.galnotra.sdk.domestic.activity.PayActivity;
import com.galnotra.sdk.lilith_payment_domestic.R;
import com.galnotra.sdk.payment.tpp.TppService;
import com.galnotra.sdk.payment.tpp.TppServiceFactory;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.unity3d.player.IGameUnityPlayer;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pay (message 2) through the domestic cashier. */
public class PayTest extends GameTest {
    /**
     * payValue is in hundredths: 1999 is shown as ¥19.99.
     */
    private static final String GEMS_1999 = "{\"payValue\":1999,\"payDesc\":\"gems\",\"payName\":\"199 gems\"}";

    private ActivityController<PayActivity> cashier;

    @After
    public void unsignTheAgreement() {
        // Undoes testOnlySetAgreementSigned(2000) from the signed-agreement test, so that state
        // doesn't reach the other tests.
        TppServiceFactory.getInstance().testOnlySetAgreementSigned(-1);
    }

    /** Sends message 2 as the engine does and opens the cashier the SDK starts. */
    private PayActivity openCashier(String extra) {
        IJavaInterface.sendMessage(2, "sku_1", "role_1", extra);
        idle();
        // Each call takes the next recorded start, so the second cashier of a test reads the
        // second intent, not the first one again.
        Intent started = shadowOf(activity).getNextStartedActivity();
        cashier = Robolectric.buildActivity(PayActivity.class, started).setup();
        idle();
        return cashier.get();
    }

    private void closeCashier() {
        idle();
        // The cashier must have finished itself, by its close button, an alert or a payment,
        // before its lifecycle is run to the end.
        assertTrue(cashier.get().isFinishing());
        cashier.pause().stop().destroy();
        idle();
    }

    private static ViewGroup rows(PayActivity pay) {
        return pay.findViewById(R.id.rv_pay_channel);
    }

    private static String text(PayActivity pay, int id) {
        return ((TextView) pay.findViewById(id)).getText().toString();
    }

    @Test
    public void cashierShowsThePayTypesAndClosingItAnswersFailAndReportsEachStep() throws Exception {
        start();
        // Logging in first gives a current user whose appUid the process reports must carry.
        LilithSDK.getInstance().startLogin(activity);
        PayActivity pay = openCashier(GEMS_1999);
        assertEquals(2, rows(pay).getChildCount());
        assertEquals("立即支付 ¥19.99", text(pay, R.id.btn_domestic_pay_pay));
        pay.findViewById(R.id.tv_domestic_pay_show_more_channel).performClick();
        // Two pay types show at first; show-more lists all four and hides itself.
        assertEquals(4, rows(pay).getChildCount());
        assertEquals(View.GONE, pay.findViewById(R.id.tv_domestic_pay_show_more_channel).getVisibility());

        pay.findViewById(R.id.close).performClick();
        closeCashier();
        // Closing unpaid answers fail followed by 2001 and a number.
        assertTrue(awaitNative("2").matches("2 fail 2001 \\d+"));
        // The result broadcast is the one carrying a pay_type extra. It holds success false, the
        // price 1999 and TYPE_NONE.
        Intent result = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> i.hasExtra("pay_type")).findFirst().get();
        assertFalse(result.getBooleanExtra("success", true));
        assertEquals(1999, result.getIntExtra("price", 0));
        assertEquals(PayType.TYPE_NONE, result.getSerializableExtra("pay_type"));

        List<String> steps = new ArrayList<>();
        Set<String> traceIds = new HashSet<>();
        String uid = String.valueOf(LilithSDK.getInstance().queryCurrentUser().appUid);
        for (String line : Files.readAllLines(ReportLog.file().toPath())) {
            JSONObject report = new JSONObject(line);
            if (report.getString("type").startsWith("client_payment")) {
                // A report's action_type names its step. A report without one falls back to its
                // type, which is how client_payment_exception can appear in the list.
                steps.add(report.optString("action_type", report.getString("type")));
                traceIds.add(report.getString("payment_trace_id"));
                assertEquals("199 gems", report.getString("product_id"));
                assertEquals("2001", report.getString("game_id"));
            }
            if (report.getString("type").equals("client_payment_process")) {
                assertEquals("role_1", report.getString("ext"));
                assertEquals("200170", report.getString("app_id"));
                assertEquals(uid, report.getString("app_uid"));
                assertTrue(report.has("role_id") && report.has("ip") && report.has("android_id"));
            }
        }
        assertEquals(List.of("payment_request_received", "decision_finished", "payment_page_launch",
                "client_payment_exception"), steps);
        // All steps share one trace id of 36 characters, the length of a UUID written with
        // hyphens.
        assertEquals(1, traceIds.size());
        assertEquals(36, traceIds.iterator().next().length());
    }

    @Test
    public void appPayFollowsTheErrorRulesUntilATestPaysIt() {
        start();
        // No payValue: pay starts with 0, an order the service refuses; its alert closes the cashier.
        PayActivity pay = openCashier("{}");
        assertEquals("立即支付 ¥0.00", text(pay, R.id.btn_domestic_pay_pay));
        pay.findViewById(R.id.btn_domestic_pay_pay).performClick();
        idle();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("支付未完成（错误码 50000001）", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        closeCashier();
        assertTrue(awaitNative("2").startsWith("2 fail 2001 "));

        // The unpaid answer: a toast, and pay can be pressed again.
        IGameUnityPlayer.clearReceived();
        // The received lines were cleared just above, so the next awaitNative("2") can't return
        // the fail line from the first cashier.
        pay = openCashier(GEMS_1999);
        View payButton = pay.findViewById(R.id.btn_domestic_pay_pay);
        payButton.performClick();
        // Pay stays disabled while the order is pending. It is enabled again once the unpaid
        // answer's toast is shown.
        assertFalse(payButton.isEnabled());
        idle();
        assertEquals("支付未完成（错误码 -1）", ShadowToast.getTextOfLatestToast());
        assertTrue(payButton.isEnabled());

        // From here the next order is paid. The clock is moved on 500 ms before pay is pressed
        // again.
        TppServiceFactory.getInstance().testOnlyPayNextOrder();
        idleFor(500);
        payButton.performClick();
        idle();
        closeCashier();
        assertTrue(awaitNative("2").startsWith("2 success 0 "));
        // The paid order waits to be consumed.
        IJavaInterface.callApp("{\"msg\":\"refreshUnHandledPurchase\"}");
        // The id in the list is 36 characters of hex digits and hyphens, the same form as the
        // trace id.
        assertTrue(awaitNative("61").matches("61 \\[\"[-0-9a-f]{36}\"\\]"));
    }

    @Test
    public void signedAgreementGivesTheContractLabelAndAlipayLoadingWithinItsAmount() {
        start();
        // With 2000 as the signed amount, 1999 is within it: pay gets the contract label and shows
        // the ALiPayLoading dialog. The later 2001 exceeds it and shows the normal label.
        TppServiceFactory.getInstance().testOnlySetAgreementSigned(2000);
        PayActivity pay = openCashier(GEMS_1999);
        assertEquals("免密支付 ¥19.99", text(pay, R.id.btn_domestic_pay_pay));
        pay.findViewById(R.id.btn_domestic_pay_pay).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ALiPayLoading);
        idle();
        // Choosing the second pay type brings the normal label back at the same price.
        rows(pay).getChildAt(1).performClick();
        assertEquals("立即支付 ¥19.99", text(pay, R.id.btn_domestic_pay_pay));
        // Finished by hand because nothing in this part closes the cashier, and closeCashier's
        // check needs it finished.
        pay.finish();
        closeCashier();

        pay = openCashier("{\"payValue\":2001,\"payDesc\":\"gems\",\"payName\":\"201 gems\"}");
        assertEquals("立即支付 ¥20.01", text(pay, R.id.btn_domestic_pay_pay));
    }

    @Test
    public void scanToPayShowsTheOrdersCodeRenewsItAfterItsTtlAndClosesPaid() throws Exception {
        start();
        PayActivity pay = openCashier(GEMS_1999);
        View content = pay.findViewById(R.id.ll_domestic_pay);
        View payButton = pay.findViewById(R.id.btn_domestic_pay_pay);
        pay.findViewById(R.id.tv_domestic_pay_show_more_channel).performClick();
        // After show-more, the third row is the scan pay type. Pressing pay hides the main content
        // and shows a code whose text carries the pay type and the amount.
        rows(pay).getChildAt(2).performClick();
        payButton.performClick();
        idle();
        assertEquals(View.GONE, content.getVisibility());
        assertEquals("支付宝扫码支付", text(pay, R.id.tv_domestic_pay_title_text));
        assertTrue(scan(pay).contains("pay_type=TYPE_ALI_SCAN&amount=1999"));
        pay.findViewById(R.id.btn_left).performClick();
        assertEquals(View.VISIBLE, content.getVisibility());
        assertTrue(payButton.isEnabled());

        idleFor(500);
        payButton.performClick();
        idle();
        // The first code is kept to compare with the one shown once its lifetime is over.
        String first = scan(pay);
        TppServiceFactory.getInstance().testOnlyPayNextOrder();
        idleFor(1000);
        View success = pay.findViewById(R.id.ll_domestic_pay_success);
        assertEquals(View.GONE, success.getVisibility());
        // Together with the second before, the clock has now moved SCAN_TTL_MS since this code was
        // shown, and a new code is displayed. The success view turns visible only one second
        // later.
        idleFor(TppService.SCAN_TTL_MS - 1000);
        assertNotEquals(first, scan(pay));
        idleFor(1000);
        assertEquals(View.VISIBLE, success.getVisibility());
        // After another 500 ms the cashier has closed itself with a success answer.
        idleFor(500);
        closeCashier();
        assertTrue(awaitNative("2").startsWith("2 success 0 "));
    }

    /** What the shown QR code says, read as a phone would. */
    private static String scan(PayActivity pay) throws Exception {
        // The image view must hold a BitmapDrawable, whose ARGB pixels feed zxing's luminance
        // source.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) pay.findViewById(R.id.iv_domestic_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // PURE_BARCODE tells the reader the image holds nothing but the code. An unreadable code
        // throws and fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
    }
}
