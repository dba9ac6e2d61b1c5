package com.calroto.sdk.query;

/**
 * A condition on a property of what a query selects, e.g. a message's conversation.
 */
public class Predicate {
    private final Queryable.Property property;
    private final Operator operator;
    private final Object value;

    public Predicate(Queryable.Property property, Operator operator, Object value) {
        this.property = property;
        this.operator = operator;
        this.value = value;
    }

    public Queryable.Property getProperty() {
        return property;
    }

    public Operator getOperator() {
        return operator;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Equality is the only operator: the property's value must equal the value given, e.g. a
     * Conversation for Message.Property.CONVERSATION.
     */
    public enum Operator {
        EQUAL_TO
    }
}
