/*
 * Supplies a ViewPager with one onboarding page fragment per OnboardingPage in the constructor's
 * list. FragmentStatePagerAdapter asks getCount for the page total and calls getItem to build each
 * page's fragment on demand.
 */
package me.pear.ui.login.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import me.pear.ui.login.fragments.OnboardingPageFragment;
import me.pear.ui.login.models.OnboardingPage;

public class OnboardingPagerAdapter extends FragmentStatePagerAdapter {

    private List<OnboardingPage> pages = new ArrayList<>();


    public OnboardingPagerAdapter(FragmentManager fragmentManager, List<OnboardingPage> pages) {
        super(fragmentManager);
        // The given list replaces the empty default, so a null argument would make getCount throw.
        this.pages = pages;
    }


    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment, and position must lie in 0..getCount()-1 or List.get
        // throws.
        return OnboardingPageFragment.newInstance(pages.get(position));
    }


    @Override
    public int getCount() {
        return pages.size();
    }
}
