/*
 * Six commands an overlay can request, in a fixed declaration order.
 */
package app.core;

public enum OverlayAction {
    SETTINGS,
    GO_HOME,
    RESTART,
    SWITCH_LAYOUT,
    FOCUS,
    SWAP
}
