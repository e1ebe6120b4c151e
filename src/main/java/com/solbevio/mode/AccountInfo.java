/*
 * Serializable account record: an int id and four text contact fields, each behind a getter and
 * setter that only copy the value with no checks, so any text field may be null.
 */
package com.solbevio.mode;

import java.io.Serializable;

public class AccountInfo implements Serializable {
    /**
     * id is a primitive int, so an account that was never given one reads as 0, not null.
     */
    private int id;
    private String email;
    private String phone;
    private String qq;
    private String sina_blog;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getSina_blog() {
        return sina_blog;
    }

    public void setSina_blog(String sina_blog) {
        this.sina_blog = sina_blog;
    }
}
