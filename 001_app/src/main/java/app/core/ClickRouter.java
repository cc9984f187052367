/*
 * One click listener shared by several screens: kind decides how owner and name are cast and what
 * runs. Kinds 0–5 cover the drawer app tap, a popup menu item, onboarding completion, menu and
 * plain actions, and settings navigation. Every other kind opens the app shown on a WindowCard.
 * Passing objects of the wrong type for a kind throws ClassCastException on click.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import dev.selsanor.launcher.desktop.DesktopActivity;
import dev.selsanor.launcher.settings.OnboardingActivity;
import dev.selsanor.launcher.settings.SettingsActivity;

import java.util.ArrayList;

// 多种点击事件按 kind 分派
public final class ClickRouter implements View.OnClickListener {
    public final Object owner;
    public final int kind;
    public final Object name;
    public ClickRouter(Object owner, Object name, int kind) {
        this.owner = owner; this.name = name; this.kind = kind;
    }
    @Override public final void onClick(@NonNull View view) {
        Object owner = this.owner;
        Object name = this.name;
        switch (kind) {
            case 0: { AppDrawer drawer = (AppDrawer)owner;
                LyricHelper.checkParameterNotNull(drawer, "this$0");
                AppEntry a = (AppEntry)name;
                LyricHelper.checkParameterNotNull(a, "$a");
                // The recent app is saved and the keyboard dismissed before the app action runs,
                // so both happen even if the action throws.
                drawer.saveRecentApp(a.pkg);
                drawer.hideKeyboard(view);
                drawer.dismissPanel();
                drawer.actions.apply2(a);
                break; }
            case 1: { PopupMenuDialog dialog = (PopupMenuDialog)owner;
                LyricHelper.checkParameterNotNull(dialog, "this$0");
                LabeledOption item = (LabeledOption)name;
                LyricHelper.checkParameterNotNull(item, "$item");
                // The popup is dismissed before the item action runs; unlike kinds 3 and 4, an
                // exception from this action is not caught.
                dialog.dismiss();
                item.action.execute();
                break; }
            case 2: { OnboardingActivity activity = (OnboardingActivity)owner;
                LyricHelper.checkParameterNotNull(activity, "this$0");
                TextView label = (TextView)name; LyricHelper.checkParameterNotNull(label, "$this_apply");
                Iterable items = activity.buildPermissionItems();
                ArrayList<MenuItem> requiredItems = new ArrayList<>();
                for (Object element : items) {
                    if (((MenuItem)element).required) requiredItems.add((MenuItem)element); }
                boolean allOK = true;
                // An empty required list leaves allOK true, so onboarding completes when no item
                // is required.
                if (!requiredItems.isEmpty()) {
                    for (MenuItem i : requiredItems) { if (!i.ok) { allOK = false; break; } }
                }
                // 必需项未全部完成时不继续
                if (!allOK) {
                    return;
                } else {
                    // The done flag goes to the "onboard" store, which PrefsStore.resetAll clears.
                    activity.getSharedPreferences("onboard", Context.MODE_PRIVATE).edit().putBoolean("done", true).apply();
                    // finish is called before the desktop is started; if starting DesktopActivity
                    // throws, the error is swallowed and onboarding stays marked done.
                    activity.finish();
                    try { activity.startActivity(new Intent(activity, DesktopActivity.class)); } catch (Throwable ignored) {}
                }
                break; }
            case 3: { TextView label = (TextView)owner;  LyricHelper.checkParameterNotNull(label, "$this_apply");
                MenuItem i = (MenuItem)name;
                LyricHelper.checkParameterNotNull(i, "$i");
                try { i.action.execute(); } catch (Throwable ignored) {}
                break; }
            case 4: { TextView label = (TextView)owner;  LyricHelper.checkParameterNotNull(label, "$this_apply");
                Action onClick = (Action)name;
                LyricHelper.checkParameterNotNull(onClick, "$onClick");
                try { onClick.execute(); } catch (Throwable ignored) {}
                break; }
            case 5: { SettingsActivity activity = (SettingsActivity)owner;  LyricHelper.checkParameterNotNull(activity, "this$0");
                String n = (String)name;  LyricHelper.checkParameterNotNull(n, "$name");
                activity.showPage(n);
                break; }
            default: { WindowCard card = (WindowCard)owner; LyricHelper.checkParameterNotNull(card, "this$0");
                AppInfo c = (AppInfo)name; LyricHelper.checkParameterNotNull(c, "$c");
                Combiner onOpen = card.onOpen;
                // A card with an onOpen callback delegates with its own index. Otherwise the card
                // launches the package directly, and a package with no launch intent does nothing.
                if (onOpen != null) {
                    onOpen.apply(card.index, c);
                } else {
                    Intent intent = card.getContext().getPackageManager().
                            getLaunchIntentForPackage(c.pkg);
                    if (intent != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try { card.getContext().startActivity(intent); } catch (Throwable ignored) {}
                    }
                }
                break; }
        }
    }
}
