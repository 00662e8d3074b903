/*
 * Shows one dining table's details and the actions allowed on it. initData first renders the copy
 * cached in FloorManager. lazyLoad and onRetry then fetch fresh detail by alias through TableApi.
 * A successful fetch, clean or split passes its data to updateTable, which stores the table in
 * FloorManager, notifies the host's TableStateListener and re-renders. showTableInfo and
 * updateActionButtons both branch on the table's use state: states 100 and 102 offer only opening,
 * and other states show the dinner panel with merge, split, transfer and clean buttons. Merge and
 * transfer hand off to TableListActivity with list types 1 and 2.
 */
package com.solririo.erp.employee.table;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.activity.TableListActivity;
import com.solririo.erp.employee.activity.TableOpenActivity;
import com.solririo.erp.employee.api.result.TableDetailResult;
import com.solririo.erp.employee.api.service.TableApi;
import com.solririo.erp.employee.dialog.HintDialog;
import com.solririo.erp.employee.event.TableFoodChangeEvent;
import com.solririo.erp.employee.event.TableStateEvent;
import com.solririo.erp.employee.models.TableItem;
import com.solririo.erp.employee.net.ResultCallback;
import com.solririo.erp.employee.session.FloorManager;
import com.solririo.module.base.basic.BaseFragment;
import com.solririo.module.base.util.MoneyFormat;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TableDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read from the arguments in onCreate. It is used for the FloorManager lookup and for the
     * merge, transfer, clean and split requests, while opening uses table.getId() instead.
     */
    private int tableId;
    /**
     * The only key sent with the detail request in loadTableDetail.
     */
    private String tableAlias;

    /**
     * The host activity, set in onAttach and cleared in onDetach; updateTable skips the callback
     * while it is null.
     */
    private TableStateListener stateListener;
    /**
     * Null until FloorManager holds the table or a request returns data; while it is null the body
     * stays hidden.
     */
    private TableItem table;

    private TextView tvTableNum;
    private TextView tvArea;
    private TextView tvPersons;
    private TextView tvSitPersons;
    private TextView tvCombineDesc;

    private TextView tvReceivable;
    private TextView tvActualPrice;
    private TextView tvDinnerTime;
    private TextView tvOpenUser;
    private LinearLayout llTableLogs;

    /**
     * Both values go into the arguments bundle so onCreate can read them back, including after the
     * system recreates the fragment.
     */
    public static TableDetailFragment newInstance(int tableId, String tableAlias) {
        TableDetailFragment fragment = new TableDetailFragment();
        Bundle args = new Bundle();
        args.putInt("arg_table_id", tableId);
        args.putString("arg_table_alias", tableAlias);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, tableId stays 0 and tableAlias stays null.
        if (getArguments() != null) {
            tableId = getArguments().getInt("arg_table_id");
            tableAlias = getArguments().getString("arg_table_alias");
        }
        // Subscribes the two @Subscribe methods below to the default EventBus.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    protected String getPageName() {
        return "F桌台信息";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_table_detail;
    }

    @Override
    protected void initData() {
        tvTableNum = bodyView.findViewById(R.id.tv_num);
        tvArea = bodyView.findViewById(R.id.tv_area);
        tvPersons = bodyView.findViewById(R.id.tv_persons);
        tvSitPersons = bodyView.findViewById(R.id.tv_site_persons);
        tvCombineDesc = bodyView.findViewById(R.id.tv_combine_desc);

        tvReceivable = bodyView.findViewById(R.id.tv_price_value);
        tvActualPrice = bodyView.findViewById(R.id.tv_price_value2);
        tvDinnerTime = bodyView.findViewById(R.id.tv_dinner_time_value);
        tvOpenUser = bodyView.findViewById(R.id.tv_open_user_value);
        llTableLogs = bodyView.findViewById(R.id.ll_table_logs_items);

        // The margins depend on the spacer's laid-out width, which is not known yet here, so they
        // are set from a layout listener.
        setupSpaceMargins();

        table = FloorManager.getInstance().findTableById(tableId);//根据餐台ID查询当前选中的台
        // Shows the cached entry at once; lazyLoad later replaces it with server data.
        showTableInfo();
    }

    //按占位视图宽度的一半设置价格和用餐信息的左右间距
    private void setupSpaceMargins() {
        final View space = bodyView.findViewById(R.id.v_space1);
        space.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first callback, so the margins are computed once per
                // registration. loadTableDetail registers a new listener after each successful
                // refresh.
                space.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The cast expects the parent to be a ConstraintLayout; null params are skipped.
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) tvReceivable.getLayoutParams();
                if (lp != null) {
                    // Integer half of the spacer width: a 40px spacer gives a 20px margin, and
                    // 41px also gives 20px.
                    lp.leftMargin = space.getWidth() / 2;
                    tvReceivable.setLayoutParams(lp);
                }

                lp = (ConstraintLayout.LayoutParams) tvActualPrice.getLayoutParams();
                if (lp != null) {
                    lp.rightMargin = space.getWidth() / 2;
                    tvActualPrice.setLayoutParams(lp);
                }

                lp = (ConstraintLayout.LayoutParams) tvDinnerTime.getLayoutParams();
                if (lp != null) {
                    lp.leftMargin = space.getWidth() / 2;
                    tvDinnerTime.setLayoutParams(lp);
                }

                lp = (ConstraintLayout.LayoutParams) tvOpenUser.getLayoutParams();
                if (lp != null) {
                    lp.rightMargin = space.getWidth() / 2;
                    tvOpenUser.setLayoutParams(lp);
                }
            }
        });
    }

    /**
     * 界面显示台的信息实体，没有就隐藏
     */
    private void showTableInfo() {
        // A null table hides the whole body and returns before updateActionButtons, so the action
        // buttons get no listeners.
        if (table == null) {
            setBodyVisible(false);
            return;
        }
        setBodyVisible(true);

        tvTableNum.setText(table.getTableId());
        tvArea.setText(table.getAreaName());
        tvPersons.setText(table.getSitNumber() + "人");
        tvSitPersons.setText(table.getPersons() + "人");

        // A null or empty list of combined table ids shows a dash.
        if (TextUtils.isEmpty(table.getTableIds())) {
            tvCombineDesc.setText("--");
        } else {
            tvCombineDesc.setText(table.getTableIds());
        }

        showBookingInfo();

        // The dinner panel appears for every use state except 100 and 102. The log panel is hidden
        // in both branches.
        if (table.getUseState() != 100
                && table.getUseState() != 102) {
            bodyView.findViewById(R.id.ll_table_dinner).setVisibility(View.VISIBLE);
            bodyView.findViewById(R.id.ll_table_logs).setVisibility(View.GONE);

            // A missing amount clears the text rather than keeping the previous value, because
            // this method re-runs on every update.
            if (table.getReceivable() == null) {
                tvReceivable.setText("");
            } else {
                tvReceivable.setText("￥" + MoneyFormat.format(table.getReceivable()));
            }

            if (table.getActualPrice() == null) {
                tvActualPrice.setText("");
            } else {
                tvActualPrice.setText("￥" + MoneyFormat.format(table.getActualPrice()));
            }

            tvDinnerTime.setText(table.getDinnerTime());
            // A null or empty employee name becomes an empty string.
            tvOpenUser.setText(TextUtils.isEmpty(table.getEmployee()) ? "" : table.getEmployee());
        } else {
            bodyView.findViewById(R.id.ll_table_dinner).setVisibility(View.GONE);
            bodyView.findViewById(R.id.ll_table_logs).setVisibility(View.GONE);
        }

        updateActionButtons();
    }

    /**
     * Fills the booking panel only when the use state is 102; for any other state it hides the
     * panel and changes nothing else.
     */
    private void showBookingInfo() {
        if (table.getUseState() != 102) {//隐藏预约信息
            bodyView.findViewById(R.id.ll_table_booking).setVisibility(View.GONE);
            return;
        }

        bodyView.findViewById(R.id.ll_table_booking).setVisibility(View.VISIBLE);

        TextView bookingType = bodyView.findViewById(R.id.tv_booking_type);
        // A payWay below 4 labels the booking as online (网上预约); 4 and above labels it as a phone
        // booking (电话预约).
        if (table.getPayWay() < 4) {
            bookingType.setText("网上预约");
        } else {
            bookingType.setText("电话预约");
        }

        TextView tvCustomerName = bodyView.findViewById(R.id.tv_customer_name);
        tvCustomerName.setText(table.getLinkMan());

        TextView tvCustomerTel = bodyView.findViewById(R.id.tv_customer_tel);
        tvCustomerTel.setText(table.getLinkMobile());

        TextView tvBookingTime = bodyView.findViewById(R.id.tv_booking_time);
        // orderCreateTime is taken as milliseconds since the epoch and formatted as two-digit
        // month and day with 24-hour time, in the device's default time zone.
        tvBookingTime.setText(new SimpleDateFormat("MM月dd日 HH:mm").format(new Date(table.getOrderCreateTime())));


        TextView tvBookingPersons = bodyView.findViewById(R.id.tv_booking_persons);
        tvBookingPersons.setText(table.getPersons() + "人");
    }

    /**
     * Listeners are set again on every render; setting the same listener again only replaces it.
     */
    private void updateActionButtons() {
        bodyView.findViewById(R.id.ll_open).setOnClickListener(this);
        bodyView.findViewById(R.id.ll_merge).setOnClickListener(this);
        bodyView.findViewById(R.id.ll_split).setOnClickListener(this);
        bodyView.findViewById(R.id.ll_swivel).setOnClickListener(this);
        bodyView.findViewById(R.id.ll_clean).setOnClickListener(this);

        // Uses the same state test as showTableInfo, so the dinner panel and the merge, split,
        // transfer and clean buttons always appear together.
        if (table.getUseState() != 100
                && table.getUseState() != 102) {
            bodyView.findViewById(R.id.ll_open).setVisibility(View.GONE);
            bodyView.findViewById(R.id.ll_merge).setVisibility(View.VISIBLE);
            bodyView.findViewById(R.id.ll_split).setVisibility(View.VISIBLE);
            bodyView.findViewById(R.id.ll_swivel).setVisibility(View.VISIBLE);
            bodyView.findViewById(R.id.ll_clean).setVisibility(View.VISIBLE);
        } else {
            bodyView.findViewById(R.id.ll_open).setVisibility(View.VISIBLE);
            bodyView.findViewById(R.id.ll_merge).setVisibility(View.GONE);
            bodyView.findViewById(R.id.ll_split).setVisibility(View.GONE);
            bodyView.findViewById(R.id.ll_swivel).setVisibility(View.GONE);
            bodyView.findViewById(R.id.ll_clean).setVisibility(View.GONE);
        }

        // Split needs a positive table group id and a state other than 110 or 112. For example,
        // group 3 in state 106 is enabled, while group 0 is disabled in any state.
        setButtonEnabled(R.id.ll_split, table.getTableGroupId() > 0
                && table.getUseState() != 110
                && table.getUseState() != 112);//是否可以拆台
        setButtonEnabled(R.id.ll_swivel, table.getUseState() != 110);//是否可以转台
        setButtonEnabled(R.id.ll_clean, table.getUseState() == 104);//是否可以清台
    }

    /**
     * A disabled button stays visible at half opacity and stops taking clicks.
     */
    private void setButtonEnabled(@IdRes int viewId, boolean enabled) {
        bodyView.findViewById(viewId).setEnabled(enabled);
        bodyView.findViewById(viewId).setAlpha(enabled ? 1.0f : 0.5f);
    }

    /**
     * Repeats the same detail fetch that lazyLoad performs.
     */
    @Override
    public void onRetry() {
        loadTableDetail();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_open://开台
                // For state 102 a confirmation dialog comes first. Only its supplied button
                // listener dismisses the dialog and starts opening.
                if (table.getUseState() == 102) {
                    HintDialog.createHint(getContext(), "该台已有预约，是否继续开台？", "",
                            new HintDialog.ButtonListener() {
                                @Override
                                public void onButtonClick(DialogInterface dialog, View view) {
                                    dialog.dismiss();
                                    TableOpenActivity.startOpen(getActivity(), table.getId());
                                }
                            }, null);
                } else {
                    TableOpenActivity.startOpen(getActivity(), table.getId());
                }
                break;
            case R.id.ll_merge://并台
                // List type 1 makes TableListFragment toggle tapped tables in TableGroupSelection,
                // starting from this table's id.
                TableListActivity.startFromFragment(this, 1, tableId,
                        260);
                break;
            case R.id.ll_split://拆台
                // Split and clean are sent to the server at once, with no confirmation step.
                splitTable();
                break;
            case R.id.ll_swivel://转台
                // List type 2 makes TableListFragment pick a single table through TableSelection.
                TableListActivity.startFromFragment(this, 2, tableId,
                        261);
                break;
            case R.id.ll_clean://清台
                cleanTable();
                break;
        }
    }

    /**
     * Delivered on the main thread. Returns before a table is loaded, or when the event names
     * another table or a state different from the one shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTableStateChange(TableStateEvent event) {
        if (table == null) {
            return;
        }

        if (event.getTableId() != table.getId() || event.getState() != table.getUseState()) {
            return;
        }

    }

    /**
     * Delivered on the main thread, and returns when no table is loaded yet or the event names
     * another table.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTableFoodChange(TableFoodChangeEvent event) {
        if (table == null) {
            return;
        }
        if (event.getTableId() != table.getId()) {
            return;
        }

    }

    //　加载桌台详情
    private void loadTableDetail() {
        // The status goes to handleState before the OK check, so it is reported on both success
        // and failure. On success a new one-shot listener recomputes the margins at the next
        // layout pass.
        setLoading(true);
        TableApi.tableDetail(getContext(), tableAlias, new ResultCallback<TableDetailResult>() {
            @Override
            public void onResult(TableDetailResult result, int code) {
                setLoading(false);
                handleState(result.getStatus());
                if (result.isOK()) {
                    updateTable(result.getData());
                    setupSpaceMargins();
                } else {
                    showToast(result.getMsg());
                }
            }
        });
    }

    private void cleanTable() {
        setLoading(true);
        // The server message is shown whatever the outcome; only a successful result carrying data
        // changes the table.
        TableApi.tableClean(getContext(), tableId, new ResultCallback<TableDetailResult>() {
            @Override
            public void onResult(TableDetailResult result, int code) {
                setLoading(false);
                showToast(result.getMsg());
                if (result.isOK()) {
                    updateTable(result.getData());
                }
            }
        });
    }

    /**
     * A null payload keeps the current table. Otherwise FloorManager is updated before the host is
     * notified, so a listener that re-reads FloorManager, as TableListFragment.refreshList does,
     * sees the new state.
     */
    private void updateTable(TableItem data) {
        if (data != null) {
            table = data;
            FloorManager.getInstance().updateTable(table);
            if (stateListener != null) {
                stateListener.onTableStateChanged();
            }
            showTableInfo();
        }
    }

    /**
     * Follows the same flow as cleanTable, sending tableId to the split endpoint.
     */
    private void splitTable() {
        setLoading(true);
        TableApi.tableSplit(getContext(), tableId, new ResultCallback<TableDetailResult>() {
            @Override
            public void onResult(TableDetailResult result, int code) {
                setLoading(false);
                showToast(result.getMsg());
                if (result.isOK()) {
                    updateTable(result.getData());
                }
            }
        });

    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // The first server fetch, made after initData has shown the cached copy.
        loadTableDetail();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws a RuntimeException at attach time when the host does not implement
        // TableStateListener, so an attached fragment always has a host to notify.
        if (context instanceof TableStateListener) {
            stateListener = (TableStateListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement mOnTableStateListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that responses arriving after detach do not call the old host.
        stateListener = null;
    }

    /**
     * Implemented by the host activity, and called after each accepted update from a fetch, clean
     * or split.
     */
    public interface TableStateListener {
        void onTableStateChanged();
    }
}
