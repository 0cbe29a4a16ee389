package com.bridevan.score;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.CancellationSignal;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.CredentialProvider;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.ClearCredentialUnsupportedException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.concurrent.Executor;

import stubs.server.GoogleAccounts;

/**
 * Stand-in for Google's sign-in service on the device (which isn't here): a credential provider
 * that androidx.credentials finds as it finds Google's own, named in the meta-data of a service of
 * the app's package. A Google ID request gets a credential with a token of the stand-in server's
 * GoogleAccounts for the device's account; no account gives "no credential"; a set error is given.
 */
public final class GoogleSignInStandIn implements CredentialProvider {
    /** The device's Google account, or null for none. */
    public static volatile String account;
    /** When set, the answer to every request. */
    public static volatile GetCredentialException error;

    /**
     * androidx.credentials builds the provider by reflection from the class name, passing a
     * Context, so this constructor must stay.
     */
    public GoogleSignInStandIn(Context context) {
    }

    /** Makes the provider available to the app, with the account (null: a device without one). */
    public static void register(String email) {
        // The fields are static and outlive a test, so each registration resets both the account
        // and the error.
        account = email;
        error = null;
        Context app = RuntimeEnvironment.getApplication();
        ServiceInfo service = new ServiceInfo();
        service.packageName = app.getPackageName();
        service.name = GoogleSignInStandIn.class.getName();
        service.metaData = new Bundle();
        // The library reads provider class names from the service meta-data under this key.
        service.metaData.putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", GoogleSignInStandIn.class.getName());
        // Registering again replaces the service rather than adding a second one.
        shadowOf(app.getPackageManager()).addOrUpdateService(service);
        // The framework's credential service (Android 14 on), which would ask Google's service, is
        // absent, so the library takes the provider from the package as it does on older devices.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
    }

    @Override
    public boolean isAvailableOnDevice() {
        // Always true, so the library never passes over this provider.
        return true;
    }

    @Override
    public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        GetGoogleIdOption option = null;
        // Other option types are ignored; if there are several Google ID options, the last one
        // wins.
        for (CredentialOption o : request.getCredentialOptions()) {
            if (o instanceof GetGoogleIdOption) option = (GetGoogleIdOption) o;
        }
        // Each volatile is read once, so a change made meanwhile can't split the check from the
        // answer.
        String email = account;
        // A set error beats everything, even a request that has an account and a Google ID option.
        if (error != null) {
            GetCredentialException e = error;
            // Every answer goes through the executor and is never called back inline.
            executor.execute(() -> callback.onError(e));
        } else if (option == null || email == null) {
            executor.execute(() -> callback.onError(new NoCredentialException("No Google account")));
        } else {
            String name = email.substring(0, email.indexOf('@'));
            GoogleIdTokenCredential credential = new GoogleIdTokenCredential.Builder().setId(email).setDisplayName(name)
                    .setIdToken(GoogleAccounts.idToken(email, name, option.getServerClientId())).build();
            executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
        }
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal cancellationSignal,
                                   Executor executor, CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        // Creating and clearing always fail; only getting a credential is answered.
        executor.execute(() -> callback.onError(new CreateCredentialUnsupportedException("Not a Google service")));
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancellationSignal, Executor executor,
                                  CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> callback.onError(new ClearCredentialUnsupportedException("Not a Google service")));
    }
}
