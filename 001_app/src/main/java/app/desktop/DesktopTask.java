/*
 * Performs one of several deferred UI jobs, chosen by kind, with payload and extra carrying two
 * captured objects whose types depend on kind. Kind 0 drains an item list into a sink, 1 forwards
 * a voice command, 2 applies a now-playing update to the desktop view and rebuilds its blurred
 * artwork backdrop and accent tint, 3 resizes hosted widgets to their slots, 4 settles a view
 * after a move animation, 5 raises a view to the front, and 6 handles a payment order reply. Any
 * other kind rebinds a settings row. Each branch casts its fields, so a task built with a kind
 * that does not match its objects throws ClassCastException when run.
 */
package app.desktop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.AppState;
import app.core.ArtworkView;
import app.core.Failure;
import app.core.LineAccessor;
import app.core.LyricHelper;
import app.core.LyricOverlayView;
import app.core.MediaState;
import app.core.Pair;
import app.core.Snapshot;
import app.core.ViewAnimator;
import app.core.ViewFactory;
import app.core.WindowCard;
import dev.selsanor.launcher.SelsaNorApp;
import dev.selsanor.launcher.account.PayActivity;
import dev.selsanor.launcher.desktop.DesktopActivity;
import dev.selsanor.launcher.desktop.DesktopView;
import dev.selsanor.launcher.settings.SettingsActivity;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public final class DesktopTask implements Runnable {
    /**
     * Selects the branch in run; 0 to 6 are handled explicitly and every other value falls to the
     * settings-row case.
     */
    public final int kind;
    /**
     * First captured object, such as the list, command string, activity or view, cast according to
     * kind.
     */
    public final Object payload;
    /**
     * Second captured object, cast per kind in the same way as payload.
     */
    public final Object extra;

    public DesktopTask(Object payload, Object extra, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                DesktopView desktop = (DesktopView) this.payload;
                LyricHelper.checkParameterNotNull(desktop, "$t");
                LineAccessor sink = (LineAccessor) this.extra;
                LyricHelper.checkParameterNotNull(sink, "this$0");
                // Entries are handed to the sink one by one in iteration order; an exception from
                // accept stops the remaining entries.
                Iterator iterator = desktop.cards.iterator();
                while (iterator.hasNext()) {
                    sink.apply2((WindowCard) iterator.next());
                }
                return;
            }
            case 1: {
                String cmd = (String) this.payload;
                String arg = (String) this.extra;
                LyricHelper.checkParameterNotNull(cmd, "$cmd");
                LyricHelper.checkParameterNotNull(arg, "$arg");
                // The live activity is looked up when the task runs instead of being captured, so
                // a command that arrives while no desktop activity exists is dropped silently.
                DesktopActivity current = DesktopActivity.instance;
                DesktopActivity desktopActivity = DesktopActivity.instance;
                if (desktopActivity != null) {
                    desktopActivity.handleCommand(cmd, arg);
                    return;
                }
                return;
            }
            case 2: {
                final DesktopActivity activity = (DesktopActivity) this.payload;
                final Snapshot s = (Snapshot) this.extra;
                DesktopActivity current = DesktopActivity.instance;
                LyricHelper.checkParameterNotNull(activity, "this$0");
                LyricHelper.checkParameterNotNull(s, "$s");
                final DesktopView dv = activity.desktop;
                if (dv == null) {
                    LyricHelper.throwUninitialized("desktop");
                    throw null;
                }
                // Only item views with an attached view and a non-empty key are rebound; a failure
                // on one view is swallowed so the other items still update.
                for (WindowCard itemView : dv.cards) {
                    itemView.getClass();
                    final View view = itemView.contentView;
                    if (view != null && itemView.widgetType.length() != 0) {
                        try {
                            ViewFactory.bind(view, itemView.widgetType, s);
                        } catch (Throwable t) {
                        }
                    }
                }
                LyricOverlayView lyricStyle = dv.lyricView;
                lyricStyle.getClass();
                lyricStyle.model = s;
                lyricStyle.invalidate();
                ArtworkView artworkView = dv.artworkView;
                artworkView.getClass();
                Bitmap nextArtwork = s.media.bitmap;
                // Artwork change is detected by reference, and only then is the cached tint
                // cleared, so the same bitmap object keeps its computed tint across updates.
                boolean isDifferentArtwork = nextArtwork != artworkView.cachedArtwork;
                artworkView.state = s;
                if (isDifferentArtwork) {
                    artworkView.cachedArtwork = nextArtwork;
                    artworkView.tint = null;
                }
                artworkView.invalidate();
                try {
                    dv.mainView.invalidate();
                } catch (Throwable t) {
                }
                // Asks for another frame on the next animation tick only while the view reports it
                // is animating.
                if (dv.animating) dv.postInvalidateOnAnimation();
                // A change of title, artist or play state counts as a track change; mediaInfo is
                // replaced right after, so the next update compares against this one.
                boolean trackChanged = !LyricHelper.areEqual(s.media.title, dv.mediaInfo.title) || !LyricHelper.areEqual(s.media.artist, dv.mediaInfo.artist) || s.media.playing != dv.mediaInfo.playing;
                dv.mediaInfo = s.media;
                if (trackChanged) {
                    final long frameDelay;
                    if (dv.mediaInfo.playing) {
                        Object runCatching;
                        try {
                            Snapshot state = AppState.state;
                            runCatching = state.lyric.current.length() > 0;
                        } catch (Throwable th) {
                            runCatching = new Failure(th);
                        }
                        if (runCatching instanceof Failure) {
                            runCatching = Boolean.FALSE;
                        }
                        // The frame delay is 16 ms when the configured player name is non-empty
                        // and 70 ms otherwise, including when reading the config throws or the
                        // track is paused.
                        frameDelay = ((Boolean) runCatching).booleanValue() ? 16 : 70;
                    } else {
                        frameDelay = 70;
                    }
                    // A new ArtRunnable is posted only while playing and when none is pending, so
                    // repeated updates do not stack callbacks.
                    if (dv.mediaInfo.playing && dv.pendingRunnable == null) {
                        dv.pendingRunnable = new ViewAnimator(dv, 1);
                        dv.postOnAnimationDelayed(dv.pendingRunnable, frameDelay);
                    }
                }
                dv.invalidate();
                DesktopView desktop = activity.desktop;
                if (desktop == null) {
                    LyricHelper.throwUninitialized("desktop");
                    throw null;
                }
                MediaState mediaInfo = s.media;
                // The backdrop key is title and artist joined by a bar, so two updates with the
                // same pair share one backdrop.
                final String key = mediaInfo.title + "|" + mediaInfo.artist;
                Bitmap artwork = s.media.bitmap;
                LyricHelper.checkParameterNotNull(key, "key");
                if (artwork == null) {
                    // Placeholder gradient derived from the track key
                    int hue = ((key.hashCode() % 360) + 360) % 360;
                    int c1 = Color.HSVToColor(new float[]{hue, 0.55f, 0.55f});
                    int c2 = Color.HSVToColor(new float[]{(hue + 55) % 360, 0.6f, 0.28f});
                    // The placeholder is a 64x64 diagonal gradient from the brighter first color
                    // to the darker second, drawn with the anti-alias flag.
                    Bitmap raw = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
                    LyricHelper.checkNotNullExpressionValue(raw, "createBitmap(...)");
                    Canvas canvas = new Canvas(raw);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setShader(new LinearGradient(0.0f, 0.0f, 64, 64, c1, c2, Shader.TileMode.CLAMP));
                    canvas.drawRect(0.0f, 0.0f, 64, 64, paint);
                    artwork = raw;
                }
                final DesktopView dv2 = desktop;
                // A placeholder backdrop is keyed apart, so artwork that arrives later for the same
                // title and artist replaces it.
                String localKey = s.media.bitmap != null ? key : key + "|placeholder";

                // When the key is unchanged and a backdrop already exists, all later work is
                // skipped, so lastUpdate, the tint and the log line stay as they were.
                if (localKey.equals(dv2.lastKey) && dv2.artworkBitmap != null) return;

                dv2.lastKey = localKey;
                // The outgoing backdrop is kept in previousArtwork before it is replaced.
                dv2.previousArtwork = dv2.artworkBitmap;

                Bitmap src2 = artwork;
                Object scaledSmall = null;
                try {
                    // Downscale then upscale to get a blurred backdrop
                    Bitmap s3 = Bitmap.createScaledBitmap(src2, 24, 24, true);
                    LyricHelper.checkNotNullExpressionValue(s3, "createScaledBitmap(...)");
                    // With filtering, the 24x24 step loses detail and the 480x480 result is soft.
                    // The intermediate is recycled unless both calls returned the same object, and
                    // on any failure the unblurred source becomes the backdrop.
                    scaledSmall = Bitmap.createScaledBitmap(s3, 480, 480, true);
                    LyricHelper.checkNotNullExpressionValue(scaledSmall, "createScaledBitmap(...)");
                    if (s3 != scaledSmall) s3.recycle();
                } catch (Throwable t) {
                    scaledSmall = new Failure(t);
                }
                dv2.artworkBitmap = (Bitmap) (!(scaledSmall instanceof Failure) ? scaledSmall : src2);

                Object lightObj = null;
                try {
                    Bitmap w = dv2.artworkBitmap;
                    // Brightness is sampled on a grid whose step is one sixteenth of each side, at
                    // least 1 pixel; a 480x480 backdrop gives a step of 30 and 16x16 = 256
                    // samples, weighted 0.299, 0.587 and 0.114 for red, green and blue.
                    int stepX = w.getWidth() / 16;
                    if (stepX < 1) stepX = 1;
                    int stepY = w.getHeight() / 16;
                    if (stepY < 1) stepY = 1;
                    double lumSum = 0.0;
                    int count = 0;
                    int x = 0;
                    while (x < w.getWidth()) {
                        int y = 0;
                        while (y < w.getHeight()) {
                            int c = w.getPixel(x, y);
                            double l = Color.blue(c) * 0.114 + (Color.green(c) * 0.587 + Color.red(c) * 0.299);
                            lumSum = lumSum + l;
                            count++;
                            y += stepY;
                        }
                        x += stepX;
                    }
                    // lightArtwork is true only when samples were taken and their mean is below
                    // 120 out of 255; no samples or an exception both leave it false.
                    double avg = count > 0 ? (lumSum / count) : 255.0;
                    lightObj = count > 0 && avg < 120.0;
                } catch (Throwable t) {
                    lightObj = new Failure(t);
                }
                dv2.lightArtwork = (Boolean) (!(lightObj instanceof Failure) ? lightObj : Boolean.FALSE);

                Object tintObj = null;
                try {
                    Bitmap w = dv2.artworkBitmap;
                    if (w == null) {
                        tintObj = dv2.defaultTint;
                    } else {
                        // Pick the most saturated, bright enough sample on a 12x12 grid
                        int RINGS2 = 12;
                        int SAMPLES2 = 12;
                        int best = 0;
                        float bestScore = -1.0f;
                        float[] hsv = new float[3];
                        for (int ring = 0; ring < RINGS2; ring++) {
                            for (int sample = 0; sample < SAMPLES2; sample++) {
                                // Each sample sits at the centre of one cell in a 12x12 grid; on a
                                // 480-pixel side the coordinates run 20, 60 and so on up to 460,
                                // clamped inside the bitmap.
                                int sx = LyricHelper.clampInt((int) ((sample + 0.5f) * w.getWidth() / RINGS2), 0, w.getWidth() - 1);
                                int sy = LyricHelper.clampInt((int) ((ring + 0.5f) * w.getHeight() / RINGS2), 0, w.getHeight() - 1);
                                int pixel = w.getPixel(sx, sy);
                                Color.colorToHSV(pixel, hsv);
                                // Pixels with value under 0.15 or saturation under 0.12 are
                                // skipped; the rest are scored by saturation times value, and the
                                // first pixel with the highest score wins.
                                if (hsv[2] < 0.15f || hsv[1] < 0.12f) continue;
                                float score = hsv[1] * hsv[2];
                                if (score > bestScore) {
                                    bestScore = score;
                                    best = pixel;
                                }
                            }
                        }
                        // bestScore stays at -1 only when every sample was skipped, and then the
                        // current defaultTint is reused.
                        if (bestScore < 0.0f) {
                            tintObj = dv2.defaultTint;
                        } else {
                            Color.colorToHSV(best, hsv);
                            // The chosen color keeps its hue, but its saturation is clamped to
                            // 0.42..0.72 and its value to 0.62..0.88, so the tint always falls
                            // within a fixed band.
                            hsv[1] = LyricHelper.clampFloat(hsv[1], 0.42f, 0.72f);
                            hsv[2] = LyricHelper.clampFloat(hsv[2], 0.62f, 0.88f);
                            tintObj = Color.HSVToColor(hsv);
                        }
                    }
                } catch (Throwable t) {
                    tintObj = new Failure(t);
                }
                int finalTint = (int) (!(tintObj instanceof Failure) ? tintObj : dv2.defaultTint);
                // The tint becomes both the view's defaultTint, which is the fallback for the next
                // computation, and the shared AppState.tint; if computing it throws, the previous
                // value is kept.
                dv2.defaultTint = finalTint;
                try {
                    AppState.tint = finalTint;
                } catch (Throwable t) {
                }
                Object followObj = null;
                try {
                    SelsaNorApp app = SelsaNorApp.instance;
                    followObj = LyricHelper.requireSelsaNorApp().getConfig().isFollowMusicColor();
                } catch (Throwable t) {
                    followObj = new Failure(t);
                }
                // When the follows-artwork setting is on, the lyric and artist texts and their
                // sources are cleared; a failure while reading the setting counts as off.
                if ((Boolean) (!(followObj instanceof Failure) ? followObj : Boolean.FALSE)) {
                    dv2.lyricText = "";
                    dv2.lyricSource = null;
                    dv2.artistText = "";
                    dv2.artistSource = null;
                }
                // Records the time of this backdrop change in uptime milliseconds.
                dv2.lastUpdate = SystemClock.uptimeMillis();

                // Calls Log.i
                try {
                    String tintHex = Integer.toHexString(dv2.defaultTint);
                    SelsaNorApp app = SelsaNorApp.instance;
                    boolean isFollow = LyricHelper.requireSelsaNorApp().getConfig().isFollowMusicColor();
                    String bgHex = Integer.toHexString(LyricHelper.getThemeColor());
                    Log.i("DESKBG", "artwork key=" + localKey + " tint=#" + tintHex + " follow=" + isFollow + " bg=#" + bgHex);
                } catch (Throwable t) {
                }

                dv2.invalidate();
                return;
            }
            case 3: {
                DesktopView desktop = (DesktopView) this.payload;
                LyricHelper.checkParameterNotNull(desktop, "$this_apply");
                DesktopActivity activity = (DesktopActivity) this.extra;
                LyricHelper.checkParameterNotNull(activity, "this$0");
                try {
                    DesktopView desktopView = activity.desktop;
                    if (desktopView == null) {
                        LyricHelper.throwUninitialized("desktop");
                        throw null;
                    }
                    // Walks every slot, and for each one with a display id (displayIdAt) of 0 or more passes
                    // the two numbers from slotSize to updateSize, then refreshes that slot; one
                    // exception ends the loop for the remaining slots.
                    int slots = desktopView.getSlotCount();
                    int slot = 0;
                    while (slot < slots) {
                        if (activity.surfaceManager().displayIdAt(slot) >= 0) {
                            DesktopView desktopView2 = activity.desktop;
                            if (desktopView2 == null) {
                                LyricHelper.throwUninitialized("desktop");
                                throw null;
                            }
                            Pair slotSize = desktopView2.slotSize(slot);
                            activity.surfaceManager().updateSize(slot, ((Number) slotSize.first).intValue(), ((Number) slotSize.second).intValue());
                            DesktopView desktopView3 = activity.desktop;
                            if (desktopView3 == null) {
                                LyricHelper.throwUninitialized("desktop");
                                throw null;
                            }
                            desktopView3.refreshSlot(slot);
                        }
                        slot++;
                    }
                } catch (Throwable th2) {
                }
                return;
            }
            case 4: {
                DesktopView desktopView = (DesktopView) this.payload;
                RectF c = (RectF) this.extra;
                LyricHelper.checkParameterNotNull(desktopView, "this$0");
                LyricHelper.checkParameterNotNull(c, "$c");
                // After the move animation, the focused view is laid out at the target rectangle
                // and its pivot, scale and translation are reset, so its final position comes from
                // layout alone rather than from leftover transforms.
                View view = desktopView.focusedView();
                if (view != null) {
                    view.layout((int) c.left, (int) c.top, (int) c.right, (int) c.bottom);
                    view.setPivotX(0.0f);
                    view.setPivotY(0.0f);
                    view.setScaleX(1.0f);
                    view.setScaleY(1.0f);
                    view.setTranslationX(0.0f);
                    view.setTranslationY(0.0f);
                }
                desktopView.resetTransform();
                desktopView.invalidate();
                return;
            }
            case 5: {
                DesktopView desktop = (DesktopView) this.payload;
                View mb = (View) this.extra;
                LyricHelper.checkParameterNotNull(desktop, "this$0");
                LyricHelper.checkParameterNotNull(mb, "$mb");
                try {
                    // Raising the view is best effort; any exception is ignored.
                    mb.bringToFront();
                    return;
                } catch (Throwable th3) {
                    return;
                }
            }
            case 6: {
                int flags = PayActivity.flags;
                PayActivity this$05 = (PayActivity) this.payload;
                String body = (String) this.extra;
                LyricHelper.checkParameterNotNull(this$05, "this$0");
                String str = "";
                Object runCatching2 = null;
                // A null body becomes an empty string, which fails to parse, so it ends on the
                // failure path with the default network-error text.
                if (body == null) {
                    body = "";
                }
                try {
                    runCatching2 = new JSONObject(body);
                } catch (Throwable t) {
                    runCatching2 = new Failure(t);
                }
                JSONObject obj = (JSONObject) (!(runCatching2 instanceof Failure) ? runCatching2 : null);
                // Success requires the ok flag; the QR payload falls back from qr to url, and if
                // both are empty a no-QR message is shown instead of a code.
                if (obj != null && obj.optBoolean("ok")) {
                    String qr = obj.optString("qr");
                    if (qr.length() == 0) {
                        qr = obj.optString("url");
                    }
                    String orderId = obj.optString("orderId");
                    String amount = obj.optString("amount");
                    LyricHelper.checkNotNull(qr);
                    if (qr.length() == 0) {
                        TextView textView = this$05.statusText;
                        if (textView != null) {
                            textView.setText("下单成功但没有二维码，请联系客服");
                            return;
                        } else {
                            LyricHelper.throwUninitialized("statusText");
                            throw null;
                        }
                    } else {
                        ViewGroup viewGroup = this$05.qrBox;
                        if (viewGroup != null) {
                            // The box is cleared first so a repeated reply never shows two codes;
                            // if building the bitmap throws, showQrError is called instead.
                            viewGroup.removeAllViews();
                            Object runCatching3 = null;
                            try {
                                runCatching3 = PayActivity.makeQrBitmap(qr);
                            } catch (Throwable th) {
                                runCatching3 = new Failure(th);
                            }
                            Bitmap bmp = (Bitmap) (!(runCatching3 instanceof Failure) ? runCatching3 : null);
                            if (bmp == null) {
                                this$05.showQrError();
                            } else {
                                ViewGroup viewGroup2 = this$05.qrBox;
                                if (viewGroup2 != null) {
                                    ImageView iv = new ImageView(this$05);
                                    iv.setImageBitmap(bmp);
                                    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    // The code is shown 250 dp square, centred (gravity 17), with
                                    // 14 dp margins above and below.
                                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(this$05.dp(250), this$05.dp(250), 17);
                                    layoutParams.topMargin = this$05.dp(14);
                                    layoutParams.bottomMargin = this$05.dp(14);
                                    viewGroup2.addView(iv, layoutParams);
                                } else {
                                    LyricHelper.throwUninitialized("qrBox");
                                    throw null;
                                }
                            }
                            TextView textView2 = this$05.statusText;
                            if (textView2 != null) {
                                textView2.setText("请用支付宝扫码付款 ¥" + amount + "，付完自动开通…");
                                LyricHelper.checkNotNull(orderId);
                                app.core.IntRef channel = new app.core.IntRef();
                                app.core.PaymentPollStarter poller = new app.core.PaymentPollStarter(channel, this$05, orderId);
                                // Polling for the payment starts 1500 ms after the prompt is
                                // shown, with a new Channel and the order id from the reply.
                                this$05.handler.postDelayed(poller, 1500L);
                                return;
                            } else {
                                LyricHelper.throwUninitialized("statusText");
                                throw null;
                            }
                        } else {
                            LyricHelper.throwUninitialized("qrBox");
                            throw null;
                        }
                    }
                } else {
                    // On failure the server's msg field is shown, or a fixed network-error text
                    // when that field is empty or the body did not parse.
                    if (obj != null) {
                        String optString = obj.optString("msg");
                        if (optString != null) {
                            str = optString;
                        }
                    }
                    String msg = str;
                    if (msg.length() == 0) {
                        msg = "网络错误";
                    }
                    TextView textView3 = this$05.statusText;
                    if (textView3 != null) {
                        textView3.setText("下单失败：" + msg);
                        return;
                    } else {
                        LyricHelper.throwUninitialized("statusText");
                        throw null;
                    }
                }
            }
            default: {
                SettingsActivity settings = (SettingsActivity) this.payload;
                LyricHelper.checkParameterNotNull(settings, "this$0");
                TextView row = (TextView) this.extra;
                LyricHelper.checkParameterNotNull(row, "$v");
                // Any kind other than 0 to 6 rebinds the given settings row view.
                settings.updateStatusText(row);
                return;
            }
        }
    }
}
