/*
 * Decrypts question-bank text with AES, keyed by the MD5 of the given key, for the rest of the app
 * to read.
 */
package com.fenvatec.b.a;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 题库试题内容解密：Base64 + AES/ECB/PKCS5Padding，密钥为key的UTF-8字节的MD5。
 * key为空时原样返回；密钥不对时抛出异常（BadPaddingException等）。
 */
public class a_2 {

	public static String a(String data, String key) throws Exception {
		if (key == null || key.length() == 0) {
			return data;
		}
		// MD5 always yields 16 bytes, so the cipher runs as AES-128 whatever the key's length.
		byte[] k = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"));
		return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
	}
}
