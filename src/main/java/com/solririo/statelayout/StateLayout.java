/*
 * A FrameLayout that inflates its own loading view and a state panel (text plus retry button) over
 * whatever the page puts beneath it, and switches between them by visibility alone. Every show
 * call ends in reveal, which makes a view visible and fades it in only when it was not visible
 * yet, so repeated calls neither flicker nor restart the animation. The loading view and the panel
 * are independent: showContent hides only the panel, and hideLoading has to be called separately.
 */
package com.solririo.statelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solririo.module.base.R;

/**
 * Lies over a page body and shows, over it, a loading view or a state panel (empty, error,
 * retry, message) that it creates itself; while the content is shown it shows nothing and lets
 * touches through. The panel's retry button calls the refresh listener.
 */
public class StateLayout extends FrameLayout {

    public interface RefreshListener {
        /**
         * Called only from the retry button's click, and only while a listener is set.
         */
        void onRefresh();

        void onCancel();
    }

    /**
     * Looked up once in the constructor from the inflated layout; the layout must hold all four
     * ids, because the retry button is used right away and would fail with a NullPointerException
     * if it were missing.
     */
    private final View loadingView;
    private final View panelView;
    private final TextView panelText;
    private final View retryButton;
    /**
     * False until setUseAnimation(true), so by default reveal only flips the visibility.
     */
    private boolean useAnimation;
    private RefreshListener refreshListener;
    /**
     * Read only by showEmpty; starts as the base_state_empty string and is replaced by
     * showMessage.
     */
    private String emptyMessage;

    public StateLayout(Context context) {
        this(context, null);
    }

    public StateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true puts the inflated children straight into this layout, so the
        // findViewById calls below can find them and must come after it.
        LayoutInflater.from(context).inflate(R.layout.base_state_layout, this, true);
        loadingView = findViewById(R.id.base_state_loading);
        panelView = findViewById(R.id.base_state_panel);
        panelText = (TextView) findViewById(R.id.base_state_text);
        retryButton = findViewById(R.id.base_state_retry);
        emptyMessage = context.getString(R.string.base_state_empty);
        // The field is read at click time, so a listener set after construction still gets the
        // retry.
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
    }

    public void setUseAnimation(boolean useAnimation) {
        this.useAnimation = useAnimation;
    }

    /**
     * Keeps the loading view and the panel this far below the top, e.g. under a title bar.
     */
    public void setMarginTop(int px) {
        ((LayoutParams) loadingView.getLayoutParams()).topMargin = px;
        ((LayoutParams) panelView.getLayoutParams()).topMargin = px;
        // Editing the existing LayoutParams in place triggers nothing by itself; this call makes
        // both new margins take effect.
        requestLayout();
    }

    public void setPaddingTop(int px) {
        // Only the top changes; the other three sides are read back so they are kept.
        setPadding(getPaddingLeft(), px, getPaddingRight(), getPaddingBottom());
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Lays this out again on the next layout pass. It asks for no pass of its own: the base
     * fragment calls it from every global layout, which would otherwise never end.
     */
    public void refreshLayout() {
        forceLayout();
    }

    public void showLoading() {
        reveal(loadingView);
    }

    public void hideLoading() {
        loadingView.setVisibility(GONE);
    }

    /**
     * Hides the panel; the loading view stays as it is.
     */
    public void showContent() {
        panelView.setVisibility(GONE);
    }

    public void showEmpty() {
        // The colour is set on every call because showError leaves its own colour on the same
        // TextView.
        panelText.setTextColor(getResources().getColor(R.color.base_state_text));
        panelText.setText(emptyMessage);
        // Hides a retry button left over from an earlier showError or showRetry.
        retryButton.setVisibility(GONE);
        reveal(panelView);
    }

    public void showError() {
        panelText.setTextColor(getResources().getColor(R.color.base_state_error_text));
        panelText.setText(R.string.base_state_error);
        retryButton.setVisibility(VISIBLE);
        reveal(panelView);
    }

    /**
     * Adds the retry button to the panel and shows it.
     */
    public void showRetry() {
        // The text and colour stay as the last showEmpty or showError left them.
        retryButton.setVisibility(VISIBLE);
        reveal(panelView);
    }

    /**
     * Sets the page's own text for the empty panel, shown from the next showEmpty on. Callers pass
     * the state code they use for an empty page; the empty panel is the only one that takes a
     * screen's text, so the code picks nothing else.
     */
    public void showMessage(int state, String message) {
        // Only the stored text changes, so a panel that already shows the empty text keeps the old
        // one until showEmpty runs again.
        emptyMessage = message;
    }

    private void reveal(View view) {
        if (view.getVisibility() != VISIBLE) {
            view.setVisibility(VISIBLE);
            if (useAnimation) {
                view.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
            }
        }
    }
}
