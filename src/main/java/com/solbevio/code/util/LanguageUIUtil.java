/*
 * Picks locale-dependent resources: page addresses, onboarding and empty-state image ids, month
 * abbreviations, and flags for a few languages. Language comes from two sources. isChinese and
 * getDisplayLanguage read the resource configuration of the stored context, while the language
 * flags, getCurArea and the TW/HK checks read Locale.getDefault(). Each image getter first splits
 * Chinese from non-Chinese, then matches the display language name against fixed native names,
 * falling back to the English set. getInstance keeps one shared instance.
 */
package com.solbevio.code.util;

import android.content.Context;

import com.solbevio.code.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageUIUtil {

    /**
     * Created by the first getInstance call and never replaced, so that call's context is the one
     * kept. Contexts passed later are ignored.
     */
    private static LanguageUIUtil instance;
    private Context context;

    public LanguageUIUtil(Context context) {
        this.context = context;
    }

    public static LanguageUIUtil getInstance(Context context) {
        if (instance == null) {
            instance = new LanguageUIUtil(context);
        }
        return instance;
    }

    private static String months[] = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /**
     * Takes a zero-based index, 0 for "Jan" through 11 for "Dec", whatever the locale. Any other
     * index throws ArrayIndexOutOfBoundsException.
     */
    public String getMonths(int index) {
        return months[index];
    }

    private static final String OFFICE_WEB_CHINESE = "http://www.scalevendor.example/OKOK1_3/ScaleOfficial/index-mobile.html";
    private static final String OFFICE_WEB_ENGLISH = "http://scalevendor.example/OKOK1_3/ScaleOfficial/app/index-mobile_en.html";


    private static final String AGREEMENT_CHINESE = "http://www.scalevendor.example/license/shining/agreement.html";
    private static final String AGREEMENT_ENGLISH = "http://www.scalevendor.example/license/shining/agreement_en.html";


    /**
     * A Chinese display language picks the Chinese page. Every other language, including those
     * with localized images, gets the English page.
     */
    public String getWebUrl() {
        return isChinese() ? OFFICE_WEB_CHINESE : OFFICE_WEB_ENGLISH;
    }

    /**
     * Chooses the agreement page by the same rule.
     */
    public String getHtml() {
        return isChinese() ? AGREEMENT_CHINESE : AGREEMENT_ENGLISH;
    }

    public int[] getGuideDrawbleResId() {
        int[] imageId;

        imageId = new int[]{R.mipmap.guide_page1, R.mipmap.guide_page2, R.mipmap.guide_page3, R.mipmap.guide_page4};
        // Non-Chinese names are compared in chain order, ignoring case. Polish reuses the English
        // first page with three Polish pages after it.
        if (!isChinese()) {
            // The display name is rendered in the default locale's language. So "polski" matches
            // only when the default locale is Polish as well; a Polish configuration under an
            // English default yields "Polish" and falls through to the English set.
            if (getDisplayLanguage().equalsIgnoreCase("polski")) {
                imageId = new int[]{R.mipmap.guide_page1_en, R.mipmap.guide_page2_polski, R.mipmap.guide_page3_polski, R.mipmap.guide_page4_polski};
            } else if (getDisplayLanguage().equalsIgnoreCase("français")) {
                imageId = new int[]{R.mipmap.guide_page1_fr, R.mipmap.guide_page2_fr, R.mipmap.guide_page3_fr, R.mipmap.guide_page4_fr};
            } else if (getDisplayLanguage().equalsIgnoreCase("español")) {
                imageId = new int[]{R.mipmap.guide_page1_es, R.mipmap.guide_page2_es, R.mipmap.guide_page3_es, R.mipmap.guide_page4_es};
            } else if (getDisplayLanguage().equalsIgnoreCase("Türkçe")) {
                imageId = new int[]{R.mipmap.guide_page1_tr, R.mipmap.guide_page2_tr, R.mipmap.guide_page3_tr, R.mipmap.guide_page4_tr};
            } else if (getDisplayLanguage().equalsIgnoreCase("한국어")) {
                imageId = new int[]{R.mipmap.guide_page1_ko, R.mipmap.guide_page2_ko, R.mipmap.guide_page3_ko, R.mipmap.guide_page4_ko};
            } else if (getDisplayLanguage().equalsIgnoreCase("dansk")) {
                imageId = new int[]{R.mipmap.guide_page1_da, R.mipmap.guide_page2_da, R.mipmap.guide_page3_da, R.mipmap.guide_page4_da};
            } else if (getDisplayLanguage().equalsIgnoreCase("עברית")) {
                imageId = new int[]{R.mipmap.guide_page1_iw, R.mipmap.guide_page2_iw, R.mipmap.guide_page3_iw, R.mipmap.guide_page4_iw};
            } else {
                imageId = new int[]{R.mipmap.guide_page1_en, R.mipmap.guide_page2_en, R.mipmap.guide_page3_en, R.mipmap.guide_page4_en};
            }
        } else {
            Locale locale = Locale.getDefault();
            // The _hk set depends on the default locale's country, TW or HK. Any other country, MO
            // included, gets the plain set.
            if (locale.getCountry().equals("TW") || locale.getCountry().equals("HK")) {
                imageId = new int[]{R.mipmap.guide_page1_hk, R.mipmap.guide_page2_hk, R.mipmap.guide_page3_hk, R.mipmap.guide_page4_hk};
            } else {
                imageId = new int[]{R.mipmap.guide_page1, R.mipmap.guide_page2, R.mipmap.guide_page3, R.mipmap.guide_page4};
            }
        }

        return imageId;
    }

    /**
     * Returns two ids, open_ble_image then bound_device_search, chosen by the same language rules
     * and TW/HK split as the guide pages.
     */
    public int[] getDoundBluetoothDrawbleResId() {
        int[] imageId;

        imageId = new int[]{R.mipmap.open_ble_image, R.mipmap.bound_device_search};

        if (!isChinese()) {
            if (getDisplayLanguage().equalsIgnoreCase("polski")) {
                imageId = new int[]{R.mipmap.open_ble_image_polski, R.mipmap.bound_device_search_polski};
            } else if (getDisplayLanguage().equalsIgnoreCase("français")) {
                imageId = new int[]{R.mipmap.open_ble_image_fr, R.mipmap.bound_device_search_fr};
            } else if (getDisplayLanguage().equalsIgnoreCase("español")) {
                imageId = new int[]{R.mipmap.open_ble_image_es, R.mipmap.bound_device_search_es};
            } else if (getDisplayLanguage().equalsIgnoreCase("Türkçe")) {
                imageId = new int[]{R.mipmap.open_ble_image_tr, R.mipmap.bound_device_search_tr};
            } else if (getDisplayLanguage().equalsIgnoreCase("한국어")) {
                imageId = new int[]{R.mipmap.open_ble_image_ko, R.mipmap.bound_device_search_ko};
            } else if (getDisplayLanguage().equalsIgnoreCase("dansk")) {
                imageId = new int[]{R.mipmap.open_ble_image_da, R.mipmap.bound_device_search_da};
            } else if (getDisplayLanguage().equalsIgnoreCase("עברית")) {
                imageId = new int[]{R.mipmap.open_ble_image_iw, R.mipmap.bound_device_search_iw};
            } else {
                imageId = new int[]{R.mipmap.open_ble_image_en, R.mipmap.bound_device_search_en};
            }
        } else {
            Locale locale = Locale.getDefault();
            if (locale.getCountry().equals("TW") || locale.getCountry().equals("HK")) {
                imageId = new int[]{R.mipmap.open_ble_image_hk, R.mipmap.bound_device_search_hk};
            } else {
                imageId = new int[]{R.mipmap.open_ble_image, R.mipmap.bound_device_search};
            }
        }
        return imageId;
    }


    /**
     * Unlike the array getters, the Chinese case has no TW/HK variant and keeps the default image.
     * The same seven named languages and the English fallback apply.
     */
    public int getRoleDataEmptyDrawbleResId() {
        int imageId = R.mipmap.dynamic_empty_data_bg;
        if (!isChinese()) {
            if (getDisplayLanguage().equalsIgnoreCase("polski")) {
                imageId = R.mipmap.dynamic_empty_data_bg_polski;
            } else if (getDisplayLanguage().equalsIgnoreCase("français")) {
                imageId = R.mipmap.dynamic_empty_data_bg_fr;
            } else if (getDisplayLanguage().equalsIgnoreCase("español")) {
                imageId = R.mipmap.dynamic_empty_data_bg_es;
            } else if (getDisplayLanguage().equalsIgnoreCase("Türkçe")) {
                imageId = R.mipmap.dynamic_empty_data_bg_tr;
            } else if (getDisplayLanguage().equalsIgnoreCase("한국어")) {
                imageId = R.mipmap.dynamic_empty_data_bg_ko;
            } else if (getDisplayLanguage().equalsIgnoreCase("dansk")) {
                imageId = R.mipmap.dynamic_empty_data_da;
            } else if (getDisplayLanguage().equalsIgnoreCase("עברית")) {
                imageId = R.mipmap.dynamic_empty_data_bg_iw;
            } else {
                imageId = R.mipmap.dynamic_empty_data_bg_en;
            }
        }
        return imageId;
    }

    /**
     * Six named languages have their own image here. Any other non-Chinese language, Hebrew
     * included, gets the English one, and Chinese keeps the default.
     */
    public int getRoleEmptyDrawbleResId() {
        int imageId = R.mipmap.family_member_empty;
        if (!isChinese()) {
            if (getDisplayLanguage().equalsIgnoreCase("polski")) {
                imageId = R.mipmap.family_member_empty_polski;
            } else if (getDisplayLanguage().equalsIgnoreCase("français")) {
                imageId = R.mipmap.family_member_empty_fr;
            } else if (getDisplayLanguage().equalsIgnoreCase("español")) {
                imageId = R.mipmap.family_member_empty_es;
            } else if (getDisplayLanguage().equalsIgnoreCase("Türkçe")) {
                imageId = R.mipmap.family_member_empty_tr;
            } else if (getDisplayLanguage().equalsIgnoreCase("한국어")) {
                imageId = R.mipmap.family_member_empty_ko;
            } else if (getDisplayLanguage().equalsIgnoreCase("dansk")) {
                imageId = R.mipmap.family_member_empty_da;
            } else {
                imageId = R.mipmap.family_member_empty_en;
            }
        }

        return imageId;
    }

    /**
     * Only the language part is compared, and both names are rendered in the default locale. So
     * any Chinese configuration locale, zh_CN or zh_TW alike, returns true.
     */
    public boolean isChinese() {
        return context.getResources().getConfiguration().locale.getDisplayLanguage().equals(Locale.CHINESE.getDisplayLanguage());
    }

    /**
     * This is the string the image getters compare against native language names.
     */
    public String getDisplayLanguage() {
        return context.getResources().getConfiguration().locale.getDisplayLanguage();
    }

    /**
     * Checks the default locale's language code, ignoring case, and not the resource configuration
     * that isChinese reads.
     */
    public boolean isArOrIw() {
        boolean is = false;
        String language = Locale.getDefault().getLanguage();
        if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("iw")) {
            is = true;
        }
        return is;
    }

    public boolean isIw() {
        boolean is = false;
        String language = Locale.getDefault().getLanguage();
        if (language.equalsIgnoreCase("iw")) {
            is = true;
        }
        return is;
    }
    public boolean isRu() {
        boolean is = false;
        String language = Locale.getDefault().getLanguage();
        if (language.equalsIgnoreCase("ru")) {
            is = true;
        }
        return is;
    }

    /**
     * Empty when the default locale has no country.
     */
    public String getCurArea() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Builds a new list on each call, so callers may change it. It holds fourteen codes: TW, HK
     * and MO first, then eleven Southeast Asian codes.
     */
    public List<String> getCountryCodes() {
        List<String> countryCodes = new ArrayList<>();
        countryCodes.add("TW");
        countryCodes.add("HK");
        countryCodes.add("MO");

        countryCodes.add("VN");
        countryCodes.add("LA");
        countryCodes.add("KH");
        countryCodes.add("TH");
        countryCodes.add("MM");
        countryCodes.add("MY");
        countryCodes.add("SG");
        countryCodes.add("ID");
        countryCodes.add("BN");
        countryCodes.add("PH");
        countryCodes.add("TL");
        return countryCodes;
    }

}
