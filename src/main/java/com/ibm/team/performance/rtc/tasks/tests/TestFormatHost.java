/*
 * Unit tests for StringUtils.formatHost, which turns a host string into a full URL. Every test
 * first calls initTest, which initializes the global RTC configuration and reads PATH_ENDING.
 * Expected values append PATH_ENDING whenever the input has no path. The cases show that a missing
 * scheme becomes https, a missing port becomes 9443 only when no path is given, and any scheme
 * case, port or path already present is kept.
 */
package com.ibm.team.performance.rtc.tasks.tests;

import com.ibm.team.performance.rpp.base.config.BaseConfiguration;
import com.ibm.team.performance.rpp.base.utils.StringUtils;
import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.performance.rtc.tasks.base.RTCLocalConfiguration;

import junit.framework.Assert;

import org.junit.Test;

public class TestFormatHost 
{
	/**
	 * Stays null until initTest runs, so its null state decides whether configuration is loaded.
	 */
	private RTCConfiguration config = null;
	/**
	 * Default path suffix from configuration, appended by formatHost when the input has no path.
	 */
	private String pathEnding = null;

	/**
	 * JUnit 4 makes a new instance for each test method, so the null guard only stops repeat
	 * initialization within one test.
	 */
	private void initTest() throws Exception
	{
		if (config == null)
		{
			BaseConfiguration.initialize(RTCLocalConfiguration.class,true);
			config = (RTCConfiguration)BaseConfiguration.globalConfig;
			pathEnding = RTCConfiguration.getString("PATH_ENDING");
		}
		
	}	
	
	/**
	 * One shared formatter instance, created when the class loads and used by every test.
	 */
	private static StringUtils su = StringUtils.factory();

	@Test
	public void testFormatHost_override() throws Exception
	{
		initTest();
		
		// The "<url>" prefix is stripped and the rest is returned verbatim, even with an odd
		// scheme and two colon segments.
		Assert.assertEquals("htt::/host:1234:456/app/9449",su.formatHost("<url>htt::/host:1234:456/app/9449"));
	}

	@Test
	public void testFormatHost_odd() throws Exception
	{
		initTest();
		
		Assert.assertEquals("https://host:1234:456/app/9449",su.formatHost("https://host:1234:456/app/9449"));
	}

	@Test
	public void testFormatHost_host() throws Exception
	{
		initTest();
		
		Assert.assertEquals("https://host:9443/"+pathEnding,su.formatHost("host"));
	}
	
	@Test
	public void testFormatHost_https_host() throws Exception
	{
		initTest();
		
		Assert.assertEquals("https://host:9443/"+pathEnding,su.formatHost("https://host"));
	}

	@Test
	public void testFormatHost_HTTPS_host() throws Exception
	{
		initTest();
		
		// The scheme's letter case is kept as given.
		Assert.assertEquals("HTTPS://host:9443/"+pathEnding,su.formatHost("HTTPS://host"));
	}
	
	@Test
	public void testFormatHost_http_host() throws Exception
	{
		initTest();
		
		Assert.assertEquals("http://host:9443/"+pathEnding,su.formatHost("http://host"));
	}

	@Test
	public void testFormatHost_HTTP_host() throws Exception
	{
		initTest();
		
		Assert.assertEquals("HTTP://host:9443/"+pathEnding,su.formatHost("HTTP://host"));
	}

	@Test
	public void testFormatHost_HTTP_host_app_portless() throws Exception
	{
		initTest();
		
		// A path without a port is returned unchanged, and no 9443 is inserted.
		Assert.assertEquals("HTTP://host/app",su.formatHost("HTTP://host/app"));
	}
	
	@Test
	public void testFormatHost_http_host_app_portless() throws Exception
	{
		initTest();
		
		Assert.assertEquals("http://host/app",su.formatHost("http://host/app"));
	}
	
	@Test
	public void testFormatHost_http_host_port_app() throws Exception
	{
		initTest();
		
		Assert.assertEquals("http://host:9443/app",su.formatHost("http://host:9443/app"));
	}
	
	
	@Test
	public void testFormatHost_host_port() throws Exception
	{
		initTest();
		
		// An explicit port replaces 9443, and only the path ending is added.
		Assert.assertEquals("https://host:9999/"+pathEnding,su.formatHost("host:9999"));
	}
	
	@Test
	public void testFormatHost_host_port_app() throws Exception
	{
		initTest();
		
		Assert.assertEquals("https://host:9999/app",su.formatHost("host:9999/app"));
	}
	
	@Test
	public void testFormatHost_https_host_port() throws Exception
	{
		initTest();
		
		Assert.assertEquals("https://host:9999/"+pathEnding,su.formatHost("https://host:9999"));
	}

	@Test
	public void testFormatHost_https_host_app_portless() throws Exception
	{
		initTest();
		
		Assert.assertEquals("https://host/app",su.formatHost("https://host/app"));
	}
	
	@Test
	public void testFormatHost_HTTPS_Host_Port_App() throws Exception
	{
		initTest();
		
		Assert.assertEquals("https://host:9999/app",su.formatHost("https://host:9999/app"));
	}

	@Test
	public void testFormatHost_HTTPS_Host_Port_App2() throws Exception
	{
		initTest();
		
		Assert.assertEquals("https://host:9999/app/service/subservice",su.formatHost("https://host:9999/app/service/subservice"));
	}
	
	@Test
	public void testFormatHost_https_hostCom_Portless_App2() throws Exception
	{
		initTest();
		
		// A trailing slash on the path is kept.
		Assert.assertEquals("https://server1.example/jazz/service/",su.formatHost("https://server1.example/jazz/service/"));
	}
	
	@Test
	public void testFormatHost_HTTPS_Host_Portless_App2() throws Exception
	{
		initTest();
		
		Assert.assertEquals("https://host/app/service/subservice",su.formatHost("https://host/app/service/subservice"));
	}

}
