/*
 * Shows an "open with" chooser for a target intent, ranks the candidate apps by how often and how
 * recently they opened files with the same extension, and launches the chosen one. onCreate gets
 * the intent either as a Parcelable or, from a launcher shortcut, as an intent URI string. It
 * skips the list entirely when only one app matches or when a shortcut has a saved default.
 * Otherwise applyUsageStats fills in counts, AppPriorityComparator sorts, selectDefaultItem checks
 * one row and the adapter shows the rows. The always and once buttons both go through
 * finishSelection, which may save a default, records usage and calls launchApp to grant URI access
 * and start the app.
 */
package com.renroro.filecontrolmanager.ekiaxmodule.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ekia.files.farchiver.R;
import com.renroro.filecontrolmanager.OpenFileRenroroProvider;
import com.renroro.filecontrolmanager.ui.view.RenroroCustomMaxWidthLinearLayout;

import renroro.AppUsageStore;
import app.base.BaseActivity;
import renroro.DeviceUtils;
import renroro.IntentUtils;
import renroro.OpenWithUtils;
import renroro.PathUtil;
import renroro.ThemeUtils;
import renroro.ToastUtil;

import java.io.File;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

/**
 * 选择打开方式
 *
 */
public class RenroroSelectInternalActivity extends BaseActivity {

    private RenroroCustomMaxWidthLinearLayout contentLayout;
    private String filePath = null;
    private Intent targetIntent = null;
    /**
     * Row count used by adjustLayoutHeight; it must be set before the first call because the list
     * height is cached from it.
     */
    private int appCount = 0;
    /**
     * Zero means the list has not been measured yet; once set, later calls reuse it and only the
     * display height is recomputed.
     */
    private int cachedListHeight = 0;
    private int cachedPadding = 0;
    /**
     * Package to check at the start, taken from the "preferredPackage" extra; null leaves the
     * top-ranked option checked.
     */
    private String preferredPackage = null;
    /**
     * The option that finishSelection launches; selectDefaultItem sets it first and row clicks
     * change it afterwards.
     */
    private OpenWithUtils.AppOption selectedItem = null;


    // start
    public static void startSelector(@NonNull Context packageContext, String filePath, Intent intent) {
        // Fills the "filepath" and "itarget" extras that onCreate reads; with no "from" extra,
        // onCreate reads the target as a Parcelable.
        Intent target = new Intent(packageContext, RenroroSelectInternalActivity.class);
        target.putExtra("filepath", filePath);
        target.putExtra("itarget", intent);
        packageContext.startActivity(target);
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation resources suppress the exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The height is recomputed here because rotation changes the display height.
        adjustLayoutHeight();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }

        // "launcher_shortcut" means the target arrived as an intent URI string, not as a
        // Parcelable.
        String from = extras.getString("from", "unset");
        if("launcher_shortcut".equals(from)){
            String intentUri = extras.getString("itarget");
            // 从快捷方式调用
            try{
                // A malformed URI leaves targetIntent null, which finishes the activity just
                // below.
                targetIntent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
            }catch (URISyntaxException exception){
                // ignore
            }
        }else{
            targetIntent = extras.getParcelable("itarget");
        }

        if (targetIntent == null) {
            finish();
            return;
        }

        OpenWithUtils.AppOption[] options = OpenWithUtils.queryOpenOptions(this, targetIntent);
        if(options==null ||options.length == 0) {
            ToastUtil.show(RenroroSelectInternalActivity.this, getString(R.string.cx), Toast.LENGTH_LONG);
            finish();
            return;
        }

        filePath = extras.getString("filepath");

        preferredPackage = extras.getString("preferredPackage");

        // A single candidate needs no choice: it is launched directly, with no UI and no usage
        // recorded.
        if(options.length == 1) {
            OpenWithUtils.AppOption item = options[0];
            launchApp(targetIntent, item.packageName, item.className, item.action);
            finish();
            return;
        }

        // Only shortcut launches use a saved default for the extension; other callers always see
        // the list.
        if("launcher_shortcut".equals(from)){
            // 从快捷方式调用，检测默认打开应用
            OpenWithUtils.DefaultOption defaultOption = null;
            String ext = PathUtil.getExtension(PathUtil.getFileName(filePath));
            if(!TextUtils.isEmpty(ext)){
                defaultOption = OpenWithUtils.loadDefault(this, ext);
            }

            if(defaultOption!=null){
                launchApp(targetIntent, defaultOption.packageName, defaultOption.className, defaultOption.action);
                finish();
                return;
            }
        }

