/*
 * Serializable bean for one weighing: body-composition figures, owner ids, scale data and sync
 * fields. Every accessor only copies a field, and WeightTrendComparableUtilis sorts entities by
 * their weight_time text.
 */
package com.solbevio.mode;

import java.io.Serializable;

/**
 * One weighing. Field names follow the cs_role_data columns and the cloud's JSON keys.
 */
public class WeightEntity implements Serializable {
    /**
     * The row id is a long while account_id and role_id are ints, and SyncDataInfo keeps role_id
     * as a long, so moving ids between them needs explicit casts.
     */
    private long id;
    private float weight;
    /**
     * WeightTrendComparableUtilis compares String.valueOf of this. A null becomes the text "null",
     * which sorts after any digit-led time because 'n' is above '9'.
     */
    private String weight_time;
    /**
     * These figures are primitive floats that default to 0f, so a 0 may mean never set rather than
     * a measured zero.
     */
    private float bmi;
    private float axunge;
    private float bone;
    /**
     * getDbMuscle returns this same field.
     */
    private float muscle;
    private float water;
    private float metabolism;
    private float body_age;
    private float viscera;
    private int account_id;
    private int role_id;
    private String sync_time;
    /**
     * An int flag that this class does not interpret; any value is stored as given.
     */
    private int isdelete;
    /**
     * This field has two accessor pairs, getScaleweight/setScaleweight and
     * getScaleWeight/setScaleWeight, and both read and write this one value.
     */
    private String scaleweight;
    /**
     * A signed byte, so values run from -128 to 127; a value such as 200 cast in becomes -56.
     */
    private byte scaleproperty;
    private long productid;
    private int height;
    /**
     * Sex is an int here but text in RoleInfo, so copying between them needs a conversion.
     */
    private int sex;
    private int age;
    private float r1;
    private int score;
    private float bw;
    private String invalid;
    /**
     * This field has a getter but no setter; it stays 0 unless something writes the field
     * directly.
     */
    private int v15;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public String getWeight_time() {
        return weight_time;
    }

    public void setWeight_time(String weight_time) {
        this.weight_time = weight_time;
    }

    public float getBmi() {
        return bmi;
    }

    public void setBmi(float bmi) {
        this.bmi = bmi;
    }

    public float getAxunge() {
        return axunge;
    }

    public void setAxunge(float axunge) {
        this.axunge = axunge;
    }

    public float getBone() {
        return bone;
    }

    public void setBone(float bone) {
        this.bone = bone;
    }

    public float getMuscle() {
        return muscle;
    }

    public void setMuscle(float muscle) {
        this.muscle = muscle;
    }

    public float getWater() {
        return water;
    }

    public void setWater(float water) {
        this.water = water;
    }

    public float getMetabolism() {
        return metabolism;
    }

    public void setMetabolism(float metabolism) {
        this.metabolism = metabolism;
    }

    public float getBody_age() {
        return body_age;
    }

    public void setBody_age(float body_age) {
        this.body_age = body_age;
    }

    public float getViscera() {
        return viscera;
    }

    public void setViscera(float viscera) {
        this.viscera = viscera;
    }

    public int getAccount_id() {
        return account_id;
    }

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

    public int getRole_id() {
        return role_id;
    }

    public void setRole_id(int role_id) {
        this.role_id = role_id;
    }

    public String getSync_time() {
        return sync_time;
    }

    public void setSync_time(String sync_time) {
        this.sync_time = sync_time;
    }

    public int getIsdelete() {
        return isdelete;
    }

    public void setIsdelete(int isdelete) {
        this.isdelete = isdelete;
    }

    public String getScaleweight() {
        return scaleweight;
    }

    public void setScaleweight(String scaleweight) {
        this.scaleweight = scaleweight;
    }

    /**
     * Same field as getScaleweight, so a value set through either spelling is read through the
     * other.
     */
    public String getScaleWeight() {
        return scaleweight;
    }

    public void setScaleWeight(String scaleweight) {
        this.scaleweight = scaleweight;
    }

    public byte getScaleproperty() {
        return scaleproperty;
    }

    public void setScaleproperty(byte scaleproperty) {
        this.scaleproperty = scaleproperty;
    }

    /**
     * Same field as getScaleproperty; both spellings share one value.
     */
    public byte getScaleProperty() {
        return scaleproperty;
    }

    public void setScaleProperty(byte scaleproperty) {
        this.scaleproperty = scaleproperty;
    }

    public long getProductid() {
        return productid;
    }

    public void setProductid(long productid) {
        this.productid = productid;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public float getR1() {
        return r1;
    }

    public void setR1(float r1) {
        this.r1 = r1;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public float getBw() {
        return bw;
    }

    public void setBw(float bw) {
        this.bw = bw;
    }

    public String getInvalid() {
        return invalid;
    }

    public void setInvalid(String invalid) {
        this.invalid = invalid;
    }

    /**
     * The muscle rate as stored; muscle mass is weight * this / 100.
     */
    public float getDbMuscle() {
        // Returns muscle unchanged, just like getMuscle, so the caller works out the mass: weight
        // 60 with a stored 40 gives 60 * 40 / 100 = 24.
        return muscle;
    }

    public int getIsOKOKV15() {
        return v15;
    }
}
