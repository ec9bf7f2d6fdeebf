/*
 * Lists push messages with an icon for the message type, the message text and its time, plus an
 * optional radio icon marking whether each message is selected. The select-mode flag decides the
 * view type, and the view type decides once, in each holder's constructor, whether that holder
 * shows the radio icon. The holder then reads each message's Selected flag to choose between the
 * marked and blank icons. Each of the four drawables is created on first use and the same instance
 * is reused for every later row.
 */
package cn.quatarex.gdog.Model.watch.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.quatarex.gdog.Model.Push.PushMsg;
import cn.quatarex.gdog.Model.Push.PushType;
import cn.quatarex.library.R;
import cn.quatarex.library.Widget.MarqueeIconTextView;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.RecyclerEvents;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.BaseViewHolder;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;

public class PushMsgAdapter extends RecyclerEvents<PushMsg> {

    /**
     * Read by getViewType; a holder takes the resulting view type only once, when it is created.
     */
    private boolean selectMode;

    private Drawable selectedIcon;
    private Drawable unselectedIcon;

    private Drawable detachIcon;
    private Drawable lowPowerIcon;

    public PushMsgAdapter(Context context) {
        super(context);
    }

    /**
     * Every type maps to the detach image except Open_Door, which maps to the low-power image.
     */
    private Drawable iconForType(PushType type) {
        Drawable icon = getDetachIcon();
        switch (type) {
            case Open_Door:
                icon = getLowPowerIcon();
                break;
        }
        return icon;
    }

    /**
     * Built on the first call and kept, tinted with the app's primary color and sized by
     * AccessoryIconSize.
     */
    private Drawable buildSelectedIcon() {
        if (selectedIcon == null) {
            selectedIcon = new IconDrawable(getContext(), MaterialCommunityIcons.mdi_radiobox_marked)
                    .colorRes(com.quatarex.watch2.R.color.colorPrimary).sizeRes(cn.quatarex.library.R.dimen.AccessoryIconSize);
        }
        return selectedIcon;
    }

    /**
     * Same size as the selected icon but a blank radio glyph in the darker primary color.
     */
    private Drawable buildUnselectedIcon() {
        if (unselectedIcon == null) {
            unselectedIcon = new IconDrawable(getContext(), MaterialCommunityIcons.mdi_radiobox_blank)
                    .colorRes(cn.quatarex.library.R.color.colorPrimaryDark).sizeRes(cn.quatarex.library.R.dimen.AccessoryIconSize);
        }
        return unselectedIcon;
    }

    /**
     * Loaded from the mipmap resource on the first call and cached for later rows.
     */
    private Drawable getDetachIcon() {
        if(detachIcon == null){
            detachIcon = ContextCompat.getDrawable(getContext(), com.quatarex.watch2.R.mipmap.push_watch_detach);
        }
        return detachIcon;
    }

    private Drawable getLowPowerIcon() {
        if(lowPowerIcon == null){
            lowPowerIcon = ContextCompat.getDrawable(getContext(), com.quatarex.watch2.R.mipmap.push_watch_low_power);
        }
        return lowPowerIcon;
    }

    // View type 1 shows the selection icon
    @Override
    public int getViewType(int position) {
        return isSelectMode() ? 1 : 0;
    }

    @Override
    public View onCreateItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(com.quatarex.watch2.R.layout.push_message_item, parent, false);
    }

    /**
     * Returns the adapter so the call can be chained with others.
     */
    public PushMsgAdapter setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        return this;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    @Override
    public BaseViewHolder onCreateHolder(View view, int viewType) {
        return new PushMsgHolder(view, viewType);
    }

    private class PushMsgHolder extends BaseViewHolder<PushMsg> {

        /**
         * Fixed when the holder is built: view type 1 gives true, view type 0 gives false.
         */
        private boolean showSelectIcon;
        private AppCompatImageView selectIconView;
        private AppCompatImageView typeIconView;
        private MarqueeIconTextView labelView;
        private MarqueeIconTextView detailsView;

        public PushMsgHolder(View view, int viewType) {
            super(view);
            showSelectIcon = viewType != 0;
            selectIconView = findView(com.quatarex.watch2.R.id.PushMessageIvSelectIcon);
            typeIconView = findView(com.quatarex.watch2.R.id.PushMessageIvPushType);
            labelView = findView(com.quatarex.watch2.R.id.PushMessageMitvLabel);
            detailsView = findView(com.quatarex.watch2.R.id.PushMessageMitvDetails);
        }

        @Override
        protected void setData(PushMsg msg) {
            if (showSelectIcon) {
                selectIconView.setVisibility(View.VISIBLE);
                // A selected message shows the marked radio icon, any other the blank one.
                selectIconView.setImageDrawable(msg.Selected() ? buildSelectedIcon() : buildUnselectedIcon());
            } else {
                // GONE rather than INVISIBLE, so the icon takes no space outside select mode.
                selectIconView.setVisibility(View.GONE);
            }
            // The numeric Wtype is turned into a PushType through fromOrdinal before the icon is
            // chosen.
            typeIconView.setImageDrawable(iconForType(PushType.fromOrdinal(msg.Wtype())));
            labelView.setText(msg.Message());
            detailsView.setText(msg.Time());
        }
    }
}
