// Stand-in for RichText (com.zzhoujay.richtext): the app renders nothing with it and only clears per host.
package com.zzhoujay.richtext;

import java.util.Map;
import java.util.WeakHashMap;

public class RichText {
    private static final Map<Object, Object> cache = new WeakHashMap<>();

    /** drops what was rendered for tag (the host activity) */
    public static void clear(Object tag) {
        synchronized (cache) {
            cache.remove(tag);
        }
    }
}
