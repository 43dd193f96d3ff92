/*
 * Spring configuration that imports the application config, AppUtil, BootstrapFactory and the
 * load-balancer rule as beans, and sets BasicRibbonConfiguration as the default for every Ribbon
 * client. It also defines two beans: the bootstrap object, which registers the shutdown hook as it
 * is created, and a load-balanced RestTemplate.
 */
package com.lc.ibps.cloud.config;

import com.lc.ibps.base.core.bootstrap.BootstrapFactory;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.cloud.bootstrap.IbpsBootstrap;
import com.lc.ibps.cloud.ribbon.loadbalancer.BasicLoadBalancerRandomRule;
import com.lc.ibps.cloud.ribbon.loadbalancer.BasicRibbonConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.client.loadbalancer.LoadBalanced;
import org.springframework.cloud.netflix.ribbon.RibbonClients;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.web.client.RestTemplate;

/**
 * 
 * Ibps自动配置类
 * 
 */
@Configuration
@Import({ ApplicationConfig.class, AppUtil.class, BootstrapFactory.class, BasicLoadBalancerRandomRule.class })
@RibbonClients(defaultConfiguration = { BasicRibbonConfiguration.class })
public class IbpsAutoConfigure {
	private static final Logger logger = LoggerFactory.getLogger(IbpsAutoConfigure.class);
	
	@Autowired
	private ApplicationConfig appConfig;
	
	/**
	 * bootstrap with shutdown hook
	 * @return
	 */
	@Bean
	public IbpsBootstrap bootstrap() {
		// Building this bean is what registers the shutdown hook, so the hook is in place as soon
		// as the context creates its singletons.
		return IbpsBootstrap.build(appConfig).hook();
	}
	
	/**
	 * rest template
	 * @return
	 */
	@Bean
	@LoadBalanced
	public RestTemplate restTemplate() {
		logger.debug("rest template initial.");
		return new RestTemplate();
	}
}
