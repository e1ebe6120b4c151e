/*
 * Loads the agreement page chosen by LanguageUIUtil for the current language into a WebView.
 */
package com.solbevio.btcontrol.activity.setting;

import android.os.Bundle;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.activity.CommonWhiteActivity;
import com.solbevio.code.util.LanguageUIUtil;

/**
 * Shows the user agreement and licence page for the current language.
 */
public class LiencesActivity extends CommonWhiteActivity {

    @BindView(R.id.liences_web)
    WebView liencesWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.activity_liences, getString(R.string.settingAgreement));
        ButterKnife.bind(this);
        // Whatever string getHtml returns is passed to loadUrl as it stands.
        liencesWeb.loadUrl(LanguageUIUtil.getInstance(this).getHtml());
    }
}
