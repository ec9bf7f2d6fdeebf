/*
 * Shows the photos the watch has taken remotely in a two-column grid. Photos load ten per page
 * with pull-to-refresh and load-more, and the user can ask the watch for a new photo or delete
 * selected ones. pageIndex is shared by refreshListener, loadMoreListener and loadPhotos: refresh
 * resets it to 0 so the next success replaces the list, load-more raises it before asking, and a
 * failed later page lowers it again. selectionMode makes a tap toggle a photo instead of opening
 * the viewer, shows the bottom bar and hides the edit menu item. initView creates the adapter and
 * finds the views that the other methods use.
 */
package cn.quatarex.gdog.View.Watch;

import android.content.Intent;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Model.adapter.RemoteImageAdapter;
import cn.quatarex.gdog.Net.api2.WatchCommandApi;
import cn.quatarex.gdog.Net.api2.WatchQueryApi;
import cn.quatarex.gdog.View.Lock.lockviews.EmptyView;
import cn.quatarex.gdog.View.Lock.lockviews.ExceptionImageDialog;
import cn.quatarex.gdog.Net.bean.lock.LockImage;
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

public class GdActWatchRemotePhoto extends RfCompatAct {

    private EasyRecyclerView photoList;
    private RemoteImageAdapter photoAdapter;
    private SpaceDecoration itemDecoration;
    private AppCompatImageView photoView;
    private LinearLayout bottomBar;
    private MarqueeIconTextView selectAllView;
    private MarqueeIconTextView reverseSelectionView;
    private MarqueeIconTextView deleteSelectionView;
    private ExceptionImageDialog photoViewer;
    private AlertView alertView;
    private int pendingCount = 0;
    /**
     * One value feeds both the grid manager and the adapter's span lookup in initView, so the two
     * agree on the column count.
     */
    private final int spanCount = 2;
    /**
     * Read by the item click listener, onCreateMenu and onBackAction to choose between browsing
     * and selecting.
     */
    private boolean selectionMode = false;
    /**
     * The zero-based page last asked for, where 0 means the first page.
     */
    private int pageIndex = 0;

    /**
     * The adapter is built only once, so another pass through initView keeps the loaded photos,
     * while the click listener is set on every call.
     */
    private void initAdapter() {
        if (photoAdapter == null)
            photoAdapter = new RemoteImageAdapter(this);

        photoAdapter.setOnItemClickListener(itemClickListener);
    }

    /**
     * The empty view shows when the adapter has no items. The menu rebuild is posted to the list,
     * so onCreateMenu runs later on the main thread and reads the count and selectionMode as they
     * are once the caller has finished.
     */
    private void refreshMenuState() {
        if (photoAdapter.getCount() == 0)
            photoList.showEmpty();
        else
            photoList.showRecycler();

        photoList.post(new Runnable() {
            @Override
            public void run() {
                invalidateOptionsMenu();
            }
        });
    }

    /**
     * Collects the items to delete. For example, selected ids "3" and "7" are sent as the JSON
     * text ["3","7"], with their URLs as a JSON string array in the same order. An empty selection
     * still sends "[]".
     */
    private void deleteSelected() {
        List<LockImage> selectDataList = new ArrayList<>();
        List<String> selectIds = new ArrayList<>();
        List<String> selectUrls = new ArrayList<>();

        // The adapter order is kept, so index i of the id list and of the URL list always refer to
        // the same photo.
        for (LockImage data : photoAdapter.getAllData()) {
            if (data.Selected()) {
                selectDataList.add(data);
                selectIds.add(data.Id());
                selectUrls.add(data.Url());
            }
        }

        String selectIdsStr = new Gson().toJson(selectIds);
        String selectUrlsStr = new Gson().toJson(selectUrls);

        RfCxt.log("selectIdsStr:" + selectIdsStr);
        RfCxt.log("selectUrlsStr:" + selectUrlsStr);

        // The selected photos are taken now, before the request, and are what a successful delete
        // takes out of the list, which may have grown by a loaded page meanwhile.
        deleteImages(selectIdsStr, selectUrlsStr, selectDataList);
    }

