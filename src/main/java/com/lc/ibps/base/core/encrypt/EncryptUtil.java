/*
 * Hashes a byte array with MD5 through Hutool and returns the digest as hex text.
 */
package com.lc.ibps.base.core.encrypt;

import cn.hutool.crypto.digest.DigestUtil;

/**
 * 加密工具类
 */
public class EncryptUtil {

	/**
	 * MD5，十六进制字符串
	 */
	public static String encryptMd5(byte[] data) {
		return DigestUtil.md5Hex(data);
	}
}
