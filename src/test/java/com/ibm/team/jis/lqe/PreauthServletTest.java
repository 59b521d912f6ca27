package com.ibm.team.jis.lqe;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collections;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.configuration.BaseConfiguration;
import org.junit.Test;

import com.ibm.team.jis.lqe.resource.json.JSONObject;

public class PreauthServletTest {

	@Test
	public void withAccessControlOffNoDataSourceNeedsAuthorization() throws Exception {
		BaseConfiguration lqeConfig = new BaseConfiguration();
		lqeConfig.setProperty("lqe.quadFilter.ignoreAccessControl", Boolean.TRUE);
		ServletContext context = mock(ServletContext.class);
		when(context.getAttribute("lqe.configuration")).thenReturn(lqeConfig);
		when(context.getAttribute("lqe.db.configurations")).thenReturn(Collections.emptyMap());
		ServletConfig config = mock(ServletConfig.class);
		when(config.getServletContext()).thenReturn(context);
		PreauthServlet servlet = new PreauthServlet();
		servlet.init(config);

		HttpServletRequest request = mock(HttpServletRequest.class);
		HttpServletResponse response = mock(HttpServletResponse.class);
		StringWriter body = new StringWriter();
		when(response.getWriter()).thenReturn(new PrintWriter(body, true));
		servlet.doGet(request, response);

		verify(response).setStatus(200);
		JSONObject json = JSONObject.parse(new StringReader(body.toString()));
		assertEquals(Boolean.FALSE, json.get("authRequired"));
		assertEquals(Boolean.FALSE, json.get("ignores"));
	}
}
