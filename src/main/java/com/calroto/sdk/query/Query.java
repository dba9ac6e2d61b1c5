/*
 * Describes a query: the Queryable class it selects, an optional predicate and a list of sort
 * descriptors. A query can be made only through builder(class), since its constructor is private.
 * The builder's setters each replace their value and return the builder for chaining, and build()
 * hands the builder's current fields to a new Query.
 */
package com.calroto.sdk.query;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Selects objects of one Queryable type, such as the messages of a conversation in order; a
 * RecyclerViewController runs it.
 */
public class Query<T extends Queryable> {
    private final Class<T> queryableClass;
    private final Predicate predicate;
    private final List<SortDescriptor> sortDescriptors;

    private Query(Builder<T> builder) {
        this.queryableClass = builder.queryableClass;
        this.predicate = builder.predicate;
        this.sortDescriptors = builder.sortDescriptors;
    }

    public static <T extends Queryable> Builder<T> builder(Class<T> queryableClass) {
        return new Builder<>(queryableClass);
    }

    public Class<T> getQueryableClass() {
        return queryableClass;
    }

    public Predicate getPredicate() {
        return predicate;
    }

    public List<SortDescriptor> getSortDescriptors() {
        return sortDescriptors;
    }

    public static class Builder<T extends Queryable> {
        private final Class<T> queryableClass;
        private Predicate predicate;
        /**
         * Starts empty, so a query built without sortDescriptor returns an empty list rather than
         * null; predicate, by contrast, stays null when it is never set.
         */
        private List<SortDescriptor> sortDescriptors = Collections.emptyList();

        private Builder(Class<T> queryableClass) {
            this.queryableClass = queryableClass;
        }

        public Builder<T> predicate(Predicate predicate) {
            this.predicate = predicate;
            return this;
        }

        public Builder<T> sortDescriptor(SortDescriptor... sortDescriptors) {
            // Replaces any earlier list rather than adding to it, and a call with no arguments
            // gives an empty list.
            this.sortDescriptors = Arrays.asList(sortDescriptors);
            return this;
        }

        public Query<T> build() {
            return new Query<>(this);
        }
    }
}
