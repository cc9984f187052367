/*
 * Static helpers for converting dp to pixels against a DesktopView's context, building a colored
 * Paint, persisting a boolean preference, and decrementing a non-zero number.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;

public abstract class UiUtils {
  public static float readDimen(dev.selsanor.launcher.desktop.DesktopView desktop, String message, float dp) {
    Context context = desktop.getContext();
    // The string argument serves only as the failure message for a null context.
    LyricHelper.requireNonNullMessage(context, message);
    return UiUtilsKt.dpToPx(context, dp);
  }

  public static float readDimenOffset(dev.selsanor.launcher.desktop.DesktopView desktop, String message, float dp, float extra) {
    Context context = desktop.getContext();
    LyricHelper.requireNonNullMessage(context, message);
    return UiUtilsKt.dpToPx(context, dp) + extra;
  }

  public static Paint createPaint(int flags, int color) {
    Paint paint = new Paint(flags);
    paint.setColor(color);
    return paint;
  }

  public static void putBoolean(SharedPreferences settings, String key, boolean value) {
    // apply updates memory at once and writes to disk asynchronously, so no result is returned.
    settings.edit().putBoolean(key, value).apply();
  }

  public static int minusOne(int number) {
    // throw null raises NullPointerException; versionFor relies on this to reject 0.
    if (number == 0) {
      throw null;
    }
    return number - 1;
  }
}
