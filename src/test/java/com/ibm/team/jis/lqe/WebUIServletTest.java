package com.ibm.team.jis.lqe;

import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Locale;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import com.ibm.team.jis.lqe.jazz.delegatedauth.IDelegatedAuthPrincipal;

public class WebUIServletTest {

	@Test
	public void anAdminPageIsRefusedToAUserWhoIsNoAdmin() throws Exception {
		ServletContext context = mock(ServletContext.class);
		RequestDispatcher homePage = mock(RequestDispatcher.class);
		when(context.getRequestDispatcher("/WEB-INF/web/admin/home.jsp")).thenReturn(homePage);
		ServletConfig config = mock(ServletConfig.class);
		when(config.getServletContext()).thenReturn(context);
		WebUIServlet servlet = new WebUIServlet();
		servlet.init(config);

		HttpServletRequest userRequest = mock(HttpServletRequest.class);
		IDelegatedAuthPrincipal user = mock(IDelegatedAuthPrincipal.class);
		when(user.getRoles()).thenReturn(new String[] { "JazzUsers" });
		when(userRequest.getPathInfo()).thenReturn("//admin/home");
		when(userRequest.getUserPrincipal()).thenReturn(user);
		when(userRequest.getLocales()).thenReturn(Collections.enumeration(Collections.singletonList(Locale.ENGLISH)));
		HttpServletResponse userResponse = mock(HttpServletResponse.class);
		StringWriter body = new StringWriter();
		when(userResponse.getWriter()).thenReturn(new PrintWriter(body));
		servlet.doGet(userRequest, userResponse);
		verify(userResponse).setStatus(HttpServletResponse.SC_FORBIDDEN);
		verify(homePage, never()).forward(userRequest, userResponse);
		assertTrue(body.toString().startsWith("Admin access forbidden"));
	}
}
