/*
 * Shows the shop's waiting queue as a pull-to-refresh list that can be searched by queue number
 * and filtered by queue type, and opens the add, detail and scan screens. Every load starts in
 * refreshWaitList, which resets pageIndex to 1, and then runs loadWaitList, which sends queueCode,
 * queueMode, the trimmed search text and pageIndex to WaitApi.waitQueueList. The filter popup and
 * the search box change that shared state and then trigger a refresh, and the response callback
 * moves pageIndex forward. Queue types from each response are kept in shopQueueSettings, which
 * later fills the filter popup.
 */
package com.solririo.erp.employee.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.solririo.erp.employee.R;
import com.solririo.erp.employee.adapter.QueueTypeAdapter;
import com.solririo.erp.employee.adapter.WaitListAdapter;
import com.solririo.erp.employee.api.result.WaitQueueListResult;
import com.solririo.erp.employee.api.service.WaitApi;
import com.solririo.erp.employee.models.WaitQueueListRM;
import com.solririo.erp.employee.net.HttpRequestTask;
import com.solririo.erp.employee.net.ResultCallback;
import com.solririo.module.base.basic.BaseActivity2;
import com.solririo.module.base.basic.BaseCallbacks;
import com.solririo.module.base.util.KeyboardUtil;
import com.solririo.module.base.util.ListUtils;
import com.zbar.lib.ScanCodeActivity;

import java.util.List;

/**
 * 排队列表 页
 */

public class WaitListActivity extends BaseActivity2 {

