/*
 * Builds the launcher's tools page inside a LinearLayout the caller supplies: a header, a status
 * line, one row per downloadable APK, and a row for editing the catalog address. render creates a
 * Page. Its build lays out the fixed header, then load fetches the JSON catalog on a background
 * thread and falls back to the built-in list when the fetch or parse yields nothing. Tapping a row
 * either launches the installed package, or downloads the APK into the cache directory, reads its
 * package name, commits it through a PackageInstaller session and polls the package's update time
 * to judge success. Background threads pass every view change back through a main-looper Handler,
 * and SharedPreferences hold the catalog address plus package names learned from downloaded
 * archives.
 */
package dev.selsanor.toolsvm;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInstaller;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 启动器里的「工具」页：按服务器上的 tools.json 列出应用，点一下下载并用 PackageInstaller 安装。
 * 清单拿不到时回退到内置清单。
 */
public final class ToolsPage {

    /**
     * Broadcast action put on the PendingIntent handed to each install session commit; the intent
     * is also pinned to this app's own package, so the result is delivered only inside it.
     */
    private static final String ACTION_INSTALL = "dev.selsanor.launcher.TOOL_INSTALL_RESULT";

    /**
     * Directory that the built-in entries' file names are appended to, and the server named in the
     * status line when the fallback list is shown.
     */
    private static final String BASE_DIR = "http://203.0.113.10/外加工具组/";
    // 加应用 / 换版本只改服务器上的 tools.json 就行，不用重打包。拿不到就回退到内置清单。
    private static final String API_DEFAULT = "http://203.0.113.10/tools.json";
    /**
     * SharedPreferences file holding the key "api" (the catalog address) and keys of the form
     * "pkg:" plus a download URL, each mapping to the package name read from that download.
     */
    private static final String PREFS = "tools";

    /**
     * All members are static, so no instance is ever created.
     */
    private ToolsPage() {}

    /**
     * Each call clears box and rebuilds the page from scratch with a fresh Page; a null context or
     * container is ignored.
     */
    public static void render(Context context, LinearLayout box) {
        if (context == null || box == null) return;
        new Page(context, box).build();
    }

    // 配色
    private static final int C_TEXT = 0xFFE8ECF2;
    /**
     * Colors are ARGB ints; C_LINE is white at alpha 0x1A, a faint divider on a dark background.
     */
    private static final int C_DIM = 0xFFA8B0BC;
    private static final int C_TITLE = 0xFFF2F4F7;
    private static final int C_FAINT = 0xFF8A93A0;
    private static final int C_ACCENT = 0xFFFF7FB0;
    private static final int C_LINE = 0x1AFFFFFF;

    // ──── 内置清单备用。tools.json 拿不到时用它兜底 ────
    private static List<Item> builtin() {
        // Each entry gives display name, encoded download URL, description, size in KB and package
        // name; the package name lets a row show Open before anything has been downloaded.
        List<Item> l = new ArrayList<Item>();
        l.add(new Item("CarPlay",     fileUrl("CarPlay.apk"),        "CarUp · 苹果 CarPlay 车载互联", 5969,  "com.carup.car"));
        l.add(new Item("CCD 摄像头",  fileUrl("CCD摄像头.apk"),      "USB Camera · CCD 倒车摄像头",   9949,  "com.shenyaocn.android.usbcamera"));
        l.add(new Item("LinTx 键盘配置", fileUrl("LinTxConfig-v1.0.apk"), "LinTx 盒子 / 键盘配置工具", 4467, "com.lintx.config"));
        l.add(new Item("USB 摄像头",  fileUrl("Usb摄像头.apk"),      "USB 倒车摄像头",                4615,  "com.kttwyc.usbreversecamera"));
        l.add(new Item("倒车辅助",    fileUrl("倒车辅助.apk"),       "倒车辅助 Pro（按键映射）",      13713, "io.github.sds100.keymapper"));
        l.add(new Item("电量助手",    fileUrl("电量助手_v1.0.apk"),  "电量显示 / 充电提示",           29,    "com.battery.helper"));
        l.add(new Item("开机动画",    fileUrl("开机动画.apk"),       "一键开机动画",                  5497,  "com.yourname.bootanimaker"));
        l.add(new Item("应用宝",      fileUrl("应用宝.apk"),         "腾讯应用宝",                    29773, "com.tencent.android.qqdownloader"));
        l.add(new Item("自动化",      fileUrl("自动化.apk"),         "MacroDroid 自动化脚本",         99410, "com.arlosoft.macrodroid"));
        return l;
    }

