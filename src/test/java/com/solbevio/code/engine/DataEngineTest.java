/*
 * Checks how StandardUtil and DataEngine turn readings into what the app shows. The tests cover
 * indicator rows from the algorithm, weight text in each unit and the change since the last
 * reading, number text under Arabic and Persian locales, matching a weight to the role with the
 * nearest last reading, and day, week and quarter trend averages. Readings come from
 * RoleDataDBUtilTest.reading for account 7, and the roles are 168 cm women born 1990-05-01.
 */
package com.solbevio.code.engine;

import static com.solbevio.code.db.RoleDataDBUtilTest.reading;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.solbevio.btcontrol.R;
import com.solbevio.btlib.model.device.CsFatScale;
import com.solbevio.code.algorithm.CsAlgoBuilder;
import com.solbevio.code.db.RoleDBUtil;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.util.DecimalFormatUtils;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.mode.AccountInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.WeightEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DataEngineTest {
    /**
     * TestMyAplication clears these singletons each time a test's application starts, so no state
     * carries over between tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final DataEngine engine = DataEngine.getInstance(app);
    private final StandardUtil standard = StandardUtil.getInstance(app);
    private final RoleDataDBUtil db = RoleDataDBUtil.getInstance(app);

    /**
     * Sex is given as the string "女", the same value the fat range lookup below takes.
     */
    private static RoleInfo woman(int id) {
        RoleInfo r = new RoleInfo();
        r.setId(id);
        r.setAccount_id(7);
        r.setSex("女");
        r.setHeight(168);
        r.setBirthday("1990-05-01");
        return r;
    }

    /** A finished 60 kg scale reading, made into a reading as MainActivity does. */
    private WeightEntity weigh(RoleInfo role, int deviceType, float impedance) {
        CsFatScale scale = new CsFatScale();
        scale.setDeviceType(deviceType);
        scale.setWeight(60);
        scale.setImpedance(impedance);
        scale.setScaleWeight("60.0");
        scale.setScaleProperty((byte) 5);
        // Turns the scale reading into a WeightEntity. fillFatWithImpedance then fills the body
        // figures from the role and the impedance.
        WeightEntity w = standard.csDeviceDataToRoleDataInfo(scale);
        w.setWeight_time("2024-03-05 08:00:00");
        standard.fillFatWithImpedance(w, role);
        return w;
    }

    @Test
    public void indicatorRowsComeFromTheAlgorithmWhenThereIsImpedance() {
        RoleInfo role = woman(3);
        WeightEntity w = weigh(role, 1, 600);
        // The same inputs weigh uses: 168 cm, 60 kg, sex 0, age 33 (born 1990-05-01, so not yet 34
        // in March 2024) and impedance 600.
        CsAlgoBuilder algo = new CsAlgoBuilder(168, 60, (byte) 0, 33, 600);
        // Each stored figure must equal the builder's exactly. BMI is 60 / 1.68² = 60 / 2.8224 ≈
        // 21.26, stored as 21.3.
        assertArrayEquals(new float[]{algo.getBFR(), algo.getTFR(), algo.getSLMPercent(0), algo.getMSW(), algo.getBMR(), algo.getVFR(), 21.3f},
                new float[]{w.getAxunge(), w.getWater(), w.getMuscle(), w.getBone(), w.getMetabolism(), w.getViscera(), w.getBmi()}, 0f);

        List<Map<String, Object>> rows = engine.onRoleDateItem(w, role);
        // With impedance there are 15 rows. Row 0 shows the scale's own text "60.0" in kg.
        assertEquals(15, rows.size());
        assertEquals("60.0", rows.get(0).get("value"));
        assertEquals("kg", rows.get(0).get("unit"));
        // Row 2 is the fat rate. Values are compared within 0.05 because the row holds a rounded
        // value.
        Map<String, Object> fat = rows.get(2);
        assertEquals(algo.getBFR(), (float) fat.get("value"), 0.05f);
        float[] range = StandardUtil.getAxungeStandardRange("女", 33);
        // The range holds boundaries, and the fat rate lies in [range[1], range[2]), which gets
        // the standard label.
        assertTrue(range[1] <= w.getAxunge() && w.getAxunge() < range[2]);
        assertEquals(app.getString(R.string.reportStandard), fat.get("standardName"));
        // Row 3 is fat mass: 60 kg × BFR / 100.
        assertEquals(60 * algo.getBFR() / 100, (float) rows.get(3).get("value"), 0.05f);
        assertEquals(algo.getSLMPercent(0), (float) rows.get(4).get("value"), 0.05f);

        // A higher impedance: more fat, past the standard range.
        WeightEntity fatter = weigh(role, 1, 700);
        // Impedance 700 pushes the fat rate into [range[2], range[3]), which gets the
        // extra-baggage label.
        assertTrue(fatter.getAxunge() >= range[2] && fatter.getAxunge() < range[3]);
        assertEquals(app.getString(R.string.reportExtraBaggage), engine.onRoleDateItem(fatter, role).get(2).get("standardName"));

        // No impedance from a weight-only scale: weight and BMI only.
        assertEquals(2, engine.onRoleDateItem(weigh(role, 1, 0), role).size());
    }

    @Test
    public void theWeightTextFollowsTheChosenUnit() {
        PrefsUtil prefs = PrefsUtil.getInstance(app);
        String[] shown = new String[4];
        String[] units = new String[4];
        // Units 1400 to 1403 give kg, lb, jin and st, stored at index unit − 1400.
        for (int unit = 1400; unit <= 1403; unit++) {
            prefs.setIntWeightUnit(unit);
            shown[unit - 1400] = StandardUtil.getWeightExchangeValue(app, 70.25f, "70.3", (byte) 5);
            units[unit - 1400] = app.getString(standard.getWeightExchangeUnit());
        }
        // 70.25 kg × 2.2046 ≈ 154.87 lb, shown as 154.9. In jin it is 70.25 × 2 = 140.5. In stone,
        // 154.9 lb is 11 st (154 lb) and 0.9 lb. The kg text is the scale's own "70.3".
        assertArrayEquals(new String[]{"70.3", "154.9", "140.5", "11:0.9"}, shown);
        assertArrayEquals(new String[]{"kg", "lb", "jin", "st"}, units);

        // A scale that shows pounds keeps its own text in pounds; whole-number scales round.
        prefs.setIntWeightUnit(1401);
        // Scale property 13 keeps the pound text "154.8" as given, while property 5 converted from
        // kg.
        assertEquals("154.8", StandardUtil.getWeightExchangeValue(app, 70.25f, "154.8", (byte) 13));
        // Property 4 gives whole numbers: 154.87 lb is rounded to "155".
        assertEquals("155", StandardUtil.getWeightExchangeValue(app, 70.25f, "70", (byte) 4));
        // The change since the last reading, in the chosen unit.
        WeightEntity w = reading(3, "2024-03-05 08:00:00", 70.25f);
        w.setScaleProperty((byte) 5);
        // 70.25 − 71.75 = −1.5 kg, and −1.5 × 2.2046 ≈ −3.31 lb, shown as "-3.3".
        assertEquals("-3.3", standard.getCompare(w, 71.75f));
        prefs.setIntWeightUnit(1400);
        // In kg, 70.25 − 68.75 = 1.5, shown with a plus sign.
        assertEquals("+1.5", standard.getCompare(w, 68.75f));
    }

    @Test
    public void numberTextKeepsLatinDigitsFixedDecimalsAndOnlyNumbers() {
        // The default locale is restored in finally, so later tests see the locale they started
        // with.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("ar"));
            // Under Arabic the text keeps Latin digits and a dot. 2.4 gives "2", and 2.5 gives
            // "2.50" with two fixed decimals.
            assertEquals("2", DecimalFormatUtils.getZero(2.4));
            assertEquals("2.50", DecimalFormatUtils.getTwo(2.5));
            // Numeric results come back unchanged under Arabic and, below, Persian: 60 kg stays 60
            // and BMI stays 21.3.
            assertEquals(60f, standard.getWeightExchangeValue(60f), 0f);
            Locale.setDefault(new Locale("fa"));
            assertEquals("2.50", DecimalFormatUtils.getTwo(2.5));
            assertEquals(60f, StandardUtil.getWeightExchangeValue(app, 60f), 0f);
            assertEquals(21.3f, standard.getBMI(168, 60), 0f);
        } finally {
            Locale.setDefault(before);
        }
        // Pulls out each number in the text in order, dropping letters, units and punctuation.
        assertEquals(Arrays.asList("72.5", "22"), DecimalFormatUtils.getNUm("Weight 72.5kg (BMI 22)?"));
    }

    @Test
    public void aReadingGoesToTheRoleWhoseLastWeightIsNearest() {
        AccountInfo account = new AccountInfo();
        account.setId(7);
        // The engine's account must be 7 to match the roles and readings below.
        engine.setAccount(account);
        RoleDBUtil.getInstance(app).createRole(woman(3));
        RoleDBUtil.getInstance(app).createRole(woman(4));
        db.createRoleData(reading(3, "2024-03-01 07:00:00", 70f));
        db.createRoleData(reading(3, "2024-03-05 07:00:00", 60f));
        db.createRoleData(reading(4, "2024-03-04 07:00:00", 63f));

        // Role 3's last weight is the 5th's 60 kg, not the older 70, and role 4's is 63. 61.2 is
        // 1.2 from 60 and 1.8 from 63, so role 3 wins. 62 is 2 from 60 and 1 from 63, so role 4
        // wins.
        assertEquals(3, engine.matchPreciseRole(61.2f).getId());
        assertEquals(4, engine.matchPreciseRole(62f).getId());
        // 67.5 is 4.5 kg from the nearest last weight, and gives null.
        assertNull(engine.matchPreciseRole(67.5f));
        // Among roles 3 and 4, 63 kg gives 4, the role whose last weight is exactly 63.
        assertEquals(4, engine.matchRole(63f, new ArrayList<>(Arrays.asList(3, 4))));
        // This form returns a list, and here it holds both roles even at 80 kg.
        assertEquals(2, engine.matchRole(80f).size());
    }

    @Test
    public void dayAndWeekAveragesFillTheTrendSlots() {
        db.createRoleData(reading(3, "2024-03-05 08:00:00", 60f));
        WeightEntity evening = reading(3, "2024-03-05 20:00:00", 61f);
        evening.setAxunge(20f);
        db.createRoleData(evening);
        db.createRoleData(reading(3, "2024-03-07 08:00:00", 62f));
        // Builds role 3's stored day and week averages for the two listed days, which the lookups
        // below read.
        engine.parseLocalRoleData(3, new ArrayList<>(Arrays.asList("2024-03-07", "2024-03-05")));

        // A week runs Sunday to Saturday; Tuesday the 5th is slot 2. Zeros are left out of averages.
        Map<String, List<float[]>> week = new HashMap<>();
        engine.findRoleDataWithArgs(week, 0, 3, "2024-03-03", "2024-03-09");
        // Slot 2 averages the 5th's 60 and 61 kg to 60.5, and slot 4 (Thursday the 7th) is 62.
        assertArrayEquals(new float[]{0, 0, 60.5f, 0, 62, 0, 0}, week.get("2024-03-03").get(0), 0f);
        // List index 2 is fat. The morning reading's fat of 0 is left out, so the average is 20
        // rather than 10.
        assertEquals(20f, week.get("2024-03-03").get(2)[2], 0f);
        Map<String, List<float[]>> quarter = new HashMap<>();
        engine.findRoleDataWithArgs(quarter, 2, 3, "2024-01-01", "2024-03-31");
        // 61.25 is the mean of the day averages 60.5 and 62, not the mean of the three readings,
        // which would be 61.
        assertEquals(61.25f, quarter.get("2024-01-01").get(0)[9], 0f);

        // Deleting the 7th's reading drops its day and the week's average follows.
        WeightEntity gone = db.findRoleDataByRoleIdAndTime(3, "2024-03-07 08:00:00");
        db.removeRoleData(3, gone.getWeight_time());
        // Called after the row is removed, so the 7th's day drops out of the stored averages.
        engine.parseDeleteRoleData(gone);
        week.clear();
        engine.findRoleDataWithArgs(week, 2, 3, "2024-01-01", "2024-03-31");
        // Only the 5th's day is left, so the same slot falls to 60.5.
        assertEquals(60.5f, week.get("2024-01-01").get(0)[9], 0f);
    }
}
