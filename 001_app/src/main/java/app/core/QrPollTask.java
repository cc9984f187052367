/*
 * A Runnable that, for every kind, checks each captured reference with checkParameterNotNull and
 * then passes them, together with scale, to LyricHelper.startLyricLoad. All five branches contain
 * the same code, so the value of kA does not change what a run does. As a Runnable holding every
 * argument, it can be given to a Handler and run later on that Handler's thread. alive, token and
 * tries are held by reference, so startLyricLoad sees their state at the moment run executes, not
 * at construction.
 */
package app.core;

import android.app.Dialog;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

public final class QrPollTask implements Runnable {
    public void run() {
        final int switch_A = kA;
        final int ownerMode = 0;
        final int currentMode = 1;
        final int bakWorkMode = 2;
        final int drawableMode = 3;
        // kA only picks among branches with identical bodies, and any value, including those above
        // 3, ends in the same call.
        switch (switch_A) {
            case ownerMode: {
                final QrPollTask self = this;
                final BooleanHolder alive = self.alive;
                // The references are checked in the same order as startLyricLoad's parameters, and
                // each check is labelled with the captured name it came from.
                LyricHelper.checkParameterNotNull(alive, "$alive");
                final ObjectHolder token = self.token;
                LyricHelper.checkParameterNotNull(token, "$token");
                final Handler ui = self.ui;
                LyricHelper.checkParameterNotNull(ui, "$ui");
                final TextView status = self.status;
                LyricHelper.checkParameterNotNull(status, "$status");
                final Dialog dlg = self.dlg;
                LyricHelper.checkParameterNotNull(dlg, "$dlg");
                final LineAccessor onDone = self.onDone;
                LyricHelper.checkParameterNotNull(onDone, "$onDone");
                final IntRef tries = self.tries;
                LyricHelper.checkParameterNotNull(tries, "$tries");
                final ImageView qrView = self.qrView;
                LyricHelper.checkParameterNotNull(qrView, "$qrView");
                // scale is a primitive float, so it is the only argument passed without a check.
                LyricHelper.pollQrDialog(alive, token, ui, status, dlg, onDone, tries, qrView, scale);
                return;
            }
            // Identical to the first branch: the same checks, then the same call with the same
            // fields.
            case currentMode: {
                final QrPollTask self = this;
                final BooleanHolder alive = self.alive;
                LyricHelper.checkParameterNotNull(alive, "$alive");
                final ObjectHolder token = self.token;
                LyricHelper.checkParameterNotNull(token, "$token");
                final Handler ui = self.ui;
                LyricHelper.checkParameterNotNull(ui, "$ui");
                final TextView status = self.status;
                LyricHelper.checkParameterNotNull(status, "$status");
                final Dialog dlg = self.dlg;
                LyricHelper.checkParameterNotNull(dlg, "$dlg");
                final LineAccessor onDone = self.onDone;
                LyricHelper.checkParameterNotNull(onDone, "$onDone");
                final IntRef tries = self.tries;
                LyricHelper.checkParameterNotNull(tries, "$tries");
                final ImageView qrView = self.qrView;
                LyricHelper.checkParameterNotNull(qrView, "$qrView");
                LyricHelper.pollQrDialog(alive, token, ui, status, dlg, onDone, tries, qrView, scale);
                return;
            }
            // Identical to the first branch; kind 2 changes nothing about the call.
            case bakWorkMode: {
                final QrPollTask self = this;
                final BooleanHolder alive = self.alive;
                LyricHelper.checkParameterNotNull(alive, "$alive");
                final ObjectHolder token = self.token;
                LyricHelper.checkParameterNotNull(token, "$token");
                final Handler ui = self.ui;
                LyricHelper.checkParameterNotNull(ui, "$ui");
                final TextView status = self.status;
                LyricHelper.checkParameterNotNull(status, "$status");
                final Dialog dlg = self.dlg;
                LyricHelper.checkParameterNotNull(dlg, "$dlg");
                final LineAccessor onDone = self.onDone;
                LyricHelper.checkParameterNotNull(onDone, "$onDone");
                final IntRef tries = self.tries;
                LyricHelper.checkParameterNotNull(tries, "$tries");
                final ImageView qrView = self.qrView;
                LyricHelper.checkParameterNotNull(qrView, "$qrView");
                LyricHelper.pollQrDialog(alive, token, ui, status, dlg, onDone, tries, qrView, scale);
                return;
            }
            // Identical to the first branch; kind 3 changes nothing about the call.
            case drawableMode: {
                final QrPollTask self = this;
                final BooleanHolder alive = self.alive;
                LyricHelper.checkParameterNotNull(alive, "$alive");
                final ObjectHolder token = self.token;
                LyricHelper.checkParameterNotNull(token, "$token");
                final Handler ui = self.ui;
                LyricHelper.checkParameterNotNull(ui, "$ui");
                final TextView status = self.status;
                LyricHelper.checkParameterNotNull(status, "$status");
                final Dialog dlg = self.dlg;
                LyricHelper.checkParameterNotNull(dlg, "$dlg");
                final LineAccessor onDone = self.onDone;
                LyricHelper.checkParameterNotNull(onDone, "$onDone");
                final IntRef tries = self.tries;
                LyricHelper.checkParameterNotNull(tries, "$tries");
                final ImageView qrView = self.qrView;
                LyricHelper.checkParameterNotNull(qrView, "$qrView");
                LyricHelper.pollQrDialog(alive, token, ui, status, dlg, onDone, tries, qrView, scale);
                return;
            }
            // Identical to the first branch; it also handles every kind outside 0..3.
            default: {
                final QrPollTask self = this;
                final BooleanHolder alive = self.alive;
                LyricHelper.checkParameterNotNull(alive, "$alive");
                final ObjectHolder token = self.token;
                LyricHelper.checkParameterNotNull(token, "$token");
                final Handler ui = self.ui;
                LyricHelper.checkParameterNotNull(ui, "$ui");
                final TextView status = self.status;
                LyricHelper.checkParameterNotNull(status, "$status");
                final Dialog dlg = self.dlg;
                LyricHelper.checkParameterNotNull(dlg, "$dlg");
                final LineAccessor onDone = self.onDone;
                LyricHelper.checkParameterNotNull(onDone, "$onDone");
                final IntRef tries = self.tries;
                LyricHelper.checkParameterNotNull(tries, "$tries");
                final ImageView qrView = self.qrView;
                LyricHelper.checkParameterNotNull(qrView, "$qrView");
                LyricHelper.pollQrDialog(alive, token, ui, status, dlg, onDone, tries, qrView, scale);
                return;
            }
        }
    }

    /**
     * Every field is final and set only by the constructor, so each run of one instance passes the
     * same objects to startLyricLoad.
     */
    public final int kA;
    public final BooleanHolder alive;
    public final ObjectHolder token;
    public final Handler ui;
    public final TextView status;
    public final Dialog dlg;
    public final LineAccessor onDone;
    public final IntRef tries;
    public final ImageView qrView;
    /**
     * scale is stored as a value at construction, unlike the object fields, whose state this class
     * does not fix.
     */
    public final float scale;

    /**
     * The argument order matches startLyricLoad's parameters, with kindA added last.
     */
    public QrPollTask(BooleanHolder alive, ObjectHolder token, Handler ui, TextView status, Dialog dlg,
                      LineAccessor onDone, IntRef tries, ImageView qrView, float scale, int kindA) {
        this.kA = kindA;
        this.alive = alive;
        this.token = token;
        this.ui = ui;
        this.status = status;
        this.dlg = dlg;
        this.onDone = onDone;
        this.tries = tries;
        this.qrView = qrView;
        this.scale = scale;
    }
}
