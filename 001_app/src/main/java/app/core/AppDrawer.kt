/*
 * Builds and shows a full-screen app drawer overlay: a header with a title, an item count, a close
 * button, a search field and category chips; a scrolling grid of launchable items; and a side
 * column of recently used apps. buildLayout creates the view tree once and keeps it in the fields.
 * showAt attaches that tree to a parent, mutes the system sound stream and resets the search.
 * dismissPanel and resetPanel detach the tree and restore the volume. refreshAppList rebuilds the
 * grid from apps, selectedCategory and searchQuery, painting shortcut tiles on a Canvas and
 * loading app icons through a process-wide cache and one background executor.
 */
package app.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.view.Choreographer
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import java.util.concurrent.Executors
import app.core.UiUtilsKt.dpToPixels
import app.core.UiUtilsKt.dpToPx
import kotlin.Pair

/**
 * The expected call order is showAt, which calls buildLayout when needed, then refreshAppList
 * whenever the filter or query changes, then dismissPanel or resetPanel. The same instance can be
 * shown again, because the view tree is kept and only detached. Every method touches views, and
 * mainHandler is bound to the main looper.
 */
class AppDrawer(
    @JvmField val context: Context,
    apps: ArrayList<DrawerItem>,
    @JvmField val actions: LineAccessor
) {
    /**
     * Read by refreshAppList and by the recent column in buildLayout. Assigning a new list changes
     * nothing on screen until refreshAppList runs again.
     */
    @JvmField var apps: List<DrawerItem> = apps
    @JvmField var listener: LineAccessor? = null
    @JvmField var rootLayout: FrameLayout? = null
    @JvmField var panelLayout: LinearLayout? = null
    var appScroll: ScrollView? = null
    var appListLayout: LinearLayout? = null
    var searchInput: EditText? = null
    @JvmField var clearButton: TextView? = null
    var countLabel: TextView? = null
    var backButton: View? = null
    /**
     * The touch point given to showAt. It becomes the panel's scale pivot and sets the back view's
     * horizontal position.
     */
    var touchX = 0f
    var touchY = 0f
    @JvmField var overlayAlpha = 0f
    /**
     * Set to 1 when shown and 0 by resetPanel. dismissPanel treats 0 as already closed.
     */
    @JvmField var openProgress = 0f
    @JvmField var openTimeMillis = 0L
    /**
     * durationMillis and animStartNanos are set by showAt, together with posting frameCallback,
     * when a show request arrives while the drawer is already visible.
     */
    @JvmField var durationMillis = 100L
    @JvmField var animStartNanos = 0L
    /**
     * Stops frameCallback from being posted to the Choreographer more than once. showAt and
     * resetPanel clear it.
     */
    @JvmField var frameCallbackPosted = false
    val frameCallback = FrameAnimator(0, this)
    var isShowing = false
    /**
     * The grid is built on the first showAt. Later shows rebuild it only if a search query was
     * left over.
     */
    @JvmField var listBuilt = false
    /**
     * Signature of the list last handed over by the desktop's app-list refresh: its package names
     * and shortcut kinds joined by "|".
     */
    @JvmField var appListSignature = ""
    /**
     * The system-stream volume captured by showAt before muting, and written back by resetPanel.
     */
    var savedVolume = 0
    /**
     * True only while showAt clears the search field itself.
     */
    @JvmField var suppressTextWatcher = false
    @JvmField var searchQuery = ""
    var lastQuery = ""
    /**
     * Must be one of the entries in categories. "全部" turns the category filter off in
     * refreshAppList.
     */
    @JvmField var selectedCategory = "全部"
    val categories = listOf("全部", "导航", "音乐", "视频", "工具", "系统")
    /**
     * One worker thread, so the icon loads queued by loadAppIcon run one at a time, in the order
     * they were submitted.
     */
    val iconExecutor = Executors.newSingleThreadExecutor()
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Per-instance cache of drawn shortcut tiles, keyed by action. Each kind is painted once,
     * however often the grid is rebuilt.
     */
    val generatedIcons = HashMap<ShortcutAction, Drawable>()

    /**
     * Applies smoothstep easing, then scales the panel from 0.9 to 1.0 around the pivot set in
     * showAt. Alpha stays at 1 and no translation is applied. For progress 0.25, eased = 0.0625 ×
     * 2.5 = 0.15625 and scale ≈ 0.916. For 0.5, eased = 0.5 and scale = 0.95. Input is clamped
     * first, so the scale never leaves [0.9, 1.0]. Returns quietly before buildLayout has run.
     */
    fun applyOpenProgress(progress: Float) {
        val panel = panelLayout ?: return
        val safe = progress.coerceIn(0f, 1f)
        val eased = safe * safe * (3f - 2f * safe)
        panel.alpha = 1f
        val scale = 0.9f + 0.1f * eased
        panel.scaleX = scale
        panel.scaleY = scale
        panel.translationY = 0f
    }

    /**
     * Compares the shorter display side, in dp, with 600. For example, 1920×720 pixels at density
     * 1.5 gives 720 / 1.5 = 480 dp, which counts as small. A density of zero or below is treated
     * as 1 so the division always has a positive divisor.
     */
    fun isSmallScreen(): Boolean {
        val metrics = context.resources.displayMetrics
        val density = if (metrics.density > 0f) metrics.density else 1f
        val minDp = Math.min(metrics.widthPixels, metrics.heightPixels) / density
        return minDp < 600f
    }

    /**
     * Does nothing unless the panel is showing with non-zero progress, so repeated calls leave the
     * state unchanged.
     */
    fun dismissPanel() {
        if (!isShowing) return
        if (openProgress <= 0f) return
        try {
            // The keyboard is hidden while the panel is still attached. Once resetPanel removes
            // the root, the view has no window token to pass.
            panelLayout?.let { hideKeyboard(it) }
        } catch (_: Throwable) {}
        resetPanel()
    }

    /**
     * Runs once. The rootLayout guard makes later calls return at once, so everything built below,
     * including the recent column, reflects state at the first call.
     */
    fun buildLayout() {
        if (rootLayout != null) return
        val ctx = context

        val root = FrameLayout(ctx)
        root.setBackgroundColor(Color.TRANSPARENT)
        // A clickable root with an empty listener consumes taps that miss its children, so those
        // taps don't reach views behind the overlay. Sound and haptics are off so those taps stay
        // silent.
        root.isClickable = true
        root.isFocusable = true
        root.isSoundEffectsEnabled = false
        root.isHapticFeedbackEnabled = false
        root.setOnClickListener { }
        rootLayout = root

        val drawer = LinearLayout(ctx)
        drawer.orientation = LinearLayout.VERTICAL
        drawer.background = GridDrawable(this)

        val header = LinearLayout(ctx)
        header.orientation = LinearLayout.VERTICAL
        // The horizontal inset shrinks from 44 to 26 dp on small screens, and the top padding
        // follows the same split.
        val headerInset = dpToPixels(ctx, if (isSmallScreen()) 26f else 44f)
        header.setPadding(
            headerInset,
            dpToPx(ctx, if (isSmallScreen()) 18f else 26f).toInt(),
            headerInset,
            dpToPx(ctx, 14f).toInt()
        )
        header.setBackgroundColor(Color.TRANSPARENT)

        val titleRow = LinearLayout(ctx)
        titleRow.orientation = LinearLayout.HORIZONTAL
        titleRow.gravity = Gravity.CENTER_VERTICAL
        val titleStack = LinearLayout(ctx)
        titleStack.orientation = LinearLayout.VERTICAL
        val titleLabel = TextView(ctx)
        titleLabel.text = "全部应用"
        titleLabel.textSize = if (isSmallScreen()) 22f else 27f
        titleLabel.setTextColor(-0xc0908)
        titleLabel.typeface = Typeface.DEFAULT_BOLD
        titleLabel.letterSpacing = 0.02f
        titleStack.addView(titleLabel)
        val countText = TextView(ctx)
        // The initial count uses the full list. refreshAppList rewrites this label later.
        countText.text = "共 " + apps.size + " 个"
        countText.textSize = 12.5f
        countText.setTextColor(-0x625651)
        countText.setPadding(0, dpToPx(ctx, 4f).toInt(), 0, 0)
        countLabel = countText
        titleStack.addView(countText, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ))
        titleRow.addView(titleStack, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))

        val closeButton = CloseButton(this, ctx)
        closeButton.isClickable = true
        closeButton.isFocusable = true
        // The back view built below uses the same listener class with code 0; this one passes 1.
        closeButton.setOnClickListener(ActionClickListener(this, 1))
        val closeButtonParams = LinearLayout.LayoutParams(
            dpToPx(ctx, if (isSmallScreen()) 40f else 46f).toInt(),
            dpToPx(ctx, if (isSmallScreen()) 40f else 46f).toInt()
        )
        closeButtonParams.marginStart = dpToPx(ctx, 13f).toInt()
        titleRow.addView(closeButton, closeButtonParams)
        header.addView(titleRow)

        val searchShell = FrameLayout(ctx)
        val searchBackground = GradientDrawable()
        searchBackground.shape = GradientDrawable.RECTANGLE
        // A 999 dp radius exceeds half the 52 dp height, so the field draws with fully rounded
        // ends.
        searchBackground.cornerRadius = dpToPx(ctx, 999f)
        searchBackground.setColor(0x24ffffff)
        searchBackground.setStroke(dpToPx(ctx, 1f).toInt(), 0x33ffffff)
        searchShell.background = searchBackground

        val searchText = EditText(ctx)
        searchText.hint = "搜索应用"
        searchText.textSize = 16f
        searchText.setTextColor(-0xc0908)
        searchText.setHintTextColor(-0x716560)
        searchText.background = null
        searchText.isSingleLine = true
        searchText.imeOptions = EditorInfo.IME_ACTION_SEARCH
        // 46 dp on each side keeps typed text clear of the 22 dp icon placed 18 dp from the start,
        // and clear of the button at the end.
        searchText.setPadding(
            dpToPx(ctx, 46f).toInt(), 0,
            dpToPx(ctx, 46f).toInt(), 0
        )
        searchText.includeFontPadding = false
        searchText.setOnEditorActionListener(EditorActionListener(this))
        searchText.addTextChangedListener(SearchTextWatcher(this))
        searchInput = searchText
        searchShell.addView(searchText, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            dpToPx(ctx, 52f).toInt()
        ))

        val loupe = BackdropView(this, ctx)
        val loupeParams = FrameLayout.LayoutParams(
            dpToPx(ctx, 22f).toInt(),
            dpToPx(ctx, 22f).toInt()
        )
        loupeParams.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        loupeParams.leftMargin = dpToPx(ctx, 18f).toInt()
        searchShell.addView(loupe, loupeParams)

        val clearText = TextView(ctx)
        clearText.text = "✕"
        clearText.textSize = 16f
        clearText.setTextColor(-0x625651)
        clearText.gravity = Gravity.CENTER
        clearText.isClickable = true
        // Starts hidden. showAt hides it again each time it clears the query.
        clearText.visibility = View.INVISIBLE
        clearText.setOnClickListener(ClickHandler(searchText, clearText, this))
        clearButton = clearText
        val clearParams = FrameLayout.LayoutParams(dpToPx(ctx, 44f).toInt(), dpToPx(ctx, 44f).toInt())
        clearParams.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        clearParams.rightMargin = dpToPx(ctx, 6f).toInt()
        searchShell.addView(clearText, clearParams)

        val searchParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            dpToPx(ctx, 52f).toInt()
        )
        searchParams.topMargin = dpToPx(ctx, 16f).toInt()
        header.addView(searchShell, searchParams)

        val tabRow = LinearLayout(ctx)
        tabRow.orientation = LinearLayout.HORIZONTAL
        tabRow.setPadding(0, dpToPx(ctx, 14f).toInt(), 0, dpToPx(ctx, 2f).toInt())
        // Each chip's listener receives this list while it is still being filled. The list is
        // shared, so every listener sees all six chips once the loop ends.
        val chips = ArrayList<Pair<String, TextView>>()
        for (cat in categories) {
            val chip = TextView(ctx)
            chip.text = cat
            chip.textSize = 13f
            chip.gravity = Gravity.CENTER
            chip.setPadding(
                dpToPx(ctx, 18f).toInt(), dpToPx(ctx, 7f).toInt(),
                dpToPx(ctx, 18f).toInt(), dpToPx(ctx, 7f).toInt()
            )
            chip.isClickable = true
            chip.isFocusable = true
            chip.setOnClickListener(ChipClickListener(this, cat, chip, chips))
            chips.add(Pair(cat, chip))
            val chipParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            chipParams.setMarginEnd(dpToPx(ctx, 10f).toInt())
            tabRow.addView(chip, chipParams)
        }
        // Called after the loop so the starting selectedCategory is highlighted before anything is
        // tapped.
        refreshTabStyles(chips, this)
        header.addView(tabRow, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ))
        drawer.addView(header, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ))

        // The grid scrolls vertically inside a weighted column. fillViewport stretches a short
        // list to the scroller's full height.
        val scroller = ScrollView(ctx)
        scroller.isFillViewport = true
        scroller.isVerticalScrollBarEnabled = false
        scroller.overScrollMode = View.OVER_SCROLL_NEVER
        scroller.isSoundEffectsEnabled = false
        appScroll = scroller
        val appList = LinearLayout(ctx)
        appList.orientation = LinearLayout.VERTICAL
        // Side padding is 24 or 40 dp. refreshAppList uses the same values to work out column
        // width, so the two must change together.
        val listH = dpToPx(ctx, if (isSmallScreen()) 24f else 40f).toInt()
        appList.setPadding(listH, dpToPx(ctx, 10f).toInt(), listH, dpToPx(ctx, 26f).toInt())
        appListLayout = appList
        scroller.addView(appList, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ))

        val recentPanel = LinearLayout(ctx)
        recentPanel.orientation = LinearLayout.VERTICAL
        recentPanel.setPadding(
            dpToPx(ctx, 20f).toInt(),
            dpToPx(ctx, 20f).toInt(),
            dpToPx(ctx, 20f).toInt(),
            dpToPx(ctx, 14f).toInt()
        )
        val recentBackground = GradientDrawable()
        recentBackground.cornerRadius = dpToPx(ctx, 30f)
        recentBackground.setColor(0x12ffffff.toInt())
        recentBackground.setStroke(dpToPx(ctx, 1f).toInt(), 0x22ffffff.toInt())
        recentPanel.background = recentBackground

        val recentTitle = TextView(ctx)
        recentTitle.text = "最近使用"
        recentTitle.textSize = 15f
        recentTitle.typeface = Typeface.DEFAULT_BOLD
        recentTitle.setTextColor(-0x170f06)
        recentTitle.setPadding(0, 0, 0, dpToPx(ctx, 10f).toInt())
        recentPanel.addView(recentTitle)

        while (recentPanel.childCount > 1) {
            recentPanel.removeViewAt(1)
        }

        // Recents are a comma-separated package list, written by saveRecentApp under "list" in the
        // "drawer_recent" preferences.
        val recentPrefs = ctx.getSharedPreferences("drawer_recent", Context.MODE_PRIVATE)
        val recentRaw = (recentPrefs.getString("list", "") ?: "").split(",").filter { it.isNotBlank() }
        // Only the first four saved names are used. Names with no matching AppEntry in apps are
        // dropped by mapNotNull, and the saved order is kept.
        val recentItems = recentRaw.take(4).mapNotNull { pkg -> apps.find { it is AppEntry && it.pkg == pkg } as? AppEntry }
        // If no saved name matches, the first four AppEntry items of apps fill the column. If apps
        // holds no AppEntry, the column shows only its title.
        val items: List<AppEntry> = if (recentItems.isNotEmpty()) recentItems
            else apps.filterIsInstance<AppEntry>().take(4)
        for (appItem in items) {
            val item = LinearLayout(ctx)
            item.orientation = LinearLayout.HORIZONTAL
            item.gravity = Gravity.CENTER_VERTICAL
            item.setPadding(0, dpToPx(ctx, 10f).toInt(), 0, dpToPx(ctx, 10f).toInt())
            item.isClickable = true
            item.setOnClickListener(ClickRouter(this, appItem, 0))

            val icon = ImageView(ctx)
            icon.scaleType = ImageView.ScaleType.FIT_CENTER
            // loadAppIcon either sets the drawable at once from the cache or leaves it empty while
            // a background task is queued.
            loadAppIcon(icon, appItem.pkg)
            item.addView(icon, LinearLayout.LayoutParams(
                dpToPx(ctx, 46f).toInt(),
                dpToPx(ctx, 46f).toInt()
            ))

            val label = TextView(ctx)
            label.text = appItem.label
            label.textSize = 14f
            label.setTextColor(-0x23190b)
            label.isSingleLine = true
            label.ellipsize = TextUtils.TruncateAt.END
            label.setPadding(dpToPx(ctx, 12f).toInt(), 0, 0, 0)
            item.addView(label, LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f
            ))
            recentPanel.addView(item)
        }

        val content = LinearLayout(ctx)
        content.orientation = LinearLayout.HORIZONTAL
        // The grid takes the width that remains after the fixed recent column and its end margin.
        content.addView(scroller, LinearLayout.LayoutParams(
            0, ViewGroup.LayoutParams.MATCH_PARENT, 1f
        ))
        val recentPanelParams = LinearLayout.LayoutParams(
            dpToPx(ctx, if (isSmallScreen()) 170f else 300f).toInt(),
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        recentPanelParams.topMargin = dpToPx(ctx, 6f).toInt()
        recentPanelParams.bottomMargin = dpToPx(ctx, 26f).toInt()
        recentPanelParams.setMarginEnd(dpToPx(ctx, if (isSmallScreen()) 18f else 30f).toInt())
        content.addView(recentPanel, recentPanelParams)
        drawer.addView(content, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            0, 1f
        ))

        panelLayout = drawer
        root.addView(drawer, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))

        // A 56 dp view pinned to the bottom-start corner. It is built gone and non-clickable.
        // showAt moves it horizontally under the touch point.
        val backSize = dpToPx(ctx, 56f).toInt()
        val backView = View(ctx)
        backView.isClickable = false
        backView.visibility = View.GONE
        backView.setOnClickListener(ActionClickListener(this, 0))
        backButton = backView
        val backParams = FrameLayout.LayoutParams(backSize, backSize)
        backParams.gravity = Gravity.START or Gravity.BOTTOM
        root.addView(backView, backParams)
    }

    /**
     * If the drawer is already visible, this only forces progress to 1 and posts frameCallback
     * once. Otherwise it builds or reuses the layout, attaches it to parent and shows it at full
     * scale straight away.
     */
    fun showAt(parent: ViewGroup, x: Float, y: Float) {
        if (isShowing) {
            if (openProgress < 1f) {
                openProgress = 1f; durationMillis = 100L
                animStartNanos = System.nanoTime()
                if (!frameCallbackPosted) { frameCallbackPosted = true; Choreographer.getInstance().postFrameCallback(frameCallback) }
            }
            return
        }
        touchX = x; touchY = y
        openTimeMillis = SystemClock.uptimeMillis()

        buildLayout()
        val root = rootLayout ?: return
        val panel = panelLayout ?: return

        val backSize = dpToPixels(context, 110f)
        (backButton?.layoutParams as? FrameLayout.LayoutParams)?.let {
            // If backSize comes out as 110 pixels, touchX 500 gives a left margin of 445.
            // Assigning layoutParams again makes the change take effect.
            it.leftMargin = (touchX - backSize / 2f).toInt()
            backButton?.layoutParams = it
        }

        try {
            // Saves the system-stream volume first, then sets it to 0 with no UI flags. resetPanel
            // writes savedVolume back. Any exception is swallowed.
            val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            savedVolume = am.getStreamVolume(AudioManager.STREAM_SYSTEM)
            am.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, 0)
        } catch (_: Throwable) {}

        // Clears the sound and haptic flags on every view now in the tree, including grid cells
        // built by earlier calls.
        try { disableFeedbackRecursively(root) } catch (_: Throwable) {}

        if (!listBuilt) { refreshAppList(); listBuilt = true }
        try {
            // needsRefresh must be read before searchQuery is cleared, since afterwards it would
            // always be false. The grid is rebuilt only when a leftover query had filtered it.
            val needsRefresh = searchQuery.isNotEmpty()
            suppressTextWatcher = true
            searchQuery = ""
            searchInput?.setText("")
            suppressTextWatcher = false
            clearButton?.visibility = View.INVISIBLE
            if (needsRefresh) refreshAppList()
            appScroll?.scrollTo(0, 0)
        } catch (_: Throwable) {}

        // root must have no parent at this point. resetPanel detaches it, which lets the same view
        // be added again on the next show, since Android rejects adding a child that already has a
        // parent.
        parent.addView(root, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))
        isShowing = true

        overlayAlpha = 1f
        openProgress = 1f
        frameCallbackPosted = false
        // The pivot sits at the touch point, so any scaling in applyOpenProgress centres on where
        // the user tapped. The coordinates are taken relative to the panel, which fills root.
        panel.pivotX = touchX
        panel.pivotY = touchY
        try {
            panel.setLayerType(View.LAYER_TYPE_NONE, null)
        } catch (_: Throwable) {}
        applyOpenProgress(1f)
    }

    /**
     * Returns at once before buildLayout has run. Otherwise it detaches root from whatever parent
     * holds it, clears the showing state, restores savedVolume and resets the panel's transform to
     * identity. The showing check in showAt depends on isShowing being cleared here.
     */
    fun resetPanel() {
        val root = rootLayout ?: return
        val parent = root.parent as? ViewGroup
        if (parent != null) {
            try { parent.removeView(root) } catch (_: Throwable) {}
        }
        isShowing = false; overlayAlpha = 0f; openProgress = 0f
        frameCallbackPosted = false
        try {
            val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            am.setStreamVolume(AudioManager.STREAM_SYSTEM, savedVolume, 0)
        } catch (_: Throwable) {}
        panelLayout?.let {
            it.alpha = 1f; it.scaleX = 1f; it.scaleY = 1f; it.translationY = 0f
        }
    }

    fun hideKeyboard(view: View) {
        try {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        } catch (_: Throwable) {}
    }

    // Turns off click sounds and haptics on the view and all of its descendants
    fun disableFeedbackRecursively(view: View) {
        view.isSoundEffectsEnabled = false
        view.isHapticFeedbackEnabled = false
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                disableFeedbackRecursively(view.getChildAt(i))
            }
        }
    }

    /**
     * Brief press feedback on a tapped grid cell (ClickHandler, ItemLongClickListener): dims it and
     * fades it back to full alpha.
     */
    fun flashItem(view: View) {
        try { view.animate().cancel(); view.alpha = 0.6f; view.animate().alpha(1f).setDuration(150L).start() } catch (_: Throwable) {}
    }

    /**
     * Moves packageName to the front of the stored list, removes any earlier copy and keeps at
     * most eight names. For example, stored "a,b,c" with packageName "b" becomes "b,a,c". apply()
     * writes to disk asynchronously, and errors are swallowed.
     */
    fun saveRecentApp(packageName: String) {
        try {
            val prefs = context.getSharedPreferences("drawer_recent", Context.MODE_PRIVATE)
            val current = (prefs.getString("list", "") ?: "").split(",").filter { it.isNotBlank() }
            val trimmed = (listOf(packageName) + current.filter { it != packageName }).take(8)
            prefs.edit().putString("list", trimmed.joinToString(",")).apply()
        } catch (_: Throwable) {}
    }

    /**
     * Rebuilds the grid from scratch in this order: category filter, case-insensitive label
     * search, count label, then rows of fixed-size cells. Returns before buildLayout has run, and
     * scrolls back to the top when done.
     */
    fun refreshAppList() {
        val layout = appListLayout ?: return
        layout.removeAllViews()
        var displayApps = apps
        if (selectedCategory != "全部") {
            displayApps = displayApps.filter { item ->
                val pkg = (item as? AppEntry)?.pkg ?: ""; val lower = pkg.lowercase(); val lbl = getItemLabel(item)
                // Branches are tried in order and the first hit wins. A package name containing
                // both "map" and "music" counts as "导航". Anything unmatched is "工具".
                val cat = when {
                    lower.contains("amap") || lower.contains("baidu") || lower.contains("navi") || lower.contains("map") || lbl.contains("地图") || lbl.contains("导航") -> "导航"
                    lower.contains("music") || lower.contains("kuwo") || lower.contains("kugou") || lower.contains("qqmusic") || lower.contains("netease") || lower.contains("ximalaya") || lbl.contains("音乐") -> "音乐"
                    lower.contains("douyin") || lower.contains("aweme") || lower.contains("iqiyi") || lower.contains("qiyi") || lower.contains("bilibili") || lower.contains("youku") || lower.contains("video") || lbl.contains("视频") || lbl.contains("抖音") -> "视频"
                    lower.contains("setting") || lower.contains("dialer") || lower.contains("contacts") || lower.contains("camera") || lower.contains("gallery") || lower.contains("documentsui") || lower.contains("calendar") || lower.contains("browser") || item is ShortcutItem -> "系统"
                    else -> "工具"
                }
                cat == selectedCategory
            }
        }
        // contains(…, true) ignores case. A blank query skips this filter.
        if (!searchQuery.isBlank()) {
            displayApps = displayApps.filter { getItemLabel(it).contains(searchQuery, true) }
        }
        countLabel?.let {
            // With a blank query, n is apps.size, the full list. With a query, n is the filtered
            // size, and the prefix changes to match.
            val n = if (searchQuery.isBlank()) apps.size else displayApps.size
            val prefix = if (searchQuery.isBlank()) "共 " else "找到 "
            it.text = "$prefix$n 个"
        }
        // An empty result shows one 140 dp message line that embeds the current query. It skips
        // grid building and the final scroll.
        if (displayApps.isEmpty()) {
            val empty = TextView(context)
            empty.text = "没有找到「$searchQuery」"
            empty.textSize = 16f
            empty.setTextColor(-0x625651)
            empty.gravity = Gravity.CENTER
            layout.addView(empty, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPixels(context, 140f)
            ))
            return
        }
        val metrics = context.resources.displayMetrics
        val sw = isSmallScreen()
        val columns = if (sw) 5 else 6
        val horizontalPadding = dpToPx(context, if (sw) 24f else 40f).toInt() * 2
        val recentPanel = dpToPx(context, if (sw) 170f else 300f).toInt()
        val gap = dpToPx(context, if (sw) 18f else 30f).toInt()
        // The width left for the grid is the screen width minus the recent column, its end margin
        // and both list paddings. If these convert to 300, 30 and 80 pixels on a 1920-pixel-wide
        // screen: 1920 − 300 − 30 − 80 = 1510, and 1510 / 6 columns ≈ 251 pixels per cell.
        val gridWidth = metrics.widthPixels - recentPanel - gap - horizontalPadding
        // A floor of 240 or 480 dp keeps narrow or negative widths from producing tiny cells. Each
        // cell width is then floored again at 92 or 110 dp.
        val safeGridWidth = if (gridWidth < dpToPx(context, if (sw) 240f else 480f).toInt())
            dpToPx(context, if (sw) 240f else 480f).toInt() else gridWidth
        val itemWidth: Int
        if (sw) {
            itemWidth = (safeGridWidth / columns).coerceAtLeast(dpToPx(context, 92f).toInt())
        } else {
            itemWidth = (safeGridWidth / columns).coerceAtLeast(dpToPx(context, 110f).toInt())
        }
        val itemHeight = dpToPx(context, if (sw) 118f else 140f).toInt()
        var index = 0
        // Steps through displayApps in slices of columns. For example, 13 items in 6 columns gives
        // rows starting at 0, 6 and 12. The last row holds one cell plus five blank spacers, so
        // its cell lines up with the cells above.
        while (index < displayApps.size) {
            val row = LinearLayout(context)
            row.orientation = LinearLayout.HORIZONTAL
            row.isSoundEffectsEnabled = false
            row.isHapticFeedbackEnabled = false
            for (column in 0 until columns) {
                val appIndex = index + column
                if (appIndex < displayApps.size) {
                    val item = displayApps[appIndex]
                    val cell = LinearLayout(context)
                    cell.orientation = LinearLayout.VERTICAL
                    cell.gravity = Gravity.CENTER
                    cell.isClickable = true
                    cell.isFocusable = true
                    cell.isSoundEffectsEnabled = false
                    cell.isHapticFeedbackEnabled = false
                    // The click and long-click listeners both receive the cell and its item.
                    cell.setOnClickListener(ClickHandler(this, cell, item, 0))
                    cell.setOnLongClickListener(ItemLongClickListener(this, cell, item))
                    val cube = FrameLayout(context)
                    val cubeBackground = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        intArrayOf(-0x33f4ede0, -0x26f1eada))
                    cubeBackground.cornerRadius = dpToPx(context, 15f)
                    cubeBackground.setStroke(dpToPx(context, 1f).toInt(), 0x40ffffff)
                    cube.background = cubeBackground
                    val icon = ImageView(context)
                    icon.scaleType = ImageView.ScaleType.FIT_CENTER
                    when (item) {
                        is AppEntry -> loadAppIcon(icon, item.pkg)
                        is ShortcutItem -> {
                            // getOrPut paints a tile only the first time this action kind is
                            // missing from the cache, and later rebuilds reuse the same Drawable.
                            // Only ordinals 0 to 5 have a colour; any other ordinal throws
                            // NoWhenBranchMatchedException out of refreshAppList.
                            val cachedIcon = generatedIcons.getOrPut(item.kind) {
                                // Tile colour and glyph follow the action's declaration order
                                val bg = when (item.kind.ordinal) {
                                    0 -> 0xff4c8b42.toInt(); 1 -> 0xff5e7a8b.toInt()
                                    2 -> 0xff7a6a5e.toInt(); 3 -> 0xff2f6fd0.toInt()
                                    4 -> 0xfff79b2e.toInt(); 5 -> 0xff28b8ae.toInt()
                                    else -> throw NoWhenBranchMatchedException()
                                }
                                // Tiles are 58 dp square. Every shape below is scaled by df, so
                                // proportions hold at any density. The tile's corner radius is
                                // 0.28 × df.
                                val u = dpToPx(context, 58f).toInt(); val df = u.toFloat()
                                val bmp = Bitmap.createBitmap(u, u, Bitmap.Config.ARGB_8888)
                                val cv = Canvas(bmp)
                                val bgP = UiUtils.createPaint(Paint.ANTI_ALIAS_FLAG, bg)
                                cv.drawRoundRect(0f, 0f, df, df, df * 0.28f, df * 0.28f, bgP)
                                val pr = UiUtils.createPaint(Paint.ANTI_ALIAS_FLAG, 0xffffffff.toInt())
                                // pr draws white outlines with round caps and joins, 6.2% of the
                                // tile wide. fp fills solid white.
                                pr.style = Paint.Style.STROKE; pr.strokeWidth = df * 0.062f; pr.strokeCap = Paint.Cap.ROUND; pr.strokeJoin = Paint.Join.ROUND; val fp = Paint(Paint.ANTI_ALIAS_FLAG); fp.color = 0xffffffff.toInt()
                                when (item.kind.ordinal) {
                                    0 -> {
                                        // Draws a ring of radius 0.215 df and an inner ring at 36%
                                        // of that radius, with eight spokes at 45° steps running
                                        // from 1.05 to 1.45 times the ring radius. On a 58-pixel
                                        // tile the spokes reach from about 13.1 to 18.1 pixels out
                                        // from the centre.
                                        val center = df / 2f; val radius = df * 0.215f
                                        for (i in 0 until 8) { val a = Math.toRadians(i * 45.0); val dx = Math.cos(a).toFloat() * radius; val dy = Math.sin(a).toFloat() * radius; cv.drawLine(dx * 1.05f + center, dy * 1.05f + center, dx * 1.45f + center, dy * 1.45f + center, pr) }
                                        cv.drawCircle(center, center, radius, pr); cv.drawCircle(center, center, radius * 0.36f, pr)
                                    }
                                    1 -> {
                                        // Draws an outlined roof from (0.2, 0.5) up to (0.5, 0.22)
                                        // and down to (0.8, 0.5), in tile fractions. Below it sits
                                        // a body rectangle spanning 0.28–0.72 wide and 0.5–0.8
                                        // tall, with a narrow inner rectangle at the bottom
                                        // centre.
                                        val path = Path()
                                        val mid = df * 0.5f
                                        path.moveTo(df * 0.2f, mid); path.lineTo(mid, df * 0.22f)
                                        val bottom = df * 0.8f
                                        path.lineTo(bottom, mid); cv.drawPath(path, pr)
                                        cv.drawRect(df * 0.28f, mid, df * 0.72f, bottom, pr)
                                        cv.drawRect(df * 0.44f, df * 0.6f, df * 0.56f, bottom, pr)
                                    }
                                    2 -> {
                                        // Draws an open 285° arc starting at 35° on a circle of
                                        // radius 0.26 df. A filled triangle is anchored at the
                                        // arc's start point (ax, ay). Its tip sits 0.02 df outward
                                        // along the radius direction (tx, ty). Its base is centred
                                        // 0.13 df back along the tangent (px, py) and spans ±0.085
                                        // df along the radius.
                                        cv.drawArc(RectF(df*0.24f, df*0.24f, df*0.76f, df*0.76f), 35f, 285f, false, pr)
                                        val cx = df/2f; val radius = df*0.26f
                                        val ar = Math.toRadians(35.0); val ax = Math.cos(ar).toFloat()*radius+cx; val ay = radius*Math.sin(ar).toFloat()+cx
                                        val px = -Math.sin(ar).toFloat(); val py = Math.cos(ar).toFloat()
                                        val tx = Math.cos(ar).toFloat()*df; val ty = Math.sin(ar).toFloat()*df
                                        val path = Path(); path.moveTo(tx*0.02f+ax, 0.02f*ty+ay)
                                        val baseX = ax-px*df*0.13f; val baseY = ay-py*df*0.13f
                                        val halfX = tx*0.085f; val halfY = ty*0.085f
                                        path.lineTo(baseX+halfX, baseY+halfY); path.lineTo(baseX-halfX, baseY-halfY); cv.drawPath(path, fp)
                                    }
                                    3 -> {
                                        // Draws four bars, each 0.135 df wide, with 0.055 df gaps
                                        // between them, spanning 0.705 df. The left edge is
                                        // therefore (1 − 0.705) / 2 = 0.1475 df, which centres the
                                        // group. The first bar is filled and the others are
                                        // outlined.
                                        val xs = ArrayList<Float>(); val ws = df*0.135f; val gap = df*0.055f
                                        val lf = (df-(4*ws+3*gap))/2f; for (i in 0 until 4) xs += lf+i*(ws+gap)
                                        val top = df*0.27f; val bot = df*0.73f
                                        for ((i,l) in xs.withIndex()) cv.drawRoundRect(RectF(l, top, l+ws, bot), df*0.03f, df*0.03f, if(i==0)fp else pr)
                                    }
                                    4 -> {
                                        // Draws an outlined centre square from 0.35 to 0.65 of the
                                        // tile, with one mark from drawCornerMark in each
                                        // quadrant.
                                        val lo = df*0.35f; val hi = df*0.65f; val corner = df*0.04f
                                        cv.drawRoundRect(RectF(lo, lo, hi, hi), corner, corner, pr)
                                        drawCornerMark(df, cv, pr, -1f, -1f)
                                        drawCornerMark(df, cv, pr, 1f, -1f)
                                        drawCornerMark(df, cv, pr, -1f, 1f)
                                        drawCornerMark(df, cv, pr, 1f, 1f)
                                    }
                                    5 -> {
                                        // Draws two outlined rounded rectangles, one upper-left
                                        // and one lower-right. Between them run short horizontal
                                        // strokes at heights 0.42 and 0.58 df, each with a slanted
                                        // stroke at one end. fw and rl double as those heights.
                                        val fw = df*0.42f; val fr = df*0.05f
                                        cv.drawRoundRect(df*0.1f, df*0.26f, fw, df*0.6f, fr, fr, pr)
                                        val rl = df*0.58f
                                        cv.drawRoundRect(rl, df*0.4f, df*0.9f, df*0.74f, fr, fr, pr)
                                        val tl = df*0.44f; val tr = df*0.56f
                                        cv.drawLine(tl, fw, tr, fw, pr); cv.drawLine(tr, fw, df*0.51f, df*0.38f, pr)
                                        cv.drawLine(tl, rl, tr, rl, pr); cv.drawLine(tl, rl, df*0.49f, df*0.62f, pr)
                                    }
                                }
                                // Wrapping the bitmap with the app's resources sets the drawable's
                                // density from the current display.
                                BitmapDrawable(context.resources, bmp)
                            }
                            icon.setImageDrawable(cachedIcon)
                        }
                    }
                    // The icon is 44 or 52 dp, centred in a rounded tile of 60 or 74 dp.
                    val iconSize = dpToPx(context, if (sw) 44f else 52f).toInt()
                    cube.addView(icon, FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER))
                    val cubeSize = dpToPx(context, if (sw) 60f else 74f).toInt()
                    cell.addView(cube, LinearLayout.LayoutParams(cubeSize, cubeSize))
                    val label = TextView(context)
                    label.text = getItemLabel(item)
                    label.textSize = if (sw) 11.5f else 12.5f
                    label.setTextColor(-0x191412)
                    label.gravity = Gravity.CENTER
                    label.maxLines = 1
                    label.ellipsize = TextUtils.TruncateAt.END
                    label.isSingleLine = true
                    val labelParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    labelParams.topMargin = dpToPx(context, if (sw) 7f else 9f).toInt()
                    cell.addView(label, labelParams)
                    row.addView(cell, LinearLayout.LayoutParams(
                        itemWidth,
                        itemHeight
                    ))
                } else {
                    val empty = View(context)
                    row.addView(empty, LinearLayout.LayoutParams(
                        itemWidth,
                        itemHeight
                    ))
                }
            }
            layout.addView(row, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                itemHeight
            ))
            index += columns
        }
        appScroll?.scrollTo(0, 0)
    }

    /**
     * This when has no else branch, so it compiles only while AppEntry and ShortcutItem cover
     * every DrawerItem subtype. Adding a subtype needs a branch here.
     */
    fun getItemLabel(item: DrawerItem): String = when (item) { is AppEntry -> item.label; is ShortcutItem -> item.label; else -> throw NoWhenBranchMatchedException() }

    /**
     * Checks the process-wide cache first. Next it tests the app label for a drawn replacement
     * icon. Otherwise it clears the view and queues a kind-1 TaskRunnable on the single worker. Only the
     * drawn replacement is cached here. A failed label lookup gives "" and skips the label test.
     */
    fun loadAppIcon(imageView: ImageView, packageName: String) {
        val cached = iconCache[packageName]
        if (cached != null) { imageView.setImageDrawable(cached); return }
        val ctx = context
        val label = try { ctx.packageManager.getApplicationLabel(ctx.packageManager.getApplicationInfo(packageName, 0)).toString() } catch (_: Throwable) { "" }
        // Matches only when the upper-cased label contains "USB" and the label also contains one
        // of the listed words. For example, "USB Camera" matches but "Camera" alone does not.
        val matchCamera = if (label.isNotEmpty()) {
            label.uppercase().contains("USB") &&
            (label.contains("摄像") || label.contains("倒车") || label.contains("相机") || label.contains("后视") || label.uppercase().contains("CAMERA") || label.uppercase().contains("DVR"))
        } else false
        val cameraDrawable = if (matchCamera) {
            // A 58 dp tile with a vertical gradient background. Shapes are placed as fractions of
            // its side u0, as with the shortcut tiles.
            val u = dpToPixels(ctx, 58f); val u0 = u.toFloat()
            val bmp = Bitmap.createBitmap(u, u, Bitmap.Config.ARGB_8888); val cv = Canvas(bmp); val p = Paint(Paint.ANTI_ALIAS_FLAG)
            p.shader = LinearGradient(0f, 0f, 0f, u0, intArrayOf(0xff33435c.toInt(), 0xff17202e.toInt()), null, Shader.TileMode.CLAMP)
            val d = u0*0.28f; cv.drawRoundRect(0f, 0f, u0, u0, d, d, p)
            val fp = UiUtils.createPaint(Paint.ANTI_ALIAS_FLAG, 0xfff3f6f9.toInt())
            cv.drawRoundRect(u0*0.16f, u0*0.26f, u0*0.84f, u0*0.64f, u0*0.08f, u0*0.08f, fp)
            cv.drawRoundRect(u0*0.3f, u0*0.19f, u0*0.48f, u0*0.28f, u0*0.03f, u0*0.03f, fp)
            val lp = UiUtils.createPaint(Paint.ANTI_ALIAS_FLAG, 0xff26313f.toInt())
            cv.drawCircle(u0*0.5f, u0*0.45f, u0*0.145f, lp)
            val mp = UiUtils.createPaint(Paint.ANTI_ALIAS_FLAG, 0xff28b8ae.toInt())
            cv.drawCircle(u0*0.5f, u0*0.45f, u0*0.085f, mp)
            val hp = UiUtils.createPaint(Paint.ANTI_ALIAS_FLAG, 0x59ffffff)
            cv.drawCircle(u0*0.465f, u0*0.415f, u0*0.032f, hp)
            val bp = UiUtils.createPaint(Paint.ANTI_ALIAS_FLAG, 0xff28b8ae.toInt())
            cv.drawRoundRect(u0*0.58f, u0*0.7f, u0*0.86f, u0*0.79f, u0*0.03f, u0*0.03f, bp)
            cv.drawRect(u0*0.63f, u0*0.79f, u0*0.68f, u0*0.85f, bp)
            cv.drawRect(u0*0.76f, u0*0.79f, u0*0.81f, u0*0.85f, bp)
            BitmapDrawable(ctx.resources, bmp)
        } else null
        if (cameraDrawable != null) { iconCache[packageName] = cameraDrawable; imageView.setImageDrawable(cameraDrawable) }
        else { imageView.setImageDrawable(null); iconExecutor.execute(TaskRunnable(this, packageName, imageView, 1)) }
    }

    companion object {
        @JvmField var cachedItems: List<*>? = null
        @JvmField var cachedTime = 0L
        @JvmField var cachedBitmap: Bitmap? = null
        /**
         * Shared by every AppDrawer in the process and never cleared here, so drawables persist
         * from one drawer to the next.
         */
        @JvmField val iconCache = HashMap<String, Drawable>()

        /**
         * Restyles every chip from owner.selectedCategory. The selected chip gets white text on
         * the theme colour, made fully opaque by OR-ing in 0xff000000. The others get a faint fill
         * and an outline. The theme index is clamped to 0–19, and any failure falls back to
         * DARK_COLORS[0].
         */
        @JvmStatic fun refreshTabStyles(chips: ArrayList<Pair<String, TextView>>, owner: AppDrawer) {
            for ((label, tv) in chips) {
                val selected = label == owner.selectedCategory
                tv.setTextColor(if (selected) Color.WHITE else -0x392d1e)
                val bg = GradientDrawable()
                bg.cornerRadius = dpToPx(owner.context, 999f)
                if (selected) {
                    val themeColor = try {
                        LyricHelper.DARK_COLORS[LyricHelper.clampInt(
                            LyricHelper.requireSelsaNorApp().config.themeIndex, 0, 19)]
                    } catch (_: Throwable) { LyricHelper.DARK_COLORS[0] }
                    bg.setColor((0xff000000.toInt()) or themeColor)
                } else { bg.setColor(0x18ffffff); bg.setStroke(dpToPx(owner.context, 1f).toInt(), 0x26ffffff.toInt()) }
                tv.background = bg
            }
        }

        /**
         * Draws an L-shaped mark plus a diagonal toward the tile centre, mirrored by the two
         * signs. For example, with size s and both signs −1, the corner point is (0.2s, 0.2s). The
         * diagonal runs to (0.37s, 0.37s), and the two arms end at (0.285s, 0.2s) and (0.2s,
         * 0.285s).
         */
        private fun drawCornerMark(size: Float, canvas: Canvas, paint: Paint, xSign: Float, ySign: Float) {
            val center = size / 2f
            val dx = xSign * size; val dy = ySign * size
            val cx = dx * 0.3f + center; val cy = 0.3f * dy + center
            canvas.drawLine(cx, cy, dx * 0.13f + center, 0.13f * dy + center, paint)
            canvas.drawLine(cx, cy, cx - dx * 0.085f, cy, paint)
            canvas.drawLine(cx, cy, cx, cy - dy * 0.085f, paint)
        }
    }
}
