/*
 * Drives the remote-control screen for one door lock: it holds the current LockItem, shows the
 * door as open or closed, and opens the chat, message, photo, status, lock-list, more and help
 * pages. Taps on the module icons go through one listener that checks the matching permission flag
 * of lockItem before acting, and shows an error banner when the flag is not 1. The door toggle
 * sends an open or close order to the server, and a successful open starts an eight-second
 * rotation whose end sets doorState back to CLOSE. queryLockStatus reads the lock's real state but
 * leaves the view alone while that rotation is running. lockItem is replaced when the list returns
 * a lock or a permission bus message arrives.
 */
package cn.quatarex.gdog.View.Lock;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Net.api.DeviceOrderApi;
import cn.quatarex.gdog.Net.bean.lock.LockItem;
import cn.quatarex.gdog.Net.bean.lock.LockStatus;
import cn.quatarex.gdog.common.ChatVoiceUtils;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.BusMessage.RfBusMessageType;
import cn.quatarex.library.Net.BaseResult;
import cn.quatarex.library.Net.BaseSubscriber;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.quatarex.watch2.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 锁交互 页面.
 *
 */

public class GdActLockRemote extends RfCompatAct {

    /**
     * 目前锁
     */
    private LockItem lockItem;

    /**
     * Which page opened this one, read from the "From" extra; onBackAction uses it to choose how
     * to finish.
     */
    private RfCxt.From fromSource;

    /**
     * doorImage is the toggle button and rotatingImage the marker that spins over it after an
     * open; moreIcon shows the help drawable when the admin flag is 0 and the more drawable
     * otherwise.
     */
    private AppCompatImageView moreIcon, messageCenterIcon, doorImage, rotatingImage;


    // 门状态
    private LockItem.ActionDoor doorState;

    /**
     * Created lazily by initDoorAnimator, either from startDoorAnimation or from a successful
     * status query, and reused afterwards; whether it is running decides if a status reply may
     * change the door view.
     */
    private ObjectAnimator rotationAnimator;

    /**
     * One listener serves every clickable view. It dispatches on the view id and reads the
     * lockItem field as it is at the moment of the tap, so changes from onActResult or
     * onBusMessage apply to later taps.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.GdActLockRemoteBottomBarLlItemRlIv:
                    openLockList();
                    break;
                case R.id.GdActLockRemoteBottomBarLlMoreRlIv:
                    //如果是管理员 跳转到更多
                    if (lockItem.Admin() == 1) {
                        // Only an admin flag of exactly 1 opens the more page with the current
                        // lock; any other value falls through to the help page.
                        openMorePage(lockItem);
                    } else {
                        openHelpPage();
                    }
                    break;
                case R.id.GdActLockRemoteModulesChat:
                    // Each module below follows the same rule: its permission flag must equal 1,
                    // otherwise an error banner names the missing right and nothing is opened.
                    if (lockItem.Permission().RemoteCall() == 1) {
                        Intent chat = new Intent(getApplicationContext(), GdActChat.class);
                        startAct(chat, true, RfCxt.ReqCode.Chat.ordinal(), true);
                    } else {
                        showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockRemoteTitle, R.string.GdActLockRemoteCallTip);
                    }
                    break;
                case R.id.GdActLockRemoteModulesMessageCenter:
                    if (lockItem.Permission().MessageCenter() == 1) {
                        // The admin flag and lock id passed along are read from the session's lock
                        // item, not from the lockItem field.
                        Intent messageCenter = new Intent(getApplicationContext(), GdActMessageCenter.class);
                        //传值 是否管理员
                        messageCenter.putExtra("MessageAdmin", SessionManager.getInstance(context).getLockItem().Admin());
                        //传值 锁的id
                        messageCenter.putExtra("MessageDoorLockId", SessionManager.getInstance(context).getLockItem().DoorLockId());
                        startAct(messageCenter, true, RfCxt.ReqCode.MessageCenter.ordinal(), true);
                    } else {
                        showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockRemoteTitle, R.string.GdActLockRemoteMessageTip);
                    }
                    break;
                case R.id.GdActLockRemoteModulesExceptionImage:
                    if (lockItem.Permission().ExceptionPhoto() == 1) {
                        Intent exceptionImage = new Intent(getApplicationContext(), GdActExceptionImage.class);
                        startAct(exceptionImage, true, RfCxt.ReqCode.Image.ordinal(), true);
                    } else {
                        showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockRemoteTitle, R.string.GdActLockRemoteExceptionTip);
                    }
                    break;
                case R.id.GdActLockRemoteModulesQueryStatus:
                    if (lockItem.Permission().LockStatus() == 1) {
                        openStatusPage(lockItem);
                    } else {
                        showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockRemoteTitle, R.string.GdActLockRemoteQueryStatusTip);
                    }
                    break;
                case R.id.GdActLockRemoteDoorToggle:
                    if (lockItem.Permission().OpenDoor() == 1) {
                        // The argument is true when the door is currently shown as open, so the
                        // tap asks for the opposite state; while the rotation plays doorState is
                        // OPEN, so a tap then sends a close order.
                        switchDoor(doorState == LockItem.ActionDoor.OPEN);
                    } else {
                        showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockRemoteTitle, R.string.GdActLockRemoteOpenDoorTip);
                    }
                    break;
            }
        }
    };


    /**
     * The help page is started with the Undefined request code, so onActResult does nothing when
     * it returns.
     */
    private void openHelpPage() {
        Intent help = new Intent(context, GdActHelp.class);
        startAct(help, true, RfCxt.ReqCode.Undefined.ordinal(), true);
    }

