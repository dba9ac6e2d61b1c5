/*
 * Keeps its own copy of the matches in one list that the row adapter also reads. setMatches can
 * come before or after the view exists. It refills the list and refreshes the adapter only once
 * onCreateView has built it. A tap wraps the tapped match with Parceler and opens the chat screen
 * with it under MATCH_KEY.
 */
package me.pear.ui.matches.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.pear.R;
import me.pear.network.models.matches.Match;
import me.pear.ui.chat.MessagesListActivity;
import me.pear.ui.common.views.CircleProfileView;

import org.parceler.Parcels;

/**
 * One page of the matches screen: a list of matches, each drawn with its picture and name. A tap
 * opens the chat with that match.
 */
public class MatchListFragment extends Fragment {

    /**
     * The chat screen has to read the extra under this same string.
     */
    private static final String MATCH_KEY = "me.pear.layer.messagelist.Match";

    /**
     * Shared by reference with the ArrayAdapter. It is filled in place, never replaced, so the
     * adapter keeps seeing current data.
     */
    private final List<Match> matches = new ArrayList<>();
    private ArrayAdapter<Match> adapter;

    /**
     * A null list shows an empty page.
     */
    public void setMatches(List<Match> matches) {
        this.matches.clear();
        if (matches != null) {
            this.matches.addAll(matches);
        }
        // Before onCreateView the adapter is null. The data is kept and appears when the view is
        // built.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_match_list, container, false);
        // The adapter reads the matches list itself. The layout id is passed, but getView inflates
        // the rows on its own.
        adapter = new ArrayAdapter<Match>(inflater.getContext(), R.layout.item_match, matches) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // A recycled row is refilled instead of inflating a new one.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.item_match, parent, false);
                Match match = getItem(position);
                ((CircleProfileView) row.findViewById(R.id.item_match_profile_view)).setData(match);
                ((TextView) row.findViewById(R.id.item_match_name_text)).setText(match.getUser().getName());
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(getActivity(), MessagesListActivity.class);
            // The list has no header rows, so position indexes the matches list directly.
            intent.putExtra(MATCH_KEY, Parcels.wrap(matches.get(position)));
            startActivity(intent);
        });
        return listView;
    }
}
