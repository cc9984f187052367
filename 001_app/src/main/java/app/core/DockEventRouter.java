/*
 * Adapts dock and slot events to DesktopView callbacks. The kind fixed at construction picks
 * which host callback apply2 forwards its argument to, while the two-argument apply always
 * forwards an index and the slot's content (an app, a widget or the empty prompt) to the
 * open-app callback. Callbacks are fetched from the host
 * on every call, so ones assigned after construction still fire, and a null callback turns the
 * event into a no-op.
 */
package app.core;

import dev.selsanor.launcher.desktop.DesktopView;

// 按 kind 把 dock / 格子事件转发到 DesktopView 上对应的回调
public final class DockEventRouter extends AbstractAction implements LineAccessor, Combiner {
    public final DesktopView host;
    public final int kind;
    public DockEventRouter(DesktopView host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    /**
     * The argument type depends on kind: a String for 0, 2 and 3 and a Number for every other
     * kind; a mismatch throws ClassCastException. Every branch returns ShellChannel.UNIT.
     */
    @Override
    public Object apply2(Object p1) {
        if (this.kind == 0) {
                String pkg = (String) p1;
                LyricHelper.checkParameterNotNull(pkg, "pkg");
                LineAccessor onDockOpen = this.host.getOnDockOpen();
                if (onDockOpen != null) {
                    onDockOpen.apply2(pkg);
                }
    
                return ShellChannel.UNIT;
            } else if (this.kind == 1) {
                int idx = ((Number) p1).intValue();
                DesktopView layout = this.host;
                // The indexed add callback is preferred; only when it is null does onDockAdd run,
                // and the index is discarded.
                LineAccessor onDockAddAt = layout.getOnDockAddAt();
                if (onDockAddAt != null) {
                    onDockAddAt.apply2(idx);
                } else {
                    Action onDockAdd = layout.getOnDockAdd();
                    if (onDockAdd != null) {
                        onDockAdd.execute();
                    }
                }
    
                return ShellChannel.UNIT;
            } else if (this.kind == 2) {
                String pkg = (String) p1;
                LyricHelper.checkParameterNotNull(pkg, "pkg");
                LineAccessor onDockRemove = this.host.getOnDockRemove();
                if (onDockRemove != null) {
                    onDockRemove.apply2(pkg);
                }
    
                return ShellChannel.UNIT;
            } else if (this.kind == 3) {
                String key = (String) p1;
                LyricHelper.checkParameterNotNull(key, "key");
                LineAccessor onDockAction = this.host.getOnDockAction();
                if (onDockAction != null) {
                    onDockAction.apply2(key);
                }
    
                return ShellChannel.UNIT;
            } else if (this.kind == 5) {
                int slot = ((Number) p1).intValue();
                LineAccessor onEditSlot = this.host.getOnEditSlot();
                if (onEditSlot != null) {
                    onEditSlot.apply2(slot);
                }
    
                return ShellChannel.UNIT;
            } else if (this.kind == 6) {
                int slot = ((Number) p1).intValue();
                LineAccessor onReloadSlot = this.host.getOnReloadSlot();
                if (onReloadSlot != null) {
                    onReloadSlot.apply2(slot);
                }
    
                return ShellChannel.UNIT;
            } else {
                int slot = ((Number) p1).intValue();
                LineAccessor onFullscreenSlot = this.host.getOnFullscreenSlot();
                if (onFullscreenSlot != null) {
                    onFullscreenSlot.apply2(slot);
                }
    
                return ShellChannel.UNIT;
            }
        }

        /**
         * Ignores kind: p1 must be a Number index and p2 the non-null slot content.
         */
        @Override
    public Object apply(Object p1, Object p2) {
            int index = ((Number) p1).intValue();
            LyricHelper.checkParameterNotNull(p2, "app");
            Combiner onOpenApp = this.host.getOnOpenApp();
            if (onOpenApp != null) {
                onOpenApp.apply(index, p2);
            }
            return ShellChannel.UNIT;
        }
}
