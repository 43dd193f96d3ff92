/*
 * Supplies a Ribbon rule that lets RandomRule pick a server first. It then passes the reachable
 * servers and that pick to the library's load-balancer bean, which may return a different server.
 */
package com.lc.ibps.cloud.ribbon.loadbalancer;

import com.lc.ibps.base.core.util.AppUtil;
import com.netflix.loadbalancer.IRule;
import com.netflix.loadbalancer.RandomRule;
import com.netflix.loadbalancer.Server;

import org.springframework.context.annotation.Bean;

/**
 * Ribbon默认配置，每个客户端的规则。不加@Configuration，以免组件扫描把规则放进主上下文。
 */
public class BasicRibbonConfiguration {

	@Bean
	public IRule ribbonRule() {
		return new BasicRandomRule();
	}

	/**
	 * Ribbon随机选取，再交给BasicLoadBalancerRandomRule。ZoneAwareLoadBalancer会反射克隆规则，故为public且有无参构造。
	 */
	public static class BasicRandomRule extends RandomRule {

		@Override
		public Server choose(Object key) {
			Server server = super.choose(key);
			// AppUtil must already hold the context at this point, because the bean is looked up
			// from it on every choice.
			return AppUtil.getBean(BasicLoadBalancerRandomRule.class).proxy(getLoadBalancer().getReachableServers(), server);
		}
	}
}
