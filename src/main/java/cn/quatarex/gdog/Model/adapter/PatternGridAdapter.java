/*
 * Draws a fixed nine-cell grid for a plain AdapterView and marks the cells named by a pattern
 * string. setPattern stores the string's characters and asks the view to redraw. getView builds a
 * fresh ImageView for each cell and gives it the marked image when any pattern character names
 * that cell.
 */
package cn.quatarex.gdog.Model.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quatarex.watch2.R;

public class PatternGridAdapter extends BaseAdapter {
    public Context context;
    private char[] pattern;

    public PatternGridAdapter(Context context) {
        this.context = context;
    }

    public void setPattern(String pattern) {
        // A null pattern is ignored, so the previously set pattern stays shown.
        if (pattern != null) {
            this.pattern = pattern.toCharArray();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return 9;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = new ImageView(context);
        view.setImageResource(R.mipmap.eqe);
        if (pattern != null) {
            for (int k = 0; k < pattern.length; k++) {
                // each pattern character is a digit naming a grid cell
                if (pattern[k] - 48 == position) {
                    view.setImageResource(R.mipmap.eqd);
                }
            }
        }
        return view;
    }
}
