// Stands in for Guava's ImmutableSet as play-services-fido shades it (the shaded copy has no public name): the
// empty and one-element sets that the copies create, with the Set equality and hash rules.
package cbor.util;

import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

/**
 * An empty or one-element set. Unlike Guava, whose clear always throws, clear here does nothing on
 * the empty set, because the inherited AbstractCollection clear fails only when it removes an
 * element.
 */
public final class ImmutableSet extends ImmutableCollection implements Set {
    private final Set elements;

    private ImmutableSet(Set elements) {
        this.elements = elements;
    }

    public static ImmutableSet of() {
        return new ImmutableSet(Collections.emptySet());
    }

    public static ImmutableSet of(Object element) {
        return new ImmutableSet(Collections.singleton(Objects.requireNonNull(element)));
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public boolean contains(Object object) {
        return elements.contains(object);
    }

    @Override
    public Iterator iterator() {
        return unmodifiableIterator();
    }

    @Override
    public UnmodifiableIterator unmodifiableIterator() {
        Iterator it = elements.iterator();
        return new UnmodifiableIterator() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public Object next() {
                return it.next();
            }
        };
    }

    @Override
    public int copyInto(Object[] dst, int offset) {
        for (Object element : elements) {
            dst[offset++] = element;
        }
        return offset;
    }

    @Override
    public ImmutableSet asSet() {
        return this;
    }

    @Override
    public boolean equals(Object object) {
        return object == this || elements.equals(object);
    }

    @Override
    public int hashCode() {
        return elements.hashCode();
    }
}
