// Stand-in for the xUtils-2 copy com.cdnoah.jeson, which no registry serves: one result row of a
// grouped query, column name to text value.
package com.cdnoah.jeson.db.table;

import java.util.HashMap;

public class DbModel {
    private final HashMap<String, String> dataMap = new HashMap<String, String>();

    public void add(String columnName, String value) {
        dataMap.put(columnName, value);
    }

    public HashMap<String, String> getDataMap() {
        return dataMap;
    }
}
