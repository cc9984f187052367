package app.core;

import android.content.SharedPreferences;

/**
 * 宠物照料状态：按当前用户分别存于 SharedPreferences，并提供各状态下随机展示的文案。
 */
public abstract class PetCare {
    public static int getRemainingFeeds(android.content.Context ctx) {
        SharedPreferences p = prefs(ctx);
        String day = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.CHINA).format(new java.util.Date());
        return Math.max(0, FEEDS_PER_DAY - (day.equals(p.getString(K_DAY, "")) ? p.getInt(K_TODAY, 0) : 0));
    }

    private static final int FEEDS_PER_DAY = 2;

    private static final String K_TODAY = "today", K_DAY = "day", K_SLEEP = "sleepUntil";

    public static android.content.SharedPreferences prefs(android.content.Context ctx) {
        String uid = getUserId(ctx);
        android.content.SharedPreferences preferences = ctx.getSharedPreferences("pet_care_" +
            (StringsKt2.isBlank(uid) ? "guest" : uid), android.content.Context.MODE_PRIVATE);
        return preferences;
    }

    public static boolean isSleeping(android.content.Context ctx) {
        return prefs(ctx).getLong(K_SLEEP, 0) > System.currentTimeMillis();
    }

    /** 积分折算等级，限定在 1..90。 */
    public static int levelForPoints(int p) {
        return LyricHelper.clampInt(1 + p * 89 / 200, 1, 90);
    }

    public static String getUserId(android.content.Context ctx) {
        try {
            String loginPhone = LyricHelper.requireSelsaNorApp().getConfig().getLoginPhone();
            return loginPhone;
        } catch (Throwable t) { return ""; }
    }

    /** 宠物各状态下随机展示的文案。 */
    public static final java.util.List<String> dozeMessages = CollectionsKt2.listOf(new String[]{"呼…呼…（没睡）😴", "唔…别闹…再睡五分钟 💤"}),
        touchMessages = CollectionsKt2.listOf(new String[]{"干嘛呀？😊", "在呢在呢 👋",
            "摸头可以，摸肚子不行 😳", "想我了吗？💭", "今天也要安全驾驶哦 🚙",
            "看路，别一直戳我 😜", "我一直在这儿陪你 🐾", "有点饿了…（暗示）🍗",
            "要不要去兜风？🌬️", "你点我，我就开心 🥰"}),
        playMessages = CollectionsKt2.listOf(new String[]{"接住！🎾", "再扔一次，我还想玩 🐕", "我转个圈给你看 🌀",
            "挠挠头最舒服了，嘿嘿 😽", "你拍我一下，我就蹦一下 ⬆️", "我们来比赛谁先笑 😆",
            "我今天心情很好，因为你在 ☀️", "摸摸头，是刚才那口好吃的奖励吗 ✨",
            "我藏了个小秘密，不告诉你 🤫", "追光！那个亮点在哪？🔦",
            "看我跳——接住了！🤸", "你笑什么？我也跟着笑 😄", "再来一次，这次我一定抓住 🎯",
            "我把爪子搭你手上 🤝", "今天也要开开心心出门 🚗", "我给你表演一个原地转圈 🎠"}),
        feedMessages = CollectionsKt2.listOf(new String[]{"好吃！再来一口 😋", "喵呜～这个我喜欢 🐟",
            "咔嚓咔嚓，脆脆的 🍪", "谢谢投喂，我最爱你了 💖",
            "唔…有点甜，不过我喜欢 🍬", "吃饱了才有力气陪你 🍚", "这口是幸福的味道 ✨",
            "再来一块小饼干？🍘", "你在喂我，我在偷偷看你 👀",
            "我吃得很快，你不用夸 😎", "嘴角沾到饭了，帮我擦擦 😅",
            "汪！好吃到摇尾巴 🐶", "这一口下去，能量满满 🔋", "你每次都记得喂我，真好 🌸",
            "我要把这口留到最后吃 🍰", "别停，我还能吃 🥺",
            "嗯…好香，是什么味道的？🍲", "吃饱啦，打个滚给你看 🌀"}),
        sleepMessages = CollectionsKt2.listOf(new String[]{"呼…呼… 😴", "我先眯 30 分钟，别叫我 💤", "梦到小鱼干了 🐠",
            "睡觉长身体，睡醒更可爱 🌙", "晚安…不对，是白天觉 😪", "抱着尾巴睡最舒服 🧸",
            "有你在旁边，我睡得很安心 💛", "打个哈欠…啊～ 🥱"});
}
