// Part of the small working replacement of the restaurant's backend server: floors and tables — the
// table list, one table by its alias, opening a table (walk-in, booking or queue ticket), transfer,
// merge, split and clean, with the use states the app draws.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Shop state used here (seed stubs/seed/shop-tables.json): "floors": [{"id","name","tables":[table]}],
 * each table {"id","tableId" (number shown),"tableAlias" (lookup key),"sitNumber","useState","persons",
 * "orderId","tableGroupId","serialNum","tableIds","employee","openTime" (ms), and while booked
 * "linkMan","linkMobile","orderCreateTime","payWay"}. Orders live in Orders' state.
 * useState: 100 free, 102 booked, 104 paid and waiting to be cleaned, 106 dining, 108 dining with a
 * bill awaiting the waiter's confirmation.
 */
public final class Tables {
    static final int FREE = 100;
    static final int BOOKED = 102;
    static final int TO_CLEAN = 104;
    static final int DINING = 106;
    static final int PENDING = 108;

    /** What a table carries while guests use it; moved as a whole on transfer. */
    private static final String[] PARTY = {"useState", "persons", "orderId", "employee", "openTime"};
    private static final String[] BOOKING = {"linkMan", "linkMobile", "orderCreateTime", "payWay"};

    private Tables() {
    }

    public static void install(Backend b) {
        b.route("shopTable/jsonListShopTables.do", Tables::list);
        b.route("shopTable/jsonShopTable.do", Tables::detail);
        b.route("shopTable/openTable.do", Tables::open);
        b.route("shopTable/changeTable.do", Tables::change);
        b.route("shopTable/mergeTables.do", Tables::merge);
        b.route("shopTable/splitTable.do", Tables::split);
        b.route("shopTable/cleanTable.do", Tables::clean);
    }

    // ---------------------------------------------------------------- endpoints

    /** useStates (optional, comma list): only tables in those states. */
    static JSONObject list(Call c) {
        JSONObject shop = shop(c);
        Set<Integer> states = ids(c.p("useStates"));
        JSONArray floors = new JSONArray();
        for (Object f : shop.getJSONArray("floors")) {
            JSONObject floor = (JSONObject) f;
            JSONArray tables = new JSONArray();
            for (Object t : floor.getJSONArray("tables")) {
                if (states.isEmpty() || states.contains(state((JSONObject) t))) {
                    tables.add(view(shop, (JSONObject) t));
                }
            }
            JSONObject o = new JSONObject(true);
            o.put("id", floor.getIntValue("id"));
            o.put("name", floor.getString("name"));
            o.put("tables", tables);
            floors.add(o);
        }
        return Backend.ok(floors);
    }

    /** tableId = the table's alias. */
    static JSONObject detail(Call c) {
        JSONObject shop = shop(c);
        String alias = c.p("tableId");
        for (JSONObject t : tables(shop)) {
            if (t.getString("tableAlias").equals(alias)) {
                return Backend.ok(view(shop, t));
            }
        }
        return Backend.fail("桌台不存在");
    }

    /**
     * tableId, persons (optional), orderId (optional: a booking), queueId (optional: a queue ticket).
     * Only a free or booked table opens; a taken one answers a failure with "step":1.
     */
    static JSONObject open(Call c) {
        JSONObject shop = shop(c);
        JSONObject t = table(shop, c.i("tableId", 0));
        if (t == null) {
            return Backend.fail("桌台不存在");
        }
        if (!openable(t)) {
            JSONObject r = Backend.fail("该桌台已被占用，请选择其他桌台");
            r.put("step", 1);
            return r;
        }
        String prebookId = c.p("orderId");
        String queueId = c.p("queueId");
        String err = null;
        if (prebookId != null) {
            err = Bookings.seat(c, prebookId, t);
        } else if (queueId != null) {
            err = Queue.seat(c, queueId, t);
        }
        if (err != null) {
            return Backend.fail(err);
        }
        int persons = c.i("persons", -1);
        if (persons >= 0) {
            t.put("persons", persons);
        } else if (prebookId == null && queueId == null && t.getIntValue("persons") <= 0) {
            t.put("persons", t.getIntValue("sitNumber"));
        }
        String employee = employee(c);
        for (String k : BOOKING) {
            t.remove(k);
        }
        // the guests are seated with no order: their first order (order/saveOrder.do) makes it
        t.put("useState", DINING);
        t.put("orderId", 0);
        t.put("employee", employee);
        t.put("openTime", System.currentTimeMillis());
        Backend.log("table " + t.getString("tableId") + " opened for " + t.getIntValue("persons") + " by " + employee);
        return Backend.ok(view(shop, t), "开台成功");
    }

