package dev.selsanor.launcher.desktop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.core.AppDrawer;
import app.core.AppEntry;
import app.core.AppInfo;
import app.core.AppState;
import app.core.DesktopClickListener;
import app.core.DisplayAttacher;
import app.core.DesktopPoller;
import app.core.DesktopActionRunnable;
import app.core.DesktopItemHandler;
import app.core.DockEntry;
import app.core.DockTask;
import app.core.EmptyContent;
import app.core.LayoutSpec;
import app.core.LyricHelper;
import app.core.PaneToggleAction;
import app.core.PresetKind;
import app.core.ScaleDialogTask;
import app.core.ShellChannel;
import app.core.Slot;
import app.core.SlotContent;
import app.core.SlotLaunchAction;
import app.core.Snapshot;
import app.core.SplitMode;
import app.core.WidgetKind;
import app.core.WidgetPickListener;
import app.core.BooleanHolder;
import app.core.DesktopIndexTask;
import app.core.FloatRef;
import app.core.MicIconView;
import app.core.TouchGestureListener;
import app.core.UiUtilsKt;
import dev.selsanor.launcher.SelsaNorApp;
import app.desktop.DesktopAction;
import app.desktop.DesktopActions;
import app.desktop.LauncherTask;
import dev.selsanor.launcher.settings.OnboardingActivity;
import dev.selsanor.launcher.settings.SettingsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The launcher's home screen (HOME and launcher target). It registers on AppState's listeners
 * and gets every published Snapshot through onSnapshot.
 */
public class DesktopActivity extends Activity {
    /** The running desktop, or null when none is running. */
    public static DesktopActivity current;
    public static DesktopActivity instance;

    public SelsaNorApp app;
    public DesktopView desktop;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Debounced layout save: the last spec handed to saveLayout is written 500 ms later. */
    public LayoutSpec pendingSpec;
    public final Handler saveHandler = new Handler(Looper.getMainLooper());
    public final Runnable saveTask = () -> {
        if (pendingSpec != null) app.getConfig().saveLayout(app.getCapability(), pendingSpec);
    };
    /** The spec before DUAL / SINGLE switched away from it, for switching back. */
    public LayoutSpec previousSpec;

