/*
 * The desktop's pet (PetCare keeps its state per user). Its art is a plain placeholder: one solid
 * round body, dimmed while it sleeps, with its level written on it ("Lv.N", "Zz" when asleep, "?"
 * for a guest). A tap runs the owner's pet action (DesktopAction 10: the login prompt for a guest,
 * else the pet menu).
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public final class PetView extends View {
    public final Paint bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint;

    public PetView(Context context, Action onTap) {
        super(context);
        textPaint = UiUtilsKt.textPaint(UiUtilsKt.dpToPx(context, 13f), 0xFF3A2A12, true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setOnClickListener(v -> onTap.execute());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Context ctx = getContext();
        boolean guest = StringsKt2.isBlank(PetCare.getUserId(ctx));
        boolean asleep = !guest && PetCare.isSleeping(ctx);
        bodyPaint.setColor(asleep ? 0xFFB8A27A : 0xFFFFC266);
        float r = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, bodyPaint);
        String label = guest ? "?" : asleep ? "Zz" : "Lv." + PetCare.levelForPoints(PetCare.prefs(ctx).getInt("feeds", 0));
        canvas.drawText(label, getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
    }
}