        setDisplayMode(1);

        getWindow().setBackgroundDrawableResource(R.drawable.cm);

        contentLayout =  (RenroroCustomMaxWidthLinearLayout) LayoutInflater.from(this).inflate(R.layout.hh, null);
        DisplayMetrics dm = getResources().getDisplayMetrics();

        boolean isTablet = DeviceUtils.isTablet(this);
        boolean isPortrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        // In landscape, on a phone or a tablet, the maximum width is the screen height; in
        // portrait it is the screen width.
        if(!isTablet && !isPortrait){ // 手机 横屏 最大宽度为高度
            contentLayout.setMaxWidth(getResources().getDisplayMetrics().heightPixels);
        }else if(isTablet && !isPortrait){ // 平板 横屏 最大宽度为高度
            contentLayout.setMaxWidth(getResources().getDisplayMetrics().heightPixels);
        }else if(isTablet && isPortrait){ // 平板 竖屏 最大宽度为宽度
            contentLayout.setMaxWidth(getResources().getDisplayMetrics().widthPixels);
        }else{
            contentLayout.setMaxWidth(dm.widthPixels);
        }

        setContentView(contentLayout);
        ListView listView = findViewById(R.id.open_recommend_open_list);
        listView.setSelector(ThemeUtils.getListSelector(this));

