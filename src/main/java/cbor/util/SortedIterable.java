/*
 * Iterable that also exposes the Comparator of its order.
 */
package cbor.util;

import java.util.Comparator;

public interface SortedIterable
extends Iterable {
    public Comparator comparator();
}
