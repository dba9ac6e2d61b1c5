/*
 * Checks the notifications RecyclerViewController sends as successive query runs return different
 * lists. The controller's run is overridden to return whatever list runWith last set, and the
 * callback logs inserts, single changes and full resets into changes, while removals, moves and
 * range changes go unrecorded.
 */
package com.calroto.sdk.query;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class RecyclerViewControllerTest {
    private static class Item implements Queryable {
        final String id;
        final String state;

        Item(String id, String state) {
            this.id = id;
            this.state = state;
        }

        @Override
        public boolean equals(Object o) {
            // Equality includes state while the hash uses only the id, so an item with the same id
            // and a new state hashes alike yet is unequal, which the test expects to be reported
            // as a change.
            return o instanceof Item && id.equals(((Item) o).id) && Objects.equals(state, ((Item) o).state);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }
    }

    private List<Item> results = new ArrayList<>();
    private final List<String> changes = new ArrayList<>();
    private final RecyclerViewController<Item> controller = new RecyclerViewController<Item>(Query.builder(Item.class).build(), new RecyclerViewController.Callback() {
        @Override public void onQueryDataSetChanged(RecyclerViewController c) { changes.add("all"); }
        @Override public void onQueryItemChanged(RecyclerViewController c, int position) { changes.add("changed " + position); }
        @Override public void onQueryItemRangeChanged(RecyclerViewController c, int start, int count) { }
        @Override public void onQueryItemInserted(RecyclerViewController c, int position) { changes.add("inserted " + position); }
        @Override public void onQueryItemRangeInserted(RecyclerViewController c, int start, int count) { changes.add("inserted " + start + "+" + count); }
        @Override public void onQueryItemRemoved(RecyclerViewController c, int position) { }
        @Override public void onQueryItemRangeRemoved(RecyclerViewController c, int start, int count) { }
        @Override public void onQueryItemMoved(RecyclerViewController c, int from, int to) { }
    }) {
        @Override
        protected List<Item> run(Query<Item> query) {
            // Returns the current list, so each execute sees what runWith last set.
            return results;
        }
    };

    private void runWith(Item... items) {
        results = Arrays.asList(items);
        controller.execute();
    }

    @Test
    public void eachRunTellsWhatChangedSinceTheLast() {
        Item a = new Item("a", "sent");
        Item b = new Item("b", "sent");
        // The first run has only a, reported as an insert at 0.
        runWith(a);
        // b and c after a come as one range insert of two starting at 1.
        runWith(a, b, new Item("c", "pending"));
        // The same list again is expected to send nothing.
        runWith(a, b, new Item("c", "pending"));
        // a and c keep their ids with new states, so positions 0 and 2 report changes; b is
        // unchanged.
        runWith(new Item("a", "read"), b, new Item("c", "sent"));
        // Only b remains, at a new position; the expected log shows a full data-set change here.
        runWith(b);

        assertEquals(Arrays.asList("inserted 0", "inserted 1+2", "changed 0", "changed 2", "all"), changes);
        assertEquals(b, controller.getItem(0));
        assertEquals(1, controller.getItemCount());
    }
}
