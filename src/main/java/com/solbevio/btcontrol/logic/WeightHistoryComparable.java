package com.solbevio.btcontrol.logic;

import java.util.Comparator;

/**
 * Newest reading first; within one time a month header row comes first.
 */
public class WeightHistoryComparable implements Comparator<WeightHistoryHelp> {
    @Override
    public int compare(WeightHistoryHelp a, WeightHistoryHelp b) {
        int c = b.getWeightTime().compareTo(a.getWeightTime());
        if (c != 0) {
            return c;
        }
        return (b.getHeadEntity() != null ? 1 : 0) - (a.getHeadEntity() != null ? 1 : 0);
    }
}
