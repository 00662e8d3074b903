// Part of the small working replacement of the restaurant's backend server: the wait queue —
// queue types by party size, tickets, the list with its filters, the detail with the tables
// ahead, calling, passing and re-queueing, taking a number, and seating a ticket when a table is
// opened for it.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Shop state used here (seed stubs/seed/shop-queue.json):
 * "queueSettings": [{"id","code","name","startPerson","endPerson","minutesPerTable"}] and
 * "queueTickets": [{"id","code","sortNumber","expectPerson","isAbolish","member":{"realName","mobile"}|null,
 * "createdAgo"/"calledAgo"/"endedAgo": minutes, "tableId" (seated)}]; the seed's relative times
 * become "createTime"/"callTime"/"endTime" (epoch ms) the first time a shop's queue is used.
 * isAbolish: 0 waiting, 3 waiting and called, 1 passed, 2 seated.
 */
public final class Queue {
    static final int WAITING = 0;
    static final int PASSED = 1;
    static final int SEATED = 2;
    static final int CALLED = 3;

    private Queue() {
    }

    public static void install(Backend b) {
        b.route("queue/listQueue.do", Queue::list);
        b.route("queue/findOneQueue.do", Queue::detail);
        b.route("queue/scanQueue.do", Queue::scan);
        b.route("queue/callQueue.do", Queue::call);
        b.route("queue/modifyQueue.do", Queue::modify);
        b.route("queue/addQueue.do", Queue::add);
    }

    // ---------------------------------------------------------------- endpoints

