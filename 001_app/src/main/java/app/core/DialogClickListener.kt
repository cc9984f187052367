/*
 * Routes a dialog click to one of five actions chosen by the integer code, and casts the two
 * untyped slots to whatever that action needs. Code 3 saves a voice wake word, code 2 passes
 * trimmed text to a LineAccessor, code 1 starts an update download, and code 0 applies a picked
 * app to a slot. Any other code passes the clicked index to a LineAccessor. If the code and slot
 * types do not match, a ClassCastException is thrown at click time.
 */
package app.core

import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.widget.EditText

import dev.selsanor.launcher.desktop.DesktopActivity
import dev.selsanor.launcher.desktop.DesktopUpdateReceiver
import dev.selsanor.launcher.settings.SettingsActivity

public class DialogClickListener : DialogInterface.OnClickListener {
    val action: Int
    val first: Any?
    val second: Any?

    constructor(first: Any?, second: Any?, action: Int) {
        this.action = action
        this.first = first
        this.second = second
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (action) {
            3 -> {
                val field = first as EditText
                val settings = second as SettingsActivity
                var word = field.getText().toString().trim()
                // An empty or whitespace-only entry falls back to the built-in default word, so
                // the preference is never stored blank.
                if (word.length == 0) word = "小爪同学"
                settings.getAppState().prefs.edit().putString("voice_wake_word", word).apply()
                // Sends the new word together with the stored enabled flag, which defaults to off
                // when it was never set.
                settings.sendVoiceConfig(word, settings.getAppState().prefs.getBoolean("voice_wake_on", false))
                settings.showToast("唤醒词已改成「" + word + "」")
                settings.showPage("高级功能")
            }
            2 -> (first as LineAccessor).apply2((second as EditText).getText().toString().trim())
            1 -> {
                val activity = first as DesktopActivity
                val apk = second as String
                // This is cleared before the download starts, so it stays cleared even if the
                // enqueue call fails.
                activity.updateShown = false
                runCatching {
                    val downloadId = (activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(
                        DownloadManager.Request(Uri.parse(apk))
                            .setTitle("SelsaNor 新版本")
                            .setDescription("正在下载更新")
                            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "SelsaNor-update.apk")
                    )
                    activity.showToast("正在下载更新，下载完会自动弹出安装")
                    activity.updateDownloadId = downloadId
                    // Register the completion receiver only once
                    if (activity.updateReceiver == null) {
                        val receiver = DesktopUpdateReceiver(activity)
                        activity.updateReceiver = receiver
                        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                        // From Android 13, a receiver registered at runtime must declare its
                        // export flag, while older versions use the two-argument call.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED) else activity.registerReceiver(
                            receiver, filter
                        )
                    }
                }.onFailure {
                    // Any exception from the enqueue call or from registration ends up here and is
                    // shown in a toast instead of crashing.
                    activity.showToast("下载失败：" + it)
                }
            }
            0 -> (first as DesktopActivity).applySlot((second as AppInfo).pkg)
            else -> {
                val onPick = first as LineAccessor
                val settings = second as SettingsActivity
                // Here which is the clicked list index, for example 2 for the third item, and the
                // current page is then shown again so it reflects the choice.
                onPick.apply2(which)
                dialog!!.dismiss()
                settings.showPage(settings.currentPage)
            }
        }
    }
}
