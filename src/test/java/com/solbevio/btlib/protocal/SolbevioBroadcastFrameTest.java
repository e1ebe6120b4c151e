/*
 * Checks that solbevioBroadcastFrame.parse reads a checksummed 18-byte frame into its fields, and
 * returns null when one bit is flipped or the frame is one byte short.
 */
package com.solbevio.btlib.protocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

public class SolbevioBroadcastFrameTest {

    @Test
    public void aFrameIsReadAndABrokenOneRefused() {
        // Locked, shown in lb with one decimal, 70.00 kg, 500 ohm.
        byte[] data = {1, 1, 3, 0x01, 0x02, 1, 13, 0x1B, 0x58, 0x01, (byte) 0xF4,
                (byte) 0xC8, 0x47, (byte) 0x8C, 0x10, 0x20, 0x30, 0};
        // data[17] starts at 0 and becomes the XOR of bytes 0 to 16, which makes the frame valid.
        for (int i = 0; i < 17; i++) data[17] ^= data[i];
        solbevioBroadcastFrame f = solbevioBroadcastFrame.parse(data);
        assertEquals(70.0, f.weight, 0);
        assertEquals(500, f.impedance);
        assertEquals(258, f.productId);
        assertTrue(f.locked);
        assertEquals("C8:47:8C:10:20:30", f.mac);
        assertEquals("154.3", f.scaleWeight);

        // Flipping one bit of byte 8 breaks that XOR match. Flipping it back restores a valid
        // frame before the length check.
        data[8] ^= 1;
        assertNull(solbevioBroadcastFrame.parse(data));
        data[8] ^= 1;
        // The first 17 bytes alone are refused.
        assertNull(solbevioBroadcastFrame.parse(Arrays.copyOf(data, 17)));
    }
}
