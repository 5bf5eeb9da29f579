package com.zallalin.aplication.template.helpers;

/**
 * Text of a native ad, as its title and button show it.
 */
public class TextFormatter {

    public static String formatTitle(String title) {
        return title.trim();
    }

    /**
     * The call to action in capitals, as a button label.
     */
    public static String formatButtonText(String callToAction) {
        return callToAction.trim().toUpperCase();
    }
}
