/*
 * ScrollView that caps its own measured height while leaving width handling to ScrollView.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

// 高度不超过屏幕高度 74% 的 ScrollView
public final class LimitedScrollView extends ScrollView {
   @Override
   public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // The parent's height spec is discarded; a 2400 px tall screen allows at most 1776 px.
      int m = (int)(getResources().getDisplayMetrics().heightPixels * 0.74F);
      super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(m, View.MeasureSpec.AT_MOST));
   }

   public LimitedScrollView(Context context) {
      super(context);
   }
}
