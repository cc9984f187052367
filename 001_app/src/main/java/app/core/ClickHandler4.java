/*
 * Routes clicks for two unrelated owners through one listener class, choosing the branch from the
 * kind fixed by the constructor used. Kind 0 forwards a dock slot index to the DockBar callbacks.
 * Kind 1 checks the PayActivity session token and, when it is non-empty, updates the hint text and
 * starts a background RunnableTask for the chosen order index.
 */
package app.core;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import dev.selsanor.launcher.account.PayActivity;

/** Click listener for the dock "+" slots (kind 0) and the order buttons of PayActivity (kind 1). */
public final class ClickHandler4 implements View.OnClickListener {

    /**
     * Cast back to DockBar or PayActivity according to kind, so the constructor used must match
     * the object's real type.
     */
    public final KeyEvent.Callback target;
    public final int index;

    public ClickHandler4(int index, DockBar r) { this.kind = 0; this.target = r; this.index = index; }
    public ClickHandler4(PayActivity r, int index) { this.kind = 1; this.target = r; this.index = index; }
    public final int kind;

    @Override
    public void onClick(View v) {
        int index = this.index;
        KeyEvent.Callback target = this.target;
        switch (kind) {
            case 0: {
                DockBar r = (DockBar) target;
                LyricHelper.checkParameterNotNull(r, "this$0");
                Log.i("TOUCHDBG", "dock plus clicked slot=" + index);
                // A negative index selects the generic add callback; a null callback for either
                // branch makes the click a no-op.
                if (index >= 0) {
                    if (r.onAddAppAt != null) r.onAddAppAt.apply2(index);
                } else if (r.onAddApp != null) {
                    r.onAddApp.execute();
                }
                break;
            }
            case 1: {
                PayActivity r = (PayActivity) target;
                LyricHelper.checkParameterNotNull(r, "this$0");
                // An empty token blocks ordering and only shows a short toast (duration 0 is
                // Toast.LENGTH_SHORT).
                if (r.getSession().getLoginToken().length() == 0) {
                    Toast.makeText((android.content.Context) r, "\u8bf7\u5148\u5230 \u8bbe\u7f6e \u2192 \u8d26\u53f7 \u767b\u5f55", 0).show();
                } else {
                    TextView hintView = r.statusText;
                    if (hintView != null) {
                        hintView.setText("\u6b63\u5728\u521b\u5efa\u8ba2\u5355\u2026");
                        // The order is created off the UI thread; the hint text is set first, so
                        // the user sees it before the work begins.
                        new Thread(new RunnableTask(r, index, 1)).start();
                    } else {
                        LyricHelper.throwUninitialized("statusText");
                        throw null;
                    }
                }
                break;
            }
        }
    }
}
