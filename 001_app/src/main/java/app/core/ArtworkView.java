/*
 * The desktop's small cover of the playing track: draws cachedArtwork in a rounded square framed
 * in the tint (or the accent colour while tint is null). DesktopTask kind 2 sets state and, when
 * the artwork changes, cachedArtwork and a null tint. Nothing is drawn without artwork.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

public final class ArtworkView extends View {
    public Bitmap cachedArtwork;
    public Integer tint;
    public Snapshot state = new Snapshot();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public ArtworkView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap art = cachedArtwork;
        if (art == null || art.isRecycled() || getWidth() <= 0) return;
        float r = UiUtilsKt.dpToPx(getContext(), 12f);
        RectF box = new RectF(0, 0, getWidth(), getHeight());
        Path clip = new Path();
        clip.addRoundRect(box, r, r, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        canvas.drawBitmap(art, null, box, paint);
        canvas.restore();
        Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(UiUtilsKt.dpToPx(getContext(), 2f));
        stroke.setColor(tint != null ? tint : LyricHelper.getAccentColor());
        canvas.drawRoundRect(box, r, r, stroke);
    }
}
