package com.solbevio.btlib.model.device;

/**
 * A scale's request to confirm whose reading it is: the scale's address, the weight (kg) and the
 * impedance it measured.
 */
public class CsFatConfirm {

    private String mac;
    private double weight;
    private float impedance;

    public CsFatConfirm(String mac, double weight, float impedance) {
        this.mac = mac;
        this.weight = weight;
        this.impedance = impedance;
    }

    public String getMac() {
        return mac;
    }

    public double getWeight() {
        return weight;
    }

    public float getImpedance() {
        return impedance;
    }
}
