/*
 * Checks which way CsAlgoBuilder's figures move when a single input changes: impedance, sex flag,
 * age, or weight with zero impedance. calOD's sign is checked as well.
 */
package com.solbevio.code.algorithm;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CsAlgoBuilderTest {

    @Test
    public void figuresMoveWithImpedanceSexAndAge() {
        // Arguments are height, weight, sex byte (1 here, 0 for the woman below), age and
        // impedance. Each later builder differs from this one in one argument.
        CsAlgoBuilder man = new CsAlgoBuilder(170, 70, (byte) 1, 30, 500);
        CsAlgoBuilder higherZ = new CsAlgoBuilder(170, 70, (byte) 1, 30, 600);
        assertTrue(higherZ.getBFR() > man.getBFR());
        assertTrue(higherZ.getTFR() < man.getTFR());
        assertTrue(higherZ.getSLMPercent(0) < man.getSLMPercent(0));
        assertTrue(higherZ.getBMR() < man.getBMR());

        CsAlgoBuilder woman = new CsAlgoBuilder(170, 70, (byte) 0, 30, 500);
        assertTrue(woman.getBFR() > man.getBFR());
        assertTrue(woman.getMSW() < man.getMSW());

        CsAlgoBuilder older = new CsAlgoBuilder(170, 70, (byte) 1, 60, 500);
        assertTrue(older.getVFR() > man.getVFR());
        assertTrue(older.getBodyAge() > man.getBodyAge());

        // Without impedance the fat rate comes from BMI, age and sex.
        CsAlgoBuilder noZ = new CsAlgoBuilder(170, 70, (byte) 1, 30, 0);
        assertTrue(new CsAlgoBuilder(170, 70, (byte) 1, 60, 0).getBFR() > noZ.getBFR());
        assertTrue(new CsAlgoBuilder(170, 80, (byte) 1, 30, 0).getBFR() > noZ.getBFR());
        // At 170 cm, calOD is positive for 70 kg and negative for 55 kg.
        assertTrue(CsAlgoBuilder.calOD(170, 70, (byte) 1, 30) > 0 && CsAlgoBuilder.calOD(170, 55, (byte) 1, 30) < 0);
    }
}
