// Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/** A WHERE clause; values are bound as parameters. */
public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<>();

    private WhereBuilder() {
    }

    /** {@code column op value}, e.g. ("addressType", "=", 1); a null value means IS (NOT) NULL. */
    public static WhereBuilder b(String column, String op, Object value) {
        WhereBuilder w = new WhereBuilder();
        String o = op.trim();
        w.sql.append('"').append(column).append("\" ");
        if (value == null) {
            w.sql.append(o.equals("=") ? "IS NULL" : "IS NOT NULL");
        } else {
            w.sql.append(o).append(" ?");
            w.args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        }
        return w;
    }

    String sql() {
        return sql.toString();
    }

    List<String> args() {
        return args;
    }
}
