/*
 * Hands emptiness checks for any kind of object to Hutool's ObjectUtil.
 */
package com.lc.ibps.base.core.util;

import cn.hutool.core.util.ObjectUtil;

/**
 * Bean工具类
 */
public class BeanUtils {

	/**
	 * null，或空的字符串、集合、Map、数组
	 */
	public static boolean isEmpty(Object o) {
		return ObjectUtil.isEmpty(o);
	}
}
