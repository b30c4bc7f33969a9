// Stand-in for the LINE SDK's auth.LineLoginResult: SUCCESS with the signed-in account, or CANCEL.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public class LineLoginResult {
    private final String userId;

    /** userId null: the login was cancelled. */
    LineLoginResult(String userId) {
        this.userId = userId;
    }

    public LineApiResponseCode getResponseCode() {
        return userId == null ? LineApiResponseCode.CANCEL : LineApiResponseCode.SUCCESS;
    }

    public LineCredential getLineCredential() {
        // The token is built from the typed account id rather than issued by a LINE login.
        return userId == null ? null : new LineCredential(new LineAccessToken("line_token_" + userId));
    }

    public LineProfile getLineProfile() {
        return userId == null ? null : new LineProfile(userId);
    }

    public LineApiError getErrorData() {
        return new LineApiError(userId == null ? "cancelled" : "");
    }
}