    /**
     * Sends the session token, the current watch id and both JSON arrays. Work runs on an IO
     * thread and results arrive on the main thread; bindUntilEvent drops the subscription when the
     * activity is destroyed, so no callback touches views after that.
     */
    private void deleteImages(String selectIdsStr, String selectUrlsStr, List<LockImage> selectDataList) {
        RetrofitHelper.createApi(WatchQueryApi.class)
                .deleteRemotePhotos(SessionManager.getInstance(context).getToken(), SessionManager.getInstance(context).getWatchItem().WatchId(), selectIdsStr, selectUrlsStr)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResult>(context) {
                    // On a transport error the list, the selection and selection mode all stay as
                    // they were, so the user can press delete again.
                    protected void OnError(Throwable t) {
                        dismissProgress();

                        RfCxt.log(t.toString());
                    }

                    public void onNext(BaseResult result) {
                        // A null result changes nothing, and no message is shown.
                        if (result != null)
                            switch (result.Code()) {
                                // Takes the photos selected when the delete started out of what
                                // the list holds now. Then it leaves selection mode.
                                case SUCCESS: {
                                    for (LockImage image : selectDataList) photoAdapter.remove(image);
                                    setSelectionMode(false);

                                    showTopMessage(TopMessage.Type.SUCCESS, R.string.GdActLockMoreFunCaptureCamera, cn.quatarex.library.R.string.str_delete_success);
                                }
                                break;

                                // On a token timeout or any other code, the photos stay in the
                                // list and selection mode stays on.
                                case TOKEN_TIMEOUT: {
                                    ChatVoiceUtils.showTokenTimeout(GdActWatchRemotePhoto.this.context, getString(R.string.GdActLockMoreFunCaptureCamera));
                                }
                                break;

                                default: {
                                    showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMoreFunCaptureCamera, cn.quatarex.library.R.string.str_system_error);
                                }
                                break;

                            }
                    }
                });
    }

    /**
     * Shows the bottom bar only while selecting and passes the mode to the adapter. It redraws
     * every item so the selection marks appear or vanish, then rebuilds the menu so the edit item
     * hides while selecting. It needs photoAdapter and bottomBar, which initView sets.
     */
    private void setSelectionMode(boolean selectionMode) {
        if (photoAdapter != null)
            this.selectionMode = selectionMode && photoAdapter.getCount() > 0;

        this.selectionMode = selectionMode;

        bottomBar.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        photoAdapter.setSelectMode(selectionMode);
        photoAdapter.notifyDataSetChanged();
        refreshMenuState();

    }

    /**
     * Asks for page number page with a page size of 10. Every response and error clears the
     * refresh spinner.
     */
    private void loadPhotos(int page) {
        RetrofitHelper.createApi(WatchQueryApi.class)
                .getRemotePhotos(SessionManager.getInstance(context).getToken(), SessionManager.getInstance(context).getWatchItem().WatchId(), page, 10)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResult<List<LockImage>>>(context, false) {
                    protected void OnError(Throwable t) {
                        photoList.setRefreshing(false);
                        // a failed later page is asked for again by the next load-more
                        if (page > 0 && page == pageIndex) pageIndex--;

                        RfCxt.log(t.toString());
                    }

                    public void onNext(BaseResult<List<LockImage>> result) {
                        photoList.setRefreshing(false);

                        if (result != null)
                            switch (result.Code()) {
                                case SUCCESS: {
                                    // This tests the shared counter, not the page argument. After
                                    // a pull-to-refresh, pageIndex is 0 and the old photos are
                                    // cleared before the first page is added. A load-more at
                                    // pageIndex 2 appends instead.
                                    if (pageIndex == 0)
                                        photoAdapter.clear();

                                    List<LockImage> lockImages = result.Data();

                                    photoAdapter.addAll(lockImages);

                                    // The list replaces the empty view once the adapter has items,
                                    // and so does the edit item: both follow each page.
                                    refreshMenuState();
                                }
                                break;

                                case TOKEN_TIMEOUT: {
                                    ChatVoiceUtils.showTokenTimeout(GdActWatchRemotePhoto.this.context, getString(R.string.GdActLockMoreFunCaptureCamera));
                                }
                                break;

                                default: {
                                    // Example: load-more raises pageIndex to 3 and page 3 comes
                                    // back with an error code, so pageIndex drops to 2 and the
                                    // next load-more asks for 3 again. If a refresh has reset the
                                    // counter to 0 meanwhile, page no longer equals pageIndex and
                                    // nothing is lowered.
                                    if (page > 0 && page == pageIndex) pageIndex--;
                                    showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMoreFunCaptureCamera, cn.quatarex.library.R.string.str_system_error);
                                }
                                break;

                            }
                    }
                });
    }

    /**
     * Flips every loaded photo, so with photos A selected and B not, B ends up selected and A does
     * not. viewId marks which bottom-bar button was pressed.
     */
    private void reverseSelection(int viewId) {
        for (int i = 0; i < photoAdapter.getCount(); i++)
            photoAdapter.getItem(i).Selected(!photoAdapter.getItem(i).Selected());

        photoAdapter.notifyDataSetChanged();

        updateBottomBarText(viewId);
    }

    /**
     * Marks every loaded photo as selected; pressing it again leaves them all selected.
     */
    private void selectAll(int viewId) {
        for (int i = 0; i < photoAdapter.getCount(); i++)
            photoAdapter.getItem(i).Selected(true);

        photoAdapter.notifyDataSetChanged();

        updateBottomBarText(viewId);
    }

    /**
     * The button whose id matches viewId gets its normal label, and the other gets its Blank
     * string. Pressing select-all and then reverse swaps which label is which.
     */
    private void updateBottomBarText(int viewId) {
        selectAllView.setText(selectAllView.getId() == viewId ? cn.quatarex.library.R.string.strIconTextSelectAll
                : cn.quatarex.library.R.string.strIconTextSelectAllBlank);
        reverseSelectionView.setText(reverseSelectionView.getId() == viewId ? cn.quatarex.library.R.string.strIconTextReverseSelection
                : cn.quatarex.library.R.string.strIconTextReverseSelectionBlank);
    }

    /**
     * 请求手表远程拍照
     */
    private void captureRemote() {
        // Only sends the command; the grid is not reloaded here, so a new photo appears after a
        // later refresh or load-more. DEVICE_TIMEOUT and DEVICE_BUSY each get their own error
        // text, and every other code except success and token timeout gets the generic system
        // error.
        RetrofitHelper.createApi(WatchCommandApi.class)
                .remotePhoto(SessionManager.getInstance(context).getToken(), SessionManager.getInstance(context).getWatchItem().WatchId())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResult>(context) {
                    protected void OnError(Throwable t) {

                        RfCxt.log(t.toString());
                    }

                    public void onNext(BaseResult result) {
                        switch (result.Code()) {
                            case SUCCESS: {
                                showTopMessage(TopMessage.Type.SUCCESS, R.string.GdActLockMoreFunCaptureCamera, R.string.GdActRemoteImageSuccess);
                            }
                            break;

                            case TOKEN_TIMEOUT: {
                                ChatVoiceUtils.showTokenTimeout(GdActWatchRemotePhoto.this.context, getString(R.string.GdActLockMoreFunCaptureCamera));
                            }
                            break;

                            case DEVICE_TIMEOUT: {
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMoreFunCaptureCamera, cn.quatarex.library.R.string.str_device_timeout);
                            }
                            break;

                            case DEVICE_BUSY: {
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMoreFunCaptureCamera, cn.quatarex.library.R.string.str_device_busy);
                            }
                            break;

                            default: {
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMoreFunCaptureCamera, cn.quatarex.library.R.string.str_system_error);
                            }
                            break;

                        }

                    }
                });
    }

    /**
     * In selection mode a tap toggles that photo and redraws. Otherwise it opens the viewer at the
     * same position, and getPhotoViewer hands the viewer the adapter's current data so the index
     * matches the grid.
     */
    private RecyclerEvents.OnItemClickListener itemClickListener = new RecyclerEvents.OnItemClickListener() {
        @Override
        public void onItemClick(BaseViewHolder holder, int position) {
            if (selectionMode) {
                LockImage lockImage = photoAdapter.getItem(position);
                lockImage.Selected(!lockImage.Selected());

                photoAdapter.notifyDataSetChanged();
            } else
                getPhotoViewer().showIndex(position);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.act_watch_remote_photo;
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
    protected void onBusMessage(BusMessage msg) {

    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    /**
     * Back first leaves selection mode and only finishes the screen, with RESULT_FIRST_USER, when
     * no selection is active.
     */
    @Override
    protected void onBackAction() {
        if (!selectionMode)
            finishAct(RESULT_FIRST_USER, true);
        else {
            setSelectionMode(false);
            photoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onNetworkChanged(boolean connected) {

    }

    @Override
    protected void onActStart() {

    }

    @Override
    protected void onActResume() {

    }

    @Override
    protected boolean onCreateMenu(Menu menu) {
        // The edit item appears only when browsing and at least one photo is loaded; returning
        // false means no menu is shown at all.
        boolean showMenu = !selectionMode && photoAdapter.getCount() > 0;
        if (showMenu) {
            getMenuInflater().inflate(R.menu.gd_act_mc_option, menu);

            menu.findItem(R.id.actMcOptionMenuEdit).setIcon(new IconDrawable(getApplicationContext(), MaterialCommunityIcons.mdi_pencil_box_outline)
                    .colorRes(R.color.white)
                    .actionBarSize());
        }
        return showMenu;
    }

    @Override
    protected boolean onPrepareMenu(Menu menu, boolean showMenu) {
        return showMenu;
    }

    @Override
    protected boolean onMenuItemClick(MenuItem item) {
        // Edit enters selection mode. Every item, known or not, is reported as handled.
        switch (item.getItemId()) {
            case R.id.actMcOptionMenuEdit: {
                setSelectionMode(true);
            }
            break;

            default: {

            }
            break;
        }

        return true;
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

    /**
     * The confirm dialog is built on the first tap and reused after that, so its texts and
     * listener are fixed from then on.
     */
    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (alertView == null)
                alertView = new AlertView(getString(R.string.GdActLockMoreFunCaptureCamera), getString(R.string.GdActRemoteImageTip),
                        getString(R.string.str_global_cancel),
                        new String[]{
                                getString(cn.quatarex.library.R.string.str_global_okey)}, null, GdActWatchRemotePhoto.this, AlertView.Style.Alert, alertClickListener);

            alertView.show();

        }
    };
    private AlertView.OnItemClickListener alertClickListener = new AlertView.OnItemClickListener() {
        @Override
        public void onItemClick(AlertView alertView, Object o, int position) {
            // Only position 0, the single entry in the other-buttons array, starts the capture;
            // any other position does nothing.
            switch (position) {
                case 0: {
                    captureRemote();
                }
                break;
            }
        }
    };
    /**
     * Fires when the load-more footer set in initView comes into view.
     */
    private RecyclerEvents.OnMoreListener loadMoreListener = new RecyclerEvents.OnMoreListener() {
        @Override
        public void onMoreShow() {
            // The counter is advanced before the request; a failed load moves it back.
            pageIndex++;
            loadPhotos(pageIndex);
        }

        @Override
        public void onMoreClick() {

        }
    };

    @Override
    protected void onPermissionsGranted(int permissionsCode, List<String> grantedPermissions) {

    }

    @Override
    protected void onPermissionsDenied(int permissionsCode, List<String> deniedPermissions) {

    }

    @Override
    protected void onActResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Created on first use. The images are handed over again on every call, so deletions and newly
     * loaded pages are seen the next time it opens.
     */
    public ExceptionImageDialog getPhotoViewer() {
        if (photoViewer == null) {
            photoViewer = new ExceptionImageDialog(this);
        }

        photoViewer.setImages(photoAdapter.getAllData());

        return photoViewer;
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Resetting to 0 before the request is what makes the success path in loadPhotos clear
            // the adapter instead of appending.
            pageIndex = 0;
            loadPhotos(pageIndex);
        }
    };
    /**
     * All three bottom-bar buttons share this listener and are told apart by view id.
     */
    private View.OnClickListener bottomBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.actGdMcBottombarSelectAll: {
                    selectAll(v.getId());
                }
                break;

                case R.id.actGdMcBottombarReverseSelection: {
                    reverseSelection(v.getId());
                }
                break;

                case R.id.actGdMcBottombarDelSelection: {
                    deleteSelected();
                }
                break;

                default: {

                }
                break;
            }
        }
    };

    @Override
    protected void initView() {
        // The layout supplies its own controls, so the base class title bar is hidden.
        getTitleBar().setVisibility(View.GONE);

        photoView = findViewWithClick(R.id.mIvPhoto, photoClickListener);
        photoList = findView(R.id.mRemotePhotoList);

        selectAllView = findViewWithClick(R.id.actGdMcBottombarSelectAll, bottomBarClickListener);
        reverseSelectionView = findViewWithClick(R.id.actGdMcBottombarReverseSelection, bottomBarClickListener);
        deleteSelectionView = findViewWithClick(R.id.actGdMcBottombarDelSelection, bottomBarClickListener);
        bottomBar = findView(R.id.actGdMcBottombar);

        initAdapter();

        // The grid uses the same span count as the adapter's span lookup.
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        layoutManager.setSpanSizeLookup(photoAdapter.getSpanSizeLookup(spanCount));

        // The decoration is built only once and is not rebuilt on later calls, and it keeps
        // padding off the header and footer rows.
        if (itemDecoration == null) {
            itemDecoration = new SpaceDecoration(getResources().getDimensionPixelOffset(R.dimen.gv_item_padding));
            itemDecoration.setPaddingEdgeSide(true);
            itemDecoration.setPaddingStart(true);
            itemDecoration.setPaddingHeaderFooter(false);
        }

        photoList.setLayoutManager(layoutManager);
        photoList.addItemDecoration(itemDecoration);
        View emptyView = EmptyView.create(this)
                .setIcon(
                        new IconDrawable(getApplicationContext(), MaterialCommunityIcons.mdi_image_broken_variant)
                                .colorRes(R.color.colorAccent)
                                .sizePx(DisplayUtils.getDisplayMetrics(this).widthPixels / 2),
                        null)
                .setTitle(R.string.GdActRemoteImageNone, null)
                .setSubTitleRes(R.string.GdActExceptionImageRefreshing, null)
                .createView();

        photoList.setEmptyView(emptyView);
        photoList.setRefreshingColor(getResources().getIntArray(cn.quatarex.library.R.array.RfSwipeRefreshLayoutSchemeColors));
        photoList.setAdapter(photoAdapter);
        photoList.setRefreshListener(refreshListener);

        // The load-more footer calls loadMoreListener; the no-more layout is what the adapter
        // shows once no further page is expected.
        photoAdapter.setMore(R.layout.recy_load_more, loadMoreListener);
        photoAdapter.setNoMore(R.layout.recy_nomore);

        // Starts in browsing mode, with the bottom bar gone and the adapter out of select mode.
        setSelectionMode(false);

        // The grid starts with the refresh spinner on; every path through loadPhotos turns it off
        // again.
        photoList.setRefreshing(true, true);
    }
}
