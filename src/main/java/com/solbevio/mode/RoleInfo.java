/*
 * Serializable profile of one person under an account: nickname, sex as text, height, birthday
 * text, weight goal, icon path and create time. initVisitor builds a guest profile with preset
 * sex, height and birthday.
 */
package com.solbevio.mode;

import java.io.Serializable;

public class RoleInfo implements Serializable {
    private int id;
    private int account_id;
    private String nickname;
    /**
     * Sex is text here, while WeightEntity keeps sex as an int, so copying between them needs a
     * conversion.
     */
    private String sex;
    private int height;
    /**
     * TimeUtil.getAge reads this as yyyy-MM-dd and returns 0 for null or for a string shorter than
     * 10 characters.
     */
    private String birthday;
    private float weight_goal;
    private String icon_image_path;
    private String create_time;
    private int isSkip;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAccount_id() {
        return account_id;
    }

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public float getWeight_goal() {
        return weight_goal;
    }

    public void setWeight_goal(float weight_goal) {
        this.weight_goal = weight_goal;
    }

    public String getIcon_image_path() {
        return icon_image_path;
    }

    public void setIcon_image_path(String icon_image_path) {
        this.icon_image_path = icon_image_path;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getIsSkip() {
        return isSkip;
    }

    public void setIsSkip(int isSkip) {
        this.isSkip = isSkip;
    }

    /**
     * A fresh visitor role (id -1) that has not entered its own details yet, so isSkip is 1.
     */
    public static RoleInfo initVisitor() {
        // Fields not set below keep Java defaults: account_id 0, weight_goal 0f, and nickname,
        // icon_image_path and create_time null. Screens showing a visitor must therefore cope with
        // null text.
        RoleInfo info = new RoleInfo();
        info.setId(-1);
        info.setSex("男");
        info.setHeight(160);
        info.setBirthday("1990-01-01");
        info.setIsSkip(1);
        return info;
    }
}
