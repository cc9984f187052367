/*
 * Resolves the UTF-8 Charset once at class load and exposes it as UTF_8. The other standard
 * charsets are looked up and required to exist at the same time but are not kept.
 * The sign-in, membership and payment classes use it; the rest of the code calls Kotlin's
 * kotlin.text.Charsets directly.
 */
package app.core;

import java.nio.charset.Charset;

public abstract class Charsets2 {
    public static final Charset UTF_8;

    static {
        Charset charset = Charset.forName("UTF-8");
        LyricHelper.requireNonNullMessage(charset, "forName(...)");
        UTF_8 = charset;
        LyricHelper.requireNonNullMessage(Charset.forName("UTF-16"), "forName(...)");
        LyricHelper.requireNonNullMessage(Charset.forName("UTF-16BE"), "forName(...)");
        LyricHelper.requireNonNullMessage(Charset.forName("UTF-16LE"), "forName(...)");
        LyricHelper.requireNonNullMessage(Charset.forName("US-ASCII"), "forName(...)");
        LyricHelper.requireNonNullMessage(Charset.forName("ISO-8859-1"), "forName(...)");
    }
}
