package com.ibm.team.jfs.app.http.cache.internal.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.team.jfs.app.http.util.HttpMessageUtil;

import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;

public class CacheDirectivesTest {

	private static HttpResponse response(String cacheControl) {
		HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		response.addHeader("Cache-Control", cacheControl);
		return response;
	}

	@Test
	public void responseFieldListsAndAgesInMillis() {
		CacheResponseDirectives directives = new CacheResponseDirectives(
				response("Private=\"Set-Cookie, X-Token\", S-MaxAge=30, max-age=bad, must-revalidate"));
		assertFalse(directives.privateCache());
		assertEquals(Arrays.asList("Set-Cookie", "X-Token"), directives.privateCacheFields());
		assertEquals(Long.valueOf(30000L), directives.getSMaxAge());
		assertTrue(directives.hasDirective("max-age"));
		assertNull(directives.getMaxAge());
		assertTrue(directives.mustRevalidate());
		assertTrue(new CacheResponseDirectives(response("no-cache")).noCache());
		assertFalse(new CacheResponseDirectives(response("no-cache=\"Set-Cookie\"")).noCache());
	}

	@Test
	public void requestPragmaNoCache() {
		BasicHttpRequest request = new BasicHttpRequest("GET", "/x");
		request.addHeader("Pragma", "no-cache");
		request.addHeader("Cache-Control", "max-stale, x-lpa-local");
		CacheRequestDirectives directives = new CacheRequestDirectives(request);
		assertTrue(directives.noCache());
		assertTrue(directives.hasValue("x-lpa-local", null));
	}

	@Test
	public void hopByHopHeadersGoIncludingThoseConnectionNames() {
		HttpResponse response = response("public");
		response.addHeader("Connection", "close, X-Hop");
		response.addHeader("X-Hop", "1");
		response.addHeader("Transfer-Encoding", "chunked");
		response.addHeader("ETag", "\"1\"");
		HttpMessageUtil.removeHopByHopHeaders(response);
		assertFalse(response.containsHeader("Connection"));
		assertFalse(response.containsHeader("X-Hop"));
		assertFalse(response.containsHeader("Transfer-Encoding"));
		assertTrue(response.containsHeader("ETag"));
	}
}
