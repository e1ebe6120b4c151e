package com.solbevio.code.util;

/**
 * Shown weight changes ("+1.5", "-0.3", "-0:1.2" in st:lb): a change that rounds to zero is
 * shown without a sign.
 */
public class PoundUtil {

    public static String getChangeValue(String value) {
        if (value == null) {
            return null;
        }
        String unsigned = value.replace("+", "").replace("-", "");
        return unsigned.matches("[0:.,]*") ? unsigned : value;
    }
}
