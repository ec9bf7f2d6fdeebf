/*
 * A settings screen for one paired watch, where each row either opens another screen or runs an
 * exchange with the server through Retrofit and RxJava. Every request reads the token and the
 * current watch item from the SessionManager singleton. That watch item also serves as a local
 * cache, which the call-number and push handlers update after a successful command. The SOS,
 * work-mode and SMS-alert rows first fetch the current setting, open a dialog filled from it, and
 * send a command carrying the fetched record's Id once the user confirms. Each request runs on the
 * io scheduler, delivers on the main thread and is bound to the activity's DESTROY event, and each
 * response's result code becomes a top message or the token-timeout prompt.
 */
package cn.quatarex.gdog.View.Watch;

import android.content.Intent;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Net.api2.WatchCommandApi;
import cn.quatarex.gdog.Net.api2.WatchQueryApi;
import cn.quatarex.gdog.Net.bean.watch.SmsPushSetting;
import cn.quatarex.gdog.Net.bean.watch.SosBean;
import cn.quatarex.gdog.Net.bean.watch.WorkModel;
import cn.quatarex.gdog.View.Watch.Widge.CallMonitorDialog;
import cn.quatarex.gdog.View.Watch.Widge.SmsAlertDialog;
import cn.quatarex.gdog.View.Watch.Widge.SosDialog;
import cn.quatarex.gdog.View.Watch.Widge.WorkModeDialog;
import cn.quatarex.gdog.common.ChatVoiceUtils;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.Net.BaseResult;
import cn.quatarex.library.Net.BaseSubscriber;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Widget.SwitchButton.SlideSwitch;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quatarex.watch2.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class GdActWatchSetting extends RfCompatAct
{
    /**
     * The switch for the take-off push setting. The user changes it by sliding, or through the row
     * click below, and the handlers in setPushEnabled flip it back when a push command is not
     * accepted.
     */
    private SlideSwitch pushSwitch;

    /**
     * One listener serves every clickable row and dispatches on the view id. The call-number row
     * opens its dialog at once from the cached number. The SOS, work-mode and SMS rows show
     * nothing until their query returns. An id not listed here falls through the switch and does
     * nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.mLlSosSetting:
                    showSosSetting();
                    break;

                case R.id.mLlCallSetting:
                    showCallNumberSetting();
                    break;

                case R.id.mLlWorkStatus:
                    showWorkModeSetting();
                    break;

                case R.id.mLlMessageAlert:
                    showSmsAlertSetting();
                    break;

                // The braces give each case its own scope, so both cases can declare a local named
                // intent.
                case R.id.mLlAddFriend:
                {
                    Intent intent = new Intent(context, GdActWatchAddFriend.class);
                    startAct(intent, true, RfCxt.ReqCode.Undefined.ordinal(), true);
                }
                break;

                case R.id.mLlPhoneBook:
                {
                    Intent intent = new Intent(context, GdActPhoneBook.class);
                    startAct(intent, true, RfCxt.ReqCode.Undefined.ordinal(), true);
                }
                break;

                // Tapping anywhere on the push row toggles the same switch the user could slide,
                // so the whole row acts as the control.
                case R.id.mLlWatchPushSetting:
                    pushSwitch.setState(!pushSwitch.isOpen(), true);
                    break;

                case R.id.mLlRemoteClose:
                    showRemoteCloseDialog();
                    break;
            }
        }
    };

    /**
     * Links the push switch to the server: opening it sends 1 and closing it sends 0, one request
     * per change, with no local state changed until the reply arrives.
     */
    private SlideSwitch.SlideListener switchListener = new SlideSwitch.SlideListener()
    {
        @Override
        public void onOpen(SlideSwitch slideSwitch)
        {
            setPushEnabled(true);
        }

        @Override
        public void onClose(SlideSwitch slideSwitch)
        {
            setPushEnabled(false);
        }
    };

    @Override
    protected int getLayoutId()
    {
        return R.layout.act_watch_setting;
    }

    /**
     * The screen's content comes from the layout id in getLayoutId, and this returns null.
     */
    @Override
    protected View getLayoutView()
    {
        return null;
    }

    @Override
    protected void initData()
    {

    }

    /**
     * The base title bar is hidden for this screen.
     */
    @Override
    protected void initParams()
    {
        getTitleBar().setVisibility(View.GONE);
    }

    /**
     * Wires every row to the shared click listener, then sets up the push switch.
     */
    @Override
    protected void initView()
    {
        findViewWithClick(R.id.mLlSosSetting, clickListener);
        findViewWithClick(R.id.mLlCallSetting, clickListener);
        findViewWithClick(R.id.mLlWorkStatus, clickListener);
        findViewWithClick(R.id.mLlMessageAlert, clickListener);
        findViewWithClick(R.id.mLlAddFriend, clickListener);
        findViewWithClick(R.id.mLlPhoneBook, clickListener);
        findViewWithClick(R.id.mLlRemoteClose, clickListener);
        findViewWithClick(R.id.mLlWatchPushSetting, clickListener);

        pushSwitch = findView(R.id.mSsWatchPush);
        // The starting state comes from the cached TakeOffPush value: 1 shows the switch on, and
        // any other value, such as 0 or 2, shows it off. This happens before the listener is
        // attached on the next line, so setting the initial state cannot reach switchListener or
        // send a request.
        pushSwitch.setState(SessionManager.getInstance(context).getWatchItem().TakeOffPush() == 1);
        pushSwitch.setSlideListener(switchListener);
    }

    @Override
    protected void onBackAction()
    {
        // Finishes with RESULT_FIRST_USER as the result code for whichever screen started this
        // one.
        finishAct(RESULT_FIRST_USER, true);
    }

    @Override
    protected void onActStart()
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
    protected void onActRestart()
    {

    }

    @Override
    protected void onBusMessage(BusMessage busMessage)
    {

    }

    /**
     * All three menu hooks return false and add no menu items.
     */
    @Override
    protected boolean onCreateMenu(Menu menu)
    {
        return false;
    }

    @Override
    protected boolean onPrepareMenu(Menu menu, boolean menuVisible)
    {
        return false;
    }

    @Override
    protected boolean onMenuItemClick(MenuItem menuItem)
    {
        return false;
    }

    @Override
    protected void onActResult(int requestCode, int resultCode, Intent data)
    {

    }

    @Override
    protected void onNetworkChanged(boolean connected)
    {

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
    protected boolean onHandleMessage(Message msg)
    {
        return false;
    }

    @Override
    protected void onActDestroy()
    {

    }

    /**
     * Opens the monitor-number dialog filled with the cached CenterPhoneNum and sends the number
     * the user enters as a monitor command. Unlike the SOS, work-mode and SMS rows, no server
     * query comes first, so the dialog shows whatever value the session cache holds.
     */
    private void showCallNumberSetting()
    {
        CallMonitorDialog callDialog = new CallMonitorDialog();
        callDialog.show(this, getString(R.string.GdActWatchSettingCallListener), SessionManager.getInstance(context).getWatchItem().CenterPhoneNum());
        callDialog.setOnPhoneNumberListener(new CallMonitorDialog.OnPhoneNumberListener()
        {
            @Override
            public void onPhoneNumber(String number)
            {
                // The command carries the token, the watch id and the entered number. Work is
                // subscribed on the io scheduler and observed on the main thread, so the result
                // handling below can touch views, and the DESTROY binding disposes the
                // subscription if the activity is destroyed before a reply arrives.
                RetrofitHelper.createApi(WatchCommandApi.class).monitor(SessionManager.getInstance(context).getToken(), SessionManager.getInstance(context).getWatchItem().WatchId(), number)
                        .compose(bindUntilEvent(com.trello.rxlifecycle2.android.ActivityEvent.DESTROY))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new BaseSubscriber(context)
                        {
                            // A transport failure is only logged: the user sees no message here
                            // and the cached number stays as it was.
                            @Override
                            protected void OnError(Throwable e)
                            {
                                RfCxt.log(e.toString());
                            }

                            // onNext receives an Object, which is cast to BaseResult so that the
                            // code-based switch below can read it.
                            @Override
                            public void onNext(Object value)
                            {
                                handleResult((BaseResult) value);
                            }

                            public void handleResult(BaseResult result)
                            {
                                switch (result.Code())
                                {
                                    case SUCCESS:
                                        showTopMessage(TopMessage.Type.SUCCESS, R.string.GdActWatchSettingCallListener, cn.quatarex.library.R.string.str_setting_success);
                                        // The cache is updated only on SUCCESS. The next time the
                                        // dialog opens, it shows the accepted number instead of
                                        // the one from before the change.
                                        SessionManager.getInstance(context).getWatchItem().CenterPhoneNum(number);
                                        break;

                                    // An expired token is passed to the shared timeout prompt,
                                    // with the setting's title as its label, and is not reported
                                    // as an error message.
                                    case TOKEN_TIMEOUT:
                                        ChatVoiceUtils.showTokenTimeout(context, getString(R.string.GdActWatchSettingCallListener));
                                        break;

                                    case DEVICE_TIMEOUT:
                                        showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchSettingCallListener, cn.quatarex.library.R.string.str_device_timeout);
                                        break;

                                    case DEVICE_BUSY:
                                        showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchSettingCallListener, cn.quatarex.library.R.string.str_device_busy);
                                        break;

                                    // Any other code, including ones this switch does not name,
                                    // falls into the generic system-error message.
                                    default:
                                        showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchSettingCallListener, cn.quatarex.library.R.string.str_system_error);
                                        break;
                                }
                            }
                        });
            }
        });
    }

    /**
     * Queries the watch's current SOS record before showing anything. The dialog is filled from
     * that record, and the record is kept so that the later setSOS command can send its Id.
     */
    private void showSosSetting()
    {
        RetrofitHelper.createApi(WatchQueryApi.class).getSOS(SessionManager.getInstance(context).getToken(), SessionManager.getInstance(context).getWatchItem().WatchId())
                .compose(bindUntilEvent(com.trello.rxlifecycle2.android.ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber(context)
                {
                    @Override
                    protected void OnError(Throwable e)
                    {
                        RfCxt.log(e.toString());
                    }

                    @Override
                    public void onNext(Object value)
                    {
                        // The raw BaseResult is passed to the typed handler, which reads Data() as
                        // a SosBean.
                        handleResult((BaseResult) value);
                    }

                    public void handleResult(BaseResult<SosBean> result)
                    {
                        // Query handlers like this one distinguish only SUCCESS and TOKEN_TIMEOUT,
                        // and every other code shows the generic system-error message.
                        switch (result.Code())
                        {
                            case SUCCESS:
                                SosBean sosBean = result.Data();
                                // A successful reply with no data opens no dialog and shows no
                                // message, so the row tap appears to do nothing.
                                if (sosBean != null)
                                {
                                    SosDialog sosDialog = new SosDialog();
                                    sosDialog.showDialog(GdActWatchSetting.this, sosBean);
                                    sosDialog.setCallback(new SosDialog.SosCallback()
                                    {
                                        @Override
                                        public void onConfirm(String firstPhone, String secondPhone, String thirdPhone)
                                        {
                                            // The fetched bean travels into sendSosSetting, which
                                            // needs its Id to address the existing record.
                                            sendSosSetting(sosBean, firstPhone, secondPhone, thirdPhone);
                                        }
                                    });
                                }
                                break;

                            case TOKEN_TIMEOUT:
                                ChatVoiceUtils.showTokenTimeout(context, getString(R.string.GdActWatchSettingSos));
                                break;

                            default:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchSettingSos, cn.quatarex.library.R.string.str_system_error);
                                break;
                        }
                    }
                });
    }

    /**
     * Asks for confirmation before sending the power-off command. Tapping outside the dialog does
     * not close it, so only its buttons can. The command is sent only from the positive button,
     * and the negative button has no callback attached.
     */
    private void showRemoteCloseDialog()
    {
        new MaterialDialog.Builder(context)
                .title(getString(R.string.GdActWatchSettingRemoteClose))
                .canceledOnTouchOutside(false)
                .content(R.string.GdActWatchSettingRemoteCloseTip)
                .positiveText(getString(cn.quatarex.library.R.string.str_global_okey))
                .negativeText(getString(R.string.str_global_cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which)
                    {
                        // The power-off command carries only the token and the watch id, with no
                        // stored record Id, since no query comes before it.
                        RetrofitHelper.createApi(WatchCommandApi.class).powerOff(SessionManager.getInstance(context).getToken(), SessionManager.getInstance(context).getWatchItem().WatchId())
                                .compose(bindUntilEvent(com.trello.rxlifecycle2.android.ActivityEvent.DESTROY))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(new BaseSubscriber(context)
                                {
                                    @Override
                                    protected void OnError(Throwable e)
                                    {
                                        RfCxt.log(e.toString());
                                    }

                                    @Override
                                    public void onNext(Object value)
                                    {
                                        handleResult((BaseResult) value);
                                    }

                                    // The reply changes no local state, so success shows only a
                                    // confirmation message.
                                    public void handleResult(BaseResult result)
                                    {
                                        switch (result.Code())
                                        {
                                            case SUCCESS:
                                                showTopMessage(TopMessage.Type.SUCCESS, R.string.GdActWatchSettingRemoteClose, cn.quatarex.library.R.string.str_setting_success);
                                                break;

                                            case TOKEN_TIMEOUT:
                                                ChatVoiceUtils.showTokenTimeout(context, getString(R.string.GdActWatchSettingRemoteClose));
                                                break;

                                            case DEVICE_TIMEOUT:
                                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchSettingRemoteClose, cn.quatarex.library.R.string.str_device_timeout);
                                                break;

                                            case DEVICE_BUSY:
                                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchSettingRemoteClose, cn.quatarex.library.R.string.str_device_busy);
                                                break;

                                            default:
                                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchSettingRemoteClose, cn.quatarex.library.R.string.str_system_error);
                                                break;
                                        }
                                    }
                                });
                    }
                }).show();
    }

    /**
     * Sends the three SOS numbers confirmed in the dialog, addressed by the record Id fetched in
     * showSosSetting. Transport errors are only logged, and result codes map to the same set of
     * messages as the other commands.
     */
    private void sendSosSetting(SosBean bean, String firstPhone, String secondPhone, String thirdPhone)
    {
        // Argument order is token, record Id, watch id, then the numbers in first, second,
        // third order.
        RetrofitHelper.createApi(WatchCommandApi.class).setSOS(SessionManager.getInstance(context).getToken(), bean.Id(), SessionManager.getInstance(context).getWatchItem().WatchId(), firstPhone, secondPhone, thirdPhone)
                .compose(bindUntilEvent(com.trello.rxlifecycle2.android.ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber(context)
                {
                    @Override
                    protected void OnError(Throwable e)
                    {
                        RfCxt.log(e.toString());
                    }

                    @Override
                    public void onNext(Object value)
                    {
                        handleResult((BaseResult) value);
                    }

                    public void handleResult(BaseResult result)
                    {
                        switch (result.Code())
                        {
                            case SUCCESS:
                                showTopMessage(TopMessage.Type.SUCCESS, R.string.GdActWatchSettingSos, cn.quatarex.library.R.string.str_setting_success);
                                break;

                            case TOKEN_TIMEOUT:
                                ChatVoiceUtils.showTokenTimeout(context, getString(R.string.GdActWatchSettingSos));
                                break;

                            case DEVICE_TIMEOUT:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchSettingSos, cn.quatarex.library.R.string.str_device_timeout);
                                break;

                            case DEVICE_BUSY:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchSettingSos, cn.quatarex.library.R.string.str_device_busy);
                                break;

                            default:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchSettingSos, cn.quatarex.library.R.string.str_system_error);
                                break;
                        }
                    }
                });
    }

    /**
     * Turns a list position from the work-mode dialog into three exclusive 0/1 flags, and sends
     * them with the record Id fetched in showWorkModeSetting. For example, selection 1 gives
     * normal 0, powerSaving 1, follow 0. A selection outside 0 to 2, such as -1, leaves all three
     * flags at 0, and those zeros are still sent.
     */
    private void setWorkMode(WorkModel workModel, int selection)
    {
        int normal = 0;
        int powerSaving = 0;
        int follow = 0;

        if (selection == 0)
        {//正常
            normal = 1;
            powerSaving = 0;
            follow = 0;
        } else if (selection == 1)
        {//省电
            normal = 0;
            powerSaving = 1;
            follow = 0;
        } else if (selection == 2)
        {//跟随
            normal = 0;
            powerSaving = 0;
            follow = 1;
        }
        // Flags are sent in normal, powerSaving, follow order after the token, record Id and watch
        // id, matching the order that showWorkModeSetting reads them in.
        RetrofitHelper.createApi(WatchCommandApi.class).setWorkModel(SessionManager.getInstance(context).getToken(), workModel.Id(), SessionManager.getInstance(context).getWatchItem().WatchId(), normal, powerSaving, follow)
                .compose(bindUntilEvent(com.trello.rxlifecycle2.android.ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber(context)
                {
                    @Override
                    protected void OnError(Throwable e)
                    {
                        RfCxt.log(e.toString());
                    }

                    @Override
                    public void onNext(Object value)
                    {
                        handleResult((BaseResult) value);
                    }

                    public void handleResult(BaseResult result)
                    {
                        switch (result.Code())
                        {
                            case SUCCESS:
                                showTopMessage(TopMessage.Type.SUCCESS, R.string.GdActWatchSettingWorkMode, cn.quatarex.library.R.string.str_setting_success);
                                break;

                            case TOKEN_TIMEOUT:
                                ChatVoiceUtils.showTokenTimeout(context, getString(R.string.GdActWatchSettingWorkMode));
                                break;

                            case DEVICE_TIMEOUT:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchSettingWorkMode, cn.quatarex.library.R.string.str_device_timeout);
                                break;

                            case DEVICE_BUSY:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchSettingWorkMode, cn.quatarex.library.R.string.str_device_busy);
                                break;

                            default:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchSettingWorkMode, cn.quatarex.library.R.string.str_system_error);
                                break;
                        }
                    }
                });
    }

    /**
     * Sends the take-off push flag as 1 or 0 for the switch's new state. By the time this runs the
     * switch already shows that state, so each failure path below flips it back to keep it
     * matching the server. On success only the cached TakeOffPush value is updated. isEnable is
     * final because the anonymous subscriber reads it.
     */
    private void setPushEnabled(final boolean isEnable)
    {
        // Both the watch's WatchId and its Id are sent, in that order, after the token.
        RetrofitHelper.createApi(WatchCommandApi.class).takeOffWarn(SessionManager.getInstance(context).getToken(), SessionManager.getInstance(context).getWatchItem().WatchId(), SessionManager.getInstance(context).getWatchItem().Id(), isEnable ? 1 : 0)
                .compose(bindUntilEvent(com.trello.rxlifecycle2.android.ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber(context)
                {
                    @Override
                    protected void OnError(Throwable e)
                    {
                        // Unlike the other requests on this screen, a transport failure here also
                        // shows an error and restores the switch, because the switch moved before
                        // the request was sent.
                        RfCxt.log(e.toString());
                        showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchSettingPushSetting, cn.quatarex.library.R.string.str_system_error);
                        pushSwitch.setState(!pushSwitch.isOpen());
                    }

                    @Override
                    public void onNext(Object value)
                    {
                        handleResult((BaseResult) value);
                    }

                    public void handleResult(BaseResult result)
                    {
                        switch (result.Code())
                        {
                            case SUCCESS:
                                showTopMessage(TopMessage.Type.SUCCESS, R.string.GdActWatchSettingPushSetting, cn.quatarex.library.R.string.str_setting_success);
                                // Writing the cached flag lets initView restore the correct switch
                                // state the next time the screen opens.
                                if (isEnable)
                                    SessionManager.getInstance(context).getWatchItem().TakeOffPush(1);
                                else
                                    SessionManager.getInstance(context).getWatchItem().TakeOffPush(0);
                                break;

                            case TOKEN_TIMEOUT:
                                ChatVoiceUtils.showTokenTimeout(context, getString(R.string.GdActWatchSettingPushSetting));
                                break;

                            case DEVICE_TIMEOUT:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchSettingPushSetting, cn.quatarex.library.R.string.str_device_timeout);
                                // The switch was already flipped to the requested state, so
                                // flipping it again restores the previous one. The one-argument
                                // setState is used here, unlike the row click, which passes a
                                // second argument. On TOKEN_TIMEOUT the switch is not flipped
                                // back.
                                pushSwitch.setState(!pushSwitch.isOpen());
                                break;

                            case DEVICE_BUSY:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchSettingPushSetting, cn.quatarex.library.R.string.str_device_busy);
                                pushSwitch.setState(!pushSwitch.isOpen());
                                break;

                            default:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchSettingPushSetting, cn.quatarex.library.R.string.str_system_error);
                                pushSwitch.setState(!pushSwitch.isOpen());
                                break;
                        }
                    }
                });
    }

    /**
     * Fetches the current SMS alert settings, opens the SMS dialog filled from them, and for each
     * change reported by the dialog sends a setSmsPushSetting command with the fetched record's
     * Id. The nested subscriber handles that command's reply with the same code-to-message mapping
     * as the other commands.
     */
    private void showSmsAlertSetting()
    {
        RetrofitHelper.createApi(WatchQueryApi.class).getSmsPushSetting(SessionManager.getInstance(context).getToken(), SessionManager.getInstance(context).getWatchItem().WatchId())
                .compose(bindUntilEvent(com.trello.rxlifecycle2.android.ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber(context)
                {
                    @Override
                    protected void OnError(Throwable e)
                    {
                        RfCxt.log(e.toString());
                    }

                    @Override
                    public void onNext(Object value)
                    {
                        handleResult((BaseResult) value);
                    }

                    public void handleResult(BaseResult<SmsPushSetting> result)
                    {
                        switch (result.Code())
                        {
                            case SUCCESS:
                                // smsSetting is final because the dialog listener below reads it
                                // after this handler returns.
                                final SmsPushSetting smsSetting = result.Data();
                                if (smsSetting != null)
                                {
                                    SmsAlertDialog smsDialog = new SmsAlertDialog();
                                    smsDialog.show(context, smsSetting);
                                    smsDialog.setOnSmsSettingListener(new SmsAlertDialog.OnSmsSettingListener()
                                    {
                                        @Override
                                        public void onSmsSettingChanged(String phoneNumber, int lowPower, int sos, int takeOff)
                                        {
                                            // The dialog reports the phone number first, but the
                                            // command takes the three alert flags first and the
                                            // number last: token, record Id, watch id, lowPower,
                                            // sos, takeOff, phoneNumber.
                                            RetrofitHelper.createApi(WatchCommandApi.class).setSmsPushSetting(SessionManager.getInstance(context).getToken(), smsSetting.Id(), SessionManager.getInstance(context).getWatchItem().WatchId(),
                                                    lowPower, sos, takeOff, phoneNumber)
                                                    .compose(bindUntilEvent(com.trello.rxlifecycle2.android.ActivityEvent.DESTROY))
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribeOn(Schedulers.io())
                                                    .subscribe(new BaseSubscriber(context)
                                                    {
                                                        @Override
                                                        protected void OnError(Throwable e)
                                                        {
                                                            RfCxt.log(e.toString());
                                                        }

                                                        @Override
                                                        public void onNext(Object value)
                                                        {
                                                            handleResult((BaseResult) value);
                                                        }

                                                        public void handleResult(BaseResult result)
                                                        {
                                                            switch (result.Code())
                                                            {
                                                                case SUCCESS:
                                                                    showTopMessage(TopMessage.Type.SUCCESS, R.string.GdActWatchSettingSmsAlert, cn.quatarex.library.R.string.str_setting_success);
                                                                    break;

                                                                case TOKEN_TIMEOUT:
                                                                    ChatVoiceUtils.showTokenTimeout(context, getString(R.string.GdActWatchSettingSmsAlert));
                                                                    break;

                                                                case DEVICE_TIMEOUT:
                                                                    showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchSettingSmsAlert, cn.quatarex.library.R.string.str_device_timeout);
                                                                    break;

                                                                case DEVICE_BUSY:
                                                                    showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchSettingSmsAlert, cn.quatarex.library.R.string.str_device_busy);
                                                                    break;

                                                                default:
                                                                    showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchSettingSmsAlert, cn.quatarex.library.R.string.str_system_error);
                                                                    break;
                                                            }
                                                        }
                                                    });
                                        }
                                    });
                                }
                                break;

                            case TOKEN_TIMEOUT:
                                ChatVoiceUtils.showTokenTimeout(context, getString(R.string.GdActWatchSettingSmsAlert));
                                break;

                            default:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchSettingSmsAlert, cn.quatarex.library.R.string.str_system_error);
                                break;
                        }
                    }
                });
    }

    /**
     * Fetches the current work mode, picks the list position that matches it, and shows the
     * single-choice dialog. Each choice is passed to setWorkMode together with the fetched record.
     */
    private void showWorkModeSetting()
    {
        RetrofitHelper.createApi(WatchQueryApi.class).getWorkModel(SessionManager.getInstance(context).getToken(), SessionManager.getInstance(context).getWatchItem().WatchId())
                .compose(bindUntilEvent(com.trello.rxlifecycle2.android.ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber(context)
                {
                    @Override
                    protected void OnError(Throwable e)
                    {
                        RfCxt.log(e.toString());
                    }

                    @Override
                    public void onNext(Object value)
                    {
                        handleResult((BaseResult) value);
                    }

                    public void handleResult(BaseResult<WorkModel> result)
                    {
                        switch (result.Code())
                        {
                            case SUCCESS:
                                final WorkModel workModel = result.Data();
                                if (workModel != null)
                                {
                                    int selectPosition = -1;

                                    // The flags are checked in a fixed order, and the first one
                                    // set to 1 wins. For example, Normal 0, PowerSaving 1, Follow
                                    // 1 gives position 1. If no flag is 1, -1 is passed, which
                                    // opens the dialog with no item marked.
                                    if (workModel.Normal() == 1)
                                        selectPosition = 0;
                                    else if (workModel.PowerSaving() == 1)
                                        selectPosition = 1;
                                    else if (workModel.Follow() == 1)
                                        selectPosition = 2;

                                    WorkModeDialog workModeDialog = new WorkModeDialog();
                                    workModeDialog.showWorkModeDialog(context, selectPosition, new MaterialDialog.ListCallbackSingleChoice()
                                    {
                                        @Override
                                        public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text)
                                        {
                                            // The chosen index is passed on as is, so the dialog's
                                            // item order has to stay normal, power saving, follow
                                            // to match setWorkMode. Returning false tells the
                                            // MaterialDialogs single-choice callback not to accept
                                            // the new radio selection.
                                            setWorkMode(workModel, which);
                                            return false;
                                        }
                                    });
                                }
                                break;

                            case TOKEN_TIMEOUT:
                                ChatVoiceUtils.showTokenTimeout(context, getString(R.string.GdActWatchSettingWorkMode));
                                break;

                            default:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActWatchSettingWorkMode, cn.quatarex.library.R.string.str_system_error);
                                break;
                        }
                    }
                });
    }
}
