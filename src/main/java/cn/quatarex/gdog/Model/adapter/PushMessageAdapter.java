/*
 * Shows lock push messages as rows with a type icon, the message content and its time, plus a
 * radio mark when the adapter is in selectable mode. The selectable flag is turned into the view
 * type, and each holder fixes its selection mode from that type when it is built. Icons are
 * created lazily on the adapter and shared by every holder. On bind, the message's wType is turned
 * into a PushType and mapped to one of the cached icons.
 */
package cn.quatarex.gdog.Model.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.quatarex.gdog.Model.Push.PushType;
import cn.quatarex.gdog.Net.bean.lock.LockMessage;
import cn.quatarex.library.R;
import cn.quatarex.library.Widget.MarqueeIconTextView;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.BaseViewHolder;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.RecyclerEvents;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;

/**
 * 推送消息Adapter
 */

public class PushMessageAdapter extends RecyclerEvents<LockMessage> {

    /**
     * Read through isSelectable whenever a view type is requested. Changing it through
     * setSelectable does not refresh rows by itself.
     */
    private boolean selectable;
    /**
     * Icons are built once on first use and then shared by all rows, since they live on the
     * adapter rather than on each holder.
     */
    private Drawable selectedIcon;
    private Drawable unselectedIcon;
    //解锁icon
    private Drawable unlockIcon;
    //语音icon
    private Drawable voiceIcon;
    //开门icon
    private Drawable openDoorIcon;
    //关门icon
    private Drawable closeDoorIcon;
    //非法入侵icon
    private Drawable forceDoorIcon;
    //异常拍照icon
    private Drawable exceptionIcon;
    //低电量icon
    private Drawable lowPowerIcon;

    public PushMessageAdapter(Context context) {
        super(context);
    }

    /**
     * 获取推送消息Icon
     *
     * @param pushType 推送类型
     * @return 图标
     */
    private Drawable getTypeIcon(PushType pushType) {
        getUnlockIcon();
        Drawable drawable = null;
        // Six types get their own icon. Any other value falls through to the open-door icon, which
        // Open_Door also uses.
        switch (pushType) {
            case Open_Door:
                drawable = getOpenDoorIcon();
                break;
            case Close_Door:
                drawable = getCloseDoorIcon();
                break;
            case Voice_Message:
                drawable = getVoiceIcon();
                break;
            case Force_Door:
                drawable = getForceDoorIcon();
                break;
            case Exception_Photo:
                drawable = getExceptionIcon();
                break;
            case Low_Power:
                drawable = getLowPowerIcon();
                break;
            default:
                drawable = getOpenDoorIcon();
                break;
        }
        return drawable;
    }

    /**
     * 获取选中状态icon
     *
     * @return Drawable
     */
    private Drawable getSelectedIcon() {
        if (selectedIcon == null) {
            // A bare R in this file is the library's R class from the import, so app resources
            // must be named with the full com.quatarex.watch2.R path, as here.
            selectedIcon = new IconDrawable(getContext(), MaterialCommunityIcons.mdi_radiobox_marked)
                    .colorRes(com.quatarex.watch2.R.color.colorPrimary).sizeRes(cn.quatarex.library.R.dimen.AccessoryIconSize);
        }
        return selectedIcon;
    }

    /**
     * 获取未选中状态icon
     *
     * @return Drawable
     */
    private Drawable getUnselectedIcon() {
        if (unselectedIcon == null) {
            unselectedIcon = new IconDrawable(getContext(), MaterialCommunityIcons.mdi_radiobox_blank)
                    .colorRes(cn.quatarex.library.R.color.colorPrimaryDark).sizeRes(cn.quatarex.library.R.dimen.AccessoryIconSize);
        }
        return unselectedIcon;
    }

    /**
     * 获取解锁状态icon
     *
     * @return Drawable
     */
    private Drawable getUnlockIcon() {
        if (unlockIcon == null) {
            unlockIcon = new IconDrawable(getContext(), MaterialCommunityIcons.mdi_lock_open_outline)
                    .colorRes(com.quatarex.watch2.R.color.colorPrimary).actionBarSize();
        }
        return unlockIcon;
    }

    /**
     * 获取语音
     *
     * @return Drawable
     */
    private Drawable getVoiceIcon() {
        if (voiceIcon == null) {
            voiceIcon = new IconDrawable(getContext(), MaterialCommunityIcons.mdi_microphone_outline)
                    .colorRes(com.quatarex.watch2.R.color.colorPrimary).actionBarSize();
        }
        return voiceIcon;
    }

