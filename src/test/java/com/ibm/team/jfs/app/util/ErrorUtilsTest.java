package com.ibm.team.jfs.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.team.jfs.app.http.HttpNotFoundException;

import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.junit.Test;

public class ErrorUtilsTest {

	@Test
	public void reportEntityFollowsTheAcceptHeader() throws Exception {
		StringEntity xml = ErrorUtils.createErrorReportEntity(new HttpNotFoundException("gone"), "text/html,application/rdf+xml");
		assertEquals("application/rdf+xml", xml.getContentType().getValue());
		String body = EntityUtils.toString(xml);
		assertTrue(body.contains("404"));

		StringEntity text = ErrorUtils.createErrorReportEntity(new IllegalStateException("bad"), "text/plain");
		assertEquals("text/plain", text.getContentType().getValue());
		assertTrue(EntityUtils.toString(text).contains("500"));
	}
}
