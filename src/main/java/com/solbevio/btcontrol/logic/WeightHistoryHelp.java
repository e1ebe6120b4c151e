/*
 * Plain holder for one row of the weight history. It keeps the reading's entity and its time, the
 * weight, fat and change figures as text, and an optional month header. Every setter stores its
 * argument as given, with no formatting or checking.
 */
package com.solbevio.btcontrol.logic;

import com.solbevio.mode.WeightEntity;

/**
 * One row of the history list: a reading, optionally headed by its month.
 */
public class WeightHistoryHelp {
    /**
     * Stays null until setHeadEntity is called, so a row built without one reports no header
     * through getHeadEntity.
     */
    private HeadEntity headEntity;
    private String weightTime;
    private WeightEntity weightEntity;
    private String weight;
    private String axunge;
    /**
     * The change figures are kept as ready strings, and nothing here computes them from
     * weightEntity, so the caller must keep them in step with it.
     */
    private String compareWeight;
    private String compareAxunge;

    public HeadEntity getHeadEntity() {
        return headEntity;
    }

    public void setHeadEntity(HeadEntity headEntity) {
        this.headEntity = headEntity;
    }

    public void setHaveBottomView(boolean haveBottomView) {
    }

    public String getWeightTime() {
        return weightTime;
    }

    public void setWeightTime(String weightTime) {
        this.weightTime = weightTime;
    }

    public WeightEntity getWeightEntity() {
        return weightEntity;
    }

    public void setWeightEntity(WeightEntity weightEntity) {
        this.weightEntity = weightEntity;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getAxunge() {
        return axunge;
    }

    public void setAxunge(String axunge) {
        this.axunge = axunge;
    }

    public String getCompareWeight() {
        return compareWeight;
    }

    public void setCompareWeight(String compareWeight) {
        this.compareWeight = compareWeight;
    }

    public String getCompareAxunge() {
        return compareAxunge;
    }

    public void setCompareAxunge(String compareAxunge) {
        this.compareAxunge = compareAxunge;
    }

    /**
     * Month header: the month ("yyyy-MM") and its weight/fat change.
     */
    public static class HeadEntity {
        private String date;
        private String compare;

        /**
         * Both values are fixed at construction and the header has no setters, so a changed month
         * figure needs a new HeadEntity.
         */
        public HeadEntity(String date, String compare) {
            this.date = date;
            this.compare = compare;
        }

        public String getDate() {
            return date;
        }

        public String getCompare() {
            return compare;
        }
    }
}
