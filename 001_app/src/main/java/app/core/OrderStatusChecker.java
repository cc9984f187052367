/*
 * Polls a payment order's status together with PaymentPollStarter, which bumps a shared try
 * counter and starts this class in mode 0 on a new thread. Mode 0 fetches the status URL for the
 * order and posts a mode 1 instance to the UI thread; the orderId field of that instance carries
 * the response body, or null if the fetch failed. Mode 1 parses that body. A "paid" status stores
 * the level and expiry in the session and replaces the QR area with a success message. Otherwise
 * it reposts the starter after 2000 ms until the counter reaches 90, then shows a hint to check
 * later.
 */
package app.core;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import dev.selsanor.launcher.account.PayActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 * 订单状态轮询，run() 按 mode 分派：
 * mode == 0 → 后台请求订单状态，结果交回主线程
 * mode == 1 → 主线程处理返回的 JSON：已支付则开通会员，否则继续轮询
 */
public final class OrderStatusChecker implements Runnable {
    public final PaymentPollStarter parent;
    public final PayActivity activity;
    public final IntRef tries;
    public final String orderId;
    public final int mode;

    /**
     * Putting tries before the string selects mode 1; here the string slot holds the fetched
     * response body, not an order id.
     */
    public OrderStatusChecker(PaymentPollStarter parent, PayActivity activity, IntRef tries, String orderId) {
        this.mode = 1;
        this.parent = parent;
        this.activity = activity;
        this.tries = tries;
        this.orderId = orderId;
    }

    /**
     * Putting the string before tries selects mode 0, the background fetch.
     */
    public OrderStatusChecker(PaymentPollStarter parent, PayActivity activity, String orderId, IntRef tries) {
        this.mode = 0;
        this.parent = parent;
        this.activity = activity;
        this.orderId = orderId;
        this.tries = tries;
    }

    @Override
    public final void run() {
        // An empty string serves as the fallback wherever a parsed value is missing.
        String str4 = "";
        String str2 = this.orderId;
        IntRef intRef = this.tries;
        PayActivity payActivity = this.activity;
        PaymentPollStarter paymentPollStarter = this.parent;
        int mode = this.mode;
        
        switch (mode) {
            case 0: {
                Object response;
                try {
                    // The order id is URL-encoded as UTF-8, so characters such as & or spaces
                    // cannot break the query string.
                    InputStream stream = new URL("http://203.0.113.10/api/pay.ashx?action=status&orderId="
                            + URLEncoder.encode(str2, "UTF-8")).openStream();
                    Charset charset = Charsets2.UTF_8;
                    InputStreamReader reader = new InputStreamReader(stream, charset);
                    response = UiUtilsKt.readAll(new BufferedReader(reader, 8192));
                } catch (Throwable error) {
                    response = new Failure(error);
                }
                // A failed fetch becomes a null body, and mode 1 then handles it like a response
                // it cannot parse.
                String body = (String) (!(response instanceof Failure) ? response : null);
                // Handling the result touches views and the activity's handler, so it is posted to
                // the UI thread.
                payActivity.runOnUiThread(new OrderStatusChecker(paymentPollStarter, payActivity, intRef, body));
                break;
            }
            default: {
                LyricHelper.checkParameterNotNull(paymentPollStarter, "this$0");
                LyricHelper.checkParameterNotNull(payActivity, "this$1");
                LyricHelper.checkParameterNotNull(intRef, "$tries");
                Object obj3;
                try {
                    // A null body becomes an empty string, which JSONObject rejects; the wrapped
                    // failure then gives a null json and the poll counts as not yet paid.
                    obj3 = new JSONObject(str2 == null ? str4 : str2);
                } catch (Throwable refine0) {
                    obj3 = new Failure(refine0);
                }
                JSONObject json = (JSONObject) (obj3 instanceof Failure ? null : obj3);
                // optString returns an empty string for a missing key, so a response without a
                // status is treated as unpaid.
                String fp = (json != null ? json.optString("status") : null);
                if (fp == null) {
                    fp = str4;
                }
                // Example: {"status":"paid"} takes this branch, while {"status":"pending"} or a
                // missing status goes on polling.
                boolean eq = fp.equals("paid");
                if (eq) {
                    int sz = PayActivity.FOREVER_DAYS;
                    PrefsStore session = payActivity.getSession();
                    if (json != null) {
                        // str2 is reused to hold the level. A missing or empty level is stored as
                        // "vip", so {"status":"paid","level":""} stores "vip".
                        str2 = json.optString("level");
                    } else {
                        str2 = null;
                    }
                    if (str2 == null) {
                        str2 = str4;
                    }
                    if (str2.length() == 0) {
                        str2 = "vip";
                    }
                    session.setLoginLevel(str2);
                    PrefsStore session2 = payActivity.getSession();
                    String loginExpire;
                    if (json != null) {
                        // A missing expiry is stored as an empty string, and the status text then
                        // shows it as it was read back from the session.
                        loginExpire = json.optString("expire");
                    } else {
                        loginExpire = null;
                    }
                    if (loginExpire == null) {
                        loginExpire = str4;
                    }
                    session2.setLoginExpire(loginExpire);
                    TextView statusView = payActivity.statusText;
                    if (statusView == null) {
                        LyricHelper.throwUninitialized("statusText");
                        throw null;
                    }
                    statusView.setText("开通成功！到期 ".concat(payActivity.getSession().getLoginExpire()));
                    Toast plain0 = Toast.makeText(payActivity, "支付成功，会员已开通", 0);
                    plain0.show();
                    // The QR area is emptied first, so the payment code is no longer shown, and
                    // then filled with a centered success text.
                    ViewGroup qrBox = payActivity.qrBox;
                    if (qrBox == null) {
                        LyricHelper.throwUninitialized("qrBox");
                        throw null;
                    }
                    qrBox.removeAllViews();
                    ViewGroup qrBox2 = payActivity.qrBox;
                    if (qrBox2 == null) {
                        LyricHelper.throwUninitialized("qrBox");
                        throw null;
                    }
                    TextView bubbleMessage = new TextView(payActivity);
                    bubbleMessage.setText("✓ 支付成功\n\n会员已开通");
                    bubbleMessage.setTextSize(20.0F);
                    bubbleMessage.setGravity(17);
                    bubbleMessage.setTextColor(-14507925);
                    qrBox2.addView(bubbleMessage, new FrameLayout.LayoutParams(-1, -1, 17));
                } else {
                    // The starter increments tries before each fetch, so this check runs with 1
                    // after the first poll and stops polling once the 90th fetch has come back
                    // unpaid.
                    if (intRef.value < 90) {
                        // Posting the starter again after 2000 ms triggers the next increment and
                        // fetch.
                        payActivity.handler.postDelayed(paymentPollStarter, 2000);
                    } else {
                        TextView statusView2 = payActivity.statusText;
                        if (statusView2 == null) {
                            LyricHelper.throwUninitialized("statusText");
                            throw null;
                        }
                        statusView2.setText("还没收到支付结果，可以稍后在账号页点「刷新会员状态」");
                    }
                }
                break;
            }
        }
    }
}
