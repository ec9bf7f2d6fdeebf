/*
 * Shows a swipeable series of full-screen images with a circle indicator. The images are either
 * bundled drawables from the "ImgArray" extra or HelpImg entries from "ImgList" loaded by URL.
 * Swiping past the last page closes the screen; when it was opened from the splash screen, it
 * opens GdActLogin instead and clears the FirstLaunch flag, and the back key is ignored.
 * ImagePagerAdapter builds one view per page and keeps it in a SparseArray by position, so
 * destroyItem removes the same view that instantiateItem added.
 */
package cn.quatarex.gdog.View.Lock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.quatarex.gdog.Net.bean.lock.HelpImg;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.Utils.ActivityStack;
import cn.quatarex.library.Utils.ContextProvider;
import cn.quatarex.library.Utils.DisplayUtils;
import me.relex.circleindicator.CircleIndicator;

import com.bumptech.glide.Glide;
import com.quatarex.watch2.R;

import java.util.ArrayList;
import java.util.List;

public class GdActTutorial extends AppCompatActivity {

    private int[] imageIds;
    private ArrayList<HelpImg> helpImgs;

    private ViewPager viewPager;
    private ImagePagerAdapter adapter;
    private CircleIndicator indicator;
    /**
     * Set from the "isSplash" extra and false by default; it controls both the back key and where
     * the last-page swipe leads.
     */
    private boolean fromSplash;

    @Override
    public void onBackPressed() {
        // From the splash screen, back does nothing, so swiping past the last page is the only way
        // forward.
        if (!fromSplash) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_tutorial);

        imageIds = getIntent().getIntArrayExtra("ImgArray");
        helpImgs = getIntent().getParcelableArrayListExtra("ImgList");
        fromSplash = getIntent().getBooleanExtra("isSplash", false);

        viewPager = findViewById(R.id.actTutorialVp);
        // ImgArray wins when both extras are present; ImgList is used only when ImgArray is
        // absent.
        if (imageIds == null) {
            adapter = new ImagePagerAdapter(helpImgs);
        } else {
            adapter = new ImagePagerAdapter(imageIds);
        }
        viewPager.setAdapter(adapter);

        indicator = findViewById(R.id.actTutorialCi);
        indicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(pageListener);

        ActivityStack.getInstance().pushActivity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
    }

    //--------------------------------------------------------------------------------------------//

    private boolean pageSettled;

    /**
     * pageSettled is cleared on DRAGGING and set on SETTLING and IDLE. A drag that changes page
     * passes through SETTLING, so its IDLE sees true. For example, on page 5 of 5, a swipe left
     * with nowhere to go goes DRAGGING then IDLE with the flag still false, and the screen exits.
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE: {
                    // idle on the last page without a settle means the user swiped past the end
                    if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !pageSettled) {
                        if(fromSplash){
                            Intent intent = new Intent(GdActTutorial.this, GdActLogin.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            finish();
                            // The flag is cleared only on this path, so the next launch from the
                            // splash screen goes to login and not to the tutorial.
                            ContextProvider.getInstance(GdActTutorial.this).putBoolean("FirstLaunch", false);
                        }else{
                            finish();
                        }
                    }
                    // Setting the flag on IDLE stops a later idle event that was not started by a
                    // fresh drag from exiting again.
                    pageSettled = true;
                    break;
                }
                case ViewPager.SCROLL_STATE_DRAGGING:
                    pageSettled = false;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    pageSettled = true;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageSelected(int position) {
        }
    };

    //--------------------------------------------------------------------------------------------//

    private class ImagePagerAdapter extends PagerAdapter {
        private List<HelpImg> helpImages;
        private int[] imageResIds;
        private final SparseArray<View> views = new SparseArray<>();

        public ImagePagerAdapter(List<HelpImg> helpImages) {
            this.helpImages = helpImages;
        }

        public ImagePagerAdapter(int[] imageResIds) {
            this.imageResIds = imageResIds;
        }

        @Override
        public int getCount() {
            // The count follows the same priority as onCreate: the drawable array when present,
            // otherwise the HelpImg list.
            return imageResIds == null ? helpImages.size() : imageResIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so the key object and the view are
            // compared by identity.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            AppCompatImageView imgView = new AppCompatImageView(GdActTutorial.this);
            // Drawable pages use a bare image view with center crop. URL pages wrap the image in a
            // centered LinearLayout sized to the full screen width and 90% of its height, for
            // example 1080 by 1728 on a 1080 by 1920 screen. The URL is prefixed with
            // RetrofitHelper.URL_DOWNLOAD, and a placeholder image shows while loading and another
            // if the load fails.
            if (imageResIds != null) {
                Glide.with(GdActTutorial.this).load(imageResIds[position]).centerCrop().into(imgView);

                container.addView(imgView);
                views.put(position, imgView);
            } else {
                LinearLayout linearLayout = new LinearLayout(GdActTutorial.this);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                linearLayout.setGravity(Gravity.CENTER);
                imgView.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.getWidth(GdActTutorial.this), (int)(0.9F * DisplayUtils.getHeight(GdActTutorial.this))));
                linearLayout.addView(imgView);

                Glide.with(GdActTutorial.this).load(RetrofitHelper.URL_DOWNLOAD + helpImages.get(position).Url())
                        .placeholder(ContextCompat.getDrawable(GdActTutorial.this, R.mipmap.placeholder_image_vaild))
                        .error(ContextCompat.getDrawable(GdActTutorial.this, R.mipmap.placeholder_image_invaild))
                        .fitCenter().into(imgView);
                container.addView(linearLayout);
                views.put(position, linearLayout);
            }
            // Returns the stored view, the same object just added to the container, which
            // isViewFromObject relies on.
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Looks up the view stored for this position, the same one instantiateItem added,
            // clears Glide on it, then removes it from the container.
            Glide.clear(views.get(position));
            container.removeView(views.get(position));
        }
    }
}
