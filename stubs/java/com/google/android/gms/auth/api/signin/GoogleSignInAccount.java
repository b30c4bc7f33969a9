// Stand-in for Google Sign-In's GoogleSignInAccount: the signed-in account's id and e-mail.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;

    GoogleSignInAccount(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Never null here, unlike the library without requestEmail.
     */
    public String getEmail() {
        return id + "@example.com";
    }
}
