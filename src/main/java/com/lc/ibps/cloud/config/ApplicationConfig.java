/*
 * Collects the service's id, name, address, port, PID file path and two Ribbon proxy flags from
 * Spring properties and offers them through read-only getters. The fields are filled only when
 * Spring injects them, so a plain new instance holds nulls and false.
 */
package com.lc.ibps.cloud.config;

import org.springframework.beans.factory.annotation.Value;

/**
 * 应用配置
 */
public class ApplicationConfig {

	@Value("${ibps.application.id:${spring.application.name:application}}")
	private String id;

	@Value("${spring.application.name:application}")
	private String name;

	@Value("${spring.cloud.client.ip-address}")
	private String ipAddress;

	@Value("${server.port:8080}")
	private String port;

	/**
	 * With neither property set, an application named demo on port 8081 gets
	 * java.io.tmpdir/demo-8081.pid.
	 */
	@Value("${ibps.pid.file:${java.io.tmpdir}/${spring.application.name:application}-${server.port:8080}.pid}")
	private String pidFileFullPath;

	@Value("${ibps.ribbon.proxy:false}")
	private boolean ribbonProxy;

	@Value("${ibps.ribbon.local-proxy:false}")
	private boolean ribbonLocalProxy;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public String getPort() {
		return port;
	}

	public String getPidFileFullPath() {
		return pidFileFullPath;
	}

	public boolean isRibbonProxy() {
		return ribbonProxy;
	}

	public boolean isRibbonLocalProxy() {
		return ribbonLocalProxy;
	}
}
