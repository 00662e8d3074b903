/*
 * Shows one table's detail on tabbed pages, keyed by an alias passed in the launching intent.
 * initData reads the alias, takes the cached TableItem from FloorManager for the title, then
 * loadDetail fetches fresh detail from TableApi. On success the result replaces the cached entry
 * and the pager is built. The table's use state decides whether only the first page is shown, and
 * TableDetailFragment's state callback re-reads the table from FloorManager to recompute that. The
 * activity is registered with EventBus from onCreate to onDestroy and finishes itself when a
 * change event or a finished checkout event names its table.
 */
package com.solririo.erp.employee.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.api.result.TableDetailResult;
import com.solririo.erp.employee.api.service.TableApi;
import com.solririo.erp.employee.event.TableChangeEvent;
import com.solririo.erp.employee.event.TableCheckoutEvent;
import com.solririo.erp.employee.models.TableItem;
import com.solririo.erp.employee.net.ResultCallback;
import com.solririo.erp.employee.session.AuthVisibility;
import com.solririo.erp.employee.session.FloorManager;
import com.solririo.erp.employee.table.TableAccountsFragment;
import com.solririo.erp.employee.table.TableDetailFragment;
import com.solririo.erp.employee.table.TableMenuFragment;
import com.solririo.erp.employee.views.MyViewPager;
import com.solririo.module.base.basic.BaseActivity2;
import com.solririo.module.base.basic.BaseFragment;
import com.solririo.module.base.basic.BasePagerAdapter;
import com.solririo.module.base.view.PagerSlidingTabStrip;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 桌台详情
 */
