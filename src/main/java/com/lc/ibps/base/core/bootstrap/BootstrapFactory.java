/*
 * Logs a single line when initialization is called and holds no state.
 */
package com.lc.ibps.base.core.bootstrap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 启动引导
 */
public class BootstrapFactory {
	private static final Logger logger = LoggerFactory.getLogger(BootstrapFactory.class);

	public void initialization() {
		logger.info("Bootstrap initialization.");
	}
}
