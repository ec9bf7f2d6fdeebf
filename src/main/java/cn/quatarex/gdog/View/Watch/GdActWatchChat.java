/*
 * Drives a voice message screen for a child watch: it pages stored messages from the server, keeps
 * their voice files on local storage, records and uploads new voice messages, and plays one
 * message at a time. chatItems holds the messages in display order, and after each loaded page the
 * adapter is cleared and refilled from it, while a successful upload appends to both. loadMessages
 * takes a send time as its anchor: now at launch or on a new-message bus event, and the oldest
 * shown item's time on pull to refresh. downloadStarted and cachedCount count the files of the
 * current page; they start at zero and are reset before each refresh or new-message reload.
 * Recording runs through the button's state listener, which starts the recorder and, on stop,
 * either deletes the file or hands it to uploadRecording. currentChat keeps the list position of
 * the voice last started, which stopPlayback uses to clear its playing flag.
 */
package cn.quatarex.gdog.View.Watch;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import cn.quatarex.gdog.Model.Push.DevType;
import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Model.voicechat.VoiceChatAdapter;
import cn.quatarex.gdog.Model.common.IntHolder;
import cn.quatarex.gdog.Net.api2.WatchQueryApi;
import cn.quatarex.gdog.Net.bean.lock.VoiceChatItem;
import cn.quatarex.gdog.common.ChatVoiceUtils;
import cn.quatarex.library.Animator.recyclerviewAnimators.animators.SlideInUpAnimator;
import cn.quatarex.library.AudioRecoder.AudioRecorder;
import cn.quatarex.library.AudioRecoder.Gui.AudioRecorderButton;
import cn.quatarex.library.AudioRecoder.Gui.RecorderState;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.BusMessage.RfBusMessageType;
import cn.quatarex.library.Net.BaseResult;
import cn.quatarex.library.Net.BaseSubscriber;
import cn.quatarex.library.Net.CallBack;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.Net.bean.UploadResult;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Utils.DisplayUtils;
import cn.quatarex.library.Utils.FileUtils;
import cn.quatarex.library.Utils.RfTools;
import cn.quatarex.library.Utils.SoundPlayer;
import cn.quatarex.library.Widget.easyrecyclerview.EasyRecyclerView;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.BaseViewHolder;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.RecyclerEvents;
import cn.quatarex.library.Widget.easyrecyclerview.decoration.DividerDecoration;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.widget.IconTextView;
import com.quatarex.watch2.R;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * 儿童手表留言 UI
 */

public class GdActWatchChat extends RfCompatAct {

    /**
     * 聊天列表
     */
    private EasyRecyclerView chatList;
    /**
     * 聊天留言数据
     */
    private List<VoiceChatItem> chatItems;
    /**
     * 聊天列表适配器
     */
    private VoiceChatAdapter chatAdapter;

    /**
     * 录音按钮
     */
    private AudioRecorderButton recordButton;
    /**
     * 默认显示留言界面
     */
    private AppCompatImageView emptyViewIcon;
    /**
     * 默认文本
     */
    private IconTextView emptyViewText;

    /**
     * 当前正在播放的语音
     */
    private IntHolder currentChat;

    /**
     * 录音器
     */
    private AudioRecorder recorder;

    /**
     * 录音权限
     */
    private boolean audioPermissionGranted;

    /**
     * 列表点击事件
     */
    private RecyclerEvents.OnItemClickListener itemClickListener = new RecyclerEvents.OnItemClickListener() {
        // Only logs the tapped position. Playback is started through the
        // VOICE_BACK_GROUND_ON_CLICK bus message handled in onBusMessage, not from this listener.
        @Override
        public void onItemClick(BaseViewHolder holder, int position) {
            RfCxt.log("onItemClick(" + position + ")");
        }
    };

    /**
     * 列表长按事件
     */
    private RecyclerEvents.OnItemLongClickListener itemLongClickListener = new RecyclerEvents.OnItemLongClickListener() {
        // Only logs the long-pressed position and returns false.
        @Override
        public boolean onItemLongClick(BaseViewHolder holder, int position) {
            RfCxt.log("onItemLongClick(" + position + ")");
            return false;
        }
    };

