/*
 * Answers GET with a permanent redirect (301) to the request URI with a "web" segment appended,
 * sending clients from this entry point to the web path.
 */
package com.ibm.team.vvc.server.core.services.front;

import com.ibm.team.jfs.app.RestService;
import com.ibm.team.vvc.shared.common.util.UrlUtils;

import java.io.IOException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

public class MainFrontService extends RestService {

	public void doGet(HttpRequest request, HttpResponse response) throws IOException {
		String uri = request.getRequestLine().getUri();
		String location = UrlUtils.appendSegmentToUrl(uri, "web");
		response.setHeader("Location", location);
		response.setStatusCode(301);
	}
}
