/*
 * Counts a sixty-second delay on the button: a Runnable posted on the view's own queue every
 * second lowers secondsLeft and shows it, and at zero the button gets back its saved text and is
 * enabled again. The counting flag ties startCountDown, the tick and detachment together, so the
 * saved text is taken only once per countdown.
 */
package cn.quatarex.library.Widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import cn.quatarex.library.R;

/**
 * The "send check code" button: {@link #startCountDown()} disables it and shows the seconds left
 * (60 s); when they run out the button shows its own text again and can be pressed.
 */
public class CountDownButton extends AppCompatButton {

    private static final int SECONDS = 60;

    /**
     * Saved only when no countdown is running, so a restart does not save the "seconds left" text
     * as the button's own.
     */
    private CharSequence normalText;
    private int secondsLeft;
    private boolean counting;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Start shows 60, the first tick one second later shows 59, and so on. The sixtieth
            // tick reaches 0 and finishes instead of showing "0".
            secondsLeft--;
            if (secondsLeft <= 0) {
                finishCountDown();
            } else {
                showSecondsLeft();
                postDelayed(this, 1000);
            }
        }
    };

    public CountDownButton(Context context) {
        super(context);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts the countdown; a countdown that is already running starts over.
     */
    public void startCountDown() {
        if (!counting) {
            normalText = getText();
        }
        // Dropping a pending tick before posting keeps a restart from running two ticks each
        // second.
        removeCallbacks(tick);
        counting = true;
        secondsLeft = SECONDS;
        setEnabled(false);
        showSecondsLeft();
        postDelayed(tick, 1000);
    }

    private void showSecondsLeft() {
        setText(getContext().getString(R.string.str_count_down_seconds, secondsLeft));
    }

    private void finishCountDown() {
        removeCallbacks(tick);
        counting = false;
        setText(normalText);
        setEnabled(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Finishing on detach drops the pending tick and gives back the text and enabled state, so
        // a button attached again is not left disabled on a frozen number.
        if (counting) {
            finishCountDown();
        }
        super.onDetachedFromWindow();
    }
}
