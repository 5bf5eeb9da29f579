package com.zallalin.aplication.template.helpers;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps the characters a file name can't hold out of a name field.
 */
public class FileNameFilter {

    private static final String FORBIDDEN = "/\\:*?\"<>|\n\r";

    public static InputFilter[] getFilters() {
        return new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder allowed = new StringBuilder();
                for (int i = start; i < end; i++) {
                    if (FORBIDDEN.indexOf(source.charAt(i)) < 0) {
                        allowed.append(source.charAt(i));
                    }
                }
                // null keeps the typed text as it is
                return allowed.length() == end - start ? null : allowed.toString();
            }
        }};
    }
}