    /**
     * Holds the latest list request, so a new refresh can cancel it when cancelRunning is true.
     */
    private HttpRequestTask waitListTask;
    private XRecyclerView recyclerView;
    private WaitListAdapter queueAdapter;
    private EditText searchEdit;
    /**
     * Sent as the mode parameter of the list request; the filter popup sets it to 0 or 1 and it
     * starts at 0.
     */
    private int queueMode;
    private TextView queueCountText;
    /**
     * Sent as the queue code filter; it stays null until a filter is picked, and the popup sets it
     * to "" for the first two filter types.
     */
    private String queueCode;
    /**
     * Replaced only when a response carries a non-empty list, so an older set of queue types is
     * kept when later responses have none.
     */
    private List<WaitQueueListRM.QueueType> shopQueueSettings;
    /**
     * The next page to request. It is reset to 1 by refreshWaitList and increased only after a
     * successful response, so a failed page is asked for again on retry.
     */
    private int pageIndex;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_list);
    }

    @Override
    protected void initData() {
        setTitle("排队");
        setRightButton("", R.drawable.ic_t_scan);
        searchEdit = (EditText) bodyView.findViewById(R.id.et_content);
        bodyView.findViewById(R.id.iv_clean).setOnClickListener(this);
        bodyView.findViewById(R.id.btn_add).setOnClickListener(this);
        bodyView.findViewById(R.id.ll_filter).setOnClickListener(this);
        queueCountText = (TextView) bodyView.findViewById(R.id.tv_persons);
        searchEdit.setHint("输入排队号");
        queueAdapter = new WaitListAdapter(this);
        recyclerView = (XRecyclerView) bodyView.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(queueAdapter);
        // Load-more stays off until a response shows that another page may exist.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(true);
        emptyView = bodyView.findViewById(R.id.rl_empty);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh starts again at page 1 and cancels any request still running.
                refreshWaitList(false, true);
            }

            @Override
            public void onLoadMore() {
                // Does not reset pageIndex, so this asks for the page after the last one that
                // loaded.
                loadWaitList(false);
            }
        });
        bindSearchListeners();
        // The body stays hidden until the first successful response calls setBodyVisible(true).
        setBodyVisible(false);
        refreshWaitList(true, false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any change in scroll state, including the start of a drag, closes the soft
                // keyboard.
                KeyboardUtil.hideKeyboard(WaitListActivity.this);
            }
        });
        queueAdapter.setOnItemClickListener(new BaseCallbacks.ItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                WaitQueueListRM.WaitQueue item = queueAdapter.getItem(position);
                // Items whose getIsAbolish() returns 2 do not open the detail screen; the others
                // pass request code 771 so that onActivityResult can refresh after an OK result.
                if (item.getIsAbolish() != 2)
                    WaitDetailActivity.start(WaitListActivity.this, item.getId(), 771);
            }
        });
    }

    private void bindSearchListeners() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString().trim();
                // Empties the list at once when the box is cleared, so old rows are not shown
                // while the new request runs.
                if (TextUtils.isEmpty(text) || " ".equals(text)) {
                    queueAdapter.clearData();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit reloads page 1 and cancels the request before it, so only the reply
                // for the latest text is requested.
                refreshWaitList(false, true);
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if ((actionId == EditorInfo.IME_ACTION_SEND)
                        || (actionId == EditorInfo.IME_ACTION_DONE)
                        || (keyEvent != null && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode() && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                    // Hides the keyboard on send, done or Enter key-down; the search itself
                    // already ran from the text watcher.
                    KeyboardUtil.hideKeyboard(WaitListActivity.this);
                }
                // Returning false lets the default handling of the editor action go on.
                return false;
            }
        });
    }

    @Override
    public void onRetry() {
        // Retries at the current pageIndex, which is still the page that failed because it only
        // increases on success.
        setLoading(true);
        loadWaitList(false);
    }

    @Override
    protected void onRightButtonClick() {
        ScanCodeActivity.launchWithoutResult(this);
    }

    /**
     * 获取列表
     */
    private void loadWaitList(boolean cancelRunning) {
        // Cancels the request in flight only when asked, so load-more and retry do not abort a
        // running refresh.
        if (cancelRunning && waitListTask != null && !waitListTask.isCancelled()) {
            waitListTask.cancel(true);
        }
        String searchText = searchEdit.getText().toString().trim();
        waitListTask = WaitApi.waitQueueList(this, queueCode, queueMode, searchText, pageIndex, new ResultCallback<WaitQueueListResult>() {
            @Override
            public void onResult(WaitQueueListResult response, int state) {
                // These steps run for every reply, failed or not, so the loading state and the
                // toast always follow the last response.
                setLoading(false);
                showToast(response.getMsg());
                recyclerView.b();
                recyclerView.a();
                if (response.isOK()) {
                    setBodyVisible(true);
                    handleState(response.getStatus());
                    // Shows the total count reported by the server, not the number of rows loaded
                    // so far.
                    queueCountText.setText("等候号数" + response.getData().getTotalCount());
                    if (!ListUtils.isEmpty(response.getData().getShopQueueSettings())) {
                        shopQueueSettings = response.getData().getShopQueueSettings();
                    }
                    // Page 1 replaces the rows and later pages add to them, so a refresh never
                    // stacks on stale rows.
                    if (pageIndex == 1)
                        queueAdapter.setData(response.getData().getQueueList());
                    else
                        queueAdapter.addData(response.getData().getQueueList());
                    pageIndex++;
                    // A page of 10 or more rows turns load-more on. For example, 10 rows on page 1
                    // leave pageIndex at 2 with load-more on, while 7 rows turn it off.
                    if (!ListUtils.isEmpty(response.getData().getQueueList()) && response.getData().getQueueList().size() >= 10) {
                        recyclerView.setLoadingMoreEnabled(true);
                    } else {
                        recyclerView.setLoadingMoreEnabled(false);
                    }
                } else {
                    // A failed later page leaves the loaded rows as they are; only a failed first
                    // page with a non-zero status changes the screen state.
                    if (pageIndex == 1 && response.getStatus() != 0) {
                        handleState(response.getStatus());
                    }
                }
            }
        });
    }

    /**
     * 刷新排队列表
     */
    public void refreshWaitList(boolean showDialog, boolean isClearData) {
        // Every refresh starts from the first page; showDialog only controls the loading indicator
        // and isClearData is passed on as the cancel flag.
        pageIndex = 1;
        if (showDialog)
            setLoading(true);
        loadWaitList(isClearData);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_add:
                WaitAddPopupActivity.start(WaitListActivity.this, 769);
                break;
            case R.id.ll_filter:
                showFilterPopup();
                break;
            case R.id.iv_clean:
                // Clearing the text already starts a refresh through the text watcher, and the
                // call below cancels that request and shows the loading indicator.
                searchEdit.setText("");
                refreshWaitList(true, true);
                break;
        }
    }

    private void showFilterPopup() {

        View wait_cate_view =
                getLayoutInflater().inflate(
                        R.layout.layout_wait_cate_popupwindow,
                        null);
        ListView lv = (ListView) wait_cate_view.findViewById(R.id.lv_list);
        final QueueTypeAdapter adapter = new QueueTypeAdapter(this);
        adapter.setData(shopQueueSettings);
        lv.setAdapter(adapter);
        // The popup shows at most 4 rows and the list scrolls past that.
        int count = adapter.getCount();
        if (count > 4) {
            count = 4;
        }

        // The height is the y138 dimension times the capped row count, so 6 queue types give 4
        // rows of height and 0 types give a height of 0.
        final PopupWindow popupWindow = new PopupWindow(wait_cate_view,
                getResources().getDimensionPixelOffset(
                        R.dimen.x540),
                getResources().getDimensionPixelOffset(
                        R.dimen.y138)
                        * count);

        popupWindow.setBackgroundDrawable(new ColorDrawable(
                Color.WHITE));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.showAsDropDown(bodyView.findViewById(R.id.ll_filter), 0, getResources().getDimensionPixelOffset(
                R.dimen.y2));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WaitQueueListRM.QueueType queueType = adapter.getItem(position);
                // Type 1 clears the code with mode 0, type 2 clears the code with mode 1, and any
                // other type filters by its own code with mode 0.
                if (queueType.getMyType() == 1) {
                    queueCode = "";
                    queueMode = 0;
                } else if (queueType.getMyType() == 2) {
                    queueCode = "";
                    queueMode = 1;
                } else {
                    queueCode = queueType.getCode();
                    queueMode = 0;
                }
                // Any new filter reloads from page 1 and cancels the earlier request.
                refreshWaitList(true, true);
                popupWindow.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK leave the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 769:
                    refreshWaitList(true, true);
                    break;
                // Codes 770 and 771 share the same branch and reload the list from page 1.
                case 770:
                case 771:
                    refreshWaitList(true, true);
                    break;
            }
        }
    }
}
