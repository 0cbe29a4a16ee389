// Stands in for Guava's UnmodifiableIterator as play-services-fido shades it (the shaded copy has no public name):
// an iterator whose remove always fails.
package cbor.util;

import java.util.Iterator;

public abstract class UnmodifiableIterator implements Iterator {
    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
