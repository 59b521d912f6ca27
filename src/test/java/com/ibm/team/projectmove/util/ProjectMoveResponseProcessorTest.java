package com.ibm.team.projectmove.util;

import com.ibm.team.serversplit.util.ServerResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;

public class ProjectMoveResponseProcessorTest {

	private static BasicHttpResponse response(int status, String reason, String body) throws Exception {
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, reason);
		response.addHeader("Content-Type", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$
		response.setEntity(new StringEntity(body, "UTF-8")); //$NON-NLS-1$
		return response;
	}

	@Test
	public void readsTheTargetServersAnswer() throws Exception {
		ProjectMoveResponseProcessor processor = new ProjectMoveResponseProcessor();
		processor.processResponse(response(200, "OK", "[{\"id\":\"a\"}]")); //$NON-NLS-1$ //$NON-NLS-2$

		ServerResponse result = processor.getResult();
		assertEquals(200, result.getStatusCode());
		assertEquals("[{\"id\":\"a\"}]", result.getContent()); //$NON-NLS-1$
	}

	@Test
	public void anErrorStatusThrowsWithTheResponse() throws Exception {
		ProjectMoveResponseProcessor processor = new ProjectMoveResponseProcessor();
		try {
			processor.processResponse(response(500, "Server Error", "{\"errorMessage\":\"failed\"}")); //$NON-NLS-1$ //$NON-NLS-2$
			fail();
		} catch (HttpAccessException e) {
			assertEquals(500, e.getResponse().getStatusCode());
			assertEquals("{\"errorMessage\":\"failed\"}", e.getResponse().getContent()); //$NON-NLS-1$
			assertEquals("Error response code: 500", e.getMessage()); //$NON-NLS-1$
		}
	}

	@Test
	public void aStatusOtherThanOkWithAPlainBodyThrowsTooAndKeepsTheResult() throws Exception {
		ProjectMoveResponseProcessor processor = new ProjectMoveResponseProcessor();
		try {
			processor.processResponse(response(204, "No Content", "not json")); //$NON-NLS-1$ //$NON-NLS-2$
			fail();
		} catch (HttpAccessException e) {
			assertEquals(204, e.getResponse().getStatusCode());
			assertEquals("Error response No Contentnot json", e.getMessage()); //$NON-NLS-1$
		}
		assertEquals(204, processor.getResult().getStatusCode());
	}
}
