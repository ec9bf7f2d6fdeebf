/*
 * Turns the downloaded help JSON into a list of HelpItem, one per top-level key, with that key
 * kept as the item's index; for {"1":{...},"2":{...}} it holds two items indexed "1" and "2".
 */
package cn.quatarex.gdog.Net.bean.lock;

import cn.quatarex.library.json.JsonConvertible;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class HelpResult implements JsonConvertible {
    public static final String HELP_URL = "helpImg/android.json"; // relative to RetrofitHelper.URL_DOWNLOAD

    private List<HelpItem> m_helpItems;

    public HelpResult(JSONObject json) {
        fromJson(json);
    }

    private void init() {
        m_helpItems = new ArrayList<>();
    }

    public HelpResult HelpItems(List<HelpItem> helpItems) {
        this.m_helpItems = helpItems;
        return this;
    }

    /**
     * Creates the list on demand, because fromJson(null) skips init() and the setter may be passed
     * null.
     */
    public List<HelpItem> HelpItems() {
        if (m_helpItems == null) {
            m_helpItems = new ArrayList<>();
        }
        return m_helpItems;
    }

    @Override
    public JSONObject toJson() {
        return null;
    }

    /**
     * A null json leaves the list untouched; otherwise init() discards any earlier items before
     * parsing.
     */
    @Override
    public HelpResult fromJson(JSONObject json) {
        if (json != null) {
            init();
            Iterator<String> iKeys = json.keys();
            while (iKeys.hasNext()) {
                String key = iKeys.next();
                m_helpItems.add(new HelpItem(json.optJSONObject(key), key));
            }
        }
        return this;
    }
}
