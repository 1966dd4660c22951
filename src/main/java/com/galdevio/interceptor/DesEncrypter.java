package com.galdevio.interceptor;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Password-based DES (PBEWithMD5AndDES) for tag payloads. The salt, eight bytes, can be set after
 * construction; it is all zeros until then.
 */
public class DesEncrypter {
	private static final String ALGORITHM = "PBEWithMD5AndDES";
	private static final int ITERATIONS = 19;
	private final SecretKey key;
	private byte[] salt = new byte[8];
	
	public DesEncrypter(String passphrase) throws GeneralSecurityException {
		key = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new PBEKeySpec(passphrase.toCharArray()));
	}
	
	public void setSalt(byte[] salt) {
		this.salt = salt;
	}
	
	/**
	 * Throws when the text is not Base64 or does not decrypt with this passphrase and salt.
	 */
	public String decrypt(String base64) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, key, new PBEParameterSpec(salt, ITERATIONS));
		return new String(cipher.doFinal(Base64.decode(base64, Base64.DEFAULT)), StandardCharsets.UTF_8);
	}
}
