// Part of the small working replacement of the restaurant's backend server: the menu (food types,
// dishes with norms and combos, stock), orders and their bills (ordering, adding dishes, confirming a
// customer's bill, returning and giving dishes, serving, reminders) and checkout (amounts and payments).
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shop state used here (seed stubs/seed/shop-tables.json):
 * "foodTypes": [{"id","typeName","shopFoods":[food]}], a food as the app's ShopFoods JSON
 * ({"id","foodName","sellPrice","discount","discountPrice","storeNumber","unit","norms":[norm],
 * "erpGroupFoods":[{"foodId","normsId","foodName","normsName","count"}] for a combo});
 * "orders": [{"id","code","tableId","persons","employee","openTime","closeTime","payOver",
 * "bills":[{"id","confirmState","createTime","employee","lines":[line]}],"payments":[{"id","payType",
 * "amount","authCode","time"}],"reminders":[...]}], a line {"id","foodId","normsId","foodName","norm",
 * "count","type","foodState","unitPrice" (charged per unit unless given),"listPrice","reason",
 * "groupFoods":[{"foodId","normsId","foodName","normsName","each","foodState"}] for a combo}.
 * Line type: 0 normal, 100 returned, 106 given. Bill confirmState: 0 awaiting the waiter, 1 confirmed,
 * 2 rejected. Only the non-returned lines of confirmed bills are served, counted and charged.
 */
public final class Orders {
    static final int NORMAL = 0;
    static final int RETURNED = 100;
    static final int GIVEN = 106;
    static final int WAITING = 0;
    static final int CONFIRMED = 1;
    static final int REJECTED = 2;
    static final int WECHAT = 115;
    static final int ALIPAY = 116;

    private Orders() {
    }

    /** A request the rules refuse: answered as a failure with this message. */
    static final class Refusal extends Exception {
        Refusal(String msg) {
            super(msg);
        }
    }

    public static void install(Backend b) {
        route(b, "food/jsonListFoodTypes.do", Orders::foodTypes);
        route(b, "food/jsonListFoodsByLike.do", Orders::searchFoods);
        route(b, "order/saveOrder.do", Orders::saveOrder);
        route(b, "order/addFoods.do", Orders::addFoods);
        route(b, "order/jsonOrderDishesDetail.do", Orders::dishes);
        route(b, "order/acceptOrder.do", c -> confirm(c, true));
        route(b, "order/rejectOrder.do", c -> confirm(c, false));
        route(b, "order/cancelDish.do", c -> splitLine(c, RETURNED));
        route(b, "order/giveDish.do", c -> splitLine(c, GIVEN));
        route(b, "order/removeGiveDish.do", Orders::removeGive);
        route(b, "food/listServeFood.do", Orders::serveList);
        route(b, "food/serveFood.do", Orders::serve);
        route(b, "food/reminderOperation.do", Orders::remind);
        route(b, "order/checkoutDetails.do", Orders::checkoutDetails);
        route(b, "order/checkout.do", Orders::checkout);
    }

    private static void route(Backend b, String path, Endpoint e) {
        b.route(path, c -> {
            try {
                return e.handle(c);
            } catch (Refusal r) {
                return Backend.fail(r.getMessage());
            }
        });
    }

    // ---------------------------------------------------------------- menu

    /** No params: every food type with its dishes. */
    static JSONObject foodTypes(Call c) {
        JSONObject shop = Tables.shop(c);
        JSONArray out = new JSONArray();
        for (Object o : shop.getJSONArray("foodTypes")) {
            JSONObject type = (JSONObject) o;
            JSONArray foods = new JSONArray();
            JSONArray list = type.getJSONArray("shopFoods");
            if (list != null) {
                for (Object f : list) {
                    foods.add(foodView((JSONObject) f, type.getIntValue("id")));
                }
            }
            JSONObject t = new JSONObject(true);
            t.put("id", type.getIntValue("id"));
            t.put("typeName", type.getString("typeName"));
            if (list != null) { // a category with no dishes comes without a food list
                t.put("shopFoods", foods);
            }
            out.add(t);
        }
        return Backend.ok(out);
    }

    /** keywords: dishes whose name contains it. */
    static JSONObject searchFoods(Call c) {
        JSONObject shop = Tables.shop(c);
        String key = c.p("keywords") == null ? "" : c.p("keywords").trim().toLowerCase();
        JSONArray out = new JSONArray();
        if (key.isEmpty()) {
            return Backend.ok(out);
        }
        List<Integer> seen = new ArrayList<>();
        for (Object o : shop.getJSONArray("foodTypes")) {
            JSONObject type = (JSONObject) o;
            JSONArray list = type.getJSONArray("shopFoods");
            if (list == null) {
                continue;
            }
            for (Object f : list) {
                JSONObject food = (JSONObject) f;
                if (food.getString("foodName").toLowerCase().contains(key) && !seen.contains(food.getIntValue("id"))) {
                    seen.add(food.getIntValue("id"));
                    out.add(foodView(food, type.getIntValue("id")));
                }
            }
        }
        return Backend.ok(out);
    }

