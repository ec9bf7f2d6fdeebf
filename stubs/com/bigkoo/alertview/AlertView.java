/*
 * Stand-in for Android-AlertView (com.bigkoo.alertview), which no registry serves. Written from
 * this app's calls: an alert (centred) or an action sheet (at the bottom) laid over the activity's
 * content, with a title, a message, extra views, destructive and other buttons and a cancel button.
 */
package com.bigkoo.alertview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertView {

    public enum Style {
        ActionSheet,
        Alert
    }

    /** Called with the button's text and position: destructive buttons first, then the others; -1 is cancel. */
    public interface OnItemClickListener {
        void onItemClick(AlertView alertView, Object data, int position);
    }

    public interface OnDismissListener {
        void onDismiss(AlertView alertView);
    }

    public static final int CANCELPOSITION = -1;

    private static final int COLOR_DESTRUCTIVE = 0xFFFF3B30;
    private static final int COLOR_BUTTON = 0xFF007AFF;
    private static final int COLOR_DIVIDER = 0xFFDDDDDD;

    private final Context context;
    private final Style style;
    private final String title;
    private final String msg;
    private final String cancel;
    private final List<String> destructive = new ArrayList<>();
    private final List<String> others = new ArrayList<>();
    private final OnItemClickListener onItemClickListener;
    private OnDismissListener onDismissListener;
    private boolean cancelable = true;

    private FrameLayout rootView;
    private LinearLayout contentContainer;
    private LinearLayout extContainer;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        this.title = title;
        this.msg = msg;
        this.cancel = cancel;
        if (destructive != null) this.destructive.addAll(Arrays.asList(destructive));
        if (others != null) this.others.addAll(Arrays.asList(others));
        this.context = context;
        this.style = style == null ? Style.Alert : style;
        this.onItemClickListener = onItemClickListener;
        initViews();
    }

    public static class Builder {
        private Context context;
        private Style style;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setStyle(Style style) {
            this.style = style;
            return this;
        }

        public AlertView build() {
            return new AlertView(null, null, null, null, null, context, style, null);
        }
    }

    private void initViews() {
        rootView = new FrameLayout(context);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.setBackgroundColor(0x60000000);
        rootView.setClickable(true);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelable) dismiss();
            }
        });

        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setClickable(true);
        FrameLayout.LayoutParams params;
        if (style == Style.Alert) {
            params = new FrameLayout.LayoutParams(dp(280), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        } else {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            params.setMargins(dp(10), 0, dp(10), dp(10));
        }
        rootView.addView(contentContainer, params);

        LinearLayout box = newBox();
        contentContainer.addView(box);
        if (title != null || msg != null) {
            LinearLayout header = new LinearLayout(context);
            header.setOrientation(LinearLayout.VERTICAL);
            header.setPadding(dp(16), dp(14), dp(16), dp(14));
            if (title != null) {
                TextView titleView = newText(title, Color.BLACK, 17);
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                header.addView(titleView);
            }
            if (msg != null) header.addView(newText(msg, 0xFF666666, 14));
            box.addView(header);
        }
        extContainer = new LinearLayout(context);
        extContainer.setOrientation(LinearLayout.VERTICAL);
        box.addView(extContainer);

        List<String> items = new ArrayList<>(destructive);
        items.addAll(others);
        if (style == Style.Alert) {
            boolean row = items.size() + (cancel == null ? 0 : 1) <= 2;
            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(row ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            if (row && cancel != null) addButton(buttons, cancel, CANCELPOSITION, row, false);
            for (int i = 0; i < items.size(); i++) addButton(buttons, items.get(i), i, row, buttons.getChildCount() > 0);
            if (!row && cancel != null) addButton(buttons, cancel, CANCELPOSITION, row, buttons.getChildCount() > 0);
            if (buttons.getChildCount() > 0) {
                addDivider(box, false);
                box.addView(buttons);
            }
        } else {
            boolean header = title != null || msg != null;
            for (int i = 0; i < items.size(); i++) addButton(box, items.get(i), i, false, header || i > 0);
            if (cancel != null) {
                LinearLayout cancelBox = newBox();
                LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                cancelParams.topMargin = dp(8);
                contentContainer.addView(cancelBox, cancelParams);
                addButton(cancelBox, cancel, CANCELPOSITION, false, false);
            }
        }
    }

    private LinearLayout newBox() {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(8));
        box.setBackground(background);
        return box;
    }

    private TextView newText(String text, int color, int sizeSp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private void addButton(LinearLayout parent, final String text, final int position, boolean row, boolean divider) {
        if (divider) addDivider(parent, row);
        boolean isDestructive = position >= 0 && position < destructive.size();
        TextView button = newText(text, isDestructive ? COLOR_DESTRUCTIVE : COLOR_BUTTON, 17);
        if (position == CANCELPOSITION) button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setPadding(dp(8), dp(12), dp(8), dp(12));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) onItemClickListener.onItemClick(AlertView.this, text, position);
                dismiss();
            }
        });
        parent.addView(button, row
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void addDivider(LinearLayout parent, boolean vertical) {
        View divider = new View(context);
        divider.setBackgroundColor(COLOR_DIVIDER);
        parent.addView(divider, vertical
                ? new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    private int dp(float value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Puts a view (an input row, a status view) under the message. */
    public AlertView addExtView(View extView) {
        if (extView.getParent() instanceof ViewGroup) ((ViewGroup) extView.getParent()).removeView(extView);
        extContainer.addView(extView);
        return this;
    }

    /** Lifts the dialog by this many pixels, e.g. above the soft keyboard. */
    public void setMarginBottom(int marginBottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentContainer.getLayoutParams();
        params.bottomMargin = (style == Style.Alert ? 0 : dp(10)) + marginBottom;
        contentContainer.setLayoutParams(params);
    }

    public AlertView setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    /** With false, a tap outside the dialog leaves it open. */
    public AlertView setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * Adds the overlay to the activity's content view at once, with no animation, unlike
     * Android-AlertView, which plays an in animation as it shows the dialog.
     */
    public void show() {
        if (isShowing()) return;
        ViewGroup content = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        content.addView(rootView);
    }

    public boolean isShowing() {
        return rootView.getParent() != null;
    }

    /**
     * Removes the overlay and calls the dismiss listener at once, with no out animation, unlike
     * Android-AlertView, which removes its views only after its out animation ends.
     */
    public void dismiss() {
        if (!isShowing()) return;
        ((ViewGroup) rootView.getParent()).removeView(rootView);
        if (onDismissListener != null) onDismissListener.onDismiss(this);
    }
}
