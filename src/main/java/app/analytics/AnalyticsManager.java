/*
 * Wraps a measurement delegate as one process-wide analytics service and forwards user properties
 * and events to it only after EventValidator accepts them. getInstance builds the single instance
 * under a class lock. When the options enable analytics, it also subscribes to data-collection
 * default changes, which switch measurement on or off on the delegate, and seeds the delegate with
 * the current default through a bundle.
 */
package app.analytics;

import static com.google.android.gms.common.internal.Preconditions.checkNotNull;

import android.content.Context;
import android.os.Bundle;

import app.components.Subscriber;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.config.DataCollectionDefaultChange;
import app.config.AnalyticsOptions;

import app.validation.EventValidator;

import app.measurement.MeasurementDelegate;

public class AnalyticsManager implements AnalyticsService {

    public static volatile AnalyticsService instance;
    public final MeasurementDelegate delegate;
    public final Map listeners;

    public AnalyticsManager(MeasurementDelegate delegate) {
        checkNotNull(delegate);
        this.delegate = delegate;
        this.listeners = new ConcurrentHashMap<>();
    }

    public static AnalyticsService getInstance(
            AnalyticsOptions options, Context context, Subscriber subscriber) {
        checkNotNull(options);
        checkNotNull(context);
        checkNotNull(subscriber);
        checkNotNull(context.getApplicationContext());
        // The outer check skips locking once the instance is built; the inner one stops two racing
        // threads from each creating an instance, and volatile lets readers see the finished
        // object.
        if (instance == null) {
            synchronized (AnalyticsManager.class) {
                if (instance == null) {
                    // With analytics disabled the bundle stays empty and no subscription is made.
                    Bundle bundle = new Bundle(1);
                    if (options.isAnalyticsEnabled()) {
                        // Events are handled directly on the thread that publishes them.
                        subscriber.subscribe(
                                DataCollectionDefaultChange.class,
                                runnable -> runnable.run(),
                                event -> ((AnalyticsManager) instance).delegate
                                        .setMeasurementEnabled(((DataCollectionDefaultChange) event).enabled));
                        bundle.putBoolean(
                                "dataCollectionDefaultEnabled",
                                options.isDataCollectionDefaultEnabled());
                    }
                    instance = new AnalyticsManager(MeasurementDelegate.getInstance(context, null, null, null, bundle));
                }
            }
        }
        return instance;
    }

    @Override
    public void setUserProperty(String origin, String name, Object value) {
        // Calls that fail either check are dropped silently.
        if (EventValidator.isValidOrigin(origin)) {
            if (EventValidator.isValidUserProperty(origin, name)) {
                delegate.setUserProperty(origin, name, value);
            }
        }
    }

    @Override
    public void logEvent(String origin, String name, Bundle extras) {
        // A null bundle becomes an empty one so the validators and the delegate always receive
        // extras.
        if (extras == null) {
            extras = new Bundle();
        }

        if (EventValidator.isValidOrigin(origin)) {
            if (EventValidator.isValidEvent(name, extras) && EventValidator.isAllowedEvent(origin, name, extras)) {
                // Only the "_ae" event from origin "clx" gets "_r" set to 1 before being
                // forwarded.
                if ("clx".equals(origin) && "_ae".equals(name)) {
                    final String ARG_EXPERIMENT_ID = "_r";
                    extras.putLong(ARG_EXPERIMENT_ID, 1L);
                }
                delegate.logEvent(origin, name, extras);
            }
        }
    }
}
