/*
 * Builds one menu row in code: an icon of a set size with a white 18sp title beside it, and 12 dp
 * of padding all round.
 */
package cn.quatarex.library.Widget.ResideMenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatarex.library.R;

/**
 * One entry of a {@link ResideMenu}: an icon and a title in a row.
 */
public class ResideMenuItem extends LinearLayout {

    public ResideMenuItem(Context context, Drawable icon, int titleRes) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        // 12 dp in pixels, for example 36 px at a density of 3; it is also the gap between icon
        // and title.
        int padding = (int) (12 * density);
        setPadding(padding, padding, padding, padding);
        // The row takes taps itself, so the click listener set by ResideMenu.addMenuItem receives
        // them.
        setClickable(true);

        int iconSize = getResources().getDimensionPixelSize(R.dimen.residemenu_icon_size);
        ImageView iconView = new ImageView(context);
        iconView.setImageDrawable(icon);
        addView(iconView, new LayoutParams(iconSize, iconSize));

        TextView titleView = new TextView(context);
        titleView.setText(titleRes);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.leftMargin = padding;
        addView(titleView, titleParams);
    }
}
