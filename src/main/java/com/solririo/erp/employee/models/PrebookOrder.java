/*
 * Bean for one booking: who made it, when and for how many people, the tables reserved, and
 * whether the guests are seated.
 */
package com.solririo.erp.employee.models;

import java.util.List;

/**
 * 预约单. Times are epoch milliseconds; payWay 5 is a phone booking; isSit > 0 means the guests
 * are seated.
 */
public class PrebookOrder {
    private int id;
    /**
     * Null when the reply carries no member.
     */
    private Member member;
    /**
     * scheduleTime is when the guests are due and createTime is when the booking was made; both
     * are long epoch milliseconds that can go straight into java.util.Date.
     */
    private long scheduleTime;
    private int persons;
    /**
     * The tables reserved for this booking; there can be several, and the list is null or empty
     * when none is assigned.
     */
    private List<TableItem> tables;
    /**
     * An int read as a flag, so test it with isSit > 0 rather than == 1; it is 0 when absent.
     */
    private int isSit;
    /**
     * Only code 5 has a meaning given here; other codes are passed through as received.
     */
    private int payWay;
    private long createTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Member getMember() {
        return member;
    }

    public void setMember(Member member) {
        this.member = member;
    }

    public long getScheduleTime() {
        return scheduleTime;
    }

    public void setScheduleTime(long scheduleTime) {
        this.scheduleTime = scheduleTime;
    }

    public int getPersons() {
        return persons;
    }

    public void setPersons(int persons) {
        this.persons = persons;
    }

    public List<TableItem> getTables() {
        return tables;
    }

    public void setTables(List<TableItem> tables) {
        this.tables = tables;
    }

    public int getIsSit() {
        return isSit;
    }

    public void setIsSit(int isSit) {
        this.isSit = isSit;
    }

    public int getPayWay() {
        return payWay;
    }

    public void setPayWay(int payWay) {
        this.payWay = payWay;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * 预定人
     */
    public static class Member {
        /**
         * The booker's name and phone number, as received.
         */
        private String userName;
        private String mobile;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }
}
