/*
 * Maps music-player package names to AppRule entries and builds the table once in the static
 * initializer. Each rule pairs a list of keys (bt_title, notification_text or meizu_ticker) with a
 * tag string and a label. forPackage is the single lookup: a listed package gets its own rule and
 * any other package gets defaultApp, so callers always receive a non-null rule.
 */
package app.core;

import java.util.Map;
import kotlin.collections.CollectionsKt;

public abstract class MusicAppRules {

    public static final Map musicApps;
    public static final AppRule defaultApp;

    static {
        // The array length must equal the number of entries filled below; an unfilled slot would
        // reach mapOf as null.
        Pair[] pairs = new Pair[15];
        AppRule luna = new AppRule(LyricHelper.singletonListOf("bt_title"), "luna", "汽水音乐");
        pairs[0] = new Pair("com.luna.music", luna);
        // Each phone package and its car variant share the same key list and tag and differ only
        // in the label.
        AppRule lunaCar = new AppRule(LyricHelper.singletonListOf("bt_title"), "luna", "汽水音乐车载版");
        pairs[1] = new Pair("com.luna.music.car", lunaCar);
        AppRule kuwo = new AppRule(LyricHelper.singletonListOf("bt_title"), "kuwo", "酷我音乐");
        pairs[2] = new Pair("cn.kuwo.player", kuwo);
        AppRule kuwoCar = new AppRule(LyricHelper.singletonListOf("bt_title"), "kuwo", "酷我车机版");
        pairs[3] = new Pair("cn.kuwo.kwmusiccar", kuwoCar);
        AppRule kugou = new AppRule(LyricHelper.singletonListOf("bt_title"), "kugou", "酷狗音乐");
        pairs[4] = new Pair("com.kugou.android", kugou);
        AppRule kugouAuto = new AppRule(LyricHelper.singletonListOf("bt_title"), "kugou", "酷狗车载版");
        pairs[5] = new Pair("com.kugou.android.auto", kugouAuto);
        AppRule qq = new AppRule(LyricHelper.singletonListOf("bt_title"), "qq", "QQ音乐");
        pairs[6] = new Pair("com.tencent.qqmusic", qq);
        AppRule qqCar = new AppRule(LyricHelper.singletonListOf("bt_title"), "qq", "QQ音乐车机版");
        pairs[7] = new Pair("com.tencent.qqmusiccar", qqCar);
        // This is the only listed package with two keys; its key list matches the fallback rule's,
        // but it has its own tag.
        AppRule netease = new AppRule(CollectionsKt.listOf(new String[]{"bt_title", "notification_text"}), "netease", "网易云音乐");
        pairs[8] = new Pair("com.netease.cloudmusic", netease);
        AppRule meizu = new AppRule(LyricHelper.singletonListOf("meizu_ticker"), "none", "魅族音乐");
        pairs[9] = new Pair("com.meizu.media.music", meizu);
        AppRule salt = new AppRule(LyricHelper.singletonListOf("meizu_ticker"), "none", "椒盐音乐");
        pairs[10] = new Pair("com.salt.music", salt);
        AppRule hiby = new AppRule(LyricHelper.singletonListOf("meizu_ticker"), "none", "海贝音乐");
        pairs[11] = new Pair("com.hiby.music", hiby);
        AppRule lmusic = new AppRule(LyricHelper.singletonListOf("meizu_ticker"), "none", "LMusic");
        pairs[12] = new Pair("com.lalilu.lmusic", lmusic);
        AppRule miui = new AppRule(LyricHelper.singletonListOf("bt_title"), "none", "小米音乐");
        pairs[13] = new Pair("com.miui.player", miui);
        AppRule huawei = new AppRule(LyricHelper.singletonListOf("bt_title"), "none", "华为音乐");
        pairs[14] = new Pair("com.huawei.music", huawei);
        musicApps = MapUtils.mapOfPairs(pairs);
        // The fallback uses both keys, tag none and an empty label, so an unlisted package gets
        // the widest key list in the table.
        defaultApp = new AppRule(CollectionsKt.listOf(new String[]{"bt_title", "notification_text"}), "none", "");
    }

    // Falls back to defaultApp for packages without a dedicated rule.
    public static AppRule forPackage(String pkg) {
        AppRule rule = (AppRule) musicApps.get(pkg);
        return rule == null ? defaultApp : rule;
    }
}
