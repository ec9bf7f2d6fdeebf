/*
 * Serves as the app's home screen: a banner pager, a grid of product tiles, a top button that
 * opens a left slide-out menu, and a double-press back exit. initData reads the "ChangeAdmin"
 * extra and registers a screen on/off receiver, and initView wires every tile to one click
 * listener, builds the slide-out menu and schedules the daemon start once per user. Tapping the
 * lock tile either routes from the session's cached lock list or calls loadLockList. That fetches
 * the locks, stores them and the chosen current lock in SessionManager, registers push and then
 * calls openLockPage. Bus messages of type MESSAGE_PUSH toggle unread badges on the menu button
 * and on the push-messages menu entry.
 */
package cn.quatarex.gdog.View.Lock;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Model.Push.PushPlatform;
import cn.quatarex.gdog.Net.api.LockMemberApi;
import cn.quatarex.gdog.Net.api.UserDoorApi;
import cn.quatarex.gdog.Net.bean.lock.LockItem;
import cn.quatarex.gdog.View.Watch.GdActWatchMain;
import cn.quatarex.gdog.common.ActivityLauncher;
import cn.quatarex.gdog.common.ChatVoiceUtils;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.BusMessage.DefaultBusMessage;
import cn.quatarex.library.BusMessage.RfBusMessageType;
import cn.quatarex.library.Daemon.DaemonHelper;
import cn.quatarex.library.Native.RfNativeApi;
import cn.quatarex.library.Net.BaseResult;
import cn.quatarex.library.Net.BaseSubscriber;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.View.Anim.androidanimations.ViewAnimations;
import com.daimajia.androidanimations.library.Techniques;
import cn.quatarex.library.Widget.ResideMenu.ResideMenu;
import cn.quatarex.library.Widget.ResideMenu.ResideMenuItem;
import cn.quatarex.library.Widget.SmartScrollView;
import cn.quatarex.library.Widget.badgeview.QBadgeView;
import cn.quatarex.library.Widget.percentlayout.PercentLinearLayout;
import cn.quatarex.library.Widget.rollviewpager.RollPagerView;
import cn.quatarex.library.Widget.rollviewpager.adapter.BasePagerAdapter;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.widget.IconTextView;
import com.litesuits.common.receiver.ScreenReceiver;
import com.quatarex.watch2.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;

public class GdActMain extends RfCompatAct {
    /**
     * Fully qualified class name, used as the prefix of the keys in TagKeys so they stay distinct
     * from keys built elsewhere.
     */
    private static final String logTag = GdActMain.class.getName();
    private static final
    class TagKeys {
        public static final String fabTag = logTag + "_Fab";
        public static final String menuTag = logTag + "_Menu";
        public static final String whiteListTag = logTag + "_WhiteList";
    }
    /**
     * Read from the "ChangeAdmin" intent extra, defaulting to 0; any nonzero value makes the lock
     * tile always reload the lock list from the server instead of using the session's cached
     * state.
     */
    private int changeAdmin;
    /**
     * Time of the back press that last showed the exit warning; it starts at 0, so the first press
     * always warns, because the current time minus 0 exceeds 2000 ms.
     */
    private long lastBackPressTime;

    private RollPagerView m_rpvPager;
    private SmartScrollView m_svMain;
    private AppCompatImageView m_ivArrowInd;
    private PercentLinearLayout m_plContent;
    private TextView menuButton;
    private ResideMenu resideMenu;
    /**
     * Badges created lazily in updateBadges: msgButtonBag hangs on menuButton, and msgItemBag
     * hangs on the push-messages entry of the left menu.
     */
    private QBadgeView msgButtonBag;
    private QBadgeView msgItemBag;

    /**
     * Registered in initData and unregistered in onActDestroy, so it lives for the activity's
     * whole created lifetime.
     */
    private ScreenReceiver m_screenReceiver;
    private IconTextView mTvTitleText;

