package com.nortalio.sdk.googleplay;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * The purchase check: the billing service signs the purchase JSON (SHA1withRSA), and only data
 * whose signature matches the game's pay key (a base64 X.509 RSA public key) is taken.
 */
class Security {

	/** False for an empty key, data or signature, a key or signature that can't be read, or a mismatch. */
	static boolean signedWith(String payKey, String data, String signature) {
		// An empty value returns false before any key is built.
		if (TextUtils.isEmpty(payKey) || TextUtils.isEmpty(data) || TextUtils.isEmpty(signature)) {
			Log.d("CH_log", "purchase check: pay key, data or signature is empty");
			return false;
		}
		try {
			Signature check = Signature.getInstance("SHA1withRSA");
			check.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(payKey, Base64.DEFAULT))));
			// The bytes must be the same as those signed, hence the fixed UTF-8.
			check.update(data.getBytes(StandardCharsets.UTF_8));
			return check.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.d("CH_log", "purchase check: " + e);
			return false;
		}
	}
}
