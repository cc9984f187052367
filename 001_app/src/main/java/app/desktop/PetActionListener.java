/*
 * Handles a tap in the pet's action dialog: choice 0 feeds the pet, choice 1 toggles its sleep,
 * and any other choice just pokes it for a speech bubble. Feeding and sleep state live in the
 * SharedPreferences returned by PetStore.prefsOf, under the keys feeds, today, day and sleepUntil.
 * Every outcome is shown through DesktopView.showBubble on the activity's desktop, which must
 * already be set or an uninitialized error is thrown. The sleeping flag and level are captured
 * when the listener is built, so it reacts to the state the user saw rather than to any later
 * change.
 */
package app.desktop;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.SystemClock;

import dev.selsanor.launcher.desktop.DesktopActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class PetActionListener implements DialogInterface.OnClickListener {
    public final DesktopActivity activity;
    /**
     * Snapshot of whether the pet was asleep; it picks the refusal text for feeding and decides
     * whether choice 1 wakes the pet or puts it to sleep.
     */
    public final boolean sleeping;
    /**
     * Level at construction time; a feed that ends above it also raises a toast.
     */
    public final int level;

    public PetActionListener(DesktopActivity activity, boolean sleeping, int level) {
        this.activity = activity;
        this.sleeping = sleeping;
        this.level = level;
    }

    @Override
    public final void onClick(DialogInterface d, int w) {
        DesktopActivity current = DesktopActivity.instance;
        DesktopActivity this$0 = this.activity;
        RuntimeHelpers.checkParam(this$0, "$this_runCatching");
        boolean sleeping = this.sleeping;
        int level = this.level;
        if (w == 0) {
            List feedLines = PetStore.feedLines;
            MenuItem result;
            // Feeding is refused, leaving result null, when PetStore.isAsleep has a value, the pet
            // is asleep or no feeds are left; the refusal text below depends only on the captured
            // sleeping flag, not on which check failed.
            if (StringHelper.hasValue(PetStore.isAsleep(this$0)) || PetStore.isSleepingNow(this$0) || PetStore.feedsLeft(this$0) <= 0) {
                result = null;
            } else {
                SharedPreferences prefs = PetStore.prefsOf(this$0);
                // The day key uses a fixed pattern and locale, so it compares equal across calls
                // on the same calendar day.
                String today = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
                RuntimeHelpers.checkResult(today, "format(...)");
                // The per-day counter restarts at 0 whenever the stored day differs from today,
                // and is then written back as that count plus one; with a stored day of yesterday
                // and a stored count of 2, it is saved as 1.
                int feedsToday = RuntimeHelpers.areEqual(prefs.getString("day", ""), today) ? prefs.getInt("today", 0) : 0;
                int feeds = prefs.getInt("feeds", 0);
                int feeds2 = feeds + 1;
                // Level-up is detected by comparing levels before and after this feed: if feeds is
                // 4, levelFor(4) is 1 and levelFor(5) is 2, the message announces Lv.2 instead of
                // a random feed line.
                int oldLevel = PetStore.levelFor(feeds);
                int nowLevel = PetStore.levelFor(feeds2);
                prefs.edit().putInt("feeds", feeds2).putInt("today", feedsToday + 1).putString("day", today).apply();
                String msg = nowLevel > oldLevel ? "升级啦！我现在是 Lv." + nowLevel + " 🎉" : (String) CollectionUtils.pick(PetStore.feedLines, Defaults.DEFAULT);
                result = new MenuItem(Integer.valueOf(nowLevel), msg);
            }
            if (result == null) {
                DesktopView desktopView = this$0.desktop;
                if (desktopView != null) {
                    DesktopView.showBubble(desktopView, sleeping ? "呼…呼…（它睡着了，先叫醒它 😴）" : "今天喂过 2 次啦，明天再来 🕐");
                    return;
                } else {
                    RuntimeHelpers.throwUninitialized("desktop");
                    throw null;
                }
            }
            DesktopView desktopView2 = this$0.desktop;
            if (desktopView2 == null) {
                RuntimeHelpers.throwUninitialized("desktop");
                throw null;
            }
            DesktopView.showBubble(desktopView2, (String) result.message);
            DesktopView desktopView3 = this$0.desktop;
            if (desktopView3 == null) {
                RuntimeHelpers.throwUninitialized("desktop");
                throw null;
            }
            // Keeps the bubble up for 4200 ms from now and redraws at once.
            desktopView3.bubbleUntil = SystemClock.uptimeMillis() + 4200;
            desktopView3.invalidate();
            Object nowLevel2 = result.level;
            // The toast fires only when this feed ended above the level captured at construction.
            if (((Number) nowLevel2).intValue() > level) {
                this$0.toast("宠物升到 Lv." + nowLevel2 + " 了 🎉");
            }
            return;
        }
        // Choice 1 toggles sleep: a sleeping pet is woken by setting sleepUntil to 0, otherwise
        // sleepUntil is set 1,800,000 ms (30 minutes) past the current wall-clock time.
        if (w == 1) {
            if (sleeping) {
                SharedPreferences sp = PetStore.prefsOf(this$0);
                sp.edit().putLong("sleepUntil", 0L).apply();
                DesktopView desktopView5 = this$0.desktop;
                if (desktopView5 != null) {
                    DesktopView.showBubble(desktopView5, "唔…醒了，刚才梦到好吃的了 😪");
                    return;
                } else {
                    RuntimeHelpers.throwUninitialized("desktop");
                    throw null;
                }
            }
            DesktopView desktopView6 = this$0.desktop;
            if (desktopView6 != null) {
                SharedPreferences sp2 = PetStore.prefsOf(this$0);
                sp2.edit().putLong("sleepUntil", System.currentTimeMillis() + 1800000).apply();
                DesktopView.showBubble(desktopView6, (String) CollectionUtils.pick(PetStore.sleepLines, Defaults.DEFAULT));
                return;
            } else {
                RuntimeHelpers.throwUninitialized("desktop");
                throw null;
            }
        }
        DesktopView desktopView7 = this$0.desktop;
        if (desktopView7 == null) {
            RuntimeHelpers.throwUninitialized("desktop");
            throw null;
        }
        List feedLines = PetStore.feedLines;
        // Any other choice only shows a bubble: a login prompt when PetStore.isAsleep has a value,
        // a sleeping note when the pet is asleep, and otherwise a random idle line.
        DesktopView.showBubble(desktopView7, StringHelper.hasValue(PetStore.isAsleep(this$0))
                ? "先登录吧，登录了我才认得你 🔐"
                : PetStore.isSleepingNow(this$0)
                ? "呼…呼…（它睡着了，先别闹它 😴）"
                : (String) CollectionUtils.pick(PetStore.idleLines, Defaults.DEFAULT));
    }
}
