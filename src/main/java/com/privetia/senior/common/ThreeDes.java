/*
 * Encrypts and decrypts byte arrays with Triple DES (DESede) under a caller-supplied key, and
 * formats bytes as colon-separated hex. encryptMode and decryptMode build the same key spec and
 * cipher and differ only in the mode, so output from one is input for the other under the same
 * key. main runs that round trip on a sample string.
 */
package com.privetia.senior.common;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class ThreeDes {
	// 定义 加密算法,可用 DES,DESede,Blowfish
	private static final String Algorithm = "DESede";

	// keybyte为加密密钥，长度为24字节
	// src为被加密的数据缓冲区（源）
	public static byte[] encryptMode(byte[] keybyte, byte[] src) {
		// Any exception, including a key the cipher rejects at init, is printed and the method
		// returns null, so callers must check the result.
		try {
			// 生成密钥
			SecretKeySpec deskey = new SecretKeySpec(keybyte, Algorithm);

			// 加密
			Cipher c1 = Cipher.getInstance(Algorithm);
			c1.init(Cipher.ENCRYPT_MODE, deskey);
			return c1.doFinal(src);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (NoSuchPaddingException e2) {
			e2.printStackTrace();
		} catch (Exception e3) {
			e3.printStackTrace();
		}
		return null;
	}

	// keybyte为加密密钥，长度为24字节
	// src为加密后的缓冲区
	public static byte[] decryptMode(byte[] keybyte, byte[] src) {
		// Must use the key that encrypted src; a wrong key or altered input can make doFinal
		// throw, which ends in a null return.
		try {
			// 生成密钥
			SecretKeySpec deskey = new SecretKeySpec(keybyte, Algorithm);

			// 解密
			Cipher c1 = Cipher.getInstance(Algorithm);
			c1.init(Cipher.DECRYPT_MODE, deskey);
			return c1.doFinal(src);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (NoSuchPaddingException e2) {
			e2.printStackTrace();
		} catch (Exception e3) {
			e3.printStackTrace();
		}
		return null;
	}

	// 转换成十六进制字符串
	public static String byte2Hex(byte[] b) {
		// Each byte becomes two upper-case hex digits, with colons between bytes: {0x0A,
		// (byte)0xFF} gives "0A:FF", and an empty array gives "".
		String hs = "";
		String stmp = "";

		for (int n = 0; n < b.length; n++) {
			// Masking with 0xFF turns a negative byte into 0 to 255, so -1 becomes 255 ("ff")
			// instead of a sign-extended value.
			stmp = (java.lang.Integer.toHexString(b[n] & 0XFF));

			if (stmp.length() == 1) {
				hs = hs + "0" + stmp;
			} else {
				hs = hs + stmp;
			}

			if (n < b.length - 1) {
				hs = hs + ":";
			}
		}
		return hs.toUpperCase();
	}

	/**
	 * getBytes and new String both use the platform default charset, so the decrypted bytes print
	 * as the original text when both run on the same platform.
	 */
	public static void main(String[] args) {
		final byte[] keyBytes = "000000000000000000000000".getBytes();
		final String szSrc = "This is a 3DES test. 测试";

		System.out.println("加密前的字符串:" + szSrc);

		byte[] encoded = encryptMode(keyBytes, szSrc.getBytes());

		System.out.println("加密后的字符串:" + new String(CryptHelper.HEX_2_DSP(encoded, encoded.length)));

		byte[] srcBytes = decryptMode(keyBytes, encoded);

		System.out.println("解密后的字符串:" + new String(srcBytes));
	}
}
