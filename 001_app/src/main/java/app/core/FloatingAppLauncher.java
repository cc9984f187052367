/*
 * Opens an app's launcher activity in a picture-in-picture or freeform window through shell
 * commands and returns the outcome as a TileBase result. createItemView resolves the activity,
 * settles the effective mode and calls launchAndVerify, which launches, polls findTaskInfo until
 * the task shows the expected mode, and retries with force-stops in between. findTaskInfo turns
 * the activity dumpsys text into a WinInfo of display, task id and mode. The notice field is
 * shared across these steps: it is cleared at the start of each launch and filled when the mode is
 * downgraded. The calling thread is blocked by Thread.sleep calls and by shell requests, several
 * of them with a 10000 ms timeout.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.view.ViewGroup;

import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 把一个 App 以画中画或自由窗口（小窗）方式启动：
//  - 先 force-stop，再用 `am start --windowingMode <模式> -n <activity>` 拉起；
//  - 轮询 `dumpsys activity activities`，目标 Task 在 display 0 上且窗口模式对得上才算成功；
//  - 不对就 force-stop 后退避重试，最多 3 次；
//  - 自由窗口成功后用 `am task resize <id> L T R B` 把 Task 调到目标矩形；
//  - 画中画不成就退到自由窗口再试一次。
public final class FloatingAppLauncher implements ItemViewFactory {

  public final Context ctx;
  public final CommandShell shell;
  /**
   * Requested mode, which a single call may downgrade from PIP to FREEFORM without changing this
   * field.
   */
  public final WindowMode mode;

  // 用户该知道的事（如"画中画没真生效"）——启动时清空，降级时填入。
  public volatile String notice = null;

  // ── dumpsys 解析常用正则
  // 例：`Display #0 (HWC display 1): ...`
  public static final TextPattern DISPLAY_ID_PATTERN = new TextPattern("Display #(\\d+)");
  // 例：`* Task{abcdef #173 type=standard A=10045:com.android.x}` 抓 taskId
  public static final TextPattern TASK_ID_PATTERN = new TextPattern("#(\\d+)");
  // 例：`mode=freeform` / `mode=pinned`，任意窗口模式前缀
  public static final TextPattern MODE_PATTERN = new TextPattern("mode=([a-z-]+)");

  public FloatingAppLauncher(Context ctx, CommandShell shell, WindowMode mode) {
    super();
    this.ctx = ctx;
    this.shell = shell;
    this.mode = mode;
    String desc = mode.name().toLowerCase(Locale.ROOT);
  }

  // 把 item 里的 App 放进小窗，返回给调用方展示的结果。
  @Override
  public TileBase createItemView(ViewGroup host, Slot item, Rect shellBounds) {
    try {
      SlotContent content = item.content;
      // Content that is not an AppInfo, including null, yields NoOpResult without touching the
      // shell.
      AppInfo app = content instanceof AppInfo ? (AppInfo) content : null;
      if (app == null) return NoOpResult.INSTANCE;
      if (!this.shell.isEnabled()) {
        return new MessageResult("需要 Shizuku 或 root 才能把「" + app.label + "」放进小窗");
      }
      // Cleared before any launch path, so a notice from an earlier call does not carry over.
      this.notice = null;
      String pkg = app.pkg;
      // 拼出 activity component（toShortString 形式）。launch intent 没带 component 时用 resolveActivity 的结果拼接。
      String comp = null;
      Intent launch = this.ctx.getPackageManager().getLaunchIntentForPackage(pkg);
      if (launch != null) {
        ComponentName component = launch.getComponent();
        if (component != null) {
          comp = component.flattenToShortString();
        } else {
          // Builds "package/fullClassName", which am start -n accepts just as it accepts the
          // shortened form.
          ResolveInfo ri = this.ctx.getPackageManager().resolveActivity(launch, 0);
          if (ri != null) {
            android.content.pm.ActivityInfo activityInfo = ri.activityInfo;
            comp = activityInfo.packageName + "/" + activityInfo.name;
          }
        }
      }
      if (comp == null) {
        return new MessageResult("「" + app.label + "」没有可启动的入口");
      }
      // 打开前先 force-stop 一次，确保是全新启动
      CommandShell.requestDefault(this.shell, "am force-stop " + app.pkg);
      // 稍等让其退干净
      Thread.sleep(250L);
      // 实际生效模式：pip 但 App 没声明画中画 → 退 freeform 并出提示（不抛异常）。
      WindowMode awaiting = this.mode;
      WindowMode requested = WindowMode.PIP;

      WindowMode freeform = WindowMode.FREEFORM;
      // Only a PIP request is checked against the manifest, and FREEFORM goes straight to launch.
      if (awaiting == requested) {
        String pkgPip = app.pkg;
        try {
          android.content.pm.ActivityInfo[] acts = ctx.getPackageManager()
              .getPackageInfo(pkgPip, android.content.pm.PackageManager.GET_ACTIVITIES).activities;
          boolean pip = false;
          if (acts != null) {
            int i = 0;
            int it = acts.length;
            while (true) {
              if (i >= it) break;
              // Any activity whose flags have bit 0x400000 set counts as declaring
              // picture-in-picture, and the first hit ends the scan.
              if ((acts[i].flags & 0x400000) != 0) {
                pip = true;
                break;
              }
              i++;
            }
          }
          if (!pip) {
            this.notice = "「" + app.label + "」没声明画中画，已用浮动小窗打开";
            awaiting = freeform;
          }
        } catch (Exception e) {
          // 包没装等异常按"不支持"降级
          this.notice = "「" + app.label + "」没声明画中画，已用浮动小窗打开";
          awaiting = freeform;
        }
      }
      // 第一次：用解析后的实际模式启动 + 校验
      boolean ok = launchAndVerify(app.pkg, comp, awaiting, shellBounds);
      if (ok) return OkResult.INSTANCE;
      // 第一次失败：pip 失败时退到 freeform 再来一次；freeform 失败就直接给出提示。
      if (awaiting == freeform) {
        // freeform 也走不通 → 给一条明确的提示
        return new MessageResult("系统拒绝把它放进小窗，已改为全屏");
      }
      android.util.Log.i("SelsaNorShell", "pip failed → fallback freeform");
      // The fallback repeats the force-stop and the 250 ms pause, so the freeform attempt also
      // starts from a stopped app.
      CommandShell.requestDefault(this.shell, "am force-stop " + app.pkg);
      Thread.sleep(250L);
      boolean ok2 = launchAndVerify(app.pkg, comp, freeform, shellBounds);
      if (ok2) {
        // On this path notice is still null from the reset, so it is set only when the fallback
        // succeeds.
        this.notice = "画中画没起来，已改成自由窗口";
        return OkResult.INSTANCE;
      }
      // 自由窗口也拒绝了 → 给一条明确的提示。
      return new MessageResult("系统拒绝把它放进小窗，已改为全屏");
    } catch (InterruptedException e) {
      // 接口方法不声明受检异常，原样抛出
      throw sneakyThrow(e);
    }
  }

  // 启动 + 重试 + 用 dumpsys 校验。返回 true 表示窗口形态对了。
  public final boolean launchAndVerify(String pkg, String comp, WindowMode m, Rect bounds) throws InterruptedException {
    // Three attempts at most. After each failure the backoff is attempt × 300 ms, so 300, 600 and
    // then 900 ms, and the last pause also runs before false is returned.
    int attempt = 0;
    while (attempt < 3) {
      // freeform 模式先确保系统打开了自由窗口支持
      if (m == WindowMode.FREEFORM) {
        // Reapplied on every attempt, before each am start.
        shell.request("settings put global enable_freeform_support 1", 10000L);
        shell.request("settings put global force_resizable_activities 1", 10000L);
      }

      String cmd = "am start --windowingMode " + m.value + " -n " + comp;
      ShellResult res = shell.request(cmd, 10000L);
      String out = res.out;

      // 截前 160 个字符并压成一行，用于日志
      String brief = kotlin.text.StringsKt.take(out, 160).replace('\n', ' ');
      android.util.Log.i("SelsaNorShell", "exec[" + attempt + "]: " + cmd + " → " + brief);
      // dumpsys 轮询最多 2.5 秒，直到目标 Task 以期望模式出现；保留最后一次找到的 Task。
      long waitUntil = System.currentTimeMillis() + 2500L;
      WinInfo info = null;
      // Polls about every 220 ms until the 2.5 s deadline. A task seen in the wrong mode is still
      // kept as info, so the log and the check below use the last sighting.
      while (true) {
        if (System.currentTimeMillis() >= waitUntil) break;
        WinInfo found = findTaskInfo(pkg);
        if (found != null) {
          String expectMode;
          int i = m.ordinal();
          if (i == 0) {
            expectMode = "pinned";
          } else if (i == 1) {
            expectMode = "freeform";
          } else {
            throw new InvalidModeException();
          }
          boolean matched = LyricHelper.equalsNullable(found.mode, expectMode);
          info = found;
          // The loop ends early on a mode match alone, and the display is checked only afterwards.
          if (matched) break;
        }
        Thread.sleep(220L);
      }
      android.util.Log.i("SelsaNorShell", "verify[" + attempt + "]: " + info);
      // 校验：displayId 必须是 0，模式字面值必须对得上。
      boolean modeOk = false;
      // Both conditions must hold. A freeform task reported on display 1 ends the polling but
      // fails here.
      if (info != null && info.displayId == 0) {
        String expect;
        int i2 = m.ordinal();
        if (i2 == 0) {
          expect = "pinned";
        } else if (i2 == 1) {
          expect = "freeform";
        } else {
          throw new InvalidModeException();
        }
        modeOk = LyricHelper.equalsNullable(info.mode, expect);
      }
      if (modeOk) {
        // freeform 成功后把 Task 调到目标矩形（四边各外扩 4px）。
        if (m == WindowMode.FREEFORM) {
          // Empty or degenerate bounds skip the resize, and dumpsys is queried again for the
          // current task id. An id of -1 or 0 skips it too.
          if (bounds.width() > 0) {
            WinInfo winInfo = findTaskInfo(pkg);
            if (winInfo != null) {
              int tid = winInfo.taskId;
              Integer id = tid > 0 ? tid : null;
              if (id != null) {
                Rect slot = bounds;
                int id2 = id;
                // For example, bounds (100,200,500,600) and task 173 give "am task resize 173 96
                // 196 504 604".
                String resizeCmd = "am task resize " + id2 + " " + (slot.left - 4) + " " + (slot.top - 4) + " " + (slot.right + 4) + " " + (slot.bottom + 4);
                android.util.Log.i("SelsaNorShell", "pin: " + resizeCmd);
                CommandShell.requestDefault(this.shell, resizeCmd);
              }
            }
          }
        }
        // Reached on success in either mode, whether or not a resize ran.
        dev.selsanor.launcher.overlay.WindowControlNotifier.show(ctx, pkg);
        return true;
      }
      // 失败本次：force-stop 一次、退避 attempt*300ms 继续
      CommandShell.requestDefault(this.shell, "am force-stop " + pkg);
      attempt++;
      Thread.sleep((long) attempt * 300L);
    }
    return false;
  }

  // 在 `dumpsys activity activities` 输出里搜一个 Task token：
  //   - 行带 `Task{` 且含 `A=<uid>:<pkg>`（后跟空格或 `}`）即视为命中
  //   - 其前面最近的 `Display #<id>` 行决定 displayId
  //   - 该 Task 行里的 `mode=<M>` 决定窗口模式
  public final WinInfo findTaskInfo(String pkg) {
    ShellResult result = shell.request("dumpsys activity activities", 10000L);
    // Pattern.quote makes the dots literal, and the lookahead stops prefix hits: "com.a" matches
    // "A=10045:com.a}" but not "A=10045:com.ab ".
    Pattern pkgPattern = Pattern.compile("A=\\d+:" + Pattern.quote(pkg) + "(?=[ }])");
    java.util.List lines = kotlin.text.StringsKt.lines(result.out);
    Iterator iterator = lines.iterator();

    // Stays 0 until the first Display header, so Task lines before any header report display 0.
    int curDisplay = 0;

    while (iterator.hasNext()) {
      String line = (String) iterator.next();
      // 解析 displayId，记下最近一次出现的 `Display #<id>`
      Matcher displayMatcher = ((Pattern) DISPLAY_ID_PATTERN.pattern).matcher(line);
      MatcherSequence m = displayMatcher.find(0) ? new MatcherSequence(displayMatcher, line) : null;
      if (m != null) {
        String s = (String) m.getMatches().get(1);
        curDisplay = Integer.parseInt(s);
      }
      // 找 Task 锚点（既要带 Task{ 又要在该行匹配 A=<uid>:<pkg>）
      if (kotlin.text.StringsKt.contains(line, "Task{", false)) {

        // Returns on the first matching Task line, and later tasks of the same package are
        // ignored.
        if (pkgPattern.matcher(line).find()) {
          // 抽 taskId：紧邻 #<number>。fallback -1 表示未识别。
          Matcher taskMatcher = ((Pattern) TASK_ID_PATTERN.pattern).matcher(line);
          MatcherSequence taskMatch = taskMatcher.find(0) ? new MatcherSequence(taskMatcher, line) : null;
          int taskId = -1;
          if (taskMatch != null) {
            String value = (String) taskMatch.getMatches().get(1);
            Integer cast = value != null ? kotlin.text.StringsKt.toIntOrNull(value) : null;
            taskId = cast != null ? cast : -1;
          }
          // 抽 mode：在该行里找，没有就记为 "?"
          Matcher modeMatcher = ((Pattern) MODE_PATTERN.pattern).matcher(line);
          MatcherSequence mm = modeMatcher.find(0) ? new MatcherSequence(modeMatcher, line) : null;
          // "?" never equals "pinned" or "freeform", so such a task always fails verification.
          String m2 = "?";
          if (mm != null) {
            String value = (String) mm.getMatches().get(1);
            m2 = value != null ? value : "?";
          }
          return new WinInfo(curDisplay, taskId, m2);
        }
      }
    }
    return null;
  }

  @Override
  public void recycle() {
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
