/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (play-services-auth), a sign-in
 * service: a run sets the account that signs in on the sign-in screen (signIn) or the status of
 * its failure (fail); the screen's result hands it back as the real one does, and a cancelled
 * screen (no data) fails with SIGN_IN_CANCELLED.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    public static final int SIGN_IN_CANCELLED = 12501;

    private static volatile GoogleSignInAccount next;
    private static volatile int failure;

    private GoogleSignIn() {
    }

    /** The account that the next sign-in gives. */
    public static void signIn(GoogleSignInAccount account) {
        next = account;
        failure = 0;
    }

    /** The next sign-in fails with statusCode. */
    public static void fail(int statusCode) {
        next = null;
        failure = statusCode;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        int status = data == null ? SIGN_IN_CANCELLED : failure;
        if (status != 0 || next == null) {
            return Task.forException(new ApiException(new Status(status == 0 ? SIGN_IN_CANCELLED : status)));
        }
        return Task.forResult(next);
    }
}
