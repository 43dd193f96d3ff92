/*
 * Logs, at info level in one call, the JVM name, version and vendor, heap use, processor count,
 * start time and input arguments.
 */
package com.lc.ibps.cloud.monitor.utils;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.lang.management.RuntimeMXBean;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JVM信息
 */
public class JvmUtil {
	private static final Logger logger = LoggerFactory.getLogger(JvmUtil.class);

	public static void jvm() {
		RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
		MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
		logger.info("JVM ==> {} {} ({}).", runtime.getVmName(), runtime.getVmVersion(), runtime.getVmVendor());
		// Shifting right by 20 divides the byte count by 1,048,576 and truncates, so 268,435,456
		// bytes logs as 256MB. An undefined max of -1 logs as -1.
		logger.info("JVM heap ==> used {}MB, max {}MB.", heap.getUsed() >> 20, heap.getMax() >> 20);
		logger.info("JVM processors ==> {}.", Runtime.getRuntime().availableProcessors());
		logger.info("JVM start time ==> {}.", new Date(runtime.getStartTime()));
		logger.info("JVM input arguments ==> {}.", runtime.getInputArguments());
	}
}
