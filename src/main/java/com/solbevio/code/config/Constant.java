/*
 * Process-wide static values: one fixed request code, plus mutable flags that any class can read
 * or overwrite.
 */
package com.solbevio.code.config;

public class Constant {


    public final static int REQUEST_CODE_MATCHING_ACTIVITY = 0x5b;
    public static boolean upScaleSuccess = false;
    public static int isnew = 0;
    public static boolean showClaimTag = true ; //是否显示视觉目标栏位

    public static boolean  visClose = false ; //是否开启或关闭视觉目标下次是否开启

}
