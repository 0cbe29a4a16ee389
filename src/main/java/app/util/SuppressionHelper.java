/*
 * Attaches one Throwable as suppressed to another through a reflective lookup, and offers a
 * fallback random source. ThrowableMethods scans the public methods of Throwable once, when it is
 * first used, and keeps the matches. addSuppressed invokes the stored method when one was found
 * and does nothing otherwise.
 */
package app.util;

import java.lang.reflect.Method;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Looks up the suppression methods of {@link Throwable} by reflection, so they are only used
 * where the runtime provides them.
 */
public abstract class SuppressionHelper {
    /**
     * Adds {@code exception} to the suppressed exceptions of {@code cause} when the runtime
     * supports it.
     */
    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            // These throw for a null argument, and the catch below rethrows that failure
            // unchanged.
            Intrinsics.checkNotNullParameter(cause, "cause");
            Intrinsics.checkNotNullParameter(exception, "exception");
            Method method = ThrowableMethods.addSuppressedMethod;
            if (method != null)
                method.invoke(cause, exception);
        } catch (Throwable thrown) {
            // Any failure, including an InvocationTargetException from the invoked method, is
            // rethrown as it is, neither unwrapped nor wrapped.
            throw sneakyThrow(thrown);
        }
    }

    public kotlin.random.Random defaultPlatformRandom() {
        // Returns a new instance on each call.
        return new kotlin.random.FallbackThreadLocalRandom();
    }

    // Rethrows checked reflection exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable escapes unchanged; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }

    public static final class ThrowableMethods {
        public static final Method addSuppressedMethod;
        public static final Method getSuppressedMethod;
        public static final ThrowableMethods INSTANCE = new ThrowableMethods();

        static {
            Method getSuppressed;
            Method addSuppressed;
            // Runs once, when ThrowableMethods is first touched, so later calls reuse the stored
            // Method objects.
            Method[] methods = Throwable.class.getMethods();
            int count = methods.length;
            int index = 0;
            while (true) {
                if (index >= count) {
                    addSuppressed = null;
                    break;
                }
                Method method = methods[index];
                if (Intrinsics.areEqual(method.getName(), "addSuppressed")) {
                    Class[] parameterTypes = method.getParameterTypes();
                    Intrinsics.checkNotNullExpressionValue(parameterTypes, "getParameterTypes(...)");
                    // singleOrNull yields null unless there is exactly one parameter, so only the
                    // one-argument form taking Throwable matches.
                    if (Intrinsics.areEqual(ArraysKt.singleOrNull(parameterTypes), Throwable.class)) {
                        addSuppressed = method;
                        break;
                    }
                }
                index++;
            }

            addSuppressedMethod = addSuppressed;
            int index2 = 0;
            while (true) {
                if (index2 >= count) {
                    getSuppressed = null;
                    break;
                }
                // Matched by name alone; the first method with that name is kept.
                getSuppressed = methods[index2];
                if (Intrinsics.areEqual(getSuppressed.getName(), "getSuppressed"))
                    break;
                index2++;
            }

            getSuppressedMethod = getSuppressed;
        }
    }
}
