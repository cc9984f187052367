/*
 * The desktop's root view, built in code: the HomeView dashboard beside the DockBar on
 * the spec's edge, one WindowCard per slot of the LayoutSpec laid out by its split mode, the lyric
 * overlay and a small artwork cover. It draws the blurred artwork backdrop and a battery / GNSS
 * status line. DesktopTask kind 2 fills the media fields on every snapshot; ViewAnimator,
 * GnssFixCallback, DispatchRunnable, PanelActionCallback and DockEventRouter drive the rest.
 */
package dev.selsanor.launcher.desktop;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import app.core.Action;
import app.core.AppInfo;
import app.core.ArtworkView;
import app.core.Combiner;
import app.core.DockBar;
import app.core.DockEventRouter;
import app.core.DockSide;
import app.core.DockSpec;
import app.core.EmptyContent;
import app.core.Frame;
import app.core.GnssFixCallback;
import app.core.HomeView;
import app.core.LayoutSpec;
import app.core.LineAccessor;
import app.core.LyricHelper;
import app.core.LyricOverlayView;
import app.core.MediaState;
import app.core.Pair;
import app.core.PanelActionCallback;
import app.core.PetView;
import app.core.PresetKind;
import app.core.Slot;
import app.core.SlotContent;
import app.core.SplitMode;
import app.core.UiUtilsKt;
import app.core.WindowCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class DesktopView extends FrameLayout {
    public LayoutSpec spec;
    public final ArrayList<WindowCard> cards = new ArrayList<>();
    /** Slot index to the surface an app is shown on; empty until apps run on virtual displays. */
    public final HashMap<Integer, SurfaceView> surfaces = new HashMap<>();
    /** Slot snapshots used as page backgrounds (DesktopActionRunnable kind 25). */
    public final HashMap<Integer, Bitmap> backgroundImages = new HashMap<>();
    public final HomeView mainView;
    public final DockBar dockBar;
    public final LyricOverlayView lyricView;
    /** The pet (bottom right, beside the cover); a tap runs onPetTap. */
    public final PetView petView;
    public Action onPetTap;
    public final ArtworkView artworkView;
    public final View blankPage;

    public Action onOpenDrawer, onWakeAssistant, onDockFocus, onDockLayout, onDockAdd;
    public LineAccessor onDockOpen, onDockAddAt, onDockRemove, onDockAction, onEditSlot, onReloadSlot, onFullscreenSlot;
    public Combiner onOpenApp;
    public Combiner onFloatMoved;
    public Action onFloatTap;
    /** Run when a pending change is flushed (DispatchRunnable kind 1) or committed. */
    public Action action;

    // Media state written by DesktopTask kind 2
    public boolean animating;
    public MediaState mediaInfo = new MediaState();
    public Runnable pendingRunnable;
    public String lastKey = "";
    public Bitmap artworkBitmap, previousArtwork;
    public boolean lightArtwork;
    public int defaultTint = 0xFF5B8DEF;
    public long lastUpdate;
    public String lyricText = "", artistText = "";
    public Object lyricSource, artistSource;
    // ViewAnimator, GnssFixCallback and DispatchRunnable state
    public float phase, scanOffset;
    public long nextTime;
    public int usedSatellites;
    public long lastChange;
    public long pendingMillis;
    public boolean dirty;

    public int batteryLevel = -1;
    public boolean charging;
    public DesktopBatteryReceiver batteryReceiver;
    public GnssFixCallback gnssCallback;
    /** The card shown full screen, or -1. */
    public int expanded = -1;
    /** Slot 0's card area (DesktopIndexTask mode 0 sizes display 0 to it). */
    public final RectF embedBounds = new RectF();
    /** Slots whose app stays on its card instead of running on a display in it. */
    public final HashSet<Integer> stayOnCard = new HashSet<>();

    public final Paint backdropPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final Paint statusPaint;
    /** A short hint drawn over the desktop until hintUntil (uptime ms). */
    public String hintText = "";
    public long hintUntil;
    /** The cards' breathing pulse, while setBreathing(true, ...) runs it. */
    public ValueAnimator breathing;
    public final float dp;

    public DesktopView(Context context) {
        super(context);
        dp = UiUtilsKt.dpToPx(context, 1f);
        setWillNotDraw(false);
        statusPaint = UiUtilsKt.textPaint(12 * dp, 0xB3FFFFFF, false);
        mainView = new HomeView(context);
        addView(mainView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        artworkView = new ArtworkView(context);
        addView(artworkView, new LayoutParams((int) (64 * dp), (int) (64 * dp)));
        dockBar = new DockBar(context);
        dockBar.onBeforeRefresh = new PanelActionCallback(this, 0);
        dockBar.setOnLeafClick(new PanelActionCallback(this, 1));
        dockBar.setOnLeafLongClick(new PanelActionCallback(this, 2));
        dockBar.setOnFocusMode(new PanelActionCallback(this, 3));
        dockBar.setOnLayoutSwitch(new PanelActionCallback(this, 4));
        dockBar.setOnAddApp(new PanelActionCallback(this, 5));
        dockBar.setOnOpenEntry(new DockEventRouter(this, 0));
        dockBar.setOnAddAppAt(new DockEventRouter(this, 1));
        dockBar.setOnRemoveApp(new DockEventRouter(this, 2));
        dockBar.setOnDockAction(new DockEventRouter(this, 3));
        addView(dockBar);
        blankPage = new View(context);
        blankPage.setVisibility(GONE);
        addView(blankPage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        petView = new PetView(context, () -> onPetTap != null ? onPetTap.execute() : null);
        addView(petView, new LayoutParams((int) (56 * dp), (int) (56 * dp)));
        lyricView = new LyricOverlayView(context);
        lyricView.setVisibility(getFloatingLyric() ? VISIBLE : GONE);
        addView(lyricView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public LayoutSpec getSpec() {
        return spec;
    }

    /** Shows a new spec: the dock, one card per slot, then a fresh layout. */
    public void setSpec(LayoutSpec spec) {
        this.spec = spec;
        dockBar.setSpec(spec.dock);
        showDock();
        while (cards.size() > spec.slots.size()) {
            removeView(cards.remove(cards.size() - 1));
        }
        for (int i = 0; i < spec.slots.size(); i++) {
            if (i == cards.size()) {
                WindowCard card = new WindowCard(getContext(), i);
                card.setOnEdit(new DockEventRouter(this, 5));
                card.setOnReload(new DockEventRouter(this, 6));
                card.setOnFullscreen(new DockEventRouter(this, 4));
                card.setOnOpen(new DockEventRouter(this, 4));
                cards.add(card);
                addView(card, indexOfChild(blankPage));
            }
            cards.get(i).setContent(spec.slots.get(i).content);
        }
        mainView.setPanesMode(!cards.isEmpty());
        expanded = -1;
        relayout();
    }

    public int getSlotCount() {
        return spec == null ? 0 : spec.slots.size();
    }

    public SlotContent getItemAt(int i) {
        return i >= 0 && i < getSlotCount() ? spec.slots.get(i).content : EmptyContent.INSTANCE;
    }

    /** Puts content into slot i (keeping its frame) and shows it. */
    public void setItem(int i, SlotContent content) {
        if (i < 0 || i >= getSlotCount()) return;
        ArrayList<Slot> slots = new ArrayList<>(spec.slots);
        slots.set(i, new Slot(content, slots.get(i).frame));
        setSpec(LayoutSpec.copy(spec, null, 0f, null, 0, null, slots, null, false, 4063));
    }

    public View getViewAt(int i) {
        return i >= 0 && i < cards.size() ? cards.get(i) : null;
    }

    public SurfaceView getSurfaceView(int i) {
        return surfaces.get(i);
    }

    /** Width and height of slot i's card. */
    public Pair slotSize(int i) {
        View v = getViewAt(i);
        return new Pair(v == null ? 0 : v.getWidth(), v == null ? 0 : v.getHeight());
    }

    /** Rebuilds slot i's card from the spec. */
    public void refreshSlot(int i) {
        if (i < 0 || i >= cards.size()) return;
        WindowCard card = cards.get(i);
        card.removeAllViews();
        card.overlayView = null;
        card.setContent(getItemAt(i));
    }

    /** Rebuilds every card from the spec. */
    public void reloadItems() {
        for (int i = 0; i < cards.size(); i++) refreshSlot(i);
    }

    /** Redraws after a theme or settings change (the dock's onBeforeRefresh). */
    public void refresh() {
        for (WindowCard card : cards) card.invalidate();
        mainView.invalidate();
        lyricView.setVisibility(getFloatingLyric() ? VISIBLE : GONE);
        showDock();
        invalidate();
    }

    /** The dock shows unless the spec's edge is HIDDEN or settings hide it (显示底部 Dock off: dock_hidden). */
    public void showDock() {
        app.core.PrefsStore s = LyricHelper.getSettingsOrNull();
        dockBar.setVisibility(spec.dock.edge == DockSide.HIDDEN || s != null && s.prefs.getBoolean("dock_hidden", false) ? GONE : VISIBLE);
    }

    public void relayout() {
        dirty = false;
        requestLayout();
        invalidate();
    }

    /** Replaces the dock's entries (same edge, width and labels): shows and saves the new spec. */
    public void setDockEntries(List entries) {
        LayoutSpec s = getSpec();
        DockSpec d = s.dock;
        setSpec(LayoutSpec.copy(s, null, 0f, null, 0, null, null, new DockSpec(d.edge, d.widthPct, d.showLabels, entries), false, 1 | 2 | 4 | 8 | 16 | 32 | 1024 | 2048));
        commit();
    }

    /** Lays the cards out again and tells the owner (action) that the layout changed. */
    public void commit() {
        relayout();
        if (action != null) action.execute();
    }

    public void refreshBackgrounds() {
        for (WindowCard card : cards) card.invalidate();
        invalidate();
    }

    /** Drops the slot snapshots taken for page backgrounds. */
    public void clearBackgroundImages() {
        for (Bitmap b : backgroundImages.values()) b.recycle();
        backgroundImages.clear();
        invalidate();
    }

    public View getBlankPage() {
        return blankPage;
    }

    public boolean getFloatingLyric() {
        try {
            return LyricHelper.requireSelsaNorApp().getConfig().prefs.getBoolean("floating_lyric", false);
        } catch (Throwable e) {
            return false;
        }
    }

    /** Switches to a PRESET layout of the given kind, keeping the contents of the first slots. */
    public void applyPreset(PresetKind preset) {
        int count = preset.slotCount();
        ArrayList<Slot> slots = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            SlotContent c = preset.clockFirst && i == 0 ? new app.core.Widget("clock")
                    : preset.mediaLast && i == count - 1 ? new app.core.Widget("media")
                    : i == 0 ? new app.core.Widget("lyrics") : EmptyContent.INSTANCE;
            if (i < getSlotCount() && getItemAt(i) instanceof AppInfo) c = getItemAt(i);
            slots.add(new Slot(c, Frame.ZERO));
        }
        setSpec(LayoutSpec.copy(spec, SplitMode.PRESET, 0f, preset, 0, null, slots, null, false, 4058));
    }

    /** Puts every card back at its slot position; animate fades them in. */
    public void applyAllPositions(boolean animate) {
        expanded = -1;
        for (WindowCard card : cards) {
            card.setVisibility(VISIBLE);
            if (animate) {
                card.setAlpha(0f);
                card.animate().alpha(1f).setDuration(220).start();
            }
        }
        relayout();
    }

    /** Fullscreen: slot i's card covers the whole view. */
    public void enterExpanded(int i) {
        if (i < 0 || i >= cards.size()) return;
        expanded = i;
        cards.get(i).bringToFront();
        lyricView.bringToFront();
        relayout();
    }

    /** Leaves fullscreen. */
    public void exitExpanded() {
        if (expanded >= 0 && expanded < cards.size()) {
            // keep the cards below the blank page and the lyric overlay
            WindowCard card = cards.get(expanded);
            removeView(card);
            addView(card, indexOfChild(blankPage));
        }
        applyAllPositions(true);
    }

    public void setStayOnCard(int i, boolean stay) {
        if (stay) stayOnCard.add(i);
        else stayOnCard.remove(i);
    }

    /** A new SurfaceView over slot i's card, for the app's display. */
    public SurfaceView addSlotSurface(int i) {
        clearSlotEmbed(i);
        SurfaceView sv = new SurfaceView(getContext());
        cards.get(i).addView(sv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaces.put(i, sv);
        return sv;
    }

    /** Takes slot i's surface away and drops its display; the card shows again. */
    public void clearSlotEmbed(int i) {
        SurfaceView sv = surfaces.remove(i);
        if (sv != null && sv.getParent() != null) ((android.view.ViewGroup) sv.getParent()).removeView(sv);
        ((DesktopActivity) getContext()).surfaceManager().release(i);
    }


    public View focusedView() {
        return expanded >= 0 && expanded < cards.size() ? cards.get(expanded) : null;
    }

    public void resetTransform() {
        for (WindowCard card : cards) {
            card.setTranslationX(0f);
            card.setTranslationY(0f);
            card.setScaleX(1f);
            card.setScaleY(1f);
        }
    }

    /** The area the slot cards share: beside the dock, below the dashboard's top bar. */
    public RectF contentRect(int w, int h) {
        float margin = (spec == null ? 10 : spec.marginDp) * dp;
        RectF r = new RectF(margin, 84 * dp, w - margin, h - 250 * dp);
        if (r.height() < 120 * dp) r.bottom = h - margin;
        if (dockBar.getVisibility() == VISIBLE && spec != null) {
            if (spec.dock.edge == DockSide.LEFT) r.left += dockBar.getWidth();
            else if (spec.dock.edge == DockSide.RIGHT) r.right -= dockBar.getWidth();
            else r.bottom = Math.min(r.bottom, h - dockBar.getHeight() - margin);
        }
        return r;
    }

    /** Rectangles of the slots inside area, by split mode. */
    public ArrayList<RectF> slotRects(RectF area) {
        ArrayList<RectF> out = new ArrayList<>();
        int n = getSlotCount();
        if (n == 0) return out;
        float gap = spec.gapDp * dp;
        SplitMode mode = spec.mode;
        if (mode == SplitMode.FREE) {
            for (Slot s : spec.slots) {
                Frame f = s.frame.equals(Frame.ZERO) ? new Frame(0f, 0f, 1f, 1f) : s.frame;
                out.add(new RectF(area.left + f.x * area.width(), area.top + f.y * area.height(),
                        area.left + (f.x + f.w) * area.width(), area.top + (f.y + f.h) * area.height()));
            }
        } else if (mode == SplitMode.GRID_9 || mode == SplitMode.COLUMNS) {
            int cols = mode == SplitMode.GRID_9 ? 3 : Math.max(1, Math.min(spec.columns, n));
            int rows = (n + cols - 1) / cols;
            List weights = mode == SplitMode.COLUMNS && cols == spec.columns ? spec.normalizedWeights() : null;
            float cellH = (area.height() - gap * (rows - 1)) / rows;
            float usable = area.width() - gap * (cols - 1);
            float[] xs = new float[cols + 1];
            xs[0] = area.left;
            for (int c = 0; c < cols; c++) {
                xs[c + 1] = xs[c] + gap + (weights == null ? usable / cols : usable * ((Number) weights.get(c)).floatValue());
            }
            for (int i = 0; i < n; i++) {
                int c = i % cols, r = i / cols;
                float top = area.top + r * (cellH + gap);
                out.add(new RectF(xs[c], top, xs[c + 1] - gap, top + cellH));
            }
        } else if (mode == SplitMode.PRESET && spec.preset == PresetKind.FOCUS || n == 1) {
            for (int i = 0; i < n; i++) out.add(i == 0 ? new RectF(area) : new RectF());
        } else {
            // SPLIT_2, SPLIT_3 and the other presets: slot 0 primary, the rest stacked beside it
            float split = mode == SplitMode.PRESET && spec.preset == PresetKind.STAGE_4 ? 0.66f : spec.splitPrimary;
            boolean vertical = spec.topVertical;
            RectF first = new RectF(area), rest = new RectF(area);
            if (vertical) {
                first.bottom = area.top + (area.height() - gap) * split;
                rest.top = first.bottom + gap;
            } else {
                first.right = area.left + (area.width() - gap) * split;
                rest.left = first.right + gap;
            }
            out.add(first);
            int m = n - 1;
            for (int i = 0; i < m; i++) {
                if (vertical) {
                    float cw = (rest.width() - gap * (m - 1)) / m;
                    out.add(new RectF(rest.left + i * (cw + gap), rest.top, rest.left + i * (cw + gap) + cw, rest.bottom));
                } else {
                    float ch = (rest.height() - gap * (m - 1)) / m;
                    out.add(new RectF(rest.left, rest.top + i * (ch + gap), rest.right, rest.top + i * (ch + gap) + ch));
                }
            }
        }
        return out;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth(), h = getMeasuredHeight();
        if (spec != null && dockBar.getVisibility() == VISIBLE) {
            boolean bottom = spec.dock.edge == DockSide.BOTTOM;
            int size = (int) ((bottom ? h : w) * Math.max(spec.dock.widthPct, 0.05f));
            dockBar.measure(MeasureSpec.makeMeasureSpec(bottom ? w : size, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(bottom ? size : h, MeasureSpec.EXACTLY));
        }
        ArrayList<RectF> rects = slotRects(contentRect(w, h));
        for (int i = 0; i < cards.size(); i++) {
            RectF r = i == expanded ? new RectF(0, 0, w, h) : i < rects.size() ? rects.get(i) : new RectF();
            cards.get(i).measure(MeasureSpec.makeMeasureSpec((int) r.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int) r.height(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = right - left, h = bottom - top;
        if (spec != null && dockBar.getVisibility() == VISIBLE) {
            int dw = dockBar.getMeasuredWidth(), dh = dockBar.getMeasuredHeight();
            if (spec.dock.edge == DockSide.RIGHT) dockBar.layout(w - dw, 0, w, dh);
            else if (spec.dock.edge == DockSide.BOTTOM) dockBar.layout(0, h - dh, dw, h);
            else dockBar.layout(0, 0, dw, dh);
            // the dashboard beside the dock, as the cards are (contentRect)
            mainView.layout(spec.dock.edge == DockSide.LEFT ? dw : 0, 0, spec.dock.edge == DockSide.RIGHT ? w - dw : w, spec.dock.edge == DockSide.BOTTOM ? h - dh : h);
        }
        int cover = (int) (64 * dp);
        artworkView.layout(w - cover - (int) (24 * dp), h - cover - (int) (40 * dp), w - (int) (24 * dp), h - (int) (40 * dp));
        int pet = (int) (56 * dp), petRight = w - cover - (int) (36 * dp);
        petView.layout(petRight - pet, h - pet - (int) (40 * dp), petRight, h - (int) (40 * dp));
        ArrayList<RectF> rects = slotRects(contentRect(w, h));
        for (int i = 0; i < cards.size(); i++) {
            RectF r = i == expanded ? new RectF(0, 0, w, h) : i < rects.size() ? rects.get(i) : new RectF();
            cards.get(i).layout((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
        }
        embedBounds.set(rects.isEmpty() ? new RectF() : rects.get(0));
        // each slot's display takes the slot's new size
        for (Integer i : surfaces.keySet()) {
            if (i < cards.size()) ((DesktopActivity) getContext()).surfaceManager().updateSize(i, cards.get(i).getWidth(), cards.get(i).getHeight());
        }
    }

    /** The artwork backdrop behind everything, then the status line over the children. */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(LyricHelper.INSTANCE.getBackgroundIndexColor() | 0xFF000000);
        if (artworkBitmap != null && !artworkBitmap.isRecycled()) {
            backdropPaint.setAlpha(lightArtwork ? 150 : 110);
            canvas.drawBitmap(artworkBitmap, null, new Rect(0, 0, getWidth(), getHeight()), backdropPaint);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        String status = (batteryLevel >= 0 ? "电量 " + batteryLevel + "%" + (charging ? "⚡" : "") : "")
                + (usedSatellites > 0 ? "  卫星 " + usedSatellites : "");
        if (!status.isEmpty()) {
            canvas.drawText(status, getWidth() - statusPaint.measureText(status) - 24 * dp, getHeight() - 14 * dp, statusPaint);
        }
        long left = hintUntil - SystemClock.uptimeMillis();
        if (left > 0 && !hintText.isEmpty()) {
            canvas.drawText(hintText, (getWidth() - statusPaint.measureText(hintText)) / 2, getHeight() / 2f, statusPaint);
            postInvalidateDelayed(left);
        }
    }

    /** Starts or stops the cards' pulse; shallow pulses less deep. */
    public void setBreathing(boolean on, boolean shallow) {
        if (breathing != null) breathing.cancel();
        breathing = null;
        for (WindowCard card : cards) card.setAlpha(1f);
        if (!on) return;
        breathing = ValueAnimator.ofFloat(1f, shallow ? 0.92f : 0.8f);
        breathing.setDuration(600);
        breathing.setRepeatMode(ValueAnimator.REVERSE);
        breathing.setRepeatCount(ValueAnimator.INFINITE);
        breathing.addUpdateListener(a -> {
            for (WindowCard card : cards) card.setAlpha((Float) a.getAnimatedValue());
        });
        breathing.start();
    }

    /** Listens for battery changes (DesktopBatteryReceiver) until stop(). */
    public void startBattery() {
        if (batteryReceiver != null) return;
        batteryReceiver = new DesktopBatteryReceiver(this);
        Intent sticky = getContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (sticky != null) handleBatteryIntent(sticky);
    }

    public void handleBatteryIntent(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        batteryLevel = level < 0 || scale <= 0 ? -1 : level * 100 / scale;
        charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        invalidate();
    }

    /** Counts the satellites in the GNSS fix (GnssFixCallback); needs the location permission. */
    public void startGnss() {
        try {
            LocationManager lm = getContext().getSystemService(LocationManager.class);
            gnssCallback = new GnssFixCallback(this);
            lm.registerGnssStatusCallback(gnssCallback, new Handler(Looper.getMainLooper()));
        } catch (Throwable e) {
            gnssCallback = null;
        }
    }

    /** Unregisters the battery receiver and GNSS callback and drops posted work. */
    public void stop() {
        try {
            if (batteryReceiver != null) getContext().unregisterReceiver(batteryReceiver);
        } catch (Throwable e) {
        }
        batteryReceiver = null;
        try {
            if (gnssCallback != null) getContext().getSystemService(LocationManager.class).unregisterGnssStatusCallback(gnssCallback);
        } catch (Throwable e) {
        }
        gnssCallback = null;
        if (pendingRunnable != null) removeCallbacks(pendingRunnable);
        pendingRunnable = null;
    }

    public Action getOnOpenDrawer() { return onOpenDrawer; }
    public Action getOnWakeAssistant() { return onWakeAssistant; }
    public Action getOnDockFocus() { return onDockFocus; }
    public Action getOnDockLayout() { return onDockLayout; }
    public Action getOnDockAdd() { return onDockAdd; }
    public LineAccessor getOnDockOpen() { return onDockOpen; }
    public LineAccessor getOnDockAddAt() { return onDockAddAt; }
    public LineAccessor getOnDockRemove() { return onDockRemove; }
    public LineAccessor getOnDockAction() { return onDockAction; }
    public LineAccessor getOnEditSlot() { return onEditSlot; }
    public LineAccessor getOnReloadSlot() { return onReloadSlot; }
    public LineAccessor getOnFullscreenSlot() { return onFullscreenSlot; }
    public Combiner getOnOpenApp() { return onOpenApp; }
}
