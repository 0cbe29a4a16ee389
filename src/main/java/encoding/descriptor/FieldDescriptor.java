package encoding.descriptor;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FieldDescriptor {

    public static final class Builder {
        public final String name;

        /**
         * Stays null until the first property is added, so a builder with no properties builds
         * with the empty map.
         */
        public Map properties;

        public Builder(String name) {
            this.name = name;
            this.properties = null;
        }

        /**
         * Builds a new {@link FieldDescriptor} defined by this builder.
         */
        public FieldDescriptor build() {
            // Copies the properties, so later addProperty calls on this builder do not change
            // descriptors already built.
            return new FieldDescriptor(name,
                    properties == null ?
                            Collections.emptyMap() :
                            Collections.unmodifiableMap(new HashMap<>(properties)));
        }

        /**
         * Adds property with the specific tag.
         *
         * <p> This method will overwrite previous property, if any, with same tag.
         */
        public Builder addProperty(Annotation property) {
            if (properties == null) {
                properties = new HashMap<>();
            }
            // Keyed by the annotation's type, so a descriptor holds at most one annotation of each
            // type.
            Object unused = properties.put(property.annotationType(), property);
            return this;
        }
    }

    /** Constructs a {@link Builder} for a field with name {@code name}. */
    public static Builder builder(String name) {
        return new Builder(name);
    }

    /** Constructs a {@link FieldDescriptor} for a field with name {@code name}. */
    public static FieldDescriptor of(String name) {
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    public final String name;

    /**
     * maps from property tag {@link Class} to {@link Annotation} instance.
     */
    public final Map properties;

    /**
     * Stores the map as given. The builder and of pass maps that cannot be modified.
     */
    public FieldDescriptor(String name, Map properties) {
        this.name = name;
        this.properties = properties;
    }

    /** Returns the name of the field. */
    public String getName() {
        return name;
    }

    /**
     * Returns the property specified by {@code tag}, or null if there is no such property set on
     * this {@link FieldDescriptor} instance.
     */
    public Annotation getProperty(Class annotationClass) {
        return (Annotation) properties.get(annotationClass);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof FieldDescriptor)) return false;
        FieldDescriptor that = (FieldDescriptor) object;
        // Equal only with the same name and the same annotation for each type. The name must not
        // be null here or in hashCode.
        return this.name.equals(that.name) && this.properties.equals(that.properties);
    }

    @Override
    public int hashCode() {
        return 31 * name.hashCode() + properties.hashCode();
    }

    @Override
    public String toString() {
        // Prints the annotations without their type keys.
        return "FieldDescriptor{" + "name=" + name + ", properties=" + properties.values() + '}';
    }
}
