/*
 * Action with two unrelated jobs chosen by mode. Mode 0 opens a single-choice display-size dialog
 * for one app slot; any other mode runs a regex search from a start index. The context, data and
 * index fields hold different types per mode, and execute casts them back, so the constructor used
 * decides which branch is valid.
 */
package app.core;

import android.app.AlertDialog;

import dev.selsanor.launcher.desktop.DesktopActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ScaleDialogTask extends AbstractAction implements Action {
   // 0：应用显示大小对话框；1：从 index 处查找正则匹配
   public final int mode;
   public final Object context;
   public final Object data;
   public final int index;

   public ScaleDialogTask(TextPattern regex, String input, int startIndex) {
      this.mode = 1;
      this.context = regex;
      this.data = input;
      this.index = startIndex;
   }

   public ScaleDialogTask(DesktopActivity context, int index, AppInfo app) {
      this.mode = 0;
      this.context = context;
      this.index = index;
      this.data = app;
   }

   @Override
   public final Object execute() {
      switch (this.mode) {
          case 0: {
              AppInfo app = (AppInfo)this.data;
              String[] labels = new String[]{"跟随系统", "小", "标准", "大", "特大"};
              int[] values = new int[5];
              values[0] = 0;
              DesktopActivity main = (DesktopActivity)this.context;
              // The choices map to 0 and to 0.8, 1, 1.25 and 1.5 times the screen density; at 440
              // dpi that gives 0, 352, 440, 550 and 660.
              int standard = main.getResources().getDisplayMetrics().densityDpi;
              values[1] = (int)((float)standard * 0.8F);
              values[2] = standard;
              values[3] = (int)((float)standard * 1.25F);
              values[4] = (int)((float)standard * 1.5F);
              int idx = kotlin.collections.ArraysKt.indexOf(values, app.dpi);
              // An app.dpi that is not in the list, such as 400 on that screen, preselects the
              // first choice.
              if (idx < 0) idx = 0;
              final int index = this.index;
              AlertDialog dlg = (new AlertDialog.Builder(main))
                      .setTitle("\ufffd?" + (index + 1) + " \ufffd?\u00b7 \u663e\u793a\u5927\u5c0f")
                      .setSingleChoiceItems((CharSequence[])labels, idx, new SlotPickListener(main, index, app, values))
                      .setNegativeButton("返回", new DesktopClickListener(main, index, 0))
                      .create();
              LyricHelper.checkNotNull(dlg);

              main.presentDialog(dlg);
              return ShellChannel.UNIT;
          }
          default: {
              String input = (String)this.data;
              TextPattern regex = (TextPattern)this.context;
              LyricHelper.checkParameterNotNull(input, "input");

              Matcher m = ((Pattern)regex.pattern).matcher(input);
              LyricHelper.checkNotNullExpressionValue(m, "matcher(...)");
              // find(index) resets the matcher and searches from that index; no match returns
              // null, otherwise a MatcherSequence over the input is returned.
              if (!m.find(this.index)) return null;
              return new MatcherSequence(m, input);
          }
      }
   }
}
