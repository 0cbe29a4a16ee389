// Stands in for the Play services internal executor-factory interface whose swappable instance
// ExecutorFactoryHolder keeps (not served, no public name). No member of it is called.
package app.lazy;

public interface ExecutorFactory {
}
