/*
 * Shows a paged list of door-lock push messages from the server. Pull-to-refresh loads the newest
 * page, and reaching the list end loads older entries using the last item's time as the cursor. In
 * normal mode a swipe deletes one message. Edit mode, entered from the options menu, shows a
 * bottom bar to select all, reverse the selection, or delete every selected message in one
 * request. The fields editMode, messageAdmin and doorLockId are shared by the menu, the swipe
 * menu, the click listener and both loaders, and initView must run before setEditMode or menu
 * building because both read the adapter.
 */
package cn.quatarex.gdog.View.Lock;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Model.adapter.PushMessageAdapter;
import cn.quatarex.gdog.Net.api.UserDoorApi;
import cn.quatarex.gdog.Net.bean.lock.LockMessage;
import cn.quatarex.gdog.View.Lock.lockviews.EmptyView;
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
import cn.quatarex.library.Widget.easyrecyclerview.EasyRecyclerView;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.BaseViewHolder;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.RecyclerEvents;
import cn.quatarex.library.Widget.easyrecyclerview.decoration.DividerDecoration;
import cn.quatarex.library.Widget.swiperecyclerview.SwipeMenu;
import cn.quatarex.library.Widget.swiperecyclerview.SwipeMenuBridge;
import cn.quatarex.library.Widget.swiperecyclerview.SwipeMenuCreator;
import cn.quatarex.library.Widget.swiperecyclerview.SwipeMenuItem;
import cn.quatarex.library.Widget.swiperecyclerview.SwipeMenuItemClickListener;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.google.gson.Gson;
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

public class GdActMessageCenter extends RfCompatAct
{
    private static final String TAG = GdActMessageCenter.class.getName();

    /**
     * Holds the loaded LockMessage items; each item's own Selected flag is what select all,
     * reverse and delete read.
     */
    private PushMessageAdapter adapter;
    private EasyRecyclerView recyclerView;

    /**
     * Read from the intent with default 1: only 1 allows the edit menu, 0 hides the swipe delete
     * item, and any other value allows swipe delete but no edit menu.
     */
    private int messageAdmin;
    /**
     * Sent as-is to getPushHistory and may be null when the extra is absent; onBusMessage can
     * replace it at runtime.
     */
    private String doorLockId; //查看具体门锁消息

    /**
     * Kept true only while the list has items; setEditMode enforces that, so it can be false even
     * after the edit menu item is tapped.
     */
    private boolean editMode;
    private LinearLayout bottomBar;
    /**
     * Kept along with reverseSelectionView so updateBottomBar can swap their labels after either
     * is pressed.
     */
    private MarqueeIconTextView selectAllView;
    private MarqueeIconTextView reverseSelectionView;

    @Override
    protected int getLayoutId()
    {
        return R.layout.act_message_center;
    }

    @Override
    protected View getLayoutView()
    {
        return null;
    }

    @Override
    protected void initParams()
    {
    }

    @Override
    protected void initData()
    {
        editMode = false; //退出编辑模式

        Intent intent = getIntent();
        // A caller that omits the extra gets value 1, which allows both editing and swipe delete.
        messageAdmin = intent.getIntExtra("MessageAdmin", 1);
        doorLockId = intent.getStringExtra("MessageDoorLockId");
    }

