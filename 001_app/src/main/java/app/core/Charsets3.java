/*
 * Resolves the platform default charset and, if the runtime supports it, the SJIS charset, keeping
 * both in static fields. Each lookup catches UnsupportedCharsetException, so a missing charset
 * leaves its field null instead of failing class loading. Callers must therefore handle a null
 * sjisCharset.
 */
package app.core;

import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

public abstract class Charsets3 {

    public static final Charset defaultCharset = Charset.defaultCharset();
    public static final Charset sjisCharset;

    static {
        Charset sjis = null;
        try {
            sjis = Charset.forName("SJIS");
        } catch (UnsupportedCharsetException e) {
        }
        sjisCharset = sjis;

        try {
            Charset.forName("GB2312");
        } catch (UnsupportedCharsetException e) {
        }

        Charset eucJp = null;
        try {
            eucJp = Charset.forName("EUC_JP");
        } catch (UnsupportedCharsetException e) {
        }

        Charset sjisCandidate = sjisCharset;
        boolean sjisMatchesDefault = sjisCandidate != null && sjisCandidate.equals(defaultCharset);
        if (!sjisMatchesDefault && eucJp != null) {
            eucJp.equals(defaultCharset);
        }
    }
}
