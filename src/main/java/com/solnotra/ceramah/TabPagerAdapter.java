/*
 * Backs a three-tab pager. Tabs 0 and 1 are CatalogFragment instances whose position selects all
 * entries or only downloaded ones, and tab 2 is the MyCommentFragment list.
 */
package com.solnotra.ceramah;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class TabPagerAdapter extends FragmentPagerAdapter {
    public TabPagerAdapter(FragmentManager fragmentManager, int behavior) {
        super(fragmentManager, behavior);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        // Every position except 2 goes to CatalogFragment.
        if(position == 2) {
            return MyCommentFragment.newInstance();
        } else {
            return CatalogFragment.newInstance(position);
        }
    }

    @Override
    public String getPageTitle(int position) {
        if(position == 0) {
            return "Katalog";
        } else if(position == 1) {
            return "Terdownload";
        } else {
            return "Komentar";
        }
    }
}
