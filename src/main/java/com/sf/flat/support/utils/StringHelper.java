/*
 * Treats null, empty and whitespace-only strings alike as having no content.
 */
package com.sf.flat.support.utils;

public class StringHelper {
    public static boolean isEmptyContent(String s) {
        return s == null || s.trim().length() == 0;
    }
}
