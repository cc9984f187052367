package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.DisplayInfo;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import dev.selsanor.launcher.desktop.DesktopActivity;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Apps inside desktop slots on virtual displays: open, escape and pin, touch, slot menu, display size, default slots, resize and release (issue 5). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class DisplayAttacherTest {
    static final String MAP = "com.autonavi.amapauto", NOTES = "org.example.notes";

    private final File deviceLog = new File(System.getenv("STUB_LOG"));
    private ActivityController<DesktopActivity> controller;
    private DesktopActivity act;

    @Before
    public void setUp() {
        deviceLog.delete();
        RuntimeEnvironment.getApplication().getSharedPreferences("onboard", 0).edit().putBoolean("done", true).commit();
        AppDrawer.cachedItems = null;
        AppDrawerTest.install(MAP, "高德地图");
        AppDrawerTest.install(NOTES, "Notes");
        start();
    }

    private void start() {
        controller = Robolectric.buildActivity(DesktopActivity.class).setup();
        act = controller.get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Robolectric's holder never creates a surface: run the holder's callbacks as the platform would, with a surface. */
    static void surfaceCreated(SurfaceView sv) {
        SurfaceHolder fake = ((ShadowSurfaceView) Shadow.extract(sv)).getFakeSurfaceHolder();
        Surface surface = new Surface();
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[]{SurfaceHolder.class},
                (p, m, a) -> m.getName().equals("getSurface") ? surface : m.invoke(fake, a));
        for (SurfaceHolder.Callback cb : new ArrayList<>(((ShadowSurfaceView) Shadow.extract(sv)).getFakeSurfaceHolder().getCallbacks())) {
            cb.surfaceCreated(holder);
        }
    }

    static void surfaceDestroyed(SurfaceView sv) {
        ShadowSurfaceView.FakeSurfaceHolder fake = ((ShadowSurfaceView) Shadow.extract(sv)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : new ArrayList<>(fake.getCallbacks())) cb.surfaceDestroyed(fake);
    }

    /** The slot's SurfaceView, its display made (surfaceCreated), and that display. */
    private Display embed(int slot) {
        SurfaceView sv = act.desktop.surfaces.get(slot);
        assertNotNull("no surface in slot " + slot, sv);
        surfaceCreated(sv);
        return display(slot);
    }

    private Display display(int slot) {
        int id = act.surfaceManager().displayIdAt(slot);
        return id < 0 ? null : act.getSystemService(DisplayManager.class).getDisplay(id);
    }

    static DisplayInfo info(Display d) {
        DisplayInfo info = new DisplayInfo();
        d.getDisplayInfo(info);
        return info;
    }

    /** The next activity the desktop started for pkg (others skipped). */
    private ShadowActivity.IntentForResult started(String pkg) {
        ShadowActivity.IntentForResult r;
        while ((r = shadowOf(act).getNextStartedActivityForResult()) != null) {
            if (r.intent.getComponent() != null && pkg.equals(r.intent.getComponent().getPackageName())) return r;
        }
        return null;
    }

    static int launchDisplay(ShadowActivity.IntentForResult r) {
        return r.options.getInt("android.activity.launchDisplayId", -1);
    }

    /** Waits (bounded) for a line starting with prefix in the device log, from a background thread. */
    private String deviceLine(String prefix) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (deviceLog.exists()) {
                for (String line : Files.readAllLines(deviceLog.toPath())) if (line.startsWith(prefix)) return line;
            }
            Thread.sleep(25);
            idle();
        }
        return null;
    }

    /** The app's only task runs on display id (the stand-in for the system's task list). */
    private void taskOn(String pkg, int displayId) {
        ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
        t.baseActivity = new ComponentName(pkg, pkg + ".Main");
        t.topActivity = t.baseActivity;
        t.displayId = displayId;
        shadowOf(act.getSystemService(ActivityManager.class)).setTasks(Arrays.asList(t));
    }

    private void menu(int slot, int item) {
        act.showSlotMenu(slot);
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    /** Taps the drawer cell labelled label (after the drawer's 120 ms tap guard). */
    private void tapDrawerCell(String label) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        idle();
        for (View v : AppDrawerTest.views(act.getWindow().getDecorView())) {
            if (v instanceof TextView && label.equals(((TextView) v).getText().toString()) && v.getParent() instanceof LinearLayout
                    && ((View) v.getParent()).isClickable()) {
                ((View) v.getParent()).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no drawer cell " + label);
    }

    private void touch(SurfaceView sv, long down, int action, float x, float y, long at) {
        MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
        sv.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void openingAnAppInASlotMakesItsDisplayAndStartsTheAppThere() throws Exception {
        act.setSplitMode(SplitMode.SPLIT_2);
        idle();
        new SlotLaunchAction(act, MAP, 1, "高德地图", 1).execute();
        assertTrue(ShadowToast.showedToast("已放入 2 号窗：高德地图"));
        idle();
        SurfaceView sv = act.desktop.surfaces.get(1);
        assertTrue(sv.getWidth() > 0);
        Display d = embed(1);
        assertEquals("selsanor-col-1", d.getName());
        DisplayInfo info = info(d);
        assertEquals(sv.getWidth(), info.logicalWidth);
        assertEquals(sv.getHeight(), info.logicalHeight);
        assertEquals(act.getResources().getDisplayMetrics().densityDpi, info.logicalDensityDpi);
        // VIRTUAL_DISPLAY_FLAG_TRUSTED (1024) shows as Display.FLAG_TRUSTED; PUBLIC (1) leaves it not private
        assertTrue((d.getFlags() & Display.FLAG_TRUSTED) != 0);
        assertEquals(0, d.getFlags() & Display.FLAG_PRIVATE);

        ShadowActivity.IntentForResult r = started(MAP);
        assertNotNull(r);
        assertEquals(d.getDisplayId(), launchDisplay(r));
        assertTrue((r.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((r.intent.getFlags() & Intent.FLAG_ACTIVITY_MULTIPLE_TASK) != 0);
        assertEquals("wm set-ignore-orientation-request -d " + d.getDisplayId() + " true", deviceLine("wm set-ignore"));
        assertEquals("wm user-rotation -d " + d.getDisplayId() + " lock 0", deviceLine("wm user-rotation"));

        // an app that stays on its display is left alone through every check
        taskOn(MAP, d.getDisplayId());
        idleFor(9000);
        assertNull(act.embedRetries.get(1));
        assertTrue(act.desktop.surfaces.containsKey(1));
        assertNull(started(MAP));
    }

    @Test
    public void anAppThatEscapesItsSlotIsRetriedTwiceThenPinnedToItsCard() {
        act.setSplitMode(SplitMode.SPLIT_3);
        idle();
        new SlotLaunchAction(act, MAP, 1, "高德地图", 1).execute();
        idle();
        taskOn(MAP, 0);
        List<Integer> displays = new ArrayList<>();
        for (int attempt = 1; attempt <= 3; attempt++) {
            Display d = embed(1);
            displays.add(d.getDisplayId());
            assertEquals(d.getDisplayId(), launchDisplay(started(MAP)));
            idleFor(1500);
            // the check finds the app on display 0: its display goes, the card shows again
            assertFalse(act.desktop.surfaces.containsKey(1));
            assertNull(act.getSystemService(DisplayManager.class).getDisplay(d.getDisplayId()));
            if (attempt < 3) {
                assertEquals(Integer.valueOf(attempt), act.embedRetries.get(1));
                assertEquals("「高德地图」跑出来了，正在塞回格子", ShadowToast.getTextOfLatestToast());
                idleFor(2500);
            }
        }
        assertEquals(3, displays.stream().distinct().count());
        assertEquals("「高德地图」不支持嵌进格子（已留在卡片上）", ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(2), act.embedRetries.get(1));
        assertTrue(act.desktop.stayOnCard.contains(1));
        idleFor(10000);
        assertFalse(act.desktop.surfaces.containsKey(1));
        assertNull(started(MAP));
        assertTrue(act.desktop.getItemAt(1) instanceof AppInfo);
    }

    @Test
    public void theCardsReloadAfterAGiveUpPutsTheAppBackInItsSlot() {
        act.setSplitMode(SplitMode.SPLIT_3);
        idle();
        new SlotLaunchAction(act, MAP, 1, "高德地图", 1).execute();
        idle();
        taskOn(MAP, 0);
        for (int attempt = 1; attempt <= 3; attempt++) {
            embed(1);
            started(MAP);
            idleFor(1500);
            if (attempt < 3) idleFor(2500);
        }
        assertEquals("「高德地图」不支持嵌进格子（已留在卡片上）", ShadowToast.getTextOfLatestToast());
        WindowCard card = act.desktop.cards.get(1);
        card.setFailed(true);
        ArrayList<View> reload = new ArrayList<>();
        card.findViewsWithText(reload, "重新载入", View.FIND_VIEWS_WITH_TEXT);
        reload.get(reload.size() - 1).performClick();
        idleFor(700);
        assertEquals("已放入 2 号窗：高德地图", ShadowToast.getTextOfLatestToast());
        assertFalse(act.desktop.stayOnCard.contains(1));
        Display d = embed(1);
        assertEquals(d.getDisplayId(), launchDisplay(started(MAP)));
        assertNull(act.embedRetries.get(1));
    }

    @Test
    public void aSurfaceMadeAgainKeepsItsDisplayAndPutsBackAnAppFoundElsewhere() throws Exception {
        act.setSplitMode(SplitMode.SPLIT_2);
        idle();
        new SlotLaunchAction(act, MAP, 1, "高德地图", 1).execute();
        idle();
        Display d = embed(1);
        started(MAP);
        taskOn(MAP, d.getDisplayId());
        idleFor(9000);
        // the surface goes and comes back (the display and its app outlive it)
        SurfaceView sv = act.desktop.surfaces.get(1);
        surfaceDestroyed(sv);
        assertNotNull(act.getSystemService(DisplayManager.class).getDisplay(d.getDisplayId()));
        taskOn(MAP, 0);
        assertEquals(d.getDisplayId(), embed(1).getDisplayId());
        idleFor(1200);
        assertEquals("am force-stop " + MAP, deviceLine("am force-stop"));
        assertNull(started(MAP));
        idleFor(500);
        assertEquals(d.getDisplayId(), launchDisplay(started(MAP)));
        assertNull(act.embedRetries.get(1));
    }

    @Test
    public void touchesInASlotAreScaledToTheDisplayAndSentThroughThePrivilegedShell() throws Exception {
        // nine small slots: a slot lower than 240 px gets a display 240 px high
        act.setSplitMode(SplitMode.GRID_9);
        idle();
        new SlotLaunchAction(act, MAP, 0, "高德地图", 1).execute();
        Display d = embed(0);
        idle();
        SurfaceView sv = act.desktop.surfaces.get(0);
        assertTrue(sv.getHeight() > 0 && sv.getHeight() < 240);
        DisplayInfo info = info(d);
        assertEquals(240, info.logicalHeight);
        float sx = (float) info.logicalWidth / sv.getWidth(), sy = 240f / sv.getHeight();
        int id = d.getDisplayId();

        long t = SystemClock.uptimeMillis();
        touch(sv, t, MotionEvent.ACTION_DOWN, 100, 40, t);
        touch(sv, t, MotionEvent.ACTION_UP, 101, 40, t + 80);
        assertEquals("input -d " + id + " tap " + (int) (101 * sx) + " " + (int) (40 * sy), deviceLine("input"));
        deviceLog.delete();

        // held in place: a long press (a 900 ms swipe on the spot)
        touch(sv, t + 1000, MotionEvent.ACTION_DOWN, 50, 20, t + 1000);
        touch(sv, t + 1000, MotionEvent.ACTION_MOVE, 52, 21, t + 1300);
        touch(sv, t + 1000, MotionEvent.ACTION_UP, 52, 21, t + 1600);
        assertEquals("input -d " + id + " swipe " + (int) (52 * sx) + " " + (int) (21 * sy) + " " + (int) (52 * sx) + " " + (int) (21 * sy) + " 900", deviceLine("input"));
        deviceLog.delete();

        // a drag: a swipe from the down point, as long as the gesture (at least 120 ms)
        touch(sv, t + 3000, MotionEvent.ACTION_DOWN, 10, 10, t + 3000);
        touch(sv, t + 3000, MotionEvent.ACTION_UP, 200, 60, t + 3050);
        assertEquals("input -d " + id + " swipe " + (int) (10 * sx) + " " + (int) (10 * sy) + " " + (int) (200 * sx) + " " + (int) (60 * sy) + " 120", deviceLine("input"));
    }

    @Test
    public void slotMenuSwapsPutsAnAppOrAWidgetAndClears() throws Exception {
        act.setSplitMode(SplitMode.SPLIT_3);
        idle();
        SlotContent first = act.desktop.getItemAt(0);
        assertFalse(first instanceof AppInfo);
        new SlotLaunchAction(act, MAP, 2, "高德地图", 1).execute();
        idle();
        // swap with slot 0 (1 号窗): the app and its display move to slot 0
        menu(2, 0);
        assertEquals(MAP, ((AppInfo) act.desktop.getItemAt(0)).pkg);
        assertEquals(first, act.desktop.getItemAt(2));
        assertTrue(act.desktop.surfaces.containsKey(0));
        assertFalse(act.desktop.surfaces.containsKey(2));

        // pick a widget for slot 1
        menu(1, 3);
        AlertDialog widgets = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("时钟", shadowOf(widgets).getItems()[1].toString());
        shadowOf(widgets).clickOnItem(1);
        idle();
        assertEquals(new Widget("clock"), act.desktop.getItemAt(1));

        // pick an app for slot 1 from the drawer: it runs in the slot, and the layout is saved
        menu(1, 2);
        tapDrawerCell("Notes");
        assertEquals(NOTES, ((AppInfo) act.desktop.getItemAt(1)).pkg);
        assertTrue(ShadowToast.showedToast("已放入「Notes」") && ShadowToast.showedToast("已放入 2 号窗：Notes"));
        assertTrue(act.desktop.surfaces.containsKey(1));
        idleFor(600);
        LayoutSpec saved = act.app.getConfig().loadLayout(act.app.getCapability());
        assertEquals(NOTES, ((AppInfo) saved.slots.get(1).content).pkg);

        // clear slot 1: empty, its display gone
        menu(1, 8);
        assertEquals(EmptyContent.INSTANCE, act.desktop.getItemAt(1));
        assertFalse(act.desktop.surfaces.containsKey(1));
    }

    @Test
    public void theSlotDrawerListsTheDocksAppsButNotItsBlankOrActionCells() {
        act.desktop.setDockEntries(new ArrayList<>(Arrays.asList(new DockEntry("", ""), new DockEntry("act:SETTINGS", "设置"), new DockEntry(NOTES, "Notes"))));
        menu(1, 2);
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        idle();
        List<String> cells = new ArrayList<>();
        for (View v : AppDrawerTest.views(act.getWindow().getDecorView())) {
            if (v instanceof TextView && v.getParent() instanceof LinearLayout && ((View) v.getParent()).isClickable()
                    && ((LinearLayout) v.getParent()).getOrientation() == LinearLayout.VERTICAL) cells.add(((TextView) v).getText().toString());
        }
        assertTrue(cells.toString(), cells.contains("Notes") && cells.contains("双画"));
        assertFalse(cells.toString(), cells.contains("") || cells.contains("设置"));
    }

    @Test
    public void slotMenuReloadsFullscreensAndClosesTheAppInASlot() throws Exception {
        act.setSplitMode(SplitMode.SPLIT_3);
        idle();
        new SlotLaunchAction(act, MAP, 1, "高德地图", 1).execute();
        idle();
        Display first = embed(1);
        started(MAP);

        // close the app: force-stopped through the shell, display gone, the card keeps the app
        menu(1, 7);
        assertEquals("am force-stop " + MAP, deviceLine("am force-stop"));
        assertNull(act.getSystemService(DisplayManager.class).getDisplay(first.getDisplayId()));
        assertFalse(act.desktop.surfaces.containsKey(1));
        assertEquals(MAP, ((AppInfo) act.desktop.getItemAt(1)).pkg);

        // reload: a new display and the app started on it again, even after a pin
        act.desktop.setStayOnCard(1, true);
        act.embedRetries.put(1, 2);
        menu(1, 5);
        assertNull(act.embedRetries.get(1));
        Display again = embed(1);
        assertEquals(again.getDisplayId(), launchDisplay(started(MAP)));

        // fullscreen: the slot covers the desktop and its display follows
        menu(1, 6);
        idle();
        assertEquals(1, act.desktop.expanded);
        assertEquals(act.desktop.getWidth(), act.desktop.cards.get(1).getWidth());
        assertEquals(act.desktop.getWidth(), info(again).logicalWidth);
        assertEquals(act.desktop.getHeight(), info(again).logicalHeight);
    }

    @Test
    public void displaySizeOfASlotChangesItsDpiAndRelaunches() {
        act.setSplitMode(SplitMode.SPLIT_3);
        idle();
        new SlotLaunchAction(act, MAP, 1, "高德地图", 1).execute();
        idle();
        Display before = embed(1);
        started(MAP);
        int standard = act.getResources().getDisplayMetrics().densityDpi;
        menu(1, 4);
        AlertDialog sizes = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("跟随系统", "小", "标准", "大", "特大"), Arrays.asList(Arrays.stream(shadowOf(sizes).getItems()).map(CharSequence::toString).toArray()));
        shadowOf(sizes).clickOnItem(3);
        idle();
        assertEquals((int) (standard * 1.25f), ((AppInfo) act.desktop.getItemAt(1)).dpi);
        assertNull(act.getSystemService(DisplayManager.class).getDisplay(before.getDisplayId()));
        Display after = embed(1);
        assertEquals((int) (standard * 1.25f), info(after).logicalDensityDpi);
        assertEquals(after.getDisplayId(), launchDisplay(started(MAP)));
        // the dialog opens on the slot's size next time
        menu(1, 4);
        assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
    }

    @Test
    public void aSlotsDefaultAppIsPlacedThereAgainAtStart() {
        act.setSplitMode(SplitMode.SPLIT_3);
        idleFor(600);
        act.saveSlot(1, NOTES, "Notes");
        act.saveSlot(1, MAP, "高德地图");   // one app per slot: Notes gives way
        act.getSharedPreferences("default_slot", 0).edit().putInt("org.example.gone", 2).putInt(NOTES, 7).commit();
        controller.pause().stop().destroy();
        deviceLog.delete();
        start();
        assertFalse(act.desktop.getItemAt(1) instanceof AppInfo);
        idleFor(1000);
        assertEquals(MAP, ((AppInfo) act.desktop.getItemAt(1)).pkg);
        assertFalse(act.desktop.getItemAt(2) instanceof AppInfo);
        assertTrue(act.desktop.surfaces.containsKey(1));
        assertEquals(1, act.desktop.surfaces.size());
        Display d = embed(1);
        assertEquals(d.getDisplayId(), launchDisplay(started(MAP)));
    }

    @Test
    public void layoutChangesResizeEachDisplayAndLeavingReleasesThem() {
        act.setSplitMode(SplitMode.SPLIT_2);
        idle();
        new SlotLaunchAction(act, MAP, 1, "高德地图", 1).execute();
        idle();
        Display d = embed(1);
        int id = d.getDisplayId();
        List<Integer> changed = new ArrayList<>();
        act.getSystemService(DisplayManager.class).registerDisplayListener(new DisplayManager.DisplayListener() {
            public void onDisplayAdded(int displayId) {}
            public void onDisplayRemoved(int displayId) {}
            public void onDisplayChanged(int displayId) { changed.add(displayId); }
        }, new Handler(Looper.getMainLooper()));

        // a new layout of the same size resizes nothing
        act.desktop.relayout();
        idle();
        assertFalse(changed.contains(id));

        // three panes: slot 1 shrinks below 240 px and its display follows (at least 320 x 240)
        View card = act.desktop.cards.get(1);
        int oldH = card.getHeight();
        act.setSplitMode(SplitMode.SPLIT_3);
        idle();
        assertTrue(card.getHeight() < Math.min(oldH, 240));
        assertTrue(changed.contains(id));
        assertEquals(Math.max(card.getWidth(), 320), info(d).logicalWidth);
        assertEquals(240, info(d).logicalHeight);

        // leaving the desktop releases the display; coming back makes one again
        controller.pause().stop();
        assertNull(act.getSystemService(DisplayManager.class).getDisplay(id));
        assertTrue(act.desktop.surfaces.isEmpty());
        controller.restart().start().resume();
        idle();
        Display back = embed(1);
        assertEquals(back.getDisplayId(), launchDisplay(started(MAP)));
    }
}
