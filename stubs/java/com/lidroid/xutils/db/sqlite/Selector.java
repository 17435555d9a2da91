// Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/** A SELECT over one entity class: where, orderBy and limit as called. */
public class Selector {
    private final Class<?> entityType;
    private WhereBuilder where;
    private String orderBy;
    private int limit;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(WhereBuilder where) {
        this.where = where;
        return this;
    }

    public Selector where(String column, String op, Object value) {
        return where(WhereBuilder.b(column, op, value));
    }

    /**
     * Each call replaces the previous ordering in this stub, so only the last column sorts; the
     * xUtils Selector keeps every orderBy call and sorts by them in order.
     */
    public Selector orderBy(String column, boolean desc) {
        orderBy = '"' + column + (desc ? "\" DESC" : "\"");
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The SELECT statement; its parameters are {@link #getArgs()}. */
    public String getSql() {
        StringBuilder sql = new StringBuilder("SELECT * FROM \"")
                .append(EntityTable.get(entityType).name).append('"');
        if (where != null) sql.append(" WHERE ").append(where.sql());
        if (orderBy != null) sql.append(" ORDER BY ").append(orderBy);
        if (limit > 0) sql.append(" LIMIT ").append(limit);
        return sql.toString();
    }

    public String[] getArgs() {
        List<String> args = where == null ? new ArrayList<String>() : where.args();
        return args.toArray(new String[0]);
    }
}
