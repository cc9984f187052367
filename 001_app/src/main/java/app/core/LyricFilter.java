/*
 * Decides whether a lyric line is metadata rather than sung text. The trimmed line is tested
 * against four rules in order, and the first match returns true: a line wrapped in 【 】, a line of
 * at most 40 characters starting with a credit role and a colon, a line of at most 80 characters
 * containing a noise word, or a line of at most 60 characters containing both 词： and 曲：.
 */
package app.core;

import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public abstract class LyricFilter {

    public static final TextPattern creditPattern = new TextPattern("^(作词|作曲|编曲|混音|母带|制作人|监制|出品|发行|录音|配唱|和声|吉他|贝斯|鼓|键盘|弦乐|统筹|企划|营销|封面|词|曲|演唱|原唱|翻唱|制作|编配|OP|SP)\\s*[:：]", 0);
    public static final List noiseWords = CollectionsKt.listOf(new String[]{"纯音乐", "暂无歌词", "instrumental", "请欣赏", "本作品", "正版授权", "未经许可", "版权所有", "该歌曲", "此歌曲", "AI生成", "歌词贡献", "贡献者", "校对", "上传者"});

    public static boolean isMetadataLine(String line) {
        LyricHelper.checkParameterNotNull(line, "text");
        String t = kotlin.text.StringsKt.trim(line).toString();
        // Blank or whitespace-only lines are never treated as metadata.
        if (t.length() == 0) return false;
        if (StringsKt.startsWith(t, "【", false) && StringsKt.endsWith(t, "】", false)) return true;
        // The pattern is anchored at the start, so 作词：X matches but X 作词：Y does not.
        if (t.length() <= 40 && ((Pattern) creditPattern.pattern).matcher(t).find()) return true;
        if (t.length() <= 80) {
            List words = noiseWords;
            if (!(words instanceof Collection) || !words.isEmpty()) {
                for (Object element : words) {
                    String word = (String) element;
                    if (kotlin.text.StringsKt.contains(t, word, true)) {
                        return true;
                    }
                }
            }
        }
        return t.length() <= 60 && kotlin.text.StringsKt.contains(t, "词：", false) && kotlin.text.StringsKt.contains(t, "曲：", false);
    }
}
