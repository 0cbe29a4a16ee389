// Stands in for Guava's Iterators.singletonIterator as play-services-fido shades it (the shaded copy has no
// public name): yields its one element once.
package cbor.util;

import java.util.NoSuchElementException;

public final class SingletonIterator extends UnmodifiableIterator {
    private final Object value;
    private boolean done;

    public SingletonIterator(Object value) {
        this.value = value;
    }

    @Override
    public boolean hasNext() {
        return !done;
    }

    @Override
    public Object next() {
        if (done) {
            throw new NoSuchElementException();
        }
        done = true;
        return value;
    }
}
