/*
 * Shows the menu for one table as a category list beside a flat food list with sticky category
 * headers, lets the user set quantities, and submits them either as a new order or as additions to
 * an existing order. initData resolves the table from the launch intent, builds the views and
 * calls loadFoods, whose result goes to showCategories, which fills both lists and only then binds
 * the scroll and click listeners. Quantity changes arrive as FoodOrderEvent on the main thread and
 * update the food items, the per-table FoodRequestCart and the shown totals. Totals and request
 * bodies are computed from selectedFoods, and the cart created in initData is cleared in
 * onDestroy.
 */
package com.solririo.erp.employee.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solririo.erp.employee.R;
import com.solririo.erp.employee.adapter.FoodCateAdapter;
import com.solririo.erp.employee.adapter.ShopFoodAdapter;
import com.solririo.erp.employee.api.request.FoodOrderRequest;
import com.solririo.erp.employee.api.request.FoodRequestItem;
import com.solririo.erp.employee.api.request.GroupFoodRequestItem;
import com.solririo.erp.employee.api.result.CommResult;
import com.solririo.erp.employee.api.result.FoodListResult;
import com.solririo.erp.employee.api.service.FoodApi;
import com.solririo.erp.employee.api.service.OrderApi;
import com.solririo.erp.employee.decoration.LinearDividerDecoration;
import com.solririo.erp.employee.decoration.StickyHeaderDecoration;
import com.solririo.erp.employee.event.FoodOrderEvent;
import com.solririo.erp.employee.event.TableFoodChangeEvent;
import com.solririo.erp.employee.models.FoodTypeDTO;
import com.solririo.erp.employee.models.ShopFoodsDTO;
import com.solririo.erp.employee.models.ShopFoodsNorms;
import com.solririo.erp.employee.models.TableItem;
import com.solririo.erp.employee.net.ResultCallback;
import com.solririo.erp.employee.session.FloorManager;
import com.solririo.erp.employee.session.FoodRequestCart;
import com.solririo.module.base.basic.BaseActivity2;
import com.solririo.module.base.basic.BaseCallbacks;
import com.solririo.module.base.util.ListUtils;
import com.solririo.module.base.util.MoneyFormat;
import com.zbar.lib.ScanCodeActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能:点菜
 */
public class FoodListActivity extends BaseActivity2 {

  /**
   * Looked up through FloorManager by the intent's table id; when it is null the activity
   * finishes, and onFoodOrder and onDestroy check for null before using it.
   */
  private TableItem table;
  /**
   * Stays 0 when the extra is absent; a positive value makes the OK button add foods to that order
   * instead of creating a new one.
   */
  private int orderId;

  private FoodCateAdapter categoryAdapter;
  private ShopFoodAdapter foodAdapter;

  private RecyclerView categoryRecycler;
  private RecyclerView foodRecycler;
  private LinearLayoutManager foodLayoutManager;
  private LinearLayoutManager categoryLayoutManager;

