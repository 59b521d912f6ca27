package com.ibm.team.jis.lqe.auth.inbound.cba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import com.ibm.team.jis.lqe.auth.inbound.IExtendedPrincipal;

public class InboundContainerBasedAuthHandlerTest {

	private static HttpServletRequest basicLogin(String user, String password) {
		HttpServletRequest request = mock(HttpServletRequest.class);
		String credentials = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		when(request.getHeader("Authorization")).thenReturn("Basic " + credentials);
		when(request.isUserInRole("JazzUsers")).thenReturn(true);
		when(request.isUserInRole("JazzAdmins")).thenReturn(true);
		return request;
	}

	@Test
	public void aBasicLoginInTheJazzAdminsRoleIsAnAdministrator() throws Exception {
		HttpServletRequest adminRequest = basicLogin("alice", "pw");
		IExtendedPrincipal admin = new InboundContainerBasedAuthHandler().getPrincipal(adminRequest);
		verify(adminRequest).login("alice", "pw");
		assertEquals("alice", admin.getName());
		assertTrue(admin.isAdmin());
	}
}
