/*
 * Data holder for one scale reading. The body figures, roleId and age have getters only, and
 * nothing in this class assigns them. Only the device type, the weight and its text, the unit byte
 * and the impedance can be set here.
 */
package com.solbevio.btlib.model.device;

/**
 * One finished scale reading: the weight (kg) with the scale's own text and unit byte, the
 * impedance, and the body figures filled for the matched role.
 */
public class CsFatScale {

    private int roleId;
    private int deviceType;
    private int age;
    /**
     * The scaleWeight text is not derived from this value here, so setting one does not update the
     * other.
     */
    private double weight;
    private String scaleWeight;
    /**
     * Packed display settings, with the decimals in the low bits and the unit above them, as
     * BytesUtil decodes it.
     */
    private byte scaleProperty;
    private float impedance;
    private double axunge;
    private double bone;
    private double bmr;
    private double muscle;
    private double visceral_fat;
    private double water;

    public int getRoleId() {
        return roleId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getAge() {
        return age;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public String getScaleWeight() {
        return scaleWeight;
    }

    public void setScaleWeight(String scaleWeight) {
        this.scaleWeight = scaleWeight;
    }

    public byte getScaleProperty() {
        return scaleProperty;
    }

    public void setScaleProperty(byte scaleProperty) {
        this.scaleProperty = scaleProperty;
    }

    public float getImpedance() {
        return impedance;
    }

    public void setImpedance(float impedance) {
        this.impedance = impedance;
    }

    public double getAxunge() {
        return axunge;
    }

    public double getBone() {
        return bone;
    }

    public double getBmr() {
        return bmr;
    }

    public double getMuscle() {
        return muscle;
    }

    public double getVisceral_fat() {
        return visceral_fat;
    }

    public double getWater() {
        return water;
    }
}
