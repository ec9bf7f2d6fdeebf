/*
 * Shows photos fetched for the door lock held in the session as a two-column grid loaded page by
 * page: pull-to-refresh asks for page 0 and replaces the list, and each time the load-more footer
 * shows, the next page is asked for and appended. The edit menu item turns on selection mode,
 * where taps toggle an image's selected flag and a bottom bar offers select all, reverse and
 * delete. Outside that mode a tap opens the image dialog at that position. Tapping the photo view
 * asks for confirmation, then sends a remote capture request. The selectionMode flag and the item
 * count drive the menu, bottom bar, empty view and back key.
 */
package cn.quatarex.gdog.View.Lock;

import android.content.Intent;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import cn.quatarex.gdog.Model.adapter.RemoteImageAdapter;
import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Net.api.DeviceOrderApi;
import cn.quatarex.gdog.Net.api.UserDoorApi;
import cn.quatarex.gdog.Net.bean.lock.LockImage;
import cn.quatarex.gdog.View.Lock.lockviews.EmptyView;
import cn.quatarex.gdog.View.Lock.lockviews.ExceptionImageDialog;
import cn.quatarex.gdog.common.ChatVoiceUtils;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.Net.BaseResult;
import cn.quatarex.library.Net.BaseSubscriber;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Utils.DisplayUtils;
import cn.quatarex.library.Widget.MarqueeIconTextView;
import cn.quatarex.library.Widget.easyrecyclerview.EasyRecyclerView;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.BaseViewHolder;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.RecyclerEvents;
import cn.quatarex.library.Widget.easyrecyclerview.decoration.SpaceDecoration;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.bigkoo.alertview.AlertView;
import com.google.gson.Gson;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.quatarex.watch2.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class GdActRemotePhoto extends RfCompatAct {
    private AppCompatImageView photoView;
    private EasyRecyclerView photoList;
    private RemoteImageAdapter adapter;
    private SpaceDecoration itemDecoration;

    private MarqueeIconTextView selectAllView;
    private MarqueeIconTextView reverseSelectionView;
    private MarqueeIconTextView deleteSelectionView;

    private ExceptionImageDialog imagePopup;
    private AlertView captureAlert;
    private LinearLayout bottomBar;

    private int page = 0;
    /**
     * Number of grid columns; also handed to the adapter's span size lookup in initView.
     */
    private final int spanCount = 2;
    /**
     * Read by the back key, the menu, and the item click listener to decide between toggling a
     * selection and opening the image dialog.
     */
    private boolean selectionMode = false;

    // 当前页索引
    private int pageIndex = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.act_remote_photo;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void initParams() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        getTitleBar().setVisibility(View.GONE);
        // The photo view only opens the capture confirmation alert; it shows no image from the
        // list.
        photoView = findViewWithClick(R.id.mIvPhoto, captureClickListener);
        photoList = findView(R.id.mRemotePhotoList);

        selectAllView = findViewWithClick(R.id.actGdMcBottombarSelectAll, bottomBarClickListener);
        reverseSelectionView = findViewWithClick(R.id.actGdMcBottombarReverseSelection, bottomBarClickListener);
        deleteSelectionView = findViewWithClick(R.id.actGdMcBottombarDelSelection, bottomBarClickListener);
        bottomBar = findView(R.id.actGdMcBottombar);

        // Must run before the grid manager is built, because the manager asks the adapter for its
        // span size lookup.
        initAdapter();

        // The same spanCount value sets the column count here and is passed to the adapter's span
        // size lookup, so the two stay in step.
        GridLayoutManager manager = new GridLayoutManager(this, spanCount);
        manager.setSpanSizeLookup(adapter.getSpanSizeLookup(spanCount));

        // The decoration is built once and kept in a field, so a later call reuses the same
        // instance.
        if (itemDecoration == null) {
            itemDecoration = new SpaceDecoration(getResources().getDimensionPixelOffset(R.dimen.gv_item_padding));
            itemDecoration.setPaddingEdgeSide(true);
            itemDecoration.setPaddingStart(true);
            itemDecoration.setPaddingHeaderFooter(false);
        }

        photoList.setLayoutManager(manager);
        photoList.addItemDecoration(itemDecoration);
        //设置Emptyview
        View emptyView = EmptyView.create(this)
                .setIcon(new IconDrawable(getApplicationContext(), MaterialCommunityIcons.mdi_image_broken_variant).colorRes(R.color.colorAccent)
                        .sizePx(DisplayUtils.getDisplayMetrics(this).widthPixels / 2),
                        null).setTitle(R.string.GdActRemoteImageNone, null)
                .setSubTitleRes(R.string.GdActExceptionImageRefreshing, null).createView();

        // updateEmptyState switches between this view and the grid based on the adapter's item
        // count.
        photoList.setEmptyView(emptyView);
        photoList.setRefreshingColor(getResources().getIntArray(cn.quatarex.library.R.array.RfSwipeRefreshLayoutSchemeColors));
        photoList.setAdapter(adapter);
        // A pull-to-refresh resets pageIndex to 0, so the reply replaces the whole list.
        photoList.setRefreshListener(refreshListener);
        // Showing the load-more footer fires loadMoreListener.onMoreShow, which asks for the next
        // page.
        adapter.setMore(R.layout.recy_load_more, loadMoreListener);
        adapter.setNoMore(R.layout.recy_nomore);

        // Starting outside selection mode hides the bottom bar and clears selected flags; with the
        // adapter still empty, it also shows the empty view.
        setSelectionMode(false);

        //  第一次加载时，需要设置
        photoList.setRefreshing(true, true);
    }

    private void initAdapter() {
        if (adapter == null) {
            // The adapter is created only once, while the click listener is attached on every
            // call.
            adapter = new RemoteImageAdapter(this);
        }
        adapter.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void onBackAction() {
        // In selection mode, back only leaves the mode and the activity stays open.
        if (selectionMode) {
            setSelectionMode(false);
            adapter.notifyDataSetChanged();
        } else {
            // Any other back press closes the activity with RESULT_FIRST_USER.
            finishAct(RESULT_FIRST_USER, true);
        }
    }

    @Override
    protected void onActStart() {
    }

    @Override
    protected void onActRestart() {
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
    protected void onActDestroy() {
    }

    @Override
    protected boolean onHandleMessage(Message message) {
        return false;
    }

    @Override
    protected void onNetworkChanged(boolean connected) {
    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> deniedPermissions) {
    }

    @Override
    protected void onPermissionsGranted(int requestCode, List<String> grantPermissions) {
    }

    @Override
    protected void onActResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onBusMessage(BusMessage busMessage) {
    }

    @Override
    protected boolean onCreateMenu(Menu menu) {
        // 选择模式下，不出现菜单
        boolean enabled = !selectionMode && adapter.getCount() > 0;
        // Returning false gives no menu; invalidateOptionsMenu, called after loads and mode
        // changes, makes this check run again, so the edit item appears once photos exist.
        if (enabled) {
            getMenuInflater().inflate(R.menu.gd_act_mc_option, menu);
            menu.findItem(R.id.actMcOptionMenuEdit)
                    .setIcon(new IconDrawable(getApplicationContext(), MaterialCommunityIcons.mdi_pencil_box_outline).colorRes(R.color.white).actionBarSize());
        }

        return enabled;
    }

    @Override
    protected boolean onPrepareMenu(Menu menu, boolean visible) {
        return visible;
    }

    @Override
    protected boolean onMenuItemClick(MenuItem item) {
        // Only the edit item has an action, but every item is reported as handled.
        if (item.getItemId() == R.id.actMcOptionMenuEdit) {
            setSelectionMode(true);
        }

        return true;
    }

    /**
     * 删除所选择项
     */
    private void deleteSelected() {
        // The selected images are collected as the list to delete. They leave the adapter only
        // after the server confirms the delete, so a failed request leaves the list untouched.
        // With nothing selected, empty JSON arrays "[]" are still sent.
        final List<LockImage> delImages = new ArrayList<>();
        final List<String> selectIds = new ArrayList<>();
        final List<String> selectUrls = new ArrayList<>();
        // Goes over the whole list in the adapter, including every page loaded so far.
        for (LockImage image : adapter.getAllData()) {
            if (image.Selected()) {
                delImages.add(image);
                selectIds.add(image.Id());
                selectUrls.add(image.Url());
            }
        }

        // Each list is sent as a JSON array of strings; for example, ids "7" and "9" become
        // ["7","9"].
        Gson gson = new Gson();
        String selectIdsStr = gson.toJson(selectIds);
        String selectUrlsStr = gson.toJson(selectUrls);
        RfCxt.log("selectIdsStr:" + selectIdsStr);
        RfCxt.log("selectUrlsStr:" + selectUrlsStr);
        deleteImages(selectIdsStr, selectUrlsStr, delImages);
    }

    /**
     * 删除远端图片
     */
    private void deleteImages(String selectIdsStr, String selectUrlsStr, final List<LockImage> delImages) {
        // Sends the token, the session's door lock id and the two JSON strings; the network call
        // runs on the io scheduler and the result comes back on the main thread, and binding to
        // DESTROY drops the subscription once the activity is destroyed.
        RetrofitHelper.createApi(UserDoorApi.class)
                .deleteRemotePhoto(SessionManager.getInstance(context)
                        .getToken(), SessionManager.getInstance(context).getLockItem().DoorLockId(), selectIdsStr, selectUrlsStr)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResult>(context) {
                    @Override
                    protected void OnError(Throwable throwable) {
                        // On failure the error is only logged and the progress is dismissed; the
                        // list and the selected flags stay as they were, so a repeated delete
                        // sends the same set.
                        GdActRemotePhoto.this.dismissProgress();
                        RfCxt.log(throwable.toString());
                    }

                    @Override
                    public void onNext(BaseResult baseResult) {
                        // A null result is ignored, which leaves selection mode on.
                        if (baseResult != null) {
                            switch (baseResult.Code()) {
                                case SUCCESS:
                                    // Only the deleted images leave the list, which may have
                                    // grown by a loaded page meanwhile. Ending selection mode
                                    // afterwards also refreshes the empty view, which shows if
                                    // every photo was deleted, and the menu.
                                    for (LockImage image : delImages) adapter.remove(image);
                                    setSelectionMode(false);
                                    showTopMessage(TopMessage.Type.SUCCESS, R.string.GdActLockMoreFunCaptureCamera, cn.quatarex.library.R.string.str_delete_success);
                                    break;
                                case TOKEN_TIMEOUT:
                                    // Shows the token-timeout prompt under the capture title; the
                                    // list is left unchanged.
                                    ChatVoiceUtils.showTokenTimeout(GdActRemotePhoto.this.context, getString(R.string.GdActLockMoreFunCaptureCamera));
                                    break;
                                default:
                                    // Any other code shows a system error, and the selection is
                                    // kept.
                                    showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMoreFunCaptureCamera, cn.quatarex.library.R.string.str_system_error);
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * 控制是否为选择模式
     */
    private void setSelectionMode(boolean flag) {
        if (adapter != null) {
            selectionMode = flag && adapter.getCount() > 0;
        }

        selectionMode = flag;
        // Leaving selection mode clears every image's selected flag, which deleteSelected reads.
        if (!flag) {
            // Runs over every loaded image, not only the visible ones.
            for (LockImage image : adapter.getAllData()) image.Selected(false);
        }
        // The bottom bar with select all, reverse and delete is visible only while selection mode
        // is on.
        bottomBar.setVisibility(flag ? View.VISIBLE : View.GONE);
        // The adapter gets the same flag, so it can draw rows in the mode's style before the data
        // set is redrawn.
        adapter.setSelectMode(flag);
        adapter.notifyDataSetChanged();
        // 更新空状态
        updateEmptyState();
    }

    /**
     * 更新Emptyview
     */
    private void updateEmptyState() {
        // An empty adapter shows the empty view in place of the grid; for example, deleting the
        // last photo leads here.
        if (adapter.getCount() == 0) {
            photoList.showEmpty();
        } else {
            photoList.showRecycler();
        }

        // 延后在主线程中刷新菜单
        photoList.post(new Runnable() {
            @Override
            public void run() {
                invalidateOptionsMenu();
            }
        });
    }

    /**
     * Fetches one page for the lock in the session. Callers always pass pageIndex, and the
     * clear-or-append choice below reads the page this request asked for.
     */
    private void loadPage(final int pageIdx) {
        // Sends the token, the door lock id and the page index with the other literal arguments;
        // the reply is bound to DESTROY and handled on the main thread.
        RetrofitHelper.createApi(UserDoorApi.class)
                .getRemotePhoto(SessionManager.getInstance(context).getToken(), SessionManager.getInstance(context)
                        .getLockItem().DoorLockId(), pageIdx, 10, "5")
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResult<List<LockImage>>>(context, false) {
                    @Override
                    protected void OnError(Throwable e) {
                        // The refresh spinner is stopped on both failure and success.
                        photoList.setRefreshing(false);
                        // A failed load-more gives its page back and pauses the load-more row, so
                        // a tap on the row asks for the same page again.
                        if (pageIdx > 0 && pageIdx == pageIndex) {
                            // Example: a load-more raises pageIndex to 1 and asks for page 1; if
                            // it fails, pageIndex goes back to 0. If a refresh has already reset
                            // pageIndex to 0, pageIdx 1 no longer matches and nothing is changed.
                            pageIndex--;
                            adapter.pauseMore();
                        }
                        RfCxt.log(e.toString());
                    }

                    @Override
                    public void onNext(BaseResult<List<LockImage>> result) {
                        photoList.setRefreshing(false);
                        if (result != null) {
                            switch (result.Code()) {
                                case SUCCESS:
                                    if (pageIdx == 0) {
                                        // Page 0 replaces the list, and higher pages append to it;
                                        // for example, refresh then two load-mores give page 0
                                        // followed by pages 1 and 2.
                                        adapter.clear();
                                    }
                                    adapter.addAll(result.Data());
                                    // The first non-empty page makes the edit menu item available.
                                    invalidateOptionsMenu();
                                    break;
                                case TOKEN_TIMEOUT:
                                    // On token timeout or another code the list is left as it was,
                                    // with no change to pageIndex.
                                    ChatVoiceUtils.showTokenTimeout(GdActRemotePhoto.this.context, getString(R.string.GdActLockMoreFunCaptureCamera));
                                    break;
                                default:
                                    showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMoreFunCaptureCamera, cn.quatarex.library.R.string.str_system_error);
                                    break;
                            }
                        }
                    }
                });
    }

    private void reverseSelection(int id) {
        // Toggles the flag of each loaded image; for example, flags [true, false, false] become
        // [false, true, true].
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.getItem(i).Selected(!adapter.getItem(i).Selected());
        }
        adapter.notifyDataSetChanged();
        updateSelectionText(id);
    }

    private void selectAll(int id) {
        // Sets the flag on every loaded image, including pages that are off screen.
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.getItem(i).Selected(true);
        }
        adapter.notifyDataSetChanged();
        updateSelectionText(id);
    }

    /**
     * 更新文字信息
     */
    private void updateSelectionText(int id) {
        // The button that was just tapped gets its normal text, and the other one gets its "Blank"
        // resource. For example, tapping select all gives strIconTextSelectAll and
        // strIconTextReverseSelectionBlank.
        selectAllView.setText(selectAllView.getId() == id ? cn.quatarex.library.R.string.strIconTextSelectAll : cn.quatarex.library.R.string
                .strIconTextSelectAllBlank);
        reverseSelectionView.setText(reverseSelectionView.getId() == id ?
                cn.quatarex.library.R.string.strIconTextReverseSelection :
                cn.quatarex.library.R.string
                        .strIconTextReverseSelectionBlank);
    }

    public ExceptionImageDialog getImagePopup() {
        // The dialog is created once, but it gets the adapter's current list on every call, so the
        // position passed to showIndex matches the grid.
        if (imagePopup == null) {
            imagePopup = new ExceptionImageDialog(this);
        }

        imagePopup.setImages(adapter.getAllData());
        return imagePopup;
    }

    private final View.OnClickListener captureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The alert is built on the first tap and reused after that; it has a cancel button
            // and one confirm entry.
            if (captureAlert == null) {
                captureAlert = new AlertView(getString(R.string.GdActLockMoreFunCaptureCamera),
                        getString(R.string.GdActRemoteImageTip),
                        getString(R.string.str_global_cancel),
                        new String[]{getString(cn.quatarex.library.R.string.str_global_okey)},
                        null,
                        GdActRemotePhoto.this,
                        AlertView.Style.Alert,
                        captureAlertListener);
            }

            captureAlert.show();
        }

    };

    /**
     * 执行远程拍照
     */
    private void requestCapture() {
        // Asks the device for a remote capture for the session's lock; the grid is not reloaded
        // here, so new photos appear only after a later load.
        RetrofitHelper.createApi(DeviceOrderApi.class)
                .remotePhoto(SessionManager.getInstance(context).getToken(), SessionManager.getInstance(context)
                        .getLockItem().DoorLockId())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResult>(context) {
                    @Override
                    protected void OnError(Throwable e) {
                        RfCxt.log(e.toString());
                    }

                    @Override
                    public void onNext(BaseResult result) {
                        // Each result code maps to a top message under the capture title: success,
                        // token timeout, device timeout, device busy, or a system error for any
                        // other code.
                        switch (result.Code()) {
                            case SUCCESS:
                                showTopMessage(TopMessage.Type.SUCCESS, R.string.GdActLockMoreFunCaptureCamera, R.string.GdActRemoteImageSuccess);
                                break;
                            case TOKEN_TIMEOUT:
                                ChatVoiceUtils.showTokenTimeout(GdActRemotePhoto.this.context, getString(R.string.GdActLockMoreFunCaptureCamera));
                                break;
                            case DEVICE_TIMEOUT:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMoreFunCaptureCamera, cn.quatarex.library.R.string.str_device_timeout);
                                break;
                            case DEVICE_BUSY:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMoreFunCaptureCamera, cn.quatarex.library.R.string.str_device_busy);
                                break;
                            default:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMoreFunCaptureCamera, cn.quatarex.library.R.string.str_system_error);
                                break;
                        }
                    }
                });
    }

    private final RecyclerEvents.OnItemClickListener itemClickListener = new RecyclerEvents.OnItemClickListener() {
        @Override
        public void onItemClick(BaseViewHolder holder, int position) {
            if (selectionMode) {
                // In selection mode a tap only flips the tapped image's flag; the bottom-bar
                // button texts are not updated.
                LockImage image = adapter.getItem(position);
                image.Selected(!image.Selected());
                adapter.notifyDataSetChanged();
            } else {
                // Outside selection mode the tap opens the dialog at the tapped grid position.
                getImagePopup().showIndex(position);
            }
        }
    };

    private final View.OnClickListener bottomBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.actGdMcBottombarSelectAll:
                    selectAll(v.getId());
                    break;
                case R.id.actGdMcBottombarReverseSelection:
                    reverseSelection(v.getId());
                    break;
                case R.id.actGdMcBottombarDelSelection:
                    // Deletes whatever is currently selected; with nothing selected, the request
                    // still goes out with empty arrays.
                    deleteSelected();
                    break;
            }
        }
    };

    private final AlertView.OnItemClickListener captureAlertListener = new AlertView.OnItemClickListener() {
        @Override
        public void onItemClick(AlertView alertView, Object data, int position) {
            // Position 0 is the first entry of the others array, the confirm button, and only it
            // starts a capture.
            if (position == 0) requestCapture();
        }
    };

    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // pageIndex is reset before the call, so the page 0 check in loadPage clears the list.
            pageIndex = 0;
            loadPage(pageIndex);
        }
    };

    private final RecyclerEvents.OnMoreListener loadMoreListener = new RecyclerEvents.OnMoreListener() {
        @Override
        public void onMoreShow() {
            // pageIndex is raised before the request; loadPage's failure path lowers it again if
            // this page fails.
            pageIndex++;
            loadPage(pageIndex);
        }

        @Override
        public void onMoreClick() {

        }
    };
}
