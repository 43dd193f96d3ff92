/*
 * Shutdown-hook thread that logs the service name and port, then runs each HookService
 * implementation found through SpiServiceUtil. The services run in the order the loader returns
 * them, and each receives the application configuration.
 */
package com.lc.ibps.cloud.shutdown.runtime;

import com.lc.ibps.base.core.util.SpiServiceUtil;
import com.lc.ibps.cloud.config.ApplicationConfig;
import com.lc.ibps.cloud.shutdown.runtime.spi.HookService;

import java.util.Iterator;
import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hook thread
 */
public class HookThread extends Thread {

	protected Logger logger = LoggerFactory.getLogger(getClass());
	
    /**
     * Providers are located when the thread object is created, at hook registration, while their
     * execute methods run only at shutdown.
     */
    protected ServiceLoader<HookService> hookServices = SpiServiceUtil.loadAll(HookService.class);

    protected ApplicationConfig appConfig;
    
    private HookThread() {

	}
    
    public HookThread(ApplicationConfig appConfig) {
    	this();
	    this.appConfig = appConfig;
	}

	@Override
    public void run() {
        logger.warn("Hook: {} Shutdown on port(s) {}.", appConfig.getName(), appConfig.getPort());

        Iterator<HookService> hookServiceIterator = hookServices.iterator();
        HookService hookService = null;
        while (hookServiceIterator.hasNext()) {
            hookService = hookServiceIterator.next();
            logger.info("Hook service of type {} executing.", hookService.type());
            // Services run one after another on this thread; an exception thrown by one leaves the
            // loop, and the services after it do not run.
            hookService.execute(appConfig);
        }
    }
}
