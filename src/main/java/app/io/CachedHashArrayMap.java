/*
 * Caches the map's hash code in cachedHash, computing it lazily in hashCode. Each overridden
 * mutator (clear, putAll, removeAt, setValueAt, put) resets it to zero before delegating to
 * ArrayMap.
 */
package app.io;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

public final class CachedHashArrayMap extends ArrayMap {
    public int cachedHash;

    @Override
    public void clear() {
        cachedHash = 0;
        super.clear();
    }

    @Override
    public void putAll(SimpleArrayMap other) {
        cachedHash = 0;
        super.putAll(other);
    }

    @Override
    public Object removeAt(int index) {
        cachedHash = 0;
        return super.removeAt(index);
    }

    @Override
    public int hashCode() {
        // Zero also means "not computed", so a map whose real hash is zero recomputes it on every
        // call.
        if (cachedHash == 0) {
            cachedHash = super.hashCode();
        }
        return cachedHash;
    }

    @Override
    public Object setValueAt(int index, Object value) {
        cachedHash = 0;
        return super.setValueAt(index, value);
    }

    @Override
    public Object put(Object key, Object value) {
        cachedHash = 0;
        return super.put(key, value);
    }
}
