/*
 * Base fragment that inflates a shared frame, places the subclass layout (getLayoutId) into its
 * body_stub and binds a StateLayout, mirroring BaseActivity. Call order: onAttach stores the
 * context and the host cast to BaseActivity, onCreate marks the fragment created, onCreateView
 * builds the views and adds a layout listener, and onActivityCreated calls initData once the views
 * exist. onStart makes this fragment the host's currentFragment. onResume and onPause report page
 * start and end under getPageName. setUserVisibleHint triggers lazyLoad once the fragment is
 * created.
 */
package com.solririo.module.base.basic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.solririo.module.base.R;
import com.solririo.module.base.callback.StateListener;
import com.solririo.module.base.util.Analytics;
import com.solririo.statelayout.StateLayout;

@SuppressLint("NewApi")
public abstract class BaseFragment extends Fragment implements StateListener {

    public Context context;
    public BaseActivity activity;
    protected StateLayout stateLayout;
    protected View rootView;
    protected View bodyView;
    public static String userInfoKey = "userinfo";
    /**
     * Set in onCreate and never reset. It gates lazyLoad so that visibility hints arriving before
     * creation are ignored.
     */
    private boolean created = false;
    /**
     * Kept so that onDestroyView can remove the exact listener it added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    abstract protected String getPageName();

    abstract protected int getLayoutId();

    abstract protected void initData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host activity must be a BaseActivity, or this cast throws.
        this.activity = (BaseActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.created = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so bodyView and stateLayout are already available to initData.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_base_frame, null);
        initBodyView(rootView);

        // Refreshes the state layout on every layout pass until the view is destroyed.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (stateLayout != null) {
                    stateLayout.refreshLayout();
                }
            }
        };
        // Removed again in onDestroyView. Without that, the listener would keep running against a
        // destroyed view.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return rootView;
    }

    private void initBodyView(View rootView) {
        ViewStub stub = (ViewStub) rootView.findViewById(R.id.body_stub);
        // The stub's layout must be set before inflate. The state layout is bound only after the
        // body exists.
        stub.setLayoutResource(getLayoutId());
        bodyView = stub.inflate();
        initStateLayout();
    }

    protected void initStateLayout() {
        stateLayout = (StateLayout) rootView.findViewById(R.id.sl_layout);
        stateLayout.setUseAnimation(true);
        stateLayout.setMarginTop(getStateLayoutMarginTop());
        stateLayout.setPaddingTop(getStateLayoutPaddingTop());
        stateLayout.setRefreshListener(new StateLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                onRetry();
            }

			@Override
			public void onCancel() {
				
			}
        });
    }

    protected boolean isStateLayoutEnabled() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart(getContext(), getPageName());
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd(getContext(), getPageName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onStart() {
        // Set before super.onStart. When several fragments start together, the last one to reach
        // onStart is the one recorded.
        activity.currentFragment = this;
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 判断是否网络可用
     */
    public boolean isNetworkAvailable() {
        // Delegates to the host, so it only works while the fragment is attached.
        return activity.isNetworkAvailable2();
    }

    public void showToast(String text) {
        if (!TextUtils.isEmpty(text)) {
            // Creates a new Toast from the stored context on each call. Null or empty text is
            // skipped.
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showToastRes(int res) {
        Toast.makeText(context, res, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // A ViewPager can send this hint before onCreate. Those calls are skipped, and every later
        // switch to visible calls lazyLoad again.
        if (this.created && isVisibleToUser) {
            lazyLoad();
        }
    }

    public void lazyLoad() {

    }

    public void setLoading(boolean load) {
        if (stateLayout != null) {
            if (load) {
                stateLayout.showLoading();
            } else {
                stateLayout.hideLoading();
            }
        }
    }

    protected void setBodyVisible(boolean visible) {
        if (bodyView != null)
            bodyView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onStateChanged(int newState) {
        handleState(newState);
    }

    /**
     * Differs from BaseActivity: -4 shows content instead of the error view, and 1 shows the retry
     * control as well as the empty view. Only 0 and 1 hide the loading view.
     */
    public void handleState(int newState) {
        switch (newState) {
            case 0:
                stateLayout.hideLoading();
                if (isStateLayoutEnabled()) {
                    stateLayout.showContent();
                }
                break;
            case -4:
            case -3:
            case -2:
            case 16777215:
                if (isStateLayoutEnabled()) {
                    stateLayout.showContent();
                }
                break;
            case 1:
                stateLayout.hideLoading();
                stateLayout.showEmpty();
                stateLayout.showRetry();
                break;
            default:
                stateLayout.showError();
                break;
        }
    }

    protected void showStatusMessage(int icon, String message) {
        stateLayout.showMessage(icon, message);
    }

    protected int getStateLayoutMarginTop() {
        // Zero by default, unlike BaseActivity, which offsets by the title bar height.
        return 0;
    }

    protected int getStateLayoutPaddingTop() {
        return 0;
    }
}
