package com.solbevio.code.util;

import com.solbevio.mode.WeightEntity;

import java.util.Comparator;

/**
 * Orders readings by time, oldest first (times are "yyyy-MM-dd HH:mm:ss", so text order is time
 * order).
 */
public class WeightTrendComparableUtilis implements Comparator<WeightEntity> {

    @Override
    public int compare(WeightEntity a, WeightEntity b) {
        return String.valueOf(a.getWeight_time()).compareTo(String.valueOf(b.getWeight_time()));
    }
}
