// Part of the small working replacement of the restaurant's backend server: bookings (prebook
// orders) — the list with paging and search, the detail, the consume-code check of an online
// booking, and seating a booking when a table is opened for it.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

/**
 * Shop state used here: "prebooks" (seed stubs/seed/shop-queue.json), each
 * {"id", "member":{"userName","mobile"}, "persons", "payWay" (5 = phone, else online),
 * "consumeCode" (online only), "tableIds":[table id...], "isSit" (>0 seated),
 * "schedule":"+D HH:mm" (day offset from today), "createdAgo": minutes}; the seed's relative
 * times become "scheduleTime"/"createTime" (epoch ms) the first time a shop's bookings are used.
 * Tables are Tables' state (the shop's "floors").
 */
public final class Bookings {
    private Bookings() {
    }

    public static void install(Backend b) {
        b.route("order/jsonListOrder.do", Bookings::list);
        b.route("order/orderDetail.do", Bookings::detail);
        b.route("order/confirmOrder.do", Bookings::confirm);
    }

    // ---------------------------------------------------------------- endpoints

    /** pageNum (1-based), size, search (phone or name, part of either). */
    static JSONObject list(Call c) {
        JSONObject shop = Tables.shop(c);
        String search = c.p("search") == null ? null : c.p("search").trim().toLowerCase();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject bk : prebooks(shop)) {
            JSONObject m = bk.getJSONObject("member");
            if (search == null || search.isEmpty()
                    || m.getString("mobile").contains(search)
                    || m.getString("userName").toLowerCase().contains(search)) {
                found.add(bk);
            }
        }
        // Guests still to come first, the soonest first; seated bookings after them.
        found.sort(Comparator.<JSONObject>comparingInt(bk -> bk.getIntValue("isSit") > 0 ? 1 : 0)
                .thenComparingLong(bk -> bk.getLongValue("scheduleTime"))
                .thenComparingInt(bk -> bk.getIntValue("id")));
        JSONArray page = new JSONArray();
        for (JSONObject bk : page(found, c)) {
            page.add(render(shop, bk));
        }
        return Backend.ok(page);
    }

    /** orderId */
    static JSONObject detail(Call c) {
        JSONObject shop = Tables.shop(c);
        JSONObject bk = find(shop, c.i("orderId", 0));
        if (bk == null) {
            return Backend.fail("预约单不存在");
        }
        return Backend.ok(render(shop, bk));
    }

    /**
     * consumeCode, tableId (optional). Checks the code of an online booking and opens a table for it
     * (through shopTable/openTable.do, which seats the booking): the table given, else the
     * booking's own. When the booking has no table or its table is taken the answer is a failure
     * with "step":1, "state" (1 = table taken, 2 = no table), "orderId" (the booking) and, when it
     * has one, "data" = its table: the scanner opens the booking's detail with that state, whose
     * button then confirms again with a table the user picks.
     */
    static JSONObject confirm(Call c) throws Exception {
        JSONObject shop = Tables.shop(c);
        String code = c.p("consumeCode") == null ? "" : c.p("consumeCode").trim();
        JSONObject bk = null;
        for (JSONObject b : prebooks(shop)) {
            if (code.equalsIgnoreCase(b.getString("consumeCode"))) {
                bk = b;
            }
        }
        if (bk == null) {
            return Backend.fail("消费码无效");
        }
        if (bk.getIntValue("isSit") > 0) {
            return Backend.fail("该订单已核销");
        }
        JSONObject table;
        int tableId = c.i("tableId", 0);
        if (tableId > 0) {
            table = Tables.table(shop, tableId);
            if (table == null) {
                return Backend.fail("桌台不存在");
            }
            if (!Tables.openable(table)) {
                return Backend.fail("该桌台已被占用，请重新选择");
            }
        } else {
            JSONArray ids = bk.getJSONArray("tableIds");
            table = ids.isEmpty() ? null : Tables.table(shop, ids.getIntValue(0));
            if (table == null) {
                return notSeated(shop, bk, null, 2, "该订单未分配桌号，请分配桌号");
            }
            if (!Tables.openable(table)) {
                return notSeated(shop, bk, table, 1, "该订单对应的桌位已被占用，请重新分配桌号");
            }
        }
        Endpoint open = c.backend.routes.get("shopTable/openTable.do");
        c.params.put("tableId", String.valueOf(table.getIntValue("id")));
        c.params.put("orderId", String.valueOf(bk.getIntValue("id")));
        c.params.remove("queueId");
        c.params.remove("persons");
        JSONObject r = open.handle(c);
        if (r.getIntValue("status") == 0) {
            r.put("msg", "核销成功");
            Backend.log("booking " + bk.getIntValue("id") + " confirmed by consume code " + code + " at table " + table.getString("tableId"));
        } else if (r.getIntValue("step") == 1) {
            r.put("state", 1);
            r.put("orderId", bk.getIntValue("id"));
        }
        return r;
    }

    // ---------------------------------------------------------------- called by Tables

    /**
     * Marks booking prebookId seated at table (openTable.do with orderId): isSit 1, its tables =
     * that table; a booked (102) table it no longer needs becomes free; without a persons field the
     * table takes the booking's persons. Null on success, else the error message.
     */
    public static String seat(Call c, String prebookId, JSONObject table) {
        JSONObject shop = Tables.shop(c);
        JSONObject bk;
        try {
            bk = find(shop, Integer.parseInt(prebookId.trim()));
        } catch (NumberFormatException e) {
            bk = null;
        }
        if (bk == null) {
            return "预约单不存在";
        }
        if (bk.getIntValue("isSit") > 0) {
            return "该预约已入座";
        }
        int id = table.getIntValue("id");
        for (Object old : bk.getJSONArray("tableIds")) {
            JSONObject t = Tables.table(shop, ((Number) old).intValue());
            if (t != null && t.getIntValue("id") != id && t.getIntValue("useState") == Tables.BOOKED && !bookedByOther(shop, t, bk)) {
                Tables.clear(shop, t);
            }
        }
        JSONArray ids = new JSONArray();
        ids.add(id);
        bk.put("tableIds", ids);
        bk.put("isSit", 1);
        bk.put("sitTime", System.currentTimeMillis());
        if (c.i("persons", -1) < 0) {
            table.put("persons", bk.getIntValue("persons"));
        }
        Backend.log("booking " + bk.getIntValue("id") + " (" + bk.getJSONObject("member").getString("userName") + ") seated at table " + table.getString("tableId"));
        return null;
    }

    // ---------------------------------------------------------------- state

    /** The shop's bookings, their seed times made absolute on first use. */
    static List<JSONObject> prebooks(JSONObject shop) {
        JSONArray all = shop.getJSONArray("prebooks");
        if (all == null) {
            all = new JSONArray();
            shop.put("prebooks", all);
        }
        long now = System.currentTimeMillis();
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            JSONObject bk = all.getJSONObject(i);
            if (bk.containsKey("schedule")) {
                bk.put("scheduleTime", dayTime(now, bk.getString("schedule")));
                bk.remove("schedule");
            }
            if (bk.containsKey("createdAgo")) {
                bk.put("createTime", now - bk.getLongValue("createdAgo") * 60000L);
                bk.remove("createdAgo");
            }
            if (bk.getJSONArray("tableIds") == null) {
                bk.put("tableIds", new JSONArray());
            }
            out.add(bk);
        }
        return out;
    }

    static JSONObject find(JSONObject shop, int id) {
        for (JSONObject bk : prebooks(shop)) {
            if (bk.getIntValue("id") == id) {
                return bk;
            }
        }
        return null;
    }

    /** "+D HH:mm": D days from today at HH:mm, in epoch ms. */
    static long dayTime(long now, String when) {
        String[] p = when.trim().split("\\s+");
        String[] hm = p[1].split(":");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now);
        cal.add(Calendar.DAY_OF_MONTH, Integer.parseInt(p[0].replace("+", "")));
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
        cal.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /** PrebookOrder JSON. */
    static JSONObject render(JSONObject shop, JSONObject bk) {
        JSONObject o = new JSONObject(true);
        o.put("id", bk.getIntValue("id"));
        JSONObject m = new JSONObject(true);
        m.put("userName", bk.getJSONObject("member").getString("userName"));
        m.put("mobile", bk.getJSONObject("member").getString("mobile"));
        o.put("member", m);
        o.put("scheduleTime", bk.getLongValue("scheduleTime"));
        o.put("persons", bk.getIntValue("persons"));
        JSONArray tables = new JSONArray();
        for (Object id : bk.getJSONArray("tableIds")) {
            JSONObject t = Tables.table(shop, ((Number) id).intValue());
            if (t != null) {
                tables.add(Tables.view(shop, t));
            }
        }
        o.put("tables", tables);
        o.put("isSit", bk.getIntValue("isSit"));
        o.put("payWay", bk.getIntValue("payWay"));
        o.put("createTime", bk.getLongValue("createTime"));
        return o;
    }

    /** Another unseated booking holds this table. */
    private static boolean bookedByOther(JSONObject shop, JSONObject table, JSONObject bk) {
        for (JSONObject o : prebooks(shop)) {
            if (o != bk && o.getIntValue("isSit") <= 0 && o.getJSONArray("tableIds").contains(table.getIntValue("id"))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject notSeated(JSONObject shop, JSONObject bk, JSONObject table, int state, String msg) {
        JSONObject r = Backend.fail(msg);
        r.put("step", 1);
        r.put("state", state);
        r.put("orderId", bk.getIntValue("id"));
        if (table != null) {
            r.put("data", Tables.view(shop, table));
        }
        return r;
    }

    // ---------------------------------------------------------------- shared with Queue

    /** The page of pageNum (1-based) and size (10 when absent). */
    static <T> List<T> page(List<T> all, Call c) {
        int size = c.i("size", 10);
        if (size <= 0) {
            size = 10;
        }
        int from = (Math.max(1, c.i("pageNum", 1)) - 1) * size;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return all.subList(from, Math.min(all.size(), from + size));
    }
}
