/*
 * Stores the web root's real path in a static field. It stays null until init runs, and also when
 * the container cannot map the path.
 */
package com.lc.ibps.base.web.util;

import javax.servlet.ServletContext;

/**
 * 应用文件工具类
 */
public class AppFileUtil {

	/**
	 * web根目录的实际路径
	 */
	public static String appRootPath;

	public static void init(ServletContext servletContext) {
		appRootPath = servletContext.getRealPath("/");
	}
}
