package com.solbevio.code.algorithm;

import java.util.Date;

/**
 * Body composition from height (cm), weight (kg), sex (1 man, 0 woman), age and the foot-to-foot
 * impedance (ohm). Published formulas:
 * <ul>
 * <li>fat-free mass and total body water: Sun et al. 2003 (Am J Clin Nutr 77:331), from
 * height^2/R, weight and R; without impedance the fat rate is Deurenberg 1991 (from BMI, age, sex)
 * and water 73% of the fat-free mass;</li>
 * <li>bone mineral: 5% of the fat-free mass (reference body); muscle = fat-free mass - bone;</li>
 * <li>basal metabolism: Katch-McArdle, 370 + 21.6 x fat-free mass;</li>
 * <li>standard weight: BMI 22; obesity degree: % above the standard weight.</li>
 * </ul>
 * Visceral fat level, body age and score are plain models on those figures, documented below.
 */
public class CsAlgoBuilder {

    private static final float BONE_OF_FFM = 0.05f;

    private final float height;
    private final float weight;
    private final byte sex;
    private final int age;
    private float z;
    private float ffm;
    private float tbw;

    public CsAlgoBuilder(float height, float weight, byte sex, int age, float r1) {
        this.height = height;
        this.weight = weight;
        this.sex = sex;
        this.age = age;
        this.z = r1;
        compute();
    }

    /**
     * Smooths the impedance with the role's previous one: a previous value up to 72 h old and
     * within 30% counts with a weight that falls from 1/2 to 0 over those 72 h.
     */
    public CsAlgoBuilder(float height, byte sex, int age, float weight, float r1, Date time, float lastR1, Date lastTime) {
        this.height = height;
        this.weight = weight;
        this.sex = sex;
        this.age = age;
        float hours = Math.abs(time.getTime() - lastTime.getTime()) / 3600000f;
        float z = r1;
        if (lastR1 > 0 && r1 > 0 && hours < 72 && Math.abs(r1 - lastR1) <= 0.3f * lastR1) {
            float w = 0.5f * (1 - hours / 72);
            z = r1 * (1 - w) + lastR1 * w;
        }
        this.z = round(z, 1);
        compute();
    }

    private void compute() {
        if (height <= 0 || weight <= 0) {
            return;
        }
        if (z > 0) {
            float h2r = height * height / z;
            if (sex == 1) {
                ffm = -10.68f + 0.65f * h2r + 0.26f * weight + 0.02f * z;
                tbw = 1.20f + 0.45f * h2r + 0.18f * weight;
            } else {
                ffm = -9.53f + 0.69f * h2r + 0.17f * weight + 0.02f * z;
                tbw = 3.75f + 0.45f * h2r + 0.11f * weight;
            }
        } else {
            ffm = weight * (1 - deurenberg(height, weight, sex, age) / 100);
            tbw = 0.73f * ffm;
        }
        ffm = clamp(ffm, 0.4f * weight, 0.97f * weight);
        tbw = clamp(tbw, 0.6f * ffm, 0.8f * ffm);
    }

    private static float deurenberg(float height, float weight, byte sex, int age) {
        float bmi = bmi(height, weight);
        return clamp(1.2f * bmi + 0.23f * age - 10.8f * (sex == 1 ? 1 : 0) - 5.4f, 3, 60);
    }

