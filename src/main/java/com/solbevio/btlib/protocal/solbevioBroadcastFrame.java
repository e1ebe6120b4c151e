package com.solbevio.btlib.protocal;

import com.solbevio.btlib.util.BytesUtil;
import com.solbevio.btlib.util.CsBtUtil_v11;
import com.solbevio.btlib.util.WeightUnitUtil;

import java.util.Locale;

/**
 * One BLE advertisement of a scale. The frame is the manufacturer specific data under
 * {@link #COMPANY_ID} (the bytes after the company id), 18 bytes, multi-byte values big-endian:
 * <pre>
 *  0      protocol type
 *  1      device type (1 weight only, 2 body-fat scale; StandardUtil takes a reading
 *         without body fat as failed unless it comes from type 1)
 *  2      firmware version
 *  3-4    product id
 *  5      flags: bit 0 = locked (the final, stable reading)
 *  6      scale property: unit and decimals shown (see BytesUtil)
 *  7-8    weight in kg x 100
 *  9-10   impedance in ohm, 0 = none
 *  11-16  scale MAC address
 *  17     XOR of bytes 0-16
 * </pre>
 */
public class solbevioBroadcastFrame {

    /** Bluetooth SIG company id reserved for testing. */
    public static final int COMPANY_ID = 0xFFFF;
    public static final int LENGTH = 18;

    public String mac;
    public int procotalType;
    public int deviceType;
    public int version;
    public int productId;
    public boolean locked;
    public byte scaleProperty;
    /** Weight in kg. */
    public double weight;
    /** The weight as the scale shows it, in its own unit and decimals. */
    public String scaleWeight;
    public int impedance;

    /** Parses a frame; null if it is not one (wrong length or checksum). */
    public static solbevioBroadcastFrame parse(byte[] data) {
        if (data == null || data.length < LENGTH || checksum(data) != data[LENGTH - 1]) {
            return null;
        }
        solbevioBroadcastFrame f = new solbevioBroadcastFrame();
        f.procotalType = data[0] & 0xFF;
        f.deviceType = data[1] & 0xFF;
        f.version = data[2] & 0xFF;
        f.productId = BytesUtil.getUInt16(data, 3);
        f.locked = (data[5] & 0x01) != 0;
        f.scaleProperty = data[6];
        f.weight = BytesUtil.getUInt16(data, 7) / 100.0;
        f.impedance = BytesUtil.getUInt16(data, 9);
        StringBuilder sb = new StringBuilder();
        for (int i = 11; i < 17; i++) {
            sb.append(i > 11 ? ":" : "").append(String.format(Locale.US, "%02X", data[i] & 0xFF));
        }
        f.mac = sb.toString();
        f.scaleWeight = showWeight((float) f.weight, f.scaleProperty);
        return f;
    }

    private static byte checksum(byte[] data) {
        byte x = 0;
        for (int i = 0; i < LENGTH - 1; i++) {
            x ^= data[i];
        }
        return x;
    }

    private static String showWeight(float kg, byte property) {
        CsBtUtil_v11.Weight_Unit unit = BytesUtil.getUnit(property);
        if (unit == CsBtUtil_v11.Weight_Unit.ST) {
            return WeightUnitUtil.KG2ST(kg);
        }
        float value = unit == CsBtUtil_v11.Weight_Unit.JIN ? WeightUnitUtil.KG2JIN(kg)
                : unit == CsBtUtil_v11.Weight_Unit.LB ? WeightUnitUtil.KG2LB(kg) : kg;
        return String.format(Locale.US, "%." + BytesUtil.getDigit(property).ordinal() + "f", value);
    }
}
