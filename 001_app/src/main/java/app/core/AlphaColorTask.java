/*
 * Applies one overlay menu action to a LyricOverlayView, chosen by kind. It can set the plate
 * opacity to a bright or light level, hide the plate, or step the lyric text colour to the next
 * preset. Each change is written to the overlay's prefs and then redrawn: opacity through
 * invalidate, colour through applyColors.
 */
package app.core;

public final class AlphaColorTask extends AbstractAction implements Action {
    @Override
    public Object execute() {
        final LyricOverlayView self = owner;
        final int alphaBright = 0;
        final int alphaLight = 1;
        final int hidePlate = 2;
        switch (kind) {
            case alphaBright: {
                // 255 * 4 / 5 is 204 in integer arithmetic, already inside 0..255. The flag to
                // show the plate is saved after the new alpha.
                self.plateAlpha = LyricHelper.clampInt(255 * 4 / 5, 0, 255);
                self.prefs.edit().putInt("alpha", self.plateAlpha).apply();
                self.invalidate();
                self.saveShowPlate(true);
                return kotlin.Unit.INSTANCE;
            }
            case alphaLight: {
                // 255 / 3 gives 85, a lighter plate than the 204 of the bright option.
                self.plateAlpha = LyricHelper.clampInt(255 / 3, 0, 255);
                self.prefs.edit().putInt("alpha", self.plateAlpha).apply();
                self.invalidate();
                self.saveShowPlate(true);
                return kotlin.Unit.INSTANCE;
            }
            case hidePlate: {
                // Hiding only clears the show flag; the stored alpha stays as it was.
                self.saveShowPlate(false);
                return kotlin.Unit.INSTANCE;
            }
            default: {
                // Cycles through the preset lyric colours; after the last preset the theme palette colour is used.
                int lyricColor = self.getLyricColor();
                int newColor = -8657921;
                // Tracing the branches: -1 goes to -1027956, then to -8054, then to -8657921, then
                // to the theme colour. Any colour outside that list, a theme colour included,
                // restarts at -1.
                if (lyricColor != -8657921) {
                    if (lyricColor != -1027956) {
                        if (lyricColor != -8054) {
                            newColor = -1;
                            if (lyricColor == -1) {
                                newColor = -1027956;
                            }
                        }
                    } else {
                        newColor = -8054;
                    }
                } else {
                    Object currentThemeColor;
                    try {
                        // The theme index is clamped to 0..23 before it indexes DARK_COLORS. Any
                        // throwable while reading it is wrapped in Failure, and the fixed fallback
                        // colour is used instead.
                        int colorIndex = LyricHelper.requireSelsaNorApp().getConfig().getThemeIndex();
                        currentThemeColor = LyricHelper.DARK_COLORS[LyricHelper.clampInt(colorIndex, 0, 23)];
                    } catch (Throwable t) {
                        currentThemeColor = new Failure(t);
                    }
                    Integer fallbackColor = -15064036;
                    newColor = ((Number) (currentThemeColor instanceof Failure ? fallbackColor : currentThemeColor)).intValue();
                }
                // The new colour is saved under color2 and applied through applyColors.
                self.lyricColor = newColor;
                self.prefs.edit().putInt("color2", self.lyricColor).apply();
                self.applyColors();
                return kotlin.Unit.INSTANCE;
            }
        }
    }

    public final int kind;
    public final LyricOverlayView owner;

    public AlphaColorTask(LyricOverlayView overlay, int kind) {
        super();
        this.kind = kind;
        this.owner = overlay;
    }
}
