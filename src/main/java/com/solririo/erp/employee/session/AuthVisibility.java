/*
 * Decides whether a view should be shown for the logged-in user by checking permission paths. A
 * singleton map links view ids to API paths. A view whose id is not in the map is always visible.
 * A mapped view is visible only if some entry in UserSession's auth list has a path contained in
 * the mapped path. applyVisibility turns that answer into one of two visibility values chosen by
 * the caller.
 */
package com.solririo.erp.employee.session;

import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.View;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.api.ApiURL;
import com.solririo.erp.employee.models.AuthRM;
import com.solririo.module.base.util.ListUtils;
import com.solririo.module.base.util.Logger;

import java.util.HashMap;

public class AuthVisibility {
    private static AuthVisibility instance;

    public static synchronized AuthVisibility getInstance() {
        if (instance == null) {
            instance = new AuthVisibility();
        }
        return instance;
    }

    /**
     * Filled only through registerPath, which skips empty paths, so every stored value is
     * non-empty.
     */
    private HashMap<Integer, String> pathMap = new HashMap<>();

    protected AuthVisibility() {
        registerDefaults();
    }

    protected void registerDefaults() {
        registerPath(R.id.vp_page_checkout_auth, ApiURL.ORDER_CHECKOUT_DETAIL);
        registerPath(R.id.main_ll_wait_auth, ApiURL.WAIT_QUEUE_LIST);
    }

    protected void registerPath(@IdRes int viewId, String path) {
        if (!TextUtils.isEmpty(path)) {
            pathMap.put(viewId, path);
        }
    }

    public boolean isVisibleFor(@IdRes int viewId) {
        if (!pathMap.containsKey(viewId)) {
            return true;
        } else {
            return hasAuthPath(pathMap.get(viewId));
        }
    }

    public void applyVisibility(View view, int viewVisible, int viewReplacement) {
        if (view != null) {
            view.setVisibility(isVisibleFor(view.getId()) ? viewVisible : viewReplacement);
        }
    }

    /**
     * An empty path counts as allowed. Matching is by substring: an auth entry with path "a/b"
     * grants the mapped path "x/a/b/c". The first matching entry is logged and wins.
     */
    protected boolean hasAuthPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        // When nobody is logged in, UserSession returns an empty list, so any non-empty path is
        // denied.
        if (!ListUtils.isEmpty(UserSession.getInstance().getAuthList())) {
            for (AuthRM r : UserSession.getInstance().getAuthList()) {
                if (path.contains(r.getPath())) {
                    Logger.debug("Path: " + r.getPath() + ", " + r.getName());
                    return true;
                }
            }
        }
        return false;
    }
}