    /**
     * 获取开门Icon
     *
     * @return Drawable
     */
    private Drawable getOpenDoorIcon() {
        if (openDoorIcon == null) {
            openDoorIcon = new IconDrawable(getContext(), MaterialCommunityIcons.mdi_lock_open_outline)
                    .colorRes(com.quatarex.watch2.R.color.colorPrimary).actionBarSize();
        }
        return openDoorIcon;
    }

    /**
     * 获取关门Icon
     *
     * @return Drawable
     */
    private Drawable getCloseDoorIcon() {
        if (closeDoorIcon == null) {
            closeDoorIcon = new IconDrawable(getContext(), MaterialCommunityIcons.mdi_lock_outline)
                    .colorRes(com.quatarex.watch2.R.color.colorPrimary).actionBarSize();
        }
        return closeDoorIcon;
    }

    /**
     * 获取非法入侵Icon
     *
     * @return Drawable
     */
    private Drawable getForceDoorIcon() {
        if (forceDoorIcon == null) {
            forceDoorIcon = new IconDrawable(getContext(), MaterialCommunityIcons.mdi_alert_outline)
                    .colorRes(com.quatarex.watch2.R.color.colorPrimary).actionBarSize();
        }
        return forceDoorIcon;
    }

    /**
     * 获取异常拍照Icon
     *
     * @return Drawable
     */
    private Drawable getExceptionIcon() {
        if (exceptionIcon == null) {
            exceptionIcon = new IconDrawable(getContext(), MaterialCommunityIcons.mdi_image_filter)
                    .colorRes(com.quatarex.watch2.R.color.colorPrimary).actionBarSize();
        }
        return exceptionIcon;
    }

    /**
     * 获取低电量icon
     *
     * @return Drawable
     */
    private Drawable getLowPowerIcon() {
        if (lowPowerIcon == null) {
            lowPowerIcon = new IconDrawable(getContext(), MaterialCommunityIcons.mdi_battery_outline)
                    .colorRes(com.quatarex.watch2.R.color.colorPrimary).actionBarSize();
        }
        return lowPowerIcon;
    }

    @Override
    public int getViewType(int position) {
        // Selectable mode gives type 1 and normal mode gives type 0, so the two modes get holders
        // of different types.
        return isSelectable() ? 1 : 0;
    }

    @Override
    public View onCreateItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext())
                .inflate(com.quatarex.watch2.R.layout.push_message_item, parent, false);
    }

    @Override
    public PushMessageHolder onCreateHolder(View inflateView, int viewType) {
        // The view type is passed on so the holder can decide once whether to show the selection
        // icon.
        return new PushMessageHolder(inflateView, viewType);
    }

    /**
     * Returns the adapter for chaining.
     */
    public PushMessageAdapter setSelectable(boolean selectable) {
        this.selectable = selectable;
        return this;
    }

    public boolean isSelectable() {
        return selectable;
    }

    private class PushMessageHolder extends BaseViewHolder<LockMessage> {
        private boolean showSelectIcon;
        private AppCompatImageView selectIcon;
        private AppCompatImageView typeIcon;
        private MarqueeIconTextView labelView;
        private MarqueeIconTextView detailsView;

        public PushMessageHolder(View itemView, int viewType) {
            super(itemView);
            // Any non-zero type means selectable mode. The choice is fixed for the holder's
            // lifetime, so switching modes only shows up in rows bound by holders of the new type.
            showSelectIcon = viewType != 0;
            selectIcon = findView(com.quatarex.watch2.R.id.PushMessageIvSelectIcon);
            typeIcon = findView(com.quatarex.watch2.R.id.PushMessageIvPushType);
            labelView = findView(com.quatarex.watch2.R.id.PushMessageMitvLabel);
            detailsView = findView(com.quatarex.watch2.R.id.PushMessageMitvDetails);
        }

        @Override
        protected void setData(LockMessage lockMessage) {
            // In selectable mode the radio mark follows the message's own Selected flag; otherwise
            // the icon is removed from the layout with GONE.
            if (showSelectIcon) {
                selectIcon.setVisibility(View.VISIBLE);
                selectIcon
                        .setImageDrawable(lockMessage.Selected() ? getSelectedIcon() : getUnselectedIcon());
            } else {
                selectIcon.setVisibility(View.GONE);
            }

            // The numeric wType is converted through PushType.fromOrdinal before the icon is
            // picked.
            typeIcon.setImageDrawable(getTypeIcon(
                    PushType.fromOrdinal(lockMessage.wType())
            ));

            // Content fills the label and Time fills the detail line.
            labelView.setText(lockMessage.Content());
            detailsView.setText(lockMessage.Time());
        }
    }
}