    // DesktopPoller state
    public String lastPaneInfo;
    public long lastVoiceCheck;
    public boolean voiceCmdSent;
    // update check (DesktopActionRunnable kinds 1, 11, 12; UpdateDialogTask)
    public boolean updateChecking;
    public boolean updateShown;
    public long lastCheckTime;
    public Object pendingUpdate;
    public long updateDownloadId = -1L;
    public BroadcastReceiver updateReceiver;
    // app drawer and its list cache (DesktopActionRunnable kinds 8, 10, 17)
    public AppDrawer appDrawer;
    public ArrayList cachedApps;
    public long cachedAppsTime;
    public boolean drawerOpening;
    // apps in slots on virtual displays
    public DisplayAttacher displayAttacher;
    /** slot -> how often its app left the slot and was put back (DesktopIndexTask mode 1) */
    public final HashMap<Integer, Integer> embedRetries = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        current = this;
        app = (SelsaNorApp) getApplication();
        desktop = new DesktopView(this);
        desktop.setSpec(app.getConfig().loadLayout(app.getCapability()));
        desktop.onEditSlot = slot -> {
            showSlotMenu(((Number) slot).intValue());
            return ShellChannel.UNIT;
        };
        desktop.onOpenApp = (slot, content) -> {
            if (content instanceof AppInfo) launchPlainApp(((AppInfo) content).pkg);
            else showSlotMenu(((Number) slot).intValue());
            return ShellChannel.UNIT;
        };
        desktop.onFullscreenSlot = slot -> {
            desktop.enterExpanded(((Number) slot).intValue());
            return ShellChannel.UNIT;
        };
        desktop.onOpenDrawer = new DesktopAction(this, 9)::invoke;
        desktop.onDockAdd = new DesktopAction(this, 4)::invoke;
        desktop.onDockAddAt = cell -> {
            showDockPicker(((Number) cell).intValue());
            return ShellChannel.UNIT;
        };
        desktop.onDockOpen = new DesktopActions(this, 7)::invoke;
        desktop.onDockRemove = new DesktopActions(this, 5)::invoke;
        desktop.onDockAction = key -> new DesktopActions(this, 6).invoke(((String) key).substring(4));
        desktop.action = () -> { saveLayout(desktop.getSpec()); return ShellChannel.UNIT; };
        desktop.mainView.onNav = new DesktopActions(this, 15)::invoke;
        desktop.mainView.onAddMap = () -> {
            showMapPicker();
            return ShellChannel.UNIT;
        };
        desktop.mainView.onLogin = () -> {
            startActivity(new Intent(this, dev.selsanor.launcher.account.LoginActivity.class));
            return ShellChannel.UNIT;
        };
        desktop.lyricView.onSettingsRequest = new DesktopAction(this, 12)::invoke;
        desktop.onPetTap = () -> new DesktopAction(this, 10).invoke();
        desktop.onWakeAssistant = new DesktopAction(this, 11)::invoke;
        desktop.onDockFocus = () -> new DesktopActions(this, 6).invoke("SINGLE");
        desktop.onDockLayout = () -> new DesktopActions(this, 6).invoke("LAYOUT");
        desktop.onReloadSlot = new DesktopActions(this, 10)::invoke;
        setContentView(desktop);
        desktop.startBattery();
        desktop.startGnss();
        AppState.listeners.add(this);
        pickPlayerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context c, Intent i) {
                new DesktopAction(DesktopActivity.this, 16).invoke();
            }
        };
        registerReceiver(pickPlayerReceiver, new android.content.IntentFilter("dev.selsanor.launcher.PICK_PLAYER"), android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU ? RECEIVER_NOT_EXPORTED : 0);
        handler.post(new DesktopPoller(this, 0));
        handler.post(new DesktopPoller(this, 1));
        handler.postDelayed(new DesktopActionRunnable(this, 0), 1500);
        handler.postDelayed(new DesktopActionRunnable(this, 22), 600);
        handler.postDelayed(new DesktopActionRunnable(this, 1), 5000);
        handler.postDelayed(new DesktopActionRunnable(this, 10), 2000);
        if (!getSharedPreferences("onboard", MODE_PRIVATE).getBoolean("done", false)) {
            startActivity(new Intent(this, OnboardingActivity.class));
        }
    }

    public void openSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    /** Puts the app into the first slot. */
    public void applySlot(String pkg) {
        launchAtSlot(this, pkg, "slot-0");
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(new DesktopActionRunnable(this, 19));
        handler.post(new DesktopActionRunnable(this, 3));
        showMicBubble();
        showToolPanel();
    }

    /** Gets every published Snapshot; app.desktop.DesktopTask kind 2 applies it on the UI thread. */
    public void onSnapshot(Snapshot snapshot) {
        runOnUiThread(new app.desktop.DesktopTask(this, snapshot, 2));
        runOnUiThread(() -> followTrack(snapshot.media));
    }

    /** NowPlayingCard's PICK_PLAYER broadcast: the music app picker (DesktopAction 16). */
    public BroadcastReceiver pickPlayerReceiver;
    /** The track whose lyrics were last looked up: package|title|artist. */
    public String lyricTrackKey = "";

    /** A new track starts LyricLoadTask for its lyrics; the lyric clock follows play / pause and the session's position. */
    public void followTrack(app.core.MediaState m) {
        app.core.LyricController lyrics = app.getLyrics();
        String key = m.packageName + "|" + m.title + "|" + m.artist;
        if (!m.title.isEmpty() && !key.equals(lyricTrackKey)) {
            lyricTrackKey = key;
            lyrics.setTrack(m.title, m.artist, m.playing);
            new Thread(new app.core.LyricLoadTask(m.packageName, m.mediaId, this, m.title, m.artist, m.duration, m.playing)).start();
        }
        if (m.title.isEmpty() && lyrics.getLoading()) return; // no track: the sample lyrics keep their own clock
        if (m.playing != lyrics.live || Math.abs(m.position - lyrics.positionMs) > 3000L) {
            lyrics.live = m.playing;
            lyrics.seekTo(m.position);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        for (int i = 0; i < desktop.getSlotCount(); i++) {
            if (desktop.getItemAt(i) instanceof AppInfo) embedSlot(i, (AppInfo) desktop.getItemAt(i));
        }
    }

    /** Leaving the desktop releases the slots' displays; onRestart makes them again. */
    @Override
    protected void onStop() {
        for (Integer i : new ArrayList<>(desktop.surfaces.keySet())) desktop.clearSlotEmbed(i);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (displayAttacher != null) displayAttacher.release();
        AppState.listeners.remove(this);
        if (pickPlayerReceiver != null) unregisterReceiver(pickPlayerReceiver);
        handler.removeCallbacksAndMessages(null);
        saveHandler.removeCallbacks(saveTask);
        saveTask.run();
        if (desktop != null) desktop.stop();
        if (current == this) {
            current = null;
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /** Saves the spec 500 ms from now unless another one comes first. */
    public void saveLayout(LayoutSpec spec) {
        pendingSpec = spec;
        saveHandler.removeCallbacks(saveTask);
        saveHandler.postDelayed(saveTask, 500);
    }

    /** Shows spec and saves it (debounced). */
    public void applySpec(LayoutSpec spec) {
        desktop.setSpec(spec);
        saveLayout(spec);
    }

    /** LAYOUT: switches to mode with its default slots, keeping the apps of the first slots. */
    public void setSplitMode(SplitMode mode) {
        List defaults = ShellChannel.defaultSlots(LayoutSpec.DEFAULT, mode);
        ArrayList<Slot> slots = new ArrayList<>();
        for (int i = 0; i < defaults.size(); i++) {
            Slot slot = (Slot) defaults.get(i);
            SlotContent old = desktop.getItemAt(i);
            slots.add(i < desktop.getSlotCount() && old instanceof AppInfo ? new Slot(old, slot.frame) : slot);
        }
        // columns as a saved layout reads back (2..5), so the switch shows what a restart shows
        applySpec(LayoutSpec.copy(desktop.getSpec(), mode, 0f, null, LyricHelper.clampInt(desktop.getSpec().columns, 2, 5), null, slots, null, false, 4054));
    }

    public void applyPreset(PresetKind preset) {
        desktop.applyPreset(preset);
        saveLayout(desktop.getSpec());
    }

    /** DUAL: two panes, or back to the layout before. */
    public void toggleDualPane() {
        if (desktop.getSpec().mode == SplitMode.SPLIT_2 && previousSpec != null) {
            applySpec(previousSpec);
            previousSpec = null;
        } else {
            previousSpec = desktop.getSpec();
            setSplitMode(SplitMode.SPLIT_2);
        }
    }

    /** SINGLE: one focused pane, or back to the layout before. */
    public void toggleSingleZoom() {
        LayoutSpec spec = desktop.getSpec();
        if (spec.mode == SplitMode.PRESET && spec.preset == PresetKind.FOCUS && previousSpec != null) {
            applySpec(previousSpec);
            previousSpec = null;
        } else {
            previousSpec = spec;
            applyPreset(PresetKind.FOCUS);
        }
    }

    /** The LAYOUT picker: every split mode and preset. */
    public static void showSplitPicker(DesktopActivity act) {
        String[] names = {"左右两栏", "三栏", "九宫格", "自由", "多列", "主副屏", "四宫舞台", "单屏专注"};
        new AlertDialog.Builder(act).setTitle("选择布局").setItems(names, (d, which) -> {
            if (which < 5) act.setSplitMode(SplitMode.values()[which]);
            else act.applyPreset(PresetKind.values()[which - 5]);
        }).show();
    }

    /** Slot menu: swap with slot 1, put an app or a widget in, display size, reload, fullscreen, close the app, clear. */
    public void showSlotMenu(int slot) {
        new AlertDialog.Builder(this).setTitle((slot + 1) + " 号窗")
                .setItems(new String[]{"和 1 号窗交换", "左右 / 上下切换", "放入应用", "放入组件", "显示大小", "重新载入", "全屏", "关闭应用", "清空这一格"}, (d, which) -> {
                    if (which == 0) new LauncherTask(this, slot, 0).execute();
                    else if (which == 1) new PaneToggleAction(2, desktop, this).execute();
                    else if (which == 2) new LauncherTask(this, slot, 1).execute();
                    else if (which == 3) new LauncherTask(this, slot, 2).execute();
                    else if (which == 4 && desktop.getItemAt(slot) instanceof AppInfo) new ScaleDialogTask(this, slot, (AppInfo) desktop.getItemAt(slot)).execute();
                    else if (which == 5) reloadSlot(slot);
                    else if (which == 6) expandSlot(this, slot);
                    else if (which == 7) closeSlotApp(slot);
                    else if (which == 8) new LauncherTask(this, slot, 3).execute();
                }).show();
    }

    /** Starts the slot's app on a new display again, forgetting earlier escapes. */
    public void reloadSlot(int slot) {
        desktop.setStayOnCard(slot, false);
        embedRetries.remove(slot);
        if (desktop.getItemAt(slot) instanceof AppInfo) placeItem(slot, desktop.getItemAt(slot));
    }

    /** Stops the app in the slot and drops its display; the slot keeps the app's card. */
    public void closeSlotApp(int slot) {
        surfaceManager().detach(slot);
        desktop.clearSlotEmbed(slot);
    }

    /** Fullscreen for slot index (DesktopIndexTask's default mode); its display follows the new size. */
    public static void expandSlot(DesktopActivity act, int index) {
        act.desktop.enterExpanded(index);
    }

    public void swapSlots(int from, int to) {
        if (from == to || from >= desktop.getSlotCount() || to >= desktop.getSlotCount()) return;
        SlotContent a = desktop.getItemAt(from);
        placeItem(from, desktop.getItemAt(to));
        placeItem(to, a);
    }

    /** Puts content into a slot: the old display goes, the layout is saved, an app starts on a display in the slot. */
    public void placeItem(int slot, SlotContent content) {
        desktop.clearSlotEmbed(slot);
        desktop.setItem(slot, content);
        saveLayout(desktop.getSpec());
        if (content instanceof AppInfo) embedSlot(slot, (AppInfo) content);
    }

    /** A SurfaceView over the slot's card and a display on it for the app; the status is shown. */
    public void embedSlot(int slot, AppInfo app) {
        if (desktop.stayOnCard.contains(slot) || slot >= desktop.cards.size()) return;
        View card = desktop.cards.get(slot);
        SurfaceView sv = desktop.addSlotSurface(slot);
        String error = surfaceManager().attach(slot, sv, app.pkg, Math.max(card.getWidth(), 320), Math.max(card.getHeight(), 240), app.dpi);
        if (error != null) desktop.clearSlotEmbed(slot);
        showToast(error != null ? "嵌入失败：" + error : "已放入 " + (slot + 1) + " 号窗：" + app.label);
    }

    public DisplayAttacher surfaceManager() {
        if (displayAttacher == null) displayAttacher = new DisplayAttacher(this);
        return displayAttacher;
    }

    public void presentDialog(AlertDialog dialog) {
        dialog.show();
    }

    /** Opens pkg in the slot named by tag ("slot-N"). */
    public static void launchAtSlot(DesktopActivity act, String pkg, String tag) {
        String label = pkg;
        try {
            label = act.getPackageManager().getApplicationLabel(act.getPackageManager().getApplicationInfo(pkg, 0)).toString();
        } catch (Throwable e) {
        }
        act.placeItem(Integer.parseInt(tag.substring(5)), new AppInfo(pkg, label, 0, false));
    }

    /** Saves pkg as slot's default app (default_slot: package -> slot; one package per slot). */
    public void saveSlot(int slot, String pkg, String label) {
        SharedPreferences prefs = getSharedPreferences("default_slot", MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        for (java.util.Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            if (Integer.valueOf(slot).equals(e.getValue())) ed.remove(e.getKey());
        }
        getSharedPreferences("open_pref", MODE_PRIVATE).edit().remove(pkg).apply();
        ed.putInt(pkg, slot).apply();
    }

    /** Asks which of the n slots pkg opens in by default, or auto / fullscreen (DockTask kinds 2, 3). */
    public static void showOpenModePicker(int n, DesktopActivity act, String pkg, String label) {
        String[] names = new String[n + 2];
        for (int i = 0; i < n; i++) names[i] = "默认开在 " + (i + 1) + " 号窗";
        names[n] = "自动找位置";
        names[n + 1] = "全屏打开";
        new AlertDialog.Builder(act).setTitle(label).setItems(names, (d, which) ->
                (which < n ? new SlotLaunchAction(act, pkg, which, label, 0) : new DockTask(which - n + 2, act, pkg, label)).execute()).show();
    }

    public void launchPlainApp(String pkg) {
        try {
            Intent intent = getPackageManager().getLaunchIntentForPackage(pkg);
            if (intent != null) startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Throwable e) {
            showToast("打不开：" + pkg);
        }
    }

    // The layout steps DesktopActionRunnable runs

    /** Back from fullscreen or another app: the cards in their places. */
    public void restoreDesktop() {
        if (desktop.expanded >= 0) desktop.exitExpanded();
        else desktop.relayout();
    }

    public void reloadApps() {
        handler.post(new DesktopActionRunnable(this, 10));
    }

    public void rebuildDock() {
        desktop.dockBar.setSpec(desktop.getSpec().dock);
        desktop.dockBar.refresh();
    }

    public void refreshIcons() {
        AppDrawer.iconCache.clear();
        desktop.dockBar.rebuildChildren(desktop.dockBar.getItems());
    }

    /** Rebuilds the widget and app cards from the spec. */
    public void refreshWidgets() {
        desktop.reloadItems();
    }

    public void showDesktop() {
        desktop.setVisibility(android.view.View.VISIBLE);
        restoreDesktop();
    }

    /**
     * Settings may have changed: theme, dock, floating lyric; 纯净桌面 (plain_desktop) opens the
     * icon grid; with no track, 演示歌词 (demo_lyric) plays the sample lyrics or stops them.
     */
    public void applySettings() {
        desktop.refresh();
        rebuildDock();
        if (app.getConfig().prefs.getBoolean("plain_desktop", false)) showAppDrawer();
        boolean demo = app.getConfig().isDemoLyric();
        if (demo && AppState.state.media.title.isEmpty()) app.getLyrics().loadSample();
        else if (!demo && app.getLyrics().getLoading()) app.getLyrics().setTrack("", "", false);
    }

    /** Drawer items (launchable apps and shortcuts), cached for two minutes. */
    public ArrayList loadAppList() {
        long now = SystemClock.uptimeMillis();
        if (cachedApps == null || now - cachedAppsTime > 120000) {
            cachedApps = new ArrayList(LyricHelper.INSTANCE.loadLaunchItems(this));
            cachedAppsTime = now;
        }
        return cachedApps;
    }

    public AppDrawer createAppDrawer() {
        return new AppDrawer(this, loadAppList(), item -> {
            new DesktopActions(this, 1).invoke(item);
            return ShellChannel.UNIT;
        });
    }

    public String getUpdateUrl() {
        return "http://203.0.113.10/version.json";
    }

    // App drawer, dock and the app menus

    public boolean fullscreen;
    public boolean floatingLyric;
    /** When the last member-feature toast showed (DesktopActions kind 8), uptime ms. */
    public long lastTick;
    /** slot -> relaunch requests (DesktopActions kinds 10, 13) */
    public final HashMap<Integer, Integer> slotRequests = new HashMap<>();

    /** default_slot: package -> the slot it opens in. */
    public SharedPreferences prefs() {
        return getSharedPreferences("default_slot", MODE_PRIVATE);
    }

    /** The app drawer (dock button, 应用, DesktopAction 9): a tap runs DesktopActions kind 1, a long press kind 0. */
    public void showAppDrawer() {
        if (appDrawer == null) appDrawer = createAppDrawer();
        appDrawer.listener = new DesktopActions(this, 0)::invoke;
        appDrawer.showAt((ViewGroup) getWindow().getDecorView(), desktop.getWidth() * 0.042f, desktop.getHeight() * 0.965f);
    }

    /** The dock picker: the app or shortcut picked goes into dock cell `cell` (-1: the first free one). */
    public void showDockPicker(int cell) {
        new AppDrawer(this, loadAppList(), new DesktopItemHandler(this, cell, 1)).showAt((ViewGroup) getWindow().getDecorView(), desktop.getWidth() * 0.042f, desktop.getHeight() * 0.965f);
    }

    /** Puts key (a package or act:SETTINGS ... act:DUAL) into dock cell `cell` of 6 (-1: the first free one) and saves the dock. */
    public static void addToDock(int cell, DesktopActivity act, String key, String label) {
        ArrayList<DockEntry> entries = new ArrayList<DockEntry>(act.desktop.getSpec().dock.entries);
        while (entries.size() < 6) entries.add(new DockEntry("", ""));
        for (DockEntry e : entries) if (e.packageName.equals(key)) {
            new DockTask(1, act, label, key).execute(); // says which cell already holds it
            return;
        }
        for (int i = 0; cell < 0 && i < entries.size(); i++) if (entries.get(i).packageName.isEmpty()) cell = i;
        if (cell < 0 || cell >= entries.size()) {
            act.showToast("左侧栏满了：先清掉一格再加");
            return;
        }
        entries.set(cell, new DockEntry(key, label));
        act.desktop.setDockEntries(entries);
        act.showToast("已加入左侧栏第 " + (cell + 1) + " 格");
    }

    /** Saves pkg's launch mode in open_pref: "fullscreen", or "auto", which also forgets its default slot. */
    public static void setLaunchMode(DesktopActivity act, String pkg, String mode) {
        act.getSharedPreferences("open_pref", MODE_PRIVATE).edit().putString(pkg, mode).apply();
        if (mode.equals("auto")) act.prefs().edit().remove(pkg).apply();
    }

    /** 全屏, N 号窗 (its default slot) or 自动. */
    public String getOpenModeLabel(String pkg) {
        if ("fullscreen".equals(getSharedPreferences("open_pref", MODE_PRIVATE).getString(pkg, ""))) return "全屏";
        int slot = prefs().getInt(pkg, -1);
        return slot >= 0 ? (slot + 1) + " 号窗" : "自动";
    }

    /** A tap on an app: fullscreen mode opens it plainly; else its default slot, the slot already holding it or the first empty one; with none, plainly. */
    public void openAppInSlot(String pkg, String label) {
        int slot = prefs().getInt(pkg, -1);
        for (int i = 0; slot < 0 && i < desktop.getSlotCount(); i++) if (desktop.getItemAt(i) instanceof AppInfo && ((AppInfo) desktop.getItemAt(i)).pkg.equals(pkg)) slot = i;
        for (int i = 0; slot < 0 && i < desktop.getSlotCount(); i++) if (desktop.getItemAt(i) == EmptyContent.INSTANCE) slot = i;
        if (getOpenModeLabel(pkg).equals("全屏") || slot < 0 || slot >= desktop.getSlotCount()) launchPlainApp(pkg);
        else placeItem(slot, new AppInfo(pkg, label, 0, false));
    }

    /** Opens the slot's app on its display again (DesktopActions kind 3). */
    public void openApp(int slot, AppInfo app) {
        embedSlot(slot, app);
    }

    /** The music app picker (DesktopAction 16): the app picked is player_pref's pkg, the player the desktop follows. */
    public void showMusicAppPicker() {
        pickApp("关联音乐 App", picked -> getSharedPreferences("player_pref", MODE_PRIVATE).edit().putString("pkg", picked.pkg).apply());
    }

    /** A dialog listing the launchable apps of the drawer list; the one picked goes to onPick. */
    public void pickApp(String title, java.util.function.Consumer<AppEntry> onPick) {
        ArrayList<AppEntry> apps = new ArrayList<>();
        for (Object item : loadAppList()) if (item instanceof AppEntry) apps.add((AppEntry) item);
        String[] names = new String[apps.size()];
        for (int i = 0; i < names.length; i++) names[i] = apps.get(i).label;
        new AlertDialog.Builder(this).setTitle(title).setItems(names, (d, which) -> onPick.accept(apps.get(which))).show();
    }

    /** The slot displays over their cards again after fullscreen (DesktopAction 1, 8): a new layout sizes them. */
    public void applySurfaceLayer() {
        desktop.relayout();
    }

    /** No auto-hide timer runs on this desktop, so there is nothing to stop (DesktopAction 1, 8). */
    public void cancelAutoHide() {
    }

    /** The pet menu's choice (DesktopAction 10): feed, sleep / wake or play (PetActionListener). */
    public void onPetAction(int which, boolean sleeping, int level) {
        new app.core.PetActionListener(this, sleeping, level).onClick(null, which);
        desktop.petView.invalidate();
    }

    /** The left tool panel (settings 工具面板: tool_panel enabled_v2), width_dp wide; on resume. */
    public app.core.ToolPanelView toolPanel;

    public void showToolPanel() {
        SharedPreferences prefs = new app.core.ToolPanelPrefs(this).prefs;
        if (toolPanel != null) desktop.removeView(toolPanel);
        toolPanel = null;
        if (!prefs.getBoolean("enabled_v2", false)) return;
        toolPanel = new app.core.ToolPanelView(this);
        desktop.addView(toolPanel, new android.widget.FrameLayout.LayoutParams((int) UiUtilsKt.dpToPx(this, prefs.getInt("width_dp", 170)), ViewGroup.LayoutParams.MATCH_PARENT));
    }

    // Commands, dashboard navigation, picture-in-picture and the mic bubble

    /**
     * An external (CmdReceiver) or voice (DesktopTask kind 1) command, in any letter case: a
     * shortcut action (SETTINGS, HOME, RESTART, LAYOUT, SINGLE, DUAL: the dock's action keys,
     * DesktopActions kind 6), a dashboard nav label (导航, 主页, 画中画, 应用: DesktopActions 15, as
     * the HomeView buttons), OPEN with a package in arg (DesktopActions 16), or a media key
     * (PLAY_PAUSE, PLAY, PAUSE, NEXT, PREV: DesktopIndexTask mode 2). Anything else is ignored.
     */
    public void handleCommand(String cmd, String arg) {
        String key = cmd.toUpperCase(java.util.Locale.ROOT);
        switch (key) {
            case "SETTINGS": case "HOME": case "RESTART": case "LAYOUT": case "SINGLE": case "DUAL": new DesktopActions(this, 6).invoke(key); break;
            case "导航": case "主页": case "画中画": case "应用": new DesktopActions(this, 15).invoke(key); break;
            case "OPEN": if (arg.length() > 0) new DesktopActions(this, 16).invoke(arg); break;
            case "PLAY_PAUSE": new DesktopIndexTask(this, 85, 2).run(); break;
            case "PLAY": new DesktopIndexTask(this, 126, 2).run(); break;
            case "PAUSE": new DesktopIndexTask(this, 127, 2).run(); break;
            case "NEXT": new DesktopIndexTask(this, 87, 2).run(); break;
            case "PREV": new DesktopIndexTask(this, 88, 2).run(); break;
        }
    }

    /** HOME / 主页: the desktop to the front, back from fullscreen, the cards in their places. */
    public void goHome() {
        startActivity(new Intent(this, DesktopActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        showDesktop();
    }

    /** 画中画: the app's picture-in-picture screen, which shrinks into a window on leaving. */
    public static void openPictureInPicture(DesktopActivity act) {
        act.startActivity(new Intent(act, PipDemoActivity.class));
    }

    /** The dashboard's add-map square: pick the map app; the map card then shows the map and the app opens. */
    public void showMapPicker() {
        pickApp("选地图应用", picked -> {
            app.getConfig().prefs.edit().putBoolean("free_map_added", true).apply();
            desktop.mainView.invalidate();
            launchPlainApp(picked.pkg);
        });
    }

    /** The mic bubble (settings 麦克风气泡, mic_bubble_on), its centre at mic_bubble_x / y (fractions of the desktop). */
    public MicIconView micBubble;

    /** Adds or removes the mic bubble as mic_bubble_on says (on resume). */
    public void showMicBubble() {
        SharedPreferences prefs = app.getConfig().prefs;
        if (!prefs.getBoolean("mic_bubble_on", false)) {
            if (micBubble != null) desktop.removeView(micBubble);
            micBubble = null;
            return;
        }
        if (micBubble != null) return;
        MicIconView mic = new MicIconView(this);
        int size = (int) UiUtilsKt.dpToPx(this, 56f);
        mic.setOnTouchListener(new TouchGestureListener(new FloatRef(), new FloatRef(), new FloatRef(), new FloatRef(), new BooleanHolder(), desktop));
        desktop.addView(mic, new android.widget.FrameLayout.LayoutParams(size, size));
        desktop.onFloatMoved = new DesktopActions(this, 9)::invoke;
        desktop.onFloatTap = new DesktopAction(this, 11)::invoke;
        float x = prefs.getFloat("mic_bubble_x", 0.9f), y = prefs.getFloat("mic_bubble_y", 0.5f);
        desktop.post(() -> {
            mic.setX(x * desktop.getWidth() - size / 2f);
            mic.setY(y * desktop.getHeight() - size / 2f);
        });
        micBubble = mic;
    }
}
