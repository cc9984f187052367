/*
 * Callback for a settings choice list. It receives the picked index and stores values[index] under
 * a lyric preference chosen by kind: 0 for lines, 1 for scale, anything else for offset in ms. It
 * then shows a toast with labels[index].
 */
package app.core;

import dev.selsanor.launcher.settings.SettingsActivity;

public final class LyricOptionHandler extends AbstractAction implements LineAccessor {
    public final int kind;
    public final SettingsActivity activity;
    public final int[] values;
    public final String[] labels;

    /**
     * values and labels are parallel arrays read with the same index, so they need matching
     * lengths.
     */
    public LyricOptionHandler(SettingsActivity activity, int[] values, String[] labels, int kind) {
        super();
        this.kind = kind;
        this.activity = activity;
        this.values = values;
        this.labels = labels;
    }

    @Override
    public final Object apply2(Object obj) {
        switch (this.kind) {
            case 0:
                // obj is the selected position. The preference is written before the label is
                // read, so an index that is valid for values but not for labels is saved and then
                // throws.
                int linesIndex = ((Number) obj).intValue();
                this.activity.getAppState().prefs.edit().putInt("lyric_lines", this.values[linesIndex]).apply();
                this.activity.showToast("歌词行数：" + this.labels[linesIndex]);
                return ShellChannel.UNIT;
            case 1:
                int scaleIndex = ((Number) obj).intValue();
                this.activity.getAppState().prefs.edit().putInt("lyric_scale", this.values[scaleIndex]).apply();
                this.activity.showToast("歌词字号：" + this.labels[scaleIndex]);
                return ShellChannel.UNIT;
            default:
                int offsetIndex = ((Number) obj).intValue();
                this.activity.getAppState().prefs.edit().putInt("lyric_offset_ms", this.values[offsetIndex]).apply();
                this.activity.showToast("歌词对时：" + this.labels[offsetIndex]);
                return ShellChannel.UNIT;
        }
    }
}
