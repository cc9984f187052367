/*
 * Each instance carries one captured target and one integer, and run reads both according to
 * taskKind. Kind 0 sends two window manager commands for a display and only logs a warning if they
 * fail. Kind 1 fetches a payment order on the calling thread and posts the response, or null on
 * failure, to the PayActivity's UI thread. Other kinds write progress text into a TextView, so
 * that branch has to run on the UI thread.
 */
package app.core;

import android.util.Log;
import android.widget.TextView;

import dev.selsanor.launcher.SelsaNorApp;
import dev.selsanor.launcher.account.PayActivity;
import dev.selsanor.launcher.settings.SettingsActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

// 按 taskKind 分派的 Runnable:
// 0 锁定虚拟显示器方向, 1 创建支付订单, 其他 更新下载进度显示.

public final class RunnableTask implements Runnable {
    /**
     * Chooses the branch in run: 0, 1, or any other value for the progress update.
     */
    public final int taskKind;

    /**
     * 捕获的对象 (按 taskKind 为 DisplayAttacher / PayActivity / TextView)
     */
    public final Object target;

    /**
     * 显示器 ID / 天数 / 下载进度
     */
    public final int arg;

    public RunnableTask(final Object target, final int arg, final int taskKind) {
        this.taskKind = taskKind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (this.taskKind) {
            case 0: {
                int displayId = this.arg;
                DisplayAttacher displayAttacher = (DisplayAttacher) this.target;
                LyricHelper.checkParameterNotNull(displayAttacher, "this$0");
                Object result;
                try {
                    SelsaNorApp app = SelsaNorApp.instance;
                    CommandShell shell = LyricHelper.appOf(displayAttacher.activity).getShell();
                    // The ignore-orientation request is sent before the rotation lock for the same
                    // display. For display 5 the commands are "wm set-ignore-orientation-request
                    // -d 5 true" and then "wm user-rotation -d 5 lock 0".
                    shell.request("wm set-ignore-orientation-request -d " + displayId + " true", 10000L);
                    shell.request("wm user-rotation -d " + displayId + " lock 0", 10000L);
                    // The return value of Log.i becomes the success result, so anything that is
                    // not a Failure counts as success below.
                    result = Log.i("SelsaNorVD", "orientation locked for display #" + displayId + " (ignore + lock 0)");
                } catch (Throwable th) {
                    result = new Failure(th);
                }
                // A failure to obtain the shell or run either command is only logged; nothing is
                // retried or rethrown.
                Throwable exceptionOrNull = Result2.exceptionOrNull(result);
                if (exceptionOrNull != null) {
                    Log.w("SelsaNorVD", "ignore-orientation failed: " + exceptionOrNull.getMessage());
                }
                return;
            }
            case 1: {
                int days = this.arg;
                int foreverDays = PayActivity.FOREVER_DAYS;
                PayActivity payActivity = (PayActivity) this.target;
                LyricHelper.checkParameterNotNull(payActivity, "this$0");
                Object result;
                try {
                    // The login token is URL-encoded as UTF-8 so that characters such as '&' or
                    // '=' cannot break the query, while days is appended as a plain integer. For
                    // example, 30 gives "days=30&token=...". The network call runs on the calling
                    // thread, so this task has to be run off the main thread.
                    InputStream openStream = new URL("http://203.0.113.10/api/pay.ashx?action=create&days=" + days + "&token=" + URLEncoder.encode(payActivity.getSession().getLoginToken(), "UTF-8")).openStream();
                    LyricHelper.requireNonNullMessage(openStream, "openStream(...)");
                    InputStreamReader inputStreamReader = new InputStreamReader(openStream, Charsets2.UTF_8);
                    result = UiUtilsKt.readAll(new BufferedReader(inputStreamReader, 8192));
                } catch (Throwable th) {
                    result = new Failure(th);
                }
                // Any exception in the try block collapses to a null response, which DesktopTask
                // kind 6 receives on the UI thread.
                String response = (String) (result instanceof Failure ? null : result);
                payActivity.runOnUiThread(new app.desktop.DesktopTask(payActivity, response, 6));
                return;
            }
            default: {
                int flag = SettingsActivity.defaultFlag;
                TextView textView = (TextView) this.target;
                LyricHelper.checkParameterNotNull(textView, "$state");
                // The integer is shown as given; for example, 42 displays "下载中 42%".
                textView.setText("下载中 " + this.arg + "%");
                return;
            }
        }
    }
}
