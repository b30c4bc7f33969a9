/*
 * Carries a Facebook user ID as a Result; the ID stays null until setFacebookID is called.
 */
package com.nortalio.sdk.callback;

public class FBIDResult extends Result {


    public FBIDResult() {

    }


    String facebookID;

    public String getFacebookID() {
        return facebookID;
    }

    public void setFacebookID(String facebookID) {
        this.facebookID = facebookID;
    }

}
