/*
 * Shows the current watch's phone book as a pull-to-refresh list and lets each row be edited or
 * cleared from a swipe menu. refreshListener loads the slots from the server into both the adapter
 * and the phones field, then rebuilds the options menu. That menu's add action is built only while
 * fewer than 10 slots are used. Edit and add both open GdActAddPhoneBook with the full phones list
 * and a position, -1 for add, and the list reloads when that screen returns RESULT_CANCELED.
 * Clearing empties a slot inside phones, uploads the whole list and reloads after the reply.
 */
package cn.quatarex.gdog.View.Watch;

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

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Model.watch.adapter.PhoneBookAdapter;
import cn.quatarex.gdog.Net.api2.WatchCommandApi;
import cn.quatarex.gdog.Net.api2.WatchQueryApi;
import cn.quatarex.gdog.Net.bean.watch.WatchPhone;
import cn.quatarex.gdog.common.ChatVoiceUtils;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.Net.BaseResult;
import cn.quatarex.library.Net.BaseSubscriber;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Utils.DisplayUtils;
import cn.quatarex.library.Widget.easyrecyclerview.EasyRecyclerView;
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

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录
 */

public class GdActPhoneBook extends RfCompatAct {

    /**
     * The slot list from the last successful non-empty load; it stays null until then, and edit,
     * add and clear all work on it.
     */
    private ArrayList<WatchPhone> phones;
    private EasyRecyclerView phoneList;
    private PhoneBookAdapter adapter;

    /**
     * A slot counts as used when either its name or its number is set, matching GdActAddPhoneBook,
     * which treats a slot as free only when both are empty. For three slots where one has only a
     * number and one is blank, the count is 2.
     */
    private int countValidPhones(List<WatchPhone> phones) {
        int validCount = 0;
        for (WatchPhone phone :
                phones) {
            if (!TextUtils.isEmpty(phone.Name()) || !TextUtils.isEmpty(phone.PhoneNum())) {
                validCount++;
            }
        }
        return validCount;
    }

    /**
     * Position -1 asks the editor to fill the first free slot, and any other value edits that row;
     * the request code is matched again in onActResult.
     */
    private void openEditPage(ArrayList<WatchPhone> phones, int position) {
        Intent intent = new Intent(context, GdActAddPhoneBook.class);
        intent.putParcelableArrayListExtra("WatchList", phones);
        intent.putExtra("WatchPosition", position);
        startAct(intent, true, RfCxt.ReqCode.WatchPhone.ordinal(), true);
    }

