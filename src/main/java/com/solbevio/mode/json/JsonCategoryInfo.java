/*
 * Holds a CategoryInfo list in cate, which stays null until set, so callers must check it before
 * iterating.
 */
package com.solbevio.mode.json;

import com.solbevio.mode.CategoryInfo;

import java.util.ArrayList;

public class JsonCategoryInfo {
    private ArrayList<CategoryInfo> cate;

    public ArrayList<CategoryInfo> getCate() {
        return cate;
    }

    public void setCate(ArrayList<CategoryInfo> cate) {
        this.cate = cate;
    }
}
