/*
 * Stand-in for the BaseGameUtils sign-in helper of Google Play games services, which no registry
 * serves here. Sign-in is local: anyone who asks is signed in, with no account or network.
 */
package com.google.example.games.basegameutils;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseGameActivity extends FragmentActivity {

    private final GoogleApiClient mClient = new GoogleApiClient();

    public abstract void onSignInFailed();

    public abstract void onSignInSucceeded();

    @Override
    protected void onStart() {
        super.onStart();
        // The silent sign-in at start fails for a player who has not signed in.
        if (!isSignedIn()) {
            onSignInFailed();
        }
    }

    protected GoogleApiClient getApiClient() {
        return mClient;
    }

    protected boolean isSignedIn() {
        return mClient.isConnected();
    }

    protected void beginUserInitiatedSignIn() {
        mClient.connect();
        onSignInSucceeded();
    }

    protected void signOut() {
        mClient.disconnect();
    }

    protected void showAlert(String message) {
        new AlertDialog.Builder(this).setMessage(message)
                .setNeutralButton(android.R.string.ok, null).create().show();
    }
}
