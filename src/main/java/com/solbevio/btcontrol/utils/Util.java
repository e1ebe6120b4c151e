package com.solbevio.btcontrol.utils;

import android.content.Context;

import com.solbevio.code.business.ApiImpl;
import com.solbevio.mode.WeightEntity;

import java.util.Locale;

public class Util {

    /**
     * Logs a reading with Fitbit: weight (kg), body fat when measured, and its date and time, as
     * the form body of a weight log, sent to the fitness endpoint.
     */
    public static String uploadDataToBitfit(WeightEntity entity, Context context) {
        String time = entity.getWeight_time();
        StringBuilder body = new StringBuilder();
        body.append("weight=").append(String.format(Locale.US, "%.2f", entity.getWeight()));
        if (entity.getAxunge() > 0) {
            body.append("&fat=").append(String.format(Locale.US, "%.1f", entity.getAxunge()));
        }
        body.append("&date=").append(time.substring(0, 10));
        if (time.length() >= 19) {
            body.append("&time=").append(time.substring(11, 19));
        }
        ApiImpl.send(context, "/fit/fitbit", "application/x-www-form-urlencoded", body.toString());
        return body.toString();
    }
}