    /**
     * 启动动画.
     */
    private void startDoorAnimation() {
        // Posting to the root layout runs the work after a layout pass, so the measured height and
        // top used below hold real sizes.
        getRootLayout().post(new Runnable() {

            // The pivot is half the door image's height minus the rotating image's top in its
            // parent: a 300 px door and a top of 40 give a pivot of 110 px, so the marker turns
            // about a point 150 px below its parent's top.
            @Override
            public void run() {
                // 计算偏移量.
                rotatingImage.setPivotY((float) (doorImage.getMeasuredHeight()
                    / 2.0) - rotatingImage.getTop());

                // 初始化, 只初始化一次.
                if (rotationAnimator == null) {
                    initDoorAnimator();
                }
                // Plays one turn; the end listener added in initDoorAnimator then restores the
                // closed look.
                rotationAnimator.start();
            }
        });
    }

    /**
     * 初始化动画.
     */
    private void initDoorAnimator() {
        // One full turn of rotatingImage from 0 to 360 degrees; no repeat is set, so each start
        // plays it once.
        rotationAnimator = ObjectAnimator.ofFloat(rotatingImage, View.ROTATION, 0, 360f);
        // 8000 ms is how long the door is shown as open after a successful open order; no server
        // reply cuts it short, only end() in onActResult does.
        rotationAnimator.setDuration(8000);

        rotationAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // 过程结束, 门状态改为关闭, 隐藏旋转图标.
                doorState = LockItem.ActionDoor.CLOSE;
                // Runs both on a natural finish and when end() is called from onActResult, so in
                // either case doorState becomes CLOSE and the marker is hidden.
                doorImage.setImageResource(R.drawable.lock_remote_open_door_selector);
                rotatingImage.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    private void queryLockStatus() {
        // Asks the server for the state of the lock whose id is in the session, using the session
        // token. The request runs on an io thread, the reply is handled on the main thread, and
        // bindToLifecycle ties the subscription to the activity lifecycle.
        RetrofitHelper.createApi(DeviceOrderApi.class).getLockStatus(SessionManager.getInstance(context).getToken(),
                SessionManager.getInstance(context).getLockItem().DoorLockId())
            .compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io()).subscribe(new BaseSubscriber<BaseResult<LockStatus>>(context, false) {
            // Failures are only logged, so the door view keeps whatever it showed before.
            @Override
            protected void OnError(Throwable throwable) {
                RfCxt.log(new String[]{throwable.toString()});
            }

            @Override
            public void onNext(BaseResult<LockStatus> result) {
                handleResult(result);
            }

            public void handleResult(final BaseResult<LockStatus> result) {
                // A null result is ignored; otherwise the code chooses between updating the view,
                // a token-timeout prompt and an error banner.
                if (result != null) {
                    switch (result.Code()) {
                        // 成功, 查询锁状态成功
                        case SUCCESS:
                            LockStatus status = result.Data();
                            RfCxt.log(new String[]{"status:" + status});
                            //如果开门动画还没有初始化 则将其初始化
                            if (rotationAnimator == null) {
                                // The animator is created here if needed so that isRunning can be
                                // asked below without a null check.
                                initDoorAnimator();
                            }
                            //如果动画没有在播放
                            if (!rotationAnimator.isRunning()) {
                                //如果状态是开门 则记录状态并将门关闭图片设置为关闭门的图片
                                if (LockItem.LockStatus.Open.ordinal() == status.Status()) {
                                    //更新ui一定要在主线程要更新
                                    doorImage.post(new Runnable() {
                                        // A status equal to the Open ordinal shows the open look:
                                        // close-door image, visible marker and doorState OPEN, so
                                        // the next tap sends a close order. The marker is shown
                                        // here but not rotated.
                                        @Override
                                        public void run() {
                                            //设置门关闭的图片
                                            doorImage.setImageResource(R.mipmap.closedoor);
                                            rotatingImage.setVisibility(View.VISIBLE);
                                            doorState = LockItem.ActionDoor.OPEN;
                                        }
                                    });
                                }
                                // 关门状态
                                else {
                                    doorImage.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Any other status value, unknown ones included, is
                                            // treated as closed.
                                            rotatingImage.setVisibility(View.GONE);
                                            doorImage.setImageResource(R.drawable.lock_remote_open_door_selector);
                                            doorState = LockItem.ActionDoor.CLOSE;
                                        }
                                    });
                                }
                            }
                            break;
                        //超时
                        case TOKEN_TIMEOUT:
                            // Token expiry is handed to ChatVoiceUtils instead of a banner; the
                            // other failure codes map to the device-timeout, device-busy or
                            // general error message.
                            ChatVoiceUtils.showTokenTimeout(GdActLockRemote.this.context, getString(R.string.GdActLockRemoteTitle));
                            break;
                        case DEVICE_TIMEOUT:
                            showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockRemoteTitle, cn.quatarex.library.R.string.str_device_timeout);
                            break;
                        case DEVICE_BUSY:
                            showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockRemoteTitle, cn.quatarex.library.R.string.str_device_busy);
                            break;
                        default:
                            showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockRemoteTitle, cn.quatarex.library.R.string.str_system_error);
                            break;
                    }
                }
            }
        });
    }

    //跳转到 查询狀態界面
    private void openStatusPage(LockItem lockItem) {
        // The lock passed as "Data" is the lockItem field; the page returns under the Status code,
        // which onActResult ignores.
        Intent status = new Intent(getApplicationContext(), GdActLockQueryStatus.class);
        //传值过去 锁实体类
        status.putExtra("Data", lockItem);
        startAct(status, true, RfCxt.ReqCode.Status.ordinal(), true);
    }

    //跳转到 更多界面
    private void openMorePage(LockItem lockItem) {
        Intent more = new Intent(getApplicationContext(), GdActLockMore.class);
        //传值过去 锁实体类
        more.putExtra("Data", lockItem);
        startAct(more, true, RfCxt.ReqCode.More.ordinal(), true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_lock_remote;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    /**
     * 读取Intent传入的参数
     *
     */
    @Override
    protected void initParams() {
        // Without a "From" extra the page treats itself as opened from Main.
        fromSource = RfCxt.From.fromOrdinal(getIntent().getIntExtra("From", RfCxt.From.Main.ordinal()));
    }

    @Override
    protected void initData() {
        // initView and the click handlers use lockItem without a null check, so the session must
        // hold a lock item when it is read here.
        lockItem = SessionManager.getInstance(context).getLockItem();
    }

    @Override
    protected void initView() {
        findViewWithClick(R.id.GdActLockRemoteModulesChat, clickListener);
        messageCenterIcon = findViewWithClick(R.id.GdActLockRemoteModulesMessageCenter, clickListener);
        findViewWithClick(R.id.GdActLockRemoteModulesExceptionImage, clickListener);
        findViewWithClick(R.id.GdActLockRemoteModulesQueryStatus, clickListener);
        // doorImage is both the toggle target and the image swapped between the open and closed
        // looks.
        doorImage = findViewWithClick(R.id.GdActLockRemoteDoorToggle, clickListener);
        rotatingImage = findView(R.id.mIvPoint);
        findViewWithClick(R.id.GdActLockRemoteBottomBarLlItemRlIv, clickListener);
        moreIcon = findViewWithClick(R.id.GdActLockRemoteBottomBarLlMoreRlIv, clickListener);
        getTitleBar().setVisibility(View.GONE);
        //根据是否是管理员切换右下角更多和帮助图标
        moreIcon.setBackgroundDrawable(lockItem.Admin() == 0 ? getResources().getDrawable(R.drawable.lock_remote_bottom_bar_help_selector) :
                getResources().getDrawable(R.drawable.lock_remote_bottom_bar_more_selector));
        refreshTitle();
        // The door state is fetched on the first load and when a new lock comes back from the
        // list. Returning from other pages does not query it again.
        queryLockStatus();
    }

    @Override
    protected void onBackAction() {
        // 根据来源页面返回结果
        if (RfCxt.From.Main == fromSource) {
            // From Main the two-argument finish is used; from any other source true is passed as a
            // third argument. Both use RESULT_FIRST_USER and an empty Intent.
            finishAct(RESULT_FIRST_USER, new Intent());
        } else {
            finishAct(RESULT_FIRST_USER, new Intent(), true);
        }
    }

    /**
     * These lifecycle, network and permission hooks are required by the base activity and do
     * nothing on this page.
     */
    @Override
    protected void onActPause() {

    }

    @Override
    protected void onActStop() {

    }

    @Override
    protected void onActStart() {

    }

    @Override
    protected void onActRestart() {

    }

    @Override
    protected void onActDestroy() {

    }

    @Override
    protected void onActResume() {

    }

    @Override
    protected void onNetworkChanged(boolean connected) {

    }

    @Override
    protected void onPermissionsGranted(int code, List<String> permissions) {

    }

    @Override
    protected void onPermissionsDenied(int code, List<String> deniedGroups) {

    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Override
    protected boolean onCreateMenu(Menu menu) {
        return false;
    }

    @Override
    protected boolean onPrepareMenu(Menu menu, boolean show) {
        // The visibility passed in is returned unchanged, while onCreateMenu and onMenuItemClick
        // return false.
        return show;
    }

    @Override
    protected boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    //刷新title ，填充锁名称
    private void refreshTitle() {
        //如果lockItem不为空 则set标题为lockItem.LockName()
        if (lockItem != null) {
            // lockItem is null here only if the session had no lock; the fallback is the page's
            // default title.
            setTitle(lockItem.LockName());
        } else {
            //否则显示默认标题
            setTitle(R.string.GdActLockRemoteTitle);
        }
    }

    /**
     * activity结果回调.
     */
    @Override
    protected void onActResult(int requestCode, int resultCode, Intent data) {
        //当从列表 到远程模式的时候 进行的操作
        if (RfCxt.ReqCode.LockList.ordinal() == requestCode) {
            // Only result code 0 with a non-null Intent is taken as a lock choice, and the chosen
            // lock arrives as the parcelable "Data" extra.
            if (resultCode == 0 && data != null) {
                LockItem tempLock = data.getParcelableExtra("Data");
                if (tempLock != null) {
                    // The field, icon and title follow the new lock, and its door state is read
                    // again once a turn still running for the previous lock has ended.
                    lockItem = tempLock;
                    moreIcon.setBackgroundDrawable(lockItem.Admin() == 0 ? getResources().getDrawable(R.drawable.lock_remote_bottom_bar_help_selector) :
                            getResources().getDrawable(R.drawable.lock_remote_bottom_bar_more_selector));
                    refreshTitle();
                    // Ending a running turn fires onAnimationEnd, which resets the closed look, so
                    // the status reply below is no longer skipped because of isRunning.
                    if (rotationAnimator != null) rotationAnimator.end();
                    queryLockStatus();
                }
            }
        }
    }

    /**
     * 总线消息.
     */
    @Override
    protected void onBusMessage(BusMessage msg) {
        //当权限更改的时候 更改锁权限
        if (msg.getType() == RfBusMessageType.LOCK_PERMISSION) {
            // A permission change reloads lockItem from the session, and the more/help icon
            // follows its admin flag; the title is not refreshed here.
            lockItem = SessionManager.getInstance(context).getLockItem();
            // Same icon rule as in initView: admin flag 0 gives the help drawable, and any other
            // value gives the more drawable.
            moreIcon.setBackgroundDrawable(lockItem.Admin() == 0 ? getResources().getDrawable(R.drawable.lock_remote_bottom_bar_help_selector) :
                    getResources().getDrawable(R.drawable.lock_remote_bottom_bar_more_selector));
        }
    }

    /**
     * 开关门.
     */
    private void switchDoor(final boolean isOpen) {
        // The order sent is the opposite of isOpen: true sends the CLOSE ordinal and false the
        // OPEN ordinal. Lock id and token come from the session, and bindUntilEvent(DESTROY) keeps
        // the request alive through pause and stop.
        RetrofitHelper.createApi(DeviceOrderApi.class).actionDoor(SessionManager.getInstance(context).getToken(),
                SessionManager.getInstance(context).getLockItem().DoorLockId(), isOpen ? LockItem.ActionDoor.CLOSE.ordinal() : LockItem.ActionDoor.OPEN.ordinal())
            .compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io()).subscribe(new BaseSubscriber<BaseResult>(context) {
            @Override
            protected void OnError(Throwable throwable) {
                RfCxt.log(new String[]{throwable.toString()});
            }

            @Override
            public void onNext(BaseResult result) {
                handleResult(result);
            }

            public void handleResult(BaseResult result) {
                if (result != null) {
                    switch (result.Code()) {
                        // 成功, 更新门状态
                        case SUCCESS:
                            // isOpen true means a close was ordered, so the close-success text is
                            // shown; false shows the open-success text.
                            showTopMessage(TopMessage.Type.SUCCESS, R.string.GdActLockRemoteTitle, isOpen ? R.string.GdActLockRemoteCloseSuccessTip :
                                R.string.GdActLockRemoteOpenSuccessTip);
                            // After an open the door is shown open and the eight-second turn
                            // starts; the view returns to closed when it ends, without a new
                            // status query.
                            if (!isOpen) {
                                GdActLockRemote.this.doorState = LockItem.ActionDoor.OPEN;
                                doorImage.setImageResource(R.mipmap.closedoor);
                                rotatingImage.setVisibility(View.VISIBLE);
                                startDoorAnimation();
                            } else {
                                // After a close the closed look is set at once; a turn that is
                                // still running is not stopped and sets CLOSE again when it ends.
                                rotatingImage.setVisibility(View.GONE);
                                doorImage.setImageResource(R.drawable.lock_remote_open_door_selector);
                                GdActLockRemote.this.doorState = LockItem.ActionDoor.CLOSE;
                            }
                            break;
                        //超时
                        case TOKEN_TIMEOUT:
                            ChatVoiceUtils.showTokenTimeout(GdActLockRemote.this.context, getString(R.string.GdActLockRemoteTitle));
                            break;
                        case DEVICE_TIMEOUT:
                            showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockRemoteTitle, cn.quatarex.library.R.string.str_device_timeout);
                            break;
                        case DEVICE_BUSY:
                            showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockRemoteTitle, cn.quatarex.library.R.string.str_device_busy);
                            break;
                        default:
                            showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockRemoteTitle, cn.quatarex.library.R.string.str_system_error);
                            break;
                    }
                }
            }
        });
    }

    //跳转到 锁列表
    private void openLockList() {
        Intent itemList = new Intent(getApplicationContext(), GdActLockList.class);
        // This tells the lock list it was opened from this page. Its answer arrives in
        // onActResult under the LockList request code.
        itemList.putExtra("From", RfCxt.From.Remote.ordinal());
        // LockList is the only request code onActResult acts on.
        startAct(itemList, true, RfCxt.ReqCode.LockList.ordinal(), true);
    }
}
