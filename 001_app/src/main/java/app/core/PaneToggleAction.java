package app.core;

import android.view.View;

import dev.selsanor.launcher.SelsaNorApp;
import dev.selsanor.launcher.desktop.DesktopActivity;
import dev.selsanor.launcher.desktop.DesktopView;

import java.util.ArrayList;

/** 分屏操作：0=延迟处理布局；1=交换两栏（LayoutSpec.slots[0]↔[1]）；其余=左右↔上下切换。 */
public final class PaneToggleAction extends AbstractAction implements Action {
    public final int kind;
    public final DesktopView specHolder;
    public final DesktopActivity activity;

    public PaneToggleAction(int i, DesktopView specHolder, DesktopActivity activity) {
        this.kind = i;
        this.specHolder = specHolder;
        this.activity = activity;
    }

    public PaneToggleAction(DesktopView specHolder, DesktopActivity activity) {
        this.kind = 0;
        this.activity = activity;
        this.specHolder = specHolder;
    }

    @Override
    public final Object execute() {
        DesktopView specHolder = this.specHolder;
        DesktopActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                View view = activity.desktop;
                if (view == null) {
                    LyricHelper.throwUninitialized("desktop");
                    throw null;
                }
                view.postDelayed(() -> activity.saveLayout(specHolder.getSpec()), 120L);
                return ShellChannel.UNIT;
            }
            case 1: {
                try {
                    LayoutSpec spec = specHolder.getSpec();
                    if (spec.slots.size() >= 2) {
                        ArrayList list = new ArrayList(spec.slots);
                        Slot first = (Slot) list.get(0);
                        list.set(0, list.get(1));
                        list.set(1, first);
                        specHolder.setSpec(LayoutSpec.copy(specHolder.getSpec(), null, 0.0F, null, 0, null, list, null, false, 4063));
                        SelsaNorApp app = activity.app;
                        if (app == null) {
                            LyricHelper.throwUninitialized("app");
                            throw null;
                        }
                        PrefsStore config = app.getConfig();
                        SelsaNorApp app1 = activity.app;
                        if (app1 == null) {
                            LyricHelper.throwUninitialized("app");
                            throw null;
                        }
                        config.saveLayout(app1.getCapability(), specHolder.getSpec());
                    }
                } catch (Throwable e) {
                    // 失败时忽略
                }
                return ShellChannel.UNIT;
            }
            default: {
                try {
                    specHolder.setSpec(LayoutSpec.copy(specHolder.getSpec(), null, 0.0F, null, 0, null, null, null, !specHolder.getSpec().topVertical, 3071));
                    SelsaNorApp app = activity.app;
                    if (app == null) {
                        LyricHelper.throwUninitialized("app");
                        throw null;
                    }
                    PrefsStore config = app.getConfig();
                    SelsaNorApp app1 = activity.app;
                    if (app1 == null) {
                        LyricHelper.throwUninitialized("app");
                        throw null;
                    }
                    config.saveLayout(app1.getCapability(), specHolder.getSpec());
                    activity.showToast(specHolder.getSpec().topVertical ? "已切换为上下分屏" : "已切换为左右分屏");
                } catch (Throwable e) {
                    // 失败时忽略
                }
                return ShellChannel.UNIT;
            }
        }
    }

}
