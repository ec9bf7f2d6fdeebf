/*
 * Shows the fingerprints recorded for one lock member as a pull-to-refresh list and lets the user
 * open, add or delete them. The member comes from the launching intent under "Data". initView
 * starts a refresh, and its listener calls loadFingers, which fetches the list through
 * LockMemberApi and rebuilds the adapter. A row's swipe menu saves the row index in the position
 * field and opens a confirm dialog. The dialog's first option passes that index to deleteFinger,
 * which asks DeviceOrderApi for the delete and then drops the row locally. Tapping a row or the
 * add footer starts an edit or add screen, and onActResult reacts to what those screens return.
 */
package cn.quatarex.gdog.View.Lock;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Model.adapter.FingerAdapter;
import cn.quatarex.gdog.Net.api.DeviceOrderApi;
import cn.quatarex.gdog.Net.api.LockMemberApi;
import cn.quatarex.gdog.Net.bean.lock.Finger;
import cn.quatarex.gdog.Net.bean.lock.LockMember;
import cn.quatarex.gdog.common.ChatVoiceUtils;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.Net.BaseResult;
import cn.quatarex.library.Net.BaseSubscriber;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Utils.DisplayUtils;
import cn.quatarex.library.Widget.easyrecyclerview.EasyRecyclerView;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.RecyclerEvents;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.BaseViewHolder;
import cn.quatarex.library.Widget.easyrecyclerview.decoration.DividerDecoration;
import cn.quatarex.library.Widget.swiperecyclerview.SwipeMenu;
import cn.quatarex.library.Widget.swiperecyclerview.SwipeMenuBridge;
import cn.quatarex.library.Widget.swiperecyclerview.SwipeMenuCreator;
import cn.quatarex.library.Widget.swiperecyclerview.SwipeMenuItem;
import cn.quatarex.library.Widget.swiperecyclerview.SwipeMenuItemClickListener;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.quatarex.watch2.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 锁的指纹管理Act
 */
public class GdActLockFingerManager extends RfCompatAct {

    /**
     * Wraps the RecyclerView together with its pull-to-refresh state. loadFingers and deleteFinger
     * both turn the refresh indicator off through this view.
     */
    private EasyRecyclerView fingerList;
    /**
     * Holds the Finger rows plus an optional "add" footer. Its item indexes are the positions that
     * the swipe menu and the item clicks pass in.
     */
    private FingerAdapter fingerAdapter;

    /**
     * Row index saved by the swipe-menu click and read later by the dialog's confirm handler. This
     * order matters: the menu click must happen before the confirm, or the delete targets a stale
     * row.
     */
    private int position;
    /**
     * Set to this activity in initParams. The swipe menu creator, the adapter and the API calls
     * all read it, so it must be set before initView builds them.
     */
    private Context context;
    private List<CharSequence> titles;
    /**
     * Built lazily on the first delete prompt and reused. Each list holds two entries, and their
     * index order matches the option index that dialogClickListener checks.
     */
    private List<Drawable> icons;

    /**
     * Must be present in the intent. loadFingers, deleteFinger and both child screens dereference
     * it without a null check.
     */
    private LockMember member;//用户信息

