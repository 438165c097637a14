/*
 * Encrypts and decrypts byte arrays and UTF-8 strings with AES/CBC/PKCS5Padding, keyed by the
 * SHA-256 digest of a password string, and offers hex and MD5 helpers. encryptString and
 * encryptBytes funnel into encryptWithLength, and decryptToString and decryptBytes into
 * decryptWithLength, so a blob written by one path can be read by the other. After release,
 * isInitialized reports false.
 */
package com.calbetro.utils;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoAes {

	public String tag = "CryptoAES";

	/**
	 * Any failure, including a null key, leaves initialized false and the exception text in
	 * errorMessage instead of throwing.
	 */
	public CryptoAes(String key) {
		digest = null;
		secretKey = null;
		password = null;
		cipher = null;
		initialized = false;
		errorMessage = "";
		try {
			password = key;
			digest = MessageDigest.getInstance("SHA-256");
			// The 32-byte SHA-256 digest becomes a 256-bit AES key; key.getBytes() uses the
			// platform default charset.
			secretKey = new SecretKeySpec(digest.digest(key.getBytes()), "AES");
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			initialized = true;
		} catch(Exception e) {
			errorMessage = e.getMessage();
			e.printStackTrace();
		}

	}

	/**
	 * Reads pairs of hex digits; an odd-length string drops its last character, and a non-hex pair
	 * throws NumberFormatException. For example, "0aFF" gives {10, -1}.
	 */
	public static byte[] hexToBytes(String s) {
		int i = s.length() / 2;
		byte bytes[] = new byte[i];
		for(int j = 0; j < i; j++) {
			String hexByte = s.substring(j * 2, j * 2 + 2);
			bytes[j] = Integer.valueOf(hexByte, 16).byteValue();
		}

		return bytes;
	}

	/**
	 * Returns null if the platform lacks MD5.
	 */
	public static String md5Hex(byte message[]) {
		MessageDigest m = null;
		String hex = null;
		try {
			m = MessageDigest.getInstance("MD5");
		} catch(NoSuchAlgorithmException e) {
			return hex;
		}
		byte digest[] = m.digest(message);
		// OR-ing 0x100 forces three hex digits and substring keeps the last two, so byte 0x0A
		// becomes "10a" and then "0a"; the output is lowercase.
		StringBuffer hexString = new StringBuffer();
		for(int i = 0; i < digest.length; i++)
			hexString.append(Integer.toHexString(0x100 | digest[i] & 0xff).substring(1, 3));

		hex = hexString.toString();
		return hex;
	}

	public static String bytesToHex(byte bytes[]) {
		if(bytes == null)
			return "";
		// Uppercase digits, two per byte with the high nibble first, so byte 0x3C gives "3C"; null
		// gives an empty string.
		StringBuffer hexString = new StringBuffer(bytes.length * 2);
		for(int i = 0; i < bytes.length; i++)
			hexString.append("0123456789ABCDEF".charAt(bytes[i] >> 4 & 0xf)).append("0123456789ABCDEF".charAt(bytes[i] & 0xf));
		return hexString.toString();
	}

	public final String decryptToString(byte bytes[]) {
		String s = null;
		try {
			byte decryptBytes[] = decryptBytes(bytes);
			if(decryptBytes != null)
				s = new String(decryptBytes, "UTF-8");
		} catch(Exception exception) {
			exception.printStackTrace();
		}
		return s;
	}

	public final boolean isInitialized() {
		return initialized;
	}

	public final byte[] encryptString(String plainText) {
		byte buf[];
		buf = null;
		try {
			byte bytes[] = plainText.getBytes("UTF-8");
			buf = encryptBytes(bytes);
		} catch(Exception e) {
			buf = null;
			e.printStackTrace();
		}
		return buf;
	}

	public final byte[] encryptBytes(byte bytes[]) {
		if(bytes == null)
			bytes = null;
		else
			bytes = encryptWithLength(bytes, bytes.length);
		return bytes;
	}

	// One Cipher serves the UI thread and the background tasks alike, so its use is serialised.
	// Output is the IV followed by the ciphertext of a 4-byte little-endian length prefix plus the data.
	public final synchronized byte[] encryptWithLength(byte bytes[], int length) {
		byte[] result = null;
		if(bytes == null) {
			return null;
		}
		try {
			// Length 300 gives prefix bytes 0x2C, 0x01, 0, 0.
			byte lenBytes[] = {
				(byte) (0xff & length), (byte) ((length >>> 8) & 0xff), (byte) ((length >>> 16) & 0xff), (byte) ((length >>> 24) & 0xff)
			};
			byte plaintextBytes[] = new byte[lenBytes.length + length];
			System.arraycopy(lenBytes, 0, plaintextBytes, 0, lenBytes.length);
			System.arraycopy(bytes, 0, plaintextBytes, lenBytes.length, length);
			// Initialising for encryption without parameters lets the provider pick a random IV,
			// read back from getParameters. A 5-byte input becomes 9 plaintext bytes, padded to
			// 16, plus a 16-byte IV: 32 bytes in all.
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			byte iv[] = cipher.getParameters().getParameterSpec(javax.crypto.spec.IvParameterSpec.class).getIV();
			byte encryptedBytes[] = cipher.doFinal(plaintextBytes);
			result = new byte[iv.length + encryptedBytes.length];
			System.arraycopy(iv, 0, result, 0, iv.length);
			System.arraycopy(encryptedBytes, 0, result, iv.length, encryptedBytes.length);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Drops the key, password and cipher; later encryptions then fail inside their catch block and
	 * return null.
	 */
	public final void release() {
		digest = null;
		secretKey = null;
		password = null;
		cipher = null;
		initialized = false;
		System.gc();
	}

	// Expects the layout written by encryptWithLength: a 16-byte IV, then the ciphertext.
	public final synchronized byte[] decryptWithLength(byte bytes[], int length) {
		// Input must be non-empty and a multiple of 16 long, one IV block plus whole cipher
		// blocks, or null comes back without any decryption.
		if(bytes != null && bytes.length > 0 && bytes.length % 16 == 0) {
			byte iv[];
			byte encBytes[];
			byte decryptedBytes[];
			byte lenBytes[];
			int len;
			try {
				iv = new byte[16];
				System.arraycopy(bytes, 0, iv, 0, iv.length);
				encBytes = new byte[length - iv.length];
				System.arraycopy(bytes, iv.length, encBytes, 0, length - iv.length);
				cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
				// A wrong key or corrupt data usually fails the padding check here and lands in
				// the catch, giving null.
				decryptedBytes = cipher.doFinal(encBytes);
				lenBytes = new byte[] {
					decryptedBytes[0], decryptedBytes[1], decryptedBytes[2], decryptedBytes[3]
				};
				// Rebuilds the prefix written by encryptWithLength. Continuing the 32-byte
				// example, the 9 decrypted bytes hold length 5, and the 5 bytes after the prefix
				// are returned.
				len = (0xff & lenBytes[0]) | ((0xff & lenBytes[1]) << 8) | ((0xff & lenBytes[2]) << 16) | ((0xff & lenBytes[3]) << 24);
				if(len <= decryptedBytes.length) {
					byte result[] = new byte[len];
					System.arraycopy(decryptedBytes, 4, result, 0, len);
					return result;
				} else {
					return null;
				}
			} catch(Exception e) {
				Log.e("mySafebox", e.getMessage());
				com.calbetro.safebox.utils.Logger.logDebug((new StringBuilder(String.valueOf(tag))).append(".decrypt() error: ").append(e.getMessage()).toString());
				return null;
			}
		} else {
			return null;
		}
	}

	public final byte[] decryptBytes(byte bytes[]) {
		byte bArray[] = null;
		if(bytes != null)
			bArray = decryptWithLength(bytes, bytes.length);
		else
			bArray = null;
		return bArray;
	}

	private MessageDigest digest;
	private SecretKey secretKey;
	private String password;
	private Cipher cipher;
	private boolean initialized;
	private String errorMessage;
}
