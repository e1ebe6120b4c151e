/*
 * Serializable record of a paired scale: its mac and name, numeric version, type_id, product_id
 * and procotalType, the owning account_id and a text last_time, each with plain accessors.
 */
package com.solbevio.mode;

import java.io.Serializable;

public class ScaleInfo implements Serializable {
    /**
     * The mac is kept exactly as given, with no case or separator normalising, so two records for
     * one device compare equal only if written the same way.
     */
    private String mac;
    private String name;
    private int version;
    private int type_id;
    private int product_id;
    private int procotalType;
    private int account_id;
    /**
     * Text with no format enforced here. It sorts by time only if it is written in one fixed,
     * zero-padded form.
     */
    private String last_time;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public int getProcotalType() {
        return procotalType;
    }

    public void setProcotalType(int procotalType) {
        this.procotalType = procotalType;
    }

    public int getAccount_id() {
        return account_id;
    }

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

    public String getLast_time() {
        return last_time;
    }

    public void setLast_time(String last_time) {
        this.last_time = last_time;
    }
}
