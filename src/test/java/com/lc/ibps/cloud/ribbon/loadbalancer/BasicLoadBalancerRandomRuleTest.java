/*
 * Checks how the proxy step rewrites Ribbon's random pick. Within one bound request it keeps
 * returning the first server it saw, as long as that server stays in the list. It can also prefer
 * the server on the client's host. It passes Ribbon's pick through unchanged when no request is
 * bound or the proxy flag is off.
 */
package com.lc.ibps.cloud.ribbon.loadbalancer;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.lc.ibps.cloud.config.ApplicationConfig;
import com.netflix.loadbalancer.Server;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

class BasicLoadBalancerRandomRuleTest {
	private final ApplicationConfig config = new ApplicationConfig();
	private final BasicLoadBalancerRandomRule rule = new BasicLoadBalancerRandomRule();
	// the mock request comes from 127.0.0.1
	private final Server local = new Server("127.0.0.1", 8081);
	private final Server other = new Server("remote", 8082);
	private final Server third = new Server("remote", 8083);

	@BeforeEach
	void bindRequest() {
		// Each test gets a fresh rule, config and mock request, so no recorded server carries over
		// between tests. The config is set by reflection because nothing here is a Spring bean.
		ReflectionTestUtils.setField(rule, "applicationConfig", config);
		ReflectionTestUtils.setField(config, "ribbonProxy", true);
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new MockHttpServletRequest()));
	}

	@AfterEach
	void resetRequest() {
		// Clears the thread's request binding so it does not spill into later tests on the same
		// thread.
		RequestContextHolder.resetRequestAttributes();
	}

	@Test
	void reusesTheRecordedServerInsideARequest() {
		assertSame(other, rule.proxy(asList(local, other), other));
		// Ribbon now offers local, yet the server recorded by the first call comes back.
		assertSame(other, rule.proxy(asList(local, other), local));
	}

	@Test
	void replacesARecordedServerThatLeftTheList() {
		rule.proxy(asList(local, other), other);
		assertSame(third, rule.proxy(asList(local, third), third));
		assertSame(third, rule.proxy(asList(local, third), local));
	}

	@Test
	void localProxyPicksTheServerOnTheClientsHost() {
		ReflectionTestUtils.setField(config, "ribbonLocalProxy", true);
		assertSame(local, rule.proxy(asList(local, other), other));
	}

	@Test
	void keepsRibbonsPickOutsideARequestOrWithTheFlagOff() {
		ReflectionTestUtils.setField(config, "ribbonLocalProxy", true);
		RequestContextHolder.resetRequestAttributes();
		assertSame(other, rule.proxy(asList(local, other), other));

		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new MockHttpServletRequest()));
		ReflectionTestUtils.setField(config, "ribbonProxy", false);
		assertSame(other, rule.proxy(asList(local, other), other));
	}
}
