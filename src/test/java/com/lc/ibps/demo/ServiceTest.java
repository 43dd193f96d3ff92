package com.lc.ibps.demo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.io.FileUtil;

import com.lc.ibps.cloud.bootstrap.AbstractCommandLineRunner;
import com.lc.ibps.cloud.bootstrap.IbpsBootstrap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.cloud.client.loadbalancer.LoadBalancerInterceptor;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Import;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

/**
 * A service that only adds the library: its beans, its startup runner and its load-balanced calls.
 */
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT, properties = { "ibps.pid.file=target/test.pid",
		"ibps.ribbon.proxy=true", "self.ribbon.listOfServers=localhost:${local.server.port},127.0.0.1:${local.server.port}" })
class ServiceTest {

	@SpringBootApplication
	@RestController
	@Import(Runner.class)
	static class DemoApplication {
		@Autowired
		RestTemplate restTemplate;

		@GetMapping("/host")
		String host(HttpServletRequest request) {
			// Returns the host name the caller addressed, which differs between the two list
			// entries even though they share a port.
			return request.getServerName();
		}

		@GetMapping("/call")
		String call() {
			return restTemplate.getForObject("http://self/host", String.class) + ","
					+ restTemplate.getForObject("http://self/host", String.class);
		}
	}

	static class Runner extends AbstractCommandLineRunner {
		static List<String> steps = new ArrayList<String>();

		@Override
		protected void init() {
			// Calling super first keeps the library's own init work ahead of this test's record.
			super.init();
			steps.add("init");
		}

		@Override
		protected void ext() {
			steps.add("ext");
		}
	}

	@Autowired
	ApplicationContext context;

	@Autowired
	TestRestTemplate client;

	@Test
	void startsWithTheLibraryBeansAndRunsTheRunner() {
		assertNotNull(context.getBean(IbpsBootstrap.class));
		assertTrue(context.getBean(RestTemplate.class).getInterceptors().get(0) instanceof LoadBalancerInterceptor);
		assertEquals(String.valueOf(ProcessHandle.current().pid()), FileUtil.readUtf8String("target/test.pid"));
		// steps is static, so it holds what the runner recorded during context startup, before any
		// test method ran.
		assertEquals(Arrays.asList("init", "ext"), Runner.steps);
	}

	@Test
	void callsByClientNameOnOneServerPerRequest() {
		String[] hosts = client.getForObject("/call", String.class).split(",");
		assertTrue(hosts[0].equals("localhost") || hosts[0].equals("127.0.0.1"));
		// Both calls in one request must land on the same list entry, as the proxy flag set above
		// requires.
		assertEquals(hosts[0], hosts[1]);
	}
}
