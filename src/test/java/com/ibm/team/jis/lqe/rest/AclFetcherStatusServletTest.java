package com.ibm.team.jis.lqe.rest;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Collections;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.wink.json4j.JSONObject;
import org.junit.Test;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.id.MetricsStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.jis.lqe.util.Constants;

public class AclFetcherStatusServletTest {

	@SuppressWarnings("unchecked")
	@Test
	public void theLastRecordedFetcherStatusIsServedWithItsStartTimeAsVersion() throws Exception {
		IKeyValueStore<MetricsStoreId> metrics = mock(IKeyValueStore.class);
		String status = "{\"status\":\"running\",\"updateStartTime\":1234}";
		when(metrics.find(anyString(), (Timestamp) isNull(), eq(Integer.valueOf(1)))).thenReturn(Collections.singletonList(
				new KeyValuePair("aclFetcherStatus", 1, status.getBytes(StandardCharsets.UTF_8), new Timestamp(1234))));
		ServletContext context = mock(ServletContext.class);
		when(context.getAttribute(Constants.SCATTR_KV_STORES)).thenReturn(Collections.singletonMap(StoreIdFactory.Metrics, metrics));
		ServletConfig config = mock(ServletConfig.class);
		when(config.getServletContext()).thenReturn(context);
		AclFetcherStatusServlet servlet = new AclFetcherStatusServlet();
		servlet.init(config);

		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getHeader("Accept")).thenReturn("application/json");
		HttpServletResponse response = mock(HttpServletResponse.class);
		StringWriter body = new StringWriter();
		when(response.getWriter()).thenReturn(new PrintWriter(body, true));
		servlet.doGet(request, response);

		verify(response).setStatus(HttpServletResponse.SC_OK);
		verify(response).setHeader("ETag", "W/\"1234:application/json\"");
		assertEquals("running", new JSONObject(body.toString()).getString("status"));
	}
}
