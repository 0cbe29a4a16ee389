// Stands in for com.google.firebase.events.Subscriber (firebase-components, not served): registers a
// handler, run on the given executor, for the events of one type.
package app.components;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

public interface Subscriber {
    void subscribe(Class type, Executor executor, Consumer handler);
}
