/*
 * Shows a two-column grid of lock photos fetched page by page from UserDoorApi for the session's
 * current door lock. Pull-to-refresh sets page back to 0 and load-more increments it; both call
 * loadImages, whose subscriber replaces the adapter data for page 0 and appends it for any later
 * page. A failed load-more gives its page number back. Tapping a photo opens a single shared
 * dialog loaded with all fetched images at that index. A scroll-to-top floating button appears
 * once at least 50 items are loaded and the list rests at the bottom, and its appearance can show
 * a tutorial that is remembered per user.
 */
package cn.quatarex.gdog.View.Lock;

import android.animation.Animator;
import android.content.Intent;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Model.adapter.ExceptionImageAdapter;
import cn.quatarex.gdog.Net.api.UserDoorApi;
import cn.quatarex.gdog.Net.bean.lock.LockImage;
import cn.quatarex.gdog.View.Lock.lockviews.EmptyView;
import cn.quatarex.gdog.View.Lock.lockviews.ExceptionImageDialog;
import cn.quatarex.gdog.common.ChatVoiceUtils;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.Net.BaseResult;
import cn.quatarex.library.Net.BaseSubscriber;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.R;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Utils.DisplayUtils;
import cn.quatarex.library.View.Anim.androidanimations.AnimUtils;
import cn.quatarex.library.Widget.easyrecyclerview.EasyRecyclerView;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.BaseViewHolder;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.RecyclerEvents;
import cn.quatarex.library.Widget.easyrecyclerview.decoration.SpaceDecoration;
import cn.quatarex.library.Widget.taptargetview.TapTarget;
import cn.quatarex.library.Widget.taptargetview.TapTargetView;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class GdActExceptionImage extends RfCompatAct {

    /**
     * Used as the prefix for the tutorial keys, so they are unique to this screen.
     */
    private final static String TAG = GdActExceptionImage.class.getName();
    private ExceptionImageDialog imageMenu;
    private EasyRecyclerView recyclerView;
    private ExceptionImageAdapter imageAdapter;

    /**
     * Zero-based index of the most recently requested page. The refresh and load-more listeners
     * change it, and OnError reads it back.
     */
    private int page = 0;
    private RecyclerEvents.OnItemClickListener itemClickListener = new RecyclerEvents.OnItemClickListener() {
        @Override
        public void onItemClick(BaseViewHolder item, int pos) {
            RfCxt.log("m_onItemClickListener.onItemClick(".concat(Integer.toString(pos)).concat(")"));
            // getImageMenu reloads the dialog with the adapter's full data first, so pos indexes
            // the same list the grid shows.
            getImageMenu().showIndex(pos);
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
            // Only the sign of the direction matters. scrollUp is true when the list cannot scroll
            // further up (it sits at the top), and scrollDown is true when it sits at the bottom.
            boolean scrollUp = !recyclerView.canScrollVertically(-4);
            boolean scrollDown = !recyclerView.canScrollVertically(4);
            RfCxt.log("onScrollStateChanged(".concat(Boolean.toString(scrollDown)).concat(", ").concat(Integer.toString(newState)).concat(")"));

            // With enough items, hide the scroll-to-top button at the top and show it at the bottom.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.isShown() && 50 <= imageAdapter.getCount()) {
                if (scrollUp && getFab().isShown()) {
                    AnimUtils.hide(getFab(), null);
                } else if (scrollDown && !getFab().isShown()) {
                    AnimUtils.show(getFab(), new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The tutorial is checked only once the show animation ends, so the
                            // tap target points at a button that is already visible.
                            showTutorial();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            RfCxt.log(new String[]{"onScrolled(".concat(Integer.toString(dx)).concat(", ").concat(Integer.toString(dy)).concat(")")});
        }
    };
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Resetting before the load makes onNext treat the result as page 0 and clear the old
            // items.
            page = 0;
            loadImages(page);
        }
    };
    private RecyclerEvents.OnMoreListener loadMoreListener = new RecyclerEvents.OnMoreListener() {
        @Override
        public void onMoreShow() {
            // Advanced before the request starts; OnError steps it back if this same page fails.
            page++;
            loadImages(page);
        }

        @Override
        public void onMoreClick() {
        }
    };

    private void initAdapter() {
        imageAdapter = new ExceptionImageAdapter(getApplicationContext());
        imageAdapter.setOnItemClickListener(itemClickListener);
    }

    private static final class TutorialKeys {
        /**
         * These keys are stored under the user's id in the config store, so each user has their
         * own tutorial flags.
         */
        public static final String fabTutorialKey = TAG.concat("_Fab");
        public static final String menuTutorialKey = TAG.concat("_Menu");
    }

    private void showTutorial() {
        boolean shouldTutorial = SessionManager.getInstance(context).getUserConfig().ShouldTutorial();
        // Shows the tutorial when the fab key has not been set yet, or whenever the user config
        // asks for tutorials. For example, if the key is already true and ShouldTutorial is false,
        // nothing is shown.
        if (!SessionManager.getInstance(context).getConfigStore().getBoolean(SessionManager.getInstance(context).getUserConfig().UsrId(), TutorialKeys.fabTutorialKey) | shouldTutorial) {
            // Setting the flag before showing means later scrolls skip the tutorial unless
            // ShouldTutorial is on.
            SessionManager.getInstance(context).getConfigStore().putBoolean(SessionManager.getInstance(context).getUserConfig().UsrId(), TutorialKeys.fabTutorialKey, true);
            // Persist that the tutorial has been shown.
            SessionManager.getInstance(context).saveConfig();

            TapTargetView.showFor(this, TapTarget.forView(getFab(), getString(com.quatarex.watch2.R.string.ActMainTutorialFab), getString(com.quatarex.watch2.R.string.ActMainTutorialFabDetails)).drawShadow(false).cancelable(true).textSizeDimen(R.dimen.ItemTextSizeLarge).tintTarget(false), new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView view) {
                    super.onTargetClick(view);
                }

                @Override
                public void onTargetCancel(TapTargetView view) {
                    super.onTargetCancel(view);
                }

                @Override
                public void onTargetDismissed(TapTargetView view, boolean byUser) {
                }
            });
        }
    }

    /**
     * Switches between the empty view and the grid depending on whether the adapter holds any
     * items.
     */
    private void updateEmptyState() {
        if (imageAdapter.getCount() == 0) {
            recyclerView.showEmpty();
        } else {
            recyclerView.showRecycler();
        }
        // Posted to the view so the options menu is rebuilt after the current view pass rather
        // than in the middle of it.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                invalidateOptionsMenu();
            }
        });
    }

    /**
     * The dialog is created once and reused, but its images are replaced on every call so it
     * always holds the latest loaded data.
     */
    public ExceptionImageDialog getImageMenu() {
        if (imageMenu == null) {
            // Bound to this activity.
            imageMenu = new ExceptionImageDialog(this);
        }
        imageMenu.setImages(imageAdapter.getAllData());
        return imageMenu;
    }

    private void loadImages(final int page) {
        // Requests 10 items of the given page using the session token and the current lock's id.
        // The request runs on the io scheduler, results arrive on the main thread, and the
        // subscription is dropped when the activity is destroyed.
        RetrofitHelper.createApi(UserDoorApi.class)
                .getRemotePhoto(SessionManager.getInstance(context).getToken(), SessionManager.getInstance(context).getLockItem().DoorLockId(), page, 10, "")
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResult<List<LockImage>>>(context, false) {
                    @Override
                    protected void OnError(Throwable e) {
                        recyclerView.setRefreshing(false);
                        // A failed load-more gives its page back and pauses the load-more row, so
                        // a tap on the row asks for the same page again.
                        if (page > 0 && page == GdActExceptionImage.this.page) {
                            GdActExceptionImage.this.page--;
                            imageAdapter.pauseMore();
                        }
                        RfCxt.log(e.toString());
                    }

                    @Override
                    public void onNext(BaseResult<List<LockImage>> result) {
                        // Stops the spinner on every response, including a null one, before the
                        // result is inspected.
                        recyclerView.setRefreshing(false);
                        if (result == null) {
                            return;
                        }
                        switch (result.Code()) {
                            case SUCCESS:
                                // Uses the requested page, not the field, so a refresh result
                                // always replaces the list even if a load-more has started since.
                                if (page == 0) {
                                    imageAdapter.clear();
                                }
                                imageAdapter.addAll(result.Data());

                                break;
                            case TOKEN_TIMEOUT:
                                // An expired token is handed to ChatVoiceUtils together with the
                                // photo-permission error text.
                                ChatVoiceUtils.showTokenTimeout(GdActExceptionImage.this.context, getString(com.quatarex.watch2.R.string.GdActLockMemberPermissionErrorPhoto));
                                break;
                            default:
                                // Any other result code shows an error banner at the top of the
                                // screen.
                                showTopMessage(TopMessage.Type.ERROR, com.quatarex.watch2.R.string.GdActLockMemberPermissionErrorPhoto, R.string.str_system_error);
                        }
                    }
                });
    }

    @Override
    protected boolean onCreateMenu(Menu menu) {
        return false;
    }

    @Override
    protected boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return com.quatarex.watch2.R.layout.act_exception_image;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initParams() {
        // Called with this activity before the views are set up.
        com.litesuits.common.b.a.a(this);
    }

    @Override
    protected void initView() {
        initAdapter();
        // Two columns; the adapter supplies span sizes for that count, so its special rows are
        // laid out against the same column number.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(imageAdapter.getSpanSizeLookup(2));

        // Pads the outer edges and the start side from the gv_item_padding dimension, but not the
        // header and footer rows.
        SpaceDecoration decoration = new SpaceDecoration(getResources().getDimensionPixelOffset(com.quatarex.watch2.R.dimen.gv_item_padding));
        decoration.setPaddingEdgeSide(true);
        decoration.setPaddingStart(true);
        decoration.setPaddingHeaderFooter(false);

        recyclerView = findView(com.quatarex.watch2.R.id.GdActExceptionImageEasyRecyclerView);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(decoration);
        // The empty view shows a broken-image icon half the screen wide, and its subtitle click
        // starts a new refresh.
        recyclerView.setEmptyView(EmptyView.create(this).setIcon(new IconDrawable(getApplicationContext(), MaterialCommunityIcons.mdi_image_broken_variant).colorRes(com.quatarex.watch2.R.color.colorAccent).sizePx(DisplayUtils.getDisplayMetrics(this).widthPixels / 2), null).setTitle(com.quatarex.watch2.R.string.GdActExceptionImageNone, null).setSubTitleRes(com.quatarex.watch2.R.string.GdActExceptionImageRefreshing, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateEmptyState();
                // Starts the same refresh that initView triggers when the screen opens.
                recyclerView.setRefreshing(true, true);
            }
        }).createView());
        recyclerView.setAdapterWithEmpty(imageAdapter);
        recyclerView.setRefreshingColor(getResources().getIntArray(R.array.RfSwipeRefreshLayoutSchemeColors));
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setRefreshListener(refreshListener);
        // Showing the load-more row calls onMoreShow, which requests the next page; the no-more
        // layout is the adapter's end-of-list row.
        imageAdapter.setMore(com.quatarex.watch2.R.layout.recy_load_more, loadMoreListener);
        imageAdapter.setNoMore(com.quatarex.watch2.R.layout.recy_nomore);

        getFab().setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_arrow_up).actionBarSize().colorRes(com.quatarex.watch2.R.color.white));
        // Stays hidden until the scroll listener finds the list at the bottom with enough items.
        getFab().setVisibility(View.GONE);
        getFab().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps straight to the first position without animating.
                recyclerView.getRecyclerView().scrollToPosition(0);
            }
        });
        // Shows the refresh spinner as the screen opens, and the first request comes through the
        // refresh path starting from page 0.
        recyclerView.setRefreshing(true, true);
    }

    @Override
    protected void onBackAction() {
        // Back finishes this screen with RESULT_FIRST_USER as its result code.
        finishAct(RESULT_FIRST_USER, true);
    }

    @Override
    protected void onActStart() {

    }

    @Override
    protected void onActResume() {

    }

    @Override
    protected void onActPause() {

    }

    @Override
    protected void onActStop() {

    }

    @Override
    protected void onActRestart() {

    }

    @Override
    protected void onActDestroy() {

    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onPermissionsGranted(int requestCode, List<String> permissions) {

    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> permissions) {

    }

    @Override
    protected void onActResult(int reqCode, int resultCode, Intent data) {

    }

    @Override
    protected void onBusMessage(BusMessage msg) {

    }

    @Override
    protected boolean onPrepareMenu(Menu menu, boolean show) {
        return false;
    }

    @Override
    protected void onNetworkChanged(boolean connected) {

    }

}
