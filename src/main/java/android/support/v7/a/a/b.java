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
     * Weak keys let a Context and its cached lists be dropped once the Context is no longer
     * reachable elsewhere; each Context maps resource id to a cached entry.
     */
    private static final WeakHashMap<Context, SparseArray<a>> b = new WeakHashMap(0);
    /**
     * Guards every read and write of the cache, which may be reached from several threads.
     */
    private static final Object c = new Object();
    /**
     * One TypedValue per thread, reused on every lookup so threads never share or overwrite each
     * other's value.
     */
    private static final ThreadLocal<TypedValue> a_4 = new ThreadLocal();

    /**
     * Caches the list together with the configuration current at store time, so a later
     * configuration change invalidates it.
     */
    private static void a(Context paramContext, int paramInt, ColorStateList paramColorStateList)
    {
        synchronized (c)
        {
            SparseArray<a> localSparseArray = b.get(paramContext);
            if (localSparseArray == null)
            {
                localSparseArray = new SparseArray();
                b.put(paramContext, localSparseArray);
            }
            localSparseArray.append(paramInt, new a(paramColorStateList, new Configuration(paramContext.getResources().getConfiguration())));
            return;
        }
    }

    /**
     * Returns the cached list only while the configuration is unchanged; a stale entry is removed
     * so the next lookup inflates afresh.
     */
    private static ColorStateList d(Context paramContext, int paramInt)
    {
        synchronized (c)
        {
            SparseArray<a> localSparseArray = b.get(paramContext);
            if ((localSparseArray != null) && (localSparseArray.size() > 0))
            {
                a localEntry = localSparseArray.get(paramInt);
                if (localEntry != null)
                {
                    // a cached list is only valid for the configuration it was inflated with
                    if (localEntry.b.equals(paramContext.getResources().getConfiguration()))
                        return localEntry.a;
                    localSparseArray.remove(paramInt);
                }
            }
            return null;
        }
    }

    /**
     * From API 23 the framework resolves it. Below that it tries the cache, then this class's own
     * inflation, and caches only a successful result; the ContextCompat fallback is never cached.
     */
    public static ColorStateList a(Context paramContext, int paramInt)
    {
        ColorStateList localColorStateList;
        if (Build.VERSION.SDK_INT >= 23)
        {
            localColorStateList = paramContext.getColorStateList(paramInt);
        }
        else
        {
            localColorStateList = d(paramContext, paramInt);
            if (localColorStateList == null)
            {
                localColorStateList = c(paramContext, paramInt);
                if (localColorStateList != null)
                    a(paramContext, paramInt, localColorStateList);
                else
                    localColorStateList = ContextCompat.getColorStateList(paramContext, paramInt);
            }
        }
        return localColorStateList;
    }

    public static Drawable b(Context paramContext, int paramInt)
    {
        return AppCompatDrawableManager.get().getDrawable(paramContext, paramInt);
    }

    private static TypedValue a()
    {
        TypedValue localTypedValue = a_4.get();
        if (localTypedValue == null)
        {
            localTypedValue = new TypedValue();
            a_4.set(localTypedValue);
        }
        return localTypedValue;
    }

    /**
     * True when the resource is a plain color value rather than an XML file, so there is nothing
     * to parse.
     */
    private static boolean e(Context paramContext, int paramInt)
    {
        Resources localResources = paramContext.getResources();
        TypedValue localTypedValue = a();
        localResources.getValue(paramInt, localTypedValue, true);
        // TypedValue.TYPE_FIRST_COLOR_INT .. TYPE_LAST_COLOR_INT
        return (localTypedValue.type >= 28) && (localTypedValue.type <= 31);
    }

    /**
     * Null for plain colors or when inflation throws, so the caller falls back to the framework.
     */
    private static ColorStateList c(Context paramContext, int paramInt)
    {
        ColorStateList localColorStateList = null;
        if (!e(paramContext, paramInt))
        {
            Resources localResources = paramContext.getResources();
            XmlResourceParser localXmlResourceParser = localResources.getXml(paramInt);
            try
            {
                localColorStateList = android.support.v4.content.res.ColorStateListInflaterCompat.createFromXml(localResources, localXmlResourceParser, paramContext.getTheme());
            }
            catch (Exception localException)
            {
                Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", localException);
            }
        }
        return localColorStateList;
    }

    /**
     * Cache entry: a color list with the configuration it was inflated under.
     */
    private static class a
    {
        final ColorStateList a;
        final Configuration b;

        a(ColorStateList paramColorStateList, Configuration paramConfiguration)
        {
            this.a = paramColorStateList;
            this.b = paramConfiguration;
        }
    }
}
