/*
 * Pairs one property with the direction its results are ordered in; ASCENDING is the only Order
 * the enum defines.
 */
package com.calroto.sdk.query;

/**
 * The order of a query's results by one property.
 */
public class SortDescriptor {
    private final Queryable.Property property;
    private final Order order;

    public SortDescriptor(Queryable.Property property, Order order) {
        this.property = property;
        this.order = order;
    }

    public Queryable.Property getProperty() {
        return property;
    }

    public Order getOrder() {
        return order;
    }

    public enum Order {
        ASCENDING
    }
}
