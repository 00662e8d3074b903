/*
 * Lists one area's tables in a two-column grid, filtered by use state, and the type argument
 * decides what a tap does. Type 0 opens TableDetailActivity, 1 toggles the table in
 * TableGroupSelection, 2 selects it in TableSelection, and 3 to 5 select it in SelectedTable.
 * Tables come from FloorManager's shared cache. Pull-to-refresh reloads all floors from TableApi
 * into that cache, while refreshList and the filter buttons reapply filterTables with the area,
 * the chosen states and tableId. stateSelection records which state codes are chosen, and
 * getSelectedStates turns it into the list passed to filterTables.
 */
package com.solririo.erp.employee.table;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.solririo.erp.employee.R;
import com.solririo.erp.employee.activity.TableDetailActivity;
import com.solririo.erp.employee.adapter.TableListAdapter;
import com.solririo.erp.employee.api.result.TableListResult;
import com.solririo.erp.employee.api.service.TableApi;
import com.solririo.erp.employee.models.TableItem;
import com.solririo.erp.employee.net.ResultCallback;
import com.solririo.erp.employee.session.FloorManager;
import com.solririo.erp.employee.session.SelectedTable;
import com.solririo.erp.employee.session.TableGroupSelection;
import com.solririo.erp.employee.session.TableSelection;
import com.solririo.module.base.basic.BaseCallbacks;
import com.solririo.module.base.basic.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableListFragment extends BaseFragment implements View.OnClickListener{

    private TableListAdapter adapter;
    private XRecyclerView recyclerView;
	/**
	 * Created on the first bindStateButtons call with all five filter codes off. It lives on the
	 * fragment instance, so a rebuilt view reuses it and only repaints the buttons.
	 */
	private HashMap<Integer,Boolean> stateSelection;
	private int areaId;
	private int type;
	/**
	 * Passed to filterTables with every filter; TableDetailFragment sends the id of the table that
	 * a merge or transfer starts from.
	 */
	private int tableId;

	/**
	 * type: 其中type决定click时执行什么动作: 0跳转详情, 1并台, 2转台
	 */
	public static TableListFragment newInstance(int areaId,int type,int tableId) {
        TableListFragment fragment = new TableListFragment();
        Bundle args = new Bundle();
        args.putInt("arg_data",areaId);
        args.putInt("arg_type",type);
		args.putInt("arg_table_id",tableId);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    protected String getPageName() {
        return "F桌台列表";
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_table_list;
    }
    
    @Override
    protected void initData() {
        // Missing arguments leave all three at 0, which means area 0 in detail mode.
        if (getArguments() != null) {
			areaId = getArguments().getInt("arg_data");
			type = getArguments().getInt("arg_type");
			tableId = getArguments().getInt("arg_table_id");
        }

        // For types 2–5 the state filter bar is hidden, so the preset below is the only filter in
        // effect.
        if(type == 2) {//转台
			bodyView.findViewById(R.id.tv_free_desc).setVisibility(View.VISIBLE);
			bodyView.findViewById(R.id.ll_table_state).setVisibility(View.GONE);
		} else if (type == 3
				|| type == 5
				|| type == 4) {
			bodyView.findViewById(R.id.tv_free_desc).setVisibility(View.VISIBLE);
			bodyView.findViewById(R.id.ll_table_state).setVisibility(View.GONE);
		}
        recyclerView = bodyView.findViewById(R.id.rv_list);
        // Both loading features stay off while the adapter is built; pull refresh alone is
        // switched back on at the end.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
		GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(manager);
        
        adapter = new TableListAdapter(getContext(),type);
		showStatusMessage(2, "暂无桌台");
		bindStateButtons();
		//设置选中状态
		if (type == 2
				|| type == 5
				|| type == 3
				|| type == 4) {
			stateSelection.put(100,true);
			if(type != 2) {
				stateSelection.put(102,true);
			}
		}
        // The first contents come from the cache without a network call. This fill happens before
        // the observer below is registered, so it does not pass through onChanged.
        adapter.setData(FloorManager.getInstance().filterTables(areaId, getSelectedStates(),tableId));
        recyclerView.setAdapter(adapter);

        // Pull refresh is enabled only once the adapter is attached.
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadTables();
            }
            @Override
            public void onLoadMore() {

            }
        });
        
        adapter.setOnItemClickListener(new BaseCallbacks.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Uses the position directly with adapter.getItem. The switch has no default, so
                // other types ignore taps.
                final TableItem bean = adapter.getItem(position);
                switch (type) {
                    case 0:
                        TableDetailActivity.startDetail(getContext(),bean.getTableAlias());
                        break;
                    case 2:
                        // Each selection call reports whether anything changed, and only then are
                        // all item views rebound.
                        if (TableSelection.getInstance().select(bean)) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case 1:
                        if (TableGroupSelection.getInstance().toggleTable(bean)) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
					case 3:
					case 4:
					case 5:
						if (SelectedTable.getInstance().select(bean)) {
							adapter.notifyDataSetChanged();
						}
						break;
                }
            }
        });
		// Only onChanged is overridden, so just full-set notifications switch between the empty
		// state (1, message set above) and the content state (0).
		adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				if(adapter.getItemCount()<=0){
					handleState(1);
				}else {
					handleState(0);
				}
			}
		});
	}

    /**
     * 下拉刷新时重新加载桌台
     */
    private void loadTables() {
        // Requests tables with argument 0, replaces the FloorManager floors and reapplies the
        // current filter. refreshComplete runs first so the pull indicator also stops on failure.
        TableApi.loadTables(getContext(), 0,new ResultCallback<TableListResult>() {
            @Override
            public void onResult(TableListResult result,int code) {
                recyclerView.refreshComplete();
                if (result.isOK()) {
					FloorManager.getInstance().setFloors(result.getData());
					adapter.setData(FloorManager.getInstance().filterTables(areaId, getSelectedStates(),tableId));
                } else {
                    showToast(result.getMsg());
                }
            }
        });
    }

    @Override
    public void onRetry() {
    }
    
    /**
     * Does nothing before initData has created the adapter. It re-reads FloorManager, so tables
     * written by TableDetailFragment.updateTable show up here.
     */
    public void refreshList() {
        if (adapter != null) {
            adapter.setData(FloorManager.getInstance().filterTables(areaId, getSelectedStates(),tableId));
        }
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // Only rebinds the current items; it neither refilters nor fetches.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {//状态筛选
			case R.id.ll_free:
			case R.id.ll_dining:
			case R.id.ll_booked:
			case R.id.ll_add_dish:
			case R.id.ll_waiting:
				toggleStateFilter(view);
				break;
		}
	}

    private void bindStateButtons() {
		// Each button's tag holds its state code, which the click handlers parse back: ll_free
		// 100, ll_dining 106, ll_booked 102, ll_add_dish 108 and ll_waiting 104.
		bodyView.findViewById(R.id.ll_free).setOnClickListener(this);
		bodyView.findViewById(R.id.ll_dining).setOnClickListener(this);
		bodyView.findViewById(R.id.ll_booked).setOnClickListener(this);
		bodyView.findViewById(R.id.ll_add_dish).setOnClickListener(this);
		bodyView.findViewById(R.id.ll_waiting).setOnClickListener(this);

		bodyView.findViewById(R.id.ll_free).setTag(100);
		bodyView.findViewById(R.id.ll_dining).setTag(106);
		bodyView.findViewById(R.id.ll_booked).setTag(102);
		bodyView.findViewById(R.id.ll_add_dish).setTag(108);
		bodyView.findViewById(R.id.ll_waiting).setTag(104);
		if (stateSelection == null) {
			stateSelection = new HashMap<>();
			stateSelection.put(100, false);
			stateSelection.put(106, false);
			stateSelection.put(102, false);
			stateSelection.put(108, false);
			stateSelection.put(104, false);
		} else {
			showStateFilter(bodyView.findViewById(R.id.ll_free));
			showStateFilter(bodyView.findViewById(R.id.ll_dining));
			showStateFilter(bodyView.findViewById(R.id.ll_booked));
			showStateFilter(bodyView.findViewById(R.id.ll_add_dish));
			showStateFilter(bodyView.findViewById(R.id.ll_waiting));
		}
	}
	private List<Integer> getSelectedStates() {
		List<Integer> select = new ArrayList<>();
		// A null or empty map gives an empty list. Codes come out in HashMap order, which is
		// unspecified.
		if(stateSelection == null || stateSelection.size() == 0) {
			return select;
		}
		for (Map.Entry<Integer, Boolean> entry : stateSelection.entrySet()) {
			// For example, with 100 and 106 chosen the result holds 100, 106, 112, 110 and 109 in
			// some order.
			if (entry.getValue()) {
				select.add(entry.getKey());
				//选中用餐时一并筛选相关的状态
				if (entry.getKey() == 106) {
					select.add(112);
					select.add(110);
					select.add(109);
				}
			}
		}
		return select;
	}

	//桌台状态设置
	private void showStateFilter(View view) {
		// A missing or non-numeric tag throws inside the try and leaves status at 0. That view,
		// like any code not in the map, is left unpainted.
		int status = 0;
		try {
			status = Integer.parseInt(view.getTag().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (status > 0 && stateSelection.containsKey(status)) {
			if (stateSelection.get(status)) {
				view.setBackgroundResource(R.drawable.shape_corner_table_state_selected);
			} else {
				view.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}
	/**
	 * 桌台状态筛选切换
	 */
	private void toggleStateFilter(View view) {
		int state = 0;
		try {
			state = Integer.parseInt(view.getTag().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Flips the flag, paints the button to match the new value and refilters. For example,
		// tapping ll_dining while 106 is off paints it selected and adds 106, 112, 110 and 109 to
		// the filter.
		if (state > 0 && stateSelection.containsKey(state)) {
			boolean selected = stateSelection.get(state);
			if (!selected) {
				view.setBackgroundResource(R.drawable.shape_corner_table_state_selected);
			} else {
				view.setBackgroundColor(Color.TRANSPARENT);
			}
			stateSelection.put(state, !selected);
			refreshList();
		}
	}
}
