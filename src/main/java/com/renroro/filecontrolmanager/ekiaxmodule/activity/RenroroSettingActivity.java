/*
 * Hosts the settings screen and also offers static accessors for stored preferences. Each accessor
 * reads or writes the default SharedPreferences of the application instance, so no activity is
 * needed to call them. Getters supply their own fallback when a key has never been written.
 * Setters use apply(), which updates memory at once and writes to disk in the background. Some
 * setters also push the change out through ThemeManager or the application's preference-change
 * notification. The activity shows SettingsMainFragment in its container and treats back,
 * including the toolbar home button, as a return from any SettingsSubFragment to the main list.
 */
package com.renroro.filecontrolmanager.ekiaxmodule.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.preference.PreferenceManager;

import com.ekia.files.farchiver.R;
import com.renroro.filecontrolmanager.RenroroApplication;
import com.github.dalvavel.archive.CompressLevel;

import renroro.SettingsMainFragment;
import renroro.SettingsSubFragment;
import renroro.ThemeManager;
import app.base.BaseActivity;

/**
 * 应用设置
 */
public class RenroroSettingActivity extends BaseActivity {


    // region GET/SET

    public static String getThemeSetting(){
        // Falls back to "Dark" when no theme has been saved.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RenroroApplication.getInstance());
        return preferences.getString("key_pref_theme_setting", "Dark");
    }

    public static void setThemeSetting(String theme){
        // The theme is applied at once, then saved for later launches.
        ThemeManager.applyTheme(theme);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RenroroApplication.getInstance());
        preferences.edit()
                .putString("key_pref_theme_setting", theme)
                .apply();
    }

    public static CompressLevel getZipCompressLevel(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RenroroApplication.getInstance());
        CompressLevel level = CompressLevel.NORMAL;
        // The level is stored as the enum ordinal, with NORMAL as the default, so reordering the
        // CompressLevel constants would change what saved values mean.
        int index = preferences.getInt("key_zip_default_level", level.ordinal());
        // An index greater than the number of levels returns NORMAL.
        if (index > CompressLevel.values().length) {
            return level;
        }
        return CompressLevel.values()[index];
    }

    /**
     * Takes a raw ordinal, the same form the getter reads back.
     */
    public static void setZipCompressLevel(int level){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RenroroApplication.getInstance());
        preferences.edit()
                .putInt("key_zip_default_level", level)
                .apply();
    }


    public static CompressLevel get7zCompressLevel(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RenroroApplication.getInstance());
        CompressLevel level = CompressLevel.NORMAL;
        // Same ordinal scheme as the zip level, under a separate key.
        int index = preferences.getInt("key_7z_default_level", level.ordinal());
        if (index > CompressLevel.values().length) {
            return level;
        }
        return CompressLevel.values()[index];
    }

    public static void set7zCompressLevel(int level){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RenroroApplication.getInstance());
        preferences.edit()
                .putInt("key_7z_default_level", level)
                .apply();
    }

    public static String get7zMethod(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RenroroApplication.getInstance());
        // Falls back to "flzma2" when unset; otherwise the stored string is returned as saved.
        return preferences.getString("key_7z_method", "flzma2");
    }

    public static void set7zMethod(String value){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RenroroApplication.getInstance());
        preferences.edit()
                .putString("key_7z_method", value)
                .apply();
    }

    public static int get7zParallelism(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RenroroApplication.getInstance());
        // Returns 0 when nothing has been stored.
        return preferences.getInt("key_7z_parallel", 0);
    }

    public static void set7zParallelism(int value){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RenroroApplication.getInstance());
        preferences.edit()
                .putInt("key_7z_parallel", value)
                .apply();
    }

    /**
     * Off unless the user has turned it on.
     */
    public static boolean isStartPsdEnabled(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RenroroApplication.getInstance());
        return preferences.getBoolean("enable_start_psd", false);
    }


    public static boolean isSafeCloseEnabled(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RenroroApplication.getInstance());
        return preferences.getBoolean("key_p7zlib_safe_close", false);
    }

    public static boolean isDeepAnalysisEnabled(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RenroroApplication.getInstance());
        return preferences.getBoolean("key_enable_deep_analysis", false);
    }

    public static void setDeepAnalysisEnabled(boolean value){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RenroroApplication.getInstance());
        preferences.edit()
                .putBoolean("key_enable_deep_analysis", value)
                .apply();
    }

    public static boolean isPreviewDoubleArchiveEnabled(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RenroroApplication.getInstance());
        // Unlike most flags here, this one is on by default.
        return preferences.getBoolean("key_enable_preview_double_archive", true);
    }

    public static boolean isCleanHistoryOnExit(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RenroroApplication.getInstance());
        return preferences.getBoolean("key_clean_history_exit", false);
    }

    public static boolean isRecycleEnabled() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RenroroApplication.getInstance());
        // On by default.
        return preferences.getBoolean("key_enable_recycle", true);
    }


    public static void setRecycleEnabled(boolean value){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RenroroApplication.getInstance());
        // The value is stored before the notification goes out, so listeners that call
        // isRecycleEnabled already see the new value.
        preferences.edit().putBoolean("key_enable_recycle", value).apply();
        RenroroApplication.getInstance().notifyPreferenceChanged("key_enable_recycle", value);
    }

    public static boolean isHiddenFilesShown() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RenroroApplication.getInstance());
        return preferences.getBoolean("key_hidden_files", false);
    }

    public static void setHiddenFilesShown(boolean value){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RenroroApplication.getInstance());
        // Same store-then-notify order as setRecycleEnabled.
        preferences.edit().putBoolean("key_hidden_files", value).apply();
        RenroroApplication.getInstance().notifyPreferenceChanged("key_hidden_files", value);
    }

    public static boolean isHistoryFolderOnly(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RenroroApplication.getInstance());
        return preferences.getBoolean("key_show_history_folder_only", false);
    }

    public static boolean isThumbnailsShown(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RenroroApplication.getInstance());
        return preferences.getBoolean("key_show_thumbnails", true);
    }

    public static boolean isFloatButtonShown(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RenroroApplication.getInstance());
        return preferences.getBoolean("key_show_float_button", true);
    }

    public static boolean isFolderIconShown(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RenroroApplication.getInstance());
        return preferences.getBoolean("key_show_folder_icon", true);
    }

    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lb);
        setContentView(R.layout.a_);
        // On recreation the fragment manager restores the current page, so the main fragment is
        // added only on a fresh start and a restored sub page stays in place.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, new SettingsMainFragment())
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // From a sub page, back returns to the main list instead of closing the activity; from the
        // main list it closes as usual.
        if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsSubFragment) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, new SettingsMainFragment())
                    .commit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home button follows the same back logic.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static void startFrom(Activity activity){
        Intent intent = new Intent(activity, RenroroSettingActivity.class);
        // Started for a result, so the caller's onActivityResult receives request code 4128.
        activity.startActivityForResult(intent, 4128);
    }
}
