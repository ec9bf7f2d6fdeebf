/*
 * Shows the push messages stored in the user config as a list that works in one of two modes.
 * Outside edit mode, each row has a swipe menu with a delete item, and the swipe listener deletes
 * that one message. In edit mode, a tap toggles a row's selection, and a bottom bar offers select
 * all, reverse selection and delete selected. setEditMode switches between the modes by attaching
 * either the item click listener or the swipe creator and listener. Each mode switch and each
 * swipe delete ends in refreshViews, which posts a tutorial check and an options menu rebuild.
 */
package cn.quatarex.gdog.View.Watch;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Model.Push.PushMsg;
import cn.quatarex.gdog.Model.watch.adapter.PushMsgAdapter;
import cn.quatarex.gdog.View.Lock.lockviews.EmptyView;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Utils.DisplayUtils;
import cn.quatarex.library.Widget.MarqueeIconTextView;
import cn.quatarex.library.Widget.TutorialOverlay;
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

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.quatarex.watch2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 手表消息中心
 */
public class GdActWatchMessageCenter extends RfCompatAct {

    /**
     * The list wrapper that shows the empty view when the adapter has no rows; its inner
     * RecyclerView carries the swipe menu creator and listener.
     */
    private EasyRecyclerView easyRecyclerView;
    /**
     * Filled once by initAdapter; every list action reads and rewrites its rows by index.
     */
    private PushMsgAdapter adapter;

    /**
     * Visible only while editMode is true.
     */
    private LinearLayout bottomBar;
    private MarqueeIconTextView selectAllView;
    private MarqueeIconTextView reverseSelectionView;

    /**
     * True only when edit mode was requested and the adapter held at least one item at that
     * moment; it is written only by setEditMode.
     */
    private boolean editMode;

    @Override
    protected int getLayoutId() {
        return R.layout.act_watch_message_center;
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
        // The toolbar from the base activity is hidden, so the layout must supply its own header.
        getToolbar().setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        easyRecyclerView = findView(R.id.mWatchMessageList);
        // Must run before setAdapterWithEmpty and before setEditMode, because both use the adapter
        // and setEditMode reads its count.
        initAdapter();
        bottomBar = findView(R.id.actGdMcBottombar);
        // Both selection buttons are kept as fields so updateSelectionTexts can swap their labels;
        // the delete button shares the listener but needs no field.
        selectAllView = findViewWithClick(R.id.actGdMcBottombarSelectAll, bottomBarClickListener);
        reverseSelectionView = findViewWithClick(R.id.actGdMcBottombarReverseSelection, bottomBarClickListener);
        findViewWithClick(R.id.actGdMcBottombarDelSelection, bottomBarClickListener);
        // Shown when the adapter is empty; the icon is half the screen width, so a 1080 px wide
        // display gives a 540 px icon.
        easyRecyclerView.setEmptyView(
                EmptyView.create(this)
                        .setIcon(new IconDrawable(
                                        getApplicationContext(), MaterialCommunityIcons.mdi_email_open)
                                        .colorRes(R.color.colorAccent)
                                        .sizePx(DisplayUtils.getDisplayMetrics(this).widthPixels / 2)
                                , null
                        )
                        .setTitle(R.string.GdActMcNone, null)
                        .setSubTitle("", null)
                        .createView()
        );
        // Attaches the adapter so the empty view replaces the list whenever it has no rows.
        easyRecyclerView.setAdapterWithEmpty(adapter);
        easyRecyclerView.setLayoutManager(new LinearLayoutManager(this
                , LinearLayoutManager.VERTICAL
                , false));
        easyRecyclerView.getRecyclerView().setBackgroundResource(cn.quatarex.library.R.color.lightgray);
        //line divider
        easyRecyclerView.addItemDecoration(
                new DividerDecoration(
                        ContextCompat.getColor(getApplicationContext(), cn.quatarex.library.R.color.gray)
                        , DisplayUtils.dp2px(getApplicationContext(), 1)
                        , DisplayUtils.dp2px(getApplicationContext(), 20)
                        , 0
                ).setDrawLastItem(true).setDrawHeaderFooter(true)
        );
        //refresh views
        setEditMode(false);
    }

