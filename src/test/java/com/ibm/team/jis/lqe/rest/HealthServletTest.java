package com.ibm.team.jis.lqe.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.wink.json4j.JSONObject;
import org.junit.Test;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.id.MetricsStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.jis.lqe.util.Constants;

public class HealthServletTest {

	@SuppressWarnings("unchecked")
	@Test
	public void aNodeWithoutMetricsGetsEmptySeriesForEachKind() throws Exception {
		IKeyValueStore<MetricsStoreId> metrics = mock(IKeyValueStore.class);
		ServletContext context = mock(ServletContext.class);
		when(context.getAttribute(Constants.SCATTR_KV_STORES)).thenReturn(Collections.singletonMap(StoreIdFactory.Metrics, metrics));
		ServletConfig config = mock(ServletConfig.class);
		when(config.getServletContext()).thenReturn(context);
		HealthServlet servlet = new HealthServlet();
		servlet.init(config);

		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getHeader("Accept")).thenReturn("application/json");
		when(request.getPathInfo()).thenReturn("/node1");
		when(request.getParameter("start")).thenReturn("0");
		when(request.getParameter("stop")).thenReturn("60000");
		HttpServletResponse response = mock(HttpServletResponse.class);
		StringWriter body = new StringWriter();
		when(response.getWriter()).thenReturn(new PrintWriter(body, true));
		servlet.doGet(request, response);

		JSONObject json = new JSONObject(body.toString());
		assertTrue(json.has("load"));
		assertTrue(json.has("query"));
		assertTrue(json.has("dataset"));
		assertEquals(0, json.getJSONArray("indexer").length());
	}
}
