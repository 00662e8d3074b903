/*
 * Lists tables by floor in a ViewPager and, depending on a mode number in the intent, lets the
 * user pick tables to merge, a target to move to, or a table to assign to a consume code, an order
 * or a queue number. loadTables puts every floor into FloorManager before the pager is built, and
 * each floor's page is a TableListFragment given the mode and source table id. The picks live in
 * the TableGroupSelection, TableSelection and SelectedTable singletons, which the confirm button
 * reads and onDestroy clears according to the mode. Each confirm action calls a server API and on
 * success sets RESULT_OK and finishes; some also open TableDetailActivity for the resulting table.
 */
package com.solririo.erp.employee.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.api.result.OrderConfirmResult;
import com.solririo.erp.employee.api.result.TableDetailResult;
import com.solririo.erp.employee.api.result.TableListResult;
import com.solririo.erp.employee.api.service.PrebookApi;
import com.solririo.erp.employee.api.service.TableApi;
import com.solririo.erp.employee.event.TableChangeEvent;
import com.solririo.erp.employee.models.TableItem;
import com.solririo.erp.employee.net.ResultCallback;
import com.solririo.erp.employee.session.FloorManager;
import com.solririo.erp.employee.session.SelectedTable;
import com.solririo.erp.employee.session.TableGroupSelection;
import com.solririo.erp.employee.session.TableSelection;
import com.solririo.erp.employee.table.TableListFragment;
import com.solririo.module.base.basic.BaseActivity2;
import com.solririo.module.base.basic.BasePagerAdapter;
import com.solririo.module.base.util.ListUtils;
import com.solririo.module.base.view.PagerSlidingTabStrip;
import com.zbar.lib.ScanCodeActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public class TableListActivity extends BaseActivity2 implements PagerSlidingTabStrip.OnPageTabClickListener {

    protected PagerSlidingTabStrip tabStrip;
    protected ViewPager pager;
    protected BasePagerAdapter adapter;

    // 1 并台, 2 转台, 3 按消费码分配, 4 按订单分配, 5 按排队号分配
    private int type;
    /**
     * Source table for merge and move; it is also handed to every page fragment.
     */
    private int tableId;
    /**
     * orderId and queueId are sent together to tableOpen; each launcher sets only its own extra,
     * leaving the other at 0.
     */
    private int orderId;
    private int queueId;
    /**
     * Consume code sent by confirmPrebook in mode 3; null in other modes.
     */
    private String consumeCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_list);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Refills the mode and ids after a restore by reading the launching intent again.
        readArguments();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same keys as the intent extras.
        outState.putInt("arg_type", type);
        outState.putInt("arg_table_id", tableId);
        outState.putInt("arg_order_id", orderId);
        outState.putInt("arg_queue_id", queueId);
        outState.putString("arg_consume_code", consumeCode);
    }

    private void readArguments(){
        // Missing extras become 0, or null for the code; type 0 falls to the default branch in
        // initData, which hides the confirm button.
        type = getIntent().getIntExtra("arg_type", 0);
        tableId = getIntent().getIntExtra("arg_table_id", 0);
        orderId = getIntent().getIntExtra("arg_order_id", 0);
        queueId = getIntent().getIntExtra("arg_queue_id", 0);
        consumeCode = getIntent().getStringExtra("arg_consume_code");
    }

    @Override
    protected void initData() {
        setTitleText("桌台列表");
        // The scan button is shown by default; modes 3 to 5 pass -1 in place of the icon.
        setRightButton("", R.drawable.ic_t_scan);

        readArguments();

        Button confirmOp = (Button) rootView.findViewById(R.id.btn_ok);
        confirmOp.setOnClickListener(this);
        confirmOp.setVisibility(View.VISIBLE);
        // Modes 1 and 2 keep the list title; modes 3 to 5 share one label, retitle the screen and
        // clear SelectedTable before any page is loaded.
        switch (type){
            case 1:
                confirmOp.setText("确定并台");
                break;
            case 2:
                confirmOp.setText("确定转台");
                break;
            case 3:
                confirmOp.setText("确定分配");
                setTitleText("分配桌号");
                setRightButton("", -1);
                SelectedTable.getInstance().clear();
                break;
            case 4:
                confirmOp.setText("确定分配");
                setTitleText("分配桌号");
                setRightButton("", -1);
                SelectedTable.getInstance().clear();
                break;
            case 5:
                confirmOp.setText("确定分配");
                setTitleText("分配桌号");
                setRightButton("", -1);
                SelectedTable.getInstance().clear();
                break;
            default:
                // Any other mode only browses tables, so there is no confirm button.
                confirmOp.setVisibility(View.GONE);
                break;
        }

        loadTables();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // 刷新页面状态
        refreshFragments();
    }

    protected void initTabs(){
        // Guarded on tabStrip, so a later load such as onRetry reuses the existing pager and
        // adapter instead of building a second one.
        if(tabStrip == null) {
            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.pst_tabs);
            pager = (ViewPager) rootView.findViewById(R.id.vp_pager);
            adapter = createPagerAdapter();
            pager.setAdapter(adapter);
            tabStrip.setViewPager(pager);
            tabStrip.setPageTabClickListener(this);
            // No floors hides the strip; five or fewer set shouldExpand and more than five clear
            // it, so 5 floors expand and 6 do not.
            if(FloorManager.getInstance().getFloorCount() <= 0) {
                tabStrip.setVisibility(View.GONE);
            } else {
                tabStrip.setVisibility(View.VISIBLE);
                if(FloorManager.getInstance().getFloorCount() <= 5){
                    tabStrip.setShouldExpand(true);
                }else{
                    tabStrip.setShouldExpand(false);
                }
            }
        }
    }

    protected BasePagerAdapter createPagerAdapter(){
        return new TableListPagerAdapter(getSupportFragmentManager());
    }

    @Override
    public void onTabClick(int position, View view) {
        // A tap past the adapter's count shows a toast instead of switching pages.
        if(pager.getAdapter().getCount() <= position){
            showToast("select others");
        }else{
            pager.setCurrentItem(position);
        }
    }

    @Override
    public void onRetry() {
        loadTables();
    }

    private void refreshFragments(){
        if(adapter != null){
            Fragment currFragment = adapter.getCurrentFragment();
            if(currFragment != null && currFragment instanceof TableListFragment){
                ((TableListFragment)currFragment).refreshList();
            }
        }
    }

    /**
     * 加载桌台列表
     */
    private void loadTables(){
        setLoading(true);
        TableApi.loadTables(this, 0, new ResultCallback<TableListResult>() {

            @Override
            public void onResult(TableListResult result, int i) {
                setLoading(false);
                if(result.isOK()){
                    // An empty floor list is passed to handleState as 2 and the pager is not
                    // built.
                    if(ListUtils.isEmpty(result.getData())){
                        handleState(2);
                    }else{
                        // Floors go into FloorManager first because the adapter reads its page
                        // count and titles from there.
                        FloorManager.getInstance().setFloors(result.getData());
                        initTabs();
                        refreshFragments();
                    }

                    // In merge mode the source table is selected in TableGroupSelection after
                    // every successful load, even when the list was empty.
                    if(type == 1){
                        TableGroupSelection.getInstance().selectTable(tableId);
                    }
                }else{
                    handleState(result.getStatus());
                    showToast(result.getMsg());
                }
            }
        });
    }

    @Override
    protected void onScanClick() {
        startActivity(new Intent(this, ScanCodeActivity.class));
    }


    @Override
    public void onClick(View view) {
        // The base class sees every click first; only btn_ok is handled here.
        super.onClick(view);
        switch (view.getId()){
            case R.id.btn_ok:
                // Mode 3 confirms a booking, modes 4 and 5 both open a table, and any other mode
                // ignores the button.
                switch (type){
                    case 1:
                        mergeTables();
                        break;
                    case 2:
                        changeTable();
                        break;
                    case 3:
                        confirmPrebook();
                        break;
                    case 4:
                    case 5:
                        openTables();
                        break;
                }
                break;
        }
    }

    /**
     * 并台
     */
    private void mergeTables(){
        // The ids to merge come as comma-separated text from TableGroupSelection; empty text stops
        // before any request is made.
        String tableIds = TableGroupSelection.getInstance().getUnsavedIdsCsv();
        if(TextUtils.isEmpty(tableIds)){
            showToast("请选择要并的桌台");
        }else{
            setLoading(true);
            // The group id is sent with the source table and the picked ids.
            int groupId = TableGroupSelection.getInstance().getGroupIdForSelection();
            TableApi.tableMerge(this, tableId, tableIds, groupId, new ResultCallback<TableDetailResult>() {
                @Override
                public void onResult(TableDetailResult result, int i) {
                    setLoading(false);
                    showToast(result.getMsg());
                    if(result.isOK()) {
                        // The returned table replaces its FloorManager entry before the caller
                        // gets RESULT_OK.
                        FloorManager.getInstance().updateTable(result.getData());
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * 转台
     */
    private void changeTable(){
        // final so the callback can read it; an id of 0 or less means no target was picked.
        final int targetId = TableSelection.getInstance().getSelectedId();
        if(targetId <= 0){
            showToast("请选择要换的桌台");
        }else{
            setLoading(true);
            TableApi.tableChange(this, tableId, targetId, new ResultCallback<TableDetailResult>() {
                @Override
                public void onResult(TableDetailResult result, int i) {
                    setLoading(false);
                    showToast(result.getMsg());
                    if(result.isOK()) {
                        // In the cache the target first takes over the source table's use state,
                        // then the returned table is stored.
                        TableItem sourceItem = FloorManager.getInstance().findTableById(tableId);
                        TableItem targetItem = FloorManager.getInstance().findTableById(targetId);
                        targetItem.setUseState(sourceItem.getUseState());
                        FloorManager.getInstance().updateTable(result.getData());
                        // TableDetailActivity finishes when an event's source id matches its own
                        // table.
                        EventBus.getDefault().post(new TableChangeEvent(tableId, targetId));
                        // The target's alias is read from the cache after the update above.
                        TableDetailActivity.startDetail(TableListActivity.this,
                                FloorManager.getInstance().findTableById(targetId).getTableAlias());
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * 开台
     */
    private void openTables(){
        // An id of 0 or less means nothing is picked.
        int selTableId = SelectedTable.getInstance().getSelectedId();
        if(selTableId <= 0){
            showToast("请选择要分配的桌台");
        }else{
            setLoading(true);
            // -1 goes where TableOpenActivity passes the diner count, together with the order and
            // queue ids; in mode 4 queueId is 0 and in mode 5 orderId is 0.
            TableApi.tableOpen(this, selTableId, -1, orderId, queueId, new ResultCallback<TableDetailResult>() {
                @Override
                public void onResult(TableDetailResult result, int i) {
                    setLoading(false);
                    showToast(result.getMsg());
                    if(result.isOK()) {
                        FloorManager.getInstance().updateTable(result.getData());
                        // This is reached only from modes 4 and 5, so mode 4 goes on to the new
                        // table's detail screen and mode 5 only returns.
                        if(type == 3 || type == 4){
                            TableDetailActivity.startDetail(TableListActivity.this,
                                    result.getData().getTableAlias());
                        }
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * 确认预订订单并分配桌号
     */
    private void confirmPrebook() {
        int selTableId = SelectedTable.getInstance().getSelectedId();
        if (selTableId <= 0) {
            showToast("请选择要分配的桌台");
        } else {
            setLoading(true);
            // The booking is confirmed by consume code and picked table; unlike the other actions,
            // FloorManager is not updated here.
            PrebookApi.prebookOrderConfirm(this, consumeCode, selTableId, new ResultCallback<OrderConfirmResult>() {
                @Override
                public void onResult(OrderConfirmResult result, int i) {
                    setLoading(false);
                    showToast(result.getMsg());
                    if (result.isOK()) {
                        // The detail screen is opened by the alias in the confirm result, and the
                        // caller gets RESULT_OK with arg_state 0.
                        TableDetailActivity.startDetail(TableListActivity.this, result.getData().getTableAlias());
                        Intent data = new Intent();
                        data.putExtra("arg_state", 0);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; each mode clears the selection singleton it used, and mode 0
        // touches none.
        switch (type){
            case 2:
                TableSelection.getInstance().clear();
                break;
            case 1:
                TableGroupSelection.getInstance().clearAll();
                break;
            case 3:
            case 4:
            case 5:
                SelectedTable.getInstance().reset();
                break;
        }
    }

    /**
     * Sets only the type and the table id, so order, queue and code keep their defaults.
     */
    public static void startFromFragment(Fragment fragment, int type, int tableId, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), TableListActivity.class);
        intent.putExtra("arg_type", type);
        intent.putExtra("arg_table_id", tableId);
        fragment.startActivityForResult(intent, requestCode);
    }


    /**
     * 为订单分配桌号
     */
    public static void startForOrder(Activity activity, int orderId, int requestCode){
        Intent intent = new Intent(activity, TableListActivity.class);
        intent.putExtra("arg_order_id", orderId);
        intent.putExtra("arg_type", 4);
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * 按消费码分配桌号
     */
    public static void startForConsume(Activity activity, String consumeCode, int requestCode){
        Intent intent = new Intent(activity, TableListActivity.class);
        intent.putExtra("arg_consume_code", consumeCode);
        intent.putExtra("arg_type", 3);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 为排队号分配桌号
     */
    public static void startForQueue(Activity activity, int queueId, int requestCode){
        Intent intent = new Intent(activity, TableListActivity.class);
        intent.putExtra("arg_queue_id", queueId);
        intent.putExtra("arg_type", 5);
        activity.startActivityForResult(intent, requestCode);
    }



    /**
     * One page per FloorManager floor; the count is read once, when the adapter is created.
     */
    class TableListPagerAdapter extends BasePagerAdapter{

        private int pageCount = FloorManager.getInstance().getFloorCount();
        /**
         * Keyed by floor id, so asking again for a floor's page returns the same
         * TableListFragment.
         */
        private HashMap<Integer, Fragment> fragments = new HashMap<>();

        public TableListPagerAdapter(FragmentManager fm) {
            super(fm, null);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position with no floor gets a placeholder title.
            return FloorManager.getInstance().getFloor(position) == null ? "未知"
                    : FloorManager.getInstance().getFloor(position).getName();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // A position with no floor gets an uncached fragment for floor id 0.
            if(FloorManager.getInstance().getFloor(position) == null){
                fragment = TableListFragment.newInstance(0, type, tableId);
            }else{
                fragment = fragments.get(FloorManager.getInstance().getFloor(position).getId());
                if(fragment == null){
                    fragment = TableListFragment.newInstance(FloorManager.getInstance().getFloor(position).getId(), type, tableId);
                    fragments.put(FloorManager.getInstance().getFloor(position).getId(), fragment);
                }
            }
            return fragment;
        }
    }
}
