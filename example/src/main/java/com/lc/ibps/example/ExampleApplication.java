/*
 * A sample Spring Boot service that reports its own port and calls itself by client name through
 * the injected RestTemplate, so the answers show which instance served each call. The nested
 * runner hooks into the library's startup runner through its ext step.
 */
package com.lc.ibps.example;

import com.lc.ibps.cloud.bootstrap.AbstractCommandLineRunner;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

/**
 * 使用本库的示例服务
 */
@SpringBootApplication
@RestController
public class ExampleApplication {

	@Value("${server.port}")
	private String port;

	@Autowired
	private RestTemplate restTemplate;

	public static void main(String[] args) {
		SpringApplication.run(ExampleApplication.class, args);
	}

	@GetMapping("/port")
	public String port() {
		return port;
	}

	/**
	 * 经负载均衡调用两次
	 */
	@GetMapping("/call")
	public String call() {
		// Both calls name the client example rather than a host, so the RestTemplate has to
		// resolve that name. The comma-joined result, such as 8081,8081, shows whether both calls
		// reached one instance.
		return restTemplate.getForObject("http://example/port", String.class) + ","
				+ restTemplate.getForObject("http://example/port", String.class);
	}

	@Component
	public static class Runner extends AbstractCommandLineRunner {

		@Override
		protected void ext() {
			logger.info("Example ext done.");
		}
	}
}