        findViewById(R.id.open_recommend_always_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSelection(true);
            }
        });

        findViewById(R.id.open_recommend_once_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSelection(false);
            }
        });

        // Usage must be applied before sorting because the comparator orders on count and
        // lastUsed.
        applyUsageStats(options);
        Arrays.sort(options, new AppPriorityComparator());

        // This runs after sorting so that, when no preferred package matches, the top-ranked
        // option is the one checked.
        selectDefaultItem(options);
        appCount = options.length;
        final AppChooserAdapter adapter = new AppChooserAdapter(this, R.layout.hi, options);
        listView.setAdapter(adapter);

        TextView title = findViewById(R.id.open_recommend_title);
        title.setText(getString(R.string.ba));


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OpenWithUtils.AppOption[] items = adapter.getItems();
                // Every other row is unchecked so exactly one stays checked; notifyDataSetChanged
                // then rebinds the checkboxes.
                for (int i = 0, size = items.length; i < size; i++) {
                    items[i].setChecked(i == position);
                }
                selectedItem = items[position];

                adapter.notifyDataSetChanged();

            }

        });

        // Called last so that appCount and the inflated title, check and list views exist when the
        // height is first cached.
        adjustLayoutHeight();

    }



    /**
     * Adjusts the layout height.
     */
    private void adjustLayoutHeight() {
        LinearLayout appListLayout = findViewById(R.id.open_recommend_layout);
        appListLayout.setBackground(ThemeUtils.getRoundedBackground(this,
                R.attr.sm,8));
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        float density = dm.density;
        // Display height minus 25dp, rounded: at density 2 on a 1920px display, 1920 - 50 = 1870.
        int height = display.getHeight() - (int) (density * 25 + 0.5f);
        ViewGroup.LayoutParams layoutParams = appListLayout.getLayoutParams();
        if (cachedListHeight == 0) {
            int titleHeight = findViewById(R.id.open_recommend_title_layout).getLayoutParams().height;
            int checkBoxHeight = findViewById(R.id.open_recommend_check_layout).getLayoutParams().height;

            // Each row counts as 60dp plus 1dp: with 3 apps at density 2, 360 + 6 = 366px before
            // the title, check row and padding are added.
            int listHeight = (int) (60 * density + 0.5f) * (appCount > 0 ? appCount : 0);
            listHeight += (int) (1 * (appCount > 0 ? appCount : 0) * density + 0.5f);
            View listLayout = contentLayout.getChildAt(0);

            cachedListHeight = titleHeight + checkBoxHeight + listHeight + listLayout.getPaddingTop() + listLayout.getPaddingBottom() ;
            // A 100dp margin, 200px at density 2, is kept between the list and the display height.
            cachedPadding = (int) (100 * density + 0.5f);

        }

        // The full list height is used when it fits with the margin; otherwise the list is capped,
        // e.g. 1870 - 200 = 1670px.
        if (height > cachedListHeight + cachedPadding) {
            layoutParams.height = cachedListHeight;
        } else {
            layoutParams.height = height - cachedPadding;
        }
    }

    /**
     * Applies usage statistics to the options list.
     *
     * @param options the options list.
     */
    private void applyUsageStats(OpenWithUtils.AppOption[] options) {
        // Without an extension no usage is looked up, and every option keeps its incoming count
        // and lastUsed.
        String ext = PathUtil.getExtension(PathUtil.getFileName(filePath));
        if (TextUtils.isEmpty(ext)) {
            return;
        }

        // Usage is looked up by the lower-cased extension and then by activity class name.
        Map<String, AppUsageStore.Usage> usages = AppUsageStore.getInstance().getUsageMap(ext.toLowerCase(Locale.ENGLISH));
        for (OpenWithUtils.AppOption option : options) {
            String className = option.className;
            String pkgName = option.packageName;
            // Options with no record are reset to zero so the comparator treats them as unused.
            if (usages == null || !usages.containsKey(className)) {
                option.count = 0;
                option.lastUsed = 0;
            } else {
                AppUsageStore.Usage usage = usages.get(className);
                // When the class name matches but the package differs, the option keeps the values
                // it already had.
                if (usage.packageName.equals(pkgName)) {
                    option.count = usage.count;
                    option.lastUsed = usage.lastUsed;
                }
            }
        }
    }

    /**
     * Finish the selection process.
     *
     * @param withSet whether to save the selection as the default
     */
    private void finishSelection(boolean withSet) {
        // selectedItem is set by selectDefaultItem during onCreate, before any button click can
        // arrive.
        OpenWithUtils.AppOption result = selectedItem;
        String ext = PathUtil.getExtension(PathUtil.getFileName(filePath));
        // Files without an extension are still launched, but they are neither saved as a default
        // nor counted.
        if (!TextUtils.isEmpty(ext)) {
            if (withSet) {
                // The default is stored per extension and read back by the shortcut path in
                // onCreate.
                OpenWithUtils.saveDefault(this, ext, new OpenWithUtils.DefaultOption(result.packageName, result.className, result.action));
            }
            // Stores the incremented count, so the next chooser for this extension sorts this app
            // earlier.
            AppUsageStore.getInstance().recordUsage(result.packageName, result.className, ext.toLowerCase(Locale.ENGLISH), result.count + 1);
        }
        launchApp(targetIntent, result.packageName, result.className, result.action);
        finish();
    }

    /**
     * Launches an application.
     */
    private void launchApp(Intent intent, String pkgName, String className, @Nullable String action) {
        Uri uri = intent.getData();
        // When this app itself is chosen, a URI from its own provider is turned back into a plain
        // file URI.
        if ("com.ekia.files.farchiver".equals(pkgName)) {
            // 如果是文件管理器打开，则直接转换
            if(OpenFileRenroroProvider.isOwnUri(uri)){
                Uri data = Uri.fromFile(OpenFileRenroroProvider.getFile(uri));
                intent.setDataAndType(data, targetIntent.getType());
            }

        } else if ("content".equals(uri.getScheme())) {
            // Read and write access is tried first, with a fallback to read only when the broader
            // grant is refused; if both fail the app is launched without a grant.
            try{
                int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                grantUriPermission(pkgName, uri, flags);
            }catch (SecurityException exception){
                try{
                    grantUriPermission(pkgName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }catch (SecurityException readException){
                    // ignore
                }
            }

        } else if ("file".equals(uri.getScheme())) {
            // A file URI is wrapped in a content URI from the app's provider, and that URI is
            // granted to the target package.
            Uri contentUri = OpenFileRenroroProvider.getUri(new File(uri.getPath()));
            intent.setDataAndType(contentUri, intent.getType());
            int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
            grantUriPermission(pkgName, contentUri, flags);
        }

        // Every caller passes targetIntent as intent, so these changes apply to the intent started
        // below.
        targetIntent.setClassName(pkgName, className);
        if(action!=null){
            targetIntent.setAction(action);
        }
        if(IntentUtils.needsNewTask(pkgName)){
            IntentUtils.addFlags(targetIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        try{
            startActivity(intent);
        }catch (SecurityException|ActivityNotFoundException ex){
            // A missing or protected activity only shows a message, and the callers still finish
            // afterwards.
            ToastUtil.show(R.string.ja);
        }

    }


    /**
     * Selects the default item for the given options.
     *
     * @param options the options to select from.
     */
    private void selectDefaultItem(OpenWithUtils.AppOption[] options) {
        boolean hasSelected = false;
        // Select the preferred package if it is among the options
        for (OpenWithUtils.AppOption option : options) {
            // equalsIgnoreCase(null) is false, so a null preferredPackage matches nothing; every
            // matching option is checked, and selectedItem ends on the last match.
            boolean selected = option.packageName.equalsIgnoreCase(preferredPackage);
            option.setChecked(selected);
            if(selected){
                selectedItem = option;
                hasSelected = true;
            }

        }

        // Needs at least one option, which onCreate ensures by finishing when the array is empty.
        if(!hasSelected){
            // Set the first item as selected by default
            options[0].setChecked(true);
            selectedItem = options[0];
        }


    }

    /**
     * Adapter for app chooser list items.
     */
    private class AppChooserAdapter extends ArrayAdapter<OpenWithUtils.AppOption> {

        private OpenWithUtils.AppOption[] items;

        /**
         * Constructs an adapter with the specified item array.
         *
         * @param textViewResourceId the layout resource ID for list items.
         * @param objects            the objects of the list item.
         */
        public AppChooserAdapter(Context context, int textViewResourceId, OpenWithUtils.AppOption[] objects) {
            super(context, textViewResourceId, objects);
            // Keeps the same array that onCreate sorted and that row clicks change, so getItems
            // and getView see the current checked state.
            items = objects;
        }

        public OpenWithUtils.AppOption[] getItems() {
            return items;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final OpenWithUtils.AppOption item = items[position];

            // Rows are recycled, so every field is set on each bind, the checkbox included.
            if (convertView == null) {
                convertView = LayoutInflater.from(RenroroSelectInternalActivity.this).inflate(R.layout.hi, parent, false);
            }

            ImageView icon = convertView.findViewById(R.id.select_app_item_icon);
            TextView label = convertView.findViewById(R.id.select_app_item_text);
            CheckBox check = convertView.findViewById(R.id.select_recommend_check);

            icon.setImageDrawable(item.icon);
            label.setText(item.label);
            check.setChecked(item.isChecked());

            return convertView;
        }
    }

    // App priority comparator
    // 1. Higher use count first
    // 2. Same non-zero count: more recently used first
    // 3. Count == 0: this app first
    private static class AppPriorityComparator implements Comparator<OpenWithUtils.AppOption> {

        @Override
        public int compare(OpenWithUtils.AppOption option1, OpenWithUtils.AppOption option2) {

            int count1 = option1.count;
            int count2 = option2.count;

            // Returning 1 when option1 has fewer uses puts larger counts first: counts 5 and 3
            // sort as 5, 3.
            if(count1<count2){
                return 1;
            }else if(count1>count2){
                return -1;
            }

            // Reached only with equal counts; among used apps, the larger lastUsed comes first.
            if(count1!=0 && option1.lastUsed < option2.lastUsed){
                return 1;
            }else if(count1!=0 && option1.lastUsed > option2.lastUsed){
                return -1;
            }

            // Among unused apps this app's own package sorts first, and a class ending in the
            // suffix matched below sorts after it. Any other tie returns 0 and keeps its input
            // order, since Arrays.sort on objects is stable.
            if(count1 == 0 && !option1.packageName.equalsIgnoreCase("com.ekia.files.farchiver") && option2.packageName.equalsIgnoreCase("com.ekia.files.farchiver")) {
                return 1;
            }else if(count1 == 0 && option1.packageName.equalsIgnoreCase("com.ekia.files.farchiver") && !option2.packageName.equalsIgnoreCase("com.ekia.files.farchiver")) {
                return -1;
            }else if(count1 == 0 && option1.className.endsWith(".app.PopChromecastPlayer") && option2.packageName.equalsIgnoreCase("com.ekia.files.farchiver")) {
                return 1;
            }else if(count1 == 0 && option1.packageName.equalsIgnoreCase("com.ekia.files.farchiver") && option2.className.endsWith(".app.PopChromecastPlayer")) {
                return -1;
            }

            return 0;
        }

    }

}
