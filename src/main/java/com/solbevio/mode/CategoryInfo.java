/*
 * Serializable category record holding an int id and the text fields title, title_en and bgcolor,
 * exposed through plain accessors.
 */
package com.solbevio.mode;

import java.io.Serializable;

public class CategoryInfo implements Serializable {
    private int id;
    private String title;
    private String title_en;
    /**
     * bgcolor is kept as text and nothing here parses it, so turning it into a colour and handling
     * null is left to the reader.
     */
    private String bgcolor;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle_en() {
        return title_en;
    }

    public void setTitle_en(String title_en) {
        this.title_en = title_en;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }
}
