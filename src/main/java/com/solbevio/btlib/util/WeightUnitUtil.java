package com.solbevio.btlib.util;

import java.math.BigDecimal;

/**
 * Weight unit conversions. 1 lb = 0.45359237 kg, 1 jin = 0.5 kg, 1 st = 14 lb.
 */
public class WeightUnitUtil {

    private static final double KG_PER_LB = 0.45359237;

    public static float KG2JIN(float kg) {
        return kg * 2;
    }

    public static float KG2LB(float kg) {
        return (float) (kg / KG_PER_LB);
    }

    public static float LB2KG(float lb) {
        return (float) (lb * KG_PER_LB);
    }

    /** Kilograms as stone and pounds, "st:lb" with one decimal of pounds, e.g. 70 kg gives "11:0.3". */
    public static String KG2ST(float kg) {
        double lb = new BigDecimal(Math.abs(kg) / KG_PER_LB).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        int st = (int) (lb / 14);
        double rest = new BigDecimal(lb - st * 14).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        return (kg < 0 && lb > 0 ? "-" : "") + st + ":" + rest;
    }
}
