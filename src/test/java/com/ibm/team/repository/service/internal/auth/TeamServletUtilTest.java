/*
 * Checks how a service name is taken from a request's path info: after a service or secure/service
 * segment the next segment is the name; otherwise the first segment is looked up as an alias in
 * the shared service provider registry, and null comes back when no alias matches.
 */
package com.ibm.team.repository.service.internal.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import com.ibm.team.repository.common.transport.internal.registry.ServiceProviderRegistry;

public class TeamServletUtilTest {

	private static HttpServletRequest request(String pathInfo) {
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getPathInfo()).thenReturn(pathInfo);
		return request;
	}

	@Test
	public void findsTheServiceOfARequestPath() {
		// The alias goes into the registry's static INSTANCE, and nothing here removes it again.
		ServiceProviderRegistry.INSTANCE.addAliasForServiceName("teamServletUtilTest", "com.example.ITestService");
		assertEquals("com.example.ITestService", TeamServletUtil.getServiceName(request("/service/com.example.ITestService/items")));
		assertEquals("com.example.ITestService", TeamServletUtil.getServiceName(request("/secure/service/com.example.ITestService")));
		assertEquals("com.example.ITestService", TeamServletUtil.getServiceName(request("/teamServletUtilTest/items/1")));
		assertNull(TeamServletUtil.getServiceName(request("/noSuchAlias/items")));
	}
}
