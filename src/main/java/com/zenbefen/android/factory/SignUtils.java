/*
 * Builds a private key from its Base64 PKCS#8 text and signs the content's UTF-8 bytes, returning
 * the signature as Base64 text.
 */
package com.zenbefen.android.factory;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA signature of an Alipay order: SHA1withRSA with the merchant's private key (Base64 PKCS#8),
 * the signature Base64 text; null when the key can't be read.
 */
public class SignUtils {

	public static String sign(String content, String privateKey) {
		try {
			PrivateKey key = KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the signature on one line, with no line breaks inserted.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as bad Base64, a malformed key or an unavailable algorithm, yields
			// null, so callers must check the result before use.
			return null;
		}
	}
}