    @Override
    protected void initView()
    {
        // Created first because setEditMode and onCreateMenu call adapter.getCount() and would
        // fail on a null adapter.
        adapter = new PushMessageAdapter(this);

        bottomBar = findView(R.id.actGdMcBottombar);
        selectAllView = findViewWithClick(R.id.actGdMcBottombarSelectAll, bottomBarClickListener);
        reverseSelectionView = findViewWithClick(R.id.actGdMcBottombarReverseSelection, bottomBarClickListener);
        findViewWithClick(R.id.actGdMcBottombarDelSelection, bottomBarClickListener);

        recyclerView = findView(R.id.actGdMcEasyRecyclerView);

        // Icon side is half the screen width, e.g. a 1080 px wide display gives a 540 px icon.
        IconDrawable iconDrawable = new IconDrawable(getApplicationContext(), MaterialCommunityIcons.mdi_email_open).colorRes(R.color.colorAccent).sizePx(DisplayUtils.getDisplayMetrics(this).widthPixels / 2);
        View emptyView = EmptyView.create(this)
                .setIcon(iconDrawable, null)
                .setTitle(R.string.GdActMcNone, null)
                .setSubTitle("", null)
                .createView();
        recyclerView.setEmptyView(emptyView);
        // The empty view is registered before the adapter so the "no messages" state can show
        // while the list has no items.
        recyclerView.setAdapterWithEmpty(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        DividerDecoration itemDecoration = new DividerDecoration(ContextCompat.getColor(getApplicationContext(), cn.quatarex.library.R.color.gray), DisplayUtils.dp2px(getApplicationContext(), 1), DisplayUtils.dp2px(getApplicationContext(), 20), 0).setDrawLastItem(true).setDrawHeaderFooter(true);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.getRecyclerView().setLongPressDragEnabled(false); //禁用拖拽
        // Pull-to-refresh replaces the list with the newest page; the load-more listener set next
        // appends older pages.
        recyclerView.setRefreshListener(refreshListener);
        adapter.setMore(R.layout.recy_load_more, loadMoreListener);
        adapter.setNoMore(R.layout.recy_message_nomore);

        getActionButton().setVisibility(View.GONE);

        // Installs the swipe-delete menu and hides the bottom bar before the first load, and
        // leaves editMode false because the list is still empty.
        setEditMode(false); //初始为非编辑
        // The first load goes through the refresh control rather than a direct loadMessages call,
        // the same path deleteMessages uses to reload.
        recyclerView.setRefreshing(true, true); //开始刷新
        // The data is an empty string, so if this message comes back to this activity's
        // onBusMessage, the empty id makes it a no-op and the load just started is not cleared.
        EventBus.getDefault().post(new DefaultBusMessage(RfBusMessageType.MESSAGE_PUSH, ""));
    }

    @Override
    protected void onBackAction()
    {
        // Back first leaves edit mode, and only a second back finishes the activity with
        // RESULT_FIRST_USER.
        if (editMode)
            setEditMode(false);
        else
            finishAct(RESULT_FIRST_USER, true);
    }

    @Override
    protected void onActStart()
    {
    }

    @Override
    protected void onActRestart()
    {
    }

    @Override
    protected void onActResume()
    {
    }

    @Override
    protected void onActPause()
    {
    }

    @Override
    protected void onActStop()
    {
    }

    @Override
    protected void onActDestroy()
    {
    }

    private void refreshMenu() //通过视图消息队列刷新菜单
    {
        // invalidateOptionsMenu is queued on the list view's message queue so it runs after the
        // current callback returns, when the adapter count and editMode already hold their new
        // values.
        recyclerView.post(new Runnable()
        {
            @Override
            public void run()
            {
                invalidateOptionsMenu();
            }
        });
    }

    @Override
    protected void onPermissionsGranted(int requestCode, List<String> perms)
    {
    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> perms)
    {
    }

    @Override
    protected void onActResult(int requestCode, int resultCode, Intent data)
    {
    }

    @Override
    protected void onBusMessage(BusMessage message)
    {
        if (message.getType() == RfBusMessageType.MESSAGE_PUSH) //有新消息了..
        {
            String doorLockId = (String) message.getData();
            // Only a non-empty door lock id switches the view to that lock. The adapter is null
            // until initView runs, so a message before then is ignored.
            if (!TextUtils.isEmpty(doorLockId) && null != adapter)
            {
                // The field is set before the refresh starts so the reload requests messages for
                // the new lock.
                this.doorLockId = doorLockId;
                // Clearing first keeps the previous lock's messages from showing while the new
                // lock's messages load.
                adapter.clear();
                recyclerView.setRefreshing(true, true); //开始刷新
            }
        }
    }

    @Override
    protected void onNetworkChanged(boolean connected)
    {
    }

    @Override
    protected boolean onCreateMenu(Menu menu)
    {
        boolean canModify = false;

        // Example: messageAdmin 1 with five messages outside edit mode inflates the edit item; in
        // edit mode, or with zero messages, nothing is inflated and false is returned.
        if (messageAdmin == 1)
        {
            canModify = !editMode && adapter.getCount() > 0;
            //构建菜单
            if (canModify)
            {
                getMenuInflater().inflate(R.menu.gd_act_mc_option, menu);
                menu.findItem(R.id.actMcOptionMenuEdit).setIcon(new IconDrawable(getApplicationContext(), MaterialCommunityIcons.mdi_pencil_box_outline).colorRes(R.color.white).actionBarSize());
            }
        }

        return canModify;
    }

    @Override
    protected boolean onPrepareMenu(Menu menu, boolean show)
    {
        return show;
    }

    @Override
    protected boolean onHandleMessage(Message msg)
    {
        return false;
    }

    @Override
    protected boolean onMenuItemClick(MenuItem menuItem)
    {
        // Any item click is reported as handled; only the edit item changes state.
        if (R.id.actMcOptionMenuEdit == menuItem.getItemId()) //编辑模式
            setEditMode(true);

        return true;
    }

    private void setEditMode(boolean editMode)
    {
        // Example: a request for true on an empty list stores false, so the bottom bar stays
        // hidden and the swipe menu is restored.
        this.editMode = editMode && adapter.getCount() > 0; //消息不为空才能进入编辑模式

        bottomBar.setVisibility(this.editMode ? View.VISIBLE : View.GONE);
        adapter.setSelectable(this.editMode);

        if (this.editMode)
        {
            // Item clicks toggle selection only in edit mode, and the swipe menu is removed so a
            // swipe cannot delete a single row in the middle of a selection.
            adapter.setOnItemClickListener(itemClickListener);

            recyclerView.getRecyclerView().setSwipeMenuCreator(null);
            recyclerView.getRecyclerView().setSwipeMenuItemClickListener(null);
        } else //退出编辑模式
        {
            // Select all, reverse and delete read each message's own Selected flag, so each flag is
            // cleared along with the adapter's own selection list.
            for (int i = 0; i < adapter.getCount(); i++)
                adapter.getItem(i).Selected(false);
            adapter.getSelectedItems().clear(); //先清空已选择

            //删除单条
            recyclerView.getRecyclerView().setSwipeMenuCreator(swipeMenuCreator);
            // Leaving edit mode puts single-row swipe delete back, and the swipe menu creator
            // still checks messageAdmin.
            recyclerView.getRecyclerView().setSwipeMenuItemClickListener(swipeMenuItemClickListener);
        }

        //刷新右上角选择项
        refreshMenu();
    }

    /**
     * 底部选择按钮监听
     */
    private View.OnClickListener bottomBarClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.actGdMcBottombarSelectAll: //全选
                    // The clicked view's id is passed on so updateBottomBar can give that button
                    // the full label.
                    selectAll(v.getId());
                    break;

                case R.id.actGdMcBottombarReverseSelection: //反选
                    reverseSelection(v.getId());
                    break;

                case R.id.actGdMcBottombarDelSelection: //删除
                    deleteSelected();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 全选
     */
    private void selectAll(int targetViewId)
    {
        // Change notifications are suppressed during the loop so the list redraws once at the end
        // instead of once per item.
        adapter.setNotifyOnChange(false); // 不立即刷新
        LockMessage message;
        for (int i = 0; i < adapter.getCount(); i++)
        {
            message = adapter.getItem(i);
            message.Selected(true);
            adapter.update(message, i); //更新
        }
        adapter.setNotifyOnChange(true);
        adapter.notifyDataSetChanged();

        updateBottomBar(targetViewId);
    }

    /**
     * 反选
     */
    private void reverseSelection(int targetViewId)
    {
        adapter.setNotifyOnChange(false); // 不立即刷新
        LockMessage message;
        for (int i = 0; i < adapter.getCount(); i++)
        {
            message = adapter.getItem(i);
            // Example: flags selected, unselected, selected become unselected, selected,
            // unselected.
            message.Selected(!message.Selected());
            adapter.update(message, i); //更新
        }
        adapter.setNotifyOnChange(true);
        adapter.notifyDataSetChanged();

        updateBottomBar(targetViewId);
    }

    /**
     * The button whose id matches targetViewId gets its full label and the other gets its Blank
     * variant; a delete does not call this, so the labels stay as they were.
     */
    private void updateBottomBar(int targetViewId)
    {
        //更新全选、反选状态
        selectAllView.setText(selectAllView.getId() == targetViewId ? cn.quatarex.library.R.string.strIconTextSelectAll : cn.quatarex.library.R.string.strIconTextSelectAllBlank);
        reverseSelectionView.setText(reverseSelectionView.getId() == targetViewId ? cn.quatarex.library.R.string.strIconTextReverseSelection : cn.quatarex.library.R.string.strIconTextReverseSelectionBlank);
    }

    /**
     * 删除选中项目
     */
    private void deleteSelected()
    {
        // Selection is gathered from each item's Selected flag in list order, not from the
        // adapter's selected-items list.
        List<LockMessage> selecteds = new ArrayList<>();
        LockMessage message;
        for (int i = 0; i < adapter.getCount(); i++)
        {
            message = adapter.getItem(i);
            if (message.Selected())
                selecteds.add(message);
        }

        // With nothing selected, an info message is shown and no request is sent.
        if (selecteds.isEmpty()) //全不选
            showTopMessage(TopMessage.Type.INFO, R.string.GdActMcTitle, R.string.GdActMcSelectOneFirst);
        else
            deleteMessages(selecteds);
    }

    /**
     * 列表侧滑菜单
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator()
    {
        @Override
        public void onCreateMenu(ViewGroup parent, SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType)
        {
            // When messageAdmin is 0 no item is added, so swiping a row reveals nothing.
            if (messageAdmin != 0) //只读用户不能删除消息
            {
                Context appCxt = GdActMessageCenter.this.getApplicationContext();

                SwipeMenuItem deleteItem = new SwipeMenuItem(appCxt)
                        .setBackground(new ColorDrawable(ContextCompat.getColor(appCxt, R.color.red)))
                        .setImage(new IconDrawable(appCxt, MaterialCommunityIcons.mdi_delete).actionBarSize().colorRes(R.color.white))
                        .setText(cn.quatarex.library.R.string.str_global_del)
                        .setTextColor(ContextCompat.getColor(GdActMessageCenter.this.getApplicationContext(), R.color.white))
                        .setWidth(DisplayUtils.dp2px(appCxt, 80))
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

                // The same item is added to both sides, so a swipe in either direction shows
                // delete.
                swipeLeftMenu.addMenuItem(deleteItem);
                swipeRightMenu.addMenuItem(deleteItem);
            }
        }
    };

    /**
     * 删除单条
     */
    private SwipeMenuItemClickListener swipeMenuItemClickListener = new SwipeMenuItemClickListener()
    {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position, int menuIndex, int menuDirection)
        {
            // The menu is closed before the request so the row does not stay open while the server
            // responds.
            menuBridge.closeMenu(menuDirection);
            deleteMessage(position);
        }
    };

