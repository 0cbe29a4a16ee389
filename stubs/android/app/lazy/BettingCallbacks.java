// Stands in for the Play services internal interface whose swappable instance ServiceHolder keeps (not
// served, no public name). No member of it is called.
package app.lazy;

public interface BettingCallbacks {
}