    /**
     * 录音状态变化监听器
     */
    private AudioRecorderButton.RecordListener recorderStateListener = new AudioRecorderButton.RecordListener() {
        // The transition from Idle to Recodering starts a new recording, and every other
        // transition is handled as a stop. On a stop the file is deleted unless it came from
        // Recodering to Idle, the recorder's stop status is not -1, and the duration reaches the
        // button's minimum; only then is it uploaded. Returns -1 only when the start is abandoned
        // after startRecording returns more than 500, and 0 otherwise.
        @Override
        public int onStateChanged(final AudioRecorderButton recorderButton, RecorderState previousState, RecorderState currentState, final long recordTimeMillis) {
            RfCxt.log("onRecorderStateChanged(" + previousState + ", " + currentState + ", " + recordTimeMillis + ")");
            if (RecorderState.Idle == previousState && RecorderState.Recodering == currentState) {
                // 开始录音
                stopPlayback();
                // The recorder is created only here and then reused for later recordings, so the
                // stop branch below relies on a start having run first.
                if (recorder == null) {
                    recorder = new cn.quatarex.library.AudioRecoder.AudioRecorder();
                }
                try {
                    // Each recording gets a new file named after the current time; uploadRecording
                    // later reads the send time back from this name.
                    final File recordFile = newRecordFile();
                    // When startRecording returns more than 500, the button is stopped, the new
                    // file is removed, and -1 is returned so no stop handling runs for this
                    // attempt.
                    if (recorder.startRecording(recordFile, System.currentTimeMillis()) > 500) {
                        recordButton.stopRecording();
                        if (recordFile.exists()) {
                            recordFile.delete();
                        }
                        return -1;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // When starting fails with an exception, an error message is shown and the
                    // button is reset to its initial state; the listener still returns 0.
                    showTopMessage(TopMessage.Type.ERROR, R.string.GdActChatTitle, R.string.GdActChatErrToRecodering);
                    recorderButton.reset();
                }
            } else {
                // 结束录音， 包括超时，正常结束等
                int status = recorder.stopRecording();
                File recordFile = recorder.getOutputFile();
                RfCxt.log("status:" + status);
                // The stop did not come from an active recording, so whatever file the recorder
                // holds is discarded.
                if (RecorderState.Recodering != previousState) {
                    if (recordFile.exists()) {
                        recordFile.delete();
                    }
                } else if (status == -1) {
                    if (recordFile.exists()) {
                        recordFile.delete();
                    }
                } else {
                    // Only a return to Idle keeps the recording; a stop into any other state
                    // deletes the file.
                    if (RecorderState.Idle != currentState) {
                        if (recordFile.exists()) {
                            recordFile.delete();
                        }
                    } else {
                        // Whole seconds, truncated: 999 ms gives 0 and 1999 ms gives 1. With the
                        // minimum of 1 set in initView, anything under one second is discarded
                        // rather than uploaded.
                        int audioDuration = (int) (recordTimeMillis / 1000);
                        if (recorderButton.getMinInterval() > audioDuration) {
                            if (recordFile.exists()) {
                                recordFile.delete();
                            }
                        } else {
                            // 上传录音
                            uploadRecording();
                        }
                    }
                }
            }
            return 0;
        }
    };

    /**
     * 初始化下次文件路径名称
     *
     * @return 返回下次文件路径名称
     */
    private File newRecordFile() {
        // uploadRecording parses the part of this file name before the last dot with the pattern
        // yyyyMMddHHmmss. The name produced here and that pattern must therefore agree, or the
        // send time cannot be read back.
        return new File(ChatVoiceUtils.getWatchVoiceFilePath(context, RfCxt.DateUtil.formatFileName(new Date())));
    }

    /**
     * 上传录音文件
     */
    private void uploadRecording() {
        // The progress dialog stays up until the upload's error or result handler dismisses it.
        showProgress(getString(R.string.GdActChatTitle), getString(cn.quatarex.library.R.string.str_global_sending));
        String recordName = recorder.getOutputFile().getName();
        // The send time is taken from the recorded file's name rather than the clock at upload, so
        // it matches the moment recording started.
        final String sendTime = RfCxt.DateUtil.format(
                RfCxt.DateUtil.parse("yyyyMMddHHmmss",
                        recorder.getOutputFile().getName().substring(0, recordName.lastIndexOf("."))));
        // The duration is measured from the finished file, not from the button's timer. The same
        // value goes to the server and into the local item built on success.
        final long audioDuration = RfTools.getAudioDuration(recorder.getOutputFile());
        // The file goes up with the session token, both watch ids, the duration, the send time and
        // the Voice file type. The request runs on the io scheduler and its result is delivered on
        // the main thread. bindUntilEvent(DESTROY) drops the result if the screen is destroyed
        // first.
        RetrofitHelper.uploadWatchFile(recorder.getOutputFile(),
                SessionManager.getInstance(context).getToken(),
                SessionManager.getInstance(context).getWatchItem().WatchId(),
                SessionManager.getInstance(context).getWatchItem().Id(),
                audioDuration,
                sendTime,
                VoiceChatItem.FileType.Voice.ordinal())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber(context, false) {
                    @Override
                    protected void OnError(Throwable e) {
                        RfCxt.log(e.toString());
                        dismissProgress();
                    }

                    @Override
                    public void onNext(Object o) {
                        onResult((BaseResult<UploadResult>) o);
                    }

                    // Every outcome here has already closed the progress dialog. Each non-success
                    // code shows its own message, and only SUCCESS with a non-empty URL changes
                    // the list.
                    public void onResult(BaseResult<UploadResult> uploadResultBaseResult) {
                        dismissProgress();
                        if (uploadResultBaseResult == null)
                            return;
                        switch (uploadResultBaseResult.Code()) {
                            case SUCCESS:
                                String saveUrl = uploadResultBaseResult.Data().Url();
                                // An empty URL is treated as a failed upload. An error is shown,
                                // and the local file stays.
                                if (TextUtils.isEmpty(saveUrl)) {
                                    // 上传失败
                                    showTopMessage(TopMessage.Type.ERROR, R.string.GdActChatTitle, cn.quatarex.library.R.string.str_system_error);
                                } else {
                                    // 上传成功
                                    VoiceChatItem chatItem = new VoiceChatItem();
                                    String recordName = recorder.getOutputFile().getName();
                                    // The local path is rebuilt from the recorded file's name with
                                    // its extension stripped, through the same call newRecordFile
                                    // used.
                                    String fileName = recorder.getOutputFile().getName().substring(0, recordName.lastIndexOf("."));

                                    chatItem.SendId(SessionManager.getInstance(context).getUserConfig().UsrId()) // 发送者id
                                            .UserId(SessionManager.getInstance(context).getUserConfig().ServiceId()) // 业务员id
                                            .SendName(SessionManager.getInstance(context).getUserConfig().NickName()) // 发送者名称
                                            .SendHeader(SessionManager.getInstance(context).getUserConfig().HeaderIcon()) // 发送者头像
                                            .Audio(ChatVoiceUtils.getWatchVoiceFilePath(context, fileName)) // 录音文件
                                            .DevId(SessionManager.getInstance(context).getUserConfig().DefaultWatch()) // 设备id
                                            .SendTime(sendTime) // 发送时间
                                            .DurationMillis(audioDuration) // 录音时长
                                            .ChatType(VoiceChatItem.ChatType.OutGoing.ordinal()) // 发送类型
                                            .Readed(true) // 是否已读
                                            .Sending(false) // 是否正在发送
                                            .Playing(false) // 是否正在播放
                                            .Url(saveUrl) // 录音链接
                                            .VoiceFrom(VoiceChatItem.VoiceFrom.App.ordinal())
                                    ; // 录音来源
                                    // 播放发送成功音频
                                    SoundPlayer.getInstance().playSound(getApplicationContext(), R.raw.sent_message);
                                    // Item animation is switched on so the new message slides in;
                                    // playVoice and stopPlayback switch it off again for row
                                    // updates.
                                    setItemAnimationEnabled(true);
                                    // chatItems is still null when no page has loaded yet.
                                    if (null == chatItems)
                                        chatItems = new ArrayList<>();
                                    // The item goes into both chatItems and the adapter. The next
                                    // loaded page refills the adapter from chatItems, so a message
                                    // added only to the adapter would vanish then.
                                    chatItems.add(chatItem);
                                    chatAdapter.add(chatItem);
                                    chatAdapter.notifyDataSetChanged();
                                    // Scrolls to the last position, where the new message was
                                    // appended.
                                    chatList.scrollToPosition(chatAdapter.getCount() - 1);
                                }
                                break;
                            case DEVICE_BUSY:
                                // 设备忙
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActChatTitle, cn.quatarex.library.R.string.str_device_busy);
                                break;
                            case DEVICE_TIMEOUT:
                                // 设备超时无应答
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActChatTitle, cn.quatarex.library.R.string.str_device_timeout);
                                break;
                            // An expired token is handled by ChatVoiceUtils.showTokenTimeout and
                            // not by a top message.
                            case TOKEN_TIMEOUT:
                                // token 过期
                                ChatVoiceUtils.showTokenTimeout(context, getString(R.string.GdActChatTitle));
                                break;
                            default:
                                // 系统异常
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActChatTitle, cn.quatarex.library.R.string.str_system_error);
                                break;
                        }
                    }
                });
    }

    /**
     * 刷新监听器
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        // Pull to refresh loads the page anchored on the SendTime of item 0, the oldest message
        // held, with jumpToEnd false. When the adapter is empty there is no anchor, so the spinner
        // is stopped and nothing is requested.
        @Override
        public void onRefresh() {
            // The download counters restart here so the completion check in loadMessages compares
            // against this page only.
            downloadStarted = 0;
            cachedCount = 0;
            if (null == chatAdapter.getAllData() || chatAdapter.getAllData().size() <= 0) {
                chatList.setRefreshing(false);
            } else {
                loadMessages(chatAdapter.getAllData().get(0).SendTime(), false);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.act_watch_chat;
    }

    @Override
    protected View getLayoutView() {
        // Returns null; the screen is built from the layout id above.
        return null;
    }

    @Override
    protected void initParams() {
    }

    @Override
    protected void initData() {
        // Below Android M, record permission is granted at install, so it is taken as present
        // without a runtime check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 检查录音权限授权
            audioPermissionGranted = true;
        } else {
            // This is only a check here; when it fails, initView asks for the permission.
            audioPermissionGranted = AndPermission.hasPermission(this, Manifest.permission.RECORD_AUDIO);
        }
    }

    /**
     * Wires the list, record button and empty view in order, then asks for the microphone
     * permission if needed, and finally loads the newest page anchored at the current time with
     * jumpToEnd true.
     */
    @Override
    protected void initView() {
        chatList = findView(R.id.actGdChatEasyRecyclerView);
        recordButton = findView(R.id.actGdChatBtnRecode);
        emptyViewIcon = findView(R.id.actGdChatEmptyViewIv);
        emptyViewText = findView(R.id.actGdChatEmptyViewTv);
        // The action button gets an up-arrow icon but is hidden again a few lines below.
        getActionButton().setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_arrow_up).actionBarSize().colorRes(R.color.white));
        chatList.setAdapter(chatAdapter = new VoiceChatAdapter(this, DevType.ChildWatch));
        chatList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        chatList.getRecyclerView().setBackgroundResource(cn.quatarex.library.R.color.lightgray);
        // Items are spaced by a fully transparent 5 dp divider, which is not drawn after the last
        // item or around header and footer.
        chatList.addItemDecoration(new DividerDecoration(ContextCompat.getColor(getApplicationContext(), R.color.full_transparent), DisplayUtils.dp2px(getApplicationContext(), 5.0f))
                .setDrawLastItem(false)
                .setDrawHeaderFooter(false));
        chatList.setRefreshListener(refreshListener);
        getActionButton().setVisibility(View.GONE);
        recordButton.setRecordListener(recorderStateListener);
        // The minimum is compared in the stop branch with the duration in whole seconds, so a
        // recording must last at least one full second to be uploaded.
        recordButton.setMinInterval(1);
        recordButton.setMaxInterval(13);
        // The icon is sized from the view's width, which is 0 until layout. The listener waits for
        // a layout with a width, then removes itself so this runs once. Android before Jelly Bean
        // only has the older removeGlobalOnLayoutListener name.
        emptyViewIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (emptyViewIcon.getWidth() > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        emptyViewIcon.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        emptyViewIcon.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    IconDrawable drawable = new IconDrawable(getApplicationContext(), MaterialCommunityIcons.mdi_microphone_settings).colorRes(R.color.colorAccent).sizePx(emptyViewIcon.getWidth());
                    emptyViewIcon.setImageDrawable(drawable);
                }
            }
        });
        // Without the permission, recording would fail when it starts, so it is asked for as soon
        // as the views exist.
        if (!audioPermissionGranted) {
            // 请求录音权限
            requestRecordPermission();
        }

        chatAdapter.setOnItemClickListener(itemClickListener);
        chatAdapter.setOnItemLongClickListener(itemLongClickListener);
        // Launch loads the newest page by using now as the anchor and scrolls to the end.
        loadMessages(RfCxt.DateUtil.format(new Date()), true);
    }

    @Override
    protected void onBackAction() {
        // Leaves the screen with RESULT_FIRST_USER as the result code.
        finishAct(RESULT_FIRST_USER, true);
    }

    @Override
    protected void onActResume() {
    }

    /**
     * Playback is stopped whenever the screen is paused, so no voice goes on playing off screen.
     */
    @Override
    protected void onActPause() {
        // 停止播放
        stopPlayback();
    }

    @Override
    protected void onActStop() {
    }

    @Override
    protected void onActDestroy() {

    }

    @Override
    protected void onActRestart() {

    }

    @Override
    protected void onActStart() {

    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> permissions) {
        // 4096 is the request code used in requestRecordPermission; denials with any other code
        // are ignored.
        if (requestCode == 4096) {
            if (AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
                // When the user has chosen never to be asked again, they are sent to the system
                // settings. Its result returns as ReqCode.Setting and is rechecked in
                // onActResult. Cancel leaves the screen.
                AndPermission.defaultSettingDialog(this, RfCxt.ReqCode.Setting.ordinal()).setNegativeButton(R.string.str_global_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackAction();
                    }
                }).show();
            }
        }
    }

    @Override
    protected void onPermissionsGranted(int requestCode, List<String> permissions) {

    }

    @Override
    protected void onActResult(int requestCode, int resultCode, Intent intent) {
        // The request code is mapped back to a ReqCode by ordinal, the same ordinal that was
        // passed to the settings dialog in onPermissionsDenied.
        RfCxt.ReqCode reqCode = RfCxt.ReqCode.fromOrdinal(requestCode);
        RfCxt.log("onActResult(" + reqCode + ")");
        // On return from the system settings the permission is read again, since the user may have
        // granted it there.
        if (RfCxt.ReqCode.Setting == reqCode) {
            audioPermissionGranted = AndPermission.hasPermission(this, Manifest.permission.RECORD_AUDIO);
        }
    }

    @Override
    protected void onBusMessage(BusMessage busMessage) {
        // Two bus messages are handled: a tap on a voice, which toggles playback, and a new watch
        // voice message, which reloads the newest page.
        RfCxt.log(String.valueOf((busMessage.toJson())));
        // Tap handling, traced: with nothing started, the tapped voice plays. Tapping the voice
        // that is playing stops it. Tapping the same voice after it has finished starts it again.
        // Tapping a different voice stops the current one and plays the new one.
        if (RfBusMessageType.VOICE_BACK_GROUND_ON_CLICK == busMessage.getType()) {
            // 接收播放事件
            IntHolder position = (IntHolder) busMessage.getData();
            if (getCurrentChat() == null)
                playVoice(position);
            else {
                // whether the tapped item still plays, read before stopPlayback clears its flag
                boolean wasPlaying = chatAdapter.getItem(getCurrentChat().getValue()).Playing();
                stopPlayback();
                // currentChat is not cleared by stopPlayback, so it still names the previous voice
                // here.
                if (getCurrentChat().getValue() == position.getValue()) {
                    if (!wasPlaying) {
                        playVoice(position);
                    }
                } else {
                    playVoice(position);
                }
            }
        } else if (busMessage.getType() == RfBusMessageType.WATCH_VOICE_MESSAGE) {
            // 接收新的聊天信息通知
            if (null != chatAdapter) {
                // Ignored when chatAdapter is null, as it is before initView has set it.
                RfCxt.log("RfBusMessageType.VOICE_MESSAGE");
                RfCxt.log("Event:" + RfCxt.DateUtil.format(new Date()));
                // The counters restart so the completion check of the coming page counts from
                // zero.
                downloadStarted = 0;
                cachedCount = 0;
                if (null == chatItems) chatItems = new ArrayList<>();
                // The whole list is rebuilt from the newest messages, so the held items are
                // dropped first, and with them the voice playing and its place in the list.
                stopPlayback();
                setCurrentChat(null);
                chatItems.clear();
                // The refresh listener is attached again because loadMessages detaches it when a
                // page comes back empty.
                chatList.setRefreshListener(refreshListener);
                loadMessages(RfCxt.DateUtil.format(new Date()), true);
            }
        }
    }

    @Override
    protected boolean onCreateMenu(Menu menu) {
        // No menu is shown on this screen; the menu callbacks return false.
        return false;
    }

    @Override
    protected boolean onPrepareMenu(Menu menu, boolean menuVisible) {
        return false;
    }

    @Override
    protected boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        // No handler messages are used by this screen.
        return false;
    }

    @Override
    protected void onNetworkChanged(boolean connected) {
    }

    /**
     * 请求录音权限
     */
    private void requestRecordPermission() {
        // The request code must stay equal to the one checked in onPermissionsDenied.
        AndPermission.with(this)
                .requestCode(4096)
                .permission(Manifest.permission.RECORD_AUDIO)
                .rationale(new RationaleListener() {
                    // Shown when the system reports that an explanation is due before asking
                    // again. Cancel leaves the screen, since recording cannot work without the
                    // permission.
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        // 录音权限被禁止，重新去授权
                        AndPermission.rationaleDialog(context, rationale).setNegativeButton(R.string.str_global_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onBackAction();
                            }
                        }).show();
                    }
                })
                .callback(this)
                .start();
    }

    /**
     * 停止播放
     */
    private void stopPlayback() {
        // Animation is turned off first so the row update below does not replay the slide-in
        // animation.
        setItemAnimationEnabled(false);
        SoundPlayer.getInstance().stopMedia();
        // currentChat is left in place after stopping, because onBusMessage compares the next tap
        // against it.
        if (null != getCurrentChat()) {
            // The item is looked up by its stored position, which loadMessages shifts whenever a
            // page is put in front.
            VoiceChatItem chatItem = chatAdapter.getItem(getCurrentChat().getValue());
            if (chatItem.Playing()) {
                SoundPlayer.getInstance().stopMedia();
                chatItem.Playing(false);
                chatAdapter.update(chatItem, getCurrentChat().getValue());
            }
        }
    }

    /**
     * currentChat is null until the first voice is started and again after a new-message reload.
     */
    private IntHolder getCurrentChat() {
        return currentChat;
    }
    private GdActWatchChat setCurrentChat(IntHolder value) {
        currentChat = value;
        return this;
    }

    /**
     * 加载对话消息
     *
     * @param sendTime       时间
     * @param jumpToEnd      是否跳到最后
     */
    private void loadMessages(String sendTime, final boolean jumpToEnd) {
        // The progress dialog is dismissed in every handled result code and on error. sendTime is
        // the anchor of the page requested, and jumpToEnd tells whether the held items are
        // replaced and the list scrolled to the end, or the page is put in front of them.
        showProgress(getToolbar().getTitle().toString(), context.getString(R.string.str_net_request), true, null);
        RetrofitHelper.createApi(WatchQueryApi.class)
                .getChat(SessionManager.getInstance(context).getToken(),
                        SessionManager.getInstance(context).getWatchItem().Id(),
                        SessionManager.getInstance(context).getWatchItem().WatchId(),
                        sendTime)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber(context, false) {
                    @Override
                    protected void OnError(Throwable e) {
                        dismissProgress();
                        RfCxt.log(e.toString());
                    }

                    @Override
                    public void onNext(Object o) {
                        onResult((BaseResult<List<VoiceChatItem>>) o);
                    }

                    public void onResult(BaseResult<List<VoiceChatItem>> listBaseResult) {
                        if (listBaseResult == null)
                            return;
                        switch (listBaseResult.Code()) {
                            case SUCCESS:
                                final List<VoiceChatItem> voiceChatItems = listBaseResult.Data();
                                // An empty or missing page means there is nothing more to load.
                                // The refresh listener is detached so pulling no longer requests,
                                // until a new-message event attaches it again.
                                if (null != voiceChatItems && voiceChatItems.size() > 0) {
                                    if (null == chatItems) chatItems = new ArrayList<>();
                                    // A load from now replaces what is held, also when two
                                    // new-message reloads overlap.
                                    if (jumpToEnd) chatItems.clear();
                                    // The page is reversed and then put in front of the held
                                    // items. A page [B, A] in front of held [C, D] gives [A, B, C,
                                    // D], so the oldest message sits at position 0 and onRefresh
                                    // can use it as the next anchor.
                                    Collections.reverse(voiceChatItems);
                                    chatItems.addAll(0, voiceChatItems);
                                    // the voice playing moves down by the page put before it
                                    if (null != getCurrentChat())
                                        setCurrentChat(new IntHolder(getCurrentChat().getValue() + voiceChatItems.size()));
                                    // size counts every item on the page. An item with an empty Url
                                    // has no file to wait for and counts as cached, so the completion
                                    // check below can reach size.
                                    final int size = voiceChatItems.size();
                                    // Each item with a URL maps to a local file named from its
                                    // SendTime, which is parsed as yyyy-MM-dd HH:mm:ss and
                                    // reformatted the same way newRecordFile names recordings. A
                                    // voice sent from this app is therefore found already on disk.
                                    for (VoiceChatItem item : voiceChatItems) {
                                        if (!TextUtils.isEmpty(item.Url())) {
                                            String fileName = RfCxt.DateUtil.formatFileName(RfCxt.DateUtil.parse("yyyy-MM-dd HH:mm:ss", item.SendTime()));
                                            final String path = ChatVoiceUtils.getWatchVoiceFilePath(context, fileName);
                                            final File localFile = new File(path);
                                            if (localFile.exists()) {
                                                cachedCount++;
                                            } else {
                                                // 开始下载文件
                                                RetrofitHelper.downloadFile(RetrofitHelper.URL_DOWNLOAD + item.Url())
                                                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .subscribeOn(Schedulers.io())
                                                        .subscribe(new BaseSubscriber(context, false) {
                                                            @Override
                                                            protected void OnError(Throwable e) {
                                                                dismissProgress();
                                                                RfCxt.log(e.toString());
                                                            }

                                                            @Override
                                                            public void onNext(Object o) {
                                                                onResult((ResponseBody) o);
                                                            }

                                                            public void onResult(ResponseBody body) {
                                                                // Counted when the response arrives, before the file
                                                                // is written.
                                                                downloadStarted++;
                                                                // 下载文件
                                                                FileUtils.writeResponseBodyToDisk(body, localFile, new CallBack() {
                                                                    @Override
                                                                    public void Success() {
                                                                        runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                RfCxt.log("runOnUiThread-------->size");
                                                                                // Worked example: a page of 5 with 2 files already
                                                                                // present gives cachedCount 2. After the third
                                                                                // download writes, 3 + 2 equals 5, so the page items
                                                                                // are initialized again and the adapter is refilled
                                                                                // from chatItems. With nothing to download, this
                                                                                // check never runs and only the rebuild below
                                                                                // applies.
                                                                                if (downloadStarted + cachedCount == size) {
                                                                                    RfCxt.log("runOnUiThread-------->"
                                                                                            + chatItems.size());
                                                                                    dismissProgress();
                                                                                    // Only this page's items are initialized again, now
                                                                                    // that their files are on disk.
                                                                                    for (VoiceChatItem item : voiceChatItems) {
                                                                                        item.initializeItem(context, DevType.ChildWatch);
                                                                                    }
                                                                                    chatAdapter.clear();
                                                                                    chatAdapter.addAll(chatItems);
                                                                                }
                                                                            }
                                                                        });
                                                                    }
                                                                });
                                                            }
                                                        });
                                            }
                                        } else {
                                            cachedCount++;
                                        }
                                    }
                                    // The list is built at once from what is held, without waiting
                                    // for downloads; the download callback above rebuilds it again
                                    // once every file is present.
                                    for (VoiceChatItem item : voiceChatItems) {
                                        item.initializeItem(context, DevType.ChildWatch);
                                    }
                                    // The adapter is cleared and refilled from chatItems, which is
                                    // the list the adapter always shows after a load.
                                    chatAdapter.clear();
                                    chatAdapter.addAll(chatItems);
                                    // A launch or reload scrolls to the newest message. After
                                    // pulling in older ones, a page of 20 or more scrolls to
                                    // position 20, and a shorter page scrolls to the top. For a
                                    // page of 20, position 20 is the first message that was
                                    // already shown; a page of 8 scrolls to 0.
                                    if (jumpToEnd) {
                                        chatList.scrollToPosition(chatItems.size() - 1);
                                    } else {
                                        if (voiceChatItems.size() < 20) {
                                            chatList.scrollToPosition(0);
                                        } else {
                                            chatList.scrollToPosition(20);
                                        }
                                    }
                                    dismissProgress();
                                } else {
                                    // 没有更多数据
                                    chatList.setRefreshListener(null);
                                    dismissProgress();
                                }
                                break;
                            case DEVICE_TIMEOUT:
                                dismissProgress();
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActChatTitle, cn.quatarex.library.R.string.str_device_timeout);
                                break;
                            case TOKEN_TIMEOUT:
                                dismissProgress();
                                ChatVoiceUtils.showTokenTimeout(context, getString(R.string.GdActChatTitle));
                                break;
                            default:
                                dismissProgress();
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActChatTitle, cn.quatarex.library.R.string.str_system_error);
                                break;
                        }
                    }
                });
    }

    /**
     * 播放语音
     *
     * @param position 被点击语音的位置
     */
    private void playVoice(IntHolder position) {
        // Animation is off so marking the row does not animate it.
        setItemAnimationEnabled(false);
        final VoiceChatItem chatItem = chatAdapter.getItem(position.getValue());
        chatItem.Playing(true);
        // The row is marked as playing before the media starts; every failure path below calls
        // stopPlayback, which clears the mark again.
        chatAdapter.update(chatItem, position.getValue());
        setCurrentChat(position);
        // Audio is the local file path set when the item was built or initialized, not the server
        // URL.
        String playPath = chatItem.Audio();
        // Playback happens only when the local file exists; without it the flag is cleared again.
        if (FileUtils.exists(playPath)) {
            try {
                // When playback finishes, the same stopPlayback clears the row's flag, so the next
                // tap on it starts it again.
                SoundPlayer.getInstance().playMedia(playPath, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopPlayback();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                stopPlayback();
            }
        } else {
            stopPlayback();
        }
    }

    /**
     * true installs a fresh SlideInUpAnimator with 1000 ms add and remove durations; false removes
     * the animator so row updates change without animation.
     */
    private void setItemAnimationEnabled(boolean state) {
        chatList.setItemAnimator(state ? new SlideInUpAnimator() : null);
        if (state) {
            chatList.getItemAnimator().setAddDuration(1000);
            chatList.getItemAnimator().setRemoveDuration(1000);
        }
    }

    /**
     * 已开始下载的文件数量
     */
    private int downloadStarted = 0;
    /**
     * 缓存文件数量
     */
    private int cachedCount = 0;
}
