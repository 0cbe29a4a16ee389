// Stands in for com.google.android.gms.common.internal.DialogRedirect (play-services-base, not served):
// the action a resolution dialog's button runs.
package app.service;

public abstract class StartAction {
    public abstract void start();
}
