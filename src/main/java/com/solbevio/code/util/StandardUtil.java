/*
 * Turns body-composition readings into display values, reference ranges, band levels and scores
 * for a weight-scale app. Readings enter as WeightEntity objects built by onJustWeight or
 * csDeviceDataToRoleDataInfo. fillFatWithImpedance and fillFatWithSmoothImpedance then copy the
 * role's sex, height and age into each reading and derive fat, water, muscle and related fields
 * through CsAlgoBuilder. Most level methods place a value into 1-based bands ordered from low to
 * high, and most code methods map a value onto a score from 2 to 10 through getStandardCode2, 3 or
 * 4. Instance methods share the Context held by the getInstance singleton and read the weight-unit
 * preference from PrefsUtil on every call, so a changed preference applies at once. getCalSex,
 * getCalAge and getCalHeight decide whether a value comes from the measurement or from the role.
 */
package com.solbevio.code.util;

import android.content.Context;
import android.util.SparseIntArray;

import com.solbevio.btlib.model.device.CsFatScale;
import com.solbevio.btlib.util.BytesUtil;
import com.solbevio.btlib.util.CsBtUtil_v11;
import com.solbevio.btlib.util.WeightUnitUtil;
import com.solbevio.code.MyAplication;
import com.solbevio.code.R;
import com.solbevio.code.algorithm.CsAlgoBuilder;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.WeightEntity;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandardUtil {
    /**
     * Default-locale number format limited to one fraction digit by the constructor; the weight
     * formatters below build their own DecimalFormat rather than using this one.
     */
    protected NumberFormat df = NumberFormat.getNumberInstance();
    /**
     * Maps a color resource to the face mipmap shown with it. The constructor fills it with the
     * same color-to-face pairing most StandardSet constants use, so a caller holding only a band
     * color can find its face.
     */
    public SparseIntArray mColorBiaoQingMap = new SparseIntArray();
    /**
     * Lazily created by getInstance and kept for the life of the process, together with the
     * Context it was built with.
     */
    private static StandardUtil instance;
    public Context context;
    /**
     * Static role slot read and written only through getRoleInfo and setRoleInfo; no other method
     * of this class reads it, and the calculations take their role as a parameter instead.
     */
    private static RoleInfo roleInfo;
    private static final String TAG = "StandardUtil";
    //datainfo,对应level
    public enum StandardSet {
        /**
         * 偏瘦 标准 超重 肥胖
         */
        WEIGHT(new int[]{R.color.corState2, R.color.corState3, R.color.corState4, R.color.corState6},
                new int[]{R.string.reportSlim, R.string.reportStandard, R.string.reportExtraBaggage, R.string.reportObesity},
                new int[]{R.mipmap.biaoqing_2, R.mipmap.biaoqing_3, R.mipmap.biaoqing_5, R.mipmap.biaoqing_7}),
        /**
         * Four bands, matching the 1 to 4 levels that getBmiLevel and getBmiLevelNew return.
         */
        BMI(new int[]{R.color.corState2, R.color.corState3, R.color.corState4, R.color.corState6},
                new int[]{R.string.reportSlim, R.string.reportStandard, R.string.reportExtraBaggage, R.string.reportObesity},
                new int[]{R.mipmap.biaoqing_2, R.mipmap.biaoqing_3, R.mipmap.biaoqing_5, R.mipmap.biaoqing_7}),
        GUMUSCLE(new int[]{R.color.corState2, R.color.corState3, R.color.corState4},
                new int[]{R.string.reportLow, R.string.reportStandard, R.string.reportHigh},
                new int[]{R.mipmap.biaoqing_2, R.mipmap.biaoqing_3, R.mipmap.biaoqing_5, R.mipmap.biaoqing_6}),
        GUMUSCLE1(new int[]{R.color.corState6, R.color.corState3, R.color.corState8},
                new int[]{R.string.reportLow, R.string.reportStandard, R.string.reportExcellent},
                new int[]{R.mipmap.biaoqing_7, R.mipmap.biaoqing_3, R.mipmap.biaoqing_4}),
        GUMUSCLE2(new int[]{R.color.corState6, R.color.corState3, R.color.corState8},
                new int[]{R.string.reportLow, R.string.reportStandard, R.string.reportExcellent_1},
                new int[]{R.mipmap.biaoqing_7, R.mipmap.biaoqing_3, R.mipmap.biaoqing_4}),
        NEWMUSCLEWEIGHT(new int[]{R.color.corState6, R.color.corState3, R.color.corState8},
                new int[]{R.string.reportInsufficient, R.string.reportStandard, R.string.reportExcellent},
                new int[]{R.mipmap.biaoqing_7, R.mipmap.biaoqing_3, R.mipmap.biaoqing_4}),
        BONE(new int[]{R.color.corState6, R.color.corState3, R.color.corState8},
                new int[]{R.string.reportLow, R.string.reportStandard, R.string.reportExcellent_1},
                new int[]{R.mipmap.biaoqing_7, R.mipmap.biaoqing_3, R.mipmap.biaoqing_4}),
        /**
         * Five bands, matching the 1 to 5 levels returned by getCorpulentLevel.
         */
        CORPULENT(new int[]{R.color.corState3, R.color.corState4, R.color.corState5, R.color.corState6, R.color.corState7},
                new int[]{R.string.corState1, R.string.corState2, R.string.corState3, R.string.corState4, R.string.corState5},
                new int[]{R.mipmap.biaoqing_3, R.mipmap.biaoqing_5,
                        R.mipmap.biaoqing_6, R.mipmap.biaoqing_7, R.mipmap.biaoqing_8}),
        BODYAGE(new int[]{R.color.corState3, R.color.corState4, R.color.corState6, R.color.corState6},
                new int[]{R.string.reportStandard, R.string.reportAbdomenObesity, R.string.reportHigh},
                new int[]{R.mipmap.biaoqing_2, R.mipmap.biaoqing_3, R.mipmap.biaoqing_5, R.mipmap.biaoqing_6}),
        // 脂肪
        AXUNGE(new int[]{R.color.corState2, R.color.corState3, R.color.corState4, R.color.corState6},
                new int[]{R.string.reportSlim, R.string.reportStandard, R.string.reportExtraBaggage, R.string.reportObesity},
                new int[]{R.mipmap.biaoqing_2, R.mipmap.biaoqing_3, R.mipmap.biaoqing_5, R.mipmap.biaoqing_6}),
        //内脏
        VISCERA(new int[]{R.color.corState2, R.color.corState3, R.color.corState4, R.color.corState6},
                new int[]{R.string.reportSlim, R.string.reportStandard, R.string.reportExtraBaggage, R.string.reportObesity},
                new int[]{R.mipmap.biaoqing_2, R.mipmap.biaoqing_3, R.mipmap.biaoqing_5, R.mipmap.biaoqing_6}),
        //基础代谢
        METABOLISM(new int[]{R.color.corState2, R.color.corState3, R.color.corState4},
                new int[]{R.string.reportLow, R.string.reportStandard, LanguageUIUtil.getInstance(MyAplication.context).isChinese() ? R.string.reportHigh : R.string.reportExtraBaggage},
                new int[]{R.mipmap.biaoqing_2, R.mipmap.biaoqing_3, R.mipmap.biaoqing_5, R.mipmap.biaoqing_6}),
        //蛋白质
        PROTEIN(new int[]{R.color.corState2, R.color.corState3, R.color.corState4},
                new int[]{R.string.reportLow, R.string.reportStandard, LanguageUIUtil.getInstance(MyAplication.context).isChinese() ? R.string.reportHigh : R.string.reportExtraBaggage},
                new int[]{R.mipmap.biaoqing_2, R.mipmap.biaoqing_3, R.mipmap.biaoqing_5, R.mipmap.biaoqing_6});


        /**
         * The three arrays run side by side from the lowest band to the highest. METABOLISM and
         * PROTEIN choose their third label once, when the enum is first touched, from the language
         * at that moment, so MyAplication.context must already be set by then and a later language
         * change does not alter those labels.
         */
        int[] colors;
        int[] standards;
        int[] face;

        /**
         * Keeps the caller's arrays by reference; the constants pass fresh literals, so no two
         * constants share an array.
         */
        StandardSet(int[] colors, int[] standards, int[] face) {
            this.colors = colors;
            this.standards = standards;
            this.face = face;
        }

        /**
         * Each getter returns the enum's own array, not a copy, so writing into the result changes
         * that constant for the whole process.
         */
        public int[] getColor() {
            return this.colors;
        }

        public int[] getStandards() {
            return this.standards;
        }

        public int[] getFace() {
            return this.face;
        }
    }

    /**
     * Maps the stored unit preference to a label resource: 1402 gives jin, 1401 pounds, 1403 st,
     * and any other value, the default included, kilograms.
     */
    public int getWeightExchangeUnit() {
        int unit = R.string.kilo;//公斤
        int type = PrefsUtil.getInstance(context).getIntWeightUnit();
        if (type == 1402) {
            unit = R.string.jin;
        } else if (type == 1401) {
            unit = R.string.pounds;
        } else if (type == 1403) {
            unit = R.string.st;
        }
        return unit;
    }

    /**
     * Sets up formatting and the color-to-face map before storing the Context. getInstance
     * normally calls this, but the public constructor also allows separate instances that do not
     * share the singleton.
     */
    public StandardUtil(Context context) {
        df.setMaximumFractionDigits(1);
        mColorBiaoQingMap.put(R.color.corState2, R.mipmap.biaoqing_2);
        mColorBiaoQingMap.put(R.color.corState3, R.mipmap.biaoqing_3);
        mColorBiaoQingMap.put(R.color.corState4, R.mipmap.biaoqing_5);
        mColorBiaoQingMap.put(R.color.corState5, R.mipmap.biaoqing_6);
        mColorBiaoQingMap.put(R.color.corState6, R.mipmap.biaoqing_7);
        mColorBiaoQingMap.put(R.color.corState7, R.mipmap.biaoqing_8);
        mColorBiaoQingMap.put(R.color.corState8, R.mipmap.biaoqing_4);
        this.context = context;

    }

    // 中日韩文字及全角标点按两个字符计
    private static boolean isChinese(char c) {
        // Only the UTF-16 char is examined, so a character outside the Basic Multilingual Plane is
        // seen as two surrogate chars, neither in these blocks. Everything in the halfwidth and
        // fullwidth forms block counts as wide, halfwidth forms included.
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    /**
     * Accepts every input, null and empty strings included.
     */
    public static boolean isNameOk(String name) {
        return true;
    }

    /**
     * Counts display width, giving two per wide char and one per other char, and reports whether
     * it exceeds the limit. Example: "体重ab" counts 2+2+1+1 = 6, so with limitNum 5 the result is
     * true, and with 6 it is false. text must be non-null.
     */
    public static boolean isTextLengthLimitOver(String text, int limitNum) {
        char[] chars = text.toCharArray();
        int length = 0;
        for (int i = 0; i < chars.length; i++) {
            if (isChinese(chars[i])) {
                length += 2;
            } else {
                length++;
            }
        }
        return length > limitNum;
    }

    public static boolean isMobileNO(String mobiles) {
        // Matches the whole string: a leading 1 followed by exactly ten ASCII digits, eleven
        // characters in total, with no spaces, plus sign or country prefix.
        Pattern p = Pattern.compile("^1\\d{10}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    public static boolean isEmail(String email) {
        Pattern p = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Z0-9a-z._-]+\\.[A-Za-z]{2,4}");
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * The Context passed on the first call is kept, and the Context argument of every later call
     * is ignored.
     */
    public static StandardUtil getInstance(Context context) {
        if (instance == null) {
            instance = new StandardUtil(context);
        }
        return instance;
    }

    /**
     * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex digits. Both checked exceptions are
     * rethrown unchecked, because the JDK guarantees MD5 and UTF-8.
     */
    public static String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Integer.toHexString drops leading zeros, so a byte below 16 is padded by hand; 0x0a
            // becomes "0a", not "a", which keeps every byte at two digits.
            if ((b & 0xff) < 16) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xff));
        }
        return hex.toString();
    }

    /**
     * Builds a weight-only reading with no composition fields set. It uses a fixed product id and
     * stamps the current time in the yyyy-MM-dd HH:mm:ss form that fillFatWithSmoothImpedance
     * later parses.
     */
    public WeightEntity onJustWeight(float weight, String scaleweight, byte scaleProperty, int accountId) {
        WeightEntity mWeightEntity = new WeightEntity();
        mWeightEntity.setAccount_id(accountId);
        mWeightEntity.setWeight(weight);
        mWeightEntity.setScaleweight(scaleweight);
        mWeightEntity.setScaleproperty(scaleProperty);
        mWeightEntity.setProductid(101);
        mWeightEntity.setWeight_time(TimeUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        return mWeightEntity;
    }

    /**
     * 获取健康状态
     */
    public ArrayList<Integer> getHealthStatus(float min, float max, float value, ArrayList<Integer> color) {
        // Returns a two-element list of status label and color. The color list needs at least
        // three entries: index 0 for below min, 1 for within, and 2 for above. A NaN value fails
        // all three comparisons and yields an empty list.
        ArrayList<Integer> values = new ArrayList<Integer>();
        if (value >= min && value <= max) {
            values.add(R.string.reportStandard);
            values.add(color.get(1));
        } else if (value < min) {
            values.add(R.string.reportSlim);
            values.add(color.get(0));
        } else if (value > max) {
            values.add(R.string.reportExtraBaggage);
            values.add(color.get(2));
        }

        return values;
    }

    /**
     * Returns five ascending fat-percentage bounds. The gaps between bounds 1, 2 and 3 are the
     * bands read by getAxungeLevel. Any sex string other than "男" takes the second table.
     */
    public static float[] getAxungeStandardRange(String sex, int age) {
        float[] axungeStandardRange;
        //范围从低到高
        // 偏低  标准 超重 肥胖
        if (sex.equals("男")) {
            // The age bands are at most 39, 40 to 59, and 60 or more. getAxungeCode repeats the
            // same bounds inline, so a change here has to be made there as well.
            if (age <= 39) {
                axungeStandardRange = new float[]{5f, 11f, 17f, 27f, 45f};
            } else if (age <= 59) {
                axungeStandardRange = new float[]{5f, 12f, 18f, 28f, 45f};
            } else {
                axungeStandardRange = new float[]{5f, 14f, 20f, 30f, 45f};
            }
        } else {
            if (age <= 39) {
                axungeStandardRange = new float[]{5f, 21f, 28f, 40f, 45f};
            } else if (age <= 59) {
                axungeStandardRange = new float[]{5f, 22f, 29f, 41f, 45f};
            } else {
                axungeStandardRange = new float[]{5f, 23f, 30f, 42f, 45f};
            }
        }
        return axungeStandardRange;
    }


    /**
     * Turns the percentage bounds into masses in the reading's weight unit. Example: a 70 kg male
     * aged 30 gets 3.5, 7.7, 11.9, 18.9 and 31.5.
     */
    public static float[] getAxungeWeightStandardRange(RoleInfo roleInfo, WeightEntity dataInfo) {
        float[] axungeStandardRange = getAxungeStandardRange(getCalSex(roleInfo, dataInfo), getCalAge(roleInfo, dataInfo));
        float[] bodyFatStandardRange = new float[axungeStandardRange.length];
        bodyFatStandardRange[0] = (dataInfo.getWeight() * axungeStandardRange[0] / 100);
        bodyFatStandardRange[1] = (dataInfo.getWeight() * axungeStandardRange[1] / 100);
        bodyFatStandardRange[2] = (dataInfo.getWeight() * axungeStandardRange[2] / 100);
        bodyFatStandardRange[3] = (dataInfo.getWeight() * axungeStandardRange[3] / 100);
        bodyFatStandardRange[4] = (dataInfo.getWeight() * axungeStandardRange[4] / 100);
        return bodyFatStandardRange;
    }

    /**
     * Same conversion as the fat version but over the four water bounds. Example: a 60 kg female
     * aged 25 gets 22.68, 29.7, 31.74 and 39.6.
     */
    public static float[] getWaterWeightStandardRange(RoleInfo roleInfo, WeightEntity dataInfo) {
        float[] waterStandardRange = getWaterStandardRange(getCalSex(roleInfo, dataInfo), getCalAge(roleInfo, dataInfo));
        float[] waterWeightStandardRange = new float[waterStandardRange.length];
        waterWeightStandardRange[0] = (dataInfo.getWeight() * waterStandardRange[0] / 100);
        waterWeightStandardRange[1] = (dataInfo.getWeight() * waterStandardRange[1] / 100);
        waterWeightStandardRange[2] = (dataInfo.getWeight() * waterStandardRange[2] / 100);
        waterWeightStandardRange[3] = (dataInfo.getWeight() * waterStandardRange[3] / 100);
        return waterWeightStandardRange;
    }

    /**
     * Only preferences 1402 and 1401 convert; any other value, 1403 included, leaves the kilogram
     * value.
     */
    public float getWeightExchangeValue(float weight) {

        int type = PrefsUtil.getInstance(context).getIntWeightUnit();
        // 默认是公斤
        if (type == 1402) {
            weight = WeightUnitUtil.KG2JIN(weight);
        } else if (type == 1401) {
            weight = WeightUnitUtil.KG2LB(weight);
        }
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ENGLISH);
        // Latin digits and a '.' separator, so Float.valueOf can parse the formatted string in
        // every default locale, Arabic included.
        dfs.setDecimalSeparator('.');//实例化一个.符号对象
        // DecimalFormat rounds half-even by default, so 70.25 formats as "70.2", while 70.35 as a
        // float lies just above the midpoint and gives "70.4".
        DecimalFormat df = new DecimalFormat("##0.0", dfs);
        return Float.valueOf(df.format(weight));
    }

    /**
     * Static twin of the instance method. For Arabic or Hebrew UI it rounds through
     * DecimalFormatUtils.getOneFloat instead of formatting and re-parsing a string.
     */
    public static float getWeightExchangeValue(Context context, float weight) {

        int type = PrefsUtil.getInstance(context).getIntWeightUnit();
        // 默认是公斤
        if (type == 1402) {
            weight = WeightUnitUtil.KG2JIN(weight);
        } else if (type == 1401) {
            weight = WeightUnitUtil.KG2LB(weight);
        }
        float fDRet;
        if (LanguageUIUtil.getInstance(context).isArOrIw()) {
            fDRet = DecimalFormatUtils.getOneFloat(weight);
        } else {
            DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ENGLISH);
            dfs.setDecimalSeparator('.');//实例化一个.符号对象
            DecimalFormat df = new DecimalFormat("##0.0", dfs);
            fDRet = Float.valueOf(df.format(weight));
        }

        return fDRet;
    }

    /**
     * Returns display text. When the preferred unit equals the unit encoded in scaleProperty and
     * the scale sent a non-empty string, that string is returned untouched. Otherwise the weight
     * is converted and given the scale's digit count. Passing "" as scaleWeight therefore always
     * forces conversion.
     */
    public String getWeightExchangeValue(float weight, String scaleWeight, byte scaleProperty) {
        String sRet = scaleWeight;
        CsBtUtil_v11.Weight_Digit scaleUnitDigit = BytesUtil.getDigit(scaleProperty);
        CsBtUtil_v11.Weight_Unit scaleUnitKind = BytesUtil.getUnit(scaleProperty);
        // 默认是公斤
        CsBtUtil_v11.Weight_Unit curUnit = CsBtUtil_v11.Weight_Unit.KG;
        float dWeightExchange = weight;
        int type = PrefsUtil.getInstance(context).getIntWeightUnit();
        if (type == 1402) {
            curUnit = CsBtUtil_v11.Weight_Unit.JIN;
            dWeightExchange = WeightUnitUtil.KG2JIN(weight);
        } else if (type == 1401) {
            curUnit = CsBtUtil_v11.Weight_Unit.LB;
            dWeightExchange = WeightUnitUtil.KG2LB(weight);
        } else if (type == 1403) {
            curUnit = CsBtUtil_v11.Weight_Unit.ST;
        }
        //单位显示相同，直接赋值原始数据返回
        boolean bExchange = true;
        // The check compares units only; the scale's digit setting has no part in deciding whether
        // the raw string is reused.
        if (curUnit == scaleUnitKind) {
            if (null != scaleWeight && scaleWeight.length() > 0) {
                bExchange = false;
            }
        }
        if (bExchange) {
            DecimalFormatSymbols dfs = new DecimalFormatSymbols();
            dfs.setDecimalSeparator('.');//实例化一个.符号对象
            // Stone is formatted by WeightUnitUtil.KG2ST from the original kilogram value, because
            // dWeightExchange was never converted for 1403.
            if (curUnit == CsBtUtil_v11.Weight_Unit.ST) {
                sRet = WeightUnitUtil.KG2ST(weight);
            } else if (scaleUnitDigit == CsBtUtil_v11.Weight_Digit.ZERO) {
                sRet = "" + (int) dWeightExchange;
            } else if (scaleUnitDigit == CsBtUtil_v11.Weight_Digit.ONE) {
                if (LanguageUIUtil.getInstance(context).isArOrIw()) {
                    sRet = String.valueOf(DecimalFormatUtils.getOneFloat(dWeightExchange));
                } else {
                    DecimalFormat df = new DecimalFormat("#0.0", dfs);
                    sRet = df.format(dWeightExchange);
                }
            } else {
                if (LanguageUIUtil.getInstance(context).isArOrIw()) {
                    sRet = String.valueOf(DecimalFormatUtils.getTwoFloat(dWeightExchange));
                } else {
                    DecimalFormat df = new DecimalFormat("#0.00", dfs);
                    sRet = df.format(dWeightExchange);
                }
            }
        }

        return sRet;
    }

    /**
     * Static variant of the method above that needs no instance. It differs in rounding:
     * Math.round for no decimals and BigDecimal half-up for one or two decimals, in every locale.
     */
    public static String getWeightExchangeValue(Context context, float weight, String scaleWeight, byte scaleProperty) {
        String sRet = scaleWeight;
        CsBtUtil_v11.Weight_Digit scaleUnitDigit = BytesUtil.getDigit(scaleProperty);
        CsBtUtil_v11.Weight_Unit scaleUnitKind = BytesUtil.getUnit(scaleProperty);
        // 默认是公斤
        CsBtUtil_v11.Weight_Unit curUnit = CsBtUtil_v11.Weight_Unit.KG;
        float dWeightExchange = weight;
        int type = PrefsUtil.getInstance(context).getIntWeightUnit();
        if (type == 1402) {
            curUnit = CsBtUtil_v11.Weight_Unit.JIN;
            dWeightExchange = WeightUnitUtil.KG2JIN(weight);
        } else if (type == 1401) {
            curUnit = CsBtUtil_v11.Weight_Unit.LB;
            dWeightExchange = WeightUnitUtil.KG2LB(weight);
        } else if (type == 1403) {
            curUnit = CsBtUtil_v11.Weight_Unit.ST;
        }
        //单位显示相同，直接赋值原始数据返回
        boolean bExchange = true;
        if (curUnit == scaleUnitKind) {
            if (null != scaleWeight && scaleWeight.length() > 0) {
                bExchange = false;
            }
        }
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');//实例化一个.符号对象
        if (bExchange) {
            if (curUnit == CsBtUtil_v11.Weight_Unit.ST) {
                sRet = WeightUnitUtil.KG2ST(weight);
            } else if (scaleUnitDigit == CsBtUtil_v11.Weight_Digit.ZERO) {
                // Math.round on a float rounds half up to an int, so 70.5 gives "71".
                sRet = "" + Math.round(dWeightExchange);
            } else if (scaleUnitDigit == CsBtUtil_v11.Weight_Digit.ONE) {
                // String.valueOf(float) gives the shortest decimal, "70.1" rather than the double
                // expansion 70.09999847..., so the half-up rounding works on the digits the user
                // would see; 70.25 becomes "70.3".
                BigDecimal bigWeight = new BigDecimal(Double.toString(Double.parseDouble(String.valueOf(dWeightExchange))));
                // The doubleValue() + "" form drops trailing zeros, so 70.10 at scale 2 prints as
                // "70.1".
                sRet = bigWeight.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "";
            } else {
                BigDecimal bigWeight = new BigDecimal(Double.toString(Double.parseDouble(String.valueOf(dWeightExchange))));
                sRet = bigWeight.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "";
            }
        }

        return sRet;
    }

    /**
     * Picks a round chart maximum at or above the weight. Up to 100, the step weight/5 is rounded
     * up and, when above 10, raised to a multiple of 10; up to 1000 it is always raised to a
     * multiple of 10. Examples: 47 gives step 10, result 50; 73 gives 14.6 to 15 to 20, result
     * 100; 300 gives 60, result 300.
     */
    public int getWeightExchangeInteger(float weight) {
        float step = weight / 5;
        if (weight / 10 <= 10) {
            step = (float) Math.ceil(step);
            if (step > 10) {
                step = (float) Math.ceil(step / 10) * 10;
            }
        } else if (weight / 100 <= 10) {
            step = (float) Math.ceil(step / 10) * 10;
        }
        // The cast applies to step before the multiplication, so any fraction left in the
        // step is dropped first.
        return (int) step * 5;
    }

    /**
     * Converts only between "KG" and "LB" and is case-sensitive. Any other unit or target returns
     * the weight unchanged.
     */
    public float getExchangeWeight(float weight, String unit, String exchangeUnit) {

        if (unit.equals("KG")) {
            if (exchangeUnit.equals("LB"))
                weight = WeightUnitUtil.KG2LB(weight);
            else if (exchangeUnit.equals("KG"))
                weight = weight;

        } else if (unit.equals("LB")) {
            if (exchangeUnit.equals("KG"))
                weight = WeightUnitUtil.LB2KG(weight);
            else if (exchangeUnit.equals("LB"))
                weight = weight;
        }

        return weight;
    }

    /**
     * Splits centimetres into whole feet and rounded inches. Example: 170 cm is 5.58 feet, giving
     * 5 feet and 0.58 × 12 = 6.98, so {5, 7}. A fraction close to a whole foot can round to 12
     * inches rather than carrying into the feet.
     */
    public int[] ExchangeUnitCmToFeetAndInch(float height) {
        int[] heightArray = new int[2];
        float feet = getExchangeLength(height, "cm", "feet");
        float inch = (feet - (int) feet) * 12;
        heightArray[0] = (int) feet;
        heightArray[1] = Math.round(inch);
        return heightArray;
    }

    /**
     * Uses 0.394 inches per centimetre and 12 inches per foot. Unit names are case-sensitive, and
     * an unknown unit or same-unit pair returns the length unchanged.
     */
    public float getExchangeLength(float length, String unit, String exchangeUnit) {

        if (unit.equals("cm")) {
            if (exchangeUnit.equals("feet"))
                length = (float) (length * 0.394 / 12);
            else if (exchangeUnit.equals("inch"))
                length = (float) (length * 0.394);

        } else if (unit.equals("inch")) {

            if (exchangeUnit.equals("cm"))
                length = (float) (length / 0.394);
            else if (exchangeUnit.equals("feet"))
                length = length / 12;

        } else if (unit.equals("feet")) {

            if (exchangeUnit.equals("cm"))
                length = (float) (length * 12 / 0.394);

            else if (exchangeUnit.equals("inch"))
                length = length * 12;

        }

        return length;
    }

    /**
     * Weight bounds for BMI 18.5 to 23.9 at a height in centimetres. Example: 170 cm gives about
     * 53.5 kg and 69.1 kg.
     */
    public float[] getWeightStandard(float height) {
        float[] weightStand = new float[2];
        weightStand[0] = getWeightFromBmi(height, (float) 18.5);
        weightStand[1] = getWeightFromBmi(height, (float) 23.9);
        return weightStand;
    }

    /**
     * height is in centimetres; dividing height² by 10000 gives square metres, so 170 cm and BMI
     * 20 gives 2.89 × 20 = 57.8.
     */
    public float getWeightFromBmi(float height, float bmi) {
        return height * height / 10000 * bmi;
    }

    /**
     * 0.偏低 1.标准 2.超重 3.肥胖
     */
    public static float[] getBMIStandardRange() {
        //bmi范围10-40
        float[] bmiStandardRange = new float[]{10, 18.5f, 24f, 28f, 30f, 40f};
        return bmiStandardRange;
    }

    /**
     * The area code picks the table: "CN", then any area listed by getCountryCodes, then a
     * default. Each table has five ascending bounds, and getBmiLevelNew counts how many of bounds
     * 1 to 3 a BMI has reached.
     */
    public static float[] getBMIStandardRange1() {
        float[] bmiStandardRange;
        if ("CN".equals(LanguageUIUtil.getInstance(MyAplication.context).getCurArea())) {
            bmiStandardRange = new float[]{14f, 18.5f, 23.9f, 27f, 40f};
        } else if (LanguageUIUtil.getInstance(MyAplication.context).getCountryCodes().contains(LanguageUIUtil.getInstance(MyAplication.context).getCurArea())) {
            bmiStandardRange = new float[]{14f, 18.5f, 22.9f, 27.5f, 40f};
        } else {
            bmiStandardRange = new float[]{14f, 18.5f, 24.9f, 29.9f, 34.9f};
        }
        return bmiStandardRange;
    }

    /**
     * 骨量标准范围
     */
    public float[] getBoneStandard() {
        // Reads the role stored in PrefsUtil rather than taking one as a parameter. The birthday
        // must start with a four-digit year before the first "-".
        PrefsUtil mHelper = PrefsUtil.getInstance(context);
        RoleInfo roleInfo = mHelper.getRoleInfo();
        String sex = roleInfo.getSex();
        String currenYear = TimeUtil.getCurrentTime("yyyy");
        String userBirth[] = roleInfo.getBirthday().split("-");
        int birthYear = Integer.parseInt(userBirth[0]);
        // Age is current year minus birth year, with no month or day, so it can be one year above
        // the true age until the birthday passes.
        int age = Integer.parseInt(currenYear) - birthYear;
        float[] boneStandard = new float[2];
        boneStandard[0] = 1.7f;
        if (sex.equals("男")) {
            if (age <= 54) {
                boneStandard[1] = 2.4f;
            } else if (age >= 55 && age <= 75) {
                boneStandard[1] = 2.8f;
            } else {
                boneStandard[1] = 3.1f;
            }

        } else {
            if (age <= 39) {
                boneStandard[1] = 1.7f;
            } else if (age >= 40 && age <= 60) {
                boneStandard[1] = 2.1f;
            } else {
                boneStandard[1] = 2.4f;
            }
        }

        return boneStandard;
    }

    /**
     * 肌肉标准范围
     */
    public float[] getMuscleStandard() {
        // Bounds depend on sex only, taken from the stored PrefsUtil role; any sex string other
        // than "男" takes the second pair.
        PrefsUtil mHelper = PrefsUtil.getInstance(context);
        RoleInfo roleInfo = mHelper.getRoleInfo();
        String sex = roleInfo.getSex();
        float[] muscleStandard = new float[2];
        if (sex.equals("男")) {
            muscleStandard[0] = 31;
            muscleStandard[1] = 34;
        } else {
            muscleStandard[0] = 25;
            muscleStandard[1] = 27;
        }
        return muscleStandard;
    }

    /**
     * 水分标准范围
     */
    public float[] getWaterStandard() {

        // Gives the same lower and upper pair as elements 1 and 2 of getWaterStandardRange, with
        // the age split at 30 and age computed from years alone.
        PrefsUtil mHelper = PrefsUtil.getInstance(context);
        RoleInfo roleInfo = mHelper.getRoleInfo();
        String sex = roleInfo.getSex();
        String currenYear = TimeUtil.getCurrentTime("yyyy");
        String userBirth[] = roleInfo.getBirthday().split("-");
        int birthYear = Integer.parseInt(userBirth[0]);
        int age = Integer.parseInt(currenYear) - birthYear;
        float[] waterStandard = new float[2];
        if (sex.equals("男")) {
            if (age <= 30) {
                waterStandard[0] = 53.6f;
                waterStandard[1] = 57.0f;
            } else {
                waterStandard[0] = 52.3f;
                waterStandard[1] = 55.6f;
            }
        } else {
            if (age <= 30) {
                waterStandard[0] = 49.5f;
                waterStandard[1] = 52.9f;
            } else {
                waterStandard[0] = 48.1f;
                waterStandard[1] = 51.5f;
            }
        }

        return waterStandard;
    }

    /**
     * 基础代谢标准范围
     */
    public float[] getBmrStandard() {

        PrefsUtil mHelper = PrefsUtil.getInstance(context);
        RoleInfo roleInfo = mHelper.getRoleInfo();
        String sex = roleInfo.getSex();
        String currenYear = TimeUtil.getCurrentTime("yy");
        String userBirth[] = roleInfo.getBirthday().split("-");
        int birthYear = Integer.parseInt(userBirth[0]);
        int age = Integer.parseInt(currenYear) - birthYear;
        float[] muscleStandard = new float[2];
        if (sex.equals("男")) {
            if (age <= 30) {
                muscleStandard[0] = 53.6f;
                muscleStandard[1] = 57.0f;
            } else {
                muscleStandard[0] = 52.3f;
                muscleStandard[1] = 55.6f;
            }
        } else {
            if (age <= 30) {
                muscleStandard[0] = 49.5f;
                muscleStandard[1] = 52.9f;
            } else {
                muscleStandard[0] = 48.1f;
                muscleStandard[1] = 51.5f;
            }
        }

        return new float[]{0, 0};
    }

    /**
     * Float.compare treats -0.0f as different from 0, so only positive zero takes the shortcut
     * "0.0"; a negative zero goes through conversion.
     */
    public static String onWeight(Context context, float weight, String scaleWeight, byte scaleProperty) {
        if (Float.compare(weight, 0) == 0) {
            return "0.0";
        } else {
            return getWeightExchangeValue(context, weight, scaleWeight, scaleProperty);
        }
    }

    /**
     * 紫外线分析范围
     */
    public float[] getUVIStandard() {

        float[] uviStandard = new float[2];
        uviStandard[0] = 1;
        uviStandard[1] = 9;
        return uviStandard;
    }

    /**
     * BMI分析范围
     */
    public float[] getBMIStandard() {

        float[] bmiStandard = new float[2];
        bmiStandard[0] = 18.5f;
        bmiStandard[1] = 23.9f;
        return bmiStandard;
    }

    /**
     * 身体年龄标准范围
     */
    public float[] getBodyAgeStandard() {

        PrefsUtil mHelper = PrefsUtil.getInstance(context);
        RoleInfo roleInfo = mHelper.getRoleInfo();
        String sex = roleInfo.getSex();
        String currenYear = TimeUtil.getCurrentTime("yy");
        String userBirth[] = roleInfo.getBirthday().split("-");
        int birthYear = Integer.parseInt(userBirth[0]);
        int age = Integer.parseInt(currenYear) - birthYear;
        float[] muscleStandard = new float[2];
        if (sex.equals("男")) {
            if (age <= 30) {
                muscleStandard[0] = 53.6f;
                muscleStandard[1] = 57.0f;
            } else {
                muscleStandard[0] = 52.3f;
                muscleStandard[1] = 55.6f;
            }
        } else {
            if (age <= 30) {
                muscleStandard[0] = 49.5f;
                muscleStandard[1] = 52.9f;
            } else {
                muscleStandard[0] = 48.1f;
                muscleStandard[1] = 51.5f;
            }
        }

        return null;
    }


    /**
     * 婴儿体重标准
     */
    public float[] getBabyWeightStandard(String sex, int month) {
        // Returns a 25-entry table whose index 0 stays 0. It starts from 3.7 for "男" and 3.6
        // otherwise, adds 0.6 per index for 1 to 6 and 0.5 per index for 7 to 12, then rises 2.5
        // in total across 13 to 24.
        float[] babyWeightStandard = new float[25];
        float birthweight = 3.3f;
        float tmpweight = 0;
        if (sex.equals("男")) {
            birthweight = birthweight + 0.4f;
        } else {
            birthweight = birthweight + 0.3f;
        }
        for (int i = 1; i <= 6; i++) {
            // Example for "男": index 6 is 3.7 + 3.6 = 7.3.
            tmpweight = (float) (birthweight + i * 0.6);
            babyWeightStandard[i] = tmpweight;
        }


        for (int i = 7; i <= 12; i++) {
            // Each of these entries is measured from the birth weight again, not from index 6, so
            // index 12 for "男" is 3.7 + 6 = 9.7.
            tmpweight = (float) (birthweight + i * 0.5);
            babyWeightStandard[i] = tmpweight;
        }
        tmpweight = babyWeightStandard[12];
        for (int i = 13; i <= 24; i++) {
            // 0.20833333 is 2.5 / 12, so index 24 ends 2.5 above index 12, at 12.2 for "男".
            babyWeightStandard[i] = 0.20833333f * (i - 12) + tmpweight;
        }
        // The later ranges start 2.5 above index 12, which for "男" is 12.2.
        tmpweight = tmpweight + 2.5f;
        if (month == 1) {
            // With month 1 the whole table is replaced by a line rising 1/6 per index, four in
            // total, so for "男" index 24 becomes 16.2.
            for (int i = 1; i <= 24; i++) {
                babyWeightStandard[i] = i * 0.16666667f + tmpweight;
            }
        }

        if (month == 2) {
            // Month 2 starts four higher than month 1, at 16.2 for "男" before the first step. Any
            // month other than 1 or 2 keeps the first table.
            tmpweight = tmpweight + 4f;
            for (int i = 1; i <= 24; i++) {
                babyWeightStandard[i] = i * 0.16666667f + tmpweight;
            }
        }

        return babyWeightStandard;
    }

    /**
     * 母乳标准
     */
    public float[] getMotherWeightStandard() {
        // Returns 41 fixed values indexed 0 to 40: zero up to index 8, then rising to 11.3 at
        // index 40.
        float[] motherWeightStandard = new float[41];
        motherWeightStandard[0] = 0f;
        motherWeightStandard[1] = 0f;
        motherWeightStandard[2] = 0f;
        motherWeightStandard[3] = 0f;
        motherWeightStandard[4] = 0f;
        motherWeightStandard[5] = 0f;
        motherWeightStandard[6] = 0f;
        motherWeightStandard[7] = 0f;
        motherWeightStandard[8] = 0f;
        motherWeightStandard[9] = 0.5f;
        motherWeightStandard[10] = 0.7f;
        motherWeightStandard[11] = 0.9f;
        motherWeightStandard[12] = 1.1f;
        motherWeightStandard[13] = 1.4f;
        motherWeightStandard[14] = 1.7f;
        motherWeightStandard[15] = 2f;
        motherWeightStandard[16] = 2.3f;
        motherWeightStandard[17] = 2.7f;
        motherWeightStandard[18] = 3f;
        motherWeightStandard[19] = 3.4f;
        motherWeightStandard[20] = 3.8f;
        motherWeightStandard[21] = 4.3f;
        motherWeightStandard[22] = 4.7f;
        motherWeightStandard[23] = 5.1f;
        motherWeightStandard[24] = 5.5f;
        motherWeightStandard[25] = 5.9f;
        motherWeightStandard[26] = 6.4f;
        motherWeightStandard[27] = 6.8f;
        motherWeightStandard[28] = 7.2f;
        motherWeightStandard[29] = 7.4f;
        motherWeightStandard[30] = 7.7f;
        motherWeightStandard[31] = 8.1f;
        motherWeightStandard[32] = 8.4f;
        motherWeightStandard[33] = 8.8f;
        motherWeightStandard[34] = 9.1f;
        motherWeightStandard[35] = 9.5f;
        motherWeightStandard[36] = 10f;
        motherWeightStandard[37] = 10.4f;
        motherWeightStandard[38] = 10.5f;
        motherWeightStandard[39] = 11f;
        motherWeightStandard[40] = 11.3f;

        return motherWeightStandard;
    }

    /**
     * 根据身高体重计算BMI
     *
     * @param height 身高，cm
     */
    public float getBMI(int height, double weight) {
        float bmi = 0.0f;
        //设置保留位数
        if (height != 0 && (int) weight != 0) {
            // Returns 0 when the height is 0 or the weight is under 1, since the int cast makes it
            // 0. Example: 170 and 65.0 give 65 / 2.89 = 22.49, shown as 22.5.
            double height_double = height / 100.0;


            // For Arabic or Hebrew UI the result is rounded half up with BigDecimal from the
            // float's shortest decimal string, so the Latin-digit parse in the other branch is not
            // used.
            if (LanguageUIUtil.getInstance(context).isArOrIw()) {
                BigDecimal bigBMI = new BigDecimal(Float.toString((float) (weight / (height_double * height_double))));
                bmi = bigBMI.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

            } else {
                // English symbols keep Latin digits so Float.valueOf can read the text back; the
                // pattern rounds half-even to one decimal.
                DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ENGLISH);
                dfs.setDecimalSeparator('.');//实例化一个.符号对象
                DecimalFormat df = new DecimalFormat("##0.0", dfs);
                bmi = Float.valueOf(df.format((weight / (height_double * height_double))));
            }
        }
        return bmi;
    }

    /**
     * 将CsFatScale实例转换为WeightEntity实例
     */
    public WeightEntity csDeviceDataToRoleDataInfo(CsFatScale csFatScale) {
        // Copies one scale reading into a new entity tied to the logged-in account and the current
        // scale's product id. The time is stamped now, not taken from the device.
        WeightEntity roleDataInfo = new WeightEntity();
        roleDataInfo.setAccount_id(PrefsUtil.getInstance(context).getAccountInfo().getId());
        roleDataInfo.setRole_id(csFatScale.getRoleId());
        roleDataInfo.setWeight((float) csFatScale.getWeight());
        roleDataInfo.setWeight_time(TimeUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        roleDataInfo.setSync_time("0000-00-00 00:00:00");
        // A zero fat value from a device whose type is not 1 is stored as -1, so it stays apart
        // from a fat value of exactly zero; type 1 devices keep their zero.
        roleDataInfo.setAxunge((csFatScale.getAxunge() == 0.0 && csFatScale.getDeviceType() != 1) ? -1 : (float) csFatScale.getAxunge());
        roleDataInfo.setBody_age((float) csFatScale.getAge());
        roleDataInfo.setBone((float) csFatScale.getBone());
        roleDataInfo.setMetabolism((float) csFatScale.getBmr());
        roleDataInfo.setMuscle((float) csFatScale.getMuscle());
        roleDataInfo.setViscera((float) csFatScale.getVisceral_fat());
        roleDataInfo.setWater((float) csFatScale.getWater());
        roleDataInfo.setR1(csFatScale.getImpedance());
        roleDataInfo.setScaleproperty(csFatScale.getScaleProperty());
        roleDataInfo.setScaleweight(csFatScale.getScaleWeight());
        roleDataInfo.setProductid(PrefsUtil.getInstance(context).getScale().getProduct_id());
        return roleDataInfo;
    }

    /**
     * 通过阻抗填充相关数据
     */
    public void fillFatWithImpedance(ArrayList<WeightEntity> fatScaleList, RoleInfo bindUser) {
        // Fills each entry in place through the single-entity overload, in list order; an empty
        // list does nothing.
        for (WeightEntity fatScale : fatScaleList) {
            fillFatWithImpedance(fatScale, bindUser);
        }

    }

    /**
     * Like fillFatWithImpedance, but a new impedance is combined with the role's last stored
     * reading through the two-reading CsAlgoBuilder constructor. Any exception, an unparsable time
     * included, is printed and swallowed, leaving the entity partly filled.
     */
    public void fillFatWithSmoothImpedance(WeightEntity fatScale, RoleInfo roleInfo) {
        try {
            fatScale.setBmi(getBMI(roleInfo.getHeight(), fatScale.getWeight()));
            fatScale.setRole_id(roleInfo.getId());
            fatScale.setAccount_id(roleInfo.getAccount_id());
            fatScale.setSex(roleInfo.getSex().equals("女") ? 0 : 1);
            fatScale.setHeight(roleInfo.getHeight());
            fatScale.setAge(TimeUtil.getAgeThroughBirthday(roleInfo.getBirthday()));
            // A zero impedance skips all derivation, so only BMI, ids, sex, height and age are
            // updated.
            if (fatScale.getR1() != 0) {
                byte gender = (byte) fatScale.getSex();
                int age = fatScale.getAge();
                float weight = fatScale.getWeight();
                float height = roleInfo.getHeight();
                // At age 5 or under every composition field is set to 0, matching the other
                // overload.
                if (age > 5) {
                    CsAlgoBuilder csAlgoBuilder = null;
                    WeightEntity lastDbData = RoleDataDBUtil.getInstance(context).findLastRoleDataByRoleId(roleInfo.getId());
                    // The last stored reading is used only when it also has an impedance. Its time
                    // and the new one must both parse as yyyy-MM-dd HH:mm:ss.
                    if (lastDbData != null && lastDbData.getR1() != 0) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        csAlgoBuilder = new CsAlgoBuilder(height, gender, age, weight, fatScale.getR1(), sdf.parse(fatScale.getWeight_time()), lastDbData.getR1(), sdf.parse(lastDbData.getWeight_time()));
                        // The impedance stored on the entity is replaced by the builder's combined
                        // value, so later calls see the combined figure, not the raw one.
                        fatScale.setR1(csAlgoBuilder.getZ());
                    } else {
                        csAlgoBuilder = new CsAlgoBuilder(height, weight, gender, age, fatScale.getR1());
                    }
                    fatScale.setAxunge(csAlgoBuilder.getBFR());
                    fatScale.setViscera(csAlgoBuilder.getVFR());
                    fatScale.setWater(csAlgoBuilder.getTFR());
                    fatScale.setBone(csAlgoBuilder.getMSW());
                    fatScale.setMuscle(csAlgoBuilder.getSLMPercent(0));
                    fatScale.setMetabolism(csAlgoBuilder.getBMR());
                    fatScale.setBody_age(csAlgoBuilder.getBodyAge());

                } else {
                    fatScale.setAxunge(0);
                    fatScale.setViscera(0);
                    fatScale.setWater(0);
                    fatScale.setBone(0);
                    fatScale.setMuscle(0);
                    fatScale.setMetabolism(0);
                    fatScale.setBody_age(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过阻抗填充相关数据
     */
    public void fillFatWithImpedance(WeightEntity fatScale, RoleInfo roleInfo) {
        // Fills one reading in place in a fixed order: role data first, then BMI, then the derived
        // fields. Each early return leaves the later fields as they were.
        fatScale.setRole_id(roleInfo.getId());
        fatScale.setAccount_id(roleInfo.getAccount_id());
        fatScale.setSex(roleInfo.getSex().equals("女") ? 0 : 1);
        fatScale.setHeight(roleInfo.getHeight());
        // Age is taken at the reading's own time, not now, so an old reading keeps the age the
        // person had then.
        fatScale.setAge(TimeUtil.getAge(roleInfo.getBirthday(), fatScale.getWeight_time()));
        byte gender = (byte) fatScale.getSex();
        int age = fatScale.getAge();
        float weight = fatScale.getWeight();
        float height = roleInfo.getHeight();
        // A missing or zero height stops before BMI, so BMI and all derived fields keep their
        // previous values.
        if (height <= 0) {
            return;
        }
        fatScale.setBmi(getBMI(roleInfo.getHeight(), fatScale.getWeight()));
        // A zero, negative or NaN impedance stops here, so BMI is updated but earlier composition
        // values stay.
        if (!(fatScale.getR1() > 0)) {
            return;
        }
        // The builder is created before the age check, so for age 5 or under it is built and then
        // ignored.
        CsAlgoBuilder csAlgoBuilder = new CsAlgoBuilder(height, weight, gender, age, fatScale.getR1());
        if (age <= 5) {
            fatScale.setAxunge(0);
            fatScale.setViscera(0);
            fatScale.setWater(0);
            fatScale.setBone(0);
            fatScale.setMuscle(0);
            fatScale.setMetabolism(0);
            fatScale.setBody_age(0);
            return;
        }

        fatScale.setAxunge(csAlgoBuilder.getBFR());
        fatScale.setViscera(csAlgoBuilder.getVFR());
        fatScale.setWater(csAlgoBuilder.getTFR());
        fatScale.setBone(csAlgoBuilder.getMSW());
        fatScale.setMuscle(csAlgoBuilder.getSLMPercent(0));
        fatScale.setMetabolism(csAlgoBuilder.getBMR());
        fatScale.setBody_age(csAlgoBuilder.getBodyAge());
        // Unlike fillFatWithSmoothImpedance, this path also stores the score, truncated to int,
        // and the builder's BW value.
        fatScale.setScore((int) csAlgoBuilder.getScore());
        fatScale.setBw(csAlgoBuilder.getBW());

    }

    /**
     * Maps an over-standard percentage, such as getOD's result, to five bands with inclusive edges
     * checked in order, so exactly 10 gives 1 and exactly 20 gives 2. Values below -10 keep the
     * default 1. Example: 11.1 gives 2.
     */
    public static int getCorpulentLevel(float corpulent) {
        int level = 1;
        if (corpulent <= 10.f && corpulent >= -10.f) {
            level = 1;
        } else if (corpulent >= 10.f && corpulent <= 20.f) {
            level = 2;
        } else if (corpulent >= 20.f && corpulent <= 30.f) {
            level = 3;
        } else if (corpulent >= 30.f && corpulent <= 50.f) {
            level = 4;
        } else if (corpulent > 50.f) {
            level = 5;
        }
        return level;
    }

    /**
     * Compares weight with BMI 18, 20 and 23 at the reading's height, taken through getCalHeight.
     * Example: 170 cm gives limits 52.02, 57.8 and 66.47, so 60 gives 3. Exact limits fall into
     * the lower band.
     */
    public static int getThinLevel(float weight, RoleInfo roleInfo, WeightEntity lastData) {
        int level = 1;
        float height = getCalHeight(roleInfo, lastData) / 100.f;
        if (weight <= 18 * height * height) {
            level = 1;
        } else if (weight >= 18 * height * height && weight <= 20 * height * height) {
            level = 2;
        } else if (weight >= 20 * height * height && weight <= 23 * height * height) {
            level = 3;
        } else if (weight >= 23 * height * height) {
            level = 4;
        }
        return level;

    }

    /**
     * Below 16 gives 1, 16 to 20 inclusive gives 2, and anything above 20, or NaN, gives 3.
     */
    public static int getProteinLevel(float protein) {
        int level = 1;
        if (protein < 16) {
            level = 1;
        } else if (protein >= 16 && protein <= 20) {
            level = 2;
        } else {
            level = 3;
        }
        return level;
    }

    /**
     * Uses the same three area tables as getBMIStandardRange1, except that the CN table's third
     * limit here is 26.9. Each upper limit is inclusive, so BMI 23.9 in CN is 2.
     */
    public static int getBmiLevel(WeightEntity datainfo) {
        int level = 1;
        float bmi = datainfo.getBmi();
        if ("CN".equals(LanguageUIUtil.getInstance(MyAplication.context).getCurArea())) {
            if (bmi < 18.5) {
                level = 1;
            } else if (bmi >= 18.5 && bmi <= 23.9) {
                level = 2;
            } else if (bmi > 23.9 && bmi <= 26.9) {
                level = 3;
            } else {
                level = 4;
            }
        } else if (LanguageUIUtil.getInstance(MyAplication.context).getCountryCodes().contains(LanguageUIUtil.getInstance(MyAplication.context).getCurArea())) {
            if (bmi < 18.5) {
                level = 1;
            } else if (bmi >= 18.5 && bmi <= 22.9) {
                level = 2;
            } else if (bmi > 22.9 && bmi <= 27.5) {
                level = 3;
            } else {
                level = 4;
            }
        } else {
            if (bmi < 18.5) {
                level = 1;
            } else if (bmi >= 18.5 && bmi <= 24.9) {
                level = 2;
            } else if (bmi > 24.9 && bmi <= 29.9) {
                level = 3;
            } else {
                level = 4;
            }
        }

        return level;
    }

    public static int getBmiLevelNew(WeightEntity datainfo) {
        int standardNum = 0;
        float bmi = datainfo.getBmi();
        float[] levelNums = getBMIStandardRange1();
        // The loop counts bounds 1 to 3 that the BMI has reached and stops at the first it has
        // not. Example with the default table: BMI 26 passes 18.5 and 24.9 but not 29.9, so the
        // count is 2 and the result 3. Bound 4 is never read.
        for (int i = 0; (i < levelNums.length - 2) && !(bmi < levelNums[i + 1]); i++) {
            standardNum++;
        }
        return standardNum + 1;
    }

    /**
     * Fixed bounds, whatever the area. getStandardCode4 peaks at the midpoint of 18.5 and 23.9,
     * 21.2: BMI 21.2 scores 10, and BMI 30 scores 1 + 10 × 4 / 18.8 = 3.13, giving 6.26.
     */
    public static float getBmiCode(WeightEntity datainfo) {
        return getStandardCode4(14f, 18.5f, 23.9f, 28f, 40f, datainfo.getBmi());
    }

    /**
     * Reads bounds 1 to 3 with strict comparisons, so a value equal to a bound moves up a band.
     * Example: a male aged 30 with 17.0 gives 3.
     */
    public static int getAxungeLevel(RoleInfo roleInfo, WeightEntity datainfo) {
        float[] threeGears = getAxungeStandardRange(getCalSex(roleInfo, datainfo), getCalAge(roleInfo, datainfo));
        int standardNum = 1;
        if (datainfo.getAxunge() < threeGears[1]) {
            standardNum = 1;
        } else if (datainfo.getAxunge() < threeGears[2]) {
            standardNum = 2;
        } else if (datainfo.getAxunge() < threeGears[3]) {
            standardNum = 3;
        } else {
            standardNum = 4;
        }
        return standardNum;
    }

    /**
     * Repeats the getAxungeStandardRange tables inline. A sex string other than "男" or "女" leaves
     * the code at its default of 1, below the usual range of 2 to 10.
     */
    public static float getAxungeCode(RoleInfo roleInfo, WeightEntity datainfo) {
        float code = 1;
        String sex = getCalSex(roleInfo, datainfo);
        int age = getCalAge(roleInfo, datainfo);
        float axunge = datainfo.getAxunge();
        if (sex.equals("男")) {
            if (age <= 39) {
                code = getStandardCode4(5f, 11f, 17f, 27f, 45f, axunge);
            } else if (age <= 59) {
                code = getStandardCode4(5f, 12f, 18f, 28f, 45f, axunge);
            } else if (age >= 60) {
                code = getStandardCode4(5f, 14f, 20f, 30f, 45f, axunge);
            }
        } else if (sex.equals("女")) {
            if (age <= 39) {
                code = getStandardCode4(5f, 21f, 28f, 40f, 45f, axunge);
            } else if (age <= 59) {
                code = getStandardCode4(5f, 22f, 29f, 41f, 45f, axunge);
            } else if (age >= 60) {
                code = getStandardCode4(5f, 23f, 30f, 42f, 45f, axunge);
            }
        }

        return code;
    }


    public float[] getWeightStandardRange(int height) {

        // Converts the six BMI bounds, 10 to 40, into weights for a height in centimetres.
        // Example: 170 cm gives 28.9, 53.5, 69.4, 80.9, 86.7 and 115.6.
        float[] bmiStandardRange = StandardUtil.getBMIStandardRange();
        // 范围从低到高
        float precent1 = getWeightFromBmi(height, bmiStandardRange[0]);
        float precent2 = getWeightFromBmi(height, bmiStandardRange[1]);
        float precent3 = getWeightFromBmi(height, bmiStandardRange[2]);
        float precent4 = getWeightFromBmi(height, bmiStandardRange[3]);
        float precent5 = getWeightFromBmi(height, bmiStandardRange[4]);
        float precent6 = getWeightFromBmi(height, bmiStandardRange[5]);
        return new float[]{precent1, precent2, precent3, precent4, precent5, precent6};
    }

    public float[] getWeightStandardRange1(int height) {

        // Five weights from the area-dependent table. Example: 170 cm with the CN table gives
        // 40.5, 53.5, 69.1, 78.0 and 115.6.
        float[] bmiStandardRange = StandardUtil.getBMIStandardRange1();
        // 范围从低到高
        float precent1 = getWeightFromBmi(height, bmiStandardRange[0]);
        float precent2 = getWeightFromBmi(height, bmiStandardRange[1]);
        float precent3 = getWeightFromBmi(height, bmiStandardRange[2]);
        float precent4 = getWeightFromBmi(height, bmiStandardRange[3]);
        float precent5 = getWeightFromBmi(height, bmiStandardRange[4]);
        return new float[]{precent1, precent2, precent3, precent4, precent5};
    }


    /***
     * 与上一次的差值
     */
    public String getCompare(WeightEntity weightEntity, float weight) {
        String compareS;
        if (weightEntity != null) {

            // The difference is the earlier entity's weight minus the new one, so a gain shows
            // with "-" and a loss with "+".
            float fRet = weightEntity.getWeight() - weight;
            if (fRet < 0) {
                float abs = Math.abs(fRet);
                // The empty scaleWeight makes getWeightExchangeValue convert instead of reusing a
                // scale string, and the entity's scaleProperty sets the digit count of the
                // difference.
                String unitValue = getWeightExchangeValue(abs, "", weightEntity.getScaleProperty());
                compareS = "-" + unitValue;
            } else if (fRet == 0) {
                // A float 0 concatenated prints as "0.0", whatever the unit or digit setting.
                compareS = fRet + "";
            } else {
                String unitValue = getWeightExchangeValue(fRet, "", weightEntity.getScaleProperty());
                compareS = "+" + unitValue;
            }
        } else {
            compareS = "- -";
        }
        return compareS;

    }

    /**
     * Looks up the month containing the given reading and returns one of its weights in the
     * preferred unit. With no reading, or nothing stored that month, it returns "- -".
     */
    public String getThirtyDayBestWeight(int type, WeightEntity weightEntity, RoleInfo roleInfo) {
        String changeData;
        if (weightEntity != null) {
            changeData = "- -";
            // The reading time must be yyyy-MM-dd HH:mm:ss; after reformatting, element 0 is the
            // year and element 1 the zero-padded month.
            String[] data = TimeUtil.dateFormatChange(weightEntity.getWeight_time(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd").split("-");
            int MonthNum = TimeUtil.getMonthLastDay(Integer.valueOf(data[0]), Integer.valueOf(data[1]));
            List<String> days = new ArrayList<>();
            // Days below 10 get a leading zero so each string keeps the same yyyy-MM-dd width as
            // the stored times.
            for (int i = 1; i <= MonthNum; i++) {
                if (i >= 10) {
                    days.add(data[0] + "-" + data[1] + "-" + i);
                } else {
                    days.add(data[0] + "-" + data[1] + "-0" + i);
                }
            }
            // For a 30-day month the range runs from day 01 at 00:00:00 to day 30 at 23:59:59
            // inclusive.
            List<WeightEntity> weightEntities = RoleDataDBUtil.getInstance(context).findRoleDataOneMonthSingle(roleInfo, days.get(0) + " 00:00:00", days.get(days.size() - 1) + " 23:59:59");
            // The query returns the heaviest first: type 0 (at or below the goal) takes the first
            // element and any other type (above the goal) the last, the lightest.
            if (weightEntities.size() > 0) {
                if (type != 0) {
                    changeData = getWeightExchangeValue(context, weightEntities.get(weightEntities.size() - 1).getWeight(), weightEntities.get(weightEntities.size() - 1).getScaleWeight(), weightEntities.get(weightEntities.size() - 1).getScaleProperty());
                } else {
                    changeData = getWeightExchangeValue(context, weightEntities.get(0).getWeight(), weightEntities.get(0).getScaleWeight(), weightEntities.get(0).getScaleProperty());
                }
            }
        } else {
            changeData = "- -";
        }
        return changeData;
    }

    /**
     * Below element 1 gives 1, up to element 2 inclusive gives 2, and above that gives 3. Example:
     * male aged 25 with 55.0 gives 2.
     */
    public static int getWaterLevel(RoleInfo roleInfo, WeightEntity datainfo) {
        float[] threeGears = getWaterStandardRange(getCalSex(roleInfo, datainfo), getCalAge(roleInfo, datainfo));
        int standardNum = 1;
        if (datainfo.getWater() < threeGears[1]) {
            standardNum = 1;
        } else if (datainfo.getWater() <= threeGears[2]) {
            standardNum = 2;
        } else {
            standardNum = 3;
        }
        return standardNum;
    }

    /**
     * Returns four ascending water-percentage bounds: a floor of 37.8, the standard band in the
     * middle, and a ceiling of 66. The split by age is at 30, and any sex string other than "男"
     * takes the second pair of tables.
     */
    public static float[] getWaterStandardRange(String sex, int age) {
        float[] range;
        if (sex.equals("男")) {
            if (age <= 30) {
                range = new float[]{37.8f, 53.6f, 57.0f, 66f};
            } else {
                range = new float[]{37.8f, 52.3f, 55.6f, 66f};
            }
        } else {
            if (age <= 30) {
                range = new float[]{37.8f, 49.5f, 52.9f, 66f};
            } else {
                range = new float[]{37.8f, 48.1f, 51.5f, 66f};
            }
        }
        return range;
    }

    /**
     * Uses the same bounds as getWaterStandardRange with a flat top between elements 1 and 2.
     * Example: male aged 25 with 60 scores 1 + 6 × 4 / 9 = 3.67, giving 7.33.
     */
    public static float getWaterCode(RoleInfo roleInfo, WeightEntity datainfo) {
        float code = 1;
        String sex = getCalSex(roleInfo, datainfo);
        int age = getCalAge(roleInfo, datainfo);
        if (sex.equals("男")) {
            if (age <= 30) {
                code = getStandardCode3(37.8f, 53.6f, 57.0f, 66f, datainfo.getWater());
            } else {
                code = getStandardCode3(37.8f, 52.3f, 55.6f, 66f, datainfo.getWater());
            }
        } else {
            if (age <= 30) {
                code = getStandardCode3(37.8f, 49.5f, 52.9f, 66f, datainfo.getWater());
            } else {
                code = getStandardCode3(37.8f, 48.1f, 51.5f, 66f, datainfo.getWater());
            }
        }
        return code;
    }

    /**
     * Bounds come from DataEngine for the reading's sex and height. A value below element 1 gives
     * 1, up to element 2 inclusive gives 2, and above gives 3.
     */
    public static int getMuscleLevel(RoleInfo roleInfo, WeightEntity datainfo) {
        float[] threeGears = DataEngine.getMuscleStandardRange(datainfo, getCalSex(roleInfo, datainfo), getCalHeight(roleInfo, datainfo));
        int standardNum = 1;
        float newMuscleWeight = datainfo.getMuscle();
        if (newMuscleWeight < threeGears[1]) {
            standardNum = 1;
        } else if (newMuscleWeight <= threeGears[2]) {
            standardNum = 2;
        } else {
            standardNum = 3;
        }
        return standardNum;
    }

    /**
     * Example: "男" with 28.5 scores 1 + 2.5 × 4 / 5 = 3, giving 6. Anything at or above 31 scores
     * 10.
     */
    public static float getMuscleCode(RoleInfo roleInfo, WeightEntity datainfo) {
        float code = 1;
        String sex = getCalSex(roleInfo, datainfo);
        float value = datainfo.getMuscle();
        if (sex.equals("男")) {
            code = getStandardCode2(26f, 31f, value);
        } else {
            code = getStandardCode2(21f, 25f, value);
        }
        return code;
    }

    /**
     * Below 1 gives 1, up to 9 gives 2, up to 14 gives 3, and above 14 gives 4; upper edges are
     * inclusive.
     */
    public static int getVisceraLevel(WeightEntity datainfo) {
        int standardNum = 1;
        float value = datainfo.getViscera();
        if (value < 1) {
            standardNum = 1;
        } else if (value <= 9) {
            standardNum = 2;
        } else if (value <= 14) {
            standardNum = 3;
        } else {
            standardNum = 4;
        }
        return standardNum;
    }

    /**
     * Peak at the midpoint of 1 and 9, which is 5, with a score of 10. Example: 12 scores 1 + 18 ×
     * 4 / 25 = 3.88, giving 7.76. Above 30 scores 2.
     */
    public static float getVisceraCode(WeightEntity datainfo) {
        return getStandardCode4(0f, 1f, 9f, 14f, 30f, datainfo.getViscera());
    }

    /**
     * Standard means within ±5% of the reference. With 1500, up to 1425 gives 1, up to 1575
     * gives 2, and above that gives 3.
     */
    private static int getMetabolismLevel(float metabolism, int reference) {
        int standardNum = 1;
        if (metabolism <= (reference * 0.95)) {
            standardNum = 1;
        } else if (metabolism <= (reference * 1.05)) {
            standardNum = 2;
        } else {
            standardNum = 3;
        }
        return standardNum;
    }

    /**
     * Picks a reference by sex and age band and judges the value within ±5% of it. Example: a male
     * aged 35 with 1450 is compared with 1500, above 1425 and below 1575, so it gives 2.
     */
    public static int getMetabolismLevel(RoleInfo roleInfo, WeightEntity datainfo) {
        int standardNum = 1;
        String sex = getCalSex(roleInfo, datainfo);
        float metabolism = datainfo.getMetabolism();
        int age = getCalAge(roleInfo, datainfo);
        if (sex.equals("男")) {
            if (age <= 2) { //<=2
                standardNum = getMetabolismLevel(metabolism, 700);
            } else if (age <= 5) { //3-5
                standardNum = getMetabolismLevel(metabolism, 900);
            } else if (age <= 8) { // 6-8
                standardNum = getMetabolismLevel(metabolism, 1090);
            } else if (age <= 11) {//9-11
                standardNum = getMetabolismLevel(metabolism, 1290);
            } else if (age <= 14) {//12-14
                standardNum = getMetabolismLevel(metabolism, 1480);
            } else if (age <= 17) {//15-17
                standardNum = getMetabolismLevel(metabolism, 1610);
            } else if (age <= 29) {// 18-29
                standardNum = getMetabolismLevel(metabolism, 1550);
            } else if (age <= 49) {// 30-49
                standardNum = getMetabolismLevel(metabolism, 1500);
            } else if (age <= 69) {// 50-69
                standardNum = getMetabolismLevel(metabolism, 1350);
            } else { // 70+
                standardNum = getMetabolismLevel(metabolism, 1220);
            }
        } else {
            if (age <= 2) {
                standardNum = getMetabolismLevel(metabolism, 700);
            } else if (age <= 5) {
                standardNum = getMetabolismLevel(metabolism, 860);
            } else if (age <= 8) {
                standardNum = getMetabolismLevel(metabolism, 1000);
            } else if (age <= 11) {
                standardNum = getMetabolismLevel(metabolism, 1180);
            } else if (age <= 14) {
                standardNum = getMetabolismLevel(metabolism, 1340);
            } else if (age <= 17) {
                standardNum = getMetabolismLevel(metabolism, 1300);
            } else if (age <= 29) {
                standardNum = getMetabolismLevel(metabolism, 1210);
            } else if (age <= 49) {
                standardNum = getMetabolismLevel(metabolism, 1170);
            } else if (age <= 69) {
                standardNum = getMetabolismLevel(metabolism, 1110);
            } else {
                standardNum = getMetabolismLevel(metabolism, 1010);
            }
        }
        return standardNum;
    }

    /**
     * Same reference table as getMetabolismLevel, turned into the ±5% pair; every path sets
     * result, so it is never null.
     */
    public float[] getMetabolismStandardRange(RoleInfo roleInfo, WeightEntity datainfo) {
        float result[] = null;
        int age = getCalAge(roleInfo, datainfo);
        if (getCalSex(roleInfo, datainfo).equals("男")) {
            if (age <= 2) { //<=2
                result = setMetabolismResult(700);
            } else if (age <= 5) { //3-5
                result = setMetabolismResult(900);
            } else if (age <= 8) { // 6-8
                result = setMetabolismResult(1090);
            } else if (age <= 11) {//9-11
                result = setMetabolismResult(1290);
            } else if (age <= 14) {//12-14
                result = setMetabolismResult(1480);
            } else if (age <= 17) {//15-17
                result = setMetabolismResult(1610);
            } else if (age <= 29) {// 18-29
                result = setMetabolismResult(1550);
            } else if (age <= 49) {// 30-49
                result = setMetabolismResult(1500);
            } else if (age <= 69) {// 50-69
                result = setMetabolismResult(1350);
            } else { // 70+
                result = setMetabolismResult(1220);
            }

        } else {
            if (age <= 2) {
                result = setMetabolismResult(700);
            } else if (age <= 5) {
                result = setMetabolismResult(860);
            } else if (age <= 8) {
                result = setMetabolismResult(1000);
            } else if (age <= 11) {
                result = setMetabolismResult(1180);
            } else if (age <= 14) {
                result = setMetabolismResult(1340);
            } else if (age <= 17) {
                result = setMetabolismResult(1300);
            } else if (age <= 29) {
                result = setMetabolismResult(1210);
            } else if (age <= 49) {
                result = setMetabolismResult(1170);
            } else if (age <= 69) {
                result = setMetabolismResult(1110);
            } else {
                result = setMetabolismResult(1010);
            }
        }
        return result;
    }

    /**
     * Example: 1500 gives {1425, 1575}.
     */
    private float[] setMetabolismResult(int reference) {
        float result[] = new float[2];
        result[0] = reference * 0.95f;
        result[1] = reference * 1.05f;
        return result;
    }

    /**
     * The two bounds are 0.8 and 0.95 of the reference used by getMetabolismLevel: 1500 gives 1200
     * and 1425, and 700 gives 560 and 665. So the score reaches its top, 10, where the level
     * becomes standard.
     */
    public static float getMetabolismCode(RoleInfo roleInfo, WeightEntity datainfo) {

        float code = 1f;
        String sex = getCalSex(roleInfo, datainfo);
        float value = datainfo.getMetabolism();
        int age = getCalAge(roleInfo, datainfo);
        if (sex.equals("男")) {//男
            if (age <= 2) { //<=2
                code = getStandardCode2(560f, 665f, value);
            } else if (age <= 5) { //3-5

                code = getStandardCode2(720f, 855f, value);
            } else if (age <= 8) { // 6-8

                code = getStandardCode2(872f, 1035.5f, value);
            } else if (age <= 11) {//9-11
                code = getStandardCode2(1032f, 1225.5f, value);
            } else if (age <= 14) {//12-14
                code = getStandardCode2(1184f, 1406f, value);
            } else if (age <= 17) {//15-17
                code = getStandardCode2(1288f, 1529.5f, value);
            } else if (age <= 29) {// 18-29

                code = getStandardCode2(1240f, 1472.5f, value);


            } else if (age <= 49) {// 30-49
                code = getStandardCode2(1200f, 1425f, value);
            } else if (age <= 69) {// 50-69
                code = getStandardCode2(1080f, 1282.5f, value);
            } else { // 70+
                code = getStandardCode2(976f, 1159f, value);
            }
        } else {//女性
            if (age <= 2) {
                code = getStandardCode2(560f, 665f, value);
            } else if (age <= 5) {
                code = getStandardCode2(688, 817f, value);
            } else if (age <= 8) {
                code = getStandardCode2(800f, 950f, value);
            } else if (age <= 11) {
                code = getStandardCode2(944f, 1121f, value);
            } else if (age <= 14) {
                code = getStandardCode2(1072f, 1273f, value);
            } else if (age <= 17) {
                code = getStandardCode2(1040f, 1235f, value);
            } else if (age <= 29) {
                code = getStandardCode2(968, 1149.5f, value);
            } else if (age <= 49) {
                code = getStandardCode2(936f, 1111.5f, value);
            } else if (age <= 69) {
                code = getStandardCode2(888f, 1054.5f, value);
            } else {
                code = getStandardCode2(808f, 959.5f, value);
            }
        }
        return code;
    }

    /**
     * Unlike the other level methods this is 0-based: it counts how many of bounds 1 and 2 the
     * value has reached, giving 0, 1 or 2. Example: male aged 40 has bounds 2.4 and about 3.1, so
     * 2.8 gives 1.
     */
    public static int getBoneLevel(RoleInfo roleInfo, WeightEntity datainfo) {
        float[] boneStandardRange = getBoneStandardRange(getCalSex(roleInfo, datainfo), getCalAge(roleInfo, datainfo));
        int standardNum = 0;
        float[] levelNums = new float[boneStandardRange.length - 2];
        // Copies the inner elements 1 and 2 of the four-element range, dropping the floor and the
        // ceiling of 5.
        for (int i = 1, n = 0; i < boneStandardRange.length - 1; i++, n++) {
            levelNums[n] = boneStandardRange[i];
        }
        for (int i = 0; i < levelNums.length; i++) {
            if (datainfo.getBone() < levelNums[i]) {
                break;
            }
            standardNum++;
        }
        return standardNum;
    }

    /**
     * Four ascending bounds by sex only; any sex other than "男" takes the second set.
     */
    public static float[] getGuMuscleStandardRange(String sex) {
        //范围从低到高
        float[] muscleStandardRange = null;
        if (sex.equals("男")) {
            muscleStandardRange = new float[]{26, 31, 39, 45};
        } else {
            muscleStandardRange = new float[]{21f, 25f, 30f, 35f};
        }
        return muscleStandardRange;
    }

    /**
     * Reads sex and age from the role, not from the reading, with age counted up to today. Bounds
     * are 0.7 and 0.9 of the getBoneStandardRange base: 2.4 gives 1.68 and 2.16.
     */
    public static float getBoneCode(RoleInfo roleInfo, WeightEntity dataInfo) {
        float code = 1;
        float value = dataInfo.getBone();

        String sex = roleInfo.getSex();
        int age = TimeUtil.getAgeThroughBirthday(roleInfo.getBirthday());
        if (sex.equals("男")) {
            if (age <= 54) {
                code = getStandardCode2(1.6800001f, 2.16f, value);
            } else if (age <= 75) {
                code = getStandardCode2(1.9599999f, 2.52f, value);
            } else if (age > 75) {
                code = getStandardCode2(2.1699998f, 2.7899997f, value);
            }
        } else if (sex.equals("女")) {
            if (age <= 39) {
                code = getStandardCode2(1.19f, 1.53f, value);
            } else if (age <= 60) {
                code = getStandardCode2(1.4699999f, 1.8899999f, value);
            } else if (age > 60) {
                code = getStandardCode2(1.6800001f, 2.16f, value);
            }
        }

        return code;
    }

    /**
     * The base value rises with age: 2.4, 2.8 or 3.1 for "男" and 1.7, 2.1 or 2.4 for "女". An
     * unknown sex keeps 2.4. The range is 0.7×, 1×, 1.3× of the base, the last passed through
     * DecimalFormatUtils.getOneFloat, then a fixed 5.
     */
    public static float[] getBoneStandardRange(String sex, int age) {

        float tmpValue = 2.4f;
        if (sex.equals("男")) {
            if (age <= 54) {
                tmpValue = 2.4f;
            } else if (age <= 75) {
                tmpValue = 2.8f;
            } else if (age > 75) {
                tmpValue = 3.1f;
            }
        } else if (sex.equals("女")) {
            if (age <= 39) {
                tmpValue = 1.7f;
            } else if (age <= 60) {
                tmpValue = 2.1f;
            } else if (age > 60) {
                tmpValue = 2.4f;
            }
        }
        return new float[]{tmpValue * 0.7f, tmpValue, DecimalFormatUtils.getOneFloat(tmpValue * 1.3f), 5f};
    }

    /**
     * With an impedance, the value is the stored muscle minus water, or 0 at age 17 or under.
     * Without one, it comes from CsAlgoBuilder.calPM using weight, fat and water.
     */
    public float getProtein(WeightEntity datainfo, RoleInfo roleInfo) {
        String sex = getCalSex(roleInfo, datainfo);
        int age = getCalAge(roleInfo, datainfo);
        byte gender = (byte) (sex.equals("女") ? 0 : 1);
        getCalHeight(roleInfo, datainfo);
        float value;

        if (datainfo.getR1() > 0) {
            if (age <= 17) {
                value = 0;
            } else
                value = datainfo.getDbMuscle() - datainfo.getWater();
        } else {
            value = CsAlgoBuilder.calPM(datainfo.getWeight(), gender, datainfo.getAxunge(), datainfo.getWater());
        }
        return DecimalFormatUtils.getOneFloat(value);

    }

    /**
     * Example: "男", 70 kg, 175 cm, aged 30 gives 700 + 1093.75 − 150 + 5 = 1648.75, returned as
     * {989.25, 1648.75 through DecimalFormatUtils.getOneFloat, 3297.5}.
     */
    public static float[] getNewMetabolismStandardRange(String sex, int age, int height, float weight) {
        float temp_ubm = 0f;
        if (sex.equals("男")) {
            // 男：10×体重+6.25×身高-5×年龄+5
            temp_ubm = (weight * 10) + (height * 6.25f) - (age * 5f) + 5;
        } else {
            // 女：10×体重+6.25×身高-5×年龄-161
            temp_ubm = (weight * 10) + (height * 6.25f) - (age * 5f) - 161;
        }
        return new float[]{temp_ubm * 0.6f, DecimalFormatUtils.getOneFloat(temp_ubm), temp_ubm * 2};
    }

    /**
     * Rises linearly from 1 at level1 to 5 at level2, then scales to 2 to 10. Values at or below
     * level1 score 2, and values at or above level2 score 10.
     */
    private static float getStandardCode2(float level1, float level2, float value) {
        float rightCode = 1f;
        if (value <= level1) {
            rightCode = 1f;
        } else if (value < level2) {
            rightCode = 1f + ((value - level1) * 4 / ((level2 - level1)));
        } else {
            rightCode = 5f;
        }
        // A value of exactly 0 scores the top, 10, overriding the band logic above.
        if (value == 0) {
            rightCode = 5f;
        }
        return (rightCode) / 5f * 10f;
    }


    /**
     * Trapezoid: 1 outside level1 to level4, rising to 5 at level2, flat at 5 up to level3,
     * falling back to 1 at level4, then scaled to 2 to 10. A zero value still scores 10.
     */
    private static float getStandardCode3(float level1, float level2, float level3, float level4, float value) {
        float rightCode = 1f;
        if (value <= level1 || value > level4) {
            rightCode = 1f;
        } else if (value <= level2) {
            rightCode = 1f + ((value - level1) * 4 / ((level2 - level1)));
        } else if (value <= level3) {
            rightCode = 5f;
        } else if (value <= level4) {
            rightCode = 1f + ((level4 - value) * 4 / ((level4 - level3)));
        }
        if (value == 0) {
            rightCode = 5f;
        }
        return (rightCode) / 5f * 10f;
    }

    /**
     * Upper edges for the five bands of getCorpulentLevel.
     */
    public float[] getCORLevelNums() {
        //[0,10]正常，(10,20]轻微，(20,30]肥胖，(30,50]中度，>50重度
        return new float[]{10, 20, 30, 50};
    }

    /**
     * Percentage above the standard weight from getBW. Example: male, 170 cm, 70 kg gives a
     * standard of 63, so 7 / 63 × 100 = 11.1. A height of 80 for sex 1, or 70 otherwise, makes the
     * standard 0 and the result infinite or NaN.
     */
    public float getOD(WeightEntity dataInfo) {
        float bw = getBW((byte) dataInfo.getSex(), dataInfo.getHeight());
        return (dataInfo.getWeight() - bw) / bw * 100;
    }


    /**
     * Triangle peaking at the midpoint of level2 and level3, falling linearly to 1 at level1 and
     * at level5, then scaled to 2 to 10. level4 is never read. Values at or below level1, or above
     * level5, score 2, and zero scores 10.
     */
    private static float getStandardCode4(float level1, float level2, float level3, float level4, float level5, float value) {
        float rightCode = 1f;
        float standard = (level2 + level3) / 2;
        if (value <= level1 || value > level5) {
            rightCode = 1f;
        } else if (value <= standard) {
            rightCode = 1f + ((value - level1) * 4 / ((standard - level1)));
        } else if (value <= level5) {
            rightCode = 1f + ((level5 - value) * 4 / ((level5 - standard)));
        }
        if (value == 0) {
            rightCode = 5f;
        }
        return (rightCode) / 5f * 10f;
    }

    /**
     * 获取安全范围年龄
     *
     * @param roleInfo 用户个人信息
     * @param data     最近一次用户数据
     * @return 调整过的年龄
     */
    public static int getCalAge(RoleInfo roleInfo, WeightEntity data) {
        String currentDate = null;
        int age;
        if (data != null) {
            // data must be non-null here. Its weight_time must have at least 10 characters, and
            // only the yyyy-MM-dd part is kept.
            currentDate = data.getWeight_time().substring(0, 10);
            // A stored age of 0 counts as unset and is recomputed from the birthday at the
            // reading's date.
            if (data.getAge() == 0) {
                age = TimeUtil.getAge(roleInfo.getBirthday(), currentDate);
            } else {
                age = data.getAge();
            }
        } else {
            age = TimeUtil.getAge(roleInfo.getBirthday(), currentDate);
        }
        return age;
    }

    /***
     * 如果最后一次数据的身高为0，使用数据库的性别
     * @return 获取调整过的性别
     */
    public static String getCalSex(RoleInfo roleInfo, WeightEntity data) {
        // A reading with a positive height carries its own sex code: 1 maps to "男" and any other
        // code to "女". Otherwise the role's sex string is used. data must be non-null.
        String sex;
        if (data.getHeight() > 0) {
            if (data.getSex() == 1) {
                sex = "男";
            } else {
                sex = "女";
            }
        } else {
            sex = roleInfo.getSex();
        }
        return sex;
    }

    /***
     * 如果最后一次数据的身高为0则使用数据库的身高
     * @return 获得最后一次调整后的身高
     */
    public static int getCalHeight(RoleInfo roleInfo, WeightEntity data) {
        // A reading height of exactly 0 falls back to the role's height; any other value, negative
        // included, is used as is. data must be non-null.
        int height;
        if (data.getHeight() == 0) {
            height = roleInfo.getHeight();
        } else {
            height = data.getHeight();
        }
        return height;
    }

    /**
     * 计算标准体重
     *
     * @return BW
     */
    public static float getBW(byte Sex, float H) {
        // Sex 1 uses (H − 80) × 0.7, any other code (H − 70) × 0.6, with H in centimetres.
        // Example: 170 gives 63 for sex 1 and 60 otherwise.
        float BW;
        if (Sex == 1) {
            BW = ((H - 80) * (float) 0.7);
        } else {
            BW = ((H - 70) * (float) 0.6);

        }

        return BW;
    }

    /**
     * Returns whatever setRoleInfo stored last, or null if it was never called.
     */
    public static RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public static void setRoleInfo(RoleInfo roleInfos) {
        roleInfo = roleInfos;
    }


}
