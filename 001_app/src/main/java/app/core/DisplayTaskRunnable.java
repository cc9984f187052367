/*
 * Deferred task for one virtual-display holder, where kind selects the action on the captured
 * DisplayAttacher. Kinds 0, 2, 3 and 4 call verifyWindow, and kind 5 calls launchApp. Kind 1 finds
 * the running task of the holder's package and calls setTaskResizeable on the activity task
 * service by reflection. Kind 6 and the default re-attach check act only while the holder is still
 * the one stored in slots for its slot. The re-attach check can force-stop the package and
 * post a kind 6 task to relaunch it.
 */
package app.core;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Iterator;

public final class DisplayTaskRunnable implements Runnable {
  public final int kind;
  public final DisplayAttacher manager;
  public final VirtualDisplayState holder;

  /**
   * kind is the last argument; the re-attach path reuses this constructor to create a kind 6 task.
   */
  public DisplayTaskRunnable(DisplayAttacher manager, VirtualDisplayState holder, int kind) {
    this.kind = kind;
    this.manager = manager;
    this.holder = holder;
  }

  @Override
  public final void run() {
    DisplayAttacher manager = this.manager;
    switch (this.kind) {
      case 0: {
        LyricHelper.checkParameterNotNull(manager, "this$0");
        VirtualDisplayState holder = this.holder;
        LyricHelper.checkParameterNotNull(holder, "$holder");
        manager.verifyWindow(holder);
        return;
      }
      case 1: {
        LyricHelper.checkParameterNotNull(manager, "this$0");
        VirtualDisplayState holder2 = this.holder;
        LyricHelper.checkParameterNotNull(holder2, "$holder");
        Object result;
        try {
          Object systemService = manager.activity.getSystemService(ActivityManager.class);
          // At most 60 running tasks are examined, so a package whose task is not among them is
          // treated as absent.
          Iterable tasks = ((ActivityManager) systemService).getRunningTasks(60);
          LyricHelper.requireNonNullMessage(tasks, "getRunningTasks(...)");
          String pkg = holder2.packageName;
          // Find the task whose base or top activity belongs to the package
          ActivityManager.RunningTaskInfo taskInfo = null;
          // The first matching task wins, and within a task the base activity is checked before
          // the top one; a null component yields a null package name.
          Iterator tIt = tasks.iterator();
          while (tIt.hasNext()) {
            ActivityManager.RunningTaskInfo cur = (ActivityManager.RunningTaskInfo) tIt.next();
            ComponentName baseActivity = cur.baseActivity;
            String baseName = baseActivity != null ? baseActivity.getPackageName() : null;
            if (LyricHelper.equalsNullable(baseName, pkg)) {
              taskInfo = cur;
              break;
            }
            ComponentName topActivity = cur.topActivity;
            String topName = topActivity != null ? topActivity.getPackageName() : null;
            if (LyricHelper.equalsNullable(topName, pkg)) {
              taskInfo = cur;
              break;
            }
          }
          ActivityManager.RunningTaskInfo target = taskInfo;
          // No matching task ends the run silently, with nothing logged.
          if (target == null) return;
          Object service = DisplayAttacher.getActivityTaskService();
          if (service == null) {
            Log.w("SelsaNorVD", "拿不到 ActivityTaskManager，" + pkg + " 只能靠 global 开关");
            return;
          }
          Method[] methods = service.getClass().getMethods();
          LyricHelper.requireNonNullMessage(methods, "getMethods(...)");
          // Hidden API looked up by reflection
          Method setTaskResizeable = null;
          // The first public method with this name and two parameters is used, whatever its
          // parameter types; if none is found the run ends silently.
          for (Method candidate : methods) {
            if (LyricHelper.equalsNullable(candidate.getName(), "setTaskResizeable")
                && candidate.getParameterTypes().length == 2) {
              setTaskResizeable = candidate;
              break;
            }
          }
          if (setTaskResizeable == null) return;
          // Method.invoke wraps exceptions thrown by the target in InvocationTargetException, so
          // that class name is what the failure log shows.
          setTaskResizeable.invoke(service, new Object[]{target.id, 3});
          result = Log.i("SelsaNorVD", "setTaskResizeable(" + target.id + ", 3) ok for " + pkg);
        } catch (Throwable t) {
          result = new Failure(t);
        }
        Throwable fail = Result2.exceptionOrNull(result);
        if (fail != null) {
            Log.w("SelsaNorVD", "setTaskResizeable failed: " + fail.getClass().getSimpleName() + " " + fail.getMessage());
        }
        return;
      }
      case 2: {
        LyricHelper.checkParameterNotNull(manager, "this$0");
        VirtualDisplayState holder = this.holder;
        LyricHelper.checkParameterNotNull(holder, "$holder");
        manager.verifyWindow(holder);
        return;
      }
      case 3: {
        LyricHelper.checkParameterNotNull(manager, "this$0");
        VirtualDisplayState holder = this.holder;
        LyricHelper.checkParameterNotNull(holder, "$holder");
        manager.verifyWindow(holder);
        return;
      }
      case 4: {
        LyricHelper.checkParameterNotNull(manager, "this$0");
        VirtualDisplayState holder = this.holder;
        LyricHelper.checkParameterNotNull(holder, "$holder");
        manager.verifyWindow(holder);
        return;
      }
      case 5: {
        LyricHelper.checkParameterNotNull(manager, "this$0");
        VirtualDisplayState holder = this.holder;
        LyricHelper.checkParameterNotNull(holder, "$holder");
        manager.launchApp(holder);
        return;
      }
      case 6: {
        LyricHelper.checkParameterNotNull(manager, "this$0");
        VirtualDisplayState holder3 = this.holder;
        LyricHelper.checkParameterNotNull(holder3, "$holder");
        // The identity check skips a holder that was replaced or removed for this display after
        // the task was posted.
        if (manager.slots.get(holder3.slot) == holder3) {
          try {
            manager.launchApp(holder3);
            return;
          } catch (Throwable th) {
            // Launch failures are swallowed, so the delayed relaunch never throws out of run.
            return;
          }
        }
        return;
      }
      default: {
        LyricHelper.checkParameterNotNull(manager, "this$0");
        VirtualDisplayState holder4 = this.holder;
        LyricHelper.checkParameterNotNull(holder4, "$holder");
        if (manager.slots.get(holder4.slot) == holder4) {
          String packageName = holder4.packageName;
          int displayId = manager.findDisplayOfPackage(packageName);
          // Nothing happens when the package's display equals holder4.displayId, which the log
          // reports as the wanted display.
          if (displayId != holder4.displayId) {
            if (displayId < 0) {
              Log.w("SelsaNorVD", "re-attach：" + packageName + " 任务已不在，重新拉起");
              // active is cleared before relaunching, and a failed launch is ignored, which leaves
              // it false.
              holder4.active = false;
              try {
                manager.launchApp(holder4);
              } catch (Throwable t) {
              }
            } else {
              Log.w("SelsaNorVD", "re-attach：" + packageName + " 跑到 display " + displayId + "（want " + holder4.displayId + "），重嵌");
              try {
                // A failing forceStop is ignored, and the delayed relaunch is still posted.
                manager.forceStop(packageName);
              } catch (Throwable t1) {
              }
              holder4.active = false;
              // The kind 6 task posted 500 ms later relaunches only if this holder is still
              // registered for its display.
              manager.handler.postDelayed(new DisplayTaskRunnable(manager, holder4, 6), 500L);
            }
          }
        }
      }
    }
  }
}
