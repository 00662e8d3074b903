/*
 * Searches foods by text for one table and lists the results with the quantities already held in
 * that table's request cart. Each change to the input cancels any running search and starts a new
 * one for the trimmed text. Results get their counts from FoodRequestCart before they reach
 * ShopFoodAdapter. Between registering in onCreate and unregistering in onDestroy, the activity
 * receives FoodOrderEvents and refreshes the matching rows when an event is for its own table.
 */
package com.solririo.erp.employee.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.adapter.ShopFoodAdapter;
import com.solririo.erp.employee.api.result.FoodSearchResult;
import com.solririo.erp.employee.api.service.FoodApi;
import com.solririo.erp.employee.decoration.LinearDividerDecoration;
import com.solririo.erp.employee.event.FoodOrderEvent;
import com.solririo.erp.employee.models.ShopFoodsDTO;
import com.solririo.erp.employee.models.ShopFoodsNorms;
import com.solririo.erp.employee.net.HttpRequestTask;
import com.solririo.erp.employee.net.ResultCallback;
import com.solririo.erp.employee.session.FoodRequestCart;
import com.solririo.module.base.basic.BaseActivity2;
import com.solririo.module.base.util.KeyboardUtil;
import com.solririo.module.base.util.ListUtils;
import com.zbar.lib.ScanCodeActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FoodSearchActivity extends BaseActivity2 {

    private RecyclerView resultList;
    private int tableId;
    private ShopFoodAdapter adapter;
    private HttpRequestTask searchTask;
    private EditText searchInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_food_search);

        // Registration here pairs with the unregister in onDestroy; onFoodOrder only receives
        // events between the two.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {

        setTitle("搜索菜品");
        setRightButton("", R.drawable.ic_t_scan);

        // A missing or non-positive table id closes the screen before any view or listener is set
        // up.
        tableId = getIntent().getIntExtra("arg_table_id", 0);
        if (tableId <= 0) {
            finish();
            return;
        }
        // The message belongs to the empty state (1), the state showFoodResults sets when the result
        // list is empty.
        showStatusMessage(2, "未找到相关信息，请检查后重新输入");

        bodyView.findViewById(R.id.iv_clean).setOnClickListener(this);
        resultList = (RecyclerView) bodyView.findViewById(R.id.rv_list);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultList.addItemDecoration(new LinearDividerDecoration(activity, LinearLayoutManager.VERTICAL));
        // The adapter gets the table id as well as the activity.
        adapter = new ShopFoodAdapter(this, tableId);
        resultList.setAdapter(adapter);

        searchInput = (EditText) bodyView.findViewById(R.id.et_content);
        searchInput.setHint("输入菜品");
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the field clears the list right away. afterTextChanged still calls
                // searchFood with the empty key, which only cancels a running request.
                String key = s.toString().trim();
                if (TextUtils.isEmpty(key) || " ".equals(key)) {
                    adapter.clearData();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString().trim();
                searchFood(key);
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On send, done or an Enter key press the keyboard is hidden. Returning false
                // leaves the action to the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || event != null
                        && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    KeyboardUtil.hideKeyboard(FoodSearchActivity.this);
                }
                return false;
            }
        });

        // Any change in the list's scroll state hides the keyboard.
        resultList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                KeyboardUtil.hideKeyboard(FoodSearchActivity.this);
            }
        });
    }

    /**
     * The task is kept so the next change can cancel it before its response arrives. The response
     * status is passed to handleState before the OK check, and a failed response shows its message
     * as a toast.
     */
    private void searchFood(String key) {
        // Any running request is cancelled; an empty key sends nothing.
        if (searchTask != null && !searchTask.isCancelled()) {
            searchTask.cancel(true);
        }
        if (!TextUtils.isEmpty(key)) {
            searchTask = FoodApi.foodSearch(this, key, new ResultCallback<FoodSearchResult>() {
                @Override
                public void onResult(FoodSearchResult commResult, int statusCode) {
                    handleState(commResult.getStatus());
                    if (commResult.isOK()) {
                        showFoodResults(commResult.getData());
                    } else {
                        showToast(commResult.getMsg());
                    }
                }
            });
        }
    }

    /**
     * An empty or null result clears the list and sets state 1.
     */
    private void showFoodResults(List<ShopFoodsDTO> foods) {
        if (ListUtils.isEmpty(foods)) {
            adapter.clearData();
            handleState(1);
        } else {
            for (ShopFoodsDTO food : foods) {
                if (ListUtils.isEmpty(food.getNorms())) {
                    // A food without norms is looked up in the cart with norm id -1 and its count
                    // is stored on the food. For a food with norms, each norm gets its own cart
                    // count.
                    food.setMyOrderCount(FoodRequestCart.getInstance().getItemCount(tableId, food.getId(), -1));
                } else {
                    for (ShopFoodsNorms n : food.getNorms()) {
                        n.setMyOrderCount(FoodRequestCart.getInstance().getItemCount(tableId, food.getId(), n.getId()));
                    }
                    food.updateOrderCount();
                }
            }
            adapter.setData(foods);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The id is read again from the launching intent, not from the bundle written in
        // onSaveInstanceState.
        tableId = getIntent().getIntExtra("arg_table_id", 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("arg_table_id", tableId);
    }

    @Override
    protected void onRightClick() {
        // The right title button opens the scanner without waiting for a result.
        ScanCodeActivity.launchWithoutResult(this);
    }

    @Override
    public void onRetry() {
        // Retry resets the state to 1 and searches again with the current trimmed input.
        handleState(1);
        searchFood(searchInput.getText().toString().trim());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_clean:
                // Setting empty text also fires the text watcher, so the list is cleared there too
                // and any running search is cancelled.
                searchInput.setText("");
                adapter.clearData();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFoodOrder(FoodOrderEvent event) {
        if (tableId == event.getTableId()) {
            List<ShopFoodsDTO> foods = adapter.getFoodsById(event.getFoodId());
            if (!ListUtils.isEmpty(foods)) {
                for (int i = 0; i < foods.size(); i++) {
                    foods.get(i).setOrderCount(event.getNormsId(), event.getCount());
                    adapter.refreshItemById(foods.get(i).getId());
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * The table id goes under arg_table_id, which initData requires to be positive.
     */
    public static void start(Context activity, int tableId) {
        Intent intent = new Intent(activity, FoodSearchActivity.class);
        intent.putExtra("arg_table_id", tableId);
        activity.startActivity(intent);
    }
}
