package com.brivonia.filter;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Input filters for edit fields.
 */
public class InputFilterFactory {

    /**
     * Rejects typed or pasted text that contains a match of the regex; other text is kept.
     */
    public static InputFilter createRegexFilter(String regex) {
        final Pattern pattern = Pattern.compile(regex);
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return pattern.matcher(source.subSequence(start, end)).find() ? "" : null;
            }
        };
    }
}
