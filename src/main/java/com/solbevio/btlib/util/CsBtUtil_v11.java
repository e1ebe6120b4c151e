package com.solbevio.btlib.util;

/**
 * Kinds the scale protocol reports: the unit a scale shows and how many decimals it shows.
 */
public class CsBtUtil_v11 {

    public enum Weight_Unit {
        KG, JIN, LB, ST
    }

    public enum Weight_Digit {
        ZERO, ONE, TWO
    }
}
