/*
 * First-run screen: lists the permission items with their state; each row opens its permission
 * screen or request (ClickRouter kind 3), and the Done button (ClickRouter kind 2) sets
 * onboard/done and opens the desktop once every required item is granted. The rows are rebuilt in
 * onResume and after a permission request so the states stay current.
 */
package dev.selsanor.launcher.settings;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.core.ClickRouter;
import app.core.MediaListenerHelper;
import app.core.MenuItem;
import app.core.OnboardingPermissionAction;
import app.core.OverlayAndBatteryAction;

import java.util.ArrayList;
import java.util.List;

public final class OnboardingActivity extends Activity {
    public LinearLayout list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(80, 60, 80, 40);
        root.setBackgroundColor(0xFF10151C);
        TextView title = new TextView(this);
        title.setText("开始之前，先开几个权限");
        title.setTextSize(26f);
        title.setTextColor(0xFFEAF6FF);
        title.setPadding(0, 0, 0, 30);
        root.addView(title);
        ScrollView scroll = new ScrollView(this);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        TextView done = new TextView(this);
        done.setText("完成");
        done.setTextSize(20f);
        done.setTextColor(0xFFFFFFFF);
        done.setBackgroundColor(0xFF2F7DF6);
        done.setPadding(40, 24, 40, 24);
        done.setOnClickListener(new ClickRouter(this, done, 2));
        root.addView(done);
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        renderItems();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        renderItems();
    }

    /** One row per permission item: title, state and description; a tap runs the item's action. */
    public void renderItems() {
        list.removeAllViews();
        for (MenuItem item : buildPermissionItems()) {
            TextView row = new TextView(this);
            row.setText(item.title + (item.required ? "（必需）" : "（可选）") + "  " + (item.ok ? "已开启" : "去开启") + "\n" + item.description);
            row.setTextSize(17f);
            row.setTextColor(item.ok ? 0xFF8FD694 : 0xFFEAF6FF);
            row.setPadding(0, 18, 0, 18);
            row.setOnClickListener(new ClickRouter(row, item, 3));
            list.addView(row);
        }
    }

    /** The permission items in order, each with its current state. */
    public List<MenuItem> buildPermissionItems() {
        String pkg = getPackageName();
        boolean media = checkSelfPermission(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? "android.permission.READ_MEDIA_AUDIO" : "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
        boolean notify = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED;
        String services = Settings.Secure.getString(getContentResolver(), "enabled_accessibility_services");
        boolean access = services != null && services.contains(pkg + "/");
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        boolean battery = pm != null && pm.isIgnoringBatteryOptimizations(pkg);
        List<MenuItem> items = new ArrayList<>();
        items.add(new MenuItem("通知使用权", "读取正在播放的音乐和歌词", true, MediaListenerHelper.isListenerAccessGranted(this), new OnboardingPermissionAction(this, 0)));
        items.add(new MenuItem("读取音频", "读取本地音乐和歌词文件", false, media, new OnboardingPermissionAction(this, 1)));
        items.add(new MenuItem("通知", "显示下载和安装进度", false, notify, new OnboardingPermissionAction(this, 2)));
        items.add(new MenuItem("无障碍", "方向盘按键映射和歌词读取", false, access, new OnboardingPermissionAction(this, 3)));
        items.add(new MenuItem("悬浮窗", "悬浮歌词和悬浮球", true, Settings.canDrawOverlays(this), new OverlayAndBatteryAction(this, pkg, 0)));
        items.add(new MenuItem("忽略电池优化", "防止后台被系统杀掉", false, battery, new OverlayAndBatteryAction(this, pkg, 1)));
        return items;
    }
}