    /**
     * Sends the full phone book JSON, with the target slot already blanked, through the same
     * editPhoneBook call the editor uses, so deleting is saving a list that has an empty slot.
     */
    private void deletePhones(String data) {
        RetrofitHelper.createApi(WatchCommandApi.class)
                .editPhoneBook(SessionManager.getInstance(context).getToken(),
                        SessionManager.getInstance(context).getWatchItem().WatchId(),
                        data)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber(context) {
                    @Override
                    protected void OnError(Throwable e) {
                        RfCxt.log(e.toString());
                        showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchSettingPhotoBook, cn.quatarex.library.R.string.str_system_error);
                        // Reloads from the server, so the slot cleared for the request is not
                        // kept.
                        phoneList.setRefreshing(true, true);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((BaseResult) o);
                    }

                    public void handleResult(BaseResult result) {
                        switch (result.Code()) {
                            case SUCCESS:
                                showTopMessage(TopMessage.Type.SUCCESS, R.string.GdActWatchSettingPhotoBook, cn.quatarex.library.R.string.str_delete_success);
                                // Reloads so the list shows the server's state after the delete.
                                phoneList.setRefreshing(true, true);
                                break;
                            case TOKEN_TIMEOUT:
                                ChatVoiceUtils.showTokenTimeout(GdActPhoneBook.this.context, getString(R.string.GdActWatchSettingPhotoBook));
                                break;
                            case DEVICE_TIMEOUT:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchSettingPhotoBook, cn.quatarex.library.R.string.str_device_timeout);
                                break;
                            case DEVICE_BUSY:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchSettingPhotoBook, cn.quatarex.library.R.string.str_device_busy);
                                break;
                            default:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchSettingPhotoBook, cn.quatarex.library.R.string.str_system_error);
                                break;
                        }
                    }
                });
    }

    /**
     * The slot is blanked in the shared phones list rather than removed, so the list keeps its
     * length and every other slot keeps its index.
     */
    private void clearPhone(int position) {
        WatchPhone phone = phones.get(position);
        phone.PhoneNum("");
        phone.Name("");
        phones.set(position, phone);

        deletePhones(new Gson().toJson(phones));
    }


    @Override
    protected int getLayoutId() {
        return R.layout.act_watch_phone_book;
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
        getTitleBar().setVisibility(View.GONE);
    }

    private int selectedPosition;

    /**
     * Builds the same two items on both sides, so a swipe in either direction shows edit at menu
     * index 0 and delete at index 1, the order swipeMenuItemClickListener relies on.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(ViewGroup parent, SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            Context context = getApplicationContext();
            // 80 dp converted to pixels, used as the width of each action button.
            int dp80 = DisplayUtils.dp2px(context, 80);

            // 编辑
            SwipeMenuItem editItem = new SwipeMenuItem(context)
                    .setBackground(new ColorDrawable(ContextCompat.getColor(context, cn.quatarex.library.R.color.green)))
                    .setImage(new IconDrawable(context, MaterialCommunityIcons.mdi_pencil_box_outline).actionBarSize().colorRes(R.color.white))
                    .setText(cn.quatarex.library.R.string.str_global_edit)
                    .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white))
                    .setWidth(dp80).setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            leftMenu.addMenuItem(editItem);
            rightMenu.addMenuItem(editItem);

            // 删除
            SwipeMenuItem deleteItem = new SwipeMenuItem(context)
                    .setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.red)))
                    .setImage(new IconDrawable(context, MaterialCommunityIcons.mdi_delete).actionBarSize().colorRes(R.color.white))
                    .setText(cn.quatarex.library.R.string.str_global_del)
                    .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white))
                    .setWidth(dp80).setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            leftMenu.addMenuItem(deleteItem);
            rightMenu.addMenuItem(deleteItem);
        }
    };

    private SwipeMenuItemClickListener swipeMenuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position, int menuPosition, int direction) {
            RfCxt.log("m_onSwipeMenuItemClickListener.onItemClick(" + position + ", " + menuPosition + ", " + direction + ")");
            // Closes the open menu before acting on the choice.
            menuBridge.closeMenu(direction);
            selectedPosition = position;
            // Index 0 is edit; any other index clears the slot at once, with no confirmation.
            if (menuPosition == 0) {
                openEditPage(phones, position);
            } else {
                clearPhone(position);
            }
        }
    };


    @Override
    protected boolean onCreateMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gd_act_lock_list_menu, menu);

        // Reads the adapter, so initView must have created it before the menu is built.
        List<WatchPhone> phones = adapter.getAllData();
        boolean showMenu = false;
        // The result is true, with the plus icon set on the add item, only when the list is
        // loaded, not empty and has fewer than 10 used slots. With 10 slots of which 7 are used it
        // is true; with all 10 used, or with an empty adapter before the first load, it is false.
        if (phones == null || phones.size() <= 0 || countValidPhones(phones) >= 10) showMenu = false;
        else {
            showMenu = true;
            MenuItem add = menu.findItem(R.id.actLockListAdd);
            IconDrawable drawable = new IconDrawable(context, MaterialCommunityIcons.mdi_plus).colorRes(R.color.white).actionBarSize();
            add.setIcon(drawable);
        }

        return showMenu;
    }

    @Override
    protected boolean onPrepareMenu(Menu menu, boolean menuVisible) {
        return menuVisible;
    }

    @Override
    protected boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actLockListAdd:
                // Adding is refused while a load is running, so the editor is opened only with a
                // list from a finished load.
                if (phoneList.getSwipeToRefresh().isRefreshing())
                    showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchSettingPhotoBook, cn.quatarex.library.R.string.str_task_finish);
                else
                    openEditPage(phones, -1);
                break;
        }
        return false;
    }


    @Override
    protected void initView() {
        phoneList = findView(R.id.mPhoneBookList);

        adapter = new PhoneBookAdapter(this);
        phoneList.setAdapter(adapter);

        phoneList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        phoneList.getRecyclerView().setBackgroundResource(cn.quatarex.library.R.color.lightgray);
        phoneList.getRecyclerView().setSwipeMenuCreator(swipeMenuCreator);
        phoneList.getRecyclerView().setSwipeMenuItemClickListener(swipeMenuItemClickListener);

        // 下拉刷新
        phoneList.setRefreshingColor(getResources().getIntArray(cn.quatarex.library.R.array.RfSwipeRefreshLayoutSchemeColors));
        phoneList.setRefreshListener(refreshListener);
        // Starts the first load; the same call is used wherever the list has to be fetched again.
        phoneList.setRefreshing(true, true);
    }

    @Override
    protected void onBackAction() {
        finishAct(RESULT_FIRST_USER, true);
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Fetches every slot for the current watch, using the same token, watch id, lifecycle
            // binding and threading as the edit requests.
            RetrofitHelper.createApi(WatchQueryApi.class)
                    .getPhoneBook(SessionManager.getInstance(context).getToken(), SessionManager.getInstance(context).getWatchItem().WatchId())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber(context) {
                        @Override
                        protected void OnError(Throwable e) {
                            RfCxt.log(e.toString());
                            // On failure the spinner stops and the list keeps whatever it last
                            // showed.
                            phoneList.setRefreshing(false);
                        }

                        @Override
                        public void onNext(Object o) {
                            handleResult((BaseResult<ArrayList<WatchPhone>>) o);
                        }

                        public void handleResult(BaseResult<ArrayList<WatchPhone>> result) {
                            // The spinner stops for every reply code, before the code is checked.
                            phoneList.setRefreshing(false);
                            switch (result.Code()) {
                                case SUCCESS:
                                    ArrayList<WatchPhone> phones = result.Data();
                                    // Every success clears the adapter, but phones and the menu
                                    // change only for a non-empty result, so an empty reply shows
                                    // an empty list while phones keeps the previous slots.
                                    adapter.clear();

                                    if (phones != null && phones.size() > 0) {
                                        adapter.addAll(phones);
                                        GdActPhoneBook.this.phones = phones;
                                        // Rebuilds the options menu so onCreateMenu counts the
                                        // used slots again.
                                        invalidateOptionsMenu();
                                    }
                                    break;
                                case TOKEN_TIMEOUT:
                                    ChatVoiceUtils.showTokenTimeout(GdActPhoneBook.this.context, getString(R.string.GdActWatchSettingPhotoBook));
                                    break;
                                default:
                                    showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchSettingPhotoBook, cn.quatarex.library.R.string.str_system_error);
                                    break;
                            }
                        }
                    });
        }
    };

    /**
     * The remaining lifecycle, message, bus, network and permission hooks do nothing on this
     * screen.
     */
    @Override
    protected void onActStart() {

    }

    @Override
    protected void onActResult(int requestCode, int resultCode, Intent data) {
        // RESULT_CANCELED is what GdActAddPhoneBook returns after a successful save; its back
        // action returns RESULT_FIRST_USER, which does not reload.
        if (requestCode == RfCxt.ReqCode.WatchPhone.ordinal() && resultCode == RESULT_CANCELED) {
            phoneList.setRefreshing(true, true);
        }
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
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onActStop() {

    }

    @Override
    protected void onBusMessage(BusMessage message) {

    }

    @Override
    protected void onNetworkChanged(boolean connected) {

    }

    @Override
    protected void onActDestroy() {

    }

    @Override
    protected void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}
