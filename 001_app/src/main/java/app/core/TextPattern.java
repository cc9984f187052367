/*
 * Holds either a compiled regular expression (flags 1) or an arbitrary value (flags 0). toString
 * returns the pattern source or the raw value. find wraps a FirstMatchSupplier that starts
 * matching at index 0 in a VirtualWindowSource.
 */
package app.core;

import java.io.Serializable;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

// flags 为 1 时 pattern 持有编译后的 Pattern，为 0 时持有任意值
public final class TextPattern implements Serializable {
    
    public Object pattern;
    
    public final int flags;
    
    
    /**
     * Leaves pattern null, so toString returns the text "null" until pattern is assigned.
     */
    public TextPattern() {
        
        flags = 0;
    }
    
    public TextPattern(@NotNull String pattern) {
        
        flags = 1;
        
        // Pattern.compile throws PatternSyntaxException on an invalid expression, so the
        // constructor fails before any field holds a bad value.
        Pattern compile = Pattern.compile(pattern);
        
        LyricHelper.checkNotNullExpressionValue(compile, "compile(...)");
        this.pattern = compile;
    }
    @NotNull
    public static final VirtualWindowSource find(@NotNull TextPattern regex, @NotNull String input) {
        
        regex.getClass();
        LyricHelper.checkParameterNotNull(input, "input");
        if (input.length() < 0) {
            throw new IndexOutOfBoundsException("Start index out of bounds: 0, input length: " + input.length());
        } else {
            ScaleDialogTask nextFunction = new ScaleDialogTask(regex, input, 0);
            MatchNextFunction next = MatchNextFunction.INSTANCE;
            return new VirtualWindowSource(nextFunction);
        }
    }
    
    public TextPattern(String pattern, int options) {
        
        this.flags = 1;
        Pattern compile = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        
        this.pattern = compile;
    }
    
    
    
    @Override
    public final String toString() {
        
        // Any flags value other than 0 assumes pattern is a Pattern; if another type is stored
        // with flags 1, this cast throws.
        switch(flags){
            case 0:
                return String.valueOf(this.pattern);
            default:
                
            Pattern compiled = (Pattern) this.pattern;
            String text = compiled.toString();
            LyricHelper.checkNotNullExpressionValue(text, "toString(...)");
            return text;
        }
        
    }
}
