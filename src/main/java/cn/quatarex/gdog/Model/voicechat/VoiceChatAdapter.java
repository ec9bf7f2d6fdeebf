/*
 * Renders a voice chat history as incoming and outgoing message rows. Each row shows send time,
 * sender avatar and name, duration, read and sending markers, and a playing animation. The item's
 * ChatType number serves as the view type, picks one of two layouts, and is decoded again for
 * VoiceChatHolder, which looks up the matching set of view ids. Binding reads the logged-in user,
 * lock and watch from SessionManager through the context kept by the adapter. The devType fixed at
 * construction decides which device name labels device messages. Taps on the audio image are not
 * handled here; they are posted on the EventBus with the item's position.
 */
package cn.quatarex.gdog.Model.voicechat;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.quatarex.gdog.Model.Push.DevType;
import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Model.common.IntHolder;
import cn.quatarex.gdog.Net.bean.lock.VoiceChatItem;
import cn.quatarex.gdog.Net.bean.lock.VoiceChatItem.ChatType;
import cn.quatarex.library.BusMessage.DefaultBusMessage;
import cn.quatarex.library.BusMessage.RfBusMessageType;
import cn.quatarex.library.Net.RfHttp;
import cn.quatarex.library.R;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Utils.RfTools;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.BaseViewHolder;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.RecyclerEvents;

import com.bumptech.glide.Glide;
import com.joanzapata.iconify.widget.IconTextView;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.greenrobot.eventbus.EventBus;

public class VoiceChatAdapter extends RecyclerEvents<VoiceChatItem> {

    /**
     * Used by holders for SessionManager lookups and resource loading, instead of their own view
     * context.
     */
    private Context context;
    private DevType devType;

    @SuppressWarnings("unused")
    private VoiceChatAdapter() {
        super(null);
    }

    public VoiceChatAdapter(Context context, DevType devType) {
        super(context);
        this.context = context;
        this.devType = devType;
    }

    @Override
    public int getViewType(int position) {
        // Using the item's ChatType number as the view type keeps incoming and outgoing rows in
        // separate recycling pools.
        return getItem(position).ChatType();
    }

    @Override
    public View onCreateItemView(ViewGroup parent, int viewType) {
        // Only Incoming gets the incoming layout; any other value the number maps to falls back to
        // the outgoing layout.
        return LayoutInflater.from(parent.getContext()).inflate(
                (ChatType.Incoming == ChatType.ordinalOf(viewType))
                        ? R.layout.list_item_for_voice_chat_incoming
                        : R.layout.list_item_for_voice_chat_outgoing,
                parent, false);
    }

    public VoiceChatHolder createHolder(View view, int viewType) {
        // Every holder is created with the position value 60 and the ChatType decoded from the
        // view type.
        return new VoiceChatHolder(view, 60,  ChatType.ordinalOf(viewType));
    }

    @Override
    public BaseViewHolder onCreateHolder(View view, int viewType) {
        return createHolder(view, viewType);
    }

    @SuppressWarnings("WeakerAccess")
    public class VoiceChatHolder extends BaseViewHolder<VoiceChatItem> {

        private int position;
        private ChatType chatType;
        private IconTextView sendTimeView;
        private AppCompatImageView senderHeaderView;
        private IconTextView senderNameView;
        private MaterialProgressBar sendingIndicator;
        private AppCompatImageView readIndicator;
        private IconTextView durationView;
        private AppCompatImageView audioImageView;
        private AppCompatImageView playingIndicator;
        private VoiceChatItem chatItem;

