/*
 * Holds a single public static resource identifier that callers can reassign.
 */
package app.resource;

public abstract class ResourceIds {
    public static int resourceId
            = 2131362707;
}