    /** tableId (an open table), targetTableId (a free table): the guests, their order and state move over. */
    static JSONObject change(Call c) {
        JSONObject shop = shop(c);
        JSONObject from = table(shop, c.i("tableId", 0));
        JSONObject to = table(shop, c.i("targetTableId", 0));
        if (from == null || to == null) {
            return Backend.fail("桌台不存在");
        }
        if (from == to) {
            return Backend.fail("请选择其他桌台");
        }
        if (openable(from)) {
            return Backend.fail("该桌台未开台");
        }
        if (state(to) != FREE) {
            return Backend.fail("目标桌台不是空闲桌台");
        }
        for (String k : PARTY) {
            to.put(k, from.get(k));
        }
        for (String k : BOOKING) {
            to.remove(k);
        }
        JSONObject order = Orders.order(shop, from.getIntValue("orderId"));
        if (order != null && order.getIntValue("tableId") == from.getIntValue("id")) {
            order.put("tableId", to.getIntValue("id"));
        }
        int group = from.getIntValue("tableGroupId");
        if (group > 0) {
            // the target takes the source's place in its group
            to.put("tableGroupId", group);
            to.put("serialNum", from.getString("serialNum"));
            from.put("tableGroupId", 0);
            from.remove("serialNum");
            from.remove("tableIds");
            renumber(shop, group);
        }
        clear(shop, from);
        Backend.log("table " + from.getString("tableId") + " moved to " + to.getString("tableId"));
        return Backend.ok(view(shop, to), "转台成功");
    }

    /**
     * tableId (an open table), mergeTableIds (comma list), tableGroupId (optional, the group of a
     * selected table). All of them end in one group: the primary's, else the given one, else the group
     * of a selected table, else a new one. Free and booked tables join the primary's party and order.
     */
    static JSONObject merge(Call c) {
        JSONObject shop = shop(c);
        JSONObject primary = table(shop, c.i("tableId", 0));
        if (primary == null) {
            return Backend.fail("桌台不存在");
        }
        if (openable(primary)) {
            return Backend.fail("请先开台");
        }
        List<JSONObject> picked = new ArrayList<>();
        for (int id : ids(c.p("mergeTableIds"))) {
            JSONObject t = table(shop, id);
            if (t == null) {
                return Backend.fail("桌台不存在");
            }
            if (t != primary) {
                picked.add(t);
            }
        }
        if (picked.isEmpty()) {
            return Backend.fail("请选择要并的桌台");
        }
        int group = primary.getIntValue("tableGroupId");
        if (group <= 0) {
            group = c.i("tableGroupId", 0);
            if (group > 0 && members(shop, group).isEmpty()) {
                group = 0;
            }
        }
        for (JSONObject t : picked) {
            int g = t.getIntValue("tableGroupId");
            if (g > 0 && g != group) {
                if (group > 0 && !members(shop, group).isEmpty()) {
                    return Backend.fail("一次只能并入一个已并台的桌台组");
                }
                group = g;
            }
        }
        if (group <= 0) {
            group = Backend.nextId();
        }
        int serial = 0;
        for (JSONObject t : members(shop, group)) {
            serial = Math.max(serial, serialOf(t));
        }
        List<JSONObject> joining = new ArrayList<>();
        joining.add(primary);
        joining.addAll(picked);
        StringBuilder names = new StringBuilder();
        for (JSONObject t : joining) {
            if (t.getIntValue("tableGroupId") == group) {
                continue;
            }
            if (t != primary && openable(t)) {
                for (String k : PARTY) {
                    t.put(k, primary.get(k));
                }
                t.put("persons", 0);
                for (String k : BOOKING) {
                    t.remove(k);
                }
            }
            t.put("tableGroupId", group);
            t.put("serialNum", String.valueOf(++serial));
            names.append(' ').append(t.getString("tableId"));
        }
        renumber(shop, group);
        Backend.log("tables merged into group " + group + ":" + names);
        return Backend.ok(view(shop, primary), "并台成功");
    }

    /**
     * tableId: the table leaves its group. When it shared its order with tables left in the group, it
     * leaves that party too and becomes free; a table with an order of its own keeps it.
     */
    static JSONObject split(Call c) {
        JSONObject shop = shop(c);
        JSONObject t = table(shop, c.i("tableId", 0));
        if (t == null) {
            return Backend.fail("桌台不存在");
        }
        int group = t.getIntValue("tableGroupId");
        if (group <= 0) {
            return Backend.fail("该桌台没有并台");
        }
        if (state(t) == 110 || state(t) == 112) {
            return Backend.fail("该桌台当前不能拆台");
        }
        int orderId = t.getIntValue("orderId");
        JSONObject heir = null;
        for (JSONObject m : members(shop, group)) {
            if (m != t && orderId > 0 && m.getIntValue("orderId") == orderId) {
                heir = m;
                break;
            }
        }
        leaveGroup(shop, t);
        if (heir != null) {
            JSONObject order = Orders.order(shop, orderId);
            if (order != null && order.getIntValue("tableId") == t.getIntValue("id")) {
                order.put("tableId", heir.getIntValue("id"));
                if (heir.getIntValue("persons") <= 0) {
                    heir.put("persons", t.getIntValue("persons"));
                }
            }
            clear(shop, t);
        }
        Backend.log("table " + t.getString("tableId") + " split from group " + group);
        return Backend.ok(view(shop, t), "拆台成功");
    }

