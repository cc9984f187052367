/*
 * Immutable record of one slider track on the tool panel: its kind, center x, and vertical track
 * extent.
 */
package app.core;

public final class ToolSlider {

    public final int kind; // 0 音量 / 1 亮度
    public final float x;
    public final float top;
    public final float bottom;

    public ToolSlider(int kind, float x, float top, float bottom) {
        this.kind = kind;
        this.x = x;
        this.top = top;
        this.bottom = bottom;
    }
}
