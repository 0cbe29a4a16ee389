// Stands in for Guava's ImmutableCollection as play-services-fido shades it: its shaded copy has no public name,
// and Guava's own class cannot be extended outside its package. Only what SingletonImmutableSet and
// FieldEncoderBuilder use; changes fail through AbstractCollection and UnmodifiableIterator.
package cbor.util;

import java.util.AbstractCollection;

public abstract class ImmutableCollection extends AbstractCollection {
    /** The empty immutable set. */
    public static ImmutableSet of() {
        return ImmutableSet.of();
    }

    /** Copies the elements into {@code dst} from {@code offset}; returns the index after the last one. */
    public abstract int copyInto(Object[] dst, int offset);

    public abstract UnmodifiableIterator unmodifiableIterator();

    public abstract ImmutableSet asSet();
}
