/*
 * Runs a voice chat screen for the lock held in the session: it pages chat history from a server
 * API, downloads missing voice files to local storage, records clips with a hold-to-talk button
 * and uploads them, and plays one clip at a time. History goes through loadChatHistory, which
 * prepends each page to chatItems and rebuilds the adapter from that list. Pull-to-refresh asks
 * for the page before the oldest held item, while initView and an incoming VOICE_MESSAGE bus event
 * reload from the current time. Playback state is shared through playingItem, an adapter index set
 * by playVoice and read by stopPlaying and onBusMessage, so any insert before it must shift it.
 * Recording starts and ends in recorderListener, which hands finished clips to uploadRecording,
 * and a successful upload appends an outgoing item to both chatItems and the adapter.
 */
package cn.quatarex.gdog.View.Lock;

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
import cn.quatarex.gdog.Net.api.UserDoorApi;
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
 * Extends RfCompatAct and fills in its hooks (initData, initView, onAct*, onBusMessage, menu and
 * permission callbacks); many of them are left empty or simply return false.
 */
public class GdActChat extends RfCompatAct {

    private EasyRecyclerView recyclerView;
    private AudioRecorderButton recordButton;
    private AppCompatImageView emptyImage;
    private IconTextView emptyText;
    private VoiceChatAdapter adapter;
    /**
     * Created on the first press of the record button and reused after that; uploadRecording reads
     * its output file, so an upload must follow a recording.
     */
    private AudioRecorder recorder;
    /**
     * Set in initData from the OS version and the runtime grant, and read again in onActResult;
     * initView uses it only to decide whether to ask for RECORD_AUDIO.
     */
    private boolean hasPermission;
    /**
     * Source list the adapter is rebuilt from after each history page, top to bottom as shown:
     * each page is inserted at index 0 and uploads are appended at the end. Created lazily, so it
     * is null until the first load, upload or reload.
     */
    private List<VoiceChatItem> chatItems;
    /**
     * Adapter position of the last voice started by playVoice; null means nothing has been played
     * since the last reload.
     */
    private IntHolder playingItem;

    /**
     * Item taps are only logged; playback is started from VOICE_BACK_GROUND_ON_CLICK bus messages
     * handled in onBusMessage.
     */
    private RecyclerEvents.OnItemClickListener onItemClickListener = new RecyclerEvents.OnItemClickListener() {

        @Override
        public void onItemClick(BaseViewHolder holder, int position) {
            RfCxt.log(new String[]{"onItemClick(" + position + ")"});
        }
    };

