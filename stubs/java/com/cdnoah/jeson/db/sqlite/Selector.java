// Stand-in for the xUtils-2 copy com.cdnoah.jeson, which no registry serves: a query on one
// entity's table. Values go into the SQL as ? parameters; column names and operators are the
// caller's text.
package com.cdnoah.jeson.db.sqlite;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Selector {
    private final Class<?> entityType;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<String>();
    private String orderBy;
    private int limit = -1;
    private int offset = 0;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        where.setLength(0);
        args.clear();
        appendCondition(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        appendCondition(columnName, op, value);
        return this;
    }

    /**
     * Sorts ascending by one column only; unlike xUtils, there is no orderBy(column, desc) and no
     * or() here.
     */
    public Selector orderBy(String columnName) {
        this.orderBy = columnName;
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Selector offset(int offset) {
        this.offset = offset;
        return this;
    }

    public DbModelSelector groupBy(String columnName) {
        return new DbModelSelector(this, columnName);
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /**
     * Values for "in"/"not in" may be an array or an Iterable: one ? each.
     */
    private void appendCondition(String columnName, String op, Object value) {
        where.append(columnName).append(' ').append(op).append(' ');
        String lowerOp = op.trim().toLowerCase();
        if (lowerOp.equals("in") || lowerOp.equals("not in")) {
            List<Object> values = new ArrayList<Object>();
            if (value != null && value.getClass().isArray()) {
                for (int i = 0; i < Array.getLength(value); i++) {
                    values.add(Array.get(value, i));
                }
            } else if (value instanceof Iterable) {
                for (Object item : (Iterable<?>) value) {
                    values.add(item);
                }
            } else {
                values.add(value);
            }
            where.append('(');
            for (int i = 0; i < values.size(); i++) {
                where.append(i == 0 ? "?" : ",?");
                args.add(toArg(values.get(i)));
            }
            where.append(')');
        } else {
            where.append('?');
            args.add(toArg(value));
        }
    }

    /**
     * Dates are stored as milliseconds and booleans as 1/0, so they are compared the same way.
     */
    static String toArg(Object value) {
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        return String.valueOf(value);
    }

    String whereClause() {
        return where.length() > 0 ? " WHERE " + where : "";
    }

    String limitClause() {
        if (limit < 0 && offset <= 0) {
            return "";
        }
        return " LIMIT " + limit + " OFFSET " + offset;
    }

    String orderClause() {
        return orderBy != null ? " ORDER BY " + orderBy : "";
    }

    public String toSql(String tableName) {
        return "SELECT * FROM " + tableName + whereClause() + orderClause() + limitClause();
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }
}
