/*
 * Callback pair reporting that an operation succeeded, or failed with an integer error code.
 */
package org.cocos2dx.obb;

public interface UnZipObbFileCallback {

    public void onSuccess();

    public void onFailed(int errorCode);

}