    /**
     * Returns false, so the long press is reported as not consumed.
     */
    private RecyclerEvents.OnItemLongClickListener onItemLongClickListener = new RecyclerEvents.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(BaseViewHolder holder, int position) {
            RfCxt.log(new String[]{"onItemLongClick(" + position + ")"});

            return false;
        }
    };


    /**
     * Receives every state change of the record button. The Idle to Recodering change starts a new
     * file, and every other change stops the recorder and then decides whether to keep and upload
     * the clip. The int returned goes back to the button; only a startRecording result above 500
     * returns -1.
     */
    private AudioRecorderButton.RecordListener recorderListener = new AudioRecorderButton.RecordListener() {
        @Override
        public int onStateChanged(AudioRecorderButton button, RecorderState oldState, RecorderState newState, long recordTime) {
            RfCxt.log(new String[]{"onRecorderStateChanged(" + oldState + ", " + newState + ", " + recordTime + ")"});
            if (RecorderState.Idle == oldState && RecorderState.Recodering == newState) {
                // Any voice in progress is stopped and its row's playing flag cleared before the
                // microphone is opened.
                stopPlaying();
                if (recorder == null) {
                    recorder = new AudioRecorder();
                }
                try {
                    File file = createAudioFile();
                    // startRecording gets the new file and the current time. A returned value
                    // above 500 stops the button, deletes the file and returns -1 at once.
                    long duration = recorder.startRecording(file, System.currentTimeMillis());
                    if (duration > 500) {
                        recordButton.stopRecording();
                        if (file.exists()) file.delete();
                        return -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure to create or start recording shows an error and resets the button;
                    // no file is uploaded.
                    showTopMessage(TopMessage.Type.ERROR, R.string.GdActChatTitle, R.string.GdActChatErrToRecodering);
                    button.reset();
                }

            } else {
                // Every change other than Idle to Recodering lands here, so the recorder is
                // stopped first and the clip is judged afterwards.
                int status = recorder.stopRecording();
                File file = recorder.getOutputFile();
                RfCxt.log(new String[]{"status:" + status});

                // Only a change out of Recodering can yield a clip; any other change deletes the
                // file.
                if (RecorderState.Recodering != oldState) {
                    if (file.exists()) file.delete();
                    return 0;
                }
                // A stop status of -1 deletes the file.
                if (status == -1) {
                    if (file.exists()) file.delete();
                    return 0;
                }
                // Only a return to Idle keeps the clip; any other target state drops it.
                if (RecorderState.Idle != newState) {
                    if (file.exists()) file.delete();
                    return 0;
                }
                // recordTime is in milliseconds and is truncated to whole seconds. With the
                // minimum of 1 set in initView, 1999 ms gives 1 and is kept, while 999 ms gives 0
                // and the file is deleted.
                int duration = (int) (recordTime / 1000);
                if (button.getMinInterval() > duration) {
                    if (file.exists()) file.delete();
                    return 0;
                }
                // Reached only when all four checks pass; the file left in the recorder is the one
                // uploaded.
                uploadRecording();
            }
            return 0;
        }
    };

    /**
     * Pull-to-refresh passes the SendTime of the first held item as the cursor, so the server
     * returns the page before it. lastPosition is false, so the held items are kept and the page
     * is prepended. With nothing held, it only stops the spinner.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            downloadCount = 0;
            cachedCount = 0;
            if (adapter.getAllData() != null && adapter.getAllData().size() > 0) {
                loadChatHistory(adapter.getAllData().get(0).SendTime(), false);
            } else {
                recyclerView.setRefreshing(false);
            }
        }
    };

    /**
     * Stops the shared SoundPlayer and, if the row at playingItem is flagged as playing, clears
     * the flag and updates that row. The animator is removed first, so the row update is not
     * animated. playingItem itself stays set, as setPlayingItem notes.
     */
    private void stopPlaying() {
        updateItemAnimator(false);
        SoundPlayer.getInstance().stopMedia();
        if (getPlayingItem() != null) {
            // playingItem must still point inside the adapter: loadChatHistory shifts it when a
            // page is inserted before it, and onBusMessage clears it on a reload.
            VoiceChatItem oldItem = adapter.getItem(getPlayingItem().getValue());

            if (oldItem.Playing()) {
                SoundPlayer.getInstance().stopMedia();
                oldItem.Playing(false);
                adapter.update(oldItem, getPlayingItem().getValue());
            }
        }
    }

    /**
     * Names the file after the current time via formatFileName. uploadRecording later parses that
     * name back with the yyyyMMddHHmmss pattern, and loadChatHistory builds cache paths the same
     * way, so these formats must agree.
     */
    private File createAudioFile() {
        return new File(ChatVoiceUtils.getVoiceFilePath(context, RfCxt.DateUtil.formatFileName(new Date())));
    }

    /**
     * Sends the recorder's output file with the session token, both lock ids, the duration, the
     * send time and the Voice file type. On SUCCESS with a URL it appends an outgoing,
     * already-read item that points at the local file. The progress dialog is closed on every
     * result and on error.
     */
    private void uploadRecording() {
        showProgress(getString(R.string.GdActChatTitle), getString(cn.quatarex.library.R.string.str_global_sending));
        String name = recorder.getOutputFile().getName();
        // The send time comes from the file's base name without extension. That name is parsed
        // with yyyyMMddHHmmss and formatted again with RfCxt.DateUtil.format, the same formatter
        // that supplies history cursors.
        final String sendTime = RfCxt.DateUtil.format(RfCxt.DateUtil.parse("yyyyMMddHHmmss", recorder.getOutputFile().getName().substring(0, name.lastIndexOf("."))));
        // The duration is read from the file itself, not from the button's recordTime.
        final long duration = RfTools.getAudioDuration(recorder.getOutputFile());

        // bindUntilEvent(DESTROY) ends the subscription when the activity is destroyed. The upload
        // runs on the io scheduler and its result arrives on the main thread.
        RetrofitHelper.uploadFile(
                recorder.getOutputFile(),
                SessionManager.getInstance(context).getToken(),
                SessionManager.getInstance(context).getLockItem().DoorLockId(),
                SessionManager.getInstance(context).getLockItem().LockId(),
                duration,
                sendTime,
                VoiceChatItem.FileType.Voice.ordinal())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResult<UploadResult>>(context, false) {
                    @Override
                    public void onNext(BaseResult<UploadResult> result) {
                        dismissProgress();
                        // A null result changes nothing beyond the dismissed dialog.
                        if (result != null) {
                            switch (result.Code()) {
                                case SUCCESS:

                                    String url = result.Data().Url();

                                    // A SUCCESS reply with an empty URL adds no item.
                                    if (!TextUtils.isEmpty(url)) {
                                        VoiceChatItem item = new VoiceChatItem();
                                        String name = recorder.getOutputFile().getName();
                                        // The Audio path is rebuilt by passing the base name to
                                        // getVoiceFilePath, the same helper createAudioFile and
                                        // the history cache check use.
                                        String baseName = recorder.getOutputFile().getName().substring(0, name.lastIndexOf("."));
                                        item.SendId(SessionManager.getInstance(context).getUserConfig().UsrId())
                                                .UserId(SessionManager.getInstance(context).getUserConfig().ServiceId())
                                                .SendName(SessionManager.getInstance(context).getUserConfig().NickName())
                                                .SendHeader(SessionManager.getInstance(context).getUserConfig().HeaderIcon())
                                                .Audio(ChatVoiceUtils.getVoiceFilePath(context, baseName))
                                                .DevId(SessionManager.getInstance(context).getUserConfig().DefaultLock())
                                                .SendTime(sendTime)
                                                .DurationMillis(duration)
                                                .ChatType(VoiceChatItem.ChatType.OutGoing.ordinal())
                                                .Readed(true)
                                                .Sending(false)
                                                .Playing(false)
                                                .Url(url)
                                                .VoiceFrom(VoiceChatItem.VoiceFrom.App.ordinal());
                                        SoundPlayer.getInstance().playSound(getApplicationContext(), R.raw.sent_message);
                                        // The item animator is switched on just for this insert,
                                        // so the new row slides in; stopPlaying and playVoice turn
                                        // it off again.
                                        updateItemAnimator(true);

                                        // The item goes into both chatItems and the adapter, so
                                        // the next rebuild from chatItems keeps it.
                                        if (chatItems == null) chatItems = new ArrayList<>();
                                        chatItems.add(item);
                                        adapter.add(item);
                                        adapter.notifyDataSetChanged();
                                        // Scrolls to the new last row, which is the uploaded
                                        // message.
                                        recyclerView.scrollToPosition(adapter.getCount() - 1);
                                    }
                                    break;
                                case DEVICE_BUSY:
                                    showTopMessage(TopMessage.Type.ERROR, R.string.GdActChatTitle, cn.quatarex.library.R.string.str_device_busy);
                                    break;
                                case DEVICE_TIMEOUT:
                                    showTopMessage(TopMessage.Type.ERROR, R.string.GdActChatTitle, cn.quatarex.library.R.string.str_device_timeout);
                                    break;
                                case TOKEN_TIMEOUT://接口调用凭证过期 Token过期
                                    ChatVoiceUtils.showTokenTimeout(context, getString(R.string.GdActChatTitle));
                                    break;
                                default:
                                    showTopMessage(TopMessage.Type.ERROR, R.string.GdActChatTitle, cn.quatarex.library.R.string.str_system_error);
                                    break;

                            }
                        }
                    }

                    @Override
                    protected void OnError(Throwable e) {
                        // Errors are only logged and the dialog closed; the recorded file stays on
                        // disk and nothing is added to the list.
                        RfCxt.log(new String[]{e.toString()});
                        dismissProgress();
                    }
                });
    }

    /**
     * Returns this so the call can be chained.
     */
    private GdActChat setPlayingItem(IntHolder holder) {
        // The playing index is kept after playback stops. From then on getPlayingItem() is
        // non-null until a new-message reload drops the list.
        this.playingItem = holder;
        return this;
    }

    /**
     * Number of voice files from the current history page that were downloaded.
     */
    private int downloadCount = 0;
    /**
     * Number of items from the current page whose file was already on disk or that had no URL.
     */
    private int cachedCount = 0;

    /**
     * Fetches the page of chat items before sendTime for the session's lock. lastPosition true
     * means a load from now: held items are replaced and the view scrolls to the end. false means
     * an older page is prepended and the view scrolls near the join. The adapter is rebuilt from
     * chatItems right away, and again from a download callback once the page's missing files are
     * on disk.
     */
    private void loadChatHistory(final String sendTime, final boolean lastPosition) {
        showProgress(getToolbar().getTitle().toString(),
                context.getString(R.string.str_net_request), true, null);

        RetrofitHelper.createApi(UserDoorApi.class)
                .getChat(SessionManager.getInstance(context).getToken(),
                        SessionManager.getInstance(context).getLockItem().LockId(),
                        SessionManager.getInstance(context).getLockItem().DoorLockId(),
                        sendTime)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResult<List<VoiceChatItem>>>(context, false) {
                    @Override
                    protected void OnError(Throwable e) {
                        dismissProgress();
                        RfCxt.log(new String[]{e.toString()});
                    }

                    @Override
                    public void onNext(BaseResult<List<VoiceChatItem>> result) {
                        if (result != null) {
                            switch (result.Code()) {
                                case SUCCESS:
                                    final List<VoiceChatItem> list = result.Data();
                                    if (list != null && list.size() > 0) {
                                        if (chatItems == null) chatItems = new ArrayList<>();
                                        // A load from now replaces what is held, also when two
                                        // new-message reloads overlap.
                                        if (lastPosition) chatItems.clear();
                                        // The page is reversed before it is prepended: a reply [c,
                                        // b, a] ahead of held [d] gives [a, b, c, d].
                                        Collections.reverse(list);
                                        chatItems.addAll(0, list);
                                        // the voice playing moves down by the page put before it
                                        if (null != getPlayingItem())
                                            setPlayingItem(new IntHolder(getPlayingItem().getValue() + list.size()));

                                        // size is captured for the completion check inside the
                                        // download callbacks.
                                        final int size = list.size();
                                        for (VoiceChatItem item : list) {
                                            if (!TextUtils.isEmpty(item.Url())) {
                                                String voiceFilePath = ChatVoiceUtils.getVoiceFilePath(context,
                                                        RfCxt.DateUtil.formatFileName(RfCxt.DateUtil.parse("yyyy-MM-dd HH:mm:ss", item.SendTime())));
                                                final File file = new File(voiceFilePath);
                                                if (file.exists()) {//文件存在缓存,不需要继续下载
                                                    cachedCount++;
                                                } else {
                                                    // Each missing file gets its own download,
                                                    // subscribed separately on the io scheduler, so the
                                                    // downloads can finish in any order.
                                                    RetrofitHelper.downloadFile(RetrofitHelper.URL_DOWNLOAD + item.Url())
                                                            .compose(bindUntilEvent(ActivityEvent.DESTROY))
                                                            .observeOn(AndroidSchedulers.mainThread())
                                                            .subscribeOn(Schedulers.io())
                                                            .subscribe(new BaseSubscriber<ResponseBody>(context, false) {
                                                                @Override
                                                                public void onNext(ResponseBody body) {
                                                                    // Counted when the body arrives, before it is
                                                                    // written; the completion check below runs only in
                                                                    // the write's Success callback.
                                                                    downloadCount++;
                                                                    // The adapter work from the write callback is posted
                                                                    // with runOnUiThread.
                                                                    FileUtils.writeResponseBodyToDisk(body, file, new CallBack() {
                                                                        @Override
                                                                        public void Success() {
                                                                            runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    RfCxt.log(new String[]{"runOnUiThread-------->size"});
                                                                                    // Each item bumps cachedCount (also one with no URL)
                                                                                    // or downloadCount. The adapter is rebuilt again once
                                                                                    // those together reach the page size. Both counters
                                                                                    // are reset before every load, so they only count
                                                                                    // the current page.
                                                                                    if (downloadCount + cachedCount == size) {
                                                                                        RfCxt.log(new String[]{"runOnUiThread-------->" + chatItems.size()});
                                                                                        dismissProgress();
                                                                                        // When the whole page is accounted for, the page's
                                                                                        // items are initialised again and the adapter is
                                                                                        // rebuilt from the full chatItems list.
                                                                                        for (VoiceChatItem item : list) {
                                                                                            item.initializeItem(context, DevType.Lock);
                                                                                        }
                                                                                        adapter.clear();
                                                                                        adapter.addAll(chatItems);

                                                                                    }
                                                                                }
                                                                            });
                                                                        }
                                                                    });
                                                                }

                                                                @Override
                                                                protected void OnError(Throwable e) {
                                                                    // A failed download only logs and closes the dialog;
                                                                    // it is added to neither counter.
                                                                    dismissProgress();
                                                                    RfCxt.log(new String[]{e.toString()});
                                                                }
                                                            });
                                                }
                                            } else {
                                                // nothing to fetch: counts as cached
                                                cachedCount++;
                                            }
                                        }

                                        // This first rebuild runs right after the downloads are
                                        // started, so rows appear before any missing files arrive.
                                        for (VoiceChatItem item : list) {
                                            item.initializeItem(context, DevType.Lock);
                                        }
                                        adapter.clear();
                                        adapter.addAll(chatItems);

                                        // A load from now scrolls to the last item. For an older
                                        // page, one of 20 or more items scrolls to position 20,
                                        // and a shorter page, say 7 items, scrolls to 0.
                                        if (lastPosition) {
                                            recyclerView.scrollToPosition(chatItems.size() - 1);
                                        } else {
                                            if (list.size() < 20) {
                                                recyclerView.scrollToPosition(0);
                                            } else {
                                                recyclerView.scrollToPosition(20);
                                            }
                                        }
                                    } else {
                                        // An empty or null page removes the refresh listener,
                                        // since no older history remains; onBusMessage puts it
                                        // back.
                                        recyclerView.setRefreshListener(null);
                                    }

                                    // Closed here even while downloads from this page may still be
                                    // running.
                                    dismissProgress();
                                    break;
                                case DEVICE_TIMEOUT:
                                    dismissProgress();
                                    showTopMessage(TopMessage.Type.ERROR, R.string.GdActChatTitle, cn.quatarex.library.R.string.str_device_timeout);
                                    break;
                                case TOKEN_TIMEOUT://接口调用凭证过期 Token过期
                                    dismissProgress();
                                    ChatVoiceUtils.showTokenTimeout(context, getString(R.string.GdActChatTitle));
                                    break;
                                default:
                                    dismissProgress();
                                    showTopMessage(TopMessage.Type.ERROR, R.string.GdActChatTitle, cn.quatarex.library.R.string.str_system_error);
                                    break;

                            }
                        }
                    }
                });
    }

    /**
     * Marks the row at holder as playing, records it in playingItem and plays its Audio file
     * through SoundPlayer. On completion, or on an IOException while starting, stopPlaying clears
     * the flag again.
     */
    private void playVoice(IntHolder holder) {
        updateItemAnimator(false);
        VoiceChatItem newItem = adapter.getItem(holder.getValue());
        newItem.Playing(true);
        adapter.update(newItem, holder.getValue());
        setPlayingItem(holder);
        final String audio = newItem.Audio();

        if (FileUtils.exists(audio)) {
            try {
                SoundPlayer.getInstance().playMedia(audio, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        stopPlaying();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                stopPlaying();
            }
        }
    }

    /**
     * true installs a SlideInUpAnimator with 1000 ms add and remove durations; false removes the
     * animator, so row changes apply without animation.
     */
    private void updateItemAnimator(boolean change) {
        recyclerView.setItemAnimator(change ? new SlideInUpAnimator() : null);
        if (change) {
            recyclerView.getItemAnimator().setAddDuration(1000);
            recyclerView.getItemAnimator().setRemoveDuration(1000);
        }
    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> deniedPermissions) {
        // 4096 is the request code used in requestRecordPermission. Only a permanent denial opens
        // the system settings dialog. Coming back from it reaches onActResult with the
        // Setting request code.
        if (requestCode == 4096 && AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            // 显示用户设置页面，参数是请求码，用户设置回来回调Activity的onActivityResult()方法。
            AndPermission.defaultSettingDialog(this, RfCxt.ReqCode.Setting.ordinal())
                    .setNegativeButton(R.string.str_global_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onBackAction();
                        }
                    }).show();
        }

    }

    /**
     * Request code 4096 ties this request to the check in onPermissionsDenied. Cancelling the
     * rationale dialog leaves the screen through onBackAction.
     */
    private void requestRecordPermission() {
        AndPermission.with(this).requestCode(4096).permission(Manifest.permission.RECORD_AUDIO).rationale(new RationaleListener() {
            @Override
            public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                AndPermission.rationaleDialog(context, rationale).setNegativeButton(R.string.str_global_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackAction();
                    }
                }).show();
            }
        }).callback(this).start();
    }

    /**
     * Handles two bus events: a voice row click, which toggles or switches playback, and an
     * incoming voice message, which reloads the history.
     */
    @Override
    protected void onBusMessage(BusMessage message) {
        RfCxt.log(new String[]{String.valueOf(message.toJson())});
        if (RfBusMessageType.VOICE_BACK_GROUND_ON_CLICK == message.getType()) {
            // The message data is an IntHolder with the clicked adapter position.
            IntHolder holder = (IntHolder) message.getData();
            if (getPlayingItem() == null) {
                playVoice(holder);
            } else {
                // whether the last item still plays, read before stopPlaying clears its flag
                boolean wasPlaying = adapter.getItem(getPlayingItem().getValue()).Playing();
                stopPlaying();
                // For the same row, playback restarts only if it had already ended, so a second
                // click on a playing voice stops it. For example, with 3 playing, a click on 3
                // stops it and leaves it stopped, while a click on 5 stops 3 and plays 5.
                if (getPlayingItem().getValue() == holder.getValue()) {
                    if (!wasPlaying) {
                        playVoice(holder);
                    }
                } else {
                    playVoice(holder);
                }
            }
        } else if (message.getType() == RfBusMessageType.VOICE_MESSAGE && adapter != null) {
            RfCxt.log(new String[]{"RfBusMessageType.VOICE_MESSAGE"});
            RfCxt.log(new String[]{"Event:" + RfCxt.DateUtil.format(new Date())});
            downloadCount = 0;
            cachedCount = 0;
            // A new incoming message triggers a reload of the whole history from the current time.
            // Earlier pages are dropped, and pull-to-refresh is enabled again in case an empty
            // page removed it. The voice playing and its place in the list go with them.
            stopPlaying();
            setPlayingItem(null);
            if (chatItems == null) chatItems = new ArrayList<>();
            chatItems.clear();
            recyclerView.setRefreshListener(refreshListener);
            loadChatHistory(RfCxt.DateUtil.format(new Date()), true);

        }
    }

    /**
     * Returns false for every handler message.
     */
    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_chat;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void initParams() {

    }

    /**
     * Below Android M, runtime permissions do not apply, so recording counts as allowed.
     */
    @Override
    protected void initData() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            hasPermission = true;
        } else {
            hasPermission = AndPermission.hasPermission(this, new String[]{Manifest.permission.RECORD_AUDIO});
        }
    }


    @Override
    protected void initView() {
        recyclerView = findView(R.id.actGdChatEasyRecyclerView);
        recordButton = findView(R.id.actGdChatBtnRecode);
        emptyImage = findView(R.id.actGdChatEmptyViewIv);
        emptyText = findView(R.id.actGdChatEmptyViewTv);

        // The action button gets an up-arrow icon but is hidden a few lines below.
        getActionButton().setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_arrow_up)
                .actionBarSize()
                .colorRes(R.color.white));

        // The adapter is created here; refreshListener and the click handling in onBusMessage use
        // it without a null check.
        recyclerView.setAdapter(adapter = new VoiceChatAdapter(this, DevType.Lock));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.getRecyclerView().setBackgroundResource(cn.quatarex.library.R.color.lightgray);
        /** 列表项之间添加5dp的透明分隔线*/
        recyclerView.addItemDecoration(new DividerDecoration(
                ContextCompat.getColor(
                        getApplicationContext(),
                        R.color.full_transparent),
                DisplayUtils.dp2px(getApplicationContext(), 5)
        ).setDrawLastItem(false).setDrawHeaderFooter(false));
        recyclerView.setRefreshListener(refreshListener);
        getActionButton().setVisibility(View.GONE);
        recordButton.setRecordListener(recorderListener);
        // The minimum of 1 is compared with whole seconds in recorderListener; shorter clips are
        // deleted instead of uploaded.
        recordButton.setMinInterval(1);
        recordButton.setMaxInterval(13);
        // The microphone icon is sized to the image's width, which is known only after layout. The
        // listener waits for a non-zero width and removes itself, using the method name that
        // changed at JELLY_BEAN.
        emptyImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int viewWidth = emptyImage.getWidth();
                if (viewWidth > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        emptyImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        emptyImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    IconDrawable iconDrawable = new IconDrawable(getApplicationContext(), MaterialCommunityIcons.mdi_microphone_settings)
                            .colorRes(R.color.colorAccent)
                            .sizePx(emptyImage.getWidth());

                    emptyImage.setImageDrawable(iconDrawable);
                }
            }
        });

        // Permission is requested after the views exist; history loads whether or not it is
        // granted.
        if (!hasPermission) {
            requestRecordPermission();
        }

        adapter.setOnItemClickListener(onItemClickListener);
        adapter.setOnItemLongClickListener(onItemLongClickListener);

        // The first load uses the current time as the cursor with lastPosition true, so the view
        // ends on the newest message.
        loadChatHistory(RfCxt.DateUtil.format(new Date()), true);
    }

    @Override
    protected void onBackAction() {
        // The cancel buttons of both permission dialogs call this, so refusing the permission
        // closes the screen.
        finishAct(RESULT_FIRST_USER, true);
    }

    @Override
    protected void onActStart() {

    }

    @Override
    protected void onActPause() {
        // Leaving the screen stops playback and clears the row's playing flag.
        stopPlaying();
    }

    @Override
    protected void onActResume() {

    }

    @Override
    protected void onActStop() {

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
    protected void onActRestart() {

    }

    @Override
    protected void onActDestroy() {

    }

    @Override
    protected void onNetworkChanged(boolean connected) {

    }

    @Override
    protected void onActResult(int requestCode, int resultCode, Intent data) {
        // requestCode is mapped back to a RfCxt.ReqCode by ordinal, the same ordinal passed to
        // defaultSettingDialog.
        RfCxt.ReqCode code = RfCxt.ReqCode.fromOrdinal(requestCode);
        RfCxt.log(new String[]{"onActResult(" + code + ")"});
        if (RfCxt.ReqCode.Setting == code) {
            // The permission is checked again after returning from the settings screen opened in
            // onPermissionsDenied.
            hasPermission = AndPermission.hasPermission(this, new String[]{Manifest.permission.RECORD_AUDIO});
        }
    }

    @Override
    protected void onPermissionsGranted(int requestCode, List<String> grantPermissions) {

    }

    /**
     * Read by stopPlaying, loadChatHistory and onBusMessage; may be null.
     */
    private IntHolder getPlayingItem() {
        return playingItem;
    }

}
