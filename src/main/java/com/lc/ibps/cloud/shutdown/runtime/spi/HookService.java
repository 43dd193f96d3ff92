package com.lc.ibps.cloud.shutdown.runtime.spi;

import com.lc.ibps.cloud.config.ApplicationConfig;

/**
 * Hook service
 * 
 */
public interface HookService {

	/**
	 * Shutdown type
	 *
	 * @return
	 */
	String type();

	/**
	 * Shutdown hook
	 * @param appConfig
	 */
	void execute(ApplicationConfig appConfig);
}
