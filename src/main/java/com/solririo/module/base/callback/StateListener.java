/*
 * Callback through which a screen receives integer state codes and retry requests. BaseActivity
 * and BaseFragment implement it.
 */
package com.solririo.module.base.callback;

public interface StateListener {
    void onStateChanged(int state);

    void onRetry();
}
