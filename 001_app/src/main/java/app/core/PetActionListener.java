/*
 * Handles a pet-menu choice on the desktop: 0 feeds the pet, 1 puts it to sleep or wakes it, and
 * any other index shows a chatter line. State lives in PetCare's shared preferences under
 * sleepUntil, feeds, today and day. Every reply goes through the activity's desktop SpecHolder,
 * which must already be initialized or throwUninitialized is called. A successful feed also sets a
 * 4.2-second celebrate window on the desktop, and raises a notice when the level passes the one
 * captured at construction.
 */
package app.core;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.SystemClock;

import dev.selsanor.launcher.desktop.DesktopActivity;
import dev.selsanor.launcher.desktop.DesktopView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** 宠物菜单的点击回调：0 喂食（升级时额外提示），1 睡觉或叫醒，其余选项随机说一句话。 */
public final class PetActionListener implements DialogInterface.OnClickListener {
    public final DesktopActivity activity;
    /**
     * sleeping chooses between the wake and sleep branches; oldLevel gates the level-up notice.
     */
    public final boolean sleeping;
    public final int oldLevel;

    public PetActionListener(DesktopActivity activity, boolean sleeping, int oldLevel) {
        this.activity = activity;
        this.sleeping = sleeping;
        this.oldLevel = oldLevel;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DesktopActivity current = DesktopActivity.instance;
        DesktopActivity owner = this.activity;
        LyricHelper.checkParameterNotNull(owner, "$this_runCatching");
        boolean sleeping = this.sleeping;
        String feedMsg;
        if (which != 0) {
            if (which != 1) {
                DesktopView specHolder = owner.desktop;
                if (specHolder == null) {
                    LyricHelper.throwUninitialized("desktop");
                    throw null;
                }
                List list = PetCare.feedMessages;
                // Without a user id the pet asks the user to log in, and a sleeping pet gets a
                // fixed reply instead of a random play line.
                if (!!StringsKt2.isBlank(PetCare.getUserId(owner))) {
                    feedMsg = "先登录吧，登录了我才认得你 \uD83D\uDD10";
                } else if (PetCare.isSleeping(owner)) {
                    feedMsg = "呼…呼…（它睡着了，先别闹它 \uD83D\uDE34）";
                } else {
                    feedMsg = (String) kotlin.collections.CollectionsKt.random(PetCare.playMessages, kotlin.random.Random.Default);
                }
                showMessage(specHolder, feedMsg);
                return;
            }
            if (sleeping) {
                // Writing 0 clears the stored sleep deadline.
                PetCare.prefs(owner).edit().putLong("sleepUntil", 0L).apply();
                DesktopView specHolder = owner.desktop;
                if (specHolder == null) {
                    LyricHelper.throwUninitialized("desktop");
                    throw null;
                }
                showMessage(specHolder, "唔…醒了，刚才梦到好吃的了 \uD83D\uDE2A");
                return;
            }
            DesktopView specHolder = owner.desktop;
            if (specHolder == null) {
                LyricHelper.throwUninitialized("desktop");
                throw null;
            }
            // 1800000 ms is 30 minutes from now.
            PetCare.prefs(owner).edit().putLong("sleepUntil", System.currentTimeMillis() + 1800000L).apply();
            showMessage(specHolder, (String) kotlin.collections.CollectionsKt.random(PetCare.sleepMessages, kotlin.random.Random.Default));
            return;
        }
        List list = PetCare.feedMessages;
        Pair feed;
        // Feeding is refused when the user is not logged in, when the pet is asleep now, or when
        // no feeds remain. In that case feed stays null and a refusal text is shown.
        if (!!StringsKt2.isBlank(PetCare.getUserId(owner)) || PetCare.isSleeping(owner) || PetCare.getRemainingFeeds(owner) <= 0) {
            feed = null;
        } else {
            SharedPreferences prefs = PetCare.prefs(owner);
            String todayKey = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
            LyricHelper.requireNonNullMessage(todayKey, "format(...)");
            // todayCount resets to 0 whenever the stored day differs from today's yyyyMMdd key, so
            // the first feed after a day change writes today=1.
            int todayCount = LyricHelper.equalsNullable(prefs.getString("day", ""), todayKey) ? prefs.getInt("today", 0) : 0;
            int points = prefs.getInt("feeds", 0);
            int newPoints = points + 1;
            // Levels are computed before and after the increment, and the reply becomes the
            // level-up text only when newLvl is higher.
            int oldLvl = PetCare.levelForPoints(points);
            int newLvl = PetCare.levelForPoints(newPoints);
            // 累计喂食次数，并记录今天已喂的次数
            prefs.edit().putInt("feeds", newPoints).putInt("today", todayCount + 1).putString("day", todayKey).apply();
            String encouragement = newLvl > oldLvl
                    ? "升级啦！我现在是 Lv." + newLvl + " \uD83C\uDF89"
                    : (String) kotlin.collections.CollectionsKt.random(PetCare.feedMessages, kotlin.random.Random.Default);
            // The pair carries the new level in a and the reply text in b, both read back below.
            feed = new Pair(newLvl, encouragement);
        }
        if (feed == null) {
            DesktopView specHolder = owner.desktop;
            if (specHolder == null) {
                LyricHelper.throwUninitialized("desktop");
                throw null;
            }
            // The refusal text names the condition that failed, checked in the same order.
            String text = (StringsKt2.isBlank(PetCare.getUserId(owner)) ? "先登录吧，登录了我才认得你 \uD83D\uDD10"
                    : PetCare.isSleeping(owner) ? "呼…呼…（它睡着了，先叫醒它 \uD83D\uDE34）" : "今天喂过 2 次啦，明天再来 \uD83D\uDD50");
            showMessage(specHolder, text);
            return;
        }
        DesktopView specHolder = owner.desktop;
        if (specHolder == null) {
            LyricHelper.throwUninitialized("desktop");
            throw null;
        }
        showMessage(specHolder, (String) feed.second);
        DesktopView spec = owner.desktop;
        if (spec == null) {
            LyricHelper.throwUninitialized("desktop");
            throw null;
        }
        // uptimeMillis plus 4200 gives a 4.2-second deadline, and invalidate requests a redraw so
        // the desktop can show it.
        spec.hintUntil = SystemClock.uptimeMillis() + 4200L;
        spec.invalidate();
        Object levelObj = feed.first;
        // The comparison uses the level passed in at construction, so the notice appears once the
        // pet exceeds the level it had when the menu opened.
        if (((Number) levelObj).intValue() > this.oldLevel) {
            owner.showToast("宠物升到 Lv." + levelObj + " 了 \uD83C\uDF89");
        }
    }

    /** The pet's speech bubble: the desktop's hint text, shown for 3 s. */
    private static void showMessage(DesktopView view, String text) {
        view.hintText = text;
        view.hintUntil = SystemClock.uptimeMillis() + 3000L;
        view.invalidate();
    }
}