        /**
         * The direction passed here stays fixed for the holder's lifetime; it chooses the id set
         * below and is compared again on every bind.
         */
        public VoiceChatHolder(View itemView, int position, ChatType chatType) {
            super(itemView);
            this.chatType = chatType;
            // OutGoing holders look up the Outgoing ids and every other type looks up the Incoming
            // ids, matching the layout onCreateItemView inflated for the same type.
            if (ChatType.OutGoing == this.chatType) {
                sendTimeView = findView(R.id.listItemForVoiceChatOutgoingSendTime);
                senderHeaderView = findView(R.id.listItemForVoiceChatOutgoingSenderHeader);
                senderNameView = findView(R.id.listItemForVoiceChatOutgoingSenderName);
                sendingIndicator = findView(R.id.listItemForVoiceChatOutgoingSendingInd);
                readIndicator = findView(R.id.listItemForVoiceChatOutgoingReadedInd);
                durationView = findView(R.id.listItemForVoiceChatOutgoingAudioDurtion);
                audioImageView = findView(R.id.listItemForVoiceChatOutgoingAudioImg);
                playingIndicator = findView(R.id.listItemForVoiceChatOutgoingAudioPlayingInd);
            } else {
                sendTimeView = findView(R.id.listItemForVoiceChatIncomingSendTime);
                senderHeaderView = findView(R.id.listItemForVoiceChatIncomingSenderHeader);
                senderNameView = findView(R.id.listItemForVoiceChatIncomingSenderName);
                sendingIndicator = findView(R.id.listItemForVoiceChatIncomingSendingInd);
                readIndicator = findView(R.id.listItemForVoiceChatIncomingReadedInd);
                durationView = findView(R.id.listItemForVoiceChatIncomingAudioDurtion);
                audioImageView = findView(R.id.listItemForVoiceChatIncomingAudioImg);
                playingIndicator = findView(R.id.listItemForVoiceChatIncomingAudioPlayingInd);
            }
            // Fails at once, with the constructor arguments in the message, when the playing
            // indicator is not found; setData casts its background to an animation without a null
            // check.
            if (null == playingIndicator) {
                throw new RuntimeException("new " + VoiceChatHolder.class.getName() + "(ViewGroup parent, " + position + ", " + chatType + ")");
            }
            this
                    .setPosition(position);
            this
                    .getAudioImageView()
                    .setOnClickListener(v -> {
                        EventBus.getDefault()
                                .post(new DefaultBusMessage(RfBusMessageType.VOICE_BACK_GROUND_ON_CLICK, new IntHolder(getDataPosition())));
                    });
        }

        @SuppressWarnings("unused")
        public VoiceChatHolder setPosition(int position) {
            this.position = position;
            return this;
        }

        @SuppressWarnings("unused")
        public IconTextView getSendTimeView() {
            return sendTimeView;
        }

