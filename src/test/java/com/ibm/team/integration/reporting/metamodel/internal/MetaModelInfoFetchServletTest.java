package com.ibm.team.integration.reporting.metamodel.internal;

import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class MetaModelInfoFetchServletTest {

	@Test
	public void withoutTheAppContainerServletTheRequestGetsAnRdfNotFoundReport() throws Exception {
		ServletConfig config = mock(ServletConfig.class);
		when(config.getServletContext()).thenReturn(mock(ServletContext.class));
		MetaModelInfoFetchServlet servlet = new MetaModelInfoFetchServlet();
		servlet.init(config);

		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getMethod()).thenReturn("GET");
		when(request.getLocales()).thenReturn(Collections.enumeration(Collections.singletonList(Locale.ENGLISH)));
		HttpServletResponse response = mock(HttpServletResponse.class);
		StringWriter body = new StringWriter();
		when(response.getWriter()).thenReturn(new PrintWriter(body, true));

		servlet.doGet(request, response);

		// no Accept header on a GET asks for RDF/XML: the report is written as such
		verify(response).setStatus(HttpServletResponse.SC_NOT_FOUND);
		assertTrue(body.toString(), body.toString().contains("rdf:RDF"));
		assertTrue(body.toString(), body.toString().contains("404"));
	}
}
