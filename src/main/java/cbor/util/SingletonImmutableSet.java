/*
 * Collection of exactly one element, rejected at construction if null. contains uses the element's
 * equals, both iterators yield just that element, and hashCode and the bracketed toString come
 * straight from it.
 */
package cbor.util;

import java.util.Iterator;
import java.util.Objects;

public final class SingletonImmutableSet
extends ImmutableCollection {
    public final transient Object element;

    public SingletonImmutableSet(Object element) {
        Objects.requireNonNull(element);
        this.element = element;
    }

    @Override
    public final boolean contains(Object object) {
        return this.element.equals(object);
    }

    @Override
    public final int copyInto(Object[] dst, int offset) {
        // Returns the next free index so fills from several collections can chain; offset 3 writes
        // dst[3] and returns 4.
        dst[offset] = this.element;
        return offset + 1;
    }

    @Override
    public final UnmodifiableIterator unmodifiableIterator() {
        return new SingletonIterator(this.element);
    }

    @Override
    public final int hashCode() {
        return this.element.hashCode();
    }

    @Override
    public final Iterator iterator() {
        return new SingletonIterator(this.element);
    }

    @Override
    public final ImmutableSet asSet() {
        return ImmutableSet.of(this.element);
    }

    @Override
    public final int size() {
        return 1;
    }

    @Override
    public final String toString() {
        String elementString = this.element.toString();
        return new StringBuilder("[").append(elementString).append("]").toString();
    }
}