    private static String fileUrl(String name) {
        // URLEncoder produces form encoding, where a space becomes "+", so "+" is turned into %20
        // to form a valid path segment; non-ASCII names become UTF-8 percent escapes. If encoding
        // throws, the raw name is used.
        try { return BASE_DIR + URLEncoder.encode(name, "UTF-8").replace("+", "%20"); }
        catch (Exception e) { return BASE_DIR + name; }
    }

    // ──── 清单解析：tools.json，失败返回空表 ────
    private static List<Item> parse(String body, String source) {
        // Any exception, including a body that is neither a JSON array nor an object, is swallowed
        // and the items collected before it are returned; the caller treats an empty result as a
        // reason to use the built-in list.
        List<Item> out = new ArrayList<Item>();
        try {
            String t = body.trim();
            // A leading byte-order mark would make the JSON parser reject the text.
            if (t.startsWith("\uFEFF")) t = t.substring(1);
            // Two layouts are accepted: a top-level array of entries, or an object whose "apps"
            // key holds that array; an object without "apps" gives null and an empty result.
            JSONArray arr = t.startsWith("[") ? new JSONArray(t) : new JSONObject(t).optJSONArray("apps");
            if (arr == null) return out;
            String base = source.substring(0, Math.max(0, source.lastIndexOf('/') + 1));
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.optJSONObject(i);
                if (o == null) continue;
                String name = o.optString("name", "").trim();
                String url = o.optString("url", "").trim();
                // Entries need both a name and a URL; others are skipped without error.
                if (name.isEmpty() || url.isEmpty()) continue;
                // Anything not starting with "http" (so http and https both pass unchanged) is
                // read as relative to the catalog directory; a leading slash is dropped, so
                // "/a.apk" and "a.apk" both resolve to base plus "a.apk", not to the host root.
                if (!url.startsWith("http")) url = base + (url.startsWith("/") ? url.substring(1) : url);
                out.add(new Item(name, url, o.optString("desc", "").trim(), sizeKb(o.opt("size")), o.optString("pkg", "").trim()));
            }
        } catch (Throwable ignored) {}
        return out;
    }

    /**
     * Turns the catalog "size" value into kilobytes. Numbers are taken as KB already, with
     * negatives clamped to 0. Strings use their first decimal number and a unit word: "12.5 MB"
     * gives 12.5 * 1024 = 12800, "1.2GB" gives 1258291, "900" or "900 KB" stays 900, and text
     * without digits gives 0.
     */
    private static int sizeKb(Object v) {
        if (v == null) return 0;
        if (v instanceof Number) return Math.max(0, ((Number) v).intValue());
        String s = String.valueOf(v).trim().toLowerCase();
        double n = 0;
        try { Matcher m = Pattern.compile("[0-9]+(\\.[0-9]+)?").matcher(s); if (m.find()) n = Double.parseDouble(m.group()); } catch (Throwable ignored) {}
        // GB is checked before MB; a string mentioning neither is read as KB.
        if (s.contains("gb")) return (int) (n * 1024 * 1024);
        if (s.contains("mb")) return (int) (n * 1024);
        return (int) n;
    }

    /**
     * A size of 0 or less means unknown and yields an empty string, which the row then leaves out.
     * Example: 5969 gives "5.8 MB", 29 gives "29 KB"; Locale.US keeps the decimal separator a dot.
     */
    private static String sizeText(int kb) {
        if (kb <= 0) return "";
        if (kb >= 1024) return String.format(Locale.US, "%.1f MB", kb / 1024f);
        return kb + " KB";
    }

    /**
     * Returns the whole response body decoded as UTF-8, or null on any non-2xx status, timeout or
     * I/O error; the same timeout applies to connecting and to each read.
     */
    private static String httpGet(String url, int timeoutMs) {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(timeoutMs);
            c.setReadTimeout(timeoutMs);
            c.setInstanceFollowRedirects(true);
            c.setRequestProperty("User-Agent", "SelsaNor-Launcher");
            // Redirects were enabled above, so the status checked here is the final response's.
            if (c.getResponseCode() < 200 || c.getResponseCode() > 299) return null;
            InputStream in = c.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } catch (Throwable t) {
            return null;
        } finally {
            if (c != null) c.disconnect();
        }
    }

    /**
     * One catalog entry; pkg may be empty, and then the package name is learned from the
     * downloaded archive.
     */
    private static final class Item {
        final String name, url, desc, pkg; // pkg 可空：没有就靠下载后回读包名
        final int sizeKb;
        Item(String n, String u, String d, int s, String p) { name = n; url = u; desc = d; sizeKb = s; pkg = p; }
    }

    /**
     * State of one rendered page. Views, the apps list and the installing flag are touched only
     * from main-thread code; network and install work run on plain threads that post back through
     * ui.
     */
    private static final class Page {
        final Context ctx;
        final LinearLayout box;
        final Handler ui = new Handler(Looper.getMainLooper());
        final SharedPreferences prefs;
        final TextView status;
        final List<Item> apps = new ArrayList<Item>();

        Page(Context context, LinearLayout b) {
            ctx = context;
            box = b;
            prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            // Created once and re-added on every build; load uses its position in box to find
            // where the list starts and whether the page is still showing.
            status = text("", 12, C_DIM);
        }

        /**
         * Converts density-independent pixels to whole pixels; at density 2.0, dp(16) is 32.
         */
        int dp(float v) { return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, ctx.getResources().getDisplayMetrics()); }

        TextView text(String s, float sp, int color) {
            TextView t = new TextView(ctx);
            t.setText(s);
            t.setTextSize(sp);
            t.setTextColor(color);
            return t;
        }

        /**
         * The radius is given in dp and converted to pixels here.
         */
        GradientDrawable round(int color, float radiusDp) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.RECTANGLE);
            d.setColor(color);
            d.setCornerRadius(dp(radiusDp));
            return d;
        }

        void build() {
            // Clearing first lets build be called again to refresh the page without duplicating
            // the header.
            box.removeAllViews();
            box.setOrientation(LinearLayout.VERTICAL);

            LinearLayout header = new LinearLayout(ctx);
            header.setOrientation(LinearLayout.HORIZONTAL);
            header.setGravity(Gravity.CENTER_VERTICAL);
            header.setPadding(0, dp(16), 0, dp(8));
            View rule = new View(ctx);
            rule.setBackground(round(C_ACCENT, 2));
            LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(dp(4), dp(16));
            rl.rightMargin = dp(10);
            header.addView(rule, rl);
            TextView ht = text("工具组", 15, C_TITLE);
            ht.setTypeface(Typeface.DEFAULT_BOLD);
            header.addView(ht);
            box.addView(header);
            TextView hint = text("服务器上的应用，点一下 → 下载 → 自动安装；装完在「全部应用」里打开", 12, C_FAINT);
            hint.setPadding(0, 0, 0, dp(6));
            box.addView(hint);
            status.setText("正在读取服务器清单…");
            box.addView(status);
            // This hint sits after status, so load removes it once the list arrives; it shows only
            // while loading.
            TextView api = text("加应用 / 换版本只改服务器上的 tools.json，不用重新打包", 12, C_FAINT);
            api.setPadding(0, dp(10), 0, dp(8));
            box.addView(api);

            // Must run after status has been added to box, because load's callback checks status's
            // parent and index.
            load();
        }

        void load() {
            final String api = apiUrl();
            ui.post(new Runnable() {
                public void run() { status.setText("正在读取服务器清单…"); }
            });
            new Thread(new Runnable() {
                public void run() {
                    // Runs on a worker thread with a 6 second timeout; a null body and a body that
                    // parses to no items are treated alike.
                    String body = httpGet(api, 6000);
                    List<Item> got = body == null ? new ArrayList<Item>() : parse(body, api);
                    // Online means the server list produced at least one item; otherwise the
                    // built-in list is shown and the status names BASE_DIR instead of the catalog
                    // address.
                    boolean online = !got.isEmpty();
                    if (!online) got = builtin();
                    final List<Item> finalList = got;
                    ui.post(new Runnable() {
                        public void run() {
                            if (status.getParent() != box) return; // 页面已经换走了
                            apps.clear();
                            apps.addAll(finalList);
                            // 标题、说明和状态行留着，只换掉状态行后面的内容
                            box.removeViews(box.indexOfChild(status) + 1, box.getChildCount() - box.indexOfChild(status) - 1);
                            status.setText(online
                                    ? "共 " + finalList.size() + " 款 · 清单 " + api
                                    : "共 " + finalList.size() + " 款 · 服务器 " + BASE_DIR);
                            // A failure while drawing rows leaves a retry message in the status
                            // line instead of throwing on the main thread.
                            try {
                            for (Item a : apps) {
                                // Each row is followed by a 1 dp divider.
                                box.addView(row(a), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                View line = new View(ctx);
                                line.setBackgroundColor(C_LINE);
                                box.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(1)));
                            }
                            addApiRow(api);
                            // 画完后把外层 ScrollView 滚回顶部
                            ui.postDelayed(new Runnable() { public void run() { scrollToTop(); } }, 300);
                            } catch (Throwable t) {
                                status.setText("这一页没画全，重进试试");
                            }
                        }
                    });
                }
            }).start();
        }

        /**
         * Walks up the parent chain from box to the first ScrollView ancestor; if there is none,
         * nothing happens.
         */
        void scrollToTop() {
            View v = box;
            while (v != null && !(v instanceof android.widget.ScrollView)) {
                android.view.ViewParent p = v.getParent();
                v = (p instanceof View) ? (View) p : null;
            }
            if (v != null) ((android.widget.ScrollView) v).scrollTo(0, 0);
        }

        // ---- 清单地址：存在 prefs 里，页底能直接改 ----
        String apiUrl() {
            // A stored blank value, like a missing one, falls back to the default.
            String v = prefs.getString("api", API_DEFAULT);
            return (v == null || v.trim().isEmpty()) ? API_DEFAULT : v.trim();
        }

        /**
         * Shows the address the current list was loaded from; tapping anywhere on the row opens
         * the editor.
         */
        void addApiRow(final String api) {
            LinearLayout r = new LinearLayout(ctx);
            r.setOrientation(LinearLayout.HORIZONTAL);
            r.setGravity(Gravity.CENTER_VERTICAL);
            r.setPadding(0, dp(12), 0, dp(12));
            // Width 0 with weight 1, height -2 (WRAP_CONTENT): the label takes the leftover width
            // and pushes the address pill to the right edge.
            r.addView(text("清单地址", 15.5f, C_TEXT), new LinearLayout.LayoutParams(0, -2, 1));
            TextView v = text(api, 12, C_TEXT);
            v.setSingleLine(true);
            v.setPadding(dp(12), dp(6), dp(12), dp(6));
            v.setBackground(round(0x26FFFFFF, 14));
            r.addView(v);
            r.setOnClickListener(new View.OnClickListener() { public void onClick(View w) { editApi(api); } });
            box.addView(r, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        void editApi(final String current) {
            final EditText input = new EditText(ctx);
            input.setText(current);
            // Places the cursor at the end of the current address.
            input.setSelection(input.getText().length());
            try {
                new AlertDialog.Builder(ctx)
                        .setTitle("服务器清单地址")
                        .setMessage("tools.json 的完整地址；列表内容以它为准。")
                        .setView(input)
                        .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int w) {
                                String arg = input.getText().toString().trim();
                                // Saving an empty field stores the default address; the page is
                                // then rebuilt, so the list is fetched again from the new address.
                                prefs.edit().putString("api", arg.isEmpty() ? API_DEFAULT : arg).apply();
                                box.removeAllViews();
                                build();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            } catch (Throwable t) {
                // Any failure to build or show the dialog ends in a short toast instead of an
                // exception.
                android.widget.Toast.makeText(ctx, "打不开输入框", android.widget.Toast.LENGTH_SHORT).show();
            }
        }

        // ---- 包名：优先清单给的，没有就用装完回读记下的（缓存按 url） ----
        String pkgOf(Item a) {
            // A package name from the catalog wins over the cached one; the cache is keyed by
            // download URL, so an entry whose URL changes loses its cached name until it is
            // downloaded again.
            if (a.pkg != null && !a.pkg.isEmpty()) return a.pkg;
            return prefs.getString("pkg:" + a.url, "");
        }

        boolean installed(String pkg) {
            if (pkg == null || pkg.isEmpty()) return false;
            // getPackageInfo throws when the package is not installed, and that is read as false.
            try { ctx.getPackageManager().getPackageInfo(pkg, 0); return true; } catch (Throwable t) { return false; }
        }

        // 已装版本的最后更新时间；没装返回 0
        long lastUpdate(String pkg) {
            // Also gives 0 for an empty or unknown package name, which the install poll reads as
            // not yet installed.
            try { return ctx.getPackageManager().getPackageInfo(pkg, 0).lastUpdateTime; } catch (Throwable t) { return 0L; }
        }

        /**
         * Limits installs to one at a time across all rows; set in the click handler and cleared
         * only in runnables posted to the main thread.
         */
        boolean installing;

        // ---- 一行：名字 + 说明 + 安装 / 打开。整行能点，不只右边那个小药丸 ----
        View row(final Item a) {
            LinearLayout r = new LinearLayout(ctx);
            r.setOrientation(LinearLayout.HORIZONTAL);
            r.setGravity(Gravity.CENTER_VERTICAL);
            r.setPadding(0, dp(11), 0, dp(11));
            // The listener is on the whole row, so the pill and text inside it need none of their
            // own.
            r.setClickable(true);

            LinearLayout mid = new LinearLayout(ctx);
            mid.setOrientation(LinearLayout.VERTICAL);
            mid.addView(text(a.name, 15.5f, C_TEXT));
            String sub = a.desc == null ? "" : a.desc;
            String size = sizeText(a.sizeKb);
            // Description and size are joined by " · "; if either is empty only the other is
            // shown, and if both are empty no second line is added.
            if (!size.isEmpty()) sub = sub.isEmpty() ? size : sub + " · " + size;
            if (!sub.isEmpty()) mid.addView(text(sub, 11.5f, C_FAINT));
            // Same zero-width, weight-1 layout as the address row, keeping the pill at the right
            // edge.
            r.addView(mid, new LinearLayout.LayoutParams(0, -2, 1));

            final TextView state = text("安装", 13, C_TITLE);
            state.setGravity(Gravity.CENTER);
            state.setPadding(dp(14), dp(7), dp(14), dp(7));
            state.setBackground(round(0x26FFFFFF, 14));
            r.addView(state, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            state.setText(installed(pkgOf(a)) ? "打开" : "安装"); // 已安装的直接标成「打开」

            r.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String pkg = pkgOf(a);
                    // Checked again at click time, because the package may have been installed or
                    // removed since the row was drawn.
                    if (installed(pkg)) { open(pkg); return; }
                    // installing is read and written only on the main thread, so this check and
                    // the set below can't interleave with the worker's reset.
                    if (installing) { android.widget.Toast.makeText(ctx, "正在装另一个，稍等", android.widget.Toast.LENGTH_SHORT).show(); return; }
                    installing = true;
                    install(a, state);
                }
            });
            return r;
        }

        void open(String pkg) {
            try {
                Intent i = ctx.getPackageManager().getLaunchIntentForPackage(pkg);
                if (i != null) {
                    // Needed because ctx need not be an Activity, and starting an activity from
                    // another context requires a new task.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(i);
                } else {
                    android.widget.Toast.makeText(ctx, "这个应用没有启动图标", android.widget.Toast.LENGTH_SHORT).show();
                }
            } catch (Throwable t) {
                android.widget.Toast.makeText(ctx, "打不开：" + t.getMessage(), android.widget.Toast.LENGTH_SHORT).show();
            }
        }

        void install(final Item a, final TextView state) {
            // Progress is shown in the row's pill; download overwrites this text as bytes arrive.
            state.setText("下载 0%");
            new Thread(new Runnable() {
                public void run() {
                    // Runs of characters other than word characters and CJK ideographs become "_",
                    // so "USB 摄像头" is saved as "USB_摄像头.apk" in the cache's tools folder.
                    String safe = a.name.replaceAll("[^\\w\\u4e00-\\u9fa5]+", "_");
                    File apk = new File(ctx.getCacheDir(), "tools/" + safe + ".apk");
                    // On download failure the flag and pill are reset on the main thread so the
                    // row can be tapped again.
                    if (!download(a.url, apk, state)) {
                        ui.post(new Runnable() { public void run() {
                            installing = false; state.setText("安装");
                            android.widget.Toast.makeText(ctx, "下载失败：" + a.name, android.widget.Toast.LENGTH_SHORT).show();
                        } });
                        return;
                    }
                    // 从下载的 .apk 回读包名，按 url 缓存起来
                    String pkg = pkgOfArchive(apk);
                    // Only a non-empty name is cached; pkgOfArchive returns "" when the archive
                    // can't be read.
                    if (pkg != null && !pkg.isEmpty()) prefs.edit().putString("pkg:" + a.url, pkg).apply();
                    if (pkg == null) pkg = "";
                    ui.post(new Runnable() { public void run() { state.setText("安装中…"); } });
                    // Taken before commit so any later change in lastUpdateTime shows the install
                    // took effect; a package that isn't installed gives 0, so any positive value
                    // afterwards counts.
                    long before = pkg.isEmpty() ? 0L : lastUpdate(pkg);
                    // commit only hands the session to the system, which may still wait for the
                    // user to confirm; true means submitted, not installed, hence the polling
                    // below.
                    if (!commit(apk)) {
                        ui.post(new Runnable() { public void run() {
                            installing = false; state.setText("安装");
                            android.widget.Toast.makeText(ctx, "安装失败：" + a.name, android.widget.Toast.LENGTH_SHORT).show();
                        } });
                        return;
                    }
                    // 有包名：最多等 60 秒，包的「最后更新时间」变了才算装上（新装/更新都会变）。
                    // 没有包名可比：等 4 秒就当装好了。
                    boolean done;
                    if (!pkg.isEmpty()) {
                        done = false;
                        long deadline = System.currentTimeMillis() + 60_000;
                        // With 700 ms between checks, the 60 second window allows about 85 checks;
                        // an interrupt only cuts one sleep short.
                        while (System.currentTimeMillis() < deadline) {
                            try { Thread.sleep(700); } catch (InterruptedException ignored) {}
                            long now = lastUpdate(pkg);
                            if (now > 0 && now != before) { done = true; break; }
                        }
                    } else {
                        try { Thread.sleep(4000); } catch (InterruptedException ignored) {}
                        done = pkg.isEmpty();
                    }
                    // Copied into a final local so the posted Runnable can read it.
                    final boolean okDone = done;
                    ui.post(new Runnable() { public void run() {
                        installing = false;
                        // Success shows Open; failure briefly shows Retry before the rebuild below
                        // redraws every row.
                        state.setText(okDone ? "打开" : "重试");
                        android.widget.Toast.makeText(ctx, okDone ? a.name + " 装好了" : a.name + " 没装上",
                                android.widget.Toast.LENGTH_SHORT).show();
                        // 没装上就整页重画
                        if (!okDone) { box.removeAllViews(); build(); }
                    } });
                }
            }).start();
        }

        // 读 .apk 里的包名，读不到返回空串
        String pkgOfArchive(File apk) {
            // getPackageArchiveInfo returns null for an archive it can't parse; reading
            // packageName then throws, and that, like any other error, gives "".
            try { return ctx.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0).packageName; }
            catch (Throwable t) { return ""; }
        }

        /**
         * Streams urlStr into out and returns false on a non-2xx status or any error. Progress is
         * posted only when the server sends a Content-Length.
         */
        boolean download(String urlStr, File out, TextView state) {
            HttpURLConnection c = null;
            try {
                File dir = out.getParentFile();
                // Creates the cache's tools folder on first use.
                if (dir != null) dir.mkdirs();
                if (out.exists()) out.delete();
                c = (HttpURLConnection) new URL(urlStr).openConnection();
                c.setConnectTimeout(15000);
                c.setReadTimeout(30000);
                c.setInstanceFollowRedirects(true);
                c.setRequestProperty("User-Agent", "SelsaNor-Launcher");
                if (c.getResponseCode() < 200 || c.getResponseCode() > 299) return false;
                int total = c.getContentLength();
                try (InputStream in = c.getInputStream(); FileOutputStream fos = new FileOutputStream(out)) {
                    byte[] buf = new byte[65536];
                    // last starts at -2, a value no percentage takes, so the first chunk always
                    // posts an update; after that an update is posted only when the whole
                    // percentage changes: 65536 of 2,000,000 bytes gives 3.
                    int n, last = -2;
                    long done = 0;
                    while ((n = in.read(buf)) > 0) {
                        fos.write(buf, 0, n);
                        done += n;
                        if (total > 0) {
                            // done is a long, so done * 100 can't overflow for large files.
                            final int pct = (int) (done * 100 / total);
                            if (pct != last) { last = pct; ui.post(new Runnable() { public void run() { state.setText("下载 " + pct + "%"); } }); }
                        }
                    }
                }
                // Reached after try-with-resources has closed both streams, so the file is
                // complete on disk.
                return true;
            } catch (Throwable t) {
                return false;
            } finally {
                if (c != null) c.disconnect();
            }
        }

        // PackageInstaller 会话安装，结果以广播发回本应用；请求码取 100 + 会话 id
        boolean commit(File apk) {
            // Declared outside the try so a failed write or commit can abandon the session.
            PackageInstaller.Session session = null;
            try {
                android.content.pm.PackageInstaller inst = ctx.getPackageManager().getPackageInstaller();
                PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                        PackageInstaller.SessionParams.MODE_FULL_INSTALL);
                int id = inst.createSession(params);
                session = inst.openSession(id);
                // The archive is written as a single entry named base.apk with its exact length
                // declared up front; fsync flushes it to storage before commit.
                try (OutputStream out = session.openWrite("base.apk", 0, apk.length()); InputStream in = new FileInputStream(apk)) {
                    byte[] buf = new byte[65536];
                    int n;
                    while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                    session.fsync(out);
                }
                Intent cb = new Intent(ACTION_INSTALL);
                cb.setPackage(ctx.getPackageName());
                // Request code 100 + session id gives each session its own PendingIntent, so
                // FLAG_UPDATE_CURRENT does not merge the callbacks of different installs;
                // FLAG_MUTABLE lets the system add the install status extras to the broadcast.
                PendingIntent pi = PendingIntent.getBroadcast(ctx, 100 + id, cb,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                session.commit(pi.getIntentSender());
                session.close();
                return true;
            } catch (Throwable t) {
                // On any failure the opened session is abandoned, so it is not left open with the
                // installer.
                if (session != null) try { session.abandon(); } catch (Throwable ignored) {}
                return false;
            }
        }
    }
}
