package com.ibm.team.jis.lqe;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class WebProxyServletTest {

	@Test
	public void aProxyRequestWithoutTargetUriIsABadRequest() throws Exception {
		WebProxyServlet servlet = new WebProxyServlet();
		servlet.init(mock(ServletConfig.class));
		HttpServletResponse response = mock(HttpServletResponse.class);
		servlet.doGet(mock(HttpServletRequest.class), response);
		verify(response).setStatus(400);
	}
}
