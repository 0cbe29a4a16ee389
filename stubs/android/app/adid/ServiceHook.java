// Stands in for the Play services internal hook interface that DelegateHolder keeps (not served, no
// public name). No member of it is called.
package app.adid;

public interface ServiceHook {
}
