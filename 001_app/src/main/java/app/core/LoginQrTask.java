/*
 * Worker thread of the QR-login dialog (SettingsMenuAction 8): asks the server for a new session
 * (GET /api/qrnew.ashx -> {ok, session, url}) and posts QrLoadTask, which stores the session in
 * sessionRef and draws url as the QR code. A failed request posts blanks, so the dialog says the
 * server sent no QR code.
 */
package app.core;

import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONObject;

public final class LoginQrTask implements Runnable {
    public final Handler handler;
    public final BooleanHolder active;
    public final TextView status;
    public final ObjectHolder sessionRef;
    public final ImageView qrView;
    public final float density;

    public LoginQrTask(Handler handler, BooleanHolder active, TextView status, ObjectHolder sessionRef, ImageView qrView, float density) {
        this.handler = handler;
        this.active = active;
        this.status = status;
        this.sessionRef = sessionRef;
        this.qrView = qrView;
        this.density = density;
    }

    @Override
    public void run() {
        String session = "", url = "";
        try {
            JSONObject o = new JSONObject(UiUtilsKt.readAll(new InputStreamReader(
                    new URL("http://203.0.113.10/api/qrnew.ashx").openStream(), Charsets2.UTF_8)));
            if (o.optBoolean("ok")) {
                session = o.optString("session");
                url = o.optString("url");
            }
        } catch (Throwable ignored) {
        }
        handler.post(new QrLoadTask(active, session, url, status, sessionRef, qrView, density));
    }
}
