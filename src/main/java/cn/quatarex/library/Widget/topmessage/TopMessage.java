package cn.quatarex.library.Widget.topmessage;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Widget.topmessage.lifecycle.TopMessageLifecycleCallbacks;

/**
 * A banner at the top of a screen: a title and a text on the colour of its type. It goes away by
 * itself after a while; a newer banner replaces it.
 */
public final class TopMessage {

    public enum Type {
        ERROR(0xFFD32F2F), INFO(0xFF1976D2), SUCCESS(0xFF388E3C), WARNING(0xFFF57C00);

        private final int color;

        Type(int color) {
            this.color = color;
        }
    }

    private static final long SHOW_MILLIS = 2500;
    private static final Object TAG = TopMessage.class;

    private TopMessage() {
    }

    public static void show(Activity activity, Type type, String title, String text) {
        if (activity == null || activity.isFinishing()) return;
        final ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) return;
        View old = content.findViewWithTag(TAG);
        if (old != null) content.removeView(old);

        final TextView banner = new TextView(activity);
        banner.setTag(TAG);
        banner.setBackgroundColor(type.color);
        banner.setTextColor(Color.WHITE);
        banner.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        banner.setPadding(padding, padding, padding, padding);
        banner.setText(TextUtils.isEmpty(title) ? text : title + "\n" + text);
        content.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        banner.postDelayed(new Runnable() {
            @Override
            public void run() {
                content.removeView(banner);
            }
        }, SHOW_MILLIS);
    }

    /**
     * A warning banner on whatever screen is in front, for code that holds no screen.
     */
    public static void show(String text) {
        if (TopMessageLifecycleCallbacks.getInstance().getCurrentActivity() == null) {
            RfCxt.log("no screen for: ", text);
            return;
        }
        show(TopMessageLifecycleCallbacks.getInstance().getCurrentActivity(), Type.WARNING, null, text);
    }
}
