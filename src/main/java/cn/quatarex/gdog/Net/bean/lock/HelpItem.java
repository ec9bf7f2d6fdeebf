/*
 * Parses one help entry, a title plus an imgs object whose every value becomes a HelpImg, and
 * keeps the JSON key it came from as its index. HelpResult builds one of these for each top-level
 * key and passes that key in.
 */
package cn.quatarex.gdog.Net.bean.lock;

import cn.quatarex.library.json.JsonConvertible;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class HelpItem implements JsonConvertible
{
    private ArrayList<HelpImg> m_helpImgs;
    private String title;
    private String index;

    public HelpItem(JSONObject json, String index)
    {
        fromJson(json);
        // set after parsing so init() does not overwrite the given index
        this.index = index;
    }

    private void init()
    {
        index = "1";
        m_helpImgs = new ArrayList<>();
        title = "";
    }

    /**
     * Stores the given list itself, so later changes the caller makes to that list show through
     * HelpImgs().
     */
    public HelpItem HelpImgs(ArrayList<HelpImg> helpImgs)
    {
        this.m_helpImgs = helpImgs;
        return this;
    }

    public ArrayList<HelpImg> HelpImgs()
    {
        return m_helpImgs;
    }

    public HelpItem Index(String index)
    {
        this.index = index;
        return this;
    }

    public String Index()
    {
        return index;
    }

    public HelpItem Title(String title)
    {
        this.title = title;
        return this;
    }

    public String Title()
    {
        return title;
    }

    @Override
    public JSONObject toJson()
    {
        return null;
    }

    /**
     * Only a non-null json triggers init(), so a null json leaves m_helpImgs and title null. The
     * keys inside imgs are used only for lookup, and images are added in the iterator's order. A
     * value that is not an object still adds a HelpImg, with empty url and md5. For example, imgs
     * {"a":{...},"b":{...}} gives two images.
     */
    @Override
    public HelpItem fromJson(JSONObject json)
    {
        if (json != null)
        {
            init();
            JSONObject jImgs = json.optJSONObject(HelpItem.JsonKey.imgs);
            title = json.optString(HelpItem.JsonKey.title);
            Iterator<String> iKeys = jImgs != null ? jImgs.keys() : java.util.Collections.<String>emptyIterator();
            while (iKeys.hasNext())
            {
                String key = iKeys.next();
                m_helpImgs.add(new HelpImg(jImgs.optJSONObject(key)));
            }
        }
        return this;
    }

    private static final class JsonKey
    {
        public static final String imgs = "imgs";
        public static final String title = "title";
    }
}
