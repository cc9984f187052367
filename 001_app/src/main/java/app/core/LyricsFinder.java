/*
 * Finds lyrics text for a song by matching .lrc file names against candidate names built from the
 * title and artist. The files come from fixed storage directories and the app's external "lyrics"
 * folder. Candidates are lowercased, and both they and the file names lose their spaces before
 * comparison. Files are tried in collection order, fixed directories first. The first file that
 * matches and that LyricHelper.readFileText reads without throwing is returned.
 */
package app.core;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import kotlin.text.Charsets;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/**
 * 本地歌词查找器 — 在本地歌词目录中查找文件名与歌曲相关的 .lrc 文件。
 *
 * <p>候选名为 "歌名"、"歌名 - 歌手"、"歌手 - 歌名" 以及去掉空格的歌名；
 * 文件名（去扩展名、转小写、去空格）与任一候选名互相包含即视为命中。</p>
 */
public abstract class LyricsFinder {

  /** 歌词文件搜索目录列表 */
  public static final List<String> LYRICS_DIRS = CollectionsKt.listOf(new String[]{

      "/sdcard/SelsaNor/lyrics",
      "/sdcard/SelsaNor/lyrics_cache",

      "/sdcard/Music/lyrics",
      "/sdcard/lyrics",

      "/storage/emulated/0/CarShell/lyrics",
      "/storage/emulated/0/SelsaNor/lyrics_cache"
  });

  /**
   * 从本地歌词库中查找匹配歌词。
   *
   * @param ctx  Android Context，用于获取应用私有目录
   * @param title 歌曲标题
   * @param artist 歌手名称
   * @return 匹配到的 .lrc 文件内容，未找到时返回 null
   */
  public static String findLyricsFile(Context ctx, String title, String artist) {
    LyricHelper.checkParameterNotNull(ctx, "ctx");
    LyricHelper.checkParameterNotNull(title, "title");
    LyricHelper.checkParameterNotNull(artist, "artist");
    // A blank title returns null before any file access. A blank artist still gives candidates
    // such as "title - ".
    if (StringsKt.isBlank(title)) return null;

    // 构建候选匹配模式列表
    ArrayList patterns = new ArrayList();
    // For title "Hello World" and artist "Adele" the candidates are "hello world", "hello world -
    // adele", "adele - hello world" and "helloworld".
    patterns.add(title);
    patterns.add(title + " - " + artist);
    patterns.add(artist + " - " + title);
    patterns.add(StringsKt.replace(title, " ", "", false));

    // 过滤掉空字符串
    ArrayList validPatterns = new ArrayList();
    for (Object pattern : patterns) {
      if (!StringsKt.isBlank((String) pattern)) validPatterns.add(pattern);
    }
    ArrayList mapped = new ArrayList(CollectionUtils.sizeOrDefault(validPatterns, 10));
    for (String pattern : (ArrayList<String>) validPatterns) {
      String lowercased = pattern.toLowerCase(Locale.ROOT);
      LyricHelper.requireNonNullMessage(lowercased, "toLowerCase(...)");
      mapped.add(lowercased);
    }
    List lowerPatterns = mapped;

    // 收集所有外部歌词目录中的 .lrc 文件
    ArrayList lrcFiles = new ArrayList();
    // List order sets priority. Paths that are not directories, and listings that return null, are
    // skipped.
    for (String dirPath : LYRICS_DIRS) {
      File dir = new File(dirPath);
      if (dir.isDirectory()) {
        File[] files = dir.listFiles();
        if (files == null) continue;
        for (File file : files) {
          if (file.isFile()
              && StringsKt.endsWith(file.getName(), ".lrc", true)) {
            lrcFiles.add(file);
          }
        }
      }
    }

    // 搜索应用私有歌词目录
    File appLyricsDir = ctx.getExternalFilesDir(null);
    if (appLyricsDir != null) {
      File lyricsSubDir = new File(appLyricsDir, "lyrics");
      if (!lyricsSubDir.isDirectory()) lyricsSubDir = null;
      if (lyricsSubDir != null) {
        File[] files = lyricsSubDir.listFiles();
        if (files != null) {
          for (File file : files) {
            if (file.isFile()
                && StringsKt.endsWith(file.getName(), ".lrc", true)) {
              lrcFiles.add(file);
            }
          }
        }
      }
    }

    // 在收集到的歌词文件中进行匹配（支持双向 contains）
    for (File lrcFile : (ArrayList<File>) lrcFiles) {
      String baseName = new File(lrcFile.getName()).getName();
      // Only the part after the last dot is dropped, so "Song.v2.lrc" becomes "song.v2".
      int dot = baseName.lastIndexOf(".", kotlin.text.StringsKt.getLastIndex(baseName));
      if (dot != -1) baseName = baseName.substring(0, dot);
      String nameWithoutExt = baseName.toLowerCase(Locale.ROOT);
      String normalizedFileName = StringsKt.replace(nameWithoutExt, " ", "", false);

      for (String pattern : (List<String>) lowerPatterns) {
        String normalizedPattern = StringsKt.replace(pattern, " ", "", false);
        // Matches in either direction. "Hello World (Live).lrc" becomes "helloworld(live)", which
        // contains "helloworld", and "helloworld.lrc" is contained in the candidate
        // "helloworld-adele".
        if (kotlin.text.StringsKt.contains(normalizedFileName, normalizedPattern, false)
            || kotlin.text.StringsKt.contains(normalizedPattern, normalizedFileName, false)) {
          try {
            return LyricHelper.readFileText(lrcFile, Charsets.UTF_8);
          } catch (Throwable ignored) {
            // 读不了就换下一个文件
            break;
          }
        }
      }
    }

    // Reached when no file matches or no matching file could be read.
    return null;
  }
}