    /**
     * Only the top and bottom callbacks act: each plays a one-second rotation on the arrow
     * indicator and then swaps its image, so the arrow shows which way the content can still
     * scroll.
     */
    private SmartScrollView.OnScrollListener scrollListener = new SmartScrollView.OnScrollListener(){
        @Override
        public void onScrollLeft(ScrollView scrollView) {

        }

        @Override
        public void onScrollRight(ScrollView scrollView) {

        }

        /**
         * Turns the arrow indicator down when the view is scrolled to the top.
         *
         * @param scrollView - instance of {@link SmartScrollView}
         */
        @Override
        public void onScrollTop(ScrollView scrollView) {
            RfCxt.log("onScrolledToTop()");
            // Posting to the view runs the animation on the UI thread's queue instead of inside
            // the scroll callback.
            m_ivArrowInd.post(new Runnable() {
                @Override
                public void run() {
                    ViewAnimations.with(Techniques.RotateIn).duration(1000L).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(new AccelerateDecelerateInterpolator()).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        // End and cancel do the same reset and image swap, so an interrupted
                        // rotation, for example one cut short by a quick scroll back, still leaves
                        // the down arrow shown.
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            ViewAnimations.reset(m_ivArrowInd);
                            m_ivArrowInd.setImageResource(R.mipmap.list_ind_arrow_down);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            RfCxt.log("m_ivArrowInd.setImageResource(R.mipmap.list_ind_arrow_down)");
                            ViewAnimations.reset(m_ivArrowInd);
                            m_ivArrowInd.setImageResource(R.mipmap.list_ind_arrow_down);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).playOn(m_ivArrowInd);
                }
            });
        }

