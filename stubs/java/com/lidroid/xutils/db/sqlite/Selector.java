// Stand-in for xUtils 2 (com.lidroid.xutils): a query on one entity class for DbUtils.findAll/findFirst.
package com.lidroid.xutils.db.sqlite;

/**
 * Unlike xUtils' Selector, this one has no and, orderBy, limit or offset.
 */
public class Selector {

    private final Class<?> entityType;
    private WhereBuilder whereBuilder;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String column, String op, Object value) {
        whereBuilder = WhereBuilder.b(column, op, value);
        return this;
    }

    public Selector or(String column, String op, Object value) {
        whereBuilder.or(column, op, value);
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public WhereBuilder getWhereBuilder() {
        return whereBuilder;
    }
}
