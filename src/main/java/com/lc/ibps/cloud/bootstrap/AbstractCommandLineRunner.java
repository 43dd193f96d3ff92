/*
 * Runs a fixed start-up sequence once the Spring Boot application has started. It initialises the
 * file utilities with the servlet context and runs the bootstrap factory, then writes the JVM
 * process id to a pid file. It then logs JVM, logging, locale, address and port details, and
 * finally calls the subclass hook ext(). Subclasses supply only ext(), which runs last, after the
 * base initialisation, pid file and log output are done.
 */
package com.lc.ibps.cloud.bootstrap;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IORuntimeException;

import com.lc.ibps.base.core.bootstrap.BootstrapFactory;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.web.util.AppFileUtil;
import com.lc.ibps.cloud.config.ApplicationConfig;
import com.lc.ibps.cloud.monitor.utils.JvmUtil;

import java.io.File;
import java.lang.management.ManagementFactory;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * 服务启动执行命令行操作。
 */
public abstract class AbstractCommandLineRunner implements CommandLineRunner, ApplicationListener<ContextRefreshedEvent> {
	protected Logger logger = LoggerFactory.getLogger(getClass());

	 @Autowired
	 protected ApplicationConfig appConfig;

	 @Value("${spring.cloud.client.ip-address}")
	 protected String clientAssress;

	 @Autowired
	 private ServletContext servletContext;

	 /**
	  * Refresh events are accepted but do nothing here; all start-up work happens in run(), which
	  * Spring Boot calls after the context is ready.
	  */
	 @Override
	 public void onApplicationEvent(ContextRefreshedEvent event) {
	 }

	@Override
	public void run(String... args) throws Exception {
		// 配置基础工程
		init();

		// 配置当前服务守护进程
		savePid();

		// 打印日志环境信息
		printLog();

		// 启动后的扩展配置
		ext();
	}

	/**
	 * 启动后的扩展配置
	 */
	protected abstract void ext();

	/**
	 * 基础初始化配置
	 */
	protected void init() {
		// 初始化基础工程

		AppFileUtil.init(servletContext);

		// 配置启动引导
		BootstrapFactory bootstrap = AppUtil.getBean(BootstrapFactory.class);
		// BootstrapFactory is imported as a bean by IbpsAutoConfigure and fetched here through
		// AppUtil, so this step depends on the context already being built, which holds when
		// called from run().
		bootstrap.initialization();
	}

	/**
	 * 服务进程配置
	 */
	protected void savePid() {
		// 创建服务进程PID，用于启停服务
		String name = ManagementFactory.getRuntimeMXBean().getName();
		// On common JVMs the runtime name has the form pid@hostname, so the part before @ is the
		// process id; for example "12345@host" gives "12345".
		String pid = name.split("@")[0];
		String fullFilePath = appConfig.getPidFileFullPath();

		File pidFile = null;

		try {
			// touch creates the file if it is absent, and the pid written below replaces any
			// earlier content.
			pidFile = FileUtil.touch(fullFilePath);
			if (null != pidFile && pidFile.isFile() && pidFile.canRead()) {
				FileUtil.writeString(pid, pidFile, "UTF-8");
			}
		} catch (IORuntimeException e) {
        	logger.error("pidfile write error", e);
    		// The pid file is used to start and stop the service, so a write failure ends the
    		// process with exit code 1 rather than continuing without it.
    		System.exit(1);
		}

		logger.info("PID ==> {}.", pid);
		logger.info("pidfile ==> {}.", fullFilePath);
	}

	/**
	 * 日志环境
	 */
	protected void printLog() {
		// 打印Server信息
		JvmUtil.jvm();

		// These values are read as system properties; any property that was never set is logged as
		// null.
		logger.info("LOG_PATH ==> {}.", System.getProperty("LOG_PATH"));
		logger.info("LOG_FILE ==> {}.", System.getProperty("LOG_FILE"));
		logger.info("LOG_FILE_MAX_SIZE ==> {}.", System.getProperty("LOG_FILE_MAX_SIZE"));
		logger.info("LOG_FILE_MAX_HISTORY ==> {}.", System.getProperty("LOG_FILE_MAX_HISTORY"));

		logger.info("Service Locale language ==> {}.", LocaleContextHolder.getLocale().getLanguage());
		logger.info("Service ip address ==> {}.", clientAssress);

		logger.info("Service {} Started on port(s) {}.", appConfig.getName(), appConfig.getPort());
	}
}
