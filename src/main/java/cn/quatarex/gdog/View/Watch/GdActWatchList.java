/*
 * Shows the user's watches in a list that can be swiped and pulled to refresh, lets a tap choose
 * the current default watch, and offers swipe menus to edit or delete a watch. The list starts
 * from the watches cached in SessionManager. A refresh fetches them again with the session token,
 * caches them, points the session at the watch whose registration code matches the saved default,
 * and rebuilds the adapter through showWatchList. Tapping a row saves it as the default, posts a
 * WATCH_LIST_CLICK bus message and finishes with that watch. Edits open GdActWatchEdit for a
 * result, and a result code of 0 or a successful delete starts a new refresh.
 */
package cn.quatarex.gdog.View.Watch;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Model.UsrCfg;
import cn.quatarex.gdog.Model.watch.adapter.WatchItemAdapter;
import cn.quatarex.gdog.Net.api2.WatchQueryApi;
import cn.quatarex.gdog.Net.bean.watch.WatchItem;
import cn.quatarex.gdog.common.ChatVoiceUtils;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.BusMessage.DefaultBusMessage;
import cn.quatarex.library.BusMessage.RfBusMessageType;
import cn.quatarex.library.Net.BaseResult;
import cn.quatarex.library.Net.BaseSubscriber;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Utils.DisplayUtils;
import cn.quatarex.library.Widget.drawable.DrawableHelper;
import cn.quatarex.library.Widget.easyrecyclerview.EasyRecyclerView;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.RecyclerEvents;
import cn.quatarex.library.Widget.swiperecyclerview.SwipeMenuItemClickListener;
import cn.quatarex.library.Widget.swiperecyclerview.SwipeMenu;
import cn.quatarex.library.Widget.swiperecyclerview.SwipeMenuCreator;
import cn.quatarex.library.Widget.swiperecyclerview.SwipeMenuItem;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.quatarex.watch2.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GdActWatchList extends RfCompatAct {

    private EasyRecyclerView easyRecyclerView;
    private AppCompatImageView emptyAddIcon;

    /**
     * Filled from the session cache in initAdapter, then cleared and refilled by showWatchList on
     * each refresh; positions passed to the click and swipe listeners index into it.
     */
    private WatchItemAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.act_watch_list;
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
        // The base title bar is hidden; the add action comes from the options menu built in
        // onCreateMenu instead.
        getTitleBar().setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        // Must run before the adapter is handed to the recycler below, otherwise setAdapter would
        // receive a null adapter.
        initAdapter();
        easyRecyclerView = findView(R.id.actGdWatchListEasyRecyclerView);
        easyRecyclerView.setAdapter(adapter);
        emptyAddIcon = findView(R.id.actGdLockListEmptyAddIv);
        // The icon sits in the empty view that refreshEmptyState shows when the adapter has no
        // rows.
        emptyAddIcon.setOnClickListener(addClickListener);
        emptyAddIcon.setBackgroundDrawable(DrawableHelper.createDrawable(this, R.mipmap.lock_list_add_normal));
        easyRecyclerView.setAdapterWithEmpty(adapter);
        easyRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        easyRecyclerView.getRecyclerView().setBackgroundResource(cn.quatarex.library.R.color.lightgray);
        // Divider line is 1dp high, inset 20dp from the left, and is also drawn after the last row
        // and around header and footer.
        easyRecyclerView.addItemDecoration(new cn.quatarex.library.Widget.easyrecyclerview.decoration.DividerDecoration(
                                  ContextCompat.getColor(context, cn.quatarex.library.R.color.gray), DisplayUtils
                                                          .dp2px(context, 1) /*线的高度*/, DisplayUtils.
                                                          dp2px(context, 20)/*线离左面距离*/, 0)
                                  .setDrawLastItem(true).setDrawHeaderFooter(true));
        easyRecyclerView.getRecyclerView().setLongPressDragEnabled(false);
        // Each row's swipe menu comes from swipeMenuCreator, and taps on its entries go to
        // swipeMenuItemListener, so entry order must match in both.
        easyRecyclerView.getRecyclerView().setSwipeMenuCreator(swipeMenuCreator);
        easyRecyclerView.getRecyclerView().setSwipeMenuItemClickListener(swipeMenuItemListener);
        easyRecyclerView.setRefreshingColor(getResources().getIntArray(cn.quatarex.library.R.array.RfSwipeRefreshLayoutSchemeColors));
        easyRecyclerView.setRefreshListener(refreshListener);
        adapter.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void onBackAction() {
        // RESULT_FIRST_USER is also what finishWithItem returns when no watch was chosen, so the
        // caller sees back as "nothing selected".
        finishAct(RESULT_FIRST_USER, true);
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
    protected void onPermissionsGranted(int permsRequestCode, List<String> perms) {

    }

    @Override
    protected void onPermissionsDenied(int permsRequestCode, List<String> perms) {

    }

    @Override
    protected void onNetworkChanged(boolean connected) {

    }

    @Override
    protected boolean onPrepareMenu(Menu menu, boolean menuVisible) {
        return menuVisible;
    }

    @Override
    protected boolean onCreateMenu(Menu menu) {
        // The add item is drawn as a white plus icon at action-bar size.
        getMenuInflater().inflate(R.menu.gd_act_lock_list_menu, menu);
        menu.findItem(R.id.actLockListAdd).setIcon(
                new IconDrawable(context, MaterialCommunityIcons.mdi_plus)
                        .colorRes(R.color.white).actionBarSize());
        return true;
    }

    @Override
    protected boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (R.id.actLockListAdd == id) {
            // A null item puts the editor in New mode with no "Data" extra.
            openEditor(null);
        }
        return false;
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onBusMessage(BusMessage busMessage) {
    }

    /**
     * Reloads the watch list from the server. On SUCCESS with a non-empty list, the list is cached
     * and the session watch becomes the first one whose registration code equals the saved
     * default. For example, with default "A2" and list [A1, A2], A2 becomes the session watch.
     * showWatchList then runs for any SUCCESS list, even a null or empty one, which clears the
     * rows.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {

            // The subscription is disposed when the activity is destroyed; the request runs on the
            // io scheduler and the result arrives on the main thread because it touches views.
            RetrofitHelper.createApi(WatchQueryApi.class).getDevice(SessionManager.getInstance(context).getToken())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResult<List<WatchItem>>>(context, false) {
                        @Override
                        public void onNext(BaseResult<List<WatchItem>> listBaseResult) {
                            switch (listBaseResult.Code()) {
                                case SUCCESS:
                                    List<WatchItem> list = listBaseResult.Data();
                                    // A null or empty list skips this caching, but showWatchList
                                    // still stores it at the end.
                                    if (list != null && list.size() > 0) {
                                        SessionManager.getInstance(context).setWatchItems(list);
                                        for (WatchItem item : list) {
                                            if (SessionManager.getInstance(context).getUserConfig().DefaultWatch()
                                                    .equals(item.RegistrationCode())) {
                                                SessionManager.getInstance(context).setWatchItem(item);
                                                // Only the first match is taken; later watches with
                                                // the same code are ignored.
                                                break;
                                            }
                                        }
                                    }
                                    // showWatchList stops the refresh spinner itself, so this
                                    // branch does not call setRefreshing.
                                    showWatchList(list);
                                    break;
                                case TOKEN_TIMEOUT:
                                    // The branches that skip showWatchList must stop the spinner
                                    // here or it keeps spinning.
                                    easyRecyclerView.setRefreshing(false);
                                    ChatVoiceUtils.showTokenTimeout(context, getString(R.string.GdActWatchListTitle));
                                    break;
                                default:
                                    easyRecyclerView.setRefreshing(false);
                                    GdActWatchList.this.showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchListTitle, cn.quatarex.library.R.string.str_system_error);
                                    break;
                            }
                        }

                        @Override
                        protected void OnError(Throwable e) {
                            // On a transport failure the rows shown before the refresh stay as
                            // they were.
                            easyRecyclerView.setRefreshing(false);
                            RfCxt.log(e.toString());
                        }
                    });
        }
    };

    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Intent intent;
            // Only the empty-view add icon is handled; any other view id does nothing.
            switch (v.getId()) {
                case R.id.actGdLockListEmptyAddIv:
                    intent = new Intent(context, GdActWatchEdit.class);
                    // Uses the same Edit request code as openEditor, so the editor's result also
                    // lands in onActResult.
                    startAct(intent, true, RfCxt.ReqCode.Edit.ordinal(), true);
                    break;
            }
        }
    };

    private SwipeMenuItemClickListener swipeMenuItemListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(cn.quatarex.library.Widget.swiperecyclerview.SwipeMenuBridge menuBridge, int position, int menuPosition, int direction) {
            // menuPosition is the entry index within the opened side's menu, and direction tells
            // which side was swiped.
            RfCxt.log("m_onSwipeMenuItemClickListener.onItemClick(" + position + ", " + menuPosition + ", " + direction + ")");
            menuBridge.closeMenu(direction);
            // Kept because deleteDialogListener answers later and receives only the dialog button,
            // not the row.
            selectedPosition = position;
            // first menu entry edits, the other one deletes
            if (0 == menuPosition) {
                openEditor(adapter.getItem(position));
            } else {
                showDeleteConfirm();
            }
        }
    };
    /**
     * Both lists are built on the first delete prompt and reused afterwards; index 0 is delete and
     * index 1 is cancel, which is the order deleteDialogListener relies on.
     */
    private List<CharSequence> menuTitles;
    private List<Drawable> menuIcons;

    private void showDeleteConfirm() {
        if (null == menuTitles) {
            menuTitles = new ArrayList<>();
            menuTitles.add(getString(cn.quatarex.library.R.string.str_global_del));
            menuTitles.add(getString(R.string.str_global_cancel));
        }
        if (null == menuIcons) {
            menuIcons = new ArrayList<>();
            menuIcons.add(new IconDrawable(getApplicationContext(), MaterialCommunityIcons.mdi_delete).sizeDp(40));
            menuIcons.add(new IconDrawable(getApplicationContext(), MaterialCommunityIcons.mdi_exit_to_app).sizeDp(40));
        }

        com.litesuits.common.b.a.a(getApplicationContext());

        // Titles and icons are paired by index, and the dialog header shows a red alert icon.
        showOptionDialog
                (false, false, getString(R.string.GdActLockListDelAskTitle),
                        new IconDrawable(getApplicationContext(), MaterialCommunityIcons.mdi_alert_outline).colorRes(R.color.red), menuTitles, menuIcons, deleteDialogListener);
    }

    /**
     * Written on every swipe menu tap and read only when the delete is confirmed.
     */
    private int selectedPosition;
    private DialogInterface.OnClickListener deleteDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            RfCxt.log("m_onDlgClickListener.onClick(" + which + ")");
            // Only the first entry (delete) acts; choosing cancel (index 1) just closes the
            // dialog.
            if (0 == which) {
                deleteWatch(selectedPosition);
            }
        }
    };

    /**
     * Builds the same entries for the left and right menus, so menuPosition 0 is always edit on
     * both sides.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(ViewGroup parent, SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            Context cxt = getApplicationContext();
            // Every entry is 80dp wide and fills the row's height.
            int width = DisplayUtils.dp2px(cxt, 80);
            // type 2 gets no swipe menu; type 1 gets only the edit entry
            if (2 != viewType) {
                SwipeMenuItem editItem = new SwipeMenuItem(cxt)
                        .setBackground(new ColorDrawable(ContextCompat.getColor(cxt, cn.quatarex.library.R
                                .color.green)))
                        .setImage(new IconDrawable(cxt, MaterialCommunityIcons.mdi_pencil_box_outline)
                                .actionBarSize().colorRes(R.color.white))
                        .setText(cn.quatarex.library.R.string.str_global_edit)
                        .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white)).setWidth(width)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                leftMenu.addMenuItem(editItem);
                rightMenu.addMenuItem(editItem);


                // Delete is offered only when the list holds more than one watch and viewType is
                // not 1. For example, with 1 watch only edit appears, so the last watch cannot be
                // deleted by swiping; with 3 watches and viewType 0 both entries appear.
                if (1 < adapter.getCount() && 1 != viewType) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(cxt)
                            .setBackground(new ColorDrawable(ContextCompat.getColor(cxt, R.color.red)))
                            .setImage(new IconDrawable(cxt, MaterialCommunityIcons.mdi_delete)
                                    .actionBarSize().colorRes(R.color.white))
                            .setText(cn.quatarex.library.R.string.str_global_del)
                            .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white)).setWidth(width)
                            .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                    leftMenu.addMenuItem(deleteItem);
                    rightMenu.addMenuItem(deleteItem);
                }
            }
        }
    };

    /**
     * Makes the tapped watch the single default: all flags are cleared first, then the tapped one
     * is flagged, stored as the session watch, and saved in the user config with the current time.
     */
    private RecyclerEvents.OnItemClickListener itemClickListener = new RecyclerEvents.OnItemClickListener() {
        @Override
        public void onItemClick(cn.quatarex.library.Widget.easyrecyclerview.adapter.BaseViewHolder holder, int position) {
            clearDefaultFlags();
            WatchItem item = adapter.getItem(position);
            {
                item.Default(true);
                SessionManager session = SessionManager.getInstance(context);
                session.setWatchItem(item);
                UsrCfg usrCfg = session.getUserConfig();
                usrCfg.DefaultWatch(item.RegistrationCode());
                usrCfg.Time(RfCxt.DateUtil.format(new Date()));
                // Saves the config row selected by this user's id.
                usrCfg.saveOrUpdate("usrid = ?", usrCfg.UsrId());

                RfCxt.log("onItemClick(" + position + ")");
                // Subscribers on the default EventBus receive WATCH_LIST_CLICK before this screen
                // finishes.
                EventBus.getDefault().post(new DefaultBusMessage(RfBusMessageType.WATCH_LIST_CLICK));

                // Finishing with a non-null item returns result code 0 with the watch under
                // "Data".
                finishWithItem(adapter.getItem(position));
            }
        }
    };

    /**
     * Resets the Default flag on every adapter row so that only one row ends up flagged after a
     * tap.
     */
    private void clearDefaultFlags() {
        for (int i = 0; i < adapter.getCount(); i++) {
            WatchItem watchItem = adapter.getItem(i);
            watchItem.Default(false);
        }
    }

    /**
     * Set by openEditor and read in onActResult to decide whether the options menu is rebuilt.
     */
    private RfCxt.EditModel editModel;

    /**
     * A null item opens the editor in New mode; otherwise the editor gets Modify and the watch
     * under the "Data" extra. The request code is the Edit ordinal that onActResult maps back.
     */
    private void openEditor(WatchItem item) {
        final Intent intent = new Intent(context, GdActWatchEdit.class);
        editModel = RfCxt.EditModel.New;
        if (null != item) {
            editModel = RfCxt.EditModel.Modify;
            intent.putExtra("Data", item);
        }
        startAct(intent, true, RfCxt.ReqCode.Edit.ordinal(), true);
    }

    @Override
    protected void onActResult(int requestCode, int resultCode, Intent data) {
        // Maps the integer request code back to the enum constant whose ordinal it is.
        RfCxt.ReqCode reqCode = RfCxt.ReqCode.fromOrdinal(requestCode);
        if (RfCxt.ReqCode.Edit == reqCode) {
            if (0 == resultCode && null != data) {
                WatchItem item = data.getParcelableExtra("Data");
                if (null != item) {
                }
            }
        }

        // The menu is rebuilt in a posted runnable, which runs after this callback has returned.
        if (RfCxt.EditModel.New == editModel) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    invalidateOptionsMenu();
                }
            });
        }

        // Any result code of 0 starts a refresh, whichever screen returned it.
        if (0 == resultCode) {
            easyRecyclerView.setRefreshing(true, true);
        }
    }

    /**
     * Rebuilds the rows from a fresh list. The spinner is stopped first and the adapter cleared. A
     * non-empty list is flagged and added, and when no default is saved yet, its first watch
     * becomes the saved default and the session watch. For example, [W1, W2] with no saved default
     * makes W1 both. The list is cached in every case, and the empty or list view is chosen last.
     */
    private void showWatchList(List<WatchItem> watchItems) {
        if (easyRecyclerView.getSwipeToRefresh().isRefreshing()) {
            easyRecyclerView.setRefreshing(false);
        }
        adapter.clear();
        if (null != watchItems && 0 < watchItems.size()) {

            {
                markDefaultWatch(watchItems);
                adapter.addAll(watchItems);
                if (TextUtils.isEmpty(SessionManager.getInstance(context).getUserConfig().DefaultWatch())) {
                    WatchItem item = watchItems.get(0);
                    {
                        SessionManager session = SessionManager.getInstance(context);
                        session.setWatchItem(item);
                        UsrCfg usrCfg = session.getUserConfig();
                        usrCfg.DefaultWatch(item.RegistrationCode());
                        usrCfg.Time(RfCxt.DateUtil.format(new Date()));
                        usrCfg
                                .saveOrUpdate("usrid = ?", usrCfg.UsrId());
                    }
                }
                // A null session watch means the saved default matched no watch in the refresh, so
                // the first one is used. A watch already in the session is kept even if it is not
                // in the new list.
                if (null == SessionManager.getInstance(context).getWatchItem()) {
                    WatchItem item = watchItems.get(0);
                    SessionManager.getInstance(context).setWatchItem(item);
                }
            }
        }
        // Replaces the cache even with a null or empty list, unlike the refresh listener, which
        // caches only non-empty lists.
        SessionManager.getInstance(context).setWatchItems(watchItems);

        refreshEmptyState();
    }

    private void finishWithItem(WatchItem item) {
        Intent intent = new Intent();
        // 0 returns the chosen watch, 1 means nothing was chosen
        int retCode = RESULT_FIRST_USER;
        if (null != item) {
            retCode = 0;
            // Uses the same "Data" key under which openEditor passes a watch to the editor.
            intent.putExtra("Data", item);
        }
        finishAct(retCode, intent, true);
    }

    /**
     * Flags only the first watch whose registration code equals the saved default. Other flags are
     * not cleared, so callers pass lists that have just been loaded.
     */
    private void markDefaultWatch(List<WatchItem> watchItems) {
        for (WatchItem item : watchItems) {
            if (item.RegistrationCode().equals(SessionManager.getInstance(context).getUserConfig().DefaultWatch())) {
                item.Default(true);
                break;
            }
        }
    }

    /**
     * Sends the delete as an editDevice call with the Delete ordinal as its operation, plus the
     * watch's id, name and registration code. On SUCCESS a message is shown and a refresh rebuilds
     * the list; on other codes or on failure the row stays in place.
     */
    private void deleteWatch(int selectedPosition) {
        WatchItem item = adapter.getItem(selectedPosition);
        RetrofitHelper.createApi(WatchQueryApi.class).editDevice(SessionManager.getInstance(context).getToken(),
                                                                 item.Id(),
                                                                 RfCxt.EditModel.Delete.ordinal(),
                                                                 item.WatchName(),
                                                                 item.RegistrationCode()
        ).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResult>(context) {
                    @Override
                    public void onNext(BaseResult result) {
                        switch (result.Code()) {
                            case SUCCESS:
                                GdActWatchList.this.showTopMessage(TopMessage.Type.SUCCESS, R.string.GdActWatchListTitle,
                                        cn.quatarex.library.R.string.str_delete_success);
                                easyRecyclerView.setRefreshing(true, true);
                                break;

                            case TOKEN_TIMEOUT:
                                ChatVoiceUtils.showTokenTimeout(context, getString(R.string.GdActWatchListTitle));
                                break;
                            default:
                                GdActWatchList.this.showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchListTitle, cn.quatarex.library.R.string.str_system_error);
                                break;
                        }
                    }

                    @Override
                    protected void OnError(Throwable e) {
                        RfCxt.log(e.toString());
                    }
                });
    }

    /**
     * The list is shown from the session cache right away, before any network refresh.
     */
    private void initAdapter() {
        adapter = new WatchItemAdapter(this);
        markDefaultWatch(SessionManager.getInstance(context).getWatchItems());
        adapter.addAll(SessionManager.getInstance(context).getWatchItems());
    }

    /**
     * Shows the empty view with the add icon when there are no rows; otherwise it notifies the
     * adapter and shows the list. The menu is invalidated in a runnable posted to the recycler, so
     * it runs after this call returns.
     */
    private void refreshEmptyState() {
        if (0 == adapter.getCount()) {
            easyRecyclerView.showEmpty();
        } else {
            adapter.notifyDataSetChanged();
            easyRecyclerView.showRecycler();
        }
        easyRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                invalidateOptionsMenu();
            }
        });
    }
}