  private TextView priceText;
  private TextView countText;
  /**
   * Holds at most one entry per food id, filled by collectSelectedFoods from the loaded
   * categories; totals and order JSON read the order counts stored on these entries.
   */
  private List<ShopFoodsDTO> selectedFoods;
  /**
   * -1 means no scroll from a category click is pending; otherwise it holds the food adapter
   * position being scrolled to, and the next onScrolled call uses it and resets it.
   */
  private int pendingScrollPosition = -1;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_food_list);
    // Registration is needed to receive FoodOrderEvent and is undone in onDestroy.
    EventBus.getDefault().register(this);
  }

  @Override protected void initData() {
    selectedFoods = new ArrayList<>();
    int tableId = getIntent().getIntExtra("arg_table_id", 0);
    this.table = FloorManager.getInstance().findTableById(tableId);
    // A missing extra gives id 0; an unknown table finishes the activity before any view or
    // adapter is set up, so loadFoods never runs.
    if (table == null) {
      finish();
    } else {
      orderId = getIntent().getIntExtra("arg_order_id", 0);
      // 创建点菜车
      FoodRequestCart.getInstance().createCart(table.getId());
      setTitleText(table.getTableTitle());
      setFirstRightButton("", R.drawable.ic_t_scan);
      setSecondRightButton("", R.drawable.ic_t_search);
      categoryRecycler = (RecyclerView) rootView.findViewById(R.id.rv_cate);
      foodRecycler = (RecyclerView) rootView.findViewById(R.id.rv_foods);
      foodLayoutManager = new LinearLayoutManager(this);
      categoryLayoutManager = new LinearLayoutManager(this);
      categoryRecycler.setLayoutManager(categoryLayoutManager);
      foodRecycler.setLayoutManager(foodLayoutManager);

      categoryAdapter = new FoodCateAdapter(this);
      // The food adapter is bound to the table id; the two item animators that follow have change
      // animations turned off, so notifying a single changed item redraws it in place instead of
      // cross-fading.
      foodAdapter = new ShopFoodAdapter(this, table.getId());
      ((SimpleItemAnimator) foodRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
      ((SimpleItemAnimator) categoryRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

      countText = (TextView) rootView.findViewById(R.id.tv_num);
      priceText = (TextView) rootView.findViewById(R.id.tv_price);
      rootView.findViewById(R.id.btn_ok).setOnClickListener(this);

      loadFoods();
    }
  }

  /**
   * Called only from showCategories once both adapters hold data, so the category lookups here
   * always have a list to read.
   */
  private void bindListeners() {
    categoryAdapter.setOnItemClickListener(new BaseCallbacks.ItemClickListener() {
      @Override public void onItemClick(View view, int position) {
        FoodTypeDTO type = categoryAdapter.getItem(position);
        if (type != null) {
          categoryAdapter.setSelectedTypeId(type.getId());
          // The position is kept in pendingScrollPosition so the onScrolled call caused by
          // scrollFoodsTo can align that item afterwards.
          pendingScrollPosition = foodAdapter.getPositionByType(type.getId());
          scrollFoodsTo(pendingScrollPosition);
        }
      }
    });
    foodRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        if (pendingScrollPosition < 0) {
          // normal scroll: keep the selected category in sync with the first visible food
          int firstVisible = foodLayoutManager.findFirstVisibleItemPosition();
          ShopFoodsDTO foods = foodAdapter.getItem(firstVisible);
          // The category is updated only when the first visible food's type differs from the
          // selected one, so ordinary scrolling within one category changes nothing.
          if (foods != null && categoryAdapter.getSelectedTypeId() != foods.getTypeId()) {
            categoryAdapter.setSelectedTypeId(foods == null ? -1 : foods.getTypeId());
            int selected = categoryAdapter.getSelectedPosition();
            if (selected >= 0) {
              categoryRecycler.scrollToPosition(selected);
            }
          }
        } else {
          // scroll triggered by a category click: align the target item below the header
          int firstVisible = foodLayoutManager.findFirstVisibleItemPosition();
          // getChildAt indexes only the attached children, so the adapter position is converted to
          // a child index: target 12 with first visible 9 gives child 3; a target that is not laid
          // out yet is not aligned.
          int childIndex = pendingScrollPosition - firstVisible;
          if (childIndex >= 0 && childIndex < recyclerView.getChildCount()) {
            View view = recyclerView.getChildAt(childIndex);
            // Scrolls by the child's top minus the y88 offset, so the target's top ends that far
            // below the list top; a top of 400 with an offset of 88 scrolls by 312.
            recyclerView.scrollBy(0, view.getTop() - getResources().getDimensionPixelOffset(R.dimen.y88));
          }
          // Reset in every case, even when the child was not found, so the next scroll event goes
          // back to keeping the category in sync.
          pendingScrollPosition = -1;
        }
      }
    });
  }

  /**
   * A target above the first visible item, or below the last, is brought into view with
   * scrollToPosition; a target already visible is scrolled to the top by its child's offset. Each
   * path then reaches onScrolled, which finishes the alignment.
   */
  private void scrollFoodsTo(int position) {
    int firstVisible = foodLayoutManager.findFirstVisibleItemPosition();
    int lastVisible = foodLayoutManager.findLastVisibleItemPosition();
    if (position <= firstVisible) {
      foodRecycler.scrollToPosition(position);
    } else if (position <= lastVisible) {
      // Converts the adapter position to a child index: position 7 with first visible 4 reads
      // child 3.
      int move = position - firstVisible;
      View view = foodRecycler.getChildAt(move);
      foodRecycler.scrollBy(0, view.getTop());
    } else {
      foodRecycler.scrollToPosition(position);
    }
  }

  /**
   * collectSelectedFoods runs before the empty check, so selectedFoods is cleared even when the
   * result is null or empty; in that case only the page status changes and no adapter or listener
   * is attached.
   */
  private void showCategories(List<FoodTypeDTO> data) {
    collectSelectedFoods(data);
    if (ListUtils.isEmpty(data)) {
      setPageStatus(2);
    } else {
      // Each food is tagged with its category index, id and name, and marked last within its
      // category: in a category of three foods only index 2 gets setLast(true).
      for (int i = 0; i < data.size(); i++) {
        FoodTypeDTO type = data.get(i);
        if (ListUtils.isEmpty(type.getShopFoods())) continue;
        for (int j = 0; j < type.getShopFoods().size(); j++) {
          ShopFoodsDTO foodsDTO = type.getShopFoods().get(j);
          foodsDTO.setTypeIndext(i);
          foodsDTO.setTypeId(type.getId());
          foodsDTO.setTypeName(type.getTypeName());
          if (j == type.getShopFoods().size() - 1) foodsDTO.setLast(true);
          else foodsDTO.setLast(false);
        }
      }

      categoryAdapter.setData(data);
      categoryRecycler.setAdapter(categoryAdapter);
      categoryRecycler.addItemDecoration(new LinearDividerDecoration(context, LinearLayoutManager.VERTICAL));
      foodRecycler.addItemDecoration(new LinearDividerDecoration(context, LinearLayoutManager.VERTICAL));

      // Maps the flat list position of each category's first food to that category's name:
      // categories with 3 and 2 foods give keys 0 and 3. A category without foods adds no header
      // and no rows but still shows in the category list.
      Map<Integer, String> headerTitles = new HashMap<>();
      List<FoodTypeDTO> types = categoryAdapter.getData();
      List<ShopFoodsDTO> foods = new ArrayList<>();
      for (int i = 0; i < types.size(); i++) {
        if (!ListUtils.isEmpty(types.get(i).getShopFoods())) {
          headerTitles.put(foods.size(), types.get(i).getTypeName());
          foods.addAll(types.get(i).getShopFoods());
        }
      }
      foodAdapter.setData(foods);
      foodRecycler.setAdapter(foodAdapter);
      StickyHeaderDecoration headers = new StickyHeaderDecoration(this,
          getResources().getColor(R.color.main_line_color), 1.0F, 1.0F);
      headers.setHeaderTitles(headerTitles);
      headers.setHeaderHeight(getResources().getDimensionPixelOffset(R.dimen.y74));
      foodRecycler.addItemDecoration(headers);

      // Registered after setData, so it reacts only to later change notifications, selecting the
      // first category whenever none is selected.
      categoryAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
        @Override public void onChanged() {
          super.onChanged();
          if (categoryAdapter.getItemCount() > 0 && categoryAdapter.getSelectedPosition() < 0) {
            categoryAdapter.selectDefaultType(0);
          }
        }
      });

      bindListeners();
    }
  }

  @Override public void onRefreshEmpty() {

  }

  // 加载商品列表
  private void loadFoods() {
    // The loading indicator stays up until the callback; the page status is set from the result
    // before isOK decides between showing the data and showing the message.
    showLoading(true);
    FoodApi.foodList(this, new ResultCallback<FoodListResult>() {
      @Override public void onResult(FoodListResult result, int rc) {
        showLoading(false);
        setPageStatus(result.getStatus());
        if (result.isOK()) {
          showCategories(result.getData());
        } else {
          showToast(result.getMsg());
        }
      }
    });
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onFoodOrder(FoodOrderEvent event) {
    if (table == null)
      return;
    if (table.getId() != event.getTableId()) return;
    List<ShopFoodsDTO> foods = foodAdapter.getFoodsById(event.getFoodId());
    if (ListUtils.isEmpty(foods))
      return;
    for (int i = 0; i < foods.size(); i++) {
      foods.get(i).setOrderCount(event.getNormsId(), event.getCount());
      foodAdapter.refreshItemById(foods.get(i).getId());
      categoryAdapter.refreshTypeCount(foods.get(i).getTypeId());
    }
    FoodRequestCart.getInstance()
        .setItemCount(table.getId(), event.getFoodId(), event.getNormsId(), event.getCount());
    countText.setText("(共" + totalCount() + "份)");
    priceText.setText(MoneyFormat.format(totalPrice()) + "元");
  }

  /**
   * Linear scan by id keeps the first object seen for each id and drops later ones.
   */
  private void addSelectedFood(ShopFoodsDTO foodsDTO) {
    for (int i = 0; i < selectedFoods.size(); i++) {
      if (selectedFoods.get(i).getId() == foodsDTO.getId()) return;
    }
    selectedFoods.add(foodsDTO);
  }

  private void collectSelectedFoods(List<FoodTypeDTO> types) {
    selectedFoods.clear();
    if (!ListUtils.isEmpty(types)) {
      for (FoodTypeDTO type : types) {
        if (!ListUtils.isEmpty(type.getShopFoods())) {
          for (ShopFoodsDTO goodsDTO : type.getShopFoods()) addSelectedFood(goodsDTO);
        }
      }
    }
  }

  /**
   * A food counts only when its own order count is positive; without norms it adds lastPayPrice
   * times that count, otherwise each norms with a positive count adds its own price times count.
   * Norms counts 2 at 10 and 1 at 15 give 35.
   */
  private BigDecimal totalPrice() {
    BigDecimal total = new BigDecimal(0);
    for (ShopFoodsDTO foods : selectedFoods) {
      if (foods.getMyOrderCount() > 0) {
        if (ListUtils.isEmpty(foods.getNorms())) {
          total = total.add(foods.getLastPayPrice().multiply(new BigDecimal(foods.getMyOrderCount())));
        } else {
          for (ShopFoodsNorms norms : foods.getNorms()) {
            if (norms.getMyOrderCount() > 0) {
              total = total.add(norms.getLastPayPrice().multiply(new BigDecimal(norms.getMyOrderCount())));
            }
          }
        }
      }
    }
    return total;
  }

  /**
   * Uses the same rules as totalPrice so the count and price shown agree; the norms example there
   * gives 3.
   */
  private int totalCount() {
    int count = 0;
    for (ShopFoodsDTO foods : selectedFoods) {
      if (foods.getMyOrderCount() > 0) {
        if (ListUtils.isEmpty(foods.getNorms())) {
          count += foods.getMyOrderCount();
        } else {
          for (ShopFoodsNorms norms : foods.getNorms()) {
            if (norms.getMyOrderCount() > 0) {
              count += norms.getMyOrderCount();
            }
          }
        }
      }
    }
    return count;
  }

  @Override public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {
      case R.id.btn_ok:
        // Blocks submitting when nothing is ordered.
        if (totalCount() <= 0) {
          showToast("请先点菜");
          break;
        }
        if (orderId > 0) submitFoodAdd();
        else submitOrder();

        break;
    }
  }

  /**
   * Price and table id come from serialising FoodOrderRequest; the two lists are added as parsed
   * JSON so they are nested arrays rather than quoted strings.
   */
  private String buildOrderJson() {
    FoodOrderRequest foodOrder = new FoodOrderRequest();
    foodOrder.setActualPrice(totalPrice());
    foodOrder.setTableId(table.getId());
    JSONObject json = JSON.parseObject(JSON.toJSONString(foodOrder));
    json.put("orderGoods", JSON.parse(buildOrderGoodsJson()));
    json.put("groups", JSON.parse(buildGroupsJson()));
    return json.toJSONString();
  }

  /**
   * Foods with group members are left out here and sent through buildGroupsJson. A food without
   * norms is written with normsId -1 as a marker, one item per food; a food with norms gives one
   * item per norms with a positive count.
   */
  private String buildOrderGoodsJson() {
    List<FoodRequestItem> orders = new ArrayList<>();
    for (ShopFoodsDTO foods : selectedFoods) {
      if (foods.getMyOrderCount() > 0) {
        if (!ListUtils.isEmpty(foods.getErpGroupFoods())) continue;// 跳过组合商品
        if (ListUtils.isEmpty(foods.getNorms())) {
          FoodRequestItem item = new FoodRequestItem();
          item.setGoodsCount(foods.getMyOrderCount());
          item.setNormsId(-1);
          item.setGoodsId(foods.getId());
          orders.add(item);
        } else {
          for (ShopFoodsNorms norms : foods.getNorms()) {
            if (norms.getMyOrderCount() > 0) {
              FoodRequestItem item = new FoodRequestItem();
              item.setGoodsCount(norms.getMyOrderCount());
              item.setNormsId(norms.getId());
              item.setGoodsId(foods.getId());
              orders.add(item);
            }
          }
        }
      }
    }
    // The list is serialised and parsed again only so the marker can be dropped: any item whose
    // normsId is negative has that key removed.
    JSONArray array = JSON.parseArray(JSON.toJSONString(orders));
    for (int i = 0; i < array.size(); i++) {
      JSONObject json = array.getJSONObject(i);
      if (json.getIntValue("normsId") < 0) json.remove("normsId");
    }
    return array.toJSONString();
  }

  /**
   * Sends one entry per food that has group members and a positive count, using the food id as
   * group id; norms are not read for these.
   */
  private String buildGroupsJson() {
    List<GroupFoodRequestItem> orders = new ArrayList<>();
    for (ShopFoodsDTO foods : selectedFoods) {
      if (foods.getMyOrderCount() > 0) {
        if (ListUtils.isEmpty(foods.getErpGroupFoods())) continue;// 跳过商品
        GroupFoodRequestItem item = new GroupFoodRequestItem();
        item.setGoodsCount(foods.getMyOrderCount());
        item.setGroupId(foods.getId());
        orders.add(item);
      }
    }
    return JSON.toJSONString(orders);
  }

  /**
   * On success the result is set, a TableFoodChangeEvent for this table is posted and the screen
   * closes; on failure only the message is shown and the selection stays.
   */
  private void submitFoodAdd() {
    showLoading(true);
    FoodApi.foodAdd(this, orderId, buildOrderGoodsJson(), buildGroupsJson(),
        new ResultCallback<CommResult>() {
          @Override public void onResult(CommResult result, int rc) {
            showLoading(false);
            showToast(result.getMsg());
            if (result.isOK()) {
              setResult(RESULT_OK);
              EventBus.getDefault().post(new TableFoodChangeEvent(table.getId()));
              finish();
            }
          }
        });
  }

  /**
   * Same success handling as submitFoodAdd, but the whole order, including price and table id,
   * goes in one JSON body.
   */
  private void submitOrder() {
    showLoading(true);
    OrderApi.orderCommit(this, buildOrderJson(), 0, new ResultCallback<CommResult>() {
      @Override public void onResult(CommResult result, int rc) {
        showLoading(false);
        showToast(result.getMsg());
        if (result.isOK()) {
          setResult(RESULT_OK);
          EventBus.getDefault().post(new TableFoodChangeEvent(table.getId()));
          finish();
        }
      }
    });
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    // table is null when initData finished early, and then no cart was created.
    if (table != null) {
      FoodRequestCart.getInstance().clearCart(table.getId());
    }
  }

  @Override protected void onScanClick() {
    ScanCodeActivity.launchWithoutResult(this);
  }

  @Override protected void onSearchClick() {
    FoodSearchActivity.start(this, table.getId());
  }

  /**
   * The order id is put only when positive, so its absence reads as 0 in initData and leads to a
   * new order on submit.
   */
  public static void start(Activity activity, int tableId, int orderId, int requestCode) {
    Intent it = new Intent(activity, FoodListActivity.class);
    it.putExtra("arg_table_id", tableId);
    if (orderId > 0) it.putExtra("arg_order_id", orderId);
    activity.startActivityForResult(it, requestCode);
  }
}
