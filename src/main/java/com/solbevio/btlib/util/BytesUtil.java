package com.solbevio.btlib.util;

/**
 * The scale property byte: bits 0-1 the decimals shown (0, 1 or 2), bits 2-4 the unit shown
 * (0 or 1 kg, 2 jin, 3 lb, 4 st). So 1 and 5 both mean kilograms with one decimal.
 */
public class BytesUtil {

    public static CsBtUtil_v11.Weight_Digit getDigit(byte property) {
        switch (property & 0x03) {
            case 0:
                return CsBtUtil_v11.Weight_Digit.ZERO;
            case 1:
                return CsBtUtil_v11.Weight_Digit.ONE;
            default:
                return CsBtUtil_v11.Weight_Digit.TWO;
        }
    }

    public static CsBtUtil_v11.Weight_Unit getUnit(byte property) {
        switch ((property >> 2) & 0x07) {
            case 2:
                return CsBtUtil_v11.Weight_Unit.JIN;
            case 3:
                return CsBtUtil_v11.Weight_Unit.LB;
            case 4:
                return CsBtUtil_v11.Weight_Unit.ST;
            default:
                return CsBtUtil_v11.Weight_Unit.KG;
        }
    }

    /** Unsigned big-endian 16-bit value at offset. */
    public static int getUInt16(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
    }
}
