/*
 * Sets up a one-line icon text view whose marquee starts at once and never stops. The shorter
 * constructors chain to the three-argument one, which turns on single-line marquee scrolling and
 * selects the view.
 */
package cn.quatarex.library.Widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.joanzapata.iconify.widget.IconTextView;

/**
 * A one-line icon text view ({icon-name} codes are drawn as icons) whose text scrolls when it is
 * too long to fit, without needing the focus.
 */
public class MarqueeIconTextView extends IconTextView {

    public MarqueeIconTextView(Context context) {
        this(context, null);
    }

    public MarqueeIconTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public MarqueeIconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without end.
        setMarqueeRepeatLimit(-1);
        setHorizontallyScrolling(true);
        // Being selected lets the marquee run from the start, with no focus change needed.
        setSelected(true);
    }

    /**
     * The marquee of a TextView runs only while it is focused or selected; this one reports focus
     * so that it keeps running beside other focused views.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
