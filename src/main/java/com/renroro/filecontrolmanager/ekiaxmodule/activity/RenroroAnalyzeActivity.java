/*
 * Shows a storage analysis screen: a progress panel while scanning, then a result list. onCreate
 * builds both panels, picks the path to analyze from the intent or the scan roots, and starts an
 * AnalysisPresenter with both lists and this activity as its listeners. The presenter calls back
 * with progress paths, completion (which swaps the panels) and exit (which closes the screen).
 * Results from screens opened from here are routed back: request 4135 forwards a card result to
 * the presenter, and 4144 resets it and analyzes the same path again. On some SDK levels a menu
 * popup toggles the deep-analysis setting.
 */
package com.renroro.filecontrolmanager.ekiaxmodule.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ekia.files.farchiver.R;
import com.renroro.filecontrolmanager.ui.layoutmanager.CatchLinearLayoutManager;
import com.renroro.filecontrolmanager.ui.widget.theme.ThemeAppCompatCheckBox;

import renroro.AnalysisListener;
import renroro.AnalysisPresenter;
import renroro.AnalysisProgressListener;
import renroro.AnalysisRoots;
import renroro.DividerDecoration;
import renroro.StoragePaths;
import renroro.ThemeUtils;
import renroro.ThemePreferences;

import java.util.List;

import app.base.BaseActivity;
import java.util.Objects;