    /**
     * pageNum, size, code (one queue type), key (part of the ticket text, e.g. "A1"), isAbolish
     * (1 = the passed tickets; without it the waiting tickets, then the seated ones).
     * totalCount = the waiting tickets (of the type asked for).
     */
    static JSONObject list(Call c) {
        JSONObject shop = Tables.shop(c);
        String code = c.p("code");
        String key = c.p("key") == null ? null : c.p("key").trim().toUpperCase();
        String abolish = c.p("isAbolish");
        int state = c.i("isAbolish", WAITING);
        int waiting = 0;
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject t : tickets(shop)) {
            if (code != null && !code.equalsIgnoreCase(t.getString("code"))) {
                continue;
            }
            int s = t.getIntValue("isAbolish");
            if (waiting(t)) {
                waiting++;
            }
            boolean shown = abolish == null ? s != PASSED
                    : (state == WAITING || state == CALLED) ? waiting(t) : s == state;
            if (shown && (key == null || key.isEmpty() || fullName(t).toUpperCase().contains(key))) {
                found.add(t);
            }
        }
        found.sort(Comparator.<JSONObject>comparingInt(t -> waiting(t) ? 0 : 1)
                .thenComparingLong(t -> waiting(t) ? t.getLongValue("createTime") : -t.getLongValue("endTime"))
                .thenComparingInt(t -> t.getIntValue("id")));
        JSONArray page = new JSONArray();
        for (JSONObject t : Bookings.page(found, c)) {
            page.add(render(shop, t));
        }
        JSONArray settings = new JSONArray();
        for (JSONObject q : settings(shop)) {
            JSONObject o = new JSONObject(true);
            o.put("id", q.getIntValue("id"));
            o.put("shopId", shop.getIntValue("id"));
            o.put("code", q.getString("code"));
            o.put("name", q.getString("name"));
            o.put("startPerson", q.getIntValue("startPerson"));
            o.put("endPerson", q.getIntValue("endPerson"));
            settings.add(o);
        }
        JSONObject data = new JSONObject(true);
        data.put("totalCount", waiting);
        data.put("shopQueueSettings", settings);
        data.put("queueList", page);
        return Backend.ok(data);
    }

    /** queueId */
    static JSONObject detail(Call c) {
        JSONObject shop = Tables.shop(c);
        JSONObject t = find(shop, c.i("queueId", 0));
        return t == null ? Backend.fail("排队号不存在") : detailAnswer(shop, t);
    }

    /** queueId: the number the ticket's code holds (the ticket id), or the ticket text ("A12"). */
    static JSONObject scan(Call c) {
        JSONObject shop = Tables.shop(c);
        String code = c.p("queueId") == null ? "" : c.p("queueId").trim();
        JSONObject t = code.matches("\\d+") ? find(shop, Integer.parseInt(code)) : null;
        if (t == null) {
            for (JSONObject o : tickets(shop)) {
                if (fullName(o).equalsIgnoreCase(code) && (t == null || t.getIntValue("isAbolish") == SEATED)) {
                    t = o;
                }
            }
        }
        return t == null ? Backend.fail("无效的排队号") : detailAnswer(shop, t);
    }

    /** queueId: calls a waiting ticket (isAbolish 3, callTime now). */
    static JSONObject call(Call c) {
        JSONObject shop = Tables.shop(c);
        JSONObject t = find(shop, c.i("queueId", 0));
        if (t == null) {
            return Backend.fail("排队号不存在");
        }
        if (!waiting(t)) {
            return Backend.fail(t.getIntValue("isAbolish") == SEATED ? "该号已就餐" : "该号已过号");
        }
        t.put("isAbolish", CALLED);
        t.put("callTime", System.currentTimeMillis());
        JSONObject m = t.getJSONObject("member");
        Backend.log("calling " + fullName(t) + (m != null ? " (SMS to " + m.getString("mobile") + ")" : ""));
        return Backend.ok(null, "已叫号" + fullName(t));
    }

    /** id, isAbolish: 1 passes a waiting ticket; 0 queues a passed one again under a new number. */
    static JSONObject modify(Call c) {
        JSONObject shop = Tables.shop(c);
        JSONObject t = find(shop, c.i("id", 0));
        if (t == null) {
            return Backend.fail("排队号不存在");
        }
        int s = t.getIntValue("isAbolish");
        if (s == SEATED) {
            return Backend.fail("该号已就餐");
        }
        long now = System.currentTimeMillis();
        switch (c.i("isAbolish", -1)) {
            case PASSED:
                if (!waiting(t)) {
                    return Backend.fail("该号已过号");
                }
                t.put("isAbolish", PASSED);
                t.put("endTime", now);
                return Backend.ok(null, fullName(t) + "已过号");
            case WAITING:
                if (waiting(t)) {
                    return Backend.fail("该号正在排队");
                }
                String old = fullName(t);
                t.put("sortNumber", nextNumber(shop, t.getString("code")));
                t.put("isAbolish", WAITING);
                t.put("createTime", now);
                t.put("callTime", 0);
                t.remove("endTime");
                return Backend.ok(null, old + "已重新排队，新号码" + fullName(t));
            default:
                return Backend.fail("无效的操作");
        }
    }

    /** persons, mobile, name (optional): a new ticket in the queue type whose range holds persons. */
    static JSONObject add(Call c) {
        JSONObject shop = Tables.shop(c);
        int persons = c.i("persons", 0);
        if (persons <= 0) {
            return Backend.fail("请输入人数");
        }
        String mobile = c.p("mobile");
        if (mobile == null) {
            return Backend.fail("请输入电话");
        }
        JSONObject type = null;
        for (JSONObject q : settings(shop)) {
            if (q.getIntValue("startPerson") <= persons && persons <= q.getIntValue("endPerson")) {
                type = q;
                break;
            }
        }
        if (type == null) {
            return Backend.fail("没有可容纳" + persons + "人的桌型");
        }
        JSONObject t = new JSONObject(true);
        t.put("id", Backend.nextId());
        t.put("code", type.getString("code"));
        t.put("sortNumber", nextNumber(shop, type.getString("code")));
        t.put("expectPerson", persons);
        t.put("isAbolish", WAITING);
        JSONObject m = new JSONObject(true);
        m.put("realName", c.p("name") == null ? "" : c.p("name"));
        m.put("mobile", mobile);
        t.put("member", m);
        t.put("createTime", System.currentTimeMillis());
        shop.getJSONArray("queueTickets").add(t);
        Backend.log("queue ticket " + fullName(t) + " for " + persons + " (" + mobile + ")");
        return Backend.ok(render(shop, t), "排队成功，号码" + fullName(t));
    }

    // ---------------------------------------------------------------- called by Tables

    /**
     * Marks ticket queueId seated at table (openTable.do with queueId): isAbolish 2 with the
     * table's id, number and area; without a persons field the table takes the party size.
     * Null on success, else the error message.
     */
    public static String seat(Call c, String queueId, JSONObject table) {
        JSONObject shop = Tables.shop(c);
        JSONObject t;
        try {
            t = find(shop, Integer.parseInt(queueId.trim()));
        } catch (NumberFormatException e) {
            t = null;
        }
        if (t == null) {
            return "排队号不存在";
        }
        if (t.getIntValue("isAbolish") == SEATED) {
            return "该号已就餐";
        }
        t.put("isAbolish", SEATED);
        t.put("tableId", table.getIntValue("id"));
        t.put("actualPerson", t.getIntValue("expectPerson"));
        t.put("endTime", System.currentTimeMillis());
        if (c.i("persons", -1) < 0) {
            table.put("persons", t.getIntValue("expectPerson"));
        }
        Backend.log("queue ticket " + fullName(t) + " seated at table " + table.getString("tableId"));
        return null;
    }

    // ---------------------------------------------------------------- state

    static List<JSONObject> settings(JSONObject shop) {
        JSONArray all = shop.getJSONArray("queueSettings");
        List<JSONObject> out = new ArrayList<>();
        if (all != null) {
            for (int i = 0; i < all.size(); i++) {
                out.add(all.getJSONObject(i));
            }
        }
        return out;
    }

    /** The shop's tickets, their seed times made absolute on first use. */
    static List<JSONObject> tickets(JSONObject shop) {
        JSONArray all = shop.getJSONArray("queueTickets");
        if (all == null) {
            all = new JSONArray();
            shop.put("queueTickets", all);
        }
        long now = System.currentTimeMillis();
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            JSONObject t = all.getJSONObject(i);
            for (String[] k : new String[][]{{"createdAgo", "createTime"}, {"calledAgo", "callTime"}, {"endedAgo", "endTime"}}) {
                if (t.containsKey(k[0])) {
                    t.put(k[1], now - t.getLongValue(k[0]) * 60000L);
                    t.remove(k[0]);
                }
            }
            out.add(t);
        }
        return out;
    }

    static JSONObject find(JSONObject shop, int id) {
        for (JSONObject t : tickets(shop)) {
            if (t.getIntValue("id") == id) {
                return t;
            }
        }
        return null;
    }

    static boolean waiting(JSONObject t) {
        int s = t.getIntValue("isAbolish");
        return s == WAITING || s == CALLED;
    }

    /** Ticket text: type code + number, e.g. "A12". */
    static String fullName(JSONObject t) {
        return t.getString("code") + t.getIntValue("sortNumber");
    }

    static int nextNumber(JSONObject shop, String code) {
        int max = 0;
        for (JSONObject t : tickets(shop)) {
            if (code.equals(t.getString("code"))) {
                max = Math.max(max, t.getIntValue("sortNumber"));
            }
        }
        return max + 1;
    }

    static JSONObject setting(JSONObject shop, String code) {
        for (JSONObject q : settings(shop)) {
            if (q.getString("code").equals(code)) {
                return q;
            }
        }
        return null;
    }

    /** Label of a ticket's queue type, e.g. "小桌(1-2人)". */
    static String typeName(JSONObject shop, JSONObject t) {
        JSONObject q = setting(shop, t.getString("code"));
        return q == null ? t.getString("code") : q.getString("name") + "(" + q.getIntValue("startPerson") + "-" + q.getIntValue("endPerson") + "人)";
    }

    /** Waiting tickets of the same type ahead of a waiting ticket (0 for the others). */
    static int waitNum(JSONObject shop, JSONObject t) {
        if (!waiting(t)) {
            return 0;
        }
        int n = 0;
        for (JSONObject o : tickets(shop)) {
            if (o != t && waiting(o) && o.getString("code").equals(t.getString("code"))
                    && (o.getLongValue("createTime") < t.getLongValue("createTime")
                    || o.getLongValue("createTime") == t.getLongValue("createTime") && o.getIntValue("id") < t.getIntValue("id"))) {
                n++;
            }
        }
        return n;
    }

    /** Estimated minutes still to wait: the tables ahead times the type's minutes per table. */
    static int waitTime(JSONObject shop, JSONObject t) {
        JSONObject q = setting(shop, t.getString("code"));
        return waitNum(shop, t) * (q == null ? 0 : q.getIntValue("minutesPerTable"));
    }

    /** WaitQueue JSON. */
    static JSONObject render(JSONObject shop, JSONObject t) {
        long now = System.currentTimeMillis();
        long end = t.getLongValue("endTime") > 0 ? t.getLongValue("endTime") : now;
        JSONObject o = new JSONObject(true);
        o.put("id", t.getIntValue("id"));
        o.put("memberId", 0);
        o.put("shopId", shop.getIntValue("id"));
        o.put("code", t.getString("code"));
        o.put("sortNumber", t.getIntValue("sortNumber"));
        o.put("name", typeName(shop, t));
        o.put("expectPerson", t.getIntValue("expectPerson"));
        o.put("actualPerson", t.getIntValue("actualPerson"));
        o.put("isAbolish", t.getIntValue("isAbolish"));
        o.put("createTime", t.getLongValue("createTime"));
        o.put("callTime", t.getLongValue("callTime"));
        o.put("nowWaitTime", (int) Math.max(0, (end - t.getLongValue("createTime")) / 60000L));
        o.put("waitNum", waitNum(shop, t));
        o.put("waiTime", waitTime(shop, t));
        int tableId = t.getIntValue("tableId");
        JSONObject table = tableId > 0 ? Tables.table(shop, tableId) : null;
        o.put("tableId", tableId);
        o.put("tableAlias", table == null ? "" : table.getString("tableAlias"));
        o.put("tableNum", table == null ? "" : table.getString("tableId"));
        o.put("areaName", table == null ? "" : Tables.view(shop, table).getString("areaName"));
        o.put("orderId", 0);
        o.put("source", 0);
        o.put("member", t.getJSONObject("member"));
        return o;
    }

    /** findOneQueue / scanQueue answer: the ticket plus top-level "name" and "waitTime". */
    private static JSONObject detailAnswer(JSONObject shop, JSONObject t) {
        JSONObject r = Backend.ok(render(shop, t));
        r.put("name", typeName(shop, t));
        r.put("waitTime", waitTime(shop, t));
        return r;
    }
}
