/*
 * Lays out selectable tag cells in a vertical stack of rows, seven equal-width cells to a row, and
 * keeps each cell's selected state in step with its TagItem. setTagItems stores the list and
 * builds the rows. Each cell's click handler flips both the cell and the matching item in that
 * shared list, then reports the whole list to the listener. After building, the last row is padded
 * with invisible cells and every row past the second is hidden. setTagSelect later copies selected
 * flags from a given list onto the cells, matching by tag id.
 */
package cn.quatarex.gdog.View.Watch.Widge;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatarex.library.Utils.DisplayUtils;

import com.quatarex.watch2.R;

import java.util.ArrayList;
import java.util.List;

public class TagView extends LinearLayout {


    /**
     * Text size in pixels from the tagTextSize attribute, or 14sp converted to pixels when the
     * attribute is absent; getTextView turns it back to sp.
     */
    private final float tagTextSize;

    private final int tagTextColor;

    private final int tagBackgroundRes;

    private boolean multiSelect = false;

    /**
     * The click handlers index this list by tag id, so it must stay the list the rows were built
     * from.
     */
    private List<TagItem> tagItems;

    /**
     * Becomes true once a build produces more than two rows.
     */
    private boolean hasExtraRows = false;

    private OnSelectTagListener onSelectTagListener;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The attribute array is recycled right after the three values are read and before init
        // runs.
        TypedArray tagTypedArray = context.obtainStyledAttributes(attrs, R.styleable.TagView);
        tagTextSize = tagTypedArray.getDimensionPixelSize(R.styleable.TagView_tagTextSize, DisplayUtils.sp2px(context, 14));
        tagTextColor = tagTypedArray.getColor(R.styleable.TagView_tagTextColor, ContextCompat.getColor(context, android.R.color.black));
        tagBackgroundRes = tagTypedArray.getResourceId(R.styleable.TagView_tagViewBackground, R.drawable.tag_item_select);

