/*
 * Handles a settings dialog click by the action code fixed at construction: 1 resets the app
 * config and restarts the app, 0 redisplays the current settings page, and any other value starts
 * a forced weather refresh.
 */
package app.core

import android.content.DialogInterface
import android.content.Intent

import dev.selsanor.launcher.SelsaNorApp
import dev.selsanor.launcher.settings.SettingsActivity

public class SettingsDialogListener : DialogInterface.OnClickListener {
    val activity: SettingsActivity
    val action: Int

    constructor(activity: SettingsActivity, action: Int) {
        this.activity = activity
        this.action = action
    }

    override fun onClick(di: DialogInterface?, which: Int) {
        // The which argument is ignored, so every button of the dialog does the same thing.
        when (action) {
            1 -> {
                // Each step has its own try, so a failure in one still lets the restart go ahead.
                try {
                    (activity.getApplication() as SelsaNorApp).getConfig().resetAll()
                } catch (_: Throwable) {}
                try {
                    activity.showToast("已恢复出厂设置，正在重启桌面…")
                } catch (_: Throwable) {}
                try {
                    activity.finishAffinity()
                } catch (_: Throwable) {}
                // Relaunch the app in a fresh task, then end this process
                val launchIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName())
                // With no launch intent the process is still killed, and the app is not started
                // again.
                if (launchIntent != null) {
                    launchIntent.addFlags((Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    activity.startActivity(launchIntent)
                }
                android.os.Process.killProcess(android.os.Process.myPid())
            }
            0 -> activity.showPage(activity.currentPage)
            else -> {
                ShellChannel.refreshWeather(true)
                activity.showToast("正在刷新天气…")
            }
        }
    }
}
