/*
 * Picks one shared Comparator once, when the class loads: the first constant of the nested
 * UnsafeComparator enum if that class loads, otherwise LexicographicalComparator.
 */
package cbor.util;

import java.util.Comparator;
import java.util.Objects;

public abstract class BestComparatorHolder {
    public static final String unsafeComparatorName = BestComparatorHolder.class.getName().concat("$UnsafeComparator");
    public static final Comparator bestComparator;

    // Uses the nested unsafe comparator when it can be loaded, else the pure Java one.
    static {
        Comparator comparator;
        try {
            Class clazz = Class.forName(unsafeComparatorName);
            Object[] enumConstants = clazz.getEnumConstants();
            // getEnumConstants gives null for a non-enum class; this turns that into an exception,
            // so the catch below takes the fallback.
            Objects.requireNonNull(enumConstants);
            comparator = (Comparator)enumConstants[0];
        }
        catch (Throwable throwable) {
            comparator = LexicographicalComparator.INSTANCE;
        }
        bestComparator = comparator;
    }

}
