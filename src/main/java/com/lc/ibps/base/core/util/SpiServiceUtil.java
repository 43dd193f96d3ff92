/*
 * Wraps ServiceLoader.load and returns a lazy loader for a service interface.
 */
package com.lc.ibps.base.core.util;

import java.util.ServiceLoader;

/**
 * SPI服务加载
 */
public class SpiServiceUtil {

	public static <T> ServiceLoader<T> loadAll(Class<T> clazz) {
		return ServiceLoader.load(clazz);
	}
}
