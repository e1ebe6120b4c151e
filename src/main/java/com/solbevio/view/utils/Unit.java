package com.solbevio.view.utils;

import java.io.Serializable;

/**
 * One point of a trend line: its value, its day (extX, yyyy-MM-dd) and the text shown for it.
 */
public class Unit implements Serializable {
    private float value;
    private String extX;
    private String showValue;

    public Unit(float value, String extX, String showValue) {
        this.value = value;
        this.extX = extX;
        this.showValue = showValue;
    }

    public float getValue() {
        return value;
    }

    public String getExtX() {
        return extX;
    }

    public String getShowValue() {
        return showValue;
    }
}
