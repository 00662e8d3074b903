/*
 * Groups a queue listing: a total count, the shop's queue settings as QueueType entries and the
 * waiting entries as WaitQueue, each WaitQueue optionally carrying a QuenuMember with name and
 * mobile. All four classes are plain holders filled through setters; the few derived getters build
 * display text, such as getFullQueueName joining code and sort number, and getRealName replacing
 * null or empty with an empty string. totalCount is stored on its own and is not computed from
 * queueList.
 */
package com.solririo.erp.employee.models;

import android.text.TextUtils;

import java.util.List;

public class WaitQueueListRM {
    /**
     * Kept apart from queueList, so it can differ from queueList.size().
     */
    private int totalCount;
    private List<QueueType> shopQueueSettings;
    private List<WaitQueue> queueList;

    /**
     * One queue setting: id, shop id, a code, startPerson and endPerson values and a myType value,
     * all stored as given.
     */
    public static class QueueType {
        private int id;
        private int shopId;
        private String code;
        /**
         * Nothing here checks that startPerson is at most endPerson.
         */
        private int startPerson;
        private int endPerson;
        private int myType;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getShopId() {
            return shopId;
        }

        public void setShopId(int shopId) {
            this.shopId = shopId;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public int getStartPerson() {
            return startPerson;
        }

        public void setStartPerson(int startPerson) {
            this.startPerson = startPerson;
        }

        public int getEndPerson() {
            return endPerson;
        }

        public void setEndPerson(int endPerson) {
            this.endPerson = endPerson;
        }

        public int getMyType() {
            return myType;
        }

        public void setMyType(int myType) {
            this.myType = myType;
        }
    }

    /**
     * One queue entry with ids, code and sort number, table and person counts, timestamps and wait
     * values, plus optional member details.
     */
    public static class WaitQueue {
        private int id;
        private int memberId;
        private int shopId;
        private String code;
        private int sortNumber;
        /**
         * An int here, while tableAlias, areaName and tableNum carry text forms.
         */
        private int tableId;
        private int expectPerson;
        private int actualPerson;
        /**
         * An int flag read and written as is; no boolean view is offered.
         */
        private int isAbolish;
        private long createTime;
        private long callTime;
        /**
         * Spelled waiTime in the field and both accessors, so bean-style property access sees
         * waiTime.
         */
        private long waiTime;
        private int orderId;
        private int source;
        private String tableAlias;
        private String areaName;
        private String tableNum;
        /**
         * An int, unlike the long createTime, callTime and waiTime values.
         */
        private int nowWaitTime;
        private String name;
        /**
         * Null unless set; getRealName guards the member's name field, but the member reference
         * itself may still be null.
         */
        private QuenuMember member;

        /**
         * Stored as given; no method here computes it from the queue.
         */
        private int waitNum;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getMemberId() {
            return memberId;
        }

        public void setMemberId(int memberId) {
            this.memberId = memberId;
        }

        public int getShopId() {
            return shopId;
        }

        public void setShopId(int shopId) {
            this.shopId = shopId;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public int getSortNumber() {
            return sortNumber;
        }

        public void setSortNumber(int sortNumber) {
            this.sortNumber = sortNumber;
        }

        public int getTableId() {
            return tableId;
        }

        public void setTableId(int tableId) {
            this.tableId = tableId;
        }

        public int getExpectPerson() {
            return expectPerson;
        }

        public void setExpectPerson(int expectPerson) {
            this.expectPerson = expectPerson;
        }

        public int getActualPerson() {
            return actualPerson;
        }

        public void setActualPerson(int actualPerson) {
            this.actualPerson = actualPerson;
        }

        public int getIsAbolish() {
            return isAbolish;
        }

        public void setIsAbolish(int isAbolish) {
            this.isAbolish = isAbolish;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public long getCallTime() {
            return callTime;
        }

        public void setCallTime(long callTime) {
            this.callTime = callTime;
        }

        public long getWaiTime() {
            return waiTime;
        }

        public void setWaiTime(long waiTime) {
            this.waiTime = waiTime;
        }

        public int getOrderId() {
            return orderId;
        }

        public void setOrderId(int orderId) {
            this.orderId = orderId;
        }

        public int getSource() {
            return source;
        }

        public void setSource(int source) {
            this.source = source;
        }

        public String getTableAlias() {
            return tableAlias;
        }

        public void setTableAlias(String tableAlias) {
            this.tableAlias = tableAlias;
        }

        public String getAreaName() {
            return areaName;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }

        public String getTableNum() {
            return tableNum;
        }

        public void setTableNum(String tableNum) {
            this.tableNum = tableNum;
        }

        public int getNowWaitTime() {
            return nowWaitTime;
        }

        public void setNowWaitTime(int nowWaitTime) {
            this.nowWaitTime = nowWaitTime;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFullQueueName() {
            // Concatenates code and sortNumber, e.g. code A and sort number 12 give A12; a null
            // code gives null12.
            return getCode() + getSortNumber();
        }

        public QuenuMember getMember() {
            return member;
        }

        public void setMember(QuenuMember member) {
            this.member = member;
        }

        public int getWaitNum() {
            return waitNum;
        }

        public void setWaitNum(int waitNum) {
            this.waitNum = waitNum;
        }
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<QueueType> getShopQueueSettings() {
        return shopQueueSettings;
    }

    public void setShopQueueSettings(List<QueueType> shopQueueSettings) {
        this.shopQueueSettings = shopQueueSettings;
    }

    public List<WaitQueue> getQueueList() {
        return queueList;
    }

    public void setQueueList(List<WaitQueue> queueList) {
        // Stores the list reference itself, so later changes to that list show through
        // getQueueList.
        this.queueList = queueList;
    }

    /**
     * Member details attached to a WaitQueue entry through getMember and setMember.
     */
    public static class QuenuMember {
        /**
         * getRealName turns null or empty into an empty string, while getMobile returns mobile as
         * stored, null included.
         */
        private String realName;
        private String mobile;

        public String getRealName() {
            // The empty-string fallback lets callers concatenate the name without null checks.
            return TextUtils.isEmpty(realName) ? "" : realName;
        }

        public void setRealName(String realName) {
            this.realName = realName;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }
}
