package com.calroto.sdk.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the results of a query for a RecyclerView's adapter. execute() runs the query again and
 * tells the callback what changed since the last run: items added at the end are inserted, items
 * that differ at the same place changed, and anything else changes the data set. The SDK runs it
 * again whenever what it stores changes; all of this happens on the main thread.
 */
public abstract class RecyclerViewController<T extends Queryable> {
    private Callback callback;
    private Query<T> query;
    /**
     * The list starts empty, so the first execute reports its results as inserted at 0.
     */
    private List<T> items = Collections.emptyList();

    protected RecyclerViewController(Query<T> query, Callback callback) {
        this.query = query;
        this.callback = callback;
    }

    /**
     * The query's results, as they stand now.
     */
    protected abstract List<T> run(Query<T> query);

    public void setQuery(Query<T> query) {
        this.query = query;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void execute() {
        List<T> old = items;
        // The results are copied, so a list that run() returns and later changes can't alter the
        // next comparison.
        List<T> now = query == null ? Collections.<T>emptyList() : new ArrayList<>(run(query));
        items = now;
        // With no callback or equal lists nothing is told, but the items are still replaced.
        if (callback == null || old.equals(now)) return;
        int common = Math.min(old.size(), now.size());
        // A shorter list, or a longer one whose head differs, is reported as one whole change,
        // e.g. [a,b] to [a] or [a,b] to [c,b,d].
        if (now.size() < old.size() || (now.size() > old.size() && !old.equals(now.subList(0, common)))) {
            callback.onQueryDataSetChanged(this);
            return;
        }
        // This is reached only when the sizes match or the old list is the new one's head; in the
        // latter case no item differs and only inserts follow.
        for (int i = 0; i < common; i++) {
            if (!old.get(i).equals(now.get(i))) callback.onQueryItemChanged(this, i);
        }
        // For example, [a,b] to [a,b,c,d] gives common 2 and added 2, so a range of 2 is inserted
        // at 2.
        int added = now.size() - common;
        if (added == 1) {
            callback.onQueryItemInserted(this, common);
        } else if (added > 1) {
            callback.onQueryItemRangeInserted(this, common, added);
        }
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public int getItemCount() {
        return items.size();
    }

    public interface Callback {
        void onQueryDataSetChanged(RecyclerViewController controller);

        void onQueryItemChanged(RecyclerViewController controller, int position);

        void onQueryItemRangeChanged(RecyclerViewController controller, int positionStart, int itemCount);

        void onQueryItemInserted(RecyclerViewController controller, int position);

        void onQueryItemRangeInserted(RecyclerViewController controller, int positionStart, int itemCount);

        void onQueryItemRemoved(RecyclerViewController controller, int position);

        void onQueryItemRangeRemoved(RecyclerViewController controller, int positionStart, int itemCount);

        void onQueryItemMoved(RecyclerViewController controller, int fromPosition, int toPosition);
    }
}