        /**
         * Turns the arrow indicator up when the view is scrolled to the bottom.
         *
         * @param scrollView - instance of {@link SmartScrollView}
         */
        @Override
        public void onScrollBottom(ScrollView scrollView) {
            RfCxt.log("onScrolledToBottom()");
            m_ivArrowInd.post(new Runnable() {
                @Override
                public void run() {
                    ViewAnimations.with(Techniques.RotateIn).duration(1000L).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(new AccelerateDecelerateInterpolator()).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        // Same pairing as the top case: ending or canceling both leave the up
                        // arrow, so the indicator never stays mid-rotation.
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            RfCxt.log("m_ivArrowInd.setImageResource(R.mipmap.list_ind_arrow_up)");
                            ViewAnimations.reset(m_ivArrowInd);
                            m_ivArrowInd.setImageResource(R.mipmap.list_ind_arrow_up);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            ViewAnimations.reset(m_ivArrowInd);
                            m_ivArrowInd.setImageResource(R.mipmap.list_ind_arrow_up);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).playOn(m_ivArrowInd);
                }
            });
        }

        // Continuous scroll offsets are ignored; the Fab stays hidden from initView on and is not
        // toggled here.
        @Override
        public void onScrolled(ScrollView view, SmartScrollView.ScrollDirection scrollDirection, int offsetX, int offsetY, boolean reachedBottom, boolean reachedRight) {

        }
    };


     /**
      * Builds the slide-out menu on first call and reuses it afterwards; initView calls it early
      * so that clickListener and updateBadges can read the resideMenu field directly. The order of
      * the addMenuItem calls fixes the indices that onMenuItemClick and updateBadges rely on.
      */
     private ResideMenu getResideMenu() {
        if (resideMenu == null) {
            // Created with the application context but attached to this activity, which hosts the
            // menu's views.
            resideMenu = new ResideMenu(getApplicationContext());
            resideMenu.setUse3D(true);
            resideMenu.setBackground(R.mipmap.slider_menu_bg);
            // attach to current activity;
            resideMenu.attachToActivity(this);
            // Swipes are disabled in both directions below, so the menu opens only from the top
            // button and closes from that button, an item click or the back key.
            resideMenu.setScaleValue(0.9f);

            // disable swipe gesture
            resideMenu.setSwipeDirectionDisable(ResideMenu.Direction.Left);
            resideMenu.setSwipeDirectionDisable(ResideMenu.Direction.Right);

            // Left-menu index 0, the user center; the following calls add index 1 (push messages),
            // 2 (points), 3 (push settings), 4 (clear cache), 5 (about) and 6 (logout).
            resideMenu.addMenuItem(new ResideMenuItem(getApplicationContext(), new IconDrawable(getApplicationContext(), MaterialCommunityIcons.mdi_account_circle).colorRes(R.color.white).sizeRes(cn.quatarex.library.R.dimen.residemenu_icon_size), R.string.ActMainMenuCenter), ResideMenu.Direction.Left);
            resideMenu.addMenuItem(new ResideMenuItem(getApplicationContext(), new IconDrawable(getApplicationContext(), MaterialCommunityIcons.mdi_email).colorRes(R.color.white).sizeRes(cn.quatarex.library.R.dimen.residemenu_icon_size), R.string.ActMainMenuMyPush), ResideMenu.Direction.Left);
            // Unlike the other entries, this item uses a bitmap resource instead of an icon-font
            // drawable.
            resideMenu.addMenuItem(new ResideMenuItem(getApplicationContext(), getResources().getDrawable(R.mipmap.my_point), R.string.ActMainMenuMyPoint), ResideMenu.Direction.Left);
            resideMenu.addMenuItem(new ResideMenuItem(getApplicationContext(), new IconDrawable(getApplicationContext(), MaterialCommunityIcons.mdi_settings).colorRes(R.color.white).sizeRes(cn.quatarex.library.R.dimen.residemenu_icon_size), R.string.ActMainMenuMyPushCfg), ResideMenu.Direction.Left);
            resideMenu.addMenuItem(new ResideMenuItem(getApplicationContext(), new IconDrawable(getApplicationContext(), MaterialCommunityIcons.mdi_delete).colorRes(R.color.white).sizeRes(cn.quatarex.library.R.dimen.residemenu_icon_size), R.string.ActMainMenuClearCache), ResideMenu.Direction.Left);
            resideMenu.addMenuItem(new ResideMenuItem(getApplicationContext(), new IconDrawable(getApplicationContext(), MaterialCommunityIcons.mdi_information).colorRes(R.color.white).sizeRes(cn.quatarex.library.R.dimen.residemenu_icon_size), R.string.ActMainMenuAbout), ResideMenu.Direction.Left);
            resideMenu.addMenuItem(new ResideMenuItem(getApplicationContext(), new IconDrawable(getApplicationContext(), MaterialCommunityIcons.mdi_logout).colorRes(R.color.white).sizeRes(cn.quatarex.library.R.dimen.residemenu_icon_size), R.string.ActMainMenuLogout), ResideMenu.Direction.Left);
            // The listener swaps the toolbar's navigation icon on open and close and dispatches
            // item clicks by index.
            resideMenu.setMenuListener(menuListener);
        }
        return resideMenu;
    }

    /**
     * MenuClickListener
     */

    private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
        @Override
        public void onMenuOpened(ResideMenu resideMenu) {
            // While the menu is open the navigation icon shows a back arrow; onMenuClosed restores
            // the menu icon.
            getToolbar().setNavigationIcon(new IconDrawable(GdActMain.this.getApplicationContext(), MaterialCommunityIcons.mdi_arrow_left).actionBarSize().color( Color.WHITE));
        }

        @Override
        public void onMenuClosed(ResideMenu resideMenu) {
            getToolbar().setNavigationIcon(new IconDrawable(GdActMain.this.getApplicationContext(), MaterialCommunityIcons.mdi_menu).actionBarSize().color( Color.WHITE));
        }

        @Override
        public void onMenuItemClick(ResideMenu menu, ResideMenu.Direction direction,int index) {
            RfCxt.log("ResideMenu.OnMenuListener.onMenuItemClick(" + direction + ", " + index);
            // The menu is closed first, so it is not still open when the user returns from the
            // started screen.
            menu.closeMenu();

            // Indices follow the addMenuItem order in getResideMenu; the final else takes index 6
            // (logout) and also any index not matched above.
            if (index == 0) {
                Intent intent = new Intent(GdActMain.this, GdActUserCenter.class);
                startAct(intent, true, RfCxt.ReqCode.Undefined.ordinal(), true);
            } else if (1 == index) {
                // 消息推送
                if (SessionManager.getInstance(context).getLockItem() != null
                        && !"".equals(SessionManager.getInstance(context).getLockItem().DoorLockId())
                        && !TextUtils.isEmpty(SessionManager.getInstance(context).getLockItem().DoorLockId())) {
                    // Reached only when a current lock exists and its DoorLockId is non-empty; the
                    // lock's admin flag and id are passed as the "MessageAdmin" and
                    // "MessageDoorLockId" extras.
                    Intent intent = new Intent(context, GdActMessageCenter.class);
                    intent.putExtra("MessageAdmin", SessionManager.getInstance(context).getLockItem().Admin()); // admin
                    intent.putExtra("MessageDoorLockId", SessionManager.getInstance(context).getLockItem().DoorLockId()); // DoorLockId
                    startAct(intent, true, RfCxt.ReqCode.MessageCenter.ordinal(), true);
                } else {
                    // With no usable current lock, the message center is not opened and an error
                    // banner explains why.
                    showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchMessageCenterTitle, R.string.GdActWatchMessageCenterTip);
                }
            } else if (2 == index) {

            } else if (3 == index) {
                // The push settings screen is started with the same MessageCenter request code as
                // the message center.
                Intent intent = new Intent(context, GdActMessageSetting.class);
                startAct(intent, true, RfCxt.ReqCode.MessageCenter.ordinal(), true);

            } else if (4 == index) {
                // Clear All Caches
                String cacheSizeString = ChatVoiceUtils.getCacheSize(context);
                // When the helper reports the literal "0.0Byte" or an empty string, a "nothing to
                // clear" banner is shown and no dialog opens; a reported size such as "1.2MB"
                // instead goes into the confirmation text below.
                if("0.0Byte".equals(cacheSizeString)||TextUtils.isEmpty(cacheSizeString)){
                    showTopMessage(TopMessage.Type.SUCCESS, R.string.ActMainMenuClearCache, R.string.ActMainMenuClearCacheNone);
                    return;
                }
                // The size string is formatted into the tip text, and the chosen button is handled
                // by clearCacheCallback.
                showConfirmDialog(getString(R.string.ActMainMenuClearCache),String.format(getString(R.string.ActMainMenuClearCacheTip),cacheSizeString),
                        getString( cn.quatarex.library.R.string.str_global_okey ),getString( R.string.str_global_cancel ), clearCacheCallback, true);
            } else if (5 == index) {
                Intent intent = new Intent(context, GdActAbout.class );
                startAct(intent, true, RfCxt.ReqCode.Undefined.ordinal(), true);
            } else {
                // LOGOUT
                SessionManager.getInstance(context).logout(true);
            }
        }
    };

    // 清除缓存事件回调
    private MaterialDialog.SingleButtonCallback clearCacheCallback = new MaterialDialog.SingleButtonCallback() {
        // Only the positive button clears data, through ChatVoiceUtils.clearUserData, and then
        // confirms with a success banner; negative and any other action leave everything
        // unchanged.
        @Override
        public void onClick(MaterialDialog dialog, DialogAction which) {
            switch (which) {
                case POSITIVE: {
                    // Clear All Caches
                    ChatVoiceUtils.clearUserData(context);
                    showTopMessage(TopMessage.Type.SUCCESS,R.string.ActMainMenuClearCache,R.string.ActMainMenuClearCacheSuccess);
                    break;
                }
                case NEGATIVE: {
                    // cancel
                    break;
                }
            }
        }
    };

    /**
     * One listener serves every tile, the menu button and both web links, dispatching on the
     * clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.actGdMainModuleLockLl: {
                    // With changeAdmin at 0, a user not yet marked logged in goes through
                    // loadLockList, while a logged-in user is routed from the cached list: null or
                    // empty opens the lock list screen, anything else opens the remote screen. Any
                    // nonzero changeAdmin always reloads from the server.
                    if(changeAdmin == 0){
                        if (!SessionManager.getInstance(context).isLoggedIn()) {
                            loadLockList();
                        } else {
                            List<LockItem> list = SessionManager.getInstance(context).getLockItems();
                            Intent intent = null;
                            if (null == list || list.size() == 0) {
                                intent = new Intent(getApplicationContext(), GdActLockList.class);
                            } else {
                                intent = new Intent(getApplicationContext(), GdActLockRemote.class);
                            }

                            startAct(intent, true, RfCxt.ReqCode.Undefined.ordinal());
                        }
                    }else {
                        loadLockList();
                        break;
                    }
                    break;
                }
                case R.id.actGdMainModuleBagLl: {
                    // Product tiles without their own screen open an image tutorial built from
                    // that product's pictures, each with five images except the safe box.
                    ActivityLauncher.startSplashTutorial(context, new int[]{R.mipmap.bag1, R.mipmap.bag2, R.mipmap.bag3, R.mipmap.bag4, R.mipmap.bag5}, false);
                    break;
                }
                case R.id.actGdMainModuleChildWatchLl: {
                    GdActWatchMain.open(GdActMain.this);
                    break;
                }case R.id.actGdMainModuleOldWatchLl:{
                    ActivityLauncher.startSplashTutorial(context, new int[]{R.mipmap.old_watch1, R.mipmap.old_watch2, R.mipmap.old_watch3, R.mipmap.old_watch4, R.mipmap.old_watch5}, false);
                    break;
                }case R.id.actGdMainModuleCameraLl:{
                    ActivityLauncher.startSplashTutorial(context, new int[]{R.mipmap.camera1, R.mipmap.camera2, R.mipmap.camera3, R.mipmap.camera4, R.mipmap.camera5}, false);
                    break;
                }case R.id.actGdMainModuleSafeDepositBoxLl:{
                    // The safe box has four pictures, so its array is one shorter than the others.
                    ActivityLauncher.startSplashTutorial(context, new int[]{R.mipmap.homebox1, R.mipmap.homebox2, R.mipmap.homebox3, R.mipmap.homebox4}, false);
                    break;
                }case R.id.actGdMainModuleCollarLl:{
                    ActivityLauncher.startSplashTutorial(context, new int[]{R.mipmap.collar1, R.mipmap.collar2, R.mipmap.collar3, R.mipmap.collar4, R.mipmap.collar5}, false);
                    break;
                }case R.id.actGdMainModuleGPSLl:{
                    ActivityLauncher.startSplashTutorial(context, new int[]{R.mipmap.gps1, R.mipmap.gps2, R.mipmap.gps3, R.mipmap.gps4, R.mipmap.gps5}, false);
                    break;
                }case R.id.actGdMainModuleDogLl:{
                    ActivityLauncher.startSplashTutorial(context, new int[]{R.mipmap.dog1, R.mipmap.dog2, R.mipmap.dog3, R.mipmap.dog4, R.mipmap.dog5}, false);
                    break;
                }case R.id.actGdMainModulePortableSourceLl:{
                    ActivityLauncher.startSplashTutorial(context, new int[]{R.mipmap.powerbank1, R.mipmap.powerbank2, R.mipmap.powerbank3, R.mipmap.powerbank4,R.mipmap.powerbank5}, false);
                    break;
                }case R.id.actGdMainModuleTachographLl:{
                    ActivityLauncher.startSplashTutorial(context, new int[]{R.mipmap.carcorder1, R.mipmap.carcorder2, R.mipmap.carcorder3, R.mipmap.carcorder4,R.mipmap.carcorder5}, false);
                    break;
                }case R.id.actGdMainModuleCarBodyGuardLl:{
                    ActivityLauncher.startSplashTutorial(context, new int[]{R.mipmap.carbox1, R.mipmap.carbox2, R.mipmap.carbox3, R.mipmap.carbox4,R.mipmap.carbox5}, false);
                    break;
                }
                case R.id.actGdMainMitvMainPage: {
                    // The home page address comes from the native API and is opened through
                    // openUrl.
                    openUrl(RfNativeApi.getHomePageUrl());
                    break;
                }
                case R.id.actGdMainMitvMall: {
                    // The mall tile opens a fixed web address in whatever app handles the view
                    // intent.
                    openUrl("http://platform.example/#/shop-index.html");
                    break;
                }
                case R.id.actGdMainTopViewButton: {
                    // Uses the field directly, which relies on initView having already called
                    // getResideMenu.
                    if (resideMenu.isOpened()) {
                        resideMenu.closeMenu();
                    } else {
                        resideMenu.openMenu(ResideMenu.Direction.Left);
                    }
                }
            }

        }
    };


    /**
     * Chooses the lock list screen when the session holds no locks and the remote screen
     * otherwise; loadLockList calls it right after storing the fetched list.
     */
    private void openLockPage() {
        Intent intent = new Intent(
                GdActMain.this.getApplicationContext(),
                (SessionManager.getInstance(getApplicationContext()).getLockItems().size() == 0 ? GdActLockList.class
                        : GdActLockRemote.class));
        // Marking the session logged in makes later taps on the lock tile take the cached-list
        // branch in clickListener instead of calling the server again, as long as changeAdmin is
        // 0.
        SessionManager.getInstance(context).setLoggedIn(true);
        startAct(intent, true, RfCxt.ReqCode.Undefined.ordinal());
    }


    private void loadLockList() {
        // Fetches the user's locks with the session token on an IO thread and delivers the result
        // on the main thread. bindUntilEvent ends the subscription when the activity is destroyed,
        // so no callback runs against a destroyed screen.
        RetrofitHelper.createApi(UserDoorApi.class).getLocks(SessionManager.getInstance(context).getToken())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new BaseSubscriber<BaseResult<List<LockItem>>>(context, true) {
            @Override
            protected void OnError(Throwable e) {
                // Failures are only logged: no banner is shown and no screen is opened.
                RfCxt.log(e.toString());
            }

            @Override
            public void onNext(BaseResult<List<LockItem>> result) {
                // A null result falls through without any message or navigation.
                if (result != null) {
                    switch (result.Code()) {
                        // On an expired token the progress is dismissed and the helper shows the
                        // timeout notice under the lock-list title.
                        case TOKEN_TIMEOUT:
                            GdActMain.this.dismissProgress();
                            ChatVoiceUtils.showTokenTimeout(context, getString(R.string.GdActLockListTitle));
                            break;
                        case SUCCESS:
                            // The fetched list is stored as-is, even when it is empty or null, so
                            // openLockPage and later tile taps see the server's latest state.
                            List<LockItem> items = result.Data();
                            SessionManager.getInstance(context).setLockItems(items);
                            if (items != null && items.size() > 0) {
                                // The saved default lock is matched against each item's
                                // registration code, and the first match becomes the current lock.
                                String defaultLock = SessionManager.getInstance(context).getUserConfig().DefaultLock();
                                if (!TextUtils.isEmpty(defaultLock)) {
                                    for (LockItem item : items) {
                                        if (item.RegistrationCode().equals(defaultLock)) {
                                            SessionManager.getInstance(context).setLockItem(item);
                                            break;
                                        }
                                    }
                                }
                                // If there is still no current lock, the first item becomes
                                // current and its code is saved as the new default with a
                                // timestamp, persisted by user id. For items [A, B]: a default
                                // equal to B's code selects B; an unmatched default with no
                                // earlier current lock selects A and rewrites the default to A's
                                // code.
                                if (SessionManager.getInstance(context).getLockItem() == null) {
                                    SessionManager.getInstance(context).setLockItem(items.get(0));
                                    SessionManager.getInstance(context).getUserConfig().DefaultLock(items.get(0).RegistrationCode());
                                    SessionManager.getInstance(context).getUserConfig().Time(RfCxt.DateUtil.format(new Date()));
                                    SessionManager.getInstance(context).getUserConfig().saveOrUpdate("usrid = ?", SessionManager.getInstance(context).getUserConfig().UsrId());
                                }
                            }
                            // Push registration is sent only when both the user id and the push
                            // token are non-empty.
                            if(!TextUtils.isEmpty(SessionManager.getInstance(context).getUserConfig().UsrId()) && !TextUtils.isEmpty(SessionManager.getInstance(context).getPushToken())){
                                registerPush(SessionManager.getInstance(context).getUserConfig().UsrId(), SessionManager.getInstance(context).getPushToken());
                            }
                            // Runs on every success, including an empty list, in which case
                            // openLockPage picks the lock list screen.
                            openLockPage();
                            break;
                        // Any other result code dismisses the progress and shows a generic system
                        // error under the lock-list title.
                        default:
                            GdActMain.this.dismissProgress();
                            GdActMain.this.showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockListTitle, cn.quatarex.library.R.string.str_system_error);
                            break;
                    }
                }

            }

        });


    }

    /**
     * Reports this user's push registration together with the push channel. The platform is sent as
     * an enum ordinal, so reordering PushPlatform.Platform changes the value the server receives.
     * The result is only logged.
     */
    private void registerPush(String usrId,String pushId) {
        // The same session token as the lock request is sent, and the call is bound to the
        // activity's lifetime like loadLockList.
        RetrofitHelper.createApi(LockMemberApi.class).updatePushId(SessionManager.getInstance(context).getToken(),
                usrId,
                pushId,
                PushPlatform.Platform.android.ordinal(),
                SessionManager.getInstance(context).getPushChannel())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new BaseSubscriber<BaseResult>(context, false) {
            @Override
            protected void OnError(Throwable e) {
                RfCxt.log(e.toString());
            }

            @Override
            public void onNext(BaseResult result) {
                // Only the returned code is logged; success or failure does not change any state
                // here.
                RfCxt.log(result.Code().toString());
            }
        });
    }

    /**
     * Called from onBusMessage. Each call binds both badges to their targets again: true passes -1
     * and false passes 0 as the badge number.
     */
    private void updateBadges(boolean badge) {
        if (null == msgButtonBag) msgButtonBag = new QBadgeView(context);
        if (null == msgItemBag) msgItemBag = new QBadgeView(context);
        if (badge) {
            // Item 1 of the left menu is the push-messages entry, so this depends on the
            // addMenuItem order in getResideMenu. resideMenu must already exist, which
            // initView ensures by calling getResideMenu.
            msgItemBag.bindTarget(resideMenu.getMenuItems(ResideMenu.Direction.Left).get(1)).setBadgeNumber(-1);
            msgButtonBag.bindTarget(menuButton).setBadgeNumber(-1);
        } else {
            msgItemBag.bindTarget(resideMenu.getMenuItems(ResideMenu.Direction.Left).get(1)).setBadgeNumber(0);
            msgButtonBag.bindTarget(menuButton).setBadgeNumber(0);
        }
    }



    /**
     * Lock 全局滚动的广告栏模型
     * Provider
     */
    private class LockBannerAdapter extends BasePagerAdapter {

        /**
         * Two banner images; getCount returns the array length, so the pager asks only for
         * positions 0 and 1.
         */
        private int[] lockImages = {R.mipmap.roll_lock1, R.mipmap.roll_lock2};


        public LockBannerAdapter(RollPagerView viewPager) {
            super(viewPager);
        }

        @Override
        public View getView(ViewGroup container, int position) {

            // A fresh image view is built for each position, center-cropped to fill the whole
            // page.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setImageResource(lockImages[position]);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            return imageView;
        }

        @Override
        public int getCount() {
            return lockImages.length;
        }

    }
    //
    // Life Cycle
    //

    @Override
    protected int getLayoutId() {
        return R.layout.act_main;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void onActRestart() {

    }

    @Override
    protected void onNetworkChanged(boolean connected) {

    }

    @Override
    protected void onActDestroy() {
        // Unregistering and clearing the field together mean a second call to this method does
        // nothing.
        if (null != m_screenReceiver) {
            m_screenReceiver.unRegisterScreenReceiver(this);
            m_screenReceiver = null;
        }
    }

    @Override
    protected boolean onCreateMenu(Menu menu) {
        // No options menu items are created; the toolbar is hidden in initView anyway.
        return true;
    }

    @Override
    protected boolean onPrepareMenu(Menu menu, boolean show) {
        return show;
    }

    @Override
    protected boolean onMenuItemClick(MenuItem item) {
        return true;
    }

    @Override
    protected void onActResume() {
        RfCxt.log();
    }

    @Override
    protected void onBusMessage(BusMessage busMessage) {
        RfCxt.log(busMessage.toString());
        // Only MESSAGE_PUSH is handled, and its data is read as a String: a non-empty value such
        // as "3" turns the badges on, while an empty string or null turns them off.
        if (busMessage.getType() == RfBusMessageType.MESSAGE_PUSH) {
            updateBadges(!TextUtils.isEmpty((String) busMessage.getData()));
        }
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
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
    protected void initData() {
        // A missing extra yields 0, the branch where the lock tile can use the session's cached
        // lock list.
        changeAdmin = getIntent().getIntExtra("ChangeAdmin",0);
        // The receiver lives from initData until onActDestroy, and screenListener turns its callbacks
        // into bus messages.
        m_screenReceiver = new ScreenReceiver();
        // The receiver is registered with screenListener, so its callbacks reach the rest of the
        // app as bus messages.
        m_screenReceiver.registerScreenReceiver(this, screenListener);
    }

    @Override
    protected void initView() {
        // Every tile shares clickListener, which dispatches on the clicked view's id.
        findViewWithClick(R.id.actGdMainModuleLockLl, clickListener);
        findViewWithClick(R.id.actGdMainModuleBagLl, clickListener);
        // findViewWithClick returns the view, so the child watch tile also gets a long press on
        // top of its tap, which opens GdActWatchMain.
        findViewWithClick(R.id.actGdMainModuleChildWatchLl, clickListener).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // the child watch's pictures, as the other product tiles show theirs on a tap
                ActivityLauncher.startSplashTutorial(context, new int[]{R.mipmap.child_watch1, R.mipmap.child_watch2, R.mipmap.child_watch3, R.mipmap.child_watch4, R.mipmap.child_watch5}, false);
                return true;
            }
        });
        findViewWithClick(R.id.actGdMainModuleOldWatchLl, clickListener);
        findViewWithClick(R.id.actGdMainModuleCameraLl, clickListener);
        findViewWithClick(R.id.actGdMainModuleSafeDepositBoxLl, clickListener);
        findViewWithClick(R.id.actGdMainModuleCollarLl, clickListener);
        findViewWithClick(R.id.actGdMainModuleGPSLl, clickListener);
        findViewWithClick(R.id.actGdMainModuleDogLl, clickListener);
        findViewWithClick(R.id.actGdMainModulePortableSourceLl, clickListener);
        findViewWithClick(R.id.actGdMainModuleTachographLl, clickListener);
        findViewWithClick(R.id.actGdMainModuleCarBodyGuardLl, clickListener);
        mTvTitleText = findView(R.id.mTvMainTitle);

        m_rpvPager = findView(R.id.actGdMainHeaderVp);
        // menuButton is also the target of msgButtonBag in updateBadges.
        menuButton = findViewWithClick(R.id.actGdMainTopViewButton, clickListener);
        menuButton.setBackgroundDrawable(new IconDrawable(getApplicationContext(), MaterialCommunityIcons.mdi_menu).actionBarSize().color( Color.WHITE));
        findViewWithClick(R.id.actGdMainMitvMainPage, clickListener);
        findViewWithClick(R.id.actGdMainMitvMall, clickListener);

        m_svMain = findView(R.id.actGdMainScrollView);
        m_plContent = findView(R.id.actGdMainScrollContent);
        m_ivArrowInd = findView(R.id.actGdMainOrientationInd);
        m_svMain.addOnScrollListener(scrollListener);
        // The banner adapter takes the pager so it can register its two image pages with it.
        m_rpvPager.setAdapter(new GdActMain.LockBannerAdapter(m_rpvPager));
        // Fab 处理
        getFab().setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_arrow_up).actionBarSize().colorRes(R.color.white));
        // The Fab is hidden from the start; its click posts the jump to the top through the
        // handler so the scroll runs after the click has been handled.
        getFab().setVisibility(View.GONE);
        getFab().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        m_svMain.fullScroll(ScrollView.FOCUS_UP);
                    }
                });
            }
        });
        // Called here so resideMenu exists before any click or badge update uses the field
        // directly.
        getResideMenu();
        // The toolbar is hidden, and the layout's own top button opens the slide-out menu instead.
        getToolbar().setVisibility(View.GONE);

        //如果已经加入白名单则说明已经初始化过不需要了
        if (!SessionManager.getInstance(context).getConfigStore().getBoolean(SessionManager.getInstance(context).getUserConfig().UsrId(), TagKeys.whiteListTag)) {
            if (!TextUtils.isEmpty(SessionManager.getInstance(context).getUserConfig().UsrId())){
                SessionManager.getInstance(context).getConfigStore().putBoolean(SessionManager.getInstance(context).getUserConfig().UsrId(), TagKeys.whiteListTag, true);
                SessionManager.getInstance(context).saveConfig();
            }
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Starts the background service one second after initView, using the push
                    // service's display name.
                    DaemonHelper.start(GdActMain.this, getString(R.string.app_push_service_name));
                }
            }, 1000L);
        }
        // When the service base URL contains that substring, the title gets a "test" suffix so the
        // two servers are easy to tell apart.
        if(RetrofitHelper.URL.contains("8081")) {
            mTvTitleText.setText(getString(cn.quatarex.library.R.string.app_name) + "-测试");
        }


    }

    @Override
    protected void onBackAction() {
         // Back first closes an open menu; only with the menu closed does the double-press exit
         // logic run.
         if (getResideMenu().isOpened()) {
            getResideMenu().closeMenu();
        } else {
            // Worked case: a press at 10000 ms is more than 2000 ms after 0, so it warns and
            // stores 10000; a press at 11500 ms (1500 ms later) stops the daemon and exits,
            // whereas a press at 12500 ms would warn again and store 12500.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                lastBackPressTime = System.currentTimeMillis();
                showTopMessage(TopMessage.Type.WARNING, getString(cn.quatarex.library.R.string.str_global_tip), getString(cn.quatarex.library.R.string.pressAgainToExit));
            } else {
                // The daemon is stopped before the process exits.
                DaemonHelper.stop(this);
                exitApp(0);
            }
        }
    }

    /**
     * Sends an implicit view intent for the URL, so the system picks the app that opens it.
     */
    private void openUrl(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Override
    protected void onActPause() {
    }

    @Override
    protected void onActStop() {
    }

    @Override
    protected void onActStart() {

    }

    /**
     * Screen on and off events are posted as ACTION_SCREEN bus messages carrying the matching
     * Intent action string; onBusMessage here acts only on MESSAGE_PUSH, so other subscribers
     * consume them.
     */
    private ScreenReceiver.ScreenStateListener screenListener = new ScreenReceiver.ScreenStateListener() {
        @Override
        public void onScreenOn() {
            EventBus.getDefault().post(new DefaultBusMessage(RfBusMessageType.ACTION_SCREEN,Intent.ACTION_SCREEN_ON));
        }

        @Override
        public void onScreenOff() {
            EventBus.getDefault().post(new DefaultBusMessage(RfBusMessageType.ACTION_SCREEN,Intent.ACTION_SCREEN_OFF));
        }
    };
}
