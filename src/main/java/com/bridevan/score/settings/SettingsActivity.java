package com.bridevan.score.settings;

import android.os.Bundle;

import com.bridevan.score.R;
import com.bridevan.score.common.YSBaseActivity;

/**
 * The settings screen, opened from the Mine tab's menu without extras.
 */
public class SettingsActivity extends YSBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.settings);
    }
}
