// Stand-in for xUtils 2 (com.lidroid.xutils): a WHERE clause with its values as ? bindings.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

    private final StringBuilder clause = new StringBuilder();
    private final List<String> args = new ArrayList<>();

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().append(null, column, op, value);
    }

    public WhereBuilder or(String column, String op, Object value) {
        return append("OR", column, op, value);
    }

    private WhereBuilder append(String join, String column, String op, Object value) {
        if (join != null) {
            clause.append(' ').append(join).append(' ');
        }
        clause.append(column);
        if (value == null) {
            clause.append("=".equals(op) ? " IS NULL" : " IS NOT NULL");
        } else {
            // Values are bound as ? with their text kept in args here, whereas xUtils 2 writes
            // them into the clause as SQL literals.
            clause.append(' ').append(op).append(" ?");
            args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        }
        return this;
    }

    public String getWhereClause() {
        return clause.toString();
    }

    public String[] getWhereArgs() {
        return args.toArray(new String[0]);
    }
}
