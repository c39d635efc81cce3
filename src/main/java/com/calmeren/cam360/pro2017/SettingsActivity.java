/*
 * Hosts the settings screens in one container, with FragmentSettings as the root. Menu clicks push
 * FAQ, about or feedback screens onto the back stack. The header back button and system back both
 * pop one level and hide the action button, or leave when nothing is stacked. The action button
 * shows only for the feedback screen and sends its message. Choosing a language applies the new
 * locale to this activity's resources and broadcasts the choice locally.
 */
package com.calmeren.cam360.pro2017;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calmeren.cam360.pro2017.fragment.settings.FragmentFeedback;
import com.calmeren.cam360.pro2017.fragment.settings.FragmentSettings;
import com.calmeren.cam360.pro2017.fragment.settings.FragmentWebViewContent;
import com.calmeren.camera2017.photoeditor.catface.R;

import java.util.Locale;

public class SettingsActivity extends BaseActivity implements View.OnClickListener, FragmentSettings.OnMenuClickListener {

    private FragmentManager mFragmentManager;

    private TextView mTvTitle;
    private TextView mTvBtnBack;
    private TextView mTvBtnAction;
    /**
     * Kept so onLanguageChange can tell the root screen to refresh its texts.
     */
    private FragmentSettings fragmentSettings;
    /**
     * The fragment pushed by the last menu click, or null once back pops it. It is only used to
     * decide what the action button does.
     */
    private Fragment mCurrentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvBtnBack = (TextView) findViewById(R.id.tv_btn_back);
        mTvBtnBack.setOnClickListener(this);
        mTvBtnAction = (TextView) findViewById(R.id.tv_btn_action);
        mTvBtnAction.setOnClickListener(this);
        mTvBtnAction.setVisibility(View.GONE);

        fragmentSettings = new FragmentSettings();
        fragmentSettings.setOnMenuClickListener(this);

        // Add fragment settings into content view container.
        mFragmentManager = getSupportFragmentManager();
        // The root is added without addToBackStack, so a back-stack count of 0 means the root is
        // showing.
        mFragmentManager.beginTransaction().replace(R.id.frm_content, fragmentSettings, null).commit();
    }

    @Override
    protected void onLanguageChange() {
        super.onLanguageChange();

        // Header texts are reloaded from resources, which by now use the new locale.
        mTvBtnBack.setText(R.string.tv_back);
        mTvTitle.setText(R.string.title_screen_settings);

        if (fragmentSettings != null) {
            fragmentSettings.notifyUpdate();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_btn_back) {
            // Same logic as onBackPressed, so the header back button and system back behave alike.
            if (mFragmentManager.getBackStackEntryCount() > 0) {
                mFragmentManager.popBackStack();
                mTvBtnAction.setVisibility(View.GONE);
                mCurrentFragment = null;
            } else {
                finish();
            }
        } else if (v.getId() == R.id.tv_btn_action) {
            if (mCurrentFragment instanceof FragmentFeedback) {
                FragmentFeedback fragmentFeedback = (FragmentFeedback) mCurrentFragment;
                fragmentFeedback.sendMessage();
            }
        }
    }

    public void onBackPressed() {
        if (mFragmentManager.getBackStackEntryCount() > 0) {
            mFragmentManager.popBackStack();
            mTvBtnAction.setVisibility(View.GONE);
            mCurrentFragment = null;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onMenuClicked(int menuId) {
        // Hidden first so switching screens never leaves it showing; only the feedback case shows
        // it again.
        mTvBtnAction.setVisibility(View.GONE);
        Fragment fragment = null;
        // MENU_LANGUAGE and MENU_UPGRADE_PREMIUM open a dialog or billing and leave fragment null,
        // so no transaction runs.
        // Unlisted ids do nothing.
        switch (menuId) {
            case FragmentSettings.MENU_FQA:
                fragment = FragmentWebViewContent.newInstance("http://content.example/ios-manager/control-photo/fqa.php");
                break;

            case FragmentSettings.MENU_FEEDBACK:
                fragment = new FragmentFeedback();
                mTvBtnAction.setVisibility(View.VISIBLE);
                break;

            case FragmentSettings.MENU_LANGUAGE:
                showDialogChangeLanguage();
                break;

            case FragmentSettings.MENU_ABOUT:
                fragment = FragmentWebViewContent.newInstance("http://content.example/ios-manager/control-photo/about.php");
                break;

            case FragmentSettings.MENU_UPGRADE_PREMIUM:
                fragment = null;
                initBilling(true);
                break;

            default:
                break;
        }

        if (fragment != null) {
            // Stored before the transaction so the action button routes to this screen as soon as
            // it is shown.
            mCurrentFragment = fragment;
            // Add fragment settings into content view container.
            mFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.frm_content, fragment, null)
                .addToBackStack(null)
                .commit();
        }
    }

    private void showDialogChangeLanguage() {
        String[] titleLang = getResources().getStringArray(R.array.languages_title);
        final String[] locale = getResources().getStringArray(R.array.languages_locale);
        // Falls back to the first entry when the current language code matches none of
        // languages_locale. The match uses only the language part, so languages_title and
        // languages_locale must list entries in the same order.
        int selectedPos = 0;

        String currentLanguage = getResources().getConfiguration().locale.getLanguage();
        if (!TextUtils.isEmpty(currentLanguage)) {
            for (int i = 0; i < locale.length; i++) {
                if (TextUtils.equals(currentLanguage, locale[i])) {
                    selectedPos = i;
                    break;
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(titleLang, selectedPos, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The locale is changed here first, then sent to other screens through the
                // broadcast below.
                changeLanguage(locale[i]);

                // Broadcast to all activities.
                Intent intent = new Intent("action_language_change");
                intent.putExtra("key_language_locale", locale[i]);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                dialogInterface.dismiss();
            }
        });

        builder.setNegativeButton(R.string.btn_dialog_cancel, null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Runs after any dismissal, whether from a choice, cancel or an outside touch.
                hideStatusBar();
            }
        });
        builder.create().show();
    }

    private void changeLanguage(String localeCode) {
        // Only a language code is used, so no country or region is set on the new default locale.
        Locale locale = new Locale(localeCode);
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;

        // Updates the base context's resources in place; texts already on screen do not change
        // until they are set again, for example in onLanguageChange.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }
}
