// Stand-in for the Facebook SDK's ProfileTracker: no profile is ever set here, so it is never told of a change.
package com.facebook;

public abstract class ProfileTracker {

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
    }
}
