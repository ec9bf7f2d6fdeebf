/*
 * Resolves color state lists and drawables by resource id. On API 23 and later, color lists come
 * straight from the context. Below that, a per-context cache keyed by resource id is checked
 * first. On a miss, the resource is inflated from XML unless it is a plain color value, and each
 * successful inflation is cached with a copy of the current configuration. A cached entry whose
 * stored configuration no longer equals the context's current one is dropped. All cache reads and
 * writes hold one shared lock, and drawables are handed to AppCompatDrawableManager.
 */
package android.support.v7.a.a;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

public final class b
{
    /**
     * Cache of context to (resource id to entry); the WeakHashMap holds contexts weakly, so a
     * context can be collected together with its entries.
     */
    private static final WeakHashMap<Context, SparseArray<a>> b = new WeakHashMap(0);
    /**
     * Lock held by both the cache writer and the cache reader, since WeakHashMap and SparseArray
     * are not synchronized.
     */
    private static final Object c = new Object();
    /**
     * One reusable TypedValue per thread, so the color-type check does not allocate on every
     * lookup.
     */
    private static final ThreadLocal<TypedValue> TL_TYPED_VALUE = new ThreadLocal();

    private static void a(Context context, int resId, ColorStateList value)
    {
        synchronized (c)
        {
            SparseArray<a> entries = b.get(context);
            if (entries == null)
            {
                entries = new SparseArray();
                b.put(context, entries);
            }
            // The configuration is copied, so later changes to the live configuration do not alter
            // the snapshot used for the staleness check in d.
            entries.append(resId, new a(value, new Configuration(context.getResources().getConfiguration())));
            return;
        }
    }

    private static ColorStateList d(Context context, int resId)
    {
        synchronized (c)
        {
            SparseArray<a> entries = b.get(context);
            if ((entries != null) && (entries.size() > 0))
            {
                a entry = entries.get(resId);
                if (entry != null)
                {
                    // a cached list is only valid for the configuration it was inflated with
                    if (entry.b.equals(context.getResources().getConfiguration()))
                        return entry.a;
                    // A stale entry is removed and null returned, so the caller inflates again and
                    // caches a fresh entry.
                    entries.remove(resId);
                }
            }
            return null;
        }
    }

    /**
     * Below API 23 the order is cache, then own XML inflation, then ContextCompat; only the second
     * path fills the cache.
     */
    public static ColorStateList a(Context context, int resId)
    {
        ColorStateList colorStateList;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            colorStateList = context.getColorStateList(resId);
        }
        else
        {
            colorStateList = d(context, resId);
            if (colorStateList == null)
            {
                colorStateList = c(context, resId);
                // When c returns null (a plain color value, or inflation failed) ContextCompat
                // resolves the id and nothing is cached, so that id goes through c again on every
                // call.
                if (colorStateList != null)
                    a(context, resId, colorStateList);
                else
                    colorStateList = ContextCompat.getColorStateList(context, resId);
            }
        }
        return colorStateList;
    }

    public static Drawable b(Context context, int resId)
    {
        return AppCompatDrawableManager.get().getDrawable(context, resId);
    }

    private static TypedValue a()
    {
        TypedValue typedValue = TL_TYPED_VALUE.get();
        if (typedValue == null)
        {
            typedValue = new TypedValue();
            TL_TYPED_VALUE.set(typedValue);
        }
        return typedValue;
    }

    /**
     * Resolves references (third argument true) and reports whether the final value is a color
     * int, meaning a single color rather than an XML color list.
     */
    private static boolean e(Context context, int resId)
    {
        Resources resources = context.getResources();
        TypedValue typedValue = a();
        resources.getValue(resId, typedValue, true);
        return (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT) && (typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT);
    }

    /**
     * Returns null for plain color values and for any inflation failure; the exception is logged
     * and swallowed so the caller can fall back to ContextCompat.
     */
    private static ColorStateList c(Context context, int resId)
    {
        ColorStateList colorStateList = null;
        if (!e(context, resId))
        {
            Resources resources = context.getResources();
            XmlResourceParser parser = resources.getXml(resId);
            try
            {
                colorStateList = android.support.v4.content.res.ColorStateListInflaterCompat.createFromXml(resources, parser, context.getTheme());
            }
            catch (Exception e)
            {
                Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            }
        }
        return colorStateList;
    }

    /**
     * Cache entry pairing an inflated list with the configuration it was inflated under.
     */
    private static class a
    {
        final ColorStateList a;
        final Configuration b;

        a(ColorStateList value, Configuration configuration)
        {
            this.a = value;
            this.b = configuration;
        }
    }
}
