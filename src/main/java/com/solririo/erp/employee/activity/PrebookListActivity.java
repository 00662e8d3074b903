/*
 * Lists reservation orders in pages, filtered by a search box, and opens PrebookDetailActivity for
 * orders not yet seated. refresh resets page to 1 and calls loadOrders, which sends the keyword
 * and page. loadOrders replaces the adapter data for page 1, appends it for later pages, and then
 * advances page. The first initView, text edits and pull-to-refresh all go through refresh, while
 * load-more calls loadOrders directly with the current page. The request field holds the latest
 * task, so a new search can cancel the previous one.
 */
package com.solririo.erp.employee.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.solririo.erp.employee.R;
import com.solririo.erp.employee.adapter.PrebookAdapter;
import com.solririo.erp.employee.api.result.PrebookOrderListResult;
import com.solririo.erp.employee.api.service.PrebookApi;
import com.solririo.erp.employee.models.PrebookOrder;
import com.solririo.erp.employee.net.HttpRequestTask;
import com.solririo.erp.employee.net.ResultCallback;
import com.solririo.module.base.basic.BaseActivity2;
import com.solririo.module.base.basic.BaseCallbacks;
import com.solririo.module.base.util.KeyboardUtil;
import com.solririo.module.base.util.ListUtils;
import com.zbar.lib.ScanCodeActivity;

public class PrebookListActivity extends BaseActivity2 {

    private EditText searchEdit;
    private XRecyclerView recyclerView;
    private View emptyView;
    private TextView emptyMessage;

    private PrebookAdapter adapter;
    /**
     * Latest list request; loadOrders may cancel it before starting another.
     */
    private HttpRequestTask request;
    /**
     * Next page to request, starting at 1; it is incremented only after a successful response.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prebook_list);
    }

    @Override
    protected void initView() {
        setTitleText("预约");
        setRightButton("", R.drawable.ic_t_scan);

        searchEdit = (EditText) rootView.findViewById(R.id.et_content);
        rootView.findViewById(R.id.iv_clean).setOnClickListener(this);
        searchEdit.setHint("输入电话号码或名字");

        adapter = new PrebookAdapter(this);

        recyclerView = (XRecyclerView) rootView.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Load-more starts disabled and is turned on only after a response of 10 or more orders.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1 and cancels a request already running.
                refresh(false, true);
            }

            @Override
            public void onLoadMore() {
                loadOrders(false);
            }
        });

        bindSearchListeners();
        // Any scroll state change hides the soft keyboard.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                KeyboardUtil.hideKeyboard(PrebookListActivity.this);
            }
        });

        adapter.setOnItemClickListener(new BaseCallbacks.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                PrebookOrder order = adapter.getItem(position);
                // Seated orders (isSit above 0) ignore taps; the others open the detail with state
                // 0 and an empty consume code.
                if (order.getIsSit() <= 0) {
                    PrebookDetailActivity.start(PrebookListActivity.this, order.getId(), 0, "");
                }
            }
        });

        emptyView = rootView.findViewById(R.id.rl_empty);
        emptyMessage = (TextView) emptyView.findViewById(R.id.tv_message);

        // The empty view stays hidden until a successful response attaches it to the list.
        updateEmptyMessage();
        emptyView.setVisibility(View.GONE);

        // fromInit shows the full loading view, and there is no earlier request to cancel yet.
        refresh(true, false);
    }

    private void updateEmptyMessage() {
        // The message depends on whether a keyword is typed when a first page comes back empty.
        if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
            emptyMessage.setText("暂无数据");
        } else {
            emptyMessage.setText("没有搜索到此人的预约信息");
        }
    }

    private void bindSearchListeners() {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String keyword = s.toString().trim();
                // A blank keyword clears the list at once, before the refresh request returns.
                if (TextUtils.isEmpty(keyword) || " ".equals(keyword)) {
                    adapter.clear();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit restarts from page 1 and cancels a still-running earlier request.
                refresh(false, true);
            }
        };
        searchEdit.addTextChangedListener(watcher);
        TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        (keyEvent != null && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode() && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                    KeyboardUtil.hideKeyboard(PrebookListActivity.this);
                }
                // Returning false leaves the editor's default action handling in place after the
                // keyboard is hidden.
                return false;
            }
        };
        searchEdit.setOnEditorActionListener(editorActionListener);
    }

    @Override
    public void reload() {
        showLoading(true);
        loadOrders(false);
    }

    @Override
    protected void onRightButtonClick() {
        ScanCodeActivity.launchWithoutResult(this);
    }

    private void loadOrders(boolean stopOtherTask) {
        // The previous task is cancelled only when asked and only if it is not already cancelled.
        if (stopOtherTask && request != null && !request.isCancelled()) {
            request.cancel(true);
        }
        String keyword = searchEdit.getText().toString().trim();
        request = PrebookApi.prebookOrderList(this, keyword, page, new ResultCallback<PrebookOrderListResult>() {
            @Override
            public void onResult(PrebookOrderListResult result, int statusCode) {
                showLoading(false);
                recyclerView.b();
                recyclerView.a();

                if (result.isOK()) {
                    // Page 1 replaces the adapter data, and later pages append to it.
                    if (page == 1) {
                        adapter.setData(result.getData());
                        if (adapter.getItemCount() <= 0) {
                            updateEmptyMessage();
                        }
                    } else {
                        adapter.addData(result.getData());
                    }
                    page++;
                    // A response of 10 or more orders enables load-more and a shorter one disables
                    // it, so 10 results allow page 2 while 7 results stop paging.
                    if (!ListUtils.isEmpty(result.getData()) && result.getData().size() >= 10) {
                        recyclerView.setLoadingMoreEnabled(true);
                    } else {
                        recyclerView.setLoadingMoreEnabled(false);
                    }
                    // The empty view is attached 500 ms after a successful response, and only if
                    // none is set yet.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (recyclerView.getEmptyView() == null) {
                                recyclerView.setEmptyView(emptyView);
                            }
                        }
                    }, 500);
                } else {
                    showToast(result.getMsg());
                    // Status handling runs only when page 1 fails; failures on later pages only
                    // show a toast.
                    if (page == 1) {
                        handleStatus(result.getStatus());
                    }
                }
            }
        });
    }

    private void refresh(boolean fromInit, boolean stopOtherTask) {
        page = 1;
        if (fromInit) {
            showLoading(true);
        }
        loadOrders(stopOtherTask);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_clean:
                // Clearing the text fires the watcher, which empties the list and refreshes with
                // no keyword.
                searchEdit.setText("");
                break;
        }
    }
}
