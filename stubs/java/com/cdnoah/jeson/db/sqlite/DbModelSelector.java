// Stand-in for the xUtils-2 copy com.cdnoah.jeson, which no registry serves: a grouped query whose
// rows come back as DbModel maps.
package com.cdnoah.jeson.db.sqlite;

public class DbModelSelector {
    private final Selector selector;
    private final String groupBy;
    private String[] columnExpressions;

    DbModelSelector(Selector selector, String groupBy) {
        this.selector = selector;
        this.groupBy = groupBy;
    }

    public DbModelSelector select(String... columnExpressions) {
        this.columnExpressions = columnExpressions;
        return this;
    }

    public Class<?> getEntityType() {
        return selector.getEntityType();
    }

    public String toSql(String tableName) {
        String columns = "*";
        if (columnExpressions != null && columnExpressions.length > 0) {
            columns = android.text.TextUtils.join(",", columnExpressions);
        }
        return "SELECT " + columns + " FROM " + tableName + selector.whereClause()
                + " GROUP BY " + groupBy + selector.orderClause() + selector.limitClause();
    }

    public String[] getArgs() {
        return selector.getArgs();
    }
}
