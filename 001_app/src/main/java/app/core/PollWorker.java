/*
 * Worker thread of the QR login dialog, started by LyricHelper.pollQrDialog once a session token
 * exists. It holds what the poll needs: the UI handler, the token, the running flag, the status
 * text, the dialog, the settings callback to run on success, the try counter, the token holder,
 * the QR image view and the display scale. One run asks GET /api/qrpoll.ashx?session=<token> once
 * ({status: wait|ok|expired, token, phone, level, expire}); on the UI thread "ok" hands the reply
 * to session and closes the dialog, "expired" (or MAX_TRIES polls) says so, anything else (a
 * network error too) polls again through pollQrDialog after POLL_MS. Nothing runs once the dialog
 * is closed (running false).
 */
package app.core;

import android.app.Dialog;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public final class PollWorker implements Runnable {
    public static final int MAX_TRIES = 100;
    public static final long POLL_MS = 1500L;

    public final Handler handler;
    public final String token;
    public final BooleanHolder running;
    public final TextView status;
    public final Dialog dialog;
    public final LineAccessor session;
    public final IntRef counter;
    public final ObjectHolder tokenRef;
    public final ImageView qrView;
    public final float scale;

    public PollWorker(Handler handler, String token, BooleanHolder running, TextView status, Dialog dialog,
                      LineAccessor session, IntRef counter, ObjectHolder tokenRef, ImageView qrView, float scale) {
        this.handler = handler;
        this.token = token;
        this.running = running;
        this.status = status;
        this.dialog = dialog;
        this.session = session;
        this.counter = counter;
        this.tokenRef = tokenRef;
        this.qrView = qrView;
        this.scale = scale;
    }

    @Override
    public void run() {
        counter.value++;
        JSONObject reply;
        try {
            reply = new JSONObject(UiUtilsKt.readAll(new InputStreamReader(new URL("http://203.0.113.10/api/qrpoll.ashx?session="
                    + URLEncoder.encode(token, "UTF-8")).openStream(), Charsets2.UTF_8)));
        } catch (Throwable e) {
            reply = new JSONObject();
        }
        final JSONObject o = reply;
        final String state = o.optString("status");
        handler.post(() -> {
            if (!running.value) return;
            if (state.equals("ok")) {
                session.apply2(o);
                dialog.dismiss();
            } else if (state.equals("expired") || counter.value >= MAX_TRIES) {
                status.setText("二维码已过期，请关闭后重新扫码");
            } else {
                handler.postDelayed(new QrPollTask(running, tokenRef, handler, status, dialog, session, counter, qrView, scale, 0), POLL_MS);
            }
        });
    }
}
