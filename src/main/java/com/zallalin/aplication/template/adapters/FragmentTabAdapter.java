package com.zallalin.aplication.template.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * fragments and titles are parallel lists: index i of one matches index i of the other.
 * addFragment and clear keep them in step.
 */
public class FragmentTabAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public FragmentTabAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    public void clear() {
        fragments.clear();
        titles.clear();
    }

    /**
     * A page is known by its fragment's class, so after clear and a rebuild the pager finds each
     * kind of page again and not the page that held the same position before.
     */
    @Override
    public long getItemId(int position) {
        return fragments.get(position).getClass().getName().hashCode();
    }

    /**
     * Returns POSITION_NONE for every object passed, so no page is ever reported as unchanged.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The position must be below getCount(), or get throws IndexOutOfBoundsException.
        return titles.get(position);
    }
}