    @Override
    protected void onBackAction() {
        // Back finishes with RESULT_FIRST_USER so the caller can tell this screen was left by
        // back.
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
    protected boolean onHandleMessage(Message message) {
        return false;
    }

    @Override
    protected boolean onPrepareMenu(Menu menu, boolean menuVisible) {
        return false;
    }

    @Override
    protected boolean onCreateMenu(Menu menu) {
        return false;
    }

    @Override
    protected boolean onMenuItemClick(MenuItem menuItem) {
        return false;
    }

    @Override
    protected void onBusMessage(BusMessage busMessage) {

    }

    @Override
    protected void onActResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    protected void onNetworkChanged(boolean connected) {

    }

    private View.OnClickListener bottomBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tapped view's id is passed on so updateSelectionTexts can tell which selection
            // button to show in full.
            switch (v.getId()) {
                case R.id.actGdMcBottombarSelectAll:
                    selectAll(v.getId());
                    break;
                case R.id.actGdMcBottombarReverseSelection:
                    reverseSelection(v.getId());
                    break;
                case R.id.actGdMcBottombarDelSelection:
                    deleteSelected();
                    break;
            }
        }
    };

    /**
     * Deletes every selected message and rebuilds the list from the unselected ones. If nothing is
     * selected, kept ends up as large as the adapter, nothing is deleted and the user is asked to
     * select one first. If the list becomes empty, edit mode ends, which hides the bottom bar and
     * brings back swipe-to-delete.
     */
    private void deleteSelected() {
        // Collects every message that is not selected; these become the new adapter contents.
        List<PushMsg> kept = new ArrayList<>();
        PushMsg msg;
        for (int index = 0; index < adapter.getCount(); index++) {
            msg = adapter.getItem(index);
            // Selected messages get delete() as they are met, before the adapter is rebuilt.
            if (msg.Selected()) {
                msg.delete();
            } else {
                kept.add(msg);
            }
        }

        if (adapter.getCount() == kept.size()) {
            showTopMessage(TopMessage.Type.INFO, R.string.GdActMcTitle, R.string.GdActMcSelectOneFirst);
        } else {
            // Change notification is off while clearing and re-adding, so the list redraws once;
            // for example, 5 rows with 2 selected leave 3 rows in one refresh.
            adapter.setNotifyOnChange(false);
            adapter.clear();
            adapter.addAll(kept);
            adapter.setNotifyOnChange(true);
            adapter.notifyDataSetChanged();
            // This is reached when every row was selected, so nothing is left to select.
            if (adapter.getCount() == 0) {
                setEditMode(false);
            }
        }
    }

    /**
     * Marks every item selected. viewId is the id of the tapped button, which gets the full
     * label.
     */
    private void selectAll(int viewId) {
        // Notification stays off while each row is updated, then one notifyDataSetChanged redraws
        // them all.
        adapter.setNotifyOnChange(false);
        PushMsg msg;
        for (int index = 0; index < adapter.getCount(); index++) {
            msg = adapter.getItem(index);
            msg.Selected(true);
            // Writes the changed message back at the same index.
            adapter.update(msg, index);
        }
        adapter.setNotifyOnChange(true);
        adapter.notifyDataSetChanged();
        updateSelectionTexts(viewId);
    }

    /**
     * Flips each row's flag; for example, rows 0 and 2 selected out of 4 become rows 1 and 3
     * selected.
     */
    private void reverseSelection(int viewId) {
        adapter.setNotifyOnChange(false);
        PushMsg msg;
        for (int index = 0; index < adapter.getCount(); index++) {
            msg = adapter.getItem(index);
            msg.Selected(!msg.Selected());
            adapter.update(msg, index);
        }
        adapter.setNotifyOnChange(true);
        adapter.notifyDataSetChanged();
        updateSelectionTexts(viewId);
    }

    /**
     * The button whose id equals selectedId gets its full label and the other gets its Blank
     * string; any other id blanks both.
     */
    private void updateSelectionTexts(int selectedId) {
        selectAllView.setText(selectAllView.getId() == selectedId ? cn.quatarex.library.R.string.strIconTextSelectAll : cn.quatarex.library.R.string.strIconTextSelectAllBlank);
        reverseSelectionView.setText(reverseSelectionView.getId() == selectedId ? cn.quatarex.library.R.string.strIconTextReverseSelection : cn.quatarex.library.R.string.strIconTextReverseSelectionBlank);
    }

    /**
     * Swipe delete works only outside edit mode; setEditMode attaches and detaches it.
     * adapterPosition indexes the adapter, and direction is what closeMenu receives.
     */
    private SwipeMenuItemClickListener swipeMenuItemClickListener
            = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition, int menuPosition, int direction) {
            // The open swipe menu is closed in the direction it was swiped before the row is
            // removed.
            menuBridge.closeMenu(direction);
            RfCxt.log("m_onSwipeMenuItemClickListener.onItemClick(" + adapterPosition + ", " + menuPosition + ", " + direction + ")");
            // adapterPosition is used both to fetch and to remove the row, so it has to match the
            // adapter index.
            PushMsg msg = adapter.getItem(adapterPosition);
            msg.delete();
            adapter.remove(adapterPosition);
            // Posts the tutorial check and the options menu rebuild after the removal.
            refreshViews();
        }
    };

    private RecyclerEvents.OnItemClickListener itemClickListener =
            new RecyclerEvents.OnItemClickListener() {
                @Override
                public void onItemClick(BaseViewHolder holder, int position) {
                    RfCxt.log("m_onItemClickListener.onItemClick(" + position + ")");
                    // Toggles only the tapped row's flag.
                    PushMsg msg = adapter.getItem(position);
                    msg.Selected(!msg.Selected());
                    // Notification is turned on so that update redraws this row at once; the batch
                    // methods may have left it off mid-loop.
                    adapter.setNotifyOnChange(true);
                    adapter.update(msg, position);
                }
            };

    private void initAdapter() {
        adapter = new PushMsgAdapter(this);
        // Messages come from the user config once; later deletions change the adapter and call
        // each message's delete().
        adapter.addAll(SessionManager.getInstance(context).getUserConfig().PushMessages());
    }

    private SwipeMenuCreator swipeMenuCreator =
            new SwipeMenuCreator() {
                @Override
                public void onCreateMenu(ViewGroup parent, SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                    // The application context supplies colours, icon and sizes for the menu item.
                    Context context = getApplicationContext();
                    SwipeMenuItem deleteItem = new SwipeMenuItem(context)
                            .setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.red)))
                            .setImage(new IconDrawable(context, MaterialCommunityIcons.mdi_delete)
                                    .actionBarSize()
                                    .colorRes(R.color.white))
                            .setText(cn.quatarex.library.R.string.str_global_del)
                            .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white))
                            .setWidth(DisplayUtils.dp2px(context, 80))
                            .setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
                    //just add one menu in each side
                    leftMenu.addMenuItem(deleteItem);
                    // The same delete item goes on both sides, so a swipe either way shows one
                    // delete action, and the click listener handles both through direction.
                    rightMenu.addMenuItem(deleteItem);
                }
            };

    private void setEditMode(boolean editMode) {
        // Edit mode is refused on an empty list; for example, setEditMode(true) with 0 rows leaves
        // it false and the bar hidden.
        this.editMode = editMode && adapter.getCount() > 0;
        bottomBar.setVisibility(this.editMode ? View.VISIBLE : View.GONE);
        adapter.setSelectMode(this.editMode);
        if (this.editMode) {
            adapter.setOnItemClickListener(itemClickListener);
            // Swiping is turned off in edit mode by clearing both the creator and the listener.
            easyRecyclerView.getRecyclerView().setSwipeMenuCreator(null);
            easyRecyclerView.getRecyclerView().setSwipeMenuItemClickListener(null);
        } else {
            // Leaving edit mode empties the adapter's selected-items collection before swipe
            // delete is reattached.
            adapter.getSelectedItems().clear();
            easyRecyclerView.getRecyclerView().setSwipeMenuCreator(swipeMenuCreator);
            easyRecyclerView.getRecyclerView().setSwipeMenuItemClickListener(swipeMenuItemClickListener);
        }
        refreshViews();
    }

    private void refreshViews() {
        // Both runnables are queued on the view and run later, in order: first the tutorial check,
        // then invalidateOptionsMenu.
        easyRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                showSwipeTutorial();
            }
        });
        easyRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                invalidateOptionsMenu();
            }
        });
    }

    private void showSwipeTutorial() {
        // The non-short-circuit | evaluates both sides, with the same result as ||; the tutorial
        // is due if the user config asks for tutorials or this user has no stored swipe-menu flag.
        boolean tutorial = SessionManager.getInstance(context).getUserConfig().ShouldTutorial()
                | !SessionManager.getInstance(context).getConfigStore()
                .getBoolean(SessionManager.getInstance(context).getUserConfig().UsrId()
                        , "GdActWatchMessageCenter_SwipeMenu"
                );
        if (tutorial) {
            // The flag is stored under the user id and saved before the overlay shows, so later
            // calls show it again only while ShouldTutorial() returns true.
            SessionManager.getInstance(context).getConfigStore().putBoolean(SessionManager.getInstance(context).getUserConfig().UsrId(),
                    "GdActWatchMessageCenter_SwipeMenu", true);
            SessionManager.getInstance(context).saveConfig();
            new TutorialOverlay()
                    .setActivity(this)
                    .addDrawables(new int[]{R.mipmap.mask_tutorial_list_item_swipe_menu})
                    .show();
        }
    }

}