public class TableDetailActivity extends BaseActivity2 implements TableDetailFragment.TableStateListener,
        PagerSlidingTabStrip.OnPageTabClickListener {

    protected PagerSlidingTabStrip tabStrip;
    protected MyViewPager pager;
    /**
     * Built by initTabs only after a successful detail load, so the adapter stays null before
     * then; updateTabVisibility and onResume both check for that.
     */
    protected TableDetailPagerAdapter adapter;

    /**
     * Kept so onRetry can reload the same table.
     */
    private String tableAlias;
    /**
     * Starts as the FloorManager cached entry and is replaced by the server's table after each
     * load; the pager adapter reads its id when it creates pages.
     */
    private TableItem tableItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_detail);
        // Registered here and unregistered in onDestroy, so both @Subscribe handlers get events
        // for the activity's whole lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        tableAlias = getIntent().getStringExtra("arg_table_alias");
        // A missing or empty alias ends the screen at once, since there is nothing to load.
        if(TextUtils.isEmpty(tableAlias)){
            showToast("桌台不存在");
            finish();
        }else{
            // The cached lookup may return null, and refreshTitle then leaves the title as it is
            // until the server result arrives.
            tableItem = FloorManager.getInstance().findTableByAlias(tableAlias);
            refreshTitle();
            loadDetail(tableAlias);
        }
    }

    private void refreshTitle(){
        if(tableItem != null){
            setTitleText(tableItem.getTableTitle());
        }
    }

    /**
     * 获取当前桌台详情
     *
     * @param alias 桌台别名
     */
    private void loadDetail(String alias){
        // An empty alias makes this a no-op, so nothing is shown or loaded.
        if(!TextUtils.isEmpty(alias)){
            // The body stays hidden while loading and is shown again only on success.
            setBodyVisible(false);
            setLoading(true);
            TableApi.tableDetail(this, alias, new ResultCallback<TableDetailResult>() {
                @Override
                public void onResult(TableDetailResult result, int i) {
                    setLoading(false);
                    // The status is handed to handleState before isOK is checked, so failures pass
                    // through it too.
                    handleState(result.getStatus());
                    if(result.isOK()){
                        setBodyVisible(true);
                        // The shared cache is updated before tableItem is reassigned, so later
                        // findTableById lookups in onTableStateChanged start from this data.
                        FloorManager.getInstance().updateTable(result.getData());   // 更新桌台信息
                        tableItem = result.getData();
                        refreshTitle();
                        // Runs on every successful load, including retries, and builds a new
                        // adapter each time.
                        initTabs();
                    }else{
                        showToast(result.getMsg());
                        finish();
                    }
                }
            });
        }
    }

    protected void initTabs() {
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.pst_tabs);
        pager = (MyViewPager) rootView.findViewById(R.id.vp_pager);
        pager.setScanScroll(false);
        // The third page is added only when the permission check for that view id passes;
        // otherwise there are two pages.
        if(AuthVisibility.getInstance().isVisibleFor(R.id.vp_page_checkout_auth)) {
            adapter = createAdapter(new String[]{"信息", "菜单", "结账"});
        }else{
            adapter = createAdapter(new String[]{"信息", "菜单"});
        }
        pager.setAdapter(adapter);
        // A limit of 2 keeps every page of a three-page pager alive off screen, so switching tabs
        // does not recreate them.
        pager.setOffscreenPageLimit(2);
        tabStrip.setViewPager(pager);
        tabStrip.setPageTabClickListener(this);
        updateTabVisibility();
    }

    protected void updateTabVisibility(){
        if(adapter != null) {
            // 使用状态为 100 或 102 时只显示第一页
            if(tableItem.getUseState() == 100
                    || tableItem.getUseState() == 102){
                adapter.setPageCount(1);
                tabStrip.setVisibility(View.GONE);
            }else{
                // Otherwise the count goes back to the adapter's getVisibleCount and the strip is
                // shown again.
                adapter.setPageCount(adapter.getVisibleCount());
                tabStrip.setVisibility(View.VISIBLE);
            }
        }
    }

    protected TableDetailPagerAdapter createAdapter(String[] titles){
        return new TableDetailPagerAdapter(getSupportFragmentManager(), titles);
    }

    /**
     * Pager adapter whose count can be cut below the number of titles; each page is chosen by
     * position, not by title.
     */
    public class TableDetailPagerAdapter extends BasePagerAdapter{

        private int pageCount = 0;

        public TableDetailPagerAdapter(FragmentManager fm, String[] titles) {
            super(fm, titles);
            pageCount = titles.length;
        }

        public void setPageCount(int pageCount){
            this.pageCount = pageCount;
            // notifyDataSetChanged makes the ViewPager read getCount again, dropping or restoring
            // the trailing pages.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int i) {
            BaseFragment fragment;
            // Position 0 is the info page, 1 the menu and any higher position the accounts page;
            // with three titles, position 2 yields TableAccountsFragment.
            switch (i){
                case 0:
                    fragment = TableDetailFragment.newInstance(tableItem.getId(),tableItem.getTableAlias());
                    break;
                case 1:
                    fragment = TableMenuFragment.newInstance(tableItem.getId());
                    break;
                default:
                    fragment = TableAccountsFragment.newInstance(tableItem.getId());
                    break;
            }
            return fragment;
        }
    }

    @Override
    public void onTabClick(int position, View view) {
        // A tap on a tab past the current page count, as when the count was cut to 1, shows a
        // toast instead of switching.
        if(pager.getAdapter().getCount() <= position){
            showToast("select others");
        }else{
            pager.setCurrentItem(position);
        }
    }

    @Override
    public void onTableStateChanged() {
        if(tableItem != null) {
            // The table is re-read from the FloorManager cache by id, not fetched again, so it
            // reflects whatever the cache holds at that moment.
            tableItem = FloorManager.getInstance().findTableById(tableItem.getId());
            updateTabVisibility();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTableChange(TableChangeEvent event){
        // Only an event whose source table id matches this table closes the screen.
        if(tableItem != null && tableItem.getId() == event.getSourceTableId()) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTableCheckout(TableCheckoutEvent event){
        // Closes only for a checkout event on this table with isCheckOver true; all other checkout
        // events are ignored.
        if (tableItem != null && tableItem.getId() == event.getTableId() && event.isCheckOver()) {
            finish();
        }
    }

    @Override
    public void onRetry() {
        loadDetail(tableAlias);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before the first load there is no adapter; after it, the visible page gets its lazyLoad
        // call again on each resume.
        if(adapter != null){
            Fragment currFragment = adapter.getCurrentFragment();
            if(currFragment != null && currFragment instanceof BaseFragment){
                ((BaseFragment)currFragment).lazyLoad();
            }
        }
    }


    public static void startDetail(Context context, String alias){
        Intent intent = new Intent(context, TableDetailActivity.class);
        // An empty alias is left out of the intent, which makes initData show the error toast and
        // finish.
        if(!TextUtils.isEmpty(alias)){
            intent.putExtra("arg_table_alias", alias);
        }
        context.startActivity(intent);
    }
}
