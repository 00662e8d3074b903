/*
 * Wraps BaseActivity with a title bar whose views come from the frame that setContentView
 * inflates. After the content is set, the bar is shown and its three buttons share one listener,
 * which routes each click to a hook a screen can override. Most public methods forward to a
 * BaseActivity method under another name, so subclasses may call either name. The title and button
 * setters look up their views on each call, so they only work after setContentView.
 */
package com.solririo.module.base.basic;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solririo.module.base.R;

/**
 * Base for screens with a title bar: a back button on the left, the title in the middle and up to
 * two buttons on the right. It also gives the screens their other names for BaseActivity's
 * helpers.
 */
public abstract class BaseActivity2 extends BaseActivity {
    /**
     * The window's content root, so it holds the title bar and the body.
     */
    protected View rootView;
    /**
     * The activity itself, set in onCreate.
     */
    protected Context context;

    private final View.OnClickListener titleBarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the three title buttons get this listener, so the last branch handles
            // base_title_right2.
            int id = v.getId();
            if (id == R.id.base_title_left) {
                onBackPress();
            } else if (id == R.id.base_title_right) {
                onRightButtonClick();
            } else {
                onSearchClick();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    @Override
    public void setContentView(int layoutId) {
        // Set before the frame is inflated, so a screen's own initViews can already use it.
        rootView = findViewById(android.R.id.content);
        super.setContentView(layoutId);
        // The bar's ids must exist once the content is set; otherwise findViewById returns null
        // and these calls throw.
        findViewById(R.id.base_title_bar).setVisibility(View.VISIBLE);
        findViewById(R.id.base_title_left).setOnClickListener(titleBarListener);
        findViewById(R.id.base_title_right).setOnClickListener(titleBarListener);
        findViewById(R.id.base_title_right2).setOnClickListener(titleBarListener);
        // A screen that overrides initViews skips BaseActivity's, so its work is done here.
        if (stateLayout == null) {
            initStateLayout();
            initData();
        }
    }

    /**
     * Retrying reloads the page.
     */
    @Override
    public void onRetry() {
        // Goes through reload to refreshData, so a screen can override either one to load its page
        // again.
        reload();
    }

    public void reload() {
        refreshData();
    }

    /**
     * Empty in the base; a screen that loads data overrides it.
     */
    public void refreshData() {
    }

    /**
     * Hook for a refresh asked from the empty page; the base itself never calls it.
     */
    public void onRefreshEmpty() {
    }

    public void setTitleText(String title) {
        ((TextView) findViewById(R.id.base_title_text)).setText(title);
    }

    /**
     * This overload takes a String, so a call with a String picks it over
     * Activity.setTitle(CharSequence) and sets the bar's text, not the window title.
     */
    public void setTitle(String title) {
        setTitleText(title);
    }

    /**
     * iconRes -1: no icon beside the title.
     */
    public void setTitle(String title, int iconRes) {
        // The icon is drawn on the right of the title text.
        setTitleText(title);
        ((TextView) findViewById(R.id.base_title_text))
                .setCompoundDrawablesWithIntrinsicBounds(0, 0, iconRes == -1 ? 0 : iconRes, 0);
    }

    /**
     * iconRes -1 hides the back button.
     */
    public void setLeftIcon(int iconRes) {
        TextView left = (TextView) findViewById(R.id.base_title_left);
        left.setVisibility(iconRes == -1 ? View.GONE : View.VISIBLE);
        left.setCompoundDrawablesWithIntrinsicBounds(iconRes == -1 ? 0 : iconRes, 0, 0, 0);
    }

    /**
     * The (first) right button; iconRes -1 hides it. Its click goes to onRightButtonClick.
     */
    public void setRightButton(String text, int iconRes) {
        setTitleButton(R.id.base_title_right, text, iconRes);
    }

    public void setTitleRight(String text, int iconRes) {
        setRightButton(text, iconRes);
    }

    public void setFirstRightButton(String text, int iconRes) {
        setRightButton(text, iconRes);
    }

    /**
     * The button left of the first right button; iconRes -1 hides it. Its click goes to
     * onSearchClick.
     */
    public void setSecondRightButton(String text, int iconRes) {
        setTitleButton(R.id.base_title_right2, text, iconRes);
    }

    /**
     * The text is set even when the button is hidden; the icon, if any, is drawn left of the text.
     */
    private void setTitleButton(int id, String text, int iconRes) {
        TextView button = (TextView) findViewById(id);
        button.setVisibility(iconRes == -1 ? View.GONE : View.VISIBLE);
        button.setText(text);
        button.setCompoundDrawablesWithIntrinsicBounds(iconRes == -1 ? 0 : iconRes, 0, 0, 0);
    }

    /**
     * Back button of the title bar.
     */
    protected void onBackPress() {
        onBackPressed();
    }

    /**
     * Click on the first right button. Screens name this hook in several ways, so it passes the
     * click on to each of the other names; a screen overrides one of them.
     */
    protected void onRightButtonClick() {
        // All four hooks run, in this order, so a screen that overrides more than one gets each of
        // them on a single click.
        onTitleRightClick();
        onRightClick();
        onScanClick();
        openSettings();
    }

    protected void onTitleRightClick() {
    }

    protected void onRightClick() {
    }

    protected void onScanClick() {
    }

    protected void openSettings() {
    }

    /**
     * Click on the second right button.
     */
    protected void onSearchClick() {
    }

    public void showLoading(boolean show) {
        setLoading(show);
    }

    public void showContent(boolean show) {
        setBodyVisible(show);
    }

    /**
     * Shows or dismisses the loading dialog.
     */
    public void showProgress(boolean show) {
        // Uses BaseActivity's loadingDialog, which must already exist when this is called.
        if (show) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    public void handleStatus(int status) {
        handleState(status);
    }

    /**
     * Same as handleStatus; both pass the status on to handleState.
     */
    public void setPageStatus(int status) {
        handleState(status);
    }

    public boolean isNetworkAvailable() {
        return isNetworkAvailable2();
    }

    public void showToast(int resId) {
        showToastRes(resId);
    }

    public void showMessage(String message) {
        // Calls the String overload of showToast, which this class inherits rather than declares.
        showToast(message);
    }
}
