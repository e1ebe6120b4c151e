package com.solbevio.view.utils;

import android.content.Context;

import com.solbevio.code.util.PointUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.mode.WeightEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Turns readings into trend points for one type: weight, bmi, fat, muscle, water, viscera, bone
 * or metabolism. Weights (weight, bone) stay in kg as values and are shown in the user's unit.
 */
public class WeightTrendTypeUtils {

    /** The reading's value of the given type; 0 for an unknown type. */
    private static float getValue(String type, WeightEntity e) {
        if ("weight".equals(type)) {
            return e.getWeight();
        } else if ("bmi".equals(type)) {
            return e.getBmi();
        } else if ("fat".equals(type)) {
            return e.getAxunge();
        } else if ("muscle".equals(type)) {
            return e.getMuscle();
        } else if ("water".equals(type)) {
            return e.getWater();
        } else if ("viscera".equals(type)) {
            return e.getViscera();
        } else if ("bone".equals(type)) {
            return e.getBone();
        } else if ("metabolism".equals(type)) {
            return e.getMetabolism();
        }
        return 0;
    }

    private static boolean isWeight(String type) {
        return "weight".equals(type) || "bone".equals(type);
    }

    /** The readings that have a positive value of the type. */
    public static List<WeightEntity> getWeightFormType(String type, List<WeightEntity> entities) {
        List<WeightEntity> list = new ArrayList<>();
        for (WeightEntity e : entities) {
            if (getValue(type, e) > 0) {
                list.add(e);
            }
        }
        return list;
    }

    /**
     * One point a day, oldest first: the day's average (one decimal), extX the day (yyyy-MM-dd).
     */
    public static List<Unit> getTrendEnityByWeightEntity(Context context, String type, List<WeightEntity> entities) {
        TreeMap<String, float[]> days = new TreeMap<>();
        for (WeightEntity e : entities) {
            String day = e.getWeight_time().substring(0, 10);
            float[] sum = days.get(day);
            if (sum == null) {
                sum = new float[2];
                days.put(day, sum);
            }
            sum[0] += getValue(type, e);
            sum[1]++;
        }
        List<Unit> units = new ArrayList<>();
        for (String day : days.keySet()) {
            float avg = Math.round(days.get(day)[0] / days.get(day)[1] * 10) / 10f;
            String show = isWeight(type) ? StandardUtil.getWeightExchangeValue(context, avg, "", (byte) 1) : avg + "";
            units.add(new Unit(avg, day, show));
        }
        return units;
    }

    /** The days of the points, in their order. */
    public static List<Date> getHaveDates(List<Unit> units) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        List<Date> dates = new ArrayList<>();
        for (Unit unit : units) {
            try {
                dates.add(format.parse(unit.getExtX()));
            } catch (ParseException e) {
                throw new IllegalArgumentException("Bad day: " + unit.getExtX(), e);
            }
        }
        return dates;
    }

    /** One point a reading, labelled with its time (HH:mm); weights in the user's unit. */
    public static List<PointUtil> getTrendDetalisEnityByWeightEntity(Context context, String type, List<WeightEntity> entities) {
        List<PointUtil> points = new ArrayList<>();
        for (WeightEntity e : entities) {
            float value = getValue(type, e);
            if (isWeight(type)) {
                value = StandardUtil.getWeightExchangeValue(context, value);
            }
            String time = e.getWeight_time();
            points.add(new PointUtil(time.length() >= 16 ? time.substring(11, 16) : time, value));
        }
        return points;
    }
}
