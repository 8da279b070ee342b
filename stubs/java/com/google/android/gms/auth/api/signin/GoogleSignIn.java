// Stand-in for Google sign-in's GoogleSignIn in this project. There is no Google account here: a
// run or test that wants a successful sign-in sets the stand-in-only static fields providerToken
// (and optionally providerEmail, providerName) before the sign-in result is read; while
// providerToken is null every sign-in ends as cancelled by the user.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** Stand-in only: the ID token the next sign-in hands back, or null to cancel it. */
    public static String providerToken;
    /** Stand-in only: the e-mail of the signed-in account. */
    public static String providerEmail;
    /** Stand-in only: the name of the signed-in account. */
    public static String providerName;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /**
     * The account of the sign-in whose result Intent is given, or a failure with an ApiException
     * of status CANCELED when no provider token is set.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (providerToken == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        return Tasks.forResult(new GoogleSignInAccount(providerToken, providerEmail, providerName));
    }
}
