// Stands in for the synthetic constructor marker that R8 added to a Play services class (no served
// class has it); only ever passed as null.
package app.lazy;

public final class ConstructionToken {
    private ConstructionToken() {
    }
}