public class RenroroAnalyzeActivity extends BaseActivity
        implements AnalysisListener, AnalysisProgressListener {

    private TextView progressText;
    private RecyclerView progressList;
    private ConstraintLayout progressLayout;
    private FrameLayout resultLayout;
    RecyclerView resultList;
    private AnalysisPresenter presenter;

    /**
     * Stays "/" when no path was passed and there are zero or several scan roots.
     */
    private String analysisPath = "/";

    private void initProgressViews() {
        progressLayout = findViewById(R.id.analysing);
        progressText = progressLayout.findViewById(R.id.analysing_progress);
        progressList = progressLayout.findViewById(R.id.analysing_list);

        progressList.setHasFixedSize(true);
        progressList.setLayoutManager(new CatchLinearLayoutManager(this));
        DividerDecoration decoration = new DividerDecoration(this);
        decoration.setColor(ThemeUtils.resolveColor(this, R.attr.hw));
        decoration.setSize(1);
        progressList.addItemDecoration(decoration);

        ViewGroup bg = progressLayout.findViewById(R.id.bg_progress_anim);
        int colorTop, colorBottom, textBg;
        // Only the theme name "Light" selects the first color set; any other name gets the second.
        if ("Light".equals(ThemePreferences.getThemeName())) {
            colorTop = getResources().getColor(R.color.a_);
            colorBottom = getResources().getColor(R.color.a9);
            textBg = getResources().getColor(R.color.ae);
        } else {
            colorTop = getResources().getColor(R.color.ab);
            colorBottom = getResources().getColor(R.color.aa);
            textBg = getResources().getColor(R.color.af);
        }
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[]{colorTop, colorBottom});
        bg.setBackground(gradient);
        progressText.setBackground(new ColorDrawable(textBg));
    }

    private void initResultLayout() {
        resultLayout = findViewById(R.id.analysis_result_layout);
    }

    /**
     * Example: with no extra and roots [a], the path becomes a; with [a, b], or with no roots, it
     * is "/". The roots reach AnalysisRoots in every case.
     */
    private void loadAnalysisArgs() {
        List<String> paths = StoragePaths.getScanRoots();
        String argPath = getIntent().getStringExtra("extra_analysis_path");
        if(!TextUtils.isEmpty(argPath)) {
            analysisPath = argPath;
        }
        else {
            if(paths.size() > 0) {
                if(paths.size() == 1) {
                    analysisPath = paths.get(0);
                }
                else {
                    analysisPath = "/";
                }
            }
        }
        AnalysisRoots.update(paths);
    }

    /**
     * Only stores the setting; no new analysis is started here.
     */
    private static void onHiddenFilesToggled(CompoundButton buttonView, boolean isChecked) {
        RenroroSettingActivity.setDeepAnalysisEnabled(isChecked);
    }

    private boolean showMoreMenu(MenuItem menuItem) {
        // Each tap inflates a fresh popup whose checkbox reflects the current setting.
        FrameLayout popupLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.c_, null);
        ThemeAppCompatCheckBox hiddenFilesCheckbox = popupLayout.findViewById(R.id.show_hide_file_checkbox);
        hiddenFilesCheckbox.setChecked(RenroroSettingActivity.isDeepAnalysisEnabled());
        hiddenFilesCheckbox.setOnCheckedChangeListener(RenroroAnalyzeActivity::onHiddenFilesToggled);
        PopupWindow popWindow = new PopupWindow(popupLayout,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setOutsideTouchable(true);
        popWindow.showAsDropDown(findViewById(R.id.menu_more));
        return true;
    }

    private void startAnalysis() {
        // Needs progressList and resultList already set up, so it must run after the view setup in
        // onCreate; this activity fills both listener slots.
        presenter = new AnalysisPresenter(this, progressList, resultList, true, this, this);
        presenter.analyze(analysisPath);
    }

    public void dispatchCardResult(String result, int cardResultCode, Intent data) {
        // Activity.RESULT_OK is -1, so a card code of -1 (also the default when the key is
        // missing) is not forwarded; any other code is forwarded if a presenter exists.
        if(cardResultCode != Activity.RESULT_OK && presenter!= null) {
            presenter.onCardResult(result, cardResultCode, data);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4135:
                    if (data != null) {
                        String result = data.getStringExtra("analysis_result_card_path");
                        int cardResultCode = data.getIntExtra("analysis_result_card_key", -1);
                        dispatchCardResult(result, cardResultCode, data);
                    }
                    break;
                // reset clears the earlier run before the same path is analyzed again.
                case 4144:
                    if(presenter != null) {
                        presenter.reset();
                        presenter.analyze(analysisPath);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a5);
        setTitle(R.string.jg);

        initProgressViews();

        initResultLayout();

        // getSupportActionBar may return null; requireNonNull then throws, which is caught, so the
        // elevation is cleared only when a bar exists.
        try {
            ActionBar actionBar = getSupportActionBar();
            Objects.requireNonNull(actionBar).setElevation(0.0F);
        } catch (NullPointerException e) {
            //ignore.
        }
        resultList = findViewById(R.id.recyclerview);
        resultList.setLayoutManager(new CatchLinearLayoutManager(this));
        resultList.setItemAnimator(null);
        DividerDecoration decoration = new DividerDecoration(this);
        // Transparent, so this divider only adds a 5-unit gap between result cards.
        decoration.setColor(Color.TRANSPARENT);
        // The transparent divider only adds a 5-unit gap between result cards.
        decoration.setSize(5);
        resultList.addItemDecoration(decoration);

        // Must come before startAnalysis so the presenter gets the chosen path.
        loadAnalysisArgs();
        startAnalysis();

        // Set up front, so the caller that launched this screen with request 4150 receives
        // RESULT_OK when it closes.
        setResult(Activity.RESULT_OK);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int sdk = Build.VERSION.SDK_INT;
        // Shows the menu only on API 30 through 32 (R up to, but not including, TIRAMISU);
        // returning false shows no menu elsewhere.
        if(sdk < Build.VERSION_CODES.R || sdk >= Build.VERSION_CODES.TIRAMISU) {
            return false;
        }
        getMenuInflater().inflate(R.menu.a, menu);
        MenuItem item = menu.getItem(0);
        item.setOnMenuItemClickListener(this::showMoreMenu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    public void onAnalysisExit() {
        finish();
    }

    @Override
    public void onProgress(String path) {
        // Progress that arrives after the panel is hidden is ignored.
        if(progressLayout.getVisibility() == View.VISIBLE) {
            progressText.setText(path);
        }
    }

    @Override
    public void onAnalysisFinished() {
        progressLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
    }

    public static void launch(Activity activity, String path) {
        Intent intent = new Intent(activity, RenroroAnalyzeActivity.class);
        // A null or empty path is left out, so loadAnalysisArgs falls back to the scan roots.
        if(!TextUtils.isEmpty(path)) {
            intent.putExtra("extra_analysis_path", path);
        }
        activity.startActivityForResult(intent, 4150);
    }
}
