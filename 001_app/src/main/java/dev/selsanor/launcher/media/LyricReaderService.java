/*
 * Runs only for events from the package that AppState records as playing. It walks the event
 * source, or the active window's root, to depth 8 and collects each non-blank text with its
 * on-screen height and vertical centre. Filters drop counters, arrows, UI labels, metadata, title
 * and artist lines, and lines without letters. The best remaining line is pushed to the app's
 * lyrics unless it repeats the last pushed line or comes within 250 ms of it. lastTrack resets
 * lastText whenever the title changes.
 */
package dev.selsanor.launcher.media;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.graphics.Rect;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import app.core.AppState;
import app.core.Candidate;
import app.core.LyricFilter;
import app.core.LyricHelper;
import app.core.MediaState;
import kotlin.text.StringsKt;

import dev.selsanor.launcher.SelsaNorApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import kotlin.collections.CollectionsKt;

/**
 * 无障碍歌词读取服务 —— 读取正在播放的音乐应用的屏幕文本，
 * 挑出最像当前歌词的一行交给歌词链路（过滤规则与 {@link LyricFilter} 共用）。
 */
public final class LyricReaderService extends AccessibilityService {

    /**
     * Exact-match labels: a trimmed candidate equal to one of these is dropped, while skipPhrases
     * below match anywhere inside a line.
     */
    public static final Set ignoredTexts = LyricHelper.setOfValues(new String[]{"听歌模式", "免费听", "关注", "已关注", "评论", "分享", "收藏", "下载", "更多", "播放", "暂停", "下一首", "上一首", "歌词", "翻译", "音质", "标准", "极高", "高清", "无损", "杜比", "全景声", "倍速", "定时", "音效", "歌单", "专辑", "歌手", "搜索", "发现", "推荐", "直播", "会员", "登录", "充值", "开通", "广告", "福利", "我的", "设置", "返回", "关闭", "打开", "查看", "换一换", "不感兴趣", "举报", "弹幕", "合唱", "一起听", "私人漫游", "猜你喜欢"});
    /**
     * A candidate containing any of these as a substring is dropped.
     */
    public static final List skipPhrases = CollectionsKt.listOf(new String[]{"听歌模式", "免费听", "开通会员", "登录后", "点击查看", "查看更多", "不感兴趣", "私人漫游", "猜你喜欢", "一起听", "高清音质", "标准音质", "AI辅助生成", "新用户登录"});
    /**
     * Wall-clock time in ms of the last pushed line, used for the 250 ms throttle.
     */
    public long lastUpdateTime;
    /**
     * Cleared on a track change, so a new song's first line still gets pushed even if it equals
     * the old song's last line.
     */
    public String lastText = "";
    public String lastTrack = "";

    public static void collectNodeTexts(AccessibilityNodeInfo accessibilityNodeInfo, ArrayList list, int depth) {
        String str;
        // Nodes at depths 0 through 8 are read and deeper subtrees are skipped; a null child ends
        // just that branch.
        if (accessibilityNodeInfo == null || depth > 8) {
            return;
        }
        CharSequence text = accessibilityNodeInfo.getText();
        String trim = (text == null || (str = text.toString()) == null) ? null : StringsKt.trim((CharSequence) str).toString();
        if (trim != null && trim.length() != 0) {
            Rect rect = new Rect();
            // The bounds height later serves as the measure of text size for choosing among
            // candidates.
            accessibilityNodeInfo.getBoundsInScreen(rect);
            list.add(new Candidate(rect.height(), rect.centerY(), trim));
        }
        int childCount = accessibilityNodeInfo.getChildCount();
        for (int child = 0; child < childCount; child++) {
            collectNodeTexts(accessibilityNodeInfo.getChild(child), list, depth + 1);
        }
    }

