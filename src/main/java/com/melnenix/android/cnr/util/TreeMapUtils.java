/*
 * Returns a tree map's keys in descending order. From API 9 it uses the map's own descending view;
 * on older releases it fills a new TreeSet with the keys under a comparator that reverses their
 * natural order.
 */
package com.melnenix.android.cnr.util;

import android.annotation.TargetApi;
import android.os.Build;

import java.util.Comparator;
import java.util.NavigableSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class TreeMapUtils {

    public static <T extends Comparable<?>> SortedSet<T> getDescendingKeySet(TreeMap<T, ?> map) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return getDescendingKeySet_API9(map);
        } else {
            return getDescendingKeySet_OLD(map);
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static <T extends Comparable<?>> NavigableSet<T> getDescendingKeySet_API9(TreeMap<T, ?> map) {
        // This is a live view, so later changes to the map show through it.
        return map.descendingKeySet();
    }

    private static <T extends Comparable<?>> SortedSet<T> getDescendingKeySet_OLD(TreeMap<T, ?> map) {
        Set<T> keySet = map.keySet();
        // Unlike the API 9 path, this result is a separate copy, and it orders by the keys'
        // natural order reversed rather than by the map's comparator.
        TreeSet<T> sortedSet = new TreeSet<T>(new InverseComparator<T>());
        sortedSet.addAll(keySet);
        return sortedSet;
    }

    static class InverseComparator<T extends Comparable<?>> implements Comparator<T> {

        @Override
        public int compare(T s1, T s2) {
            if (s1 != null) {
                // Negating the natural comparison reverses the order; for example, 2 against 5
                // gives a negative result, which becomes positive, so 5 sorts first.
                return ((Comparable<T>) s1).compareTo(s2) * -1;
            } else {
                return 0;
            }
        }

    }
}
