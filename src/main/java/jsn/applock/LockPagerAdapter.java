/*
 * Supplies two pages for a ViewPager: position 0 is NumberLockFragment titled NUMBER, and position
 * 1 is PatternLockFragment titled PATTERN. FragmentPagerAdapter calls getItem only when the
 * FragmentManager does not already hold that page, so each call builds a new instance.
 */
package jsn.applock;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import jsn.applock.fragments.NumberLockFragment;
import jsn.applock.fragments.PatternLockFragment;

public class LockPagerAdapter extends FragmentPagerAdapter {

    /**
     * pageCount, titles and the switch cases must stay in step, because getPageTitle indexes
     * titles directly by position.
     */
    final int pageCount = 2;
    private String titles[] = new String[]{"NUMBER", "PATTERN"};

    public LockPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new NumberLockFragment();
                break;
            case 1:
                fragment = new PatternLockFragment();
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        return titles[position];
    }
}