    static JSONObject food(JSONObject shop, int id) {
        for (Object o : shop.getJSONArray("foodTypes")) {
            JSONArray list = ((JSONObject) o).getJSONArray("shopFoods");
            if (list == null) {
                continue;
            }
            for (Object f : list) {
                if (((JSONObject) f).getIntValue("id") == id) {
                    return (JSONObject) f;
                }
            }
        }
        return null;
    }

    static JSONObject norm(JSONObject food, int id) {
        JSONArray norms = food.getJSONArray("norms");
        if (norms != null) {
            for (Object n : norms) {
                if (((JSONObject) n).getIntValue("id") == id) {
                    return (JSONObject) n;
                }
            }
        }
        return null;
    }

    static boolean combo(JSONObject food) {
        JSONArray g = food.getJSONArray("erpGroupFoods");
        return g != null && !g.isEmpty();
    }

    static BigDecimal money(JSONObject o, String key) {
        BigDecimal v = o.getBigDecimal(key);
        return (v == null ? BigDecimal.ZERO : v).setScale(2, RoundingMode.HALF_UP);
    }

    /** The shown price: the stored one, else the sell price times the discount percentage. */
    static BigDecimal discountPrice(JSONObject food) {
        if (food.getBigDecimal("discountPrice") != null) {
            return money(food, "discountPrice");
        }
        int d = food.getIntValue("discount");
        BigDecimal sell = money(food, "sellPrice");
        return d > 0 && d < 100 ? sell.multiply(BigDecimal.valueOf(d)).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP) : sell;
    }

    /** What one portion costs: a combo its discount price; a dish its discount price below 100 %, else its sell price. */
    static BigDecimal unitPrice(JSONObject food) {
        if (combo(food) || food.getIntValue("discount") < 100) {
            return discountPrice(food);
        }
        return money(food, "sellPrice");
    }

    /** ShopFoods JSON. */
    private static JSONObject foodView(JSONObject food, int typeId) {
        JSONObject o = Backend.copy(food);
        o.put("discountPrice", discountPrice(food));
        o.put("typeId", typeId);
        return o;
    }

    /** A norm as the bill shows it. */
    private static JSONObject normView(JSONObject food, JSONObject norm) {
        JSONObject o = new JSONObject(true);
        o.put("id", norm.getIntValue("id"));
        o.put("goodsId", food.getIntValue("id"));
        o.put("normsName", norm.getString("normsName"));
        o.put("sellPrice", money(norm, "sellPrice"));
        return o;
    }

    /** Stock goes down by what is ordered (never below 0; below 0 means unlimited), sold count up; sign -1 gives it back. */
    private static void stock(JSONObject food, JSONObject norm, int count, int sign) {
        JSONObject held = norm != null ? norm : food;
        int left = held.getIntValue("storeNumber");
        if (left >= 0) {
            held.put("storeNumber", Math.max(0, left - sign * count));
        }
        food.put("selledCount", Math.max(0, food.getIntValue("selledCount") + sign * count));
    }

    // ---------------------------------------------------------------- ordering

    /** order = {"tableId","actualPrice","orderGoods":[...],"groups":[...]}: a bill for the table's order (made if it has none). */
    static JSONObject saveOrder(Call c) throws Refusal {
        JSONObject shop = Tables.shop(c);
        JSONObject req;
        try {
            req = JSON.parseObject(c.p("order"));
        } catch (RuntimeException e) {
            req = null;
        }
        if (req == null) {
            throw new Refusal("订单数据有误");
        }
        int tableId = req.getIntValue("tableId") > 0 ? req.getIntValue("tableId") : c.i("tableId", 0);
        JSONObject table = Tables.table(shop, tableId);
        if (table == null) {
            throw new Refusal("桌台不存在");
        }
        if (Tables.openable(table)) {
            throw new Refusal("请先开台");
        }
        List<Object[]> picks = picks(shop, req.getJSONArray("orderGoods"), req.getJSONArray("groups"));
        JSONObject order = order(shop, table.getIntValue("orderId"));
        if (order != null && order.getBooleanValue("payOver")) {
            throw new Refusal("该桌台已结账，请先清台");
        }
        if (order == null) {
            order = newOrder(shop, table, Tables.employee(c));
            // tables merged with it that are seated with no order share the new one
            for (JSONObject t : Tables.members(shop, table.getIntValue("tableGroupId"))) {
                if (!Tables.openable(t) && t.getIntValue("orderId") == 0) {
                    t.put("orderId", order.getIntValue("id"));
                }
            }
            table.put("orderId", order.getIntValue("id"));
        }
        JSONObject bill = addBill(order, picks, Tables.employee(c));
        BigDecimal client = req.getBigDecimal("actualPrice");
        if (client != null && client.compareTo(billAmount(bill)) != 0) {
            Backend.log("order " + order.getString("code") + ": the app reckoned " + client + ", the bill comes to " + billAmount(bill));
        }
        Tables.settle(shop, order);
        return Backend.ok(null, "下单成功");
    }

    /** orderId, orderGoods (JSON array), groups (JSON array): one more bill for an open order. */
    static JSONObject addFoods(Call c) throws Refusal {
        JSONObject shop = Tables.shop(c);
        JSONObject order = openOrder(shop, c.i("orderId", 0));
        List<Object[]> picks = picks(shop, array(c.p("orderGoods")), array(c.p("groups")));
        addBill(order, picks, Tables.employee(c));
        Tables.settle(shop, order);
        return Backend.ok(null, "加菜成功");
    }

    private static JSONArray array(String text) throws Refusal {
        if (text == null) {
            return null;
        }
        try {
            return JSON.parseArray(text);
        } catch (RuntimeException e) {
            throw new Refusal("点菜数据有误");
        }
    }

    /** Checks what is ordered: {food, norm or null, count} per dish ({goodsId,goodsCount,normsId?}) and combo ({groupId,goodsCount}). */
    private static List<Object[]> picks(JSONObject shop, JSONArray goods, JSONArray groups) throws Refusal {
        List<Object[]> out = new ArrayList<>();
        if (goods != null) {
            for (int i = 0; i < goods.size(); i++) {
                JSONObject g = goods.getJSONObject(i);
                JSONObject food = food(shop, g.getIntValue("goodsId"));
                if (food == null) {
                    throw new Refusal("菜品不存在");
                }
                JSONObject norm = null;
                if (g.getIntValue("normsId") > 0) {
                    norm = norm(food, g.getIntValue("normsId"));
                    if (norm == null) {
                        throw new Refusal(food.getString("foodName") + "没有这个规格");
                    }
                } else if (!combo(food) && food.getJSONArray("norms") != null && !food.getJSONArray("norms").isEmpty()) {
                    throw new Refusal("请选择" + food.getString("foodName") + "的规格");
                }
                out.add(pick(food, norm, g.getIntValue("goodsCount")));
            }
        }
        if (groups != null) {
            for (int i = 0; i < groups.size(); i++) {
                JSONObject g = groups.getJSONObject(i);
                JSONObject food = food(shop, g.getIntValue("groupId"));
                if (food == null) {
                    throw new Refusal("套餐不存在");
                }
                out.add(pick(food, null, g.getIntValue("goodsCount")));
            }
        }
        if (out.isEmpty()) {
            throw new Refusal("请先点菜");
        }
        return out;
    }

    private static Object[] pick(JSONObject food, JSONObject norm, int count) throws Refusal {
        if (count <= 0) {
            throw new Refusal(food.getString("foodName") + "的数量不正确");
        }
        return new Object[]{food, norm, count};
    }

    /** A confirmed bill by the staff member, one line per pick; stock is taken (sold-out dishes may still be ordered). */
    private static JSONObject addBill(JSONObject order, List<Object[]> picks, String employee) {
        JSONObject bill = new JSONObject(true);
        bill.put("id", Backend.nextId());
        bill.put("confirmState", CONFIRMED);
        bill.put("createTime", System.currentTimeMillis());
        bill.put("employee", employee);
        JSONArray lines = new JSONArray();
        StringBuilder what = new StringBuilder();
        for (Object[] p : picks) {
            JSONObject food = (JSONObject) p[0];
            JSONObject norm = (JSONObject) p[1];
            int count = (Integer) p[2];
            JSONObject line = new JSONObject(true);
            line.put("id", Backend.nextId());
            line.put("foodId", food.getIntValue("id"));
            line.put("normsId", norm == null ? 0 : norm.getIntValue("id"));
            line.put("count", count);
            line.put("type", NORMAL);
            line.put("foodState", 0);
            describe(line, food, norm);
            lines.add(line);
            stock(food, norm, count, 1);
            what.append(' ').append(food.getString("foodName")).append(norm == null ? "" : "(" + norm.getString("normsName") + ")").append(" x").append(count);
        }
        bill.put("lines", lines);
        order.getJSONArray("bills").add(bill);
        Backend.log("order " + order.getString("code") + " bill " + bill.getIntValue("id") + ":" + what + " = " + billAmount(bill));
        return bill;
    }

    /** Names, prices and a combo's contents of a line, from the menu. */
    private static void describe(JSONObject line, JSONObject food, JSONObject norm) {
        line.put("foodName", food.getString("foodName"));
        if (norm != null) {
            line.put("norm", normView(food, norm));
            line.put("unitPrice", money(norm, "sellPrice"));
            line.put("listPrice", money(norm, "sellPrice"));
        } else {
            line.put("unitPrice", unitPrice(food));
            line.put("listPrice", money(food, "sellPrice"));
        }
        if (combo(food)) {
            JSONArray states = line.getJSONArray("groupFoodStates");
            line.remove("groupFoodStates");
            JSONArray content = food.getJSONArray("erpGroupFoods");
            JSONArray groupFoods = new JSONArray();
            for (int i = 0; i < content.size(); i++) {
                JSONObject g = content.getJSONObject(i);
                JSONObject gf = new JSONObject(true);
                gf.put("foodId", g.getIntValue("foodId"));
                gf.put("normsId", g.getIntValue("normsId"));
                gf.put("foodName", g.getString("foodName"));
                gf.put("normsName", g.getString("normsName"));
                gf.put("each", Math.max(1, g.getIntValue("count")));
                gf.put("foodState", states != null && i < states.size() ? states.getIntValue(i) : line.getIntValue("foodState"));
                groupFoods.add(gf);
            }
            line.put("groupFoods", groupFoods);
        }
    }

    /** tableId: the table's order with its bills; an empty one (id 0) when the table has none. */
    static JSONObject dishes(Call c) throws Refusal {
        JSONObject shop = Tables.shop(c);
        JSONObject table = table(shop, c);
        JSONObject order = order(shop, table.getIntValue("orderId"));
        JSONObject o = new JSONObject(true);
        JSONArray bills = new JSONArray();
        int served = 0;
        int count = 0;
        if (order != null) {
            JSONArray all = order.getJSONArray("bills");
            for (int i = all.size() - 1; i >= 0; i--) {
                bills.add(billView(all.getJSONObject(i)));
            }
            for (JSONObject l : counted(order)) {
                if (isCombo(l)) {
                    for (Object g : l.getJSONArray("groupFoods")) {
                        JSONObject gf = (JSONObject) g;
                        int n = gf.getIntValue("each") * l.getIntValue("count");
                        count += n;
                        served += gf.getIntValue("foodState") == 1 ? n : 0;
                    }
                } else {
                    count += l.getIntValue("count");
                    served += l.getIntValue("foodState") == 1 ? l.getIntValue("count") : 0;
                }
            }
        }
        o.put("id", order == null ? 0 : order.getIntValue("id"));
        o.put("billList", bills);
        o.put("servedCount", served);
        o.put("foodCount", count);
        return Backend.ok(o);
    }

    private static JSONObject billView(JSONObject bill) {
        JSONObject o = new JSONObject(true);
        o.put("id", bill.getIntValue("id"));
        o.put("confirmState", bill.getIntValue("confirmState"));
        o.put("createTime", bill.getLongValue("createTime"));
        if (bill.getString("employee") != null) {
            JSONObject e = new JSONObject(true);
            e.put("name", bill.getString("employee"));
            o.put("employee", e);
        }
        JSONArray lines = new JSONArray();
        for (Object l : bill.getJSONArray("lines")) {
            lines.add(lineView((JSONObject) l));
        }
        o.put("billDetailDTOs", lines);
        return o;
    }

    private static JSONObject lineView(JSONObject l) {
        JSONObject o = new JSONObject(true);
        o.put("id", l.getIntValue("id"));
        o.put("count", l.getIntValue("count"));
        o.put("type", l.getIntValue("type"));
        o.put("foodState", l.getIntValue("foodState"));
        JSONObject food = new JSONObject(true);
        food.put("foodName", l.getString("foodName"));
        if (l.getJSONObject("norm") != null) {
            food.put("norm", l.getJSONObject("norm"));
        }
        food.put("actualPrice", charged(l));
        food.put("sellPrice", money(l, "listPrice"));
        o.put("food", food);
        JSONArray groupFoods = new JSONArray();
        if (isCombo(l)) {
            for (Object g : l.getJSONArray("groupFoods")) {
                JSONObject gf = (JSONObject) g;
                JSONObject v = new JSONObject(true);
                v.put("foodName", gf.getString("foodName"));
                if (gf.getIntValue("normsId") > 0) {
                    JSONObject n = new JSONObject(true);
                    n.put("id", gf.getIntValue("normsId"));
                    n.put("goodsId", gf.getIntValue("foodId"));
                    n.put("normsName", gf.getString("normsName"));
                    v.put("norm", n);
                }
                v.put("count", gf.getIntValue("each") * l.getIntValue("count"));
                v.put("foodState", gf.getIntValue("foodState"));
                groupFoods.add(v);
            }
        }
        o.put("groupFoods", groupFoods);
        if (l.getString("reason") != null) {
            o.put("reason", l.getString("reason"));
        }
        return o;
    }

    /** tableId, billId: a bill awaiting the waiter is confirmed, or rejected (its stock given back). */
    static JSONObject confirm(Call c, boolean accept) throws Refusal {
        JSONObject shop = Tables.shop(c);
        JSONObject order = orderOf(shop, table(shop, c));
        JSONObject bill = null;
        for (Object b : order.getJSONArray("bills")) {
            if (((JSONObject) b).getIntValue("id") == c.i("billId", 0)) {
                bill = (JSONObject) b;
            }
        }
        if (bill == null) {
            throw new Refusal("账单不存在");
        }
        if (bill.getIntValue("confirmState") != WAITING) {
            throw new Refusal("该账单已处理");
        }
        if (accept) {
            bill.put("confirmState", CONFIRMED);
        } else {
            bill.put("confirmState", REJECTED);
            for (Object l : bill.getJSONArray("lines")) {
                JSONObject line = (JSONObject) l;
                JSONObject food = food(shop, line.getIntValue("foodId"));
                if (food != null) {
                    stock(food, line.getIntValue("normsId") > 0 ? norm(food, line.getIntValue("normsId")) : null, line.getIntValue("count"), -1);
                }
            }
        }
        Tables.settle(shop, order);
        Backend.log("order " + order.getString("code") + " bill " + bill.getIntValue("id") + (accept ? " confirmed" : " rejected"));
        return Backend.ok(null, accept ? "已确认账单" : "已拒绝账单");
    }

    /**
     * orderId, billDetailId, count, reason: count portions of a normal line of a confirmed bill are
     * returned (type 100, out of the totals) or given (type 106, charged 0); the line is split when
     * fewer than all of its portions are taken.
     */
    static JSONObject splitLine(Call c, int type) throws Refusal {
        JSONObject shop = Tables.shop(c);
        JSONObject order = openOrder(shop, c.i("orderId", 0));
        JSONObject[] found = line(order, c.i("billDetailId", 0));
        JSONObject bill = found[0];
        JSONObject line = found[1];
        String verb = type == RETURNED ? "退菜" : "赠菜";
        if (bill.getIntValue("confirmState") != CONFIRMED) {
            throw new Refusal("账单未确认，不能" + verb);
        }
        if (line.getIntValue("type") != NORMAL) {
            throw new Refusal("该菜品不能" + verb);
        }
        int count = c.i("count", 0);
        if (count < 1 || count > line.getIntValue("count")) {
            throw new Refusal("数量不正确");
        }
        JSONObject taken = line;
        if (count < line.getIntValue("count")) {
            line.put("count", line.getIntValue("count") - count);
            taken = Backend.copy(line);
            taken.put("id", Backend.nextId());
            taken.put("count", count);
            JSONArray lines = bill.getJSONArray("lines");
            lines.add(lines.indexOf(line) + 1, taken);
        }
        taken.put("type", type);
        taken.put("reason", c.p("reason"));
        Backend.log("order " + order.getString("code") + ": " + verb + " " + line.getString("foodName") + " x" + count + " (" + c.p("reason") + ")");
        return Backend.ok(null, verb + "成功");
    }

    /** orderId, billDetailId: a given line is charged again (joining a like line of its bill). */
    static JSONObject removeGive(Call c) throws Refusal {
        JSONObject shop = Tables.shop(c);
        JSONObject order = openOrder(shop, c.i("orderId", 0));
        JSONObject[] found = line(order, c.i("billDetailId", 0));
        JSONObject line = found[1];
        if (line.getIntValue("type") != GIVEN) {
            throw new Refusal("该菜品不是赠菜");
        }
        line.put("type", NORMAL);
        line.remove("reason");
        if (!isCombo(line)) {
            JSONArray lines = found[0].getJSONArray("lines");
            for (Object o : lines) {
                JSONObject other = (JSONObject) o;
                if (other != line && !isCombo(other) && other.getIntValue("type") == NORMAL
                        && other.getIntValue("foodId") == line.getIntValue("foodId")
                        && other.getIntValue("normsId") == line.getIntValue("normsId")
                        && other.getIntValue("foodState") == line.getIntValue("foodState")) {
                    other.put("count", other.getIntValue("count") + line.getIntValue("count"));
                    lines.remove(line);
                    break;
                }
            }
        }
        Backend.log("order " + order.getString("code") + ": gift of " + line.getString("foodName") + " cancelled");
        return Backend.ok(null, "已取消赠送");
    }

    // ---------------------------------------------------------------- serving and reminders

    /** tableId: the portions not yet served, per dish (goodsNormsId 0) or norm; a combo counts its contents. */
    static JSONObject serveList(Call c) throws Refusal {
        JSONObject shop = Tables.shop(c);
        JSONObject order = order(shop, table(shop, c).getIntValue("orderId"));
        Map<String, JSONObject> items = new LinkedHashMap<>();
        if (order != null) {
            for (JSONObject l : counted(order)) {
                if (isCombo(l)) {
                    for (Object g : l.getJSONArray("groupFoods")) {
                        JSONObject gf = (JSONObject) g;
                        if (gf.getIntValue("foodState") != 1) {
                            unserved(items, gf.getIntValue("foodId"), gf.getIntValue("normsId"), gf.getString("foodName"),
                                    gf.getString("normsName"), gf.getIntValue("each") * l.getIntValue("count"));
                        }
                    }
                } else if (l.getIntValue("foodState") != 1) {
                    JSONObject norm = l.getJSONObject("norm");
                    unserved(items, l.getIntValue("foodId"), l.getIntValue("normsId"), l.getString("foodName"),
                            norm == null ? "" : norm.getString("normsName"), l.getIntValue("count"));
                }
            }
        }
        return Backend.ok(new JSONArray(new ArrayList<>(items.values())));
    }

    private static void unserved(Map<String, JSONObject> items, int foodId, int normsId, String name, String normsName, int count) {
        String key = normsId > 0 ? "n" + normsId : "f" + foodId;
        JSONObject item = items.get(key);
        if (item == null) {
            item = new JSONObject(true);
            item.put("foodId", foodId);
            item.put("goodsNormsId", Math.max(0, normsId));
            item.put("foodName", name);
            item.put("normsName", normsName == null ? "" : normsName);
            item.put("count", 0);
            items.put(key, item);
        }
        item.put("count", item.getIntValue("count") + count);
    }

    /** tableId, foodIds (dishes without norm), normIds: every unserved portion of those is served. */
    static JSONObject serve(Call c) throws Refusal {
        JSONObject shop = Tables.shop(c);
        JSONObject order = orderOf(shop, table(shop, c));
        Set<Integer> foods = Tables.ids(c.p("foodIds"));
        Set<Integer> norms = Tables.ids(c.p("normIds"));
        if (foods.isEmpty() && norms.isEmpty()) {
            throw new Refusal("请先选择菜品");
        }
        int n = 0;
        for (JSONObject l : counted(order)) {
            if (isCombo(l)) {
                boolean all = true;
                for (Object g : l.getJSONArray("groupFoods")) {
                    JSONObject gf = (JSONObject) g;
                    if (gf.getIntValue("foodState") != 1 && picked(foods, norms, gf.getIntValue("foodId"), gf.getIntValue("normsId"))) {
                        gf.put("foodState", 1);
                        n += gf.getIntValue("each") * l.getIntValue("count");
                    }
                    all &= gf.getIntValue("foodState") == 1;
                }
                l.put("foodState", all ? 1 : 0);
            } else if (l.getIntValue("foodState") != 1 && picked(foods, norms, l.getIntValue("foodId"), l.getIntValue("normsId"))) {
                l.put("foodState", 1);
                n += l.getIntValue("count");
            }
        }
        Backend.log("order " + order.getString("code") + ": " + n + " portions served");
        return Backend.ok(null, "已上菜" + n + "份");
    }

    private static boolean picked(Set<Integer> foods, Set<Integer> norms, int foodId, int normsId) {
        return normsId > 0 ? norms.contains(normsId) : foods.contains(foodId);
    }

    /** tableId, jsonData = {"foodsList":[{goodsId,goodsCount,normsId?}]}: the kitchen is urged (kept with the order). */
    static JSONObject remind(Call c) throws Refusal {
        JSONObject shop = Tables.shop(c);
        JSONObject table = table(shop, c);
        JSONObject order = orderOf(shop, table);
        JSONArray list;
        try {
            list = JSON.parseObject(c.p("jsonData")).getJSONArray("foodsList");
        } catch (RuntimeException e) {
            list = null;
        }
        if (list == null || list.isEmpty()) {
            throw new Refusal("请先选择菜品");
        }
        StringBuilder what = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            JSONObject item = list.getJSONObject(i);
            JSONObject food = food(shop, item.getIntValue("goodsId"));
            JSONObject norm = food == null || item.getIntValue("normsId") <= 0 ? null : norm(food, item.getIntValue("normsId"));
            what.append(' ').append(food == null ? "#" + item.getIntValue("goodsId") : food.getString("foodName"))
                    .append(norm == null ? "" : "(" + norm.getString("normsName") + ")").append(" x").append(item.getIntValue("goodsCount"));
        }
        JSONObject r = new JSONObject(true);
        r.put("time", System.currentTimeMillis());
        r.put("foodsList", list);
        if (order.getJSONArray("reminders") == null) {
            order.put("reminders", new JSONArray());
        }
        order.getJSONArray("reminders").add(r);
        Backend.log("kitchen reminder for table " + table.getString("tableId") + ":" + what);
        return Backend.ok(null, "已通知厨房催菜");
    }

    // ---------------------------------------------------------------- checkout

    /** tableId: the amounts of the table's order; all 0 while its guests have ordered nothing yet. */
    static JSONObject checkoutDetails(Call c) throws Refusal {
        JSONObject shop = Tables.shop(c);
        JSONObject table = table(shop, c);
        if (!Tables.openable(table) && table.getIntValue("orderId") == 0) {
            return Backend.ok(detail(JSON.parseObject("{\"bills\":[],\"payments\":[]}")));
        }
        return Backend.ok(detail(orderOf(shop, table)));
    }

    /**
     * tableId, areaId, authCode (the customer's pay code), amount, payType (115 WeChat, 116 Alipay):
     * a payment of 0 < amount <= what is still to pay; when nothing is left the order is closed and
     * its tables wait to be cleaned (104).
     */
    static JSONObject checkout(Call c) throws Refusal {
        JSONObject shop = Tables.shop(c);
        JSONObject table = table(shop, c);
        JSONObject order = orderOf(shop, table);
        if (order.getBooleanValue("payOver")) {
            throw new Refusal("该订单已结清");
        }
        if (hasPending(order)) {
            throw new Refusal("有待确认的账单，请先确认或拒绝");
        }
        int payType = c.i("payType", 0);
        if (payType != WECHAT && payType != ALIPAY) {
            throw new Refusal("不支持的支付方式");
        }
        String authCode = c.p("authCode");
        if (authCode == null) {
            throw new Refusal("请扫描付款码");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(c.p("amount").trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (RuntimeException e) {
            throw new Refusal("请输入支付金额");
        }
        if (amount.signum() <= 0) {
            throw new Refusal("请输入支付金额");
        }
        if (amount.compareTo(due(order)) > 0) {
            throw new Refusal("支付金额不能大于应付金额");
        }
        JSONObject pay = new JSONObject(true);
        pay.put("id", Backend.nextId());
        pay.put("payType", payType);
        pay.put("amount", amount);
        pay.put("authCode", authCode);
        pay.put("time", System.currentTimeMillis());
        pay.put("employee", Tables.employee(c));
        order.getJSONArray("payments").add(pay);
        if (due(order).signum() <= 0) {
            order.put("payOver", true);
            order.put("closeTime", System.currentTimeMillis());
            Tables.settle(shop, order);
        }
        Backend.log("order " + order.getString("code") + " at table " + table.getString("tableId") + ": paid " + amount
                + (payType == WECHAT ? " by WeChat" : " by Alipay") + " (code " + authCode + "), still due " + due(order)
                + (order.getBooleanValue("payOver") ? ", paid in full" : ""));
        return Backend.ok(detail(order), order.getBooleanValue("payOver") ? "结账完成" : "支付成功");
    }

    /** OrderCheckoutDetailRM JSON. */
    private static JSONObject detail(JSONObject order) {
        JSONObject o = new JSONObject(true);
        o.put("totalAmount", total(order));
        o.put("payable", payable(order));
        o.put("paid", paid(order));
        o.put("payment", due(order));
        o.put("payOver", order.getBooleanValue("payOver"));
        o.put("code", order.getString("code"));
        return o;
    }

    /** At list prices, given dishes included. */
    static BigDecimal total(JSONObject order) {
        BigDecimal sum = BigDecimal.ZERO.setScale(2);
        for (JSONObject l : counted(order)) {
            sum = sum.add(money(l, "listPrice").multiply(BigDecimal.valueOf(l.getIntValue("count"))));
        }
        return sum;
    }

    /** What is charged: discounted prices, given dishes free. */
    static BigDecimal payable(JSONObject order) {
        BigDecimal sum = BigDecimal.ZERO.setScale(2);
        for (JSONObject l : counted(order)) {
            sum = sum.add(charged(l).multiply(BigDecimal.valueOf(l.getIntValue("count"))));
        }
        return sum;
    }

    static BigDecimal paid(JSONObject order) {
        BigDecimal sum = BigDecimal.ZERO.setScale(2);
        for (Object p : order.getJSONArray("payments")) {
            sum = sum.add(money((JSONObject) p, "amount"));
        }
        return sum;
    }

    static BigDecimal due(JSONObject order) {
        return payable(order).subtract(paid(order)).max(BigDecimal.ZERO.setScale(2));
    }

    private static BigDecimal charged(JSONObject line) {
        return line.getIntValue("type") == GIVEN ? BigDecimal.ZERO.setScale(2) : money(line, "unitPrice");
    }

    private static BigDecimal billAmount(JSONObject bill) {
        BigDecimal sum = BigDecimal.ZERO.setScale(2);
        for (Object l : bill.getJSONArray("lines")) {
            sum = sum.add(charged((JSONObject) l).multiply(BigDecimal.valueOf(((JSONObject) l).getIntValue("count"))));
        }
        return sum;
    }

    // ---------------------------------------------------------------- state

    /** Seed orders: relative times made absolute, codes, lines described from the menu, table states. */
    static void ready(JSONObject shop, long now) {
        if (shop.getJSONArray("foodTypes") == null) {
            shop.put("foodTypes", new JSONArray());
        }
        if (shop.getJSONArray("orders") == null) {
            shop.put("orders", new JSONArray());
        }
        for (Object o : shop.getJSONArray("orders")) {
            JSONObject order = (JSONObject) o;
            ago(order, "openedAgo", "openTime", now);
            ago(order, "closedAgo", "closeTime", now);
            if (order.getLongValue("openTime") <= 0) {
                order.put("openTime", now);
            }
            if (order.getString("code") == null) {
                order.put("code", code(order));
            }
            for (String k : new String[]{"bills", "payments", "reminders"}) {
                if (order.getJSONArray(k) == null) {
                    order.put(k, new JSONArray());
                }
            }
            for (Object b : order.getJSONArray("bills")) {
                JSONObject bill = (JSONObject) b;
                ago(bill, "createdAgo", "createTime", now);
                for (Object l : bill.getJSONArray("lines")) {
                    JSONObject line = (JSONObject) l;
                    JSONObject food = food(shop, line.getIntValue("foodId"));
                    if (food != null && line.getString("foodName") == null) {
                        describe(line, food, line.getIntValue("normsId") > 0 ? norm(food, line.getIntValue("normsId")) : null);
                    }
                }
            }
            for (Object p : order.getJSONArray("payments")) {
                ago((JSONObject) p, "paidAgo", "time", now);
            }
        }
        for (Object o : shop.getJSONArray("orders")) {
            Tables.settle(shop, (JSONObject) o);
        }
    }

    private static void ago(JSONObject o, String from, String to, long now) {
        if (o.containsKey(from)) {
            o.put(to, now - o.getLongValue(from) * 60000L);
            o.remove(from);
        }
    }

    /** A new open order for the table's guests. */
    static JSONObject newOrder(JSONObject shop, JSONObject table, String employee) {
        JSONObject o = new JSONObject(true);
        o.put("id", Backend.nextId());
        o.put("tableId", table.getIntValue("id"));
        o.put("persons", table.getIntValue("persons"));
        o.put("employee", employee);
        o.put("openTime", System.currentTimeMillis());
        o.put("code", code(o));
        o.put("payOver", false);
        o.put("bills", new JSONArray());
        o.put("payments", new JSONArray());
        o.put("reminders", new JSONArray());
        shop.getJSONArray("orders").add(o);
        return o;
    }

    /** Order number: the day it was opened and the order id, e.g. 2024031500701. */
    private static String code(JSONObject order) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(order.getLongValue("openTime"))) + String.format("%05d", order.getIntValue("id"));
    }

    static JSONObject order(JSONObject shop, int id) {
        if (id <= 0) {
            return null;
        }
        for (Object o : shop.getJSONArray("orders")) {
            if (((JSONObject) o).getIntValue("id") == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    static boolean hasPending(JSONObject order) {
        for (Object b : order.getJSONArray("bills")) {
            if (((JSONObject) b).getIntValue("confirmState") == WAITING) {
                return true;
            }
        }
        return false;
    }

    /** The non-returned lines of the confirmed bills: what is served, counted and charged. */
    static List<JSONObject> counted(JSONObject order) {
        List<JSONObject> out = new ArrayList<>();
        for (Object b : order.getJSONArray("bills")) {
            JSONObject bill = (JSONObject) b;
            if (bill.getIntValue("confirmState") != CONFIRMED) {
                continue;
            }
            for (Object l : bill.getJSONArray("lines")) {
                if (((JSONObject) l).getIntValue("type") != RETURNED) {
                    out.add((JSONObject) l);
                }
            }
        }
        return out;
    }

    private static boolean isCombo(JSONObject line) {
        JSONArray g = line.getJSONArray("groupFoods");
        return g != null && !g.isEmpty();
    }

    /** The table of the request's tableId (numeric id). */
    private static JSONObject table(JSONObject shop, Call c) throws Refusal {
        JSONObject t = Tables.table(shop, c.i("tableId", 0));
        if (t == null) {
            throw new Refusal("桌台不存在");
        }
        return t;
    }

    private static JSONObject orderOf(JSONObject shop, JSONObject table) throws Refusal {
        JSONObject order = Tables.openable(table) ? null : order(shop, table.getIntValue("orderId"));
        if (order == null) {
            throw new Refusal("该桌台没有订单");
        }
        return order;
    }

    /** The order of this id, which must not be paid yet. */
    private static JSONObject openOrder(JSONObject shop, int id) throws Refusal {
        JSONObject order = order(shop, id);
        if (order == null) {
            throw new Refusal("订单不存在");
        }
        if (order.getBooleanValue("payOver")) {
            throw new Refusal("该订单已结账");
        }
        return order;
    }

    /** {bill, line} of a line id. */
    private static JSONObject[] line(JSONObject order, int id) throws Refusal {
        for (Object b : order.getJSONArray("bills")) {
            for (Object l : ((JSONObject) b).getJSONArray("lines")) {
                if (((JSONObject) l).getIntValue("id") == id) {
                    return new JSONObject[]{(JSONObject) b, (JSONObject) l};
                }
            }
        }
        throw new Refusal("菜品不存在");
    }
}