    /**
     * 单条删除
     */
    private void deleteMessage(final int position)
    {
        // The message object is captured now and success removes it by object, so a list that
        // changes during the request does not lose the wrong row.
        final LockMessage message = adapter.getItem(position);

        final List<String> msgIds = new ArrayList<>();
        msgIds.add(message.MsgId());
        // The server receives a JSON array with one id, the same format deleteMessages sends for
        // many ids.
        final String json = new Gson().toJson(msgIds);

        // The call is bound until DESTROY, so its callbacks stop once the activity is destroyed;
        // it runs on the io scheduler and reports on the main thread.
        RetrofitHelper.createApi(UserDoorApi.class)
                .delPushHistory(SessionManager.getInstance(context).getToken(), json)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResult>(context)
                {
                    @Override
                    protected void OnError(Throwable e)
                    {
                        // A failed request is only logged and the row stays in the list.
                        RfCxt.log(e.toString());
                    }

                    @Override
                    public void onNext(BaseResult baseResult)
                    {
                        switch (baseResult.Code())
                        {
                            case SUCCESS:
                                // The row is removed locally instead of reloading; refreshMenu
                                // then drops the edit menu if this was the last message.
                                adapter.remove(message);
                                adapter.notifyDataSetChanged();
                                refreshMenu();
                                break;

                            case TOKEN_TIMEOUT:
                                // An expired token is handed to ChatVoiceUtils with this screen's
                                // title string.
                                ChatVoiceUtils.showTokenTimeout(GdActMessageCenter.this.context, getString(R.string.GdActLockMemberPermissionMessageCenter));
                                break;

                            default:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMemberPermissionMessageCenter, cn.quatarex.library.R.string.str_system_error);
                                break;
                        }
                    }
                });
    }

    /**
     * list item click listener
     */
    private RecyclerEvents.OnItemClickListener itemClickListener = new RecyclerEvents.OnItemClickListener()
    {
        @Override
        public void onItemClick(BaseViewHolder holder, int position)
        {
            RfCxt.log("m_onItemClickListener.onItemClick(" + position + ")");

            // The listener is only installed in edit mode, and this check also guards clicks that
            // arrive just after leaving it.
            if (editMode) //选中--不选中
            {
                LockMessage message = adapter.getItem(position);

                message.Selected(!message.Selected());
                // Notifications are turned on so update redraws only the toggled row at once.
                adapter.setNotifyOnChange(true);
                adapter.update(message, position); //更新
            }
        }
    };

    /**
     * 下拉刷新
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener()
    {
        @Override
        public void onRefresh()
        {
            // The current time is the cursor and isLatest is true, so a successful result replaces
            // the whole list with the newest page.
            loadMessages(RfCxt.DateUtil.format(new Date()), true);
        }
    };

    /**
     * 上拉加载
     */
    private RecyclerEvents.OnMoreListener loadMoreListener = new RecyclerEvents.OnMoreListener()
    {
        @Override
        public void onMoreShow()
        {
            // With an empty list there is no cursor to page from, so nothing is requested.
            if (null != adapter && adapter.getCount() > 0) //取最后一条的message time
            {
                // The last item's Time becomes the time cursor for the next, older page.
                LockMessage message = adapter.getItem(adapter.getCount() - 1);

                //取前一页数据
                loadMessages(message.Time(), false);
            }
        }

        @Override
        public void onMoreClick()
        {
        }
    };

    /**
     * load messages
     *
     * @param isLatest true---取最新数据，false---取历史数据
     */
    private void loadMessages(String time, final boolean isLatest)
    {
        // The request sends the session token, the current doorLockId and the time cursor.
        RetrofitHelper.createApi(UserDoorApi.class)
                .getPushHistory(SessionManager.getInstance(context).getToken(), doorLockId, time)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResult<List<LockMessage>>>(context, false)
                {
                    @Override
                    protected void OnError(Throwable e)
                    {
                        // On failure both the refresh spinner and the load-more footer are
                        // stopped, so neither stays in a loading state.
                        recyclerView.setRefreshing(false); //关闭刷新
                        adapter.pauseMore();
                        RfCxt.log(e.toString());
                    }

                    @Override
                    public void onNext(BaseResult<List<LockMessage>> baseResult)
                    {
                        switch (baseResult.Code())
                        {
                            case SUCCESS:
                                recyclerView.setRefreshing(false); //关闭刷新
                                // Only a latest load clears the list; an older page is appended,
                                // e.g. 20 items plus a page of 20 gives 40.
                                if (isLatest)
                                    adapter.clear();

                                adapter.addAll(baseResult.Data());

                                refreshMenu(); //刷新菜单

                                //无消息取消编辑模式
                                if (adapter.getCount() == 0)
                                    setEditMode(false);
                                break;

                            // Each outcome stops the refresh spinner, including an expired token
                            // and an unknown code.
                            case TOKEN_TIMEOUT:
                                recyclerView.setRefreshing(false);
                                ChatVoiceUtils.showTokenTimeout(GdActMessageCenter.this.context, getString(R.string.GdActLockMemberPermissionMessageCenter));
                                break;

                            default:
                                recyclerView.setRefreshing(false); //关闭刷新
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMemberPermissionMessageCenter, cn.quatarex.library.R.string.str_system_error);
                        }
                    }
                });
    }

    private void deleteMessages(final List<LockMessage> messages)
    {
        // Ids are collected in selection order and sent as a single JSON array.
        List<String> msgIds = new ArrayList<>();
        for (LockMessage message : messages)
            msgIds.add(message.MsgId());
        String json = new Gson().toJson(msgIds);

        RetrofitHelper.createApi(UserDoorApi.class)
                .delPushHistory(SessionManager.getInstance(context).getToken(), json)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResult>(context)
                {
                    @Override
                    protected void OnError(Throwable e)
                    {
                        // On failure the selection is kept, so the user can press delete again.
                        RfCxt.log(e.toString());
                    }

                    @Override
                    public void onNext(BaseResult baseResult)
                    {
                        switch (baseResult.Code())
                        {
                            case SUCCESS:
                                // After a bulk delete the whole list is reloaded from the server
                                // rather than edited locally; edit mode stays on unless the reload
                                // returns no messages.
                                recyclerView.setRefreshing(true, true); //重新刷新！
                                break;

                            case TOKEN_TIMEOUT:
                                ChatVoiceUtils.showTokenTimeout(GdActMessageCenter.this.context, getString(R.string.GdActLockMemberPermissionMessageCenter));
                                break;

                            default:
                                // Any other result code shows a generic system error, and the
                                // selection is left unchanged.
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMemberPermissionMessageCenter, cn.quatarex.library.R.string.str_system_error);
                                break;
                        }
                    }
                });
    }
}
