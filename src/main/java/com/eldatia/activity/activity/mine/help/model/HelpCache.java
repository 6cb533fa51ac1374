/*
 * Keeps the expanded ids in one static set shared by all callers for the life of the process;
 * reset clears every entry at once.
 */
package com.eldatia.activity.activity.mine.help.model;

import java.util.HashSet;
import java.util.Set;

/** Ids of the FAQ titles that are expanded. */
public class HelpCache {
    private static final Set<String> expanded = new HashSet<>();

    public static boolean isExpanded(String id) { return expanded.contains(id); }

    public static void setExpanded(String id, boolean open) {
        if (open) expanded.add(id); else expanded.remove(id);
    }

    public static void reset() { expanded.clear(); }
}
