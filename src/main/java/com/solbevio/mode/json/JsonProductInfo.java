package com.solbevio.mode.json;

import com.google.gson.reflect.TypeToken;
import com.solbevio.mode.ProductInfo;

import java.lang.reflect.Type;

/**
 * A scale product from the cloud: maker details per language, logo and the weight units it shows.
 */
public class JsonProductInfo {
    private ProductInfo zh;
    private ProductInfo en;
    private String logo_path;
    private ServiceWeightUnit units;

    /**
     * The type the API listener reports with a product-info answer.
     */
    public static Type getType() {
        return new TypeToken<JsonProductInfo>() {
        }.getType();
    }

    public ProductInfo getZh() {
        return zh;
    }

    public void setZh(ProductInfo zh) {
        this.zh = zh;
    }

    public ProductInfo getEn() {
        return en;
    }

    public void setEn(ProductInfo en) {
        this.en = en;
    }

    public String getLogo_path() {
        return logo_path;
    }

    public void setLogo_path(String logo_path) {
        this.logo_path = logo_path;
    }

    public ServiceWeightUnit getUnits() {
        return units;
    }

    public void setUnits(ServiceWeightUnit units) {
        this.units = units;
    }
}
