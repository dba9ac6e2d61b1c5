package me.pear.ui.matches.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

import me.pear.R;
import me.pear.network.models.matches.Match;
import me.pear.ui.matches.fragments.MatchListFragment;

/**
 * Two pages of matches: stable at index 0, expiring at index 1.
 */
public class MatchPagerAdapter extends FragmentPagerAdapter {

    private final Context context;
    /**
     * Exactly two pages and getCount follows this length. A third page would also need matchesOf
     * and getPageTitle to change.
     */
    private final MatchListFragment[] pages = new MatchListFragment[2];
    private List<Match> stableMatches;
    private List<Match> expiringMatches;

    public MatchPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
    }

    /**
     * Pages already created show the new lists at once; later ones get them when they are created.
     */
    public void setMatches(List<Match> stableMatches, List<Match> expiringMatches) {
        // Kept so that pages created later still get the lists.
        this.stableMatches = stableMatches;
        this.expiringMatches = expiringMatches;
        for (int position = 0; position < pages.length; position++) {
            if (pages[position] != null) {
                pages[position].setMatches(matchesOf(position));
            }
        }
    }

    private List<Match> matchesOf(int position) {
        // Every position other than 0 gets the expiring list.
        return position == 0 ? stableMatches : expiringMatches;
    }

    @Override
    public Fragment getItem(int position) {
        // Called only when the fragment manager has no fragment for the position. The fragment
        // starts empty and gets its list in instantiateItem.
        return new MatchListFragment();
    }

    /**
     * Also called for pages that the fragment manager kept or restored, so each page is tracked here.
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The cast holds because getItem only ever makes MatchListFragment.
        pages[position] = (MatchListFragment) super.instantiateItem(container, position);
        pages[position].setMatches(matchesOf(position));
        return pages[position];
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(position == 0 ? R.string.matches_tab_stable : R.string.matches_tab_expiring);
    }
}
