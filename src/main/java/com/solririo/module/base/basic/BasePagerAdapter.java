/*
 * FragmentPagerAdapter whose page count comes from a titles array, minus the last title when
 * hideLast is set. Instantiated fragments are cached by position and dropped when destroyed. The
 * primary page is recorded as the current fragment.
 */
package com.solririo.module.base.basic;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

public abstract class BasePagerAdapter extends FragmentPagerAdapter {
    /**
     * 每个页卡标题
     */
    private String[] titles;

    /**
     * 缓存的页卡
     */
    private SparseArray<Fragment> fragmentCache;

    /**
     * 当前可见的Fragment
     */
    private Fragment currentFragment;

    /**
     * 是否隐藏掉最后一项
     */
    private boolean hideLast;

    public BasePagerAdapter(FragmentManager fm, String[] titles) {
        this(fm, titles, false);
    }

    public BasePagerAdapter(FragmentManager fm, String[] titles, boolean hideLast) {
        super(fm);
        this.titles = titles;
        this.hideLast = hideLast;
        // getCount reads titles and hideLast, so both must be assigned before this line.
        fragmentCache = new SparseArray<>(getCount());
    }

    public int getTotalCount() {
        // Adds back the hidden page: with 4 titles and hideLast, getCount is 3 and this returns 4.
        return hideLast ? getCount() + 1 : getCount();
    }

    public int getVisibleCount() {
        return hideLast ? titles.length - 1 : titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return hideLast ? titles.length - 1 : titles.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns an existing fragment from the FragmentManager when there is one, and the
        // cache is updated either way.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragmentCache.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragmentCache.remove(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Updated on every setPrimaryItem call. It is null until the pager first calls it.
        currentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}
