/*
 * Turns one untyped map from the payroll list reply into seven string fields through transfer.
 * That is the only way to fill an item, since there are no setters. Every value becomes text,
 * whatever type it was decoded as.
 */
package com.client.xrxs.com.xrxsapp.bean;

import java.util.Map;

/**
 * One payslip month of the payroll list. yearmo is yyyyMM.
 */
public class PayrollItemModel {
    private String yearmo;
    private String name;
    private String beginMd;
    private String endMd;
    private String actualPay;
    private String calDays;
    private String salaryBeforeTax;

    /**
     * Builds an item from one raw list entry. A missing key stays null.
     */
    public static PayrollItemModel transfer(Map map) {
        PayrollItemModel item = new PayrollItemModel();
        // If the decoder gave calDays as the Double 22.0, text stores "22.0", not "22"; the same
        // holds for every numeric field.
        item.yearmo = text(map.get("yearmo"));
        item.name = text(map.get("name"));
        item.beginMd = text(map.get("beginMd"));
        item.endMd = text(map.get("endMd"));
        item.actualPay = text(map.get("actualPay"));
        item.calDays = text(map.get("calDays"));
        item.salaryBeforeTax = text(map.get("salaryBeforeTax"));
        return item;
    }

    private static String text(Object value) {
        // Null stays null; any other value becomes its toString form.
        return value == null ? null : value.toString();
    }

    public String getYearmo() {
        return yearmo;
    }

    public String getName() {
        return name;
    }

    public String getBeginMd() {
        return beginMd;
    }

    public String getEndMd() {
        return endMd;
    }

    public String getActualPay() {
        return actualPay;
    }

    public String getCalDays() {
        return calDays;
    }

    public String getSalaryBeforeTax() {
        return salaryBeforeTax;
    }
}
