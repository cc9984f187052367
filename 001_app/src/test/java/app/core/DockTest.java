package app.core;

import static app.core.AppDrawerTest.MUSIC;
import static app.core.AppDrawerTest.NOTES;
import static app.core.AppDrawerTest.cell;
import static app.core.AppDrawerTest.decor;
import static app.core.AppDrawerTest.menu;
import static app.core.AppDrawerTest.pick;
import static app.core.AppDrawerTest.startDesktop;
import static app.core.AppDrawerTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The dock: its entries, taps and long-press menu, adding to it, action keys and the dock picker (issue 6). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class DockTest {
    DesktopActivity act;

    @Before
    public void setUp() {
        act = startDesktop();
    }

    static DockEntry blank() {
        return new DockEntry("", "");
    }

    void dock(DockEntry... entries) {
        act.desktop.setDockEntries(new ArrayList<>(Arrays.asList(entries)));
    }

    List<DockEntry> entries() {
        return act.desktop.getSpec().dock.entries;
    }

    /** The dock cell showing key (its tag). */
    View dockItem(String key) {
        for (View v : views(act.desktop.dockBar)) if (key.equals(v.getTag())) return v;
        throw new AssertionError("no dock item " + key);
    }

    void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void longPress(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 2, 0));
        idleFor(950);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 950, MotionEvent.ACTION_UP, 2, 2, 0));
    }

    /** The drawer added last to the window (the dock picker). */
    View picker() {
        ViewGroup decor = decor(act);
        return decor.getChildAt(decor.getChildCount() - 1);
    }

    void pickInDrawer(String label) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        cell(picker(), label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<String> countTexts() {
        List<String> out = new ArrayList<>();
        for (View v : views(picker())) if (v instanceof android.widget.TextView) out.add(((android.widget.TextView) v).getText().toString());
        return out;
    }

    Intent started() {
        return shadowOf(act).getNextStartedActivity();
    }

    // Job 6

    @Test
    public void dockEntriesAreSavedAndTheirTapsOpenAppsOrRunActions() {
        new DockTask(1, act, "Notes", NOTES).execute();
        dock(entries().get(0), new DockEntry("act:SETTINGS", "设置"), new DockEntry("act:DUAL", "双画"));
        idleFor(600);
        DesktopActivity again = Robolectric.buildActivity(DesktopActivity.class).setup().get();
        assertEquals(entries(), again.desktop.getSpec().dock.entries);

        dockItem(NOTES).performClick();
        assertEquals("auto: the first free slot", NOTES, ((AppInfo) act.desktop.getItemAt(0)).pkg);
        dockItem("act:SETTINGS").performClick();
        assertEquals(SettingsActivity.class.getName(), started().getComponent().getClassName());
        dockItem("act:DUAL").performClick();
        assertEquals(SplitMode.SPLIT_2, act.desktop.getSpec().mode);
    }

    @Test
    public void dockActionKeysRunTheirShortcuts() {
        dock(new DockEntry("act:HOME", "主页"), new DockEntry("act:SINGLE", "单屏"), new DockEntry("act:LAYOUT", "布局"), new DockEntry("act:RESTART", "重启"));
        dockItem("act:HOME").performClick();
        assertTrue((started().getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        dockItem("act:SINGLE").performClick();
        assertEquals(PresetKind.FOCUS, act.desktop.getSpec().preset);
        dockItem("act:LAYOUT").performClick();
        assertEquals("选择布局", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        dockItem("act:RESTART").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DesktopActivity.current != act);
    }

    @Test
    public void longPressGivesTheDockMenu() {
        dock(new DockEntry(NOTES, "Notes"), new DockEntry(MUSIC, "酷我音乐"));
        longPress(dockItem(NOTES));
        assertEquals(Arrays.asList("默认开在 1 号窗（现在：空）", "全屏打开（窗口留着）", "默认开在哪…（自动）", "应用详情", "换成别的应用", "清空这一格"), menu(act));

        pick(act, "默认开在 1 号窗");
        assertEquals(NOTES, ((AppInfo) act.desktop.getItemAt(0)).pkg);
        assertEquals(0, act.prefs().getInt(NOTES, -1));

        longPress(dockItem(NOTES));
        pick(act, "全屏打开");
        assertEquals(NOTES, started().getComponent().getPackageName());

        longPress(dockItem(NOTES));
        pick(act, "应用详情");
        Intent info = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:" + NOTES, info.getDataString());

        longPress(dockItem(NOTES));
        pick(act, "默认开在哪");
        AlertDialog modes = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(modes).clickOnItem(1);
        assertEquals("自动", act.getOpenModeLabel(NOTES));

        longPress(dockItem(MUSIC));
        pick(act, "换成别的应用");
        assertTrue(countTexts().contains("共 3 个"));
        pickInDrawer("高德地图");
        assertEquals(new DockEntry("com.autonavi.amapauto", "高德地图"), entries().get(1));
        assertEquals("已换成「高德地图」", ShadowToast.getTextOfLatestToast());

        longPress(dockItem(NOTES));
        pick(act, "清空这一格");
        assertEquals(Arrays.asList(blank(), new DockEntry("com.autonavi.amapauto", "高德地图")), entries());
        assertEquals("已清空这一格", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTapBesideTheItemsOfABottomDockGoesToTheNearestAlongTheBar() {
        dock(new DockEntry(NOTES, "Notes"), new DockEntry("act:SETTINGS", "设置"));
        DockSpec d = act.desktop.getSpec().dock;
        act.applySpec(LayoutSpec.copy(act.desktop.getSpec(), null, 0f, null, 0, null, null, new DockSpec(DockSide.BOTTOM, d.widthPct, d.showLabels, d.entries), false, 1 | 2 | 4 | 8 | 16 | 32 | 1024 | 2048));
        idleFor(10);
        ViewGroup bar = act.desktop.dockBar;
        View last = dockItem("act:SETTINGS");
        assertTrue(bar.getWidth() > last.getRight() + 20);
        float x = last.getRight() + 10, y = bar.getHeight() / 2f; // the bar's empty end, right of 设置
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent opened = started();
        assertNotNull("a tap beside 设置 opens it", opened);
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
        assertNull("Notes stays out of the slots", act.desktop.getItemAt(0) instanceof AppInfo ? ((AppInfo) act.desktop.getItemAt(0)).pkg : null);
    }

    @Test
    public void addingGoesToTheFirstFreeOfSixCellsWithToastsForDuplicateOrFull() {
        dock(new DockEntry(MUSIC, "酷我音乐"), blank(), new DockEntry("act:HOME", "主页"));
        new DockTask(1, act, "Notes", NOTES).execute();
        assertEquals(new DockEntry(NOTES, "Notes"), entries().get(1));
        assertEquals(6, entries().size());
        assertEquals("已加入左侧栏第 2 格", ShadowToast.getTextOfLatestToast());
        new DockTask(1, act, "Notes", NOTES).execute();
        assertEquals("「Notes」已经在左侧栏第 2 格了", ShadowToast.getTextOfLatestToast());
        dock(new DockEntry("a", "A"), new DockEntry("b", "B"), new DockEntry("c", "C"), new DockEntry("d", "D"), new DockEntry("e", "E"), new DockEntry("f", "F"));
        List<DockEntry> full = new ArrayList<>(entries());
        new DockTask(1, act, "Notes", NOTES).execute();
        assertEquals("左侧栏满了：先清掉一格再加", ShadowToast.getTextOfLatestToast());
        assertEquals(full, entries());
    }

    // Job 7

    @Test
    public void dockPickerPlacesAnAppOrAnActionInACell() {
        ViewGroup bar = act.desktop.dockBar;
        View third = bar.getChildAt(2);
        third.performClick();
        pickInDrawer("Notes");
        assertEquals(Arrays.asList(blank(), blank(), new DockEntry(NOTES, "Notes"), blank(), blank(), blank()), entries());
        assertEquals("已加入左侧栏第 3 格", ShadowToast.getTextOfLatestToast());
        assertEquals(NOTES, bar.getChildAt(2).getTag());

        act.desktop.onDockAdd.execute();
        shadowOf(Looper.getMainLooper()).idle();
        pickInDrawer("切换布局");
        assertEquals(new DockEntry("act:LAYOUT", "切换布局"), entries().get(0));
        assertEquals("act:LAYOUT", bar.getChildAt(0).getTag());
    }

    @Test
    public void dockPickerOnAFullDockOnlySaysSo() {
        dock(new DockEntry("a", "A"), new DockEntry("b", "B"), new DockEntry("c", "C"), new DockEntry("d", "D"), new DockEntry("e", "E"), new DockEntry("f", "F"));
        List<DockEntry> full = new ArrayList<>(entries());
        act.showDockPicker(-1);
        pickInDrawer("双画");
        assertEquals("左侧栏满了：先清掉一格再加", ShadowToast.getTextOfLatestToast());
        assertEquals(full, entries());
    }
}