    @Override
    public final void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        if (accessibilityEvent == null) {
            return;
        }
        CharSequence packageName = accessibilityEvent.getPackageName();
        String pkg = packageName != null ? packageName.toString() : null;
        if (pkg == null) {
            pkg = "";
        }
        // Events from this app itself, from system UI or without a package name are never read.
        if (StringsKt.isBlank(pkg) || pkg.equals(getPackageName()) || pkg.equals("com.android.systemui")) {
            return;
        }
        MediaState mediaState = AppState.state.media;
        // Another app's events, or the playing app while paused, are ignored.
        if (StringsKt.isBlank(mediaState.packageName) || !pkg.equals(mediaState.packageName) || !mediaState.playing) {
            return;
        }
        if (!LyricHelper.equalsNullable(mediaState.title, this.lastTrack)) {
            this.lastTrack = mediaState.title;
            this.lastText = "";
        }
        ArrayList texts = new ArrayList();
        try {
            AccessibilityNodeInfo accessibilityNodeInfo = accessibilityEvent.getSource();
            if (accessibilityNodeInfo == null) {
                // Falls back to the whole active window when the event has no source; a traversal
                // error keeps whatever was collected before it.
                accessibilityNodeInfo = getRootInActiveWindow();
            }
            collectNodeTexts(accessibilityNodeInfo, texts, 0);
        } catch (Throwable th) {
        }
        if (texts.isEmpty()) {
            return;
        }
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        ArrayList lyricCandidates = new ArrayList();
        nextCandidate:
        for (Object item : texts) {
            Candidate candidate = (Candidate) item;
            String trim = StringsKt.trim((CharSequence) candidate.text).toString();
            // Keeps lines of 2 to 40 characters after trimming.
            if (trim.length() < 2 || trim.length() > 40) {
                continue;
            }
            // 只由数字、':'、'.' 和空格组成的行（时间、计数）不算歌词
            boolean hasOtherChar = false;
            for (int i = 0; i < trim.length(); i++) {
                char charAt = trim.charAt(i);
                if (!Character.isDigit(charAt) && charAt != ':' && charAt != '.' && charAt != ' ') {
                    hasOtherChar = true;
                    break;
                }
            }
            if (!hasOtherChar) {
                continue;
            }
            // Drops count badges such as "12+", "3.5w+" or "10万+": digits, an optional decimal
            // part, optional spaces, an optional w, W or 万, then "+".
            Pattern compile = Pattern.compile("^\\d+(\\.\\d+)?\\s*[wW万]?\\+$");
            LyricHelper.requireNonNullMessage(compile, "compile(...)");
            if (compile.matcher(trim).matches()
                    || StringsKt.endsWith(trim, "›", false)
                    || StringsKt.endsWith(trim, ">", false)
                    || ignoredTexts.contains(trim)) {
                continue;
            }
            Iterator iterator = skipPhrases.iterator();
            while (iterator.hasNext()) {
                if (StringsKt.contains(trim, (String) iterator.next(), false)) {
                    continue nextCandidate;
                }
            }
            // Metadata lines from LyricFilter and exact matches of the title or artist are not
            // lyrics.
            if (LyricFilter.isMetadataLine(trim) || trim.equals(mediaState.title) || trim.equals(mediaState.artist)) {
                continue;
            }
            String title = mediaState.title;
            // Also catches a title that only matches after its surrounding spaces are trimmed.
            if (!StringsKt.isBlank(title) && trim.equals(StringsKt.trim((CharSequence) title).toString())) {
                continue;
            }
            // A line needs at least one letter (CJK ideographs count), so punctuation-only lines
            // are dropped.
            for (int i = 0; i < trim.length(); i++) {
                if (Character.isLetter(trim.charAt(i))) {
                    lyricCandidates.add(candidate);
                    break;
                }
            }
        }
        // 取字号最大的一行，字号相同时取最靠近屏幕中线的
        String lyric = null;
        if (!lyricCandidates.isEmpty()) {
            Iterator iterator = lyricCandidates.iterator();
            Candidate best = null;
            if (iterator.hasNext()) {
                best = (Candidate) iterator.next();
                while (iterator.hasNext()) {
                    Candidate candidate2 = (Candidate) iterator.next();
                    int compare = LyricHelper.compareNullable(Integer.valueOf(best.height), Integer.valueOf(candidate2.height));
                    if (compare == 0) {
                        int half = screenHeight / 2;
                        // Distances are negated so a closer line compares larger; with a 2000 px
                        // screen, centres 900 and 1200 give -100 and -200, so 900 wins. Only a
                        // strictly better candidate replaces best, so on a full tie the earlier
                        // one stays.
                        compare = LyricHelper.compareNullable(Integer.valueOf(-Math.abs(best.centerY - half)), Integer.valueOf(-Math.abs(candidate2.centerY - half)));
                    }
                    if (compare < 0) {
                        best = candidate2;
                    }
                }
            }
            if (best != null) {
                lyric = best.text;
            }
        }
        if (lyric == null) {
            return;
        }
        if (lyric.equals(this.lastText)) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // A line that is throttled does not update lastText, so a later event can still push it.
        if (currentTimeMillis - this.lastUpdateTime < 250) {
            return;
        }
        this.lastText = lyric;
        this.lastUpdateTime = currentTimeMillis;
        try {
            Application application = getApplication();
            SelsaNorApp selsaNorApp = application instanceof SelsaNorApp ? (SelsaNorApp) application : null;
            if (selsaNorApp != null) {
                // lastText is already updated, so if pushLine fails this line is not retried.
                selsaNorApp.getLyrics().pushLine(lyric);
            }
        } catch (Throwable th2) {
        }
    }

    @Override
    public final void onInterrupt() {
    }

    @Override
    public final void onServiceConnected() {
        super.onServiceConnected();
        AppState.statusText = "无障碍读词已开启";
    }
}
