/*
 * Serves a credential form for Git access: GET renders the form through GitExternalAuthUtil, and
 * POST reads the whole body, parses it into a map and, when it holds a username, password and
 * repoKey, stores them in GitSessionAuthCache under that repo key and the caller's session id. The
 * POST path runs getPostData, then getQueryMap, then the two lookup helpers, whose null results
 * decide whether the cache write happens.
 */
package com.ibm.team.git.service.internal.handlers;

import com.ibm.team.git.common.IRequestHandler;
import com.ibm.team.git.common.internal.util.Pair;
import com.ibm.team.git.service.internal.resource.proxy.GitSessionAuthCache;
import com.ibm.team.git.service.internal.util.GitExternalAuthUtil;
import com.ibm.team.repository.service.AbstractService;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthHandler implements IRequestHandler {

	public AuthHandler(AbstractService callingService) {

	}

	public static String KEY = "/com.ibm.team.git.internal.resources.IGitResourceRestService/auth";

	@Override
	public void handleRequest(String uri, String httpMethod, HttpServletRequest request, HttpServletResponse response) {

		// A null response is rejected up front because every path below writes to it.
		if (response == null)
			throw new IllegalArgumentException();

		if ("GET".equalsIgnoreCase(httpMethod)) {
			GitExternalAuthUtil.sendFormResponse(request, response, null, uri);
		}

		if ("POST".equalsIgnoreCase(httpMethod)) {
			try {

				String postData = getPostData(request);
				HashMap<String, String> queryMap = getQueryMap(postData);
				Pair<String, String> userNamePassword = getUserNamePasswordPair(queryMap);
				String repoKey = getRepoKey(queryMap);

				// A missing repo key or credential skips caching, but the redirect still happens.
				if (repoKey != null && userNamePassword != null) {
					String userName = userNamePassword.getFirst();
					String pwd = userNamePassword.getSecond();
					GitSessionAuthCache.Instance.AddEntry(repoKey, request.getSession().getId(), userName, pwd);

				}

				// The redirect target is this request's raw query string, and a 303 status makes
				// the client follow it with a GET.
				String url = request.getQueryString();
				response.setStatus(HttpServletResponse.SC_SEE_OTHER);
				response.addHeader("Location", url);

			} catch (Exception exp) {
				// Any failure while reading or parsing the body gives a 500 with no redirect.
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				exp.printStackTrace();
			}
		} else {
			response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
		}
	}

	private HashMap<String, String> getQueryMap(String postData) {
		String[] values = postData.split("&");
		HashMap<String, String> queryMap = new HashMap<String, String>();

		String param = null;
		String value = null;
		// Tokens between '&' are taken two at a time as key then value, with no split on '='. For
		// example, "username&bob&password&pw" maps username to bob and password to pw. An odd
		// trailing token fails the bound check and is dropped, and a repeated key keeps its last
		// value.
		for (int i = 0; i < values.length; i++, i++) {
			param = null;
			value = null;

			if (i < values.length - 1) {
				param = values[i];
				value = values[i + 1];

				if (param != null) {
					queryMap.put(param, value);
				}
			}

		}

		return queryMap;
	}

	private String getRepoKey(HashMap<String, String> queryMap) {
		String repoKey = null;

		if (queryMap.containsKey("repoKey")) {
			repoKey = queryMap.get("repoKey");
		}

		return repoKey;
	}

	private Pair<String, String> getUserNamePasswordPair(HashMap<String, String> queryMap) {
		String userName = null;
		String password = null;

		if (queryMap.containsKey("username")) {
			userName = queryMap.get("username");
		}

		if (queryMap.containsKey("password")) {
			password = queryMap.get("password");

		}

		// Both fields must be present; otherwise null is returned, and the caller then skips
		// caching.
		if (userName != null && password != null) {
			return new Pair<String, String>(userName, password);
		}

		return null;
	}

	private String getPostData(HttpServletRequest request) throws IOException {
		BufferedReader r = request.getReader();

		StringBuffer buf = new StringBuffer();

		// The body is read in 1024-char chunks until end of stream. Only the count actually read
		// is copied, so a last partial chunk adds no stale characters.
		while (true) {

			final char[] chArr = new char[1024];

			int count = -1;
			if ((count = r.read(chArr)) == -1)
				break;

			char[] arr = Arrays.copyOfRange(chArr, 0, count);

			buf.append(arr);
		}

		return buf.toString();
	}
}
