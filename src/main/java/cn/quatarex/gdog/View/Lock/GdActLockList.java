/*
 * Shows the signed-in user's locks in a swipeable list and returns the lock the user taps to the
 * activity that opened it, recording that lock as the user's default. The list comes from the
 * session cache or, when the refresh flag is set, from a server fetch through refreshListener, and
 * applyLockList passes it into the adapter, the session and the stored user configuration. Admin
 * members get edit, delete and admin-password actions by swiping or long-pressing a row. Factory
 * accounts can enter a selection mode in which checked rows are sent to a reset request. The row
 * flags Selected and Default live on the LockItem objects shared by the adapter and the session.
 */
package cn.quatarex.gdog.View.Lock;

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
import android.widget.LinearLayout;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Model.UsrCfg;
import cn.quatarex.gdog.Model.adapter.LockItemAdapter;
import cn.quatarex.gdog.Net.api.DeviceOrderApi;
import cn.quatarex.gdog.Net.api.UserDoorApi;
import cn.quatarex.gdog.Net.bean.lock.LockItem;
import cn.quatarex.gdog.Net.bean.lock.LockOnLine;
import cn.quatarex.gdog.common.ActivityLauncher;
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
import cn.quatarex.library.Widget.MarqueeIconTextView;
import cn.quatarex.library.Widget.TutorialOverlay;
import cn.quatarex.library.Widget.drawable.DrawableHelper;
import cn.quatarex.library.Widget.easyrecyclerview.EasyRecyclerView;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.BaseViewHolder;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.RecyclerEvents;
import cn.quatarex.library.Widget.easyrecyclerview.decoration.DividerDecoration;
import cn.quatarex.library.Widget.swiperecyclerview.SwipeMenuItemClickListener;
import cn.quatarex.library.Widget.swiperecyclerview.SwipeMenu;
import cn.quatarex.library.Widget.swiperecyclerview.SwipeMenuBridge;
import cn.quatarex.library.Widget.swiperecyclerview.SwipeMenuCreator;
import cn.quatarex.library.Widget.swiperecyclerview.SwipeMenuItem;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bigkoo.alertview.AlertView;
import com.google.gson.Gson;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.quatarex.watch2.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GdActLockList extends RfCompatAct {
    private final static String TAG = GdActLockList.class.getName();
    /**
     * Declared but not read anywhere in this class.
     */
    private final int count = 3;
    private LockItemAdapter adapter;
    private EasyRecyclerView recyclerView;
    private AppCompatImageView addIcon;

    /**
     * Read from the launching intent in initParams; when true, loadLocks fetches from the server
     * instead of showing the session's cached list.
     */
    private boolean refreshOnOpen;
    /**
     * Decides in returnResult which finishAct overload closes the screen; it defaults to Main when
     * the intent carries no "From" extra.
     */
    private RfCxt.From from;

    /**
     * True only while the reset selection mode is active; setEditMode never leaves it true on an
     * empty list, and the item click, back and menu handlers branch on it.
     */
    private boolean editMode;
    private LinearLayout bottomBar;
    private MarqueeIconTextView selectAllView, reverseSelectionView, deleteSelectionView;

    /**
     * Row index remembered by a long-press or a swipe-menu tap so that the later alert sheet or
     * delete confirmation acts on the same row.
     */
    private int selectedPosition;
    /**
     * Set by openEditor before the editor opens so that onActResult can tell whether a lock was
     * being added (New) or changed (Modify).
     */
    private RfCxt.EditModel editModel;
    /**
     * Kept so that onActDestroy can dismiss a long-press action sheet that is still showing.
     */
    private AlertView alertView;

    //---------------------------EventHandler starts----------------------------------
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shared by the empty-list add icon and the three bottom-bar buttons. The select and
            // reverse handlers get the view id so the tapped button's label can be marked.
            switch (v.getId()) {
                case R.id.actGdLockListEmptyAddIv:
                    openEditor(null);
                    break;

                case R.id.actGdMcBottombarSelectAll:
                    selectAll(v.getId());
                    break;

                case R.id.actGdMcBottombarReverseSelection:
                    reverseSelection(v.getId());
                    break;

                case R.id.actGdMcBottombarDelSelection:
                    deleteSelected();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Handles the delete confirmation built in confirmDeleteSelection, whose entries are ordered
     * delete then cancel, so which == 0 means delete. Any other index closes without a request.
     */
    private android.content.DialogInterface.OnClickListener deleteConfirmListener = new android.content.DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            RfCxt.log("m_onDlgClickListener.onClick(" + which + ")");
            if (0 == which) deleteLock(selectedPosition);
        }
    };

    /**
     * Behaves in two ways: in selection mode a tap toggles a row's Selected flag, and otherwise
     * the tap chooses that lock as the default and closes the screen with it.
     */
    private RecyclerEvents.OnItemClickListener itemClickListener = new RecyclerEvents.OnItemClickListener() {
        @Override
        public void onItemClick(BaseViewHolder holder, int position) {
            if (editMode) {
                // Taps toggle selection only while the list has fewer than 5 locks, the adapter
                // does not report the selection as full, or the tapped lock is selected.
                if (adapter.getCount() < 5 || !adapter.isSelectionFull() || adapter.getItem(position).Selected()) {
                    // Setting notify-on-change before update redraws this one row at once, because
                    // selectAll and reverseSelection leave it switched off during their loops.
                    LockItem item = adapter.getItem(position);
                    // only locks administered by the current user can be selected.
                    if (item.Admin() == 0) return;
                    item.Selected(!item.Selected());
                    adapter.setNotifyOnChange(true);
                    adapter.update(item, position);
                }
            } else {
                // Default is made exclusive by clearing every row first. The choice goes to the
                // session, and the registration code and a timestamp are saved to the user's
                // config row keyed by usrid, so later lists and markDefaultLock see the same
                // default.
                LockItem item = adapter.getItem(position);

                clearDefaultFlags();
                item.Default(true);
                SessionManager sessionManager = SessionManager.getInstance(context);
                sessionManager.setLockItem(item);

                // store the usr configuration.
                UsrCfg cfg = sessionManager.getUserConfig();
                cfg.DefaultLock(item.RegistrationCode());
                cfg.Time(RfCxt.DateUtil.format(new Date()));
                cfg.saveOrUpdate("usrid = ?", cfg.UsrId());

                RfCxt.log("onItemClick(" + position + ")");
                // Hands the tapped item to returnResult, which finishes with result code 0 and the
                // item in the "Data" extra.
                returnResult(adapter.getItem(position));
            }
        }
    };

    /**
     * Long-press opens an action sheet with edit and change-admin-password only for admin rows
     * (Admin() == 1). It returns true for every row, so the long-press is consumed even when no
     * sheet appears.
     */
    private RecyclerEvents.OnItemLongClickListener itemLongClickListener = new RecyclerEvents.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(BaseViewHolder holder, int position) {
            // Stored before the admin check so alertViewItemClickListener can look up the row
            // again when an entry is chosen.
            selectedPosition = position;

            // only lock admin member can take edit action.
            LockItem item = adapter.getItem(position);

            if (item.Admin() == 1) {
                alertView = new AlertView(adapter.getItem(position).LockName(), null, getString(R.string.str_global_cancel),
                        new String[]{getString(R.string.str_global_edit), getString(R.string.GdActLockModifyAdminPasswTitle)}, null, GdActLockList.this, AlertView.Style.ActionSheet,
                        alertViewItemClickListener);
                alertView.show();
            }
            return true;
        }
    };

    /**
     * Fetches the full lock list with the session token. The subscription is bound to the
     * activity's DESTROY event, so a response arriving after the screen is gone is not delivered.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            RetrofitHelper.createApi(UserDoorApi.class).getLocks(SessionManager.getInstance(context).getToken())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResult<List<LockItem>>>(context, false) {
                        @Override
                        protected void OnError(Throwable throwable) {
                            // The spinner is stopped here and in the non-success branches; on
                            // success applyLockList stops it instead.
                            recyclerView.setRefreshing(false);
                            RfCxt.log(new String[]{throwable.toString()});
                        }

                        @Override
                        public void onNext(BaseResult<List<LockItem>> result) {
                            switch (result.Code()) {
                                case SUCCESS:
                                    // Each returned lock is checked before the list is stored. The
                                    // one whose registration code equals the saved default
                                    // replaces the session's current lock and posts a
                                    // LOCK_PERMISSION bus message. Each admin lock with
                                    // UpdateOpenDoor() or UpdateAdmin() equal to 0 gets its own
                                    // confirmPasswordAlert dialog, so two such locks show two
                                    // dialogs.
                                    List<LockItem> items = result.Data();

                                    if (items != null && items.size() > 0) {
                                        for (LockItem item : items) {
                                            // update current usr configuration.
                                            if (SessionManager.getInstance(context).getUserConfig().DefaultLock().equals(item.RegistrationCode())) {
                                                SessionManager.getInstance(context).setLockItem(item);
                                                EventBus.getDefault().post(new DefaultBusMessage(RfBusMessageType.LOCK_PERMISSION));
                                            }

                                            if (item.Admin() == 1 &&
                                                    (item.UpdateOpenDoor() == 0 || item.UpdateAdmin() == 0)) {
                                                confirmPasswordAlert(item);
                                            }
                                        }
                                    } else items = new ArrayList<LockItem>();

                                    // A null or empty reply becomes an empty list, so the session
                                    // always gets a list here. The list is stored first and then
                                    // read back from the session for display.
                                    SessionManager.getInstance(context).setLockItems(items);
                                    setLockItems(SessionManager.getInstance(context).getLockItems());
                                    break;

                                case TOKEN_TIMEOUT:
                                    recyclerView.setRefreshing(false);
                                    ChatVoiceUtils.showTokenTimeout(context, getString(R.string.GdActLockListTitle));
                                    break;

                                default:
                                    recyclerView.setRefreshing(false);
                                    showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockListTitle, R.string.str_system_error);
                                    break;

                            }
                        }
                    });
        }
    };

    /**
     * Builds the swipe actions per row type. Type 2 gets no menu, type 1 gets only edit, and other
     * types get edit plus delete when the list holds more than one lock. Both sides are given the
     * same entries in the same order, so menu position 0 is edit wherever the user swipes.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(ViewGroup parent, SwipeMenu leftMenu,
                                 SwipeMenu rightMenu, int viewType) {
            Context ctx = getApplicationContext();
            // Both action buttons share this 80dp width, converted to pixels for the current
            // screen density.
            int width = DisplayUtils.dp2px(ctx, 80);

            if (2 == viewType) return;

            SwipeMenuItem editItem = new SwipeMenuItem(ctx)
                    .setBackground(new ColorDrawable(ContextCompat.getColor(ctx, R.color.green)))
                    .setImage(new IconDrawable(ctx, MaterialCommunityIcons.mdi_pencil_box_outline)
                            .actionBarSize()
                            .colorRes(R.color.white))
                    .setText(R.string.str_global_edit)
                    .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white))
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            leftMenu.addMenuItem(editItem);
            rightMenu.addMenuItem(editItem);

            // Record count must be greater then one.
            if (1 < adapter.getCount() && 1 != viewType) {
                // Delete is offered only when at least two locks are listed, so with a single lock
                // the swipe menu shows edit alone.
                SwipeMenuItem deleteItem = new SwipeMenuItem(ctx)
                        .setBackground(new ColorDrawable(ContextCompat.getColor(ctx, R.color.red)))
                        .setImage(new IconDrawable(ctx, MaterialCommunityIcons.mdi_delete)
                                .actionBarSize()
                                .colorRes(R.color.white))
                        .setText(R.string.str_global_del)
                        .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white))
                        .setWidth(width)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                leftMenu.addMenuItem(deleteItem);
                rightMenu.addMenuItem(deleteItem);
            }
        }
    };

    /**
     * Closes the opened menu before acting so the row slides back while the editor or confirmation
     * dialog appears.
     */
    private SwipeMenuItemClickListener swipeMenuItemClickListener =
            new SwipeMenuItemClickListener() {
                @Override
                public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition,
                                        int menuPosition, int direction) {
                    RfCxt.log("m_onSwipeMenuItemClickListener.onItemClick("
                            + adapterPosition + ", " + menuPosition + ", " + direction + ")");
                    menuBridge.closeMenu(direction);

                    selectedPosition = adapterPosition;
                    // The action depends on the tapped entry alone, the same on either side: 0
                    // (edit) opens the editor, any other (delete) asks to confirm deletion.
                    // direction is only used to close the menu.
                    if (0 == menuPosition) openEditor(adapter.getItem(adapterPosition));
                    else confirmDeleteSelection();
                }
            };

    /**
     * Matches the chosen entry by its text and not by index, comparing against the same strings
     * used to build the sheet; the cancel entry matches neither and does nothing.
     */
    private AlertView.OnItemClickListener alertViewItemClickListener = new AlertView.OnItemClickListener() {
        @Override
        public void onItemClick(AlertView view, Object data, int position) {
            String item = String.valueOf(data);
            RfCxt.log("m_alertViewItemClickListener.onItemClick(" + item + ", " + position + ")");

            if (getString(R.string.GdActLockModifyAdminPasswTitle).equals(item))
                openAdminPwdModify(adapter.getItem(selectedPosition));
            else if (getString(R.string.str_global_edit).equals(item))
                openEditor(adapter.getItem(selectedPosition));
        }
    };

    /**
     * Either starts a server refresh, whose reply goes to refreshListener, or shows the session's
     * cached list at once after marking its default row.
     */
    private void loadLocks() {
        if (refreshOnOpen) recyclerView.setRefreshing(true, true);
        else {
            markDefaultLock(SessionManager.getInstance(context).getLockItems());
            adapter.addAll(SessionManager.getInstance(context).getLockItems());
        }
    }

    /**
     * The tutorial shows when the user config asks for it, or when the stored per-user boolean
     * under swipeMenuKey reads false. That flag is then written true and saved before the overlay
     * shows, so afterwards only the config setting can bring it back.
     */
    private void showTutorial() {
        boolean shouldTutorial = SessionManager.getInstance(context).getUserConfig().ShouldTutorial();
        shouldTutorial |= !SessionManager.getInstance(context).getConfigStore().getBoolean(SessionManager.getInstance(context).getUserConfig().UsrId(),
                GdActLockList.SwipeMenuKeys.swipeMenuKey);
        if (shouldTutorial) {
            SessionManager.getInstance(context).getConfigStore().putBoolean(SessionManager.getInstance(context).getUserConfig().UsrId(),
                    GdActLockList.SwipeMenuKeys.swipeMenuKey, true);
            SessionManager.getInstance(context).saveConfig();

            new TutorialOverlay().setActivity(this)
                    .addDrawables(
                            R.mipmap.mask_tutorial_list_item_swipe_menu,
                            R.mipmap.mask_tutorial_list_item_long_click)
                    .show();
        }
    }

    //-------------------------EventHandlerDeclare end--------------------------------

    //-------------------------Events start-----------------------------------
    private List<CharSequence> swipeMenuTitles;
    /**
     * The titles and icons for the delete confirmation are built on first use and reused after
     * that. Index 0 is delete and index 1 is cancel, and deleteConfirmListener relies on that
     * order.
     */
    private List<Drawable> swipeMenuIcons;

    private void confirmDeleteSelection() {
        if (swipeMenuTitles == null) {
            swipeMenuTitles = new java.util.ArrayList<>();
            swipeMenuTitles.add(getString(R.string.str_global_del));
            swipeMenuTitles.add(getString(R.string.str_global_cancel));
        }

        if (swipeMenuIcons == null) {
            swipeMenuIcons = new java.util.ArrayList<>();
            swipeMenuIcons.add(new IconDrawable(getApplicationContext(), MaterialCommunityIcons.mdi_delete).sizeDp(40));
            swipeMenuIcons.add(new IconDrawable(getApplicationContext(), MaterialCommunityIcons.mdi_exit_to_app).sizeDp(40));
        }

        com.litesuits.common.b.a.a(getApplicationContext());
        // The dialog is titled with a red alert icon and reports the chosen entry index to
        // deleteConfirmListener.
        showOptionDialog(false, false, getString(R.string.GdActLockListDelAskTitle),
                new IconDrawable(getApplicationContext(), MaterialCommunityIcons.mdi_alert_outline).colorRes(R.color.red),
                swipeMenuTitles, swipeMenuIcons, deleteConfirmListener);
    }

    /**
     * Sends the DoorLockId of each selected row to resetDoors. With nothing selected, an error
     * message is shown instead and no request is made.
     */
    private void deleteSelected() {
        List<String> deletes = new ArrayList<>();
        for (int index = 0; index < adapter.getCount(); index++) {
            LockItem item = adapter.getItem(index);
            if (item.Selected()) deletes.add(item.DoorLockId());
        }

        if (deletes.size() == 0) {
            showTopMessage(TopMessage.Type.ERROR, R.string.GdActResetDoor,
                    R.string.GdActResetDoorEmpty);
        } else resetDoors(deletes);
    }

    /**
     * Resets the Default flag on each adapter row so that exactly one row is marked after the
     * caller sets its own.
     */
    private void clearDefaultFlags() {
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.getItem(i).Default(false);
        }
    }

    /**
     * A null argument opens the editor to add a lock. An item opens it to modify that lock, passed
     * in the "Data" extra. Both use the Edit request code handled in onActResult.
     */
    private void openEditor(LockItem data) {
        Intent intent = new Intent(context, GdActLockEdit.class);

        editModel = RfCxt.EditModel.New;
        if (null != data) {
            editModel = RfCxt.EditModel.Modify;
            intent.putExtra("Data", data);
        }

        startAct(intent, true, RfCxt.ReqCode.Edit.ordinal(), true);
    }

    /**
     * 重置门锁
     */
    private void resetDoors(final List<String> doors) {
        // The door ids go to the server as one JSON array string, together with the token and the
        // user id. The reply lists the doors that were actually reset.
        String jsonDoors = new Gson().toJson(doors);

        RetrofitHelper.createApi(DeviceOrderApi.class).factory(SessionManager.getInstance(context).getToken(),
                jsonDoors, SessionManager.getInstance(context).getUserConfig().UsrId())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResult<List<String>>>(context) {
                    @Override
                    protected void OnError(Throwable throwable) {
                        RfCxt.log(new String[]{throwable.toString()});
                    }

                    @Override
                    public void onNext(BaseResult<List<String>> result) {
                        if (null != result) {
                            switch (result.Code()) {
                                case SUCCESS:
                                    // Residues are the requested doors missing from the reply. For
                                    // example, sending [A, B, C] and getting [A, C] back leaves
                                    // [B], which goes to the failure dialog. A null or empty reply
                                    // counts every requested door as failed.
                                    List<String> doneDoors = result.Data();
                                    List<String> residues = new ArrayList<>();

                                    if (null != doneDoors && doneDoors.size() > 0) {
                                        for (String door : doors) {
                                            if (!doneDoors.contains(door)) residues.add(door);
                                        }
                                    } else residues.addAll(doors);

                                    if (residues.size() > 0) showResetFailDialog(residues);
                                    else
                                        showTopMessage(TopMessage.Type.SUCCESS, R.string.GdActResetDoor, R.string.GdActResetDoorSuccess);

                                    // The list is reloaded after any successful call, even when
                                    // some doors failed, so the rows reflect the server's state.
                                    recyclerView.setRefreshing(true, true);
                                    break;

                                case TOKEN_TIMEOUT:
                                    ChatVoiceUtils.showTokenTimeout(context, getString(R.string.GdActResetDoor));
                                    break;

                                case DEVICE_TIMEOUT:
                                    showTopMessage(TopMessage.Type.ERROR, R.string.GdActResetDoor, R.string.str_device_timeout);
                                    break;

                                case DEVICE_BUSY:
                                    showTopMessage(TopMessage.Type.ERROR, R.string.GdActResetDoor, R.string.str_device_busy);
                                    break;

                                default:
                                    showTopMessage(TopMessage.Type.ERROR, R.string.GdActResetDoor, R.string.str_system_error);
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * Passes the lock's registration code under "AdminLockId". The Undefined request code means
     * onActResult takes no action when that screen returns.
     */
    private void openAdminPwdModify(LockItem data) {
        Intent intent = new Intent(context, GdActLockAdminPwdModify.class);
        intent.putExtra("AdminLockId", data.RegistrationCode());
        startAct(intent, true, RfCxt.ReqCode.Undefined.ordinal(), true);
    }

    /**
     * The message is the failure text followed by one door id per line, for example "…B\n" for a
     * single failed door B.
     */
    private void showResetFailDialog(List<String> residues) {
        String content = getString(R.string.GdActResetDoorFail);
        for (String door : residues) {
            content += door + "\n";
        }
        new MaterialDialog.Builder(context)
                .title(R.string.GdActResetDoor)
                .content(content)
                .positiveText(R.string.str_global_okey)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 设置操作结果
     * 点击门锁时返回选中的门锁, 否则返回空门锁
     */
    private void returnResult(LockItem devData) {
        // Result code 1 means nothing was picked (back pressed). Code 0 comes with the chosen lock
        // in the "Data" extra.
        Intent intent = new Intent();
        int resultCode = 1; // 操作取消标识
        if (null != devData) {
            resultCode = 0;// 操作成功标识
            intent.putExtra("Data", devData);
        }

        // Callers from Main finish without the transition; every other caller finishes with
        // it.
        if (RfCxt.From.Main == from) finishAct(resultCode, intent);
        else finishAct(resultCode, intent, true);
    }

    /**
     * Stops the spinner, refills the adapter and marks the default row. It then fills two gaps
     * from the first item: a missing saved default lock, which is also persisted to the user
     * config, and a missing current session lock. The list, null included, is stored in the
     * session before the view refresh.
     */
    private void applyLockList(List<LockItem> items) {
        if (recyclerView.getSwipeToRefresh().isRefreshing()) recyclerView.setRefreshing(false);
        adapter.clear();

        if (null != items) {
            if (items.size() > 0) {
                markDefaultLock(items);
                adapter.addAll(items);

                // 默认选中
                if (TextUtils.isEmpty(SessionManager.getInstance(context).getUserConfig().DefaultLock())) {
                    // Only reached when no default is saved, so the first server row becomes the
                    // default both in the session and in the stored config.
                    LockItem item = items.get(0);

                    SessionManager sessionManager = SessionManager.getInstance(context);
                    sessionManager.setLockItem(item);

                    // store the usr configuration.
                    UsrCfg cfg = sessionManager.getUserConfig();
                    cfg.DefaultLock(item.RegistrationCode());
                    cfg.Time(RfCxt.DateUtil.format(new Date()));
                    cfg.saveOrUpdate("usrid = ?", cfg.UsrId());
                }

                // Covers the case where a default is saved but no lock is current in the session,
                // for example when the saved code matched no row in refreshListener.
                if (null == SessionManager.getInstance(context).getLockItem()) {
                    LockItem item = items.get(0);
                    SessionManager.getInstance(context).setLockItem(item);
                }
            }
        }

        SessionManager.getInstance(context).setLockItems(items);
        refreshView();
    }

    /**
     * Entering is refused when the list is empty. While selecting, swipe menus and long-press
     * handlers are removed so row gestures can only toggle selection; leaving puts the long-press
     * listener and the swipe menu back.
     */
    private void setEditMode(boolean editMode) {
        this.editMode = editMode && adapter.getCount() > 0;
        bottomBar.setVisibility(this.editMode ? View.VISIBLE : View.GONE);
        adapter.setShowSelection(this.editMode);

        if (this.editMode) {

            recyclerView.getRecyclerView().setSwipeMenuCreator(null);
            recyclerView.getRecyclerView().setSwipeMenuItemClickListener(null);
            adapter.getLongClickListeners().clear();

        } else {
            adapter.addOnItemLongClickListener(itemLongClickListener);
            recyclerView.getRecyclerView().setSwipeMenuCreator(swipeMenuCreator);
            recyclerView.getRecyclerView().setSwipeMenuItemClickListener(swipeMenuItemClickListener);
        }

        refreshView();
    }

    /**
     * Asks before checking whether the lock is online; confirming calls checkLockOnline, and
     * cancel only closes the dialog.
     */
    private void confirmPasswordAlert(final LockItem lockItem) {
        new MaterialDialog.Builder(context)
                .title(R.string.GdActAlertPwdTitle)
                .content(MessageFormat.format(getString(R.string.GdActAlertPwdTip), lockItem.LockName()))
                .positiveText(R.string.str_global_okey)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        checkLockOnline(lockItem);
                    }
                })
                .negativeText(R.string.str_global_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Marks only the first row whose registration code equals the saved default lock, then stops.
     * If none match, no row is marked.
     */
    private void markDefaultLock(List<LockItem> items) {
        for (LockItem item : items) {
            if (item.RegistrationCode().equals(SessionManager.getInstance(context).getUserConfig().DefaultLock())) {
                item.Default(true);
                break;
            }
        }
    }

    /**
     * Queries the online state of this one door. Only the first returned state is read: Current()
     * == 1 opens the password-change screen with the lock's name, code and update flags, and any
     * other value shows a timeout message. An empty reply shows nothing.
     */
    private void checkLockOnline(final LockItem lockItem) {
        List<String> items = new ArrayList<>();
        items.add(lockItem.DoorLockId());
        String json = new Gson().toJson(items);

        RetrofitHelper.createApi(UserDoorApi.class).devIsOnLine(SessionManager.getInstance(context).getToken(), json)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResult<List<LockOnLine>>>(context) {
                    @Override
                    protected void OnError(Throwable throwable) {
                        RfCxt.log(new String[]{throwable.toString()});
                    }

                    @Override
                    public void onNext(BaseResult<List<LockOnLine>> result) {
                        switch (result.Code()) {
                            case SUCCESS:
                                List<LockOnLine> lineStates = result.Data();
                                if (lineStates != null && lineStates.size() > 0) {
                                    if (lineStates.get(0).Current() == 1) {
                                        ActivityLauncher.startAlertPwd(context, lockItem.LockName(),
                                                lockItem.RegistrationCode(),
                                                lockItem.UpdateAdmin(),
                                                lockItem.UpdateOpenDoor(),
                                                true);
                                    } else
                                        showTopMessage(TopMessage.Type.ERROR, getString(R.string.GdActAlertPwdTitle),
                                                MessageFormat.format(getString(R.string.GdActAlertPwdTimeOut), lockItem.LockName()));
                                }
                                break;

                            case TOKEN_TIMEOUT:
                                ChatVoiceUtils.showTokenTimeout(context, getString(R.string.GdActAlertPwdTitle));
                                break;

                            default:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActAlertPwdTitle, R.string.str_system_error);
                                break;
                        }
                    }
                });
    }

    /**
     * Routes server results through applyLockList so that both refresh paths share the same
     * adapter and session updates.
     */
    private void setLockItems(List<LockItem> result) {
        applyLockList(result);
    }


    /**
     * 删除门锁
     */
    private void deleteLock(int position) {
        // Deletion is sent as an editLock call whose mode is the ordinal of EditModel.Delete, with
        // the row's name, lock id and registration code.
        LockItem item = adapter.getItem(position);

        RetrofitHelper.createApi(UserDoorApi.class).editLock(SessionManager.getInstance(context).getToken(),
                item.LockName(),
                item.LockId(),
                item.RegistrationCode(),
                RfCxt.EditModel.Delete.ordinal())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResult>(context) {
                    @Override
                    protected void OnError(Throwable throwable) {
                        RfCxt.log(new String[]{throwable.toString()});
                    }

                    @Override
                    public void onNext(BaseResult result) {
                        switch (result.Code()) {
                            case SUCCESS:
                                showTopMessage(TopMessage.Type.SUCCESS, R.string.GdActLockListTitle,
                                        R.string.str_delete_success);
                                // Reloads from the server after a successful delete, so the
                                // removed row disappears only once the new list arrives.
                                recyclerView.setRefreshing(true, true);
                                break;
                            case TOKEN_TIMEOUT:
                                ChatVoiceUtils.showTokenTimeout(context, getString(R.string.GdActLockEditTitleNew));
                                break;
                            // Shown when the server refuses the delete because the lock still has
                            // members.
                            case LOCK_EXIST_MEMBER:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockListTitle,
                                        R.string.GdActLockListItemLockExistMember);
                                break;
                            default:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockEditTitleNew,
                                        R.string.str_system_error);
                                break;
                        }
                    }
                });
    }

    /**
     * Notification is switched off during the loop and turned back on with a single
     * notifyDataSetChanged, so the adapter redraws once and not once per row.
     */
    private void selectAll(int viewId) {
        adapter.setNotifyOnChange(false);
        // The index <= 4 bound limits the change to the first five rows (indices 0 to 4). With 8
        // locks, rows 5 to 7 keep their state. As with taps, only administered locks are selected.
        for (int index = 0; index < adapter.getCount() && index <= 4; index++) {
            LockItem item = adapter.getItem(index);
            if (item.Admin() == 0) continue;
            item.Selected(true);
            adapter.update(item, index);
        }
        adapter.setNotifyOnChange(true);
        adapter.notifyDataSetChanged();
        updateSelectionLabels(viewId);
    }

    /**
     * Same batching as selectAll. For example, among five admin rows with rows 0 and 2 selected,
     * rows 1, 3 and 4 end up selected.
     */
    private void reverseSelection(int viewId) {
        adapter.setNotifyOnChange(false);
        // Uses the same five-row cap as selectAll. Each administered lock of the first five rows
        // flips.
        for (int index = 0; index < adapter.getCount() && index <= 4; index++) {
            LockItem item = adapter.getItem(index);
            if (item.Admin() == 0) continue;
            item.Selected(!item.Selected());
            adapter.update(item, index);
        }
        adapter.setNotifyOnChange(true);
        adapter.notifyDataSetChanged();
        updateSelectionLabels(viewId);
    }

    /**
     * The tapped button shows its normal label and the other shows its Blank variant.
     */
    private void updateSelectionLabels(int viewId) {
        selectAllView.setText(
                (selectAllView.getId() == viewId) ? R.string.strIconTextSelectAll :
                        R.string.strIconTextSelectAllBlank);
        reverseSelectionView.setText(
                (reverseSelectionView.getId() == viewId) ? R.string.strIconTextReverseSelection :
                        R.string.strIconTextReverseSelectionBlank);
    }

    /**
     * An empty adapter switches to the empty view holding the add icon. Rebuilding the options
     * menu is posted to the list's queue so it runs after the current layout pass.
     */
    private void refreshView() {
        if (adapter.getCount() == 0) recyclerView.showEmpty();// Show empty view
        else {
            adapter.notifyDataSetChanged();
            recyclerView.showRecycler();
        }

        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                invalidateOptionsMenu();
            }
        });
    }

    //----------------------------Events end------------------------------------

    //----------------------------Overrides start---------------------------
    @Override
    protected void onBusMessage(BusMessage evt) {
    }

    @Override
    protected boolean onHandleMessage(Message evt) {
        return false;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initParams() {
        // From falls back to Main and refreshOnOpen to false when the opener supplies no extras;
        // the refresh flag is keyed by the name of the LockRefresh request code.
        Intent intent = getIntent();
        from = RfCxt.From.fromOrdinal(intent.getIntExtra("From", RfCxt.From.Main.ordinal()));
        refreshOnOpen = intent.getBooleanExtra(RfCxt.ReqCode.LockRefresh.name(), false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_lock_list;
    }

    @Override
    protected void onBackAction() {
        // Back is ignored during a refresh so the screen cannot finish before the reply lands; a
        // message tells the user to wait. Otherwise back first leaves selection mode and only then
        // closes with the cancel result.
        if (recyclerView.getSwipeToRefresh().isRefreshing()) {
            showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockListTitle, R.string.str_task_finish);
            return;
        }

        if (editMode) setEditMode(false);
        else returnResult(null); // Result canceled
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void initView() {
        // The adapter, the list and the listeners are set up before loadLocks, because loadLocks
        // may start a refresh whose reply reaches the adapter.
        adapter = new LockItemAdapter(this);
        recyclerView = findView(R.id.actGdLockListEasyRecyclerView);
        addIcon = findView(R.id.actGdLockListEmptyAddIv);
        addIcon.setOnClickListener(toolbarClickListener);
        addIcon.setBackgroundDrawable(DrawableHelper.createDrawable(this, R.mipmap.lock_list_add_normal));

        recyclerView.setAdapterWithEmpty(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        recyclerView.getRecyclerView().setBackgroundResource(R.color.lightgray);
        recyclerView.addItemDecoration(new DividerDecoration(
                ContextCompat.getColor(context, R.color.gray),
                DisplayUtils.dp2px(context, 1),
                DisplayUtils.dp2px(context, 20), 0)
                .setDrawLastItem(true).setDrawHeaderFooter(true));
        // whether long click to enter drag mode.
        recyclerView.getRecyclerView().setLongPressDragEnabled(false);
        // add item right menu.
        recyclerView.getRecyclerView().setSwipeMenuCreator(swipeMenuCreator);
        // swipe menu click listening.
        recyclerView.getRecyclerView().setSwipeMenuItemClickListener(swipeMenuItemClickListener);

        // Colors for refresh animation.
        recyclerView.setRefreshingColor(getResources().getIntArray(R.array.RfSwipeRefreshLayoutSchemeColors));
        recyclerView.setRefreshListener(refreshListener);
        // click on the item.
        adapter.setOnItemClickListener(itemClickListener);

        loadLocks();
        refreshView();
        getTitleBar().setVisibility(View.GONE);

        // show tutorial
        recyclerView.getRecyclerView().post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after the list is laid out, and skipped when the session holds
                // no locks.
                if (SessionManager.getInstance(context).getLockItems().size() != 0) showTutorial();
            }
        });

        selectAllView = findViewWithClick(R.id.actGdMcBottombarSelectAll, toolbarClickListener);
        reverseSelectionView = findViewWithClick(R.id.actGdMcBottombarReverseSelection, toolbarClickListener);
        deleteSelectionView = findViewWithClick(R.id.actGdMcBottombarDelSelection, toolbarClickListener);
        // The bottom bar's delete button is relabelled with the reset title because its action is
        // resetDoors.
        deleteSelectionView.setText(R.string.GdActResetDoor);
        // The bottom bar must be found before setEditMode(false), which hides it and attaches the
        // swipe and long-press handlers.
        bottomBar = findView(R.id.actGdMcBottombar);
        setEditMode(false);
    }

    @Override
    protected void onActStart() {

    }

    @Override
    protected void onActStop() {

    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> permissions) {

    }

    @Override
    protected void onPermissionsGranted(int requestCode, List<String> permissions) {

    }

    @Override
    protected boolean onCreateMenu(Menu menu) {
        // The reset entry appears only for logins whose Factory() flag is 1; any other value hides
        // it.
        getMenuInflater().inflate(R.menu.gd_act_lock_list_menu, menu);
        menu.findItem(R.id.actLockListAdd).setIcon(new IconDrawable(context, MaterialCommunityIcons.mdi_plus).colorRes(R.color.white).actionBarSize());

        boolean isFactory = SessionManager.getInstance(context).getLoginResult().Factory() == 1;
        if (isFactory) menu.findItem(R.id.actLockListReset).setVisible(true);
        else menu.findItem(R.id.actLockListReset).setVisible(false);

        return true;
    }

    @Override
    protected boolean onPrepareMenu(Menu menu, boolean show) {
        return show;
    }

    @Override
    protected boolean onMenuItemClick(MenuItem item) {
        // Add opens the editor for a new lock. Reset enters selection mode, which setEditMode
        // refuses on an empty list.
        if (R.id.actLockListAdd == item.getItemId()) {
            openEditor(null);
        } else if (R.id.actLockListReset == item.getItemId()) {
            setEditMode(true);
        }
        return true;
    }

    @Override
    protected void onNetworkChanged(boolean connected) {

    }


    @Override
    protected void onActResume() {

    }

    @Override
    protected void onActPause() {

    }

    @Override
    protected void onActDestroy() {
        // Dismissing here stops a long-press action sheet from outliving the activity.
        if (alertView != null) {
            alertView.dismiss();
            alertView = null;
        }
    }

    @Override
    protected void onActRestart() {

    }

    @Override
    protected void onActResult(int requestCode, int resultCode, Intent data) {
        // Only the editor's Edit request is handled: result 0 reloads the list, and after an add
        // attempt the options menu is rebuilt on the next pass whatever the result.
        RfCxt.ReqCode code = RfCxt.ReqCode.fromOrdinal(requestCode);

        if (RfCxt.ReqCode.Edit == code) {
            if (0 == resultCode) recyclerView.setRefreshing(true, true);

            if (RfCxt.EditModel.New == editModel)
                getRootLayout().post(new Runnable() {
                    @Override
                    public void run() {
                        invalidateOptionsMenu();
                    }
                });
        }
    }
    //----------------------------------Overrides end----------------------------------

    private static final class SwipeMenuKeys {
        /**
         * The key starts with the activity's full class name, and showTutorial stores it
         * separately for each user id.
         */
        public static final String swipeMenuKey = GdActLockList.TAG + "_SwipeMenu";
    }
}
