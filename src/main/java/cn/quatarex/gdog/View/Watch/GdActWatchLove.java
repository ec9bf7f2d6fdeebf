/*
 * Lets the user set a love count for the session's current watch with minus and plus buttons, then
 * send it to the server. The count starts from the cached watch's LoveCount() and is kept only as
 * text in loveNumText. Each button parses that text, changes the number and writes it back.
 * Sending posts the parsed number with the session token and the watch's ids; SUCCESS also updates
 * the cached count, and the other reply codes show an error banner.
 */
package cn.quatarex.gdog.View.Watch;

import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Net.api2.WatchCommandApi;
import cn.quatarex.gdog.common.ChatVoiceUtils;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.BusMessage.BusMessage;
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

public class GdActWatchLove extends RfCompatAct {


    /**
     * The only holder of the pending count; all three actions parse its text as an int, so it must
     * hold a decimal integer, as initView sets it.
     */
    private AppCompatTextView loveNumText;
    private AppCompatImageView addButton;
    private AppCompatImageView subButton;
    /**
     * One listener serves all three buttons and dispatches by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.mIvLoveSub:
                    decreaseLove();
                    break;
                case R.id.mIvLoveAdd:
                    increaseLove();
                    break;
                case R.id.mBtSendLove:
                    sendLove();
                    break;
            }

        }
    };

    /**
     * Never goes below zero. For example, "3" becomes "2", "0" stays "0", and a negative value is
     * reset to "0".
     */
    private void decreaseLove() {
        int count = Integer.valueOf(loveNumText.getText().toString().trim());
        if (count > 0) {
            count--;
        } else {
            count = 0;
        }
        loveNumText.setText(String.valueOf(count));
    }

    private void sendLove() {
        // The number is read once when sending, and this same value is what the success branch
        // writes to the cache.
        int love = Integer.valueOf(loveNumText.getText().toString().trim());
        // Needs a current watch in the session, since its WatchId() and Id() are read directly
        // from getWatchItem().
        RetrofitHelper.createApi(WatchCommandApi.class).setLoveCount(SessionManager.getInstance(context)
                                                                             .getToken(),
                                                                     SessionManager
                                                                             .getInstance(context)
                                                                             .getWatchItem()
                                                                             .WatchId(),
                                                                     SessionManager
                                                                             .getInstance(context)
                                                                             .getWatchItem()
                                                                             .Id(),
                                                                     love
        )
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResult>(context) {
                    @Override
                    public void onNext(BaseResult result) {
                        switch (result.Code()) {
                            case SUCCESS:
                                GdActWatchLove.this.showTopMessage
                                        (TopMessage.Type.SUCCESS,
                                         R.string.GdActWatchLoveTitle,
                                         cn.quatarex.library.R.string.str_request_success
                                        );
                                // The cached count stores the value that was sent, even when the
                                // shown number changed while the reply was on its way.
                                SessionManager.getInstance(context).getWatchItem()
                                        .LoveCount(love);
                                break;
                            case TOKEN_TIMEOUT:
                                ChatVoiceUtils.showTokenTimeout(context, getString(R.string
                                                                                     .GdActWatchLoveTitle
                                ));
                                break;
                            // DEVICE_TIMEOUT and DEVICE_BUSY each get their own error text; every
                            // other code except SUCCESS and TOKEN_TIMEOUT falls to the generic
                            // system error.
                            case DEVICE_TIMEOUT:
                                GdActWatchLove.this.showTopMessage
                                        (TopMessage.Type.ERROR,
                                         R.string.GdActWatchLoveTitle,
                                         cn.quatarex.library.R.string.str_device_timeout
                                        );
                                break;
                            case DEVICE_BUSY:
                                GdActWatchLove.this.showTopMessage
                                        (TopMessage.Type.ERROR,
                                         R.string.GdActWatchLoveTitle,
                                         cn.quatarex.library.R.string.str_device_busy
                                        );
                                break;
                            default:
                                GdActWatchLove.this.showTopMessage
                                        (TopMessage.Type.ERROR,
                                         R.string.GdActWatchLoveTitle,
                                         cn.quatarex.library.R.string.str_system_error
                                        );
                                break;
                        }
                    }

                    @Override
                    protected void OnError(Throwable e) {
                        // On a transport failure the error is only logged: no banner appears, and
                        // both the shown and the cached counts stay as they were.
                        RfCxt.log(e.toString());
                    }
                });
    }

    /**
     * Has no upper bound. For example, "5" becomes "6".
     */
    private void increaseLove() {
        int count = Integer.valueOf(loveNumText.getText().toString().trim());
        count = count + 1;
        loveNumText.setText(String.valueOf(count));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_watch_love;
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
        // The base title bar is hidden on this screen.
        getTitleBar().setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        // findViewWithClick looks up the view and binds the shared clickListener to it; the send
        // button needs no field because only its click is used.
        subButton = findViewWithClick(R.id.mIvLoveSub, clickListener);

        addButton = findViewWithClick(R.id.mIvLoveAdd, clickListener);

        loveNumText = findView
                (R.id.mTvLoveNum);

        findViewWithClick(R.id.mBtSendLove, clickListener
        );

        // Starts from the cached watch's count, so a value sent successfully earlier shows again
        // when the screen reopens.
        loveNumText.setText(String.valueOf(SessionManager.getInstance(context).getWatchItem()
                                                   .LoveCount()
        ));
    }

    @Override
    protected void onBackAction() {
        // Back finishes with RESULT_FIRST_USER; this screen returns no data.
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
        // No options menu is created for this screen.
        return false;
    }

    @Override
    protected boolean onCreateMenu(Menu menu) {
        return false;
    }

    @Override
    protected boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onActResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void onBusMessage(BusMessage busMessage) {

    }
}
