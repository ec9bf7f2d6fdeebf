package cn.quatarex.library.Widget.rollviewpager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.quatarex.library.Widget.rollviewpager.RollPagerView;

/**
 * Pages of a {@link RollPagerView}: a subclass gives the page count and makes each page's view.
 */
public abstract class BasePagerAdapter extends PagerAdapter {

    private final RollPagerView rollPagerView;

    public BasePagerAdapter(RollPagerView rollPagerView) {
        this.rollPagerView = rollPagerView;
    }

    public abstract View getView(ViewGroup container, int position);

    @Override
    public abstract int getCount();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(container, position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Also redraws the pager's page dots for the new page count.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        rollPagerView.refreshIndicator();
    }
}
