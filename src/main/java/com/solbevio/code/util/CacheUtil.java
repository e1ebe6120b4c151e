package com.solbevio.code.util;

import android.content.Context;

/**
 * The app's single cache helper; the app's cache folders themselves are sized and cleared by
 * DataCleanManager.
 */
public class CacheUtil {

    private static CacheUtil instance;
    private CacheUtil() {
    }

    public static synchronized CacheUtil getInstance(Context context) {
        if (instance == null) {
            instance = new CacheUtil();
        }
        return instance;
    }
}
