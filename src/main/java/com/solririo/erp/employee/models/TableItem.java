/*
 * Serializable holder for a table record with order data: ids, seat and person counts, area,
 * contact, payment and amounts, timestamps and two log forms. A few getters derive display text:
 * getTableTitle joins area and table id, getSitPerson pairs persons with seats, getDinnerTime
 * formats diningTime through MoneyFormat, and the contact getters replace null or empty values
 * with an empty string. Logs come either as a raw fastjson JSONArray or as a typed list of LogItem
 * entries, and the two are stored separately.
 */
package com.solririo.erp.employee.models;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.solririo.module.base.util.MoneyFormat;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class TableItem implements Serializable {
    private int id;
    /**
     * Shown by getTableTitle; a null value prints there as the text null.
     */
    private String tableId;
    private String tableAlias;
    private int sitNumber;
    private int orderId;
    /**
     * Stored as a raw int; no constants or checks here limit its values.
     */
    private int useState;
    private int persons;
    private String serialNum;
    private String tableIds;
    private int count;
    /**
     * consumeTime, currentTimeStamp and orderCreateTime are longs while diningTime is an int;
     * getDinnerTime reads only diningTime.
     */
    private long consumeTime;
    private long currentTimeStamp;
    private int diningTime;
    private String areaName;
    private int areaId;
    private int tableGroupId;
    private String linkMan;
    private String employee;
    private String linkMobile;
    private int payWay;
    /**
     * BigDecimal amounts are stored as given, with no rounding or scale applied here.
     */
    private BigDecimal receivable;
    private BigDecimal actualPrice;
    /**
     * Typed form of log entries, kept separately from the raw logs array; neither is built from
     * the other.
     */
    private List<LogItem> logText1;
    private long orderCreateTime;
    /**
     * Raw fastjson array, read and written as is without mapping to LogItem.
     */
    private JSONArray logs;


    public JSONArray getLogs() {
        return logs;
    }

    public void setLogs(JSONArray logs) {
        this.logs = logs;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public void setTableAlias(String tableAlias) {
        this.tableAlias = tableAlias;
    }

    public int getSitNumber() {
        return sitNumber;
    }

    public void setSitNumber(int sitNumber) {
        this.sitNumber = sitNumber;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getUseState() {
        return useState;
    }

    public void setUseState(int useState) {
        this.useState = useState;
    }

    public String getLinkMan() {
        // Null or empty names come back as an empty string, so display code never sees null here.
        return TextUtils.isEmpty(linkMan) ? "" : linkMan;
    }

    public void setLinkMan(String linkMan) {
        this.linkMan = linkMan;
    }

    public String getTableIds() {
        return tableIds;
    }

    public void setTableIds(String tableIds) {
        this.tableIds = tableIds;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPersons() {
        return persons;
    }

    public void setPersons(int persons) {
        this.persons = persons;
    }

    public long getConsumeTime() {
        return consumeTime;
    }

    public void setConsumeTime(long consumeTime) {
        this.consumeTime = consumeTime;
    }

    public long getCurrentTimeStamp() {
        return currentTimeStamp;
    }

    public void setCurrentTimeStamp(long currentTimeStamp) {
        this.currentTimeStamp = currentTimeStamp;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getEmployee() {
        return employee;
    }

    public void setEmployee(String employee) {
        this.employee = employee;
    }

    public BigDecimal getReceivable() {
        return receivable;
    }

    public void setReceivable(BigDecimal receivable) {
        this.receivable = receivable;
    }

    public BigDecimal getActualPrice() {
        return actualPrice;
    }

    public void setActualPrice(BigDecimal actualPrice) {
        this.actualPrice = actualPrice;
    }

    public List<LogItem> getLogText1() {
        return logText1;
    }

    public void setLogText1(List<LogItem> logText1) {
        this.logText1 = logText1;
    }

    public String getTableTitle(){
        // Area name, a full-width colon and the table id, e.g. area Hall and table A1 give
        // Hall：A1; an empty area gives just A1.
        return (!TextUtils.isEmpty(getAreaName())?getAreaName()+"："+"":"")+getTableId();
    }

    public int getDiningTime() {
        return diningTime;
    }

    public void setDiningTime(int diningTime) {
        this.diningTime = diningTime;
    }

    public String getDinnerTime(){
        // Passes diningTime to MoneyFormat.formatTime and returns its text.
        return MoneyFormat.formatTime(getDiningTime());
    }

    public String getSitPerson(){
        // Persons before seats, e.g. 3 persons at 4 seats gives 3/4.
        return getPersons()+"/"+getSitNumber();
    }

    public int getTableGroupId() {
        return tableGroupId;
    }

    public void setTableGroupId(int tableGroupId) {
        this.tableGroupId = tableGroupId;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public int getPayWay() {
        return payWay;
    }

    public void setPayWay(int payWay) {
        this.payWay = payWay;
    }

    public String getLinkMobile() {
        // Like getLinkMan, null or empty becomes an empty string.
        return TextUtils.isEmpty(linkMobile) ? "" : linkMobile;
    }

    public void setLinkMobile(String linkMobile) {
        this.linkMobile = linkMobile;
    }

    public long getOrderCreateTime() {
        return orderCreateTime;
    }

    public void setOrderCreateTime(long orderCreateTime) {
        this.orderCreateTime = orderCreateTime;
    }

    /**
     * One log line holding its time and content as plain Strings, with no parsing of the time.
     */
    public static class LogItem {
        private String time;
        private String content;

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