        @Override
        protected void setData(VoiceChatItem chatItem) {
            // A null item throws here, because every later step dereferences chatItem.
            if (null == chatItem)
                throw new RuntimeException("VoiceChatViewHoldher.setData(@NonNull VoiceChatItem) -> @NonNull");

            this.chatItem = chatItem;
            // SendTime is parsed with the yyyy-MM-dd HH:mm:ss pattern into epoch millis and
            // reformatted by RfTools.formatTime. An empty result hides the time view rather than
            // showing a blank line.
            String timeString =
                    RfTools.formatTime(RfCxt.DateUtil.parse("yyyy-MM-dd HH:mm:ss", chatItem.SendTime()).getTime());
            if (TextUtils.isEmpty(timeString)) {
                this.getSendTimeView().setVisibility(View.GONE);
            } else {
                this.getSendTimeView().setVisibility(View.VISIBLE);
                this.getSendTimeView().setText(timeString);
            }

            // Messages from the device get the lock avatar and all others the human one. This
            // drawable is shown alone when the item has no header, and otherwise serves as Glide's
            // placeholder.
            int senderHeaderResId =
                    (VoiceChatItem.VoiceFrom.Device.ordinal() == this.chatItem.VoiceFrom())
                            ? R.mipmap.voice_chat_header_lock
                            : R.mipmap.voice_chat_header_human;
            Drawable placeholder = ContextCompat.getDrawable(getContext(), senderHeaderResId);
            if (TextUtils.isEmpty(this.chatItem.SendHeader())) {
                this
                        .getSenderHeaderView()
                        .setImageDrawable(placeholder);
            } else {
                // The avatar URL comes from RfHttp's Images action, built from the logged-in
                // user's id and the item's header value.
                Glide.with(this.getContext())
                        .load(
                                RfHttp.getInstance()
                                        .url(RfHttp.Action.Images,
                                                SessionManager.getInstance(context).getUserConfig().UsrId(),
                                                this.chatItem.SendHeader()))
                        .centerCrop()
                        .placeholder(placeholder)
                        .crossFade()
                        .into(this.getSenderHeaderView());
            }

            // Outgoing rows show the localized "me" string when the item's UserId equals the
            // session ServiceId, and SendName otherwise. Incoming device rows show the session's
            // lock or watch name according to devType; for any other devType the name view keeps
            // its previous text. Remaining incoming rows show SendName, or an empty string when it
            // is empty.
            if (ChatType.OutGoing == this.getChatType()) {
                this
                        .getSenderNameView()
                        .setText(this.chatItem.UserId().equals(SessionManager.getInstance(context).getUserConfig().ServiceId())
                                ? this.getContext().getString(R.string.str_global_me) : this.chatItem.SendName());
            } else if (VoiceChatItem.VoiceFrom.Device.ordinal() == this.chatItem.VoiceFrom()) {
                if (devType == DevType.Lock)
                    this.getSenderNameView().setText(SessionManager.getInstance(context).getLockItem().LockName());
                else if (devType == DevType.ChildWatch)
                    this.getSenderNameView().setText(SessionManager.getInstance(context).getWatchItem().WatchName());
            } else {
                if (!TextUtils.isEmpty(this.chatItem.SendName()))
                    this.getSenderNameView().setText(this.chatItem.SendName());
                else
                    this.getSenderNameView().setText("");
            }

            // If the duration is -1 and the audio path is empty, the -1 reaches the formatter
            // unchanged and is shown as 0".
            long durationMillis = chatItem.DurationMillis();
            // unknown duration: read it from the audio itself
            if (-1 == durationMillis && !TextUtils.isEmpty(chatItem.Audio()))
                durationMillis = RfTools.getAudioDuration(chatItem.Audio());
            durationView.setText(DurationUtils.DurationFormatter.format(durationMillis));

            // The unread marker shows only on incoming items not yet read; outgoing rows never
            // show it.
            getReadIndicator().setVisibility((chatItem.Readed() || ChatType.OutGoing == this.getChatType()) ? View.GONE : View.VISIBLE);
            getSendingIndicator().setVisibility(chatItem.Sending() ? View.VISIBLE : View.GONE);

            // Stopping first ensures a recycled row does not keep animating for an item that is no
            // longer playing.
            AnimationDrawable animationDrawable = ((AnimationDrawable) getPlayingIndicator().getBackground());
            animationDrawable.stop();

            // When the item is not playing, the background is replaced with a fresh animation for
            // the row's direction, discarding the stopped one; the next bind fetches and stops
            // that new drawable. When it is playing, the drawable fetched above is started again.
            if (!chatItem.Playing()) {
                if (ChatType.OutGoing == this.chatType) {
                    getPlayingIndicator().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.voice_chat_outgoing_playing_indicator_anim));
                } else {
                    getPlayingIndicator().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.voice_chat_incoming_playing_indicator_anim));
                }
            }
            if (chatItem.Playing())
                animationDrawable.start();
            this.getPositionValue();
        }

        public AppCompatImageView getSenderHeaderView() {
            return senderHeaderView;
        }

        public IconTextView getSenderNameView() {
            return senderNameView;
        }

        public MaterialProgressBar getSendingIndicator() {
            return sendingIndicator;
        }

        public AppCompatImageView getReadIndicator() {
            return readIndicator;
        }

        public IconTextView getDurationView() {
            return durationView;
        }

        public AppCompatImageView getAudioImageView() {
            return audioImageView;
        }

        public AppCompatImageView getPlayingIndicator() {
            return playingIndicator;
        }

        public ChatType getChatType() {
            return chatType;
        }

        /**
         * Returns the value set at construction or by setPosition, which is 60 for holders built
         * by createHolder. It is separate from the data position used for click events.
         */
        public int getPositionValue() {
            return position;
        }

    }

}
