/*
 * Serializable maker record holding name, address and phone text with plain accessors.
 * JsonProductInfo holds one under zh and one under en, and either may be null.
 */
package com.solbevio.mode;

import java.io.Serializable;

public class ProductInfo implements Serializable {
    private String name;
    private String address;
    private String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
