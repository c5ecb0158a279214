/*
 * Collects report fields for one named table in a ContentValues and turns them into a query-style
 * string. Subclasses add fields through the protected put methods. buildToReportStr then joins
 * them as key=value pairs with '&', and getTableName tells the caller where the string goes.
 */
package com.ixvotec.policy.cnprivacy;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * 上报记录器类
 */
public class ReportRecord {
    /**
     * 上报到表的名称
     */
    protected String tableName;

    /**
     * 相应的上报的key和值
     */
    protected ContentValues values;

    /**
     * 记录上报表名，并且初始化values对象
     *
     * @param tableName 上报到表的名称
     */
    public ReportRecord(String tableName) {
        this.tableName = tableName;
        this.values = new ContentValues();
    }

    /**
     * Each put replaces any earlier value under the same key, so a report holds one value per key.
     */
    protected void putByte(String key, byte value) {
        values.put(key, value);
    }

    protected void putFloat(String key, float value) {
        values.put(key, value);
    }

    protected void putInt(String key, int value) {
        values.put(key, value);
    }

    protected void putLong(String key, long value) {
        values.put(key, value);
    }

    protected void putString(String key, String value) {
        values.put(key, value);
    }

    /**
     * Pairs come out in the iteration order of ContentValues' set, not in insertion order; for
     * example, a=1 and b=x give "a=1&b=x" or "b=x&a=1".
     */
    public String buildToReportStr() {
        String result = "";
        if (values != null && values.valueSet() != null) {
            ArrayList<String> keyValue = new ArrayList<String>();
            for (Map.Entry<String, Object> entry : values.valueSet()) {
                keyValue.add(entry.getKey() + "=" + entry.getValue());
            }
            // With no fields, the list is empty and the join gives "".
            result = TextUtils.join("&", keyValue);
        }
        return result;
    }

    public String getTableName() {
        return tableName;
    }
}
