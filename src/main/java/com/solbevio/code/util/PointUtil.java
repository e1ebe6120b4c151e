package com.solbevio.code.util;

/**
 * One point of a detail curve: its label (the reading's time) and value.
 */
public class PointUtil {

    private String label;
    private float value;

    public PointUtil(String label, float value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public float getValue() {
        return value;
    }
}
