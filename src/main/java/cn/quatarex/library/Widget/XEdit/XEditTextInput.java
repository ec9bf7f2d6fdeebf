/*
 * Regroups the text after every change. The TextWatcher set up in the constructor strips the
 * separators, lays the characters out again by the pattern with separate, and writes the result
 * back if it differs. The formatting flag keeps that rewrite from coming back through the watcher
 * or reaching the user's listener, which hears each edit once. setMaxLength and
 * getNonSeparatorText count the same groups from the other side.
 */
package cn.quatarex.library.Widget.XEdit;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import cn.quatarex.library.R;

/**
 * A text input that can group what is typed with a separator, such as a phone number shown as
 * "138 1234 5678". The groups come from the layout: {@code app:xeditPattern="3,4,4"} gives the
 * group sizes and {@code app:xeditSeparator} the separator (a space by default). Without a pattern
 * the text is left as typed. {@link #getNonSeparatorText()} gives the text without separators.
 */
public class XEditTextInput extends AppCompatEditText {

    private String separator = " ";
    private int[] pattern;
    private OnXTextChangeListener xTextChangeListener;
    /**
     * True only while afterTextChanged writes the grouped text back.
     */
    private boolean formatting;

    public XEditTextInput(Context context) {
        this(context, null);
    }

    public XEditTextInput(Context context, AttributeSet attrs) {
        this(context, attrs, android.support.v7.appcompat.R.attr.editTextStyle);
    }

    public XEditTextInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XEditTextInput);
            String sep = a.getString(R.styleable.XEditTextInput_xeditSeparator);
            // Without the attribute, the space stays the separator.
            if (sep != null) {
                separator = sep;
            }
            pattern = parsePattern(a.getString(R.styleable.XEditTextInput_xeditPattern));
            a.recycle();
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!formatting && xTextChangeListener != null) {
                    xTextChangeListener.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!formatting && xTextChangeListener != null) {
                    xTextChangeListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The replace below calls this watcher again; that inner call must do nothing.
                if (formatting) {
                    return;
                }
                String grouped = separate(s.toString());
                // Writing only when the grouping changed ends the loop, because grouped text
                // groups to itself.
                if (!grouped.equals(s.toString())) {
                    formatting = true;
                    s.replace(0, s.length(), grouped);
                    formatting = false;
                    // The cursor is put at the end after each regrouping, wherever the edit was
                    // made.
                    setSelection(s.length());
                }
                if (xTextChangeListener != null) {
                    xTextChangeListener.afterTextChanged(s);
                }
            }
        });
    }

    /**
     * The text with every separator taken out; without a pattern, the text as typed.
     */
    public String getNonSeparatorText() {
        String text = getText() == null ? "" : getText().toString();
        return TextUtils.isEmpty(separator) || pattern == null ? text : text.replace(separator, "");
    }

    /**
     * Shows the text grouped by the pattern, whatever separators it came with.
     */
    public void setTextToSeparate(CharSequence text) {
        setText(separate(text == null ? "" : text.toString()));
        if (getText() != null) {
            setSelection(getText().length());
        }
    }

    /**
     * Limits the input to this many characters, not counting separators.
     */
    public void setMaxLength(int maxLength) {
        // The filter counts separators too. With pattern 3,4,4, a space and maxLength 11, two
        // separators fit, so up to 13 characters are allowed.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength + separatorsFor(maxLength))});
    }

    public void setOnXTextChangeListener(OnXTextChangeListener listener) {
        this.xTextChangeListener = listener;
    }

    private String separate(String text) {
        if (pattern == null || TextUtils.isEmpty(separator)) {
            return text;
        }
        // Existing separators are taken out first, so text that is already grouped, or grouped
        // wrongly, comes out the same way.
        String raw = text.replace(separator, "");
        StringBuilder out = new StringBuilder();
        int index = 0;
        // Stopping when the characters run out leaves no trailing separator: "1381" becomes "138
        // 1".
        for (int g = 0; g < pattern.length && index < raw.length(); g++) {
            int end = Math.min(raw.length(), index + pattern[g]);
            if (out.length() > 0) {
                out.append(separator);
            }
            out.append(raw, index, end);
            index = end;
        }
        // Characters beyond the pattern are added to the last group with no separator: 12 digits
        // give "138 1234 56789".
        if (index < raw.length()) {
            out.append(raw.substring(index));
        }
        return out.toString();
    }

    private int separatorsFor(int length) {
        if (pattern == null || TextUtils.isEmpty(separator)) {
            return 0;
        }
        int count = 0;
        int sum = 0;
        // No separator follows the last group, and the one after group g counts only if some
        // character comes after it. For length 7 with 3,4,4 the sums are 3 and 7, giving one
        // separator.
        for (int g = 0; g < pattern.length - 1; g++) {
            sum += pattern[g];
            if (sum < length) {
                count++;
            }
        }
        return count * separator.length();
    }

    private static int[] parsePattern(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String[] parts = value.split(",");
        int[] groups = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // A part that is not a whole number makes parseInt throw, and the constructor with it.
            groups[i] = Integer.parseInt(parts[i].trim());
        }
        return groups;
    }
}