    /** tableId: only a paid table (104) is cleaned; it becomes free. */
    static JSONObject clean(Call c) {
        JSONObject shop = shop(c);
        JSONObject t = table(shop, c.i("tableId", 0));
        if (t == null) {
            return Backend.fail("桌台不存在");
        }
        if (state(t) != TO_CLEAN) {
            return Backend.fail("只有已结账的桌台才能清台");
        }
        clear(shop, t);
        Backend.log("table " + t.getString("tableId") + " cleaned");
        return Backend.ok(view(shop, t), "清台成功");
    }

    // ---------------------------------------------------------------- state

    /** The caller's shop, its seed times made absolute on first use. */
    static JSONObject shop(Call c) {
        JSONObject shop = c.shop();
        if (!shop.getBooleanValue("_tablesReady")) {
            shop.put("_tablesReady", true);
            long now = System.currentTimeMillis();
            if (shop.getJSONArray("floors") == null) {
                shop.put("floors", new JSONArray());
            }
            for (JSONObject t : tables(shop)) {
                if (t.containsKey("openedAgo")) {
                    t.put("openTime", now - t.getLongValue("openedAgo") * 60000L);
                    t.remove("openedAgo");
                }
            }
            Orders.ready(shop, now);
            for (JSONObject t : tables(shop)) {
                if (state(t) == BOOKED) {
                    bookingPanel(shop, t);
                }
                if (t.getIntValue("tableGroupId") > 0 && t.getString("tableIds") == null) {
                    renumber(shop, t.getIntValue("tableGroupId"));
                }
            }
        }
        return shop;
    }

    static List<JSONObject> tables(JSONObject shop) {
        List<JSONObject> out = new ArrayList<>();
        for (Object f : shop.getJSONArray("floors")) {
            JSONArray tables = ((JSONObject) f).getJSONArray("tables");
            if (tables != null) {
                for (Object t : tables) {
                    out.add((JSONObject) t);
                }
            }
        }
        return out;
    }

    static JSONObject table(JSONObject shop, int id) {
        for (JSONObject t : tables(shop)) {
            if (t.getIntValue("id") == id) {
                return t;
            }
        }
        return null;
    }

    static int state(JSONObject t) {
        return t.getIntValue("useState");
    }

    /** Free or booked: the only states a table is opened from. */
    static boolean openable(JSONObject t) {
        return state(t) == FREE || state(t) == BOOKED;
    }

    /** The name of the staff member making the call. */
    static String employee(Call c) {
        JSONObject acc = c.account();
        if (acc == null) {
            return "";
        }
        String name = acc.getString("realName");
        return name == null || name.isEmpty() ? acc.getString("userName") : name;
    }

    /** The table state after its order changed: dining, dining with a bill to confirm, or paid. */
    static void settle(JSONObject shop, JSONObject order) {
        int id = order.getIntValue("id");
        for (JSONObject t : tables(shop)) {
            if (t.getIntValue("orderId") != id || openable(t)) {
                continue;
            }
            if (order.getBooleanValue("payOver")) {
                t.put("useState", TO_CLEAN);
            } else if (state(t) == DINING || state(t) == PENDING) {
                t.put("useState", Orders.hasPending(order) ? PENDING : DINING);
            }
        }
    }

    /** Back to free: no guests, no order, no booking, no group. */
    static void clear(JSONObject shop, JSONObject t) {
        leaveGroup(shop, t);
        t.put("useState", FREE);
        t.put("persons", 0);
        t.put("orderId", 0);
        t.remove("employee");
        t.remove("openTime");
        for (String k : BOOKING) {
            t.remove(k);
        }
    }

    /** Takes the table out of its group; a group left with one table is dissolved. */
    static void leaveGroup(JSONObject shop, JSONObject t) {
        int group = t.getIntValue("tableGroupId");
        if (group <= 0) {
            return;
        }
        t.put("tableGroupId", 0);
        t.remove("serialNum");
        t.remove("tableIds");
        List<JSONObject> rest = members(shop, group);
        if (rest.size() == 1) {
            rest.get(0).put("tableGroupId", 0);
            rest.get(0).remove("serialNum");
            rest.get(0).remove("tableIds");
        } else {
            renumber(shop, group);
        }
    }

