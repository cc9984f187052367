package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.desktop.DesktopActions;
import dev.selsanor.launcher.desktop.DesktopActivity;
import dev.selsanor.launcher.settings.SettingsActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The app drawer: opening it, search, category chips, recent apps, taps and the long-press app menu (issue 6). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class AppDrawerTest {
    static final String MAP = "com.autonavi.amapauto", MUSIC = "cn.kuwo.player", NOTES = "org.example.notes";
    static final List<String> SHORTCUTS = Arrays.asList("小爪 设置", "返回系统桌面", "重启桌面", "切换布局", "单屏放大", "双画");

    DesktopActivity act;

    /** A launcher activity of pkg in Robolectric's package manager. */
    public static void install(String pkg, String label) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        pm.installPackage(pi);
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        ActivityInfo info = pm.addActivityIfNotPresent(cn);
        info.nonLocalizedLabel = label;
        info.applicationInfo = ai;
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(cn, f);
        pm.setApplicationIcon(pkg, new ColorDrawable(label.hashCode()));
    }

    /** Three apps installed, onboarding done, then the desktop as the launcher starts it. */
    static DesktopActivity startDesktop() {
        RuntimeEnvironment.getApplication().getSharedPreferences("onboard", 0).edit().putBoolean("done", true).commit();
        AppDrawer.cachedItems = null;
        AppDrawer.iconCache.clear();
        install(MAP, "高德地图");
        install(MUSIC, "酷我音乐");
        install(NOTES, "Notes");
        return Robolectric.buildActivity(DesktopActivity.class).setup().get();
    }

    @Before
    public void setUp() {
        act = startDesktop();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps are ignored for 120 ms after the drawer opens. */
    public static void later() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        idle();
    }

    static List<View> views(View v) {
        List<View> out = new ArrayList<>();
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    static ViewGroup decor(DesktopActivity act) {
        return (ViewGroup) act.getWindow().getDecorView();
    }

    /** The texts of the grid cells (labels, or the empty-result line). */
    static List<String> grid(AppDrawer d) {
        List<String> out = new ArrayList<>();
        for (View v : views(d.getAppListLayout())) if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        return out;
    }

    /** The grid cell labelled label under root (a vertical clickable cell; recent rows are horizontal). */
    public static View cell(View root, String label) {
        for (View v : views(root)) {
            if (v instanceof TextView && label.equals(((TextView) v).getText().toString()) && v.getParent() instanceof LinearLayout) {
                LinearLayout p = (LinearLayout) v.getParent();
                if (p.isClickable() && p.getOrientation() == LinearLayout.VERTICAL) return p;
            }
        }
        throw new AssertionError("no cell " + label);
    }

    /** The recent column's rows, in order. */
    static List<String> recents(AppDrawer d) {
        List<String> out = new ArrayList<>();
        for (View v : views(d.rootLayout)) {
            if (v instanceof LinearLayout && ((LinearLayout) v).getOrientation() == LinearLayout.HORIZONTAL && v.isClickable()) {
                for (View c : views(v)) if (c instanceof TextView) out.add(((TextView) c).getText().toString());
            }
        }
        return out;
    }

    static View chip(AppDrawer d, String name) {
        for (View v : views(d.rootLayout)) {
            if (v instanceof TextView && name.equals(((TextView) v).getText().toString()) && shadowOf(v).getOnClickListener() instanceof ChipClickListener) return v;
        }
        throw new AssertionError("no chip " + name);
    }

    /** The rows of the open PopupMenuDialog. */
    static List<TextView> menuRows(DesktopActivity act) {
        List<TextView> out = new ArrayList<>();
        for (View v : views(decor(act))) {
            View.OnClickListener l = shadowOf(v).getOnClickListener();
            if (v instanceof TextView && l instanceof ClickRouter && ((ClickRouter) l).kind == 1) out.add((TextView) v);
        }
        return out;
    }

    static List<String> menu(DesktopActivity act) {
        List<String> out = new ArrayList<>();
        for (TextView t : menuRows(act)) out.add(t.getText().toString());
        return out;
    }

    static void pick(DesktopActivity act, String rowPrefix) {
        for (TextView t : menuRows(act)) {
            if (t.getText().toString().startsWith(rowPrefix)) {
                t.performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return;
            }
        }
        throw new AssertionError("no menu row " + rowPrefix + " in " + menu(act));
    }

    AppDrawer openDrawer() {
        act.desktop.onOpenDrawer.execute();
        idle();
        later();
        return act.appDrawer;
    }

    void tap(String label) {
        cell(act.appDrawer.getAppListLayout(), label).performClick();
        idle();
    }

    Intent started() {
        return shadowOf(act).getNextStartedActivity();
    }

    String slotPkg(int slot) {
        SlotContent c = act.desktop.getItemAt(slot);
        return c instanceof AppInfo ? ((AppInfo) c).pkg : null;
    }

    // Job 1

    @Test
    public void dockButtonOpensTheDrawerWithAppsShortcutsAndCountAndItCloses() {
        View paw = null;
        for (View v : views(act.desktop.dockBar)) if (v instanceof PawView) paw = v;
        paw.performClick();
        idle();
        AppDrawer d = act.appDrawer;
        assertTrue(d.isShowing());
        assertSame(decor(act), d.rootLayout.getParent());
        assertEquals("共 9 个", d.getCountLabel().getText().toString());
        List<String> shown = grid(d);
        assertTrue(shown.containsAll(SHORTCUTS));
        assertTrue(shown.containsAll(Arrays.asList("高德地图", "酷我音乐", "Notes")));
        assertEquals(9, shown.size());
        for (View v : views(d.rootLayout)) if (v instanceof CloseButton) v.performClick();
        assertFalse(d.isShowing());
        assertNull(d.rootLayout.getParent());
        // 应用 on the dashboard opens the same drawer again
        new DesktopActions(act, 15).invoke("应用");
        assertTrue(d.isShowing());
        assertSame(d, act.appDrawer);
    }

    @Test
    public void appIconsLoadInTheBackgroundAndUsbCamerasGetADrawnOne() throws Exception {
        AppDrawer d = openDrawer();
        android.widget.ImageView icon = null;
        for (View v : views(cell(d.getAppListLayout(), "Notes"))) if (v instanceof android.widget.ImageView) icon = (android.widget.ImageView) v;
        for (int i = 0; i < 100 && !AppDrawer.iconCache.containsKey(NOTES); i++) {
            Thread.sleep(20);
            idle();
        }
        idle();
        assertNotNull(AppDrawer.iconCache.get(NOTES));
        assertSame(AppDrawer.iconCache.get(NOTES), icon.getDrawable());

        install("org.example.usbcam", "USB 倒车影像");
        install("org.example.cam", "Camera");
        android.widget.ImageView usb = new android.widget.ImageView(act), cam = new android.widget.ImageView(act);
        d.loadAppIcon(usb, "org.example.usbcam");
        d.loadAppIcon(cam, "org.example.cam");
        assertNotNull(usb.getDrawable());
        assertSame(usb.getDrawable(), AppDrawer.iconCache.get("org.example.usbcam"));
        assertNull(cam.getDrawable());
    }

    // Job 2

    @Test
    public void searchFiltersIgnoringCaseAndTheClearButtonResets() {
        AppDrawer d = openDrawer();
        d.getSearchInput().setText("  notes ");
        assertEquals(Arrays.asList("Notes"), grid(d));
        assertEquals("找到 1 个", d.getCountLabel().getText().toString());
        assertEquals(View.VISIBLE, d.clearButton.getVisibility());
        d.getSearchInput().setText("音乐");
        assertEquals(Arrays.asList("酷我音乐"), grid(d));
        d.getSearchInput().setText("xyz");
        assertEquals(Arrays.asList("没有找到「xyz」"), grid(d));
        assertEquals("找到 0 个", d.getCountLabel().getText().toString());
        d.clearButton.performClick();
        assertEquals("", d.getSearchInput().getText().toString());
        assertEquals(9, grid(d).size());
        assertEquals("共 9 个", d.getCountLabel().getText().toString());
        assertEquals(View.INVISIBLE, d.clearButton.getVisibility());
        // a query left over when the drawer closes is gone when it opens again
        d.getSearchInput().setText("notes");
        d.dismissPanel();
        openDrawer();
        assertEquals("", d.searchQuery);
        assertEquals(9, grid(d).size());
    }

    // Job 3

    @Test
    public void chipsSwitchTheShownGroup() {
        AppDrawer d = openDrawer();
        chip(d, "导航").performClick();
        assertEquals("导航", d.selectedCategory);
        assertEquals(Arrays.asList("高德地图"), grid(d));
        chip(d, "音乐").performClick();
        assertEquals(Arrays.asList("酷我音乐"), grid(d));
        chip(d, "工具").performClick();
        assertEquals(Arrays.asList("Notes"), grid(d));
        chip(d, "系统").performClick();
        assertEquals(SHORTCUTS, grid(d));
        chip(d, "视频").performClick();
        assertEquals(Arrays.asList("没有找到「」"), grid(d));
        chip(d, "全部").performClick();
        assertEquals(9, grid(d).size());
        // search works inside the chosen group
        chip(d, "系统").performClick();
        d.getSearchInput().setText("设置");
        assertEquals(Arrays.asList("小爪 设置"), grid(d));
    }

    @Test
    public void recentAppsAreShownFirstInSavedOrder() {
        act.getSharedPreferences("drawer_recent", 0).edit().putString("list", NOTES + ",gone.pkg," + MUSIC).commit();
        AppDrawer d = openDrawer();
        assertEquals(Arrays.asList("Notes", "酷我音乐"), recents(d));
    }

    @Test
    public void withoutRecentsTheFirstAppsFillTheColumn() {
        AppDrawer d = openDrawer();
        assertEquals(Arrays.asList("Notes", "酷我音乐", "高德地图"), recents(d));
    }

    @Test
    public void aTapMovesTheAppToTheFrontOfEightRecents() {
        SharedPreferences recent = act.getSharedPreferences("drawer_recent", 0);
        recent.edit().putString("list", "a1,a2," + MUSIC + ",a4,a5,a6,a7,a8").commit();
        openDrawer();
        tap("酷我音乐");
        assertEquals(MUSIC + ",a1,a2,a4,a5,a6,a7,a8", recent.getString("list", ""));
        openDrawer();
        tap("Notes");
        assertEquals(NOTES + "," + MUSIC + ",a1,a2,a4,a5,a6,a7", recent.getString("list", ""));
        // a shortcut is no recent app
        openDrawer();
        tap("单屏放大");
        assertEquals(NOTES + "," + MUSIC + ",a1,a2,a4,a5,a6,a7", recent.getString("list", ""));
    }

    @Test
    public void aTapRightAfterOpeningIsIgnored() {
        act.desktop.onOpenDrawer.execute();
        idle();
        tap("Notes");
        assertTrue(act.appDrawer.isShowing());
        assertNull(slotPkg(0));
        assertEquals("", act.getSharedPreferences("drawer_recent", 0).getString("list", ""));
    }

    // Job 4

    @Test
    public void tappingAnAppOpensItInASlotAndClosesTheDrawer() {
        AppDrawer d = openDrawer();
        tap("Notes");
        assertFalse(d.isShowing());
        assertEquals(NOTES, slotPkg(0));
        // the only slot holds Notes: another app opens plainly, Notes goes to its slot again
        openDrawer();
        tap("酷我音乐");
        assertEquals(NOTES, slotPkg(0));
        assertEquals(MUSIC, started().getComponent().getPackageName());
        openDrawer();
        tap("Notes");
        assertEquals(NOTES, slotPkg(0));
        assertNull(started());
    }

    @Test
    public void tappingARecentRowOpensTheAppAndClosesTheDrawer() {
        AppDrawer d = openDrawer();
        for (View v : views(d.rootLayout)) {
            if (v instanceof LinearLayout && ((LinearLayout) v).getOrientation() == LinearLayout.HORIZONTAL && v.isClickable()
                    && views(v).get(2) instanceof TextView && "Notes".equals(((TextView) views(v).get(2)).getText().toString())) v.performClick();
        }
        idle();
        assertFalse(d.isShowing());
        assertEquals(NOTES, slotPkg(0));
        assertEquals(NOTES, act.getSharedPreferences("drawer_recent", 0).getString("list", ""));
    }

    @Test
    public void fullscreenModeOpensPlainlyAndAutoForgetsTheDefaultSlot() {
        new DockTask(3, act, NOTES, "Notes").execute();
        assertEquals("全屏", act.getOpenModeLabel(NOTES));
        assertEquals("以后点「Notes」就全屏打开", ShadowToast.getTextOfLatestToast());
        openDrawer();
        tap("Notes");
        assertEquals(NOTES, started().getComponent().getPackageName());
        assertNull(slotPkg(0));

        new SlotLaunchAction(act, NOTES, 0, "Notes", 0).execute();
        assertEquals("1 号窗", act.getOpenModeLabel(NOTES));
        new DockTask(2, act, NOTES, "Notes").execute();
        assertEquals("自动", act.getOpenModeLabel(NOTES));
        assertEquals(-1, act.prefs().getInt(NOTES, -1));
        assertEquals("「Notes」改回自动找位置", ShadowToast.getTextOfLatestToast());
        act.placeItem(0, EmptyContent.INSTANCE);
        openDrawer();
        tap("Notes");
        assertEquals(NOTES, slotPkg(0));
    }

    @Test
    public void tappingShortcutsRunsTheirActions() {
        openDrawer();
        tap("小爪 设置");
        assertEquals(SettingsActivity.class.getName(), started().getComponent().getClassName());
        openDrawer();
        tap("返回系统桌面");
        Intent home = started();
        assertEquals(DesktopActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        openDrawer();
        tap("双画");
        assertEquals(SplitMode.SPLIT_2, act.desktop.getSpec().mode);
        openDrawer();
        tap("双画");
        assertEquals(SplitMode.COLUMNS, act.desktop.getSpec().mode);
        openDrawer();
        tap("单屏放大");
        assertEquals(PresetKind.FOCUS, act.desktop.getSpec().preset);
        openDrawer();
        tap("切换布局");
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("选择布局", shadowOf(picker).getTitle().toString());
        shadowOf(picker).clickOnItem(1);
        assertEquals(SplitMode.SPLIT_3, act.desktop.getSpec().mode);
        openDrawer();
        tap("重启桌面");
        idle();
        assertTrue(DesktopActivity.current != act);
    }

    // Job 5

    @Test
    public void longPressGivesTheAppMenu() {
        AppDrawer d = openDrawer();
        cell(d.getAppListLayout(), "Notes").performLongClick();
        idle();
        List<String> rows = menu(act);
        assertEquals(8, rows.size());
        assertEquals("默认开在 1 号窗（现在：）", rows.get(0));
        assertEquals("默认开在哪…（自动）", rows.get(1));
        assertEquals(Arrays.asList("全屏打开", "加入左侧栏", "关掉它的画中画（腾出这一格）", "从 Dock 移除", "应用详情", "卸载应用"), rows.subList(2, 8));

        pick(act, "加入左侧栏");
        assertTrue(menu(act).isEmpty());
        assertEquals(new DockEntry(NOTES, "Notes"), act.desktop.getSpec().dock.entries.get(0));
        assertEquals("已加入左侧栏第 1 格", ShadowToast.getTextOfLatestToast());

        cell(d.getAppListLayout(), "Notes").performLongClick();
        pick(act, "默认开在 1 号窗");
        assertEquals(NOTES, slotPkg(0));
        assertEquals(0, act.prefs().getInt(NOTES, -1));

        cell(d.getAppListLayout(), "Notes").performLongClick();
        assertEquals("默认开在 1 号窗（现在：Notes）", menu(act).get(0));
        pick(act, "关掉它的画中画");
        assertSame(EmptyContent.INSTANCE, act.desktop.getItemAt(0));

        cell(d.getAppListLayout(), "Notes").performLongClick();
        pick(act, "从 Dock 移除");
        assertEquals(Arrays.asList(new DockEntry("", ""), new DockEntry("", ""), new DockEntry("", ""), new DockEntry("", ""), new DockEntry("", "")),
                act.desktop.getSpec().dock.entries);

        cell(d.getAppListLayout(), "Notes").performLongClick();
        assertEquals("默认开在哪…（1 号窗）", menu(act).get(1));
        pick(act, "默认开在哪");
        AlertDialog modes = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notes", shadowOf(modes).getTitle().toString());
        shadowOf(modes).clickOnItem(2);
        assertEquals("全屏", act.getOpenModeLabel(NOTES));

        cell(d.getAppListLayout(), "Notes").performLongClick();
        pick(act, "全屏打开");
        assertEquals(NOTES, started().getComponent().getPackageName());

        cell(d.getAppListLayout(), "Notes").performLongClick();
        pick(act, "应用详情");
        Intent info = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:" + NOTES, info.getDataString());

        cell(d.getAppListLayout(), "Notes").performLongClick();
        pick(act, "卸载应用");
        Intent delete = started();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + NOTES, delete.getDataString());
    }

    @Test
    public void longPressOnAShortcutOrRightAfterOpeningGivesNoMenu() {
        act.desktop.onOpenDrawer.execute();
        idle();
        cell(act.appDrawer.getAppListLayout(), "Notes").performLongClick();
        assertTrue(menu(act).isEmpty());
        later();
        cell(act.appDrawer.getAppListLayout(), "双画").performLongClick();
        assertTrue(menu(act).isEmpty());
    }
}