        tagTypedArray.recycle();
        init();
    }

    private void init() {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);
    }


    private LinearLayout createRow(int position) {
        LinearLayout rowLayout = new LinearLayout(getContext());
        rowLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Each cell has weight 1, so with a weight sum of 7 a cell takes one seventh of the row
        // even when the row holds fewer cells.
        rowLayout.setWeightSum(7);
        rowLayout.setOrientation(HORIZONTAL);
        // The row's tag is the index of its first item, for example 0, 7 and 14.
        rowLayout.setTag(position);
        return rowLayout;
    }

    private TextView createTagView(final TagItem tagItem) {
        final TextView textView = getTextView();
        if (!TextUtils.isEmpty(tagItem.getTagText()))
            textView.setText(tagItem.getTagText());
        // Each cell carries two tags. The plain tag holds the selected flag as a Boolean that the
        // click handler reads. The tag keyed by the cell's id holds the tag id that setTagSelect
        // matches on.
        textView.setSelected(tagItem.selected == 1);
        textView.setTag(tagItem.selected == 1);
        textView.setTag(textView.getId(), tagItem.getTagId());
        // Selected cells get white text and others black, replacing the tagTextColor set in
        // getTextView.
        textView.setTextColor((tagItem.selected == 1 ? getResources().getColor(R.color.white) : getResources().getColor(cn.quatarex.library.R.color.black)));
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int select;
                // The Boolean tag is the cell's own record of its state, so each click flips it
                // along with setSelected.
                if ((boolean) v.getTag()) {
                    textView.setSelected(false);
                    textView.setTag(false);
                    select = 0;
                    // The tag id is used as an index into tagItems, so ids must equal the items'
                    // positions, 0 to size minus one.
                    tagItems.get(tagItem.getTagId()).setSelected(select);
                } else {
                    select = 1;
                    tagItems.get(tagItem.getTagId()).setSelected(select);
                    textView.setSelected(true);
                    textView.setTag(true);
                }
                textView.setTextColor(select != 0 ? getResources().getColor(R.color.white) : getResources().getColor(cn.quatarex.library.R.color.black));
                // The listener gets the whole list after the change, not just the touched item.
                if (onSelectTagListener != null)
                    onSelectTagListener.onSelectTag(textView, tagItems);
            }
        });
        return textView;
    }

    /**
     * Creates and keeps an empty list when none is set; that list has no cells until it is passed
     * to setTagItems.
     */
    public List<TagItem> getTagItems() {
        if (tagItems == null) {
            tagItems = new ArrayList<>();
        }
        return tagItems;
    }

    public void setOnSelectTagListener(OnSelectTagListener onSelectTagListener) {
        this.onSelectTagListener = onSelectTagListener;
    }

    public void setTagItems(List<TagItem> tagItems) {
        this.tagItems = tagItems;
        populateTags();
    }

    private void setChildrenVisibility(final int childCount, int visibility) {
        // Acts only on children from index 2 on, so the first two rows stay visible; 20 items make
        // three rows and only the third is hidden.
        if (childCount > 2) {
            if (!hasExtraRows) {
                hasExtraRows = true;
            }
            for (int i = 2; i < childCount; i++) {
                final View group = getChildAt(i);
                group.setVisibility(visibility);
            }

        }
    }


    private void populateTags() {
        // A null or empty list leaves the view as it is.
        if (tagItems == null || tagItems.size() <= 0)
            return;
        LinearLayout linearLayout = null;
        int row;
        // Rows are added after any existing children and none are removed, so each call appends a
        // new set of rows.
        for (int i = 0; i < tagItems.size(); ++i) {
            // A new row starts at every multiple of 7; 10 items give rows starting at 0 and 7,
            // holding 7 and 3 cells.
            if (i % 7 == 0) {
                row = i;
                linearLayout = createRow(row);
                addView(linearLayout);

            }

            TagItem tagItem = tagItems.get(i);
            TextView tagView = createTagView(tagItem);

            linearLayout.addView(tagView);
        }
        // Now holds the number of child rows, counting any present before this call.
        row = getChildCount();

        //对筛选后的item做填充处理
        if (row > 0) {
            View group = getChildAt(row - 1);
            if (group != null && (group instanceof LinearLayout)) {
                LinearLayout groupitem = (LinearLayout) group;
                int groupCount = groupitem.getChildCount();
                // Fills the last row up to 7 cells with invisible ones, which keep their space, so
                // 3 real cells still take three sevenths of the width. The 10-item case gets 4
                // fillers.
                if (groupCount < 7) {
                    for (int i = groupCount; i < 7; i++) {
                        TextView textView = getTextView();
                        textView.setVisibility(INVISIBLE);
                        groupitem.addView(textView);
                    }
                }
            }
        }
        //隐藏2行后的item
        setChildrenVisibility(row, GONE);

    }

    @NonNull
    private TextView getTextView() {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 lets the row's weight sum set the width; height is a fixed 30dp.
        LayoutParams tvParams = new LayoutParams(0, DisplayUtils.dp2px(getContext(),30), 1);
        tvParams.setMargins(DisplayUtils.dp2px(getContext(),10), DisplayUtils.dp2px(getContext(),5), DisplayUtils.dp2px(getContext(),10), DisplayUtils.dp2px(getContext(),5));
        tvParams.gravity = Gravity.CENTER;
        textView.setLayoutParams(tvParams);
        textView.setPadding(0, DisplayUtils.dp2px(getContext(),5), 0, DisplayUtils.dp2px(getContext(),5));
        textView.setBackgroundResource(R.drawable.tag_item_select);

        // setTextSize takes sp, so the pixel size from the attributes is converted back.
        textView.setTextSize(DisplayUtils.px2sp(getContext(),tagTextSize));
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(tagTextColor);
        // This background replaces the one set above; by default both are the same drawable.
        textView.setBackgroundResource(tagBackgroundRes);

        return textView;
    }


    /**
     * Only cells whose keyed tag matches an item's id change, and filler cells have no id, so they
     * are skipped. Text colour and the tagItems list are left as they are. Every item scans every
     * cell, so the cost grows with items times cells.
     */
    public void setTagSelect(List<TagItem> tagItems) {

        int count = getChildCount();

        for (TagItem item : tagItems) {
            for (int i = 0; i < count; ++i) {
                View child = getChildAt(i);
                if (child == null || !(child instanceof LinearLayout))
                    continue;

                LinearLayout llRow = (LinearLayout) child;
                int tvCount = llRow.getChildCount();

                for (int j = 0; j < tvCount; ++j) {
                    View vTag = llRow.getChildAt(j);
                    if (vTag == null || !(vTag instanceof TextView))
                        continue;
                    TextView tv = (TextView) vTag;
                    // 标签 id 以 Integer 存放
                    Object tagValue = tv.getTag(tv.getId());
                    // The id goes through its string form. Integer.valueOf is unboxed for the ==
                    // against the int id, so the test compares values.
                    String tagId = tagValue == null ? null : String.valueOf(tagValue);
                    if (!TextUtils.isEmpty(tagId) && item.getTagId() == Integer.valueOf(tagId)) {
                        if (item.selected == 1) {
                            tv.setSelected(true);
                            tv.setTag(true);
                        } else {
                            tv.setSelected(false);
                            tv.setTag(false);
                        }
                    }
                }
            }
        }

    }


    /**
     * selected uses 1 for selected and any other value for not selected; the no-argument
     * constructor leaves id 0, text null and selected 0.
     */
    public static class TagItem {

        private int tagId;
        private String tagText;
        private int selected ;

        public TagItem() {

        }

        public TagItem(int tagId, String tagText, int selected) {
            this.tagId = tagId;
            this.tagText = tagText;
            this.selected = selected;
        }

        public int getTagId() {
            return tagId;
        }

        public void setSelected(int selected) {
            this.selected = selected;
        }

        public String getTagText() {
            return tagText;
        }

        public int getSelected() {
            return selected;
        }

        @Override
        public String toString() {
            return "TagItem{" +
                    "mTagId=" + tagId +
                    ", mTagText='" + tagText + '\'' +
                    ", isSelect=" + selected +
                    '}';
        }


    }

    /**
     * Called after every click, with the clicked cell and the full list holding the new state.
     */
    public interface OnSelectTagListener {

        void onSelectTag(View view, List<TagItem> tagItems);
    }


}
