/*
 * Shows the app name with its version and the web address for the current language; tapping the
 * address opens it.
 */
package com.solbevio.btcontrol.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.activity.CommonWhiteActivity;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.util.LanguageUIUtil;

/**
 * The app's version and a link to the maker's web page for the current language.
 */
public class AboutOkOkActivity extends CommonWhiteActivity {

    @BindView(R.id.about_version)
    TextView aboutVersion;
    @BindView(R.id.about_web)
    TextView aboutWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.activity_about, getString(R.string.settingAboutOkok));
        ButterKnife.bind(this);
        // The name and version are joined with one space, for example the app name, a space, then
        // what DataEngine reports as the version name.
        aboutVersion.setText(getString(R.string.app_name) + " " + DataEngine.getInstance(this).getVersionName());
        aboutWeb.setText(LanguageUIUtil.getInstance(this).getWebUrl());
    }

    @OnClick(R.id.about_web)
    public void openWeb() {
        // The address is read again at click time instead of taken from the label. The page opens
        // in whatever app handles ACTION_VIEW for that URI.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(LanguageUIUtil.getInstance(this).getWebUrl())));
    }
}
