package com.bridevan.score.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.bridevan.score.MainActivity;
import com.bridevan.score.R;
import com.bridevan.score.common.YSBaseActivity;
import com.bridevan.score.mine.UserManager;
import com.bridevan.score.mine.reminder.ReminderActivity;

import app.base.AppInfo;
import app.core.AppConfig;
import app.core.PreferenceStore;

/**
 * The settings screen, opened from the Mine tab's menu without extras: the odds format, the
 * reminders, and log out (shown only when logged in).
 */
public class SettingsActivity extends YSBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.settings);

        RadioGroup oddsFormat = findViewById(R.id.odds_format);
        // Any stored value other than american shows as decimal.
        oddsFormat.check(AppInfo.americanOddsFormat.equals(AppInfo.oddsFormat) ? R.id.odds_american : R.id.odds_decimal);
        // The listener is added after check, so setting the initial choice saves nothing.
        oddsFormat.setOnCheckedChangeListener((group, checkedId) -> {
            // The odds screens read AppInfo.oddsFormat when they show a price; the saved choice is
            // read again at the next start.
            AppInfo.oddsFormat = checkedId == R.id.odds_american ? AppInfo.americanOddsFormat : AppInfo.decimalOddsFormat;
            PreferenceStore.getInstance(this).setSelectOddsFormat(AppInfo.oddsFormat);
        });

        findViewById(R.id.reminders_row).setOnClickListener(v -> startActivity(new Intent(this, ReminderActivity.class)));

        View logout = findViewById(R.id.logout_row);
        // Logged-out users do not see the row.
        logout.setVisibility(AppConfig.loggedIn ? View.VISIBLE : View.GONE);
        logout.setOnClickListener(v -> {
            // Runs before the restart, whose onCreate reads the login state from the store again.
            UserManager.getInstance(this).logout();
            // The app starts again from its first screen, so no tab keeps the old account's data.
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TASK works only together with NEW_TASK. It also closes this settings screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });
    }
}
