/*
 * Builds and shows a colour-picker dialog when the bound view is clicked. The colours are laid out
 * as a grid of rounded swatches, each with an optional name label underneath. The currently
 * selected swatch is outlined in the accent colour from settings. Tapping a swatch goes to a
 * SwatchClickListener, which receives the pick callback, the swatch's index and the activity, so
 * the chosen index reaches onPick from there. A single close button dismisses the dialog.
 */
package app.core;

import android.app.AlertDialog;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import dev.selsanor.launcher.settings.SettingsActivity;

public final class ColorPickerClickListener implements View.OnClickListener {

    public final SettingsActivity activity;

    public final int[] colors;

    public final String title;

    public final LineAccessor onPick;

    /**
     * Index of the swatch drawn with the thicker accent-coloured outline; a value outside the
     * colours array simply leaves every swatch unhighlighted.
     */
    public final int selectedIndex;

    /**
     * Label for each swatch by index; it may be shorter than colors, and missing entries show as
     * empty text.
     */
    public final String[] names;

    public ColorPickerClickListener(SettingsActivity activity, int[] colors, String title, LineAccessor onPick, int selectedIndex, String[] names) {
        this.activity = activity;
        this.colors = colors;
        this.title = title;
        this.onPick = onPick;
        this.selectedIndex = selectedIndex;
        this.names = names;
    }

    @Override
    public final void onClick(View view) {
        SettingsActivity settingsActivity = this.activity;
        int[] iArr = this.colors;
        String str = this.title;
        LineAccessor lineAccessor = this.onPick;
        int i = this.selectedIndex;
        String[] strArr = this.names;
        // The captured fields are checked for null before any view is built, so a missing argument
        // fails here rather than partway through layout.
        LyricHelper.checkParameterNotNull(settingsActivity, "this$0");
        LyricHelper.checkParameterNotNull(iArr, "$colors");
        LyricHelper.checkParameterNotNull(str, "$title");
        LyricHelper.checkParameterNotNull(lineAccessor, "$onPick");
        LyricHelper.checkParameterNotNull(strArr, "$names");
        LinearLayout container = new LinearLayout(settingsActivity);
        container.setOrientation(LinearLayout.VERTICAL);
        int padStart = (int) UiUtilsKt.dpToPx(settingsActivity, 14.0f);
        int padTop = (int) UiUtilsKt.dpToPx(settingsActivity, 10.0f);
        int padEnd = (int) UiUtilsKt.dpToPx(settingsActivity, 14.0f);
        container.setPadding(padStart, padTop, padEnd, (int) UiUtilsKt.dpToPx(settingsActivity, 10.0f));
        int index = 0;
        // Swatches are laid out five per row
        while (index < iArr.length) {
            LinearLayout linearLayout = new LinearLayout(settingsActivity);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            int column = 0;
            while (column < 5 && index < iArr.length) {
                LinearLayout linearLayout2 = new LinearLayout(settingsActivity);
                linearLayout2.setOrientation(LinearLayout.VERTICAL);
                linearLayout2.setGravity(Gravity.CENTER);
                // The listener receives the absolute colour index, not the column, so picks map
                // straight back into colors and names.
                linearLayout2.setOnClickListener(new SwatchClickListener(lineAccessor, index, settingsActivity));
                View view2 = new View(settingsActivity);
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setCornerRadius((float) ((int) UiUtilsKt.dpToPx(settingsActivity, 9.0f)));
                gradientDrawable.setColor(iArr[index]);
                // The selected swatch gets a 2.5dp outline and the others get 1dp, so the
                // highlight shows both by colour and by thickness.
                int strokeWidth = (int) UiUtilsKt.dpToPx(settingsActivity, index == i ? 2.5f : 1.0f);
                int strokeColor;
                if (index == i) {
                    int[] accentColors = LyricHelper.ACCENT_COLORS;
                    Object color;
                    try {
                        // The stored accent index is clamped to 0..19 before it indexes
                        // ACCENT_COLORS. If reading settings throws, the Failure wrapper is
                        // replaced by the first accent colour, so the dialog still opens.
                        color = accentColors[LyricHelper.clampInt(LyricHelper.getSettingsOrNull().getAccentIdx(), 0, 19)];
                    } catch (Throwable e1) {
                        color = new Failure(e1);
                    }
                    Integer fallback = accentColors[0];
                    if (color instanceof Failure) {
                        color = fallback;
                    }
                    strokeColor = ((Number) color).intValue();
                } else {
                    // Swatches that are not selected all share one fixed outline colour.
                    strokeColor = 1426063360;
                }
                gradientDrawable.setStroke(strokeWidth, strokeColor);
                view2.setBackground(gradientDrawable);
                linearLayout2.addView(view2, new LinearLayout.LayoutParams((int) UiUtilsKt.dpToPx(settingsActivity, 54.0f), (int) UiUtilsKt.dpToPx(settingsActivity, 40.0f)));
                TextView textView = new TextView(settingsActivity);
                // Guards against names being shorter than colors, so the label lookup cannot
                // throw.
                textView.setText(index >= 0 && index <= strArr.length - 1 ? strArr[index] : "");
                textView.setTextSize(10.0f);
                textView.setTextColor(LyricHelper.getPanelColor());
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(0, (int) UiUtilsKt.dpToPx(settingsActivity, 4.0f), 0, 0);
                linearLayout2.addView(textView);
                // Each cell is 60dp wide around a 54dp swatch, which leaves room for the centred
                // label; the 6dp right and top margins space out the grid.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) UiUtilsKt.dpToPx(settingsActivity, 60.0f), ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = (int) UiUtilsKt.dpToPx(settingsActivity, 6.0f);
                layoutParams.topMargin = (int) UiUtilsKt.dpToPx(settingsActivity, 6.0f);
                linearLayout.addView(linearLayout2, layoutParams);
                index++;
                column++;
            }
            container.addView(linearLayout);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(settingsActivity).setTitle(str);
        // The grid is wrapped in a ScrollView so that long palettes stay reachable on short
        // screens.
        ScrollView scrollView = new ScrollView(settingsActivity);
        scrollView.addView(container);
        builder.setView(scrollView).setPositiveButton("关闭", new SettingsDialogListener(settingsActivity, 0)).show();
    }
}
