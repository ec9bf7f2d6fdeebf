/*
 * Feeds a ViewPager with two fixed pages, each inflated from its own layout and filled with
 * tappable entries. When a page is instantiated it is inflated and its entries get click listeners
 * that pass the tapped view's id to the PageClickListener. The page is then added to the container
 * and to the pageViews list, and destroyItem undoes both. The page views serve as the pager's key
 * objects, so isViewFromObject is an identity check. The listener is read at click time, so it may
 * be set before or after pages exist.
 */
package cn.quatarex.gdog.Model.watch.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatarex.watch2.R;

import java.util.ArrayList;
import java.util.List;

public class WatchPageAdapter extends PagerAdapter {

    /**
     * Optional; with none set, taps on page entries do nothing.
     */
    private PageClickListener listener;

    /**
     * One layout per page; getCount returns this array's length, so the pager has exactly two
     * pages.
     */
    private int[] layoutIds = {R.layout.watch_page_item1, R.layout.watch_page_item2};

    /**
     * Holds the page views currently in the container.
     */
    private List<View> pageViews = new ArrayList<>();

    // Each entry reports the id of the clicked view to the listener
    private void bindClickListeners(View view, int position) {
        // Page 0 wires six entries and every other position wires the second set, so any page
        // after the first must contain all six of those ids, or findViewById returns null and
        // setOnClickListener throws.
        if (position == 0) {
            view.findViewById(R.id.mLlWatchMap).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The id, such as R.id.mLlWatchChat, is what tells the listener which
                        // entry was tapped.
                        listener.onPageClick(v.getId());
                    }
                }
            });
            view.findViewById(R.id.mLlWatchPhone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPageClick(v.getId());
                    }
                }
            });
            view.findViewById(R.id.mLlWatchChat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPageClick(v.getId());
                    }
                }
            });
            view.findViewById(R.id.mLlWatchFoot).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPageClick(v.getId());
                    }
                }
            });
            view.findViewById(R.id.mLlWatchRemotePhoto).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPageClick(v.getId());
                    }
                }
            });
            view.findViewById(R.id.mLlWatchSafeArea).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPageClick(v.getId());
                    }
                }
            });
        } else {
            // Entries on the second page report their ids the same way as those on the first.
            view.findViewById(R.id.mLlWatchNoCall).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onPageClick(v.getId());
                }
            });
            view.findViewById(R.id.mLlWatchLove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onPageClick(v.getId());
                }
            });
            view.findViewById(R.id.mLlWatchFindDevice).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onPageClick(v.getId());
                }
            });
            view.findViewById(R.id.mLlWatchHealth).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onPageClick(v.getId());
                }
            });
            view.findViewById(R.id.mLlWatchAlert).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onPageClick(v.getId());
                }
            });
            view.findViewById(R.id.mLlWatchMessageCenter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onPageClick(v.getId());
                }
            });
        }
    }

    @Override
    public int getCount() {
        // Two with the current layout array.
        return layoutIds.length;
    }

    /**
     * Returns the adapter so the call can be chained.
     */
    public WatchPageAdapter setListener(PageClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching, because with attaching the inflater would return the
        // container rather than the page; the page is added by hand below instead.
        View view = LayoutInflater.from(container.getContext()).inflate(layoutIds[position], container, false);
        // Wired before the page is added, with the position choosing which set of ids to look up.
        bindClickListeners(view, position);
        container.addView(view);
        // Views are appended in the order they are created; destroyItem takes each out again.
        pageViews.add(view);
        // The page view is returned as the key object that isViewFromObject and destroyItem
        // receive later.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view instantiateItem returned.
        container.removeView((View) object);
        // Keeps pageViews limited to pages still in the container.
        pageViews.remove(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds by identity because instantiateItem returns the page view itself.
        return view == object;
    }

    public interface PageClickListener {
        /**
         * Receives the resource id of the tapped entry.
         */
        void onPageClick(int viewId);
    }
}
