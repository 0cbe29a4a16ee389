package app.adid;

/**
 * Default {@link ServiceHook} installed in {@link DelegateHolder}; it does nothing.
 */
public final class NoOpDelegate implements ServiceHook {
}
