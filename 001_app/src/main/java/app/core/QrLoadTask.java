/*
 * Runnable that fills a QR login view. If the alive holder is still true and both text and url are
 * non-blank, it stores text in token, shows a scan prompt and draws url as a QR bitmap into
 * qrView. Otherwise it writes an error message to status. Every captured value is null-checked
 * inside run, so a null argument fails when the task runs rather than when it is built.
 */
package app.core;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

public final class QrLoadTask implements Runnable {
   public final BooleanHolder alive;
   public final String text;
   public final String url;
   public final TextView status;
   public final ObjectHolder token;
   public final ImageView qrView;
   public final float size;

   public QrLoadTask(BooleanHolder alive, String text, String url, TextView status, ObjectHolder token, ImageView qrView, float size) {
      super();
      this.alive = alive;
      this.text = text;
      this.url = url;
      this.status = status;
      this.token = token;
      this.qrView = qrView;
      this.size = size;
   }

   @Override
   public final void run() {
      float size = this.size;

      final BooleanHolder alive = this.alive;
      LyricHelper.checkParameterNotNull(alive, "$alive");
      final String t = this.text;
      LyricHelper.checkParameterNotNull(t, "$t");
      final String url = this.url;
      LyricHelper.checkParameterNotNull(url, "$url");
      final TextView status = this.status;
      LyricHelper.checkParameterNotNull(status, "$status");
      final ObjectHolder token = this.token;
      LyricHelper.checkParameterNotNull(token, "$token");
      final ImageView qrView = this.qrView;
      LyricHelper.checkParameterNotNull(qrView, "$qrView");
      // A false alive flag makes run do nothing, leaving status, token and the image untouched.
      if (alive.value) {
         if (!StringsKt2.isBlank(t) && !StringsKt2.isBlank(url)) {
            // token is updated before encoding, so it changes even when QR generation later fails.
            token.value = t;
            status.setText("用手机扫码，确认后自动登录");
            try {
               int px = LyricHelper.roundScaled(size, 240);
               com.google.zxing.common.BitMatrix matrix = LyricHelper.encodeQr(url, px, px, null);
               Bitmap bmp = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
               LyricHelper.checkNotNullExpressionValue(bmp, "createBitmap(...)");

               for (int x = 0; x < matrix.getWidth(); ++x) {
                  for (int y = 0; y < matrix.getHeight(); ++y) {
                     // Each set module becomes an opaque black pixel and each clear one white, one
                     // pixel per matrix cell.
                     bmp.setPixel(x, y, matrix.get(x, y) ? -16777216 : -1);
                  }
               }

               qrView.setImageBitmap(bmp);
            } catch (Throwable ignored) {
               // 生成失败时保留原有图像
            }
         } else {
            status.setText("服务器没返回二维码（检查 /api/qrnew.ashx）");
         }
      }
   }
}
