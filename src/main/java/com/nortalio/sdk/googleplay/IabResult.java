package com.nortalio.sdk.googleplay;

/**
 * What a billing call came to: the billing response code (0 when it went through) and a note.
 */
public class IabResult {
	private final int mCode;
	private final String mNote;

	IabResult(int code, String note) {
		mCode = code;
		mNote = note;
	}

	/**
	 * Any nonzero code is a failure, the player's cancel (1) included.
	 */
	public boolean isSuccess() {
		return mCode == 0;
	}

	public boolean isFailure() {
		return mCode != 0;
	}

	@Override
	public String toString() {
		return mNote + " [billing code " + mCode + "]";
	}
}
