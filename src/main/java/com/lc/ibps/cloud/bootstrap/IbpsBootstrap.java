/*
 * Holds the application configuration and registers a JVM shutdown hook that runs a HookThread
 * with it; build() and hook() both return the instance so they can be chained.
 */
package com.lc.ibps.cloud.bootstrap;

import com.lc.ibps.cloud.config.ApplicationConfig;
import com.lc.ibps.cloud.shutdown.runtime.HookThread;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Bootstrap
 */
public class IbpsBootstrap {

	protected Logger logger = LoggerFactory.getLogger(getClass());

	protected ApplicationConfig appConfig;

	@Autowired
    public IbpsBootstrap(ApplicationConfig appConfig) {
		this.appConfig =appConfig;
	}

	/**
	 * Bootstrap
	 * @param appConfig
	 * @return
	 */
	public static IbpsBootstrap build(ApplicationConfig appConfig) {
        return new IbpsBootstrap(appConfig);
    }

	public IbpsBootstrap hook() {
		logger.info("add shutdown hook.");
        // Each call registers a new HookThread, which the JVM starts when the process shuts down.
        Runtime.getRuntime().addShutdownHook(new HookThread(appConfig));
        return this;

	}
}
