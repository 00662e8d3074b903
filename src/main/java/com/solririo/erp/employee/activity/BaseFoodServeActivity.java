/*
 * Shared base for screens that list a table's not-yet-served dishes and let the user pick some for
 * an action. initData resolves the table from the "arg_table_id" extra, wires the views, lets the
 * subclass adjust the adapter through setupAdapter, and then calls loadFoods. The subclass
 * supplies the button label and submitItems, which receives the selected items when the confirm
 * button is pressed. The adapter alone holds the selection state, and the select-all box is
 * re-derived from it on every row tap.
 */
package com.solririo.erp.employee.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.adapter.FoodSelectAdapter;
import com.solririo.erp.employee.api.result.ServeFoodListResult;
import com.solririo.erp.employee.api.service.FoodApi;
import com.solririo.erp.employee.models.ServeFoodItem;
import com.solririo.erp.employee.models.TableItem;
import com.solririo.erp.employee.net.ResultCallback;
import com.solririo.erp.employee.session.FloorManager;
import com.solririo.module.base.basic.BaseActivity2;
import com.solririo.module.base.basic.BaseCallbacks;
import com.solririo.module.base.util.ListUtils;

import java.util.List;

public abstract class BaseFoodServeActivity extends BaseActivity2 {
    /**
     * Set in initData; a missing table finishes the screen before any view is set up or any
     * request is made.
     */
    protected TableItem table;

    private FoodSelectAdapter foodAdapter;
    private TextView countText;
    private CheckBox selectAllCheckBox;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_remind_or_serve);
    }

    @Override
    public void onRetry() {
        // A retry re-runs the whole load, including the loading state and the count text.
        loadFoods();
    }

    @Override
    protected void initData() {
        // An absent extra gives id 0, which goes through findTableById like any other id; when no
        // table comes back, the early return keeps loadFoods from running with a null table.
        int tableId = getIntent().getIntExtra("arg_table_id", 0);
        table = FloorManager.getInstance().findTableById(tableId);
        if (table == null) {
            finish();
            return;
        }

        setTitle(table.getTableTitle());

        selectAllCheckBox = (CheckBox) bodyView.findViewById(R.id.cb_all);
        selectAllCheckBox.setOnClickListener(this);
        Button confirmBtn = (Button) bodyView.findViewById(R.id.btn_ok);
        confirmBtn.setOnClickListener(this);
        confirmBtn.setText(getActionTitle());
        countText = (TextView) bodyView.findViewById(R.id.tv_food_num);
        foodAdapter = new FoodSelectAdapter(this);
        recyclerView = (RecyclerView) bodyView.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(foodAdapter);
        foodAdapter.setOnItemClickListener(new BaseCallbacks.ItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // A tap flips that row's selection and then re-reads the select-all state from the
                // adapter, so the box unchecks as soon as any single row is deselected.
                foodAdapter.toggleSelection(position);
                selectAllCheckBox.setChecked(foodAdapter.isAllSelected());
            }
        });
        bodyView.findViewById(R.id.btn_ok).setOnClickListener(this);
        // setupAdapter runs after the adapter and listeners exist but before the first load, so a
        // subclass can configure the adapter before any data arrives.
        setupAdapter();
        loadFoods();
    }

    protected abstract void setupAdapter();

    protected abstract String getActionTitle();

    /**
     * 获取桌台要上的所有菜品item哟
     */
    protected void loadFoods() {
        setLoading(true);
        FoodApi.foodServeList(this, table.getId(), new ResultCallback<ServeFoodListResult>() {
            @Override
            public void onResult(ServeFoodListResult response, int state) {
                setLoading(false);
                // The reply status goes to handleState first; on success, a list that leaves the
                // adapter with no rows is then reported as state 1.
                handleState(response.getStatus());
                if (response.isOK()) {
                    // The displayed count is the sum of the item counts, not the number of rows:
                    // items with counts 2 and 3 show 5.
                    int foodCount = 0;
                    // An empty or null list clears rows left over from an earlier load, so a retry
                    // after everything has been served shows no rows and a count of 0.
                    if (ListUtils.isEmpty(response.getData())) {
                        foodAdapter.clearData();
                    } else {
                        for (ServeFoodItem item : response.getData()) {
                            foodCount += item.getCount();
                        }
                        foodAdapter.setData(response.getData());
                    }
                    updateCount(foodCount);
                    if (foodAdapter.getItemCount() <= 0) {
                        handleState(1);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cb_all:
                // The box's new checked state is applied to every row.
                foodAdapter.selectAll(selectAllCheckBox.isChecked());
                break;
            case R.id.btn_ok:
                List<ServeFoodItem> items = foodAdapter.getSelectedItems();
                // With nothing selected, a toast asks the user to pick dishes first and
                // submitItems is not called.
                if (ListUtils.isEmpty(items)) {
                    showToast("请先选择菜品");
                    return;
                }
                submitItems(items);
                break;
        }
    }

    protected abstract void submitItems(List<ServeFoodItem> items);

    private void updateCount(int count) {
        countText.setText("未上菜品(" + count + ")");
    }
}
