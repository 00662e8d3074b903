/*
 * Opens a table for a chosen number of diners. initData looks the table up in FloorManager by the
 * id in the intent, fills the labels and seeds the diner count from the seat count; the minus and
 * plus buttons change it by one, never below 1. Submitting sends the count to TableApi.tableOpen,
 * stores the returned table in FloorManager, starts FoodListActivity for the new order, posts a
 * TableStateEvent and finishes.
 */
package com.solririo.erp.employee.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.api.result.TableDetailResult;
import com.solririo.erp.employee.api.service.TableApi;
import com.solririo.erp.employee.event.TableStateEvent;
import com.solririo.erp.employee.models.TableItem;
import com.solririo.erp.employee.net.ResultCallback;
import com.solririo.erp.employee.session.FloorManager;
import com.solririo.erp.employee.session.UserSession;
import com.solririo.module.base.basic.BaseActivity2;

import org.greenrobot.eventbus.EventBus;

public class TableOpenActivity extends BaseActivity2 {

    private TextView tvNum;
    private TextView tvArea;
    private TextView tvPersons;
    private TextView tvSitePersons;
    private TextView tvCombineDesc;

    private EditText etPersons;

    /**
     * Looked up once in initData; submitOpen uses its id.
     */
    private TableItem table;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_open);
    }

    @Override
    protected void initData() {
        int tableId = getIntent().getIntExtra("arg_table_id", 0);
        table = FloorManager.getInstance().findTableById(tableId);
        // An id that FloorManager does not know closes the screen before any view is filled.
        if(table == null){
            finish();
        }else{
            setTitleText(table.getTableTitle());
            tvNum = (TextView) rootView.findViewById(R.id.tv_num);
            tvArea = (TextView) rootView.findViewById(R.id.tv_area);
            tvPersons = (TextView) rootView.findViewById(R.id.tv_persons);
            tvSitePersons = (TextView) rootView.findViewById(R.id.tv_site_persons);
            tvCombineDesc = (TextView) rootView.findViewById(R.id.tv_combine_desc);

            tvNum.setText(table.getTableId());
            tvArea.setText(table.getAreaName());
            // The seat number is joined to an empty string so setText gets text and not an int
            // resource id.
            tvPersons.setText("" + table.getSitNumber());
            tvSitePersons.setText("--");

            // The merge section is always hidden on this screen.
            rootView.findViewById(R.id.ll_merge_container).setVisibility(View.GONE);
            findViewById(R.id.btn_open).setOnClickListener(this);
            ((TextView)findViewById(R.id.tv_user_name)).setText(UserSession.getInstance().getUserName());

            rootView.findViewById(R.id.iv_sub).setOnClickListener(this);
            rootView.findViewById(R.id.iv_add).setOnClickListener(this);

            etPersons  = (EditText) rootView.findViewById(R.id.et_curr_persons);

            // Adds the seat number to the field's current value; with an empty field and 4 seats
            // it shows 4, and 0 seats shows 1.
            adjustPersons(table.getSitNumber());
        }
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.iv_sub:
                adjustPersons(-1);
                break;

            case R.id.iv_add:
                adjustPersons(1);
                break;

            case R.id.btn_open:
                submitOpen();
                break;
        }
    }

    /**
     * Adds delta to the current number (empty counts as 0) and keeps the result at 1 or
     * more. For example, "1" with -1 stays 1. The cursor moves to the end.
     */
    private void adjustPersons(int delta){
        int persons = !TextUtils.isEmpty(etPersons.getText().toString().trim()) ?
                Integer.parseInt(etPersons.getText().toString().trim()) : 0;
        persons += delta;
        persons = persons < 1 ? 1 : persons;
        String personCount = "" + persons;
        etPersons.setText("" + persons);
        etPersons.setSelection(personCount.length());
    }

    private int getPersons(){
        // Same parsing as adjustPersons but with no minimum, so an empty field gives 0.
        return !TextUtils.isEmpty(etPersons.getText().toString().trim()) ?
                Integer.parseInt(etPersons.getText().toString().trim()) : 0;
    }

    @Override
    public void onRetry() {
    }


    /**
     * 提交开台
     */
    private void submitOpen(){
        final int persons = getPersons();
        // The field can be typed into directly, so 0 or empty is rejected here even though the
        // buttons keep the count at 1 or more.
        if(persons <= 0){
            showToast("用餐人数不能小于1");
        }else{
            setLoading(true);
            // Order and queue ids go as 0; the typed count is sent as the diner number.
            TableApi.tableOpen(this, table.getId(), persons, 0, 0, new ResultCallback<TableDetailResult>() {
                @Override
                public void onResult(TableDetailResult result, int i) {
                    setLoading(false);
                    showToast(result.getMsg());
                    if(result.isOK()){
                        FloorManager.getInstance().updateTable(result.getData());
                        // FoodListActivity gets the table id and the order id from the response.
                        FoodListActivity.start(TableOpenActivity.this, table.getId(),
                                result.getData().getOrderId(), 514);
                        // Posted with the table id and 0 after the food list is started, just
                        // before this screen finishes.
                        EventBus.getDefault().post(new TableStateEvent(table.getId(), 0));
                        finish();
                    }
                }
            });
        }
    }

    public static void startOpen(Activity activity, int tableId){
        Intent intent = new Intent(activity, TableOpenActivity.class);
        intent.putExtra("arg_table_id", tableId);
        activity.startActivity(intent);
    }
}
