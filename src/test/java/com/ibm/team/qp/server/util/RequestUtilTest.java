/*
 * Checks three helpers of RequestUtil: the mapping of a repository exception to an HttpException,
 * the pairing of item ids with state ids from request parameters, and the If-None-Match check.
 */
package com.ibm.team.qp.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import com.ibm.team.qp.server.HttpException;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.ItemNotFoundException;

public class RequestUtilTest {

	@Test
	public void repositoryErrorsBecomeTheirHttpStatus() {
		ItemNotFoundException missing = new ItemNotFoundException("gone"); //$NON-NLS-1$
		// ItemNotFoundException maps to 404, keeping its message and the exception itself as the
		// cause.
		HttpException e = RequestUtil.toHttpException(missing);
		assertEquals(HttpServletResponse.SC_NOT_FOUND, e.getHttpErrorCode());
		assertEquals("gone", e.getMessage()); //$NON-NLS-1$
		assertSame(missing, e.getCause());
	}

	@Test
	public void idsAndStateIdsMustPair() {
		HttpServletRequest req = mock(HttpServletRequest.class);
		// Both single and multiple parameter lookups are stubbed, so either one sees the values;
		// three ids against two state ids must fail with 400.
		when(req.getParameter("id")).thenReturn("a"); //$NON-NLS-1$ //$NON-NLS-2$
		when(req.getParameterValues("id")).thenReturn(new String[] { "a", "b", "c" }); //$NON-NLS-1$
		when(req.getParameter("state")).thenReturn("s"); //$NON-NLS-1$ //$NON-NLS-2$
		when(req.getParameterValues("state")).thenReturn(new String[] { "s", "t" }); //$NON-NLS-1$
		try {
			RequestUtil.getItemHandleValues("id", "state", req, IContributor.ITEM_TYPE); //$NON-NLS-1$ //$NON-NLS-2$
			fail();
		} catch (HttpException e) {
			assertEquals(HttpServletResponse.SC_BAD_REQUEST, e.getHttpErrorCode());
		}
	}

	@Test
	public void matchingIfNoneMatchAnswersNotModified() {
		HttpServletRequest req = mock(HttpServletRequest.class);
		HttpServletResponse resp = mock(HttpServletResponse.class);
		when(req.getHeader("If-None-Match")).thenReturn("\"v1\""); //$NON-NLS-1$ //$NON-NLS-2$
		// The header value matches the given ETag exactly, quotes included, so the call answers
		// 304 and also sets that status on the response.
		assertEquals(HttpServletResponse.SC_NOT_MODIFIED, RequestUtil.handleETag("\"v1\"", req, resp)); //$NON-NLS-1$
		verify(resp).setStatus(HttpServletResponse.SC_NOT_MODIFIED);
	}
}
