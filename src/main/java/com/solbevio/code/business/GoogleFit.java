/*
 * Turns one weight reading into a Fit dataset of one or two data points, stamped with the
 * reading's time in nanoseconds, posts it through ApiImpl.send and returns the same body. One
 * shared instance holds the application context. That context supplies the on/off setting read
 * from PrefsUtil and the package name that keys the data source. buildFitnessBody does not check
 * isGoogleFitEnable itself, so callers test it first.
 */
package com.solbevio.code.business;

import android.content.Context;

import com.solbevio.code.util.PrefsUtil;
import com.solbevio.mode.WeightEntity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Export of readings to Google Fit, when switched on in GoogleFitActivity. A reading becomes a
 * Fit dataset (weight, and body fat when measured) sent to the fitness endpoint.
 */
public class GoogleFit {
    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls get the same
     * object.
     */
    private static GoogleFit instance;
    private final Context context;

    private GoogleFit(Context context) {
        // Keeps the application context, so the long-lived singleton holds no Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleFit getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleFit(context);
        }
        return instance;
    }

    public boolean isGoogleFitEnable() {
        return PrefsUtil.getInstance(context).getGoogleFitState();
    }

    /** Builds the reading's dataset and sends it; returns the body sent. */
    public JsonObject buildFitnessBody(WeightEntity entity) {
        long ns;
        try {
            // Parsed as device-local time; milliseconds times 1,000,000 gives nanoseconds, e.g.
            // 1,500 ms becomes 1,500,000,000 ns.
            ns = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(entity.getWeight_time()).getTime() * 1000000L;
        } catch (ParseException e) {
            // A time that does not match the pattern falls back to the current moment, so the
            // dataset is still sent.
            ns = System.currentTimeMillis() * 1000000L;
        }
        JsonArray points = new JsonArray();
        points.add(point("com.google.weight", ns, entity.getWeight()));
        // A fat value of 0 or below adds no point, leaving a weight-only dataset.
        if (entity.getAxunge() > 0) {
            points.add(point("com.google.body.fat.percentage", ns, entity.getAxunge()));
        }
        JsonObject body = new JsonObject();
        body.addProperty("dataSourceId", "raw:com.google.weight:" + context.getPackageName());
        // Start and end bounds equal the reading's instant, because every point in the dataset
        // sits at that one moment.
        body.addProperty("minStartTimeNs", ns);
        body.addProperty("maxEndTimeNs", ns);
        body.add("point", points);
        ApiImpl.send(context, "/fit/googlefit", "application/json; charset=utf-8", body.toString());
        return body;
    }

    /**
     * One data point whose single value is the float under fpVal, starting and ending at ns.
     */
    private static JsonObject point(String type, long ns, float value) {
        JsonObject v = new JsonObject();
        v.addProperty("fpVal", value);
        JsonArray values = new JsonArray();
        values.add(v);
        JsonObject p = new JsonObject();
        p.addProperty("dataTypeName", type);
        p.addProperty("startTimeNanos", ns);
        p.addProperty("endTimeNanos", ns);
        p.add("value", values);
        return p;
    }
}
