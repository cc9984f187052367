/*
 * Refreshes one pane of a DesktopView when run; all three kind branches make the same
 * refreshPane(paneIndex) call, so kind does not change the outcome.
 */
package app.desktop;

public final class DesktopAfterOpenTask implements Runnable {
    public final int kind;
    public final DesktopView desktopView;
    public final int paneIndex;

    /**
     * Arguments are (view, paneIndex, kind), while the fields are assigned kind first.
     */
    public DesktopAfterOpenTask(DesktopView desktopView, int i, int i2) {
        this.kind = i2;
        this.desktopView = desktopView;
        this.paneIndex = i;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                DesktopView desktopView = this.desktopView;
                Checks.checkNotNullParameter(desktopView, "this$0");
                desktopView.refreshPane(this.paneIndex);
                break;
            case 1:
                DesktopView desktopView2 = this.desktopView;
                Checks.checkNotNullParameter(desktopView2, "this$0");
                desktopView2.refreshPane(this.paneIndex);
                break;
            default:
                DesktopView desktopView3 = this.desktopView;
                Checks.checkNotNullParameter(desktopView3, "this$0");
                desktopView3.refreshPane(this.paneIndex);
                break;
        }
    }
}