    static List<JSONObject> members(JSONObject shop, int group) {
        List<JSONObject> out = new ArrayList<>();
        if (group > 0) {
            for (JSONObject t : tables(shop)) {
                if (t.getIntValue("tableGroupId") == group) {
                    out.add(t);
                }
            }
        }
        return out;
    }

    /** serialNum 1..n in the group's order, and tableIds = the members' numbers, on every member. */
    private static void renumber(JSONObject shop, int group) {
        List<JSONObject> list = members(shop, group);
        list.sort(Comparator.<JSONObject>comparingInt(Tables::serialOf).thenComparingInt(t -> t.getIntValue("id")));
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            list.get(i).put("serialNum", String.valueOf(i + 1));
            names.append(i > 0 ? "," : "").append(list.get(i).getString("tableId"));
        }
        for (JSONObject t : list) {
            t.put("tableIds", names.toString());
        }
    }

    private static int serialOf(JSONObject t) {
        try {
            return Integer.parseInt(t.getString("serialNum"));
        } catch (RuntimeException e) {
            return Integer.MAX_VALUE;
        }
    }

    /** A booked table shows the contact, time, persons and kind of the booking that holds it. */
    private static void bookingPanel(JSONObject shop, JSONObject t) {
        for (JSONObject bk : Bookings.prebooks(shop)) {
            if (bk.getIntValue("isSit") <= 0 && bk.getJSONArray("tableIds").contains(t.getIntValue("id"))) {
                JSONObject m = bk.getJSONObject("member");
                t.put("linkMan", m.getString("userName"));
                t.put("linkMobile", m.getString("mobile"));
                t.put("orderCreateTime", bk.getLongValue("scheduleTime"));
                t.put("payWay", bk.getIntValue("payWay"));
                t.put("persons", bk.getIntValue("persons"));
                return;
            }
        }
    }

    /** TableItem JSON. */
    static JSONObject view(JSONObject shop, JSONObject t) {
        long now = System.currentTimeMillis();
        int state = state(t);
        JSONObject o = new JSONObject(true);
        o.put("id", t.getIntValue("id"));
        o.put("tableId", t.getString("tableId"));
        o.put("tableAlias", t.getString("tableAlias"));
        o.put("sitNumber", t.getIntValue("sitNumber"));
        o.put("useState", state);
        o.put("persons", t.getIntValue("persons"));
        o.put("orderId", t.getIntValue("orderId"));
        o.put("tableGroupId", t.getIntValue("tableGroupId"));
        if (t.getString("serialNum") != null) {
            o.put("serialNum", t.getString("serialNum"));
        }
        if (t.getString("tableIds") != null) {
            o.put("tableIds", t.getString("tableIds"));
        }
        if (t.getString("employee") != null) {
            o.put("employee", t.getString("employee"));
        }
        for (Object f : shop.getJSONArray("floors")) {
            JSONObject floor = (JSONObject) f;
            for (Object x : floor.getJSONArray("tables")) {
                if (x == t) {
                    o.put("areaId", floor.getIntValue("id"));
                    o.put("areaName", floor.getString("name"));
                }
            }
        }
        JSONObject order = openable(t) ? null : Orders.order(shop, t.getIntValue("orderId"));
        BigDecimal receivable = BigDecimal.ZERO.setScale(2);
        BigDecimal paid = BigDecimal.ZERO.setScale(2);
        if (order != null) {
            receivable = Orders.payable(order);
            paid = Orders.paid(order);
        }
        // guests seated with no order yet count from the table's open time
        long end = order != null && order.getLongValue("closeTime") > 0 ? order.getLongValue("closeTime") : now;
        long start = t.getLongValue("openTime") > 0 ? t.getLongValue("openTime") : order != null ? order.getLongValue("openTime") : now;
        o.put("diningTime", (int) Math.max(0, (end - start) / 60000L));
        o.put("receivable", receivable);
        o.put("actualPrice", paid);
        if (state == BOOKED) {
            if (!t.containsKey("linkMan")) {
                bookingPanel(shop, t);
            }
            o.put("linkMan", t.getString("linkMan"));
            o.put("linkMobile", t.getString("linkMobile"));
            o.put("orderCreateTime", t.getLongValue("orderCreateTime"));
            o.put("payWay", t.getIntValue("payWay"));
            o.put("persons", t.getIntValue("persons"));
        }
        o.put("count", 0);
        o.put("consumeTime", t.getLongValue("openTime"));
        o.put("currentTimeStamp", now);
        return o;
    }

    /** Ids of a comma list; unreadable parts are skipped. */
    static Set<Integer> ids(String csv) {
        Set<Integer> out = new LinkedHashSet<>();
        if (csv != null) {
            for (String s : csv.split(",")) {
                try {
                    out.add(Integer.parseInt(s.trim()));
                } catch (NumberFormatException e) {
                    // skipped
                }
            }
        }
        return out;
    }
}
