/*
 * Adjusts the server Ribbon chose so that repeated calls from one client IP to one service stay on
 * the same instance. proxy() builds an MD5 key from the caller IP and the service name. It then
 * looks in the per-request RequestLocal for a stored MD5 of a server's host:port and name. If that
 * server is still among the candidates it is reused; otherwise a server on the caller's own host
 * is preferred, picked at random, and recorded. When the proxy setting is off or there is no
 * RequestLocal, Ribbon's choice passes through unchanged.
 */
package com.lc.ibps.cloud.ribbon.loadbalancer;

import com.lc.ibps.base.core.encrypt.EncryptUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.config.ApplicationConfig;
import com.lc.ibps.cloud.request.RequestLocal;
import com.netflix.loadbalancer.Server;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 基础负载均衡规则
 * 
 */
@Component
public class BasicLoadBalancerRandomRule {
	private Logger logger = LoggerFactory.getLogger(BasicLoadBalancerRandomRule.class);
	
	@Autowired
	private ApplicationConfig applicationConfig;
	
	/**
	 * servers is the candidate list and server the instance Ribbon picked; an empty list or
	 * missing server returns server as given.
	 */
	public Server proxy(List<Server> servers, Server server) {
		if (BeanUtils.isEmpty(servers) || BeanUtils.isEmpty(server)) {
			return server;
		}
		
		logger.debug("loadbalance for {} in {}", server.getMetaInfo().getAppName(), servers);
		
		RequestLocal requestLocal = RequestLocal.current();
		// 如果需要请求本机服务
		if (this.applicationConfig.isRibbonProxy() && requestLocal != null) {
			
			try {
				logger.debug("start");
				
				String ip = requestLocal.getIp();

				logger.debug("loadbalance from {} for {}", ip, server.getMetaInfo().getAppName());
				
				String appName = server.getMetaInfo().getAppName();
				String key = EncryptUtil.encryptMd5((ip + "_" + appName).getBytes());
				
				// 只有一个服务在这里 只能这样
				if(servers.size() == 1) {
					putServer(key, requestLocal, server);
					logger.debug("only one server available");
					return server;
				}
				
				// 从记录中查找服务
				Server oldServer = getServer(key, requestLocal, servers);
				
				//有找到则返回找到的服务
				if(oldServer != null) {
					logger.debug("load old server");
					return oldServer;
				}
				
				//没有找到则只能，记录并设置服务
				server = putCloseServer(key, requestLocal, servers, server);
				logger.debug("load new server");
				return server;
			}finally {
				logger.debug("end");
			}
		}
		
		String serviceName = server.getMetaInfo().getAppName();
		String address = server.getHostPort();
		
		logger.debug("default loadbalance for {} of {}", serviceName, address);
		return server;
	}
	
	/**
	 * 记录选中的服务
	 * 
	 * @param key
	 * @param requestLocal
	 * @param server
	 */
	private void putServer(String key, RequestLocal requestLocal, Server server) {
		String serviceName = server.getMetaInfo().getAppName();
		String address = server.getHostPort();
		
		// The stored value is the MD5 of "host:port_appName", the same form getServer() recomputes
		// for each candidate, so both must build it identically.
		String md5 = EncryptUtil.encryptMd5((address + "_" + serviceName).getBytes());
		
		requestLocal.putLoadBalance(key, md5);
		
		logger.debug("loadbalance for {} of {}", serviceName, address);
	}
	
	/**
	 * 当没有找到记录的服务时，优先随机取一个与请求同IP的服务，否则取默认服务
	 * 
	 * @param key
	 * @param requestLocal
	 * @param servers
	 * @param server
	 * @return
	 */
	private Server putCloseServer(String key, RequestLocal requestLocal, List<Server> servers, Server server) {
		String ip = requestLocal.getIp();
		Server closeServer = null;
		
		List<Server> closeServers = new ArrayList<Server>();
		if (this.applicationConfig.isRibbonLocalProxy()) {// 判断如果启用了本地代理
			for (Server tserver : servers) {
				String host = tserver.getHost();
				// Only candidates whose host string equals the caller IP count as close; the
				// comparison is exact, so a hostname never matches a numeric IP.
				if (ip.equals(host)) {
					closeServers.add(tserver);
				}
			}
		}
		
		//为空则取默认服务
		if (BeanUtils.isEmpty(closeServers)) {
			// An empty list covers both cases, local proxy switched off or no server on the
			// caller's host, and either way Ribbon's pick is kept.
			closeServer = server;
		} else if (closeServers.size() == 1) {
			closeServer = closeServers.get(0);
		} else {
			Random rand = new Random();
			// The index is uniform over the close servers; with three of them, nextInt(3) returns
			// 0, 1 or 2.
			int idx = rand.nextInt(closeServers.size());
			closeServer = closeServers.get(idx);
		}
		
		//将服务记录到缓存
		putServer(key, requestLocal, closeServer);
		
		return closeServer;
	}
	
	/**
	 * 获取存储记录的有效服务
	 * 
	 * @param key
	 * @param requestLocal
	 * @param servers
	 * @return
	 */
	private Server getServer(String key, RequestLocal requestLocal, List<Server> servers) {
		// 从请求上下文中查询是否有记录的服务
		String val = requestLocal.getLoadBalance(key);
		if(StringUtil.isEmpty(val)) {
			return null;
		}
		
		// 查找有效的服务
		for (Server server : servers) {
			String address = server.getHostPort();
			String serviceName = server.getMetaInfo().getAppName();
			String md5 = EncryptUtil.encryptMd5((address + "_" + serviceName).getBytes());
			// A recorded server that has left the candidate list is not matched, so proxy() falls
			// back to choosing and recording a fresh one.
			if(val.equals(md5)) {
				logger.debug("loadbalance for {} of {}", serviceName, address);
				return server;
			}
		}
		
		return null;
	}
}
