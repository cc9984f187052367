/*
 * Handles a click on one dock entry. Kind 0 passes the entry's package name to the DockBar's
 * onDockAction callback. Any other kind passes it to onOpenEntry, or launches the package directly
 * when onOpenEntry is unset. Every click is logged under TOUCHDBG with the package name.
 */
package app.core;

import android.content.Intent;
import android.util.Log;
import android.view.View;

public final class DockClickListener implements View.OnClickListener {
    public final int kind;
    public final DockEntry entry;
    public final DockBar owner;

    public DockClickListener(DockEntry entry, DockBar dockBar, int kind) {
        this.kind = kind;
        this.entry = entry;
        this.owner = dockBar;
    }

    @Override
    public final void onClick(View view) {
        DockEntry entry = this.entry;
        DockBar owner = this.owner;

        switch (this.kind) {
            case 0:
                LyricHelper.checkParameterNotNull(entry, "$entry");
                LyricHelper.checkParameterNotNull(owner, "this$0");
                String packageName = entry.packageName;
                Log.i("TOUCHDBG", "dock action click " + packageName);

                LineAccessor actionListener = owner.onDockAction;
                // With onDockAction unset, the click does nothing beyond the log line.
                if (actionListener != null) {
                    actionListener.apply2(packageName);
                    return;
                }
                return;
            default:
                LyricHelper.checkParameterNotNull(entry, "$entry");
                LyricHelper.checkParameterNotNull(owner, "this$0");

                String pkgName = entry.packageName;
                Log.i("TOUCHDBG", "dock app click " + pkgName);

                LineAccessor openEntryListener = owner.onOpenEntry;
                if (openEntryListener != null) {
                    openEntryListener.apply2(pkgName);
                    return;
                }
                // No handler set: launch the app directly
                Intent intent = owner.getContext().getPackageManager().getLaunchIntentForPackage(pkgName);
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        owner.getContext().startActivity(intent);
                    } catch (Throwable th) {
                    }
                }
                return;
        }
    }
}
