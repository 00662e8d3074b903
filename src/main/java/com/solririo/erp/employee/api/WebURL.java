package com.solririo.erp.employee.api;

/**
 * 存放网页内容地址
 */
public class WebURL {

    // 网页内容基础地址
    public static final String WEBURL = ApiURL.SVR_URL + "/";
    // 关于我们
    public static final String WEB_ABOUT_ME = WEBURL + "public/employee/about_us.html";
    // 员工手册
    public static final String WEB_HANDBOOK = WEBURL + "public/employee/employee_manual.html";
    // 扫描说明
    public static final String WEB_SCAN_INTRO = WEBURL + "public/employee/code_instructions.html";

}