    private static float bmi(float height, float weight) {
        float m = height / 100;
        return weight / (m * m);
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    private static float round(float v, int digits) {
        double p = Math.pow(10, digits);
        return (float) (Math.round(v * p) / p);
    }

    private static float idealFat(byte sex) {
        return sex == 1 ? 15 : 23;
    }

    /** The impedance used (after smoothing). */
    public float getZ() {
        return z;
    }

    /** Body fat rate, %. */
    public float getBFR() {
        return weight <= 0 ? 0 : round((weight - ffm) / weight * 100, 1);
    }

    /** Total body water, % of weight. */
    public float getTFR() {
        return weight <= 0 ? 0 : round(tbw / weight * 100, 1);
    }

    /** Bone mineral mass, kg. */
    public float getMSW() {
        return round(ffm * BONE_OF_FFM, 1);
    }

    /** Muscle (fat-free mass less bone) as % of the weight (base 0) or of the fat-free mass (base 1). */
    public float getSLMPercent(int base) {
        float total = base == 1 ? ffm : weight;
        return total <= 0 ? 0 : round(ffm * (1 - BONE_OF_FFM) / total * 100, 1);
    }

    /** Basal metabolism, kcal/day. */
    public float getBMR() {
        return ffm <= 0 ? 0 : Math.round(370 + 21.6f * ffm);
    }

    /**
     * Visceral fat level 1-30 (over 9 high): rises with the fat rate and with age, men
     * storing more of their fat viscerally.
     */
    public float getVFR() {
        return weight <= 0 ? 0 : visceral(getBFR(), sex, age);
    }

    private static float visceral(float bfr, byte sex, int age) {
        float v = sex == 1 ? 0.4f * bfr + 0.1f * age - 5 : 0.3f * bfr + 0.08f * age - 6;
        return round(clamp(v, 1, 30), 0);
    }

    /** Standard weight (BMI 22), kg. */
    public float getBW() {
        return height <= 0 ? 0 : round(22 * (height / 100) * (height / 100), 1);
    }

    /** Obesity degree, % above (negative: below) the standard weight. */
    public float getOD() {
        return calOD(height, weight, sex, age);
    }

    public int getBodyAge() {
        return weight <= 0 ? 0 : calBodyAge(height, weight, sex, age, getBFR());
    }

    public float getScore() {
        return weight <= 0 ? 0 : calScore(height, weight, sex, age, getBFR(), getSLMPercent(0) * weight / 100, getVFR());
    }

    public static float calOD(float height, float weight, byte sex, int age) {
        if (height <= 0) {
            return 0;
        }
        float bw = 22 * (height / 100) * (height / 100);
        return (weight - bw) / bw * 100;
    }

    /** Lean body mass, kg: the weight less its fat (an unknown fat rate leaves the weight). */
    public static float calLBM(float weight, float axunge) {
        return axunge > 0 ? weight * (1 - axunge / 100) : weight;
    }

    /**
     * Body age: the age moved half a year per fat-rate point away from the ideal (15% men,
     * 23% women), at most 10 years either way.
     */
    public static int calBodyAge(float height, float weight, byte sex, int age, float axunge) {
        if (axunge <= 0) {
            return age;
        }
        float shift = clamp((axunge - idealFat(sex)) * 0.5f, -10, 10);
        return Math.max(1, Math.round(age + shift));
    }

    /**
     * Protein, % of weight: fat-free share less water and bone mineral. Without water, water is
     * taken as 73% of the fat-free mass.
     */
    public static float calPM(float weight, byte sex, float axunge, float water) {
        if (weight <= 0 || axunge <= 0) {
            return 0;
        }
        float ffmRate = 100 - axunge;
        if (water <= 0) {
            water = 0.73f * ffmRate;
        }
        return Math.max(0, ffmRate * (1 - BONE_OF_FFM) - water);
    }

    /**
     * Score 50-100: 100 less 2.5 per BMI point from 22, 1 per fat-rate point beyond 3 from the
     * ideal, 0.5 per kg of muscle below the standard weight's lean share, and 1.5 per visceral
     * level above 9. A muscle or visceral value of 0 is not counted.
     */
    public static float calScore(float height, float weight, byte sex, int age, float bfr, float muscleKg, float visceral) {
        if (height <= 0 || weight <= 0) {
            return 0;
        }
        float score = 100 - 2.5f * Math.abs(bmi(height, weight) - 22);
        if (bfr > 0) {
            score -= Math.max(0, Math.abs(bfr - idealFat(sex)) - 3);
        }
        if (muscleKg > 0) {
            float bw = 22 * (height / 100) * (height / 100);
            float standardMuscle = bw * (1 - idealFat(sex) / 100) * (1 - BONE_OF_FFM);
            score -= 0.5f * Math.max(0, standardMuscle - muscleKg);
        }
        if (visceral > 0) {
            score -= 1.5f * Math.max(0, visceral - 9);
        }
        return Math.round(clamp(score, 50, 100));
    }
}
