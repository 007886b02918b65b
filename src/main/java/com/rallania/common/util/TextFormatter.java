package com.rallania.common.util;

public class TextFormatter {

    /**
     * Puts a text on one line: line breaks and runs of white space become one space.
     */
    public static String format(String text) {
        return text.replaceAll("\\s+", " ").trim();
    }
}