    /**
     * Gives every row the same single right-side delete button, 80dp wide and as tall as the row.
     * Because it is the only item, its menuPosition is 0.
     */
    private SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(ViewGroup parent, SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            int width = DisplayUtils.dp2px(context, 80);
            SwipeMenuItem deleteItem = new SwipeMenuItem(context)
                    .setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.red)))
                    .setImage(new IconDrawable(context, MaterialCommunityIcons.mdi_delete)
                            .actionBarSize().colorRes(R.color.white))
                    .setText(cn.quatarex.library.R.string.str_global_del).setTextColor(ContextCompat.getColor(context, R.color.white))
                    .setWidth(width).setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            rightMenu.addMenuItem(deleteItem);
        }
    };

    private SwipeMenuItemClickListener menuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position, int menuPosition, int direction) {
            // Closes the swipe menu first so the row slides back before the dialog covers it.
            menuBridge.closeMenu(direction);// 先关闭菜单
            // The outer field is qualified because the parameter shadows it. The dialog reads this
            // field later.
            GdActLockFingerManager.this.position = position;
            // Only entry 0 opens the delete prompt. Any other entry just closes the menu.
            if (menuPosition == 0) {
                showDeleteDialog();
            }
        }
    };

    /**
     * Opens the edit screen for the tapped finger and passes along the member and the Finger as a
     * Parcelable. Its result comes back to onActResult under FingerEdit.
     */
    private RecyclerEvents.OnItemClickListener itemClickListener = new RecyclerEvents.OnItemClickListener() {
        @Override
        public void onItemClick(BaseViewHolder holder, int position) {
            Intent intent = new Intent(GdActLockFingerManager.this, GdActLockFingerEdit.class);
            intent.putExtra("Data", member);
            intent.putExtra("FingerName", (Parcelable) fingerAdapter.getItem(position));
            startAct(intent, true, RfCxt.ReqCode.FingerEdit.ordinal(), true);
        }
    };

    private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Index 0 is the first dialog option, "delete" in showDeleteDialog. Index 1, cancel,
            // does nothing because the dialog handles dismissal itself.
            if (which == 0) {
                deleteFinger(position);
            }
        }
    };

    /**
     * The "add fingerprint" row shown below the list. loadFingers and deleteFinger add it only
     * while the member has room for more fingers.
     */
    private RecyclerEvents.Footer footerCreator = new RecyclerEvents.Footer() {
        @Override
        public View onCreateView(ViewGroup parent) {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_swipe_finger_add, parent, false);
        }

        @Override
        public void onBindView(View footerView) {
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(GdActLockFingerManager.this, GdActAddLockFinger.class);
                    // Tells the add screen it was opened from this manager, through the
                    // FingerManager ordinal.
                    intent.putExtra("GestureType", LockMember.GestureType.FingerManager.ordinal());
                    intent.putExtra("Data", member);
                    // Its result returns to onActResult under the Finger request code.
                    startAct(intent, true, RfCxt.ReqCode.Finger.ordinal(), true);
                }
            });
        }
    };

    /**
     * Every refresh, whether pulled by the user or started in code, reloads the whole list from
     * the server.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadFingers();
        }
    };

    @Override
    protected void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onActResult(int requestCode, int resultCode, Intent data) {
        // After an add with result code 0, only a success notice is shown, 300 ms later. The list
        // itself is not reloaded here.
        if (requestCode == RfCxt.ReqCode.Finger.ordinal()) {
            if (resultCode == 0) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showTopMessage(TopMessage.Type.SUCCESS, R.string.GdActLockFingerManagerTitle, R.string.GdActAddLockFingerRefresh);
                    }
                }, 300);
            }
        } else if (requestCode == RfCxt.ReqCode.FingerEdit.ordinal()) {
            if (resultCode == 0) {
                // After an edit with result code 0, the refresh indicator is raised so the list
                // reloads through refreshListener.
                fingerList.setRefreshing(true, true);
            }
        }
    }

    @Override
    protected void onBusMessage(BusMessage msg) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_lock_finger_manager;
    }

    @Override
    protected boolean onCreateMenu(Menu menu) {
        return false;
    }

    @Override
    protected boolean onPrepareMenu(Menu menu, boolean show) {
        return false;
    }

    @Override
    protected boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void onNetworkChanged(boolean connected) {

    }

    @Override
    protected void onActStart() {

    }

    @Override
    protected void onActStop() {

    }

    @Override
    protected void onActDestroy() {

    }

    @Override
    protected void onActPause() {

    }

    @Override
    protected void onActRestart() {

    }

    @Override
    protected void onActResume() {

    }

    @Override
    protected void initData() {
        // Reads the member whose fingers this screen manages. A missing extra leaves it null and
        // later calls would throw.
        member = getIntent().getParcelableExtra("Data");

        // Launchers that pass FingerType 1 get a success notice 300 ms after start. The default of
        // 0 shows nothing.
        if (getIntent().getIntExtra("FingerType", 0) == 1) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showTopMessage(TopMessage.Type.SUCCESS, R.string.GdActLockFingerManagerTitle,
                            R.string.GdActAddLockFingerRefresh);
                }
            }, 300);

        }
    }

    @Override
    protected void initParams() {
        context = this;
    }

    @Override
    protected void initView() {
        // Hides the base class title bar. This layout supplies its own header.
        getTitleBar().setVisibility(View.GONE);

        fingerList = findView(R.id.mFingerList);

        initAdapter();
        fingerList.setAdapter(fingerAdapter);
        fingerList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        fingerList.setBackgroundResource(cn.quatarex.library.R.color.lightgray);
        // Half-dp gray dividers between rows. The last row gets no divider, but the header and
        // footer do.
        fingerList.addItemDecoration(new DividerDecoration(
                ContextCompat.getColor(context, cn.quatarex.library.R.color.gray),
                DisplayUtils.dp2px(context, 0.5f), 0, 0)
                .setDrawLastItem(false).setDrawHeaderFooter(true));
        // 取消长按拖拽
        fingerList.getRecyclerView().setLongPressDragEnabled(false);

        //下拉刷新颜色
        fingerList.setRefreshingColor(getResources().getIntArray(cn.quatarex.library.R.array.RfSwipeRefreshLayoutSchemeColors));
        //允许侧滑
        fingerList.getRecyclerView().setSwipeMenuCreator(menuCreator);
        // Only menu entry 0 has an action, so this listener effectively handles just the delete
        // button.
        fingerList.getRecyclerView().setSwipeMenuItemClickListener(menuItemClickListener);

        fingerList.setRefreshListener(refreshListener);

        // Starts the refreshing state on open. The actual load is the work tied to
        // refreshListener, and both callbacks in loadFingers clear the indicator again.
        fingerList.setRefreshing(true, true);
    }

    @Override
    protected void onBackAction() {
        // Going back finishes with RESULT_FIRST_USER, which is 1, so the caller can tell a back
        // press from other results.
        finishAct(RESULT_FIRST_USER, true);
    }

    private void initAdapter() {
        fingerAdapter = new FingerAdapter(context);
        fingerAdapter.setOnItemClickListener(itemClickListener);
    }

    /*
     * 删除指纹
     */
    private void deleteFinger(final int position) {
        // Reads the Finger before the request, because the same index is removed from the adapter
        // once it succeeds.
        final Finger finger = fingerAdapter.getItem(position);

        // Sends an edit in Delete mode with the session token, the lock ids, the member and the
        // finger. The request runs on the io scheduler, the callbacks run on the main thread, and
        // the subscription ends when the activity is destroyed.
        RetrofitHelper.createApi(DeviceOrderApi.class)
                .editFinger(SessionManager.getInstance(context).getToken(),
                        SessionManager.getInstance(context).getLockItem().LockId(),
                        member.MemberId(), finger.FingeId(), member.MemberName(),
                        finger.FingerprinName(), RfCxt.EditModel.Delete.ordinal(),
                        SessionManager.getInstance(context).getLockItem().DoorLockId())
                .compose(this.<BaseResult>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResult>(context) {
                    @Override
                    protected void OnError(Throwable e) {
                        RfCxt.log(e.toString());
                    }

                    @Override
                    public void onNext(BaseResult result) {
                        if (result != null) {
                            switch (result.Code()) {
                                case SUCCESS:
                                    // Removes the row locally instead of reloading. The position
                                    // is the one captured when the dialog was confirmed.
                                    fingerAdapter.remove(position);
                                    fingerAdapter.notifyDataSetChanged();
                                    // After a delete the count is below the limit. For example, 5
                                    // fingers with no footer drop to 4, so the add footer is put
                                    // back, but only if one is not already present.
                                    if (fingerAdapter.getFooterCount() == 0) {
                                        fingerAdapter.addFooter(footerCreator);
                                    }
                                    break;
                                case DEVICE_TIMEOUT:
                                    // Device-side failures leave the list unchanged and show an
                                    // error notice instead.
                                    showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockFingerManagerTitle, cn.quatarex.library.R.string.str_device_timeout);
                                    break;
                                case DEVICE_BUSY:
                                    showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockFingerManagerTitle, cn.quatarex.library.R.string.str_device_busy);
                                    break;
                                case TOKEN_TIMEOUT:
                                    ChatVoiceUtils.showTokenTimeout(context, getString(R.string.GdActLockFingerManagerTitle));
                                    break;
                                default:
                                    showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockFingerManagerTitle, cn.quatarex.library.R.string.str_system_error);
                                    break;
                            }
                        }
                    }
                });
    }

    /*
    * 请求服务器
    * */
    private void loadFingers() {
        // Fetches all of the member's fingers, using the token and lock ids from the session.
        // Unlike deleteFinger, the subscriber is built with a second false argument.
        RetrofitHelper.createApi(LockMemberApi.class)
                .getFingers(SessionManager.getInstance(context).getToken(),
                        SessionManager.getInstance(context).getLockItem().LockId(),
                        member.MemberId(), member.MemberName(),
                        SessionManager.getInstance(context).getLockItem().DoorLockId())
                .compose(this.<BaseResult<List<Finger>>>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResult<List<Finger>>>(context, false) {
                    @Override
                    protected void OnError(Throwable e) {
                        // Clears the indicator on failure too, so the list does not stay stuck
                        // refreshing.
                        fingerList.setRefreshing(false);
                        RfCxt.log(e.toString());
                    }

                    @Override
                    public void onNext(BaseResult<List<Finger>> result) {
                        fingerList.setRefreshing(false);
                        if (result != null) {
                            switch (result.Code()) {
                                case SUCCESS:
                                    // Clears the footer and the items first, so a reload never
                                    // duplicates rows or footers.
                                    fingerAdapter.removeAllFooter();
                                    fingerAdapter.clear();

                                    List<Finger> fingers = result.Data();
                                    // A null or empty list leaves the adapter empty, and the
                                    // footer check below still runs.
                                    if (fingers != null && fingers.size() > 0)
                                        fingerAdapter.addAll(fingers);

                                    // The add footer appears only while there are fewer than 5
                                    // fingers. For example, 0 or 3 fingers show it, while 5 hide
                                    // it.
                                    if (fingerAdapter.getCount() < 5)
                                        fingerAdapter.addFooter(footerCreator);

                                    break;
                                case TOKEN_TIMEOUT:
                                    ChatVoiceUtils.showTokenTimeout(context, getString(R.string.GdActLockFingerManagerTitle));
                                    break;
                                // Any other code, including device errors, shows a generic system
                                // error and keeps whatever rows were there before.
                                default:
                                    showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockFingerManagerTitle, cn.quatarex.library.R.string.str_system_error);
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * 删除弹框
     */
    private void showDeleteDialog() {
        // The lists are created only once per activity, so repeated prompts reuse the same strings
        // and icons.
        if (titles == null) {
            titles = new ArrayList<>();
            titles.add(getString(cn.quatarex.library.R.string.str_global_del));
            titles.add(getString(R.string.str_global_cancel));
        }
        if (icons == null) {
            icons = new ArrayList<>();
            icons.add(new IconDrawable(context, MaterialCommunityIcons.mdi_delete).sizeDp(40));
            icons.add(new IconDrawable(context, MaterialCommunityIcons.mdi_exit_to_app).sizeDp(40));
        }

        com.litesuits.common.b.a.a(getApplicationContext());

        // Shows the two options under a red alert icon. The chosen index goes to
        // dialogClickListener, which acts only on index 0.
        showOptionDialog(false, false,
                getString(R.string.GdActLockListDelAskTitle),
                new IconDrawable(context, MaterialCommunityIcons.mdi_alert_outline).colorRes(R.color.red),
                titles, icons, dialogClickListener);
    }
}
