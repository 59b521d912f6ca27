/*
 * Serves GET and PATCH requests for configuration resources by walking the URI path one segment at
 * a time, starting from a root collection of project areas, until it reaches one
 * IConfigurationResource. It then calls that resource's get or patch with the session's service
 * provider. In both cases the JSON the resource returns becomes the response body, so a PATCH
 * answers with the resource's state after the change.
 */
package com.ibm.team.qp.server.internal.config;

import com.ibm.team.json.IJSONSerializable;
import com.ibm.team.qp.server.HttpException;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.server.RequestHandler;
import com.ibm.team.qp.server.util.RequestUtil;
import com.ibm.team.repository.common.transport.HttpUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ConfigurationRequestHandler extends RequestHandler {

	@Override
	public void handleGet(String uri, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext) throws HttpException,
			IOException {
		IConfigurationResource resource = getResource(uri);
		IJSONSerializable object = resource.get(request, sessionContext.getServiceProvider());
		write(request, response, object);
	}

	@Override
	public void handlePatch(String uri, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext) throws HttpException,
			IOException {
		IConfigurationResource resource = getResource(uri);
		IJSONSerializable object = resource.patch(request, RequestUtil.getJSONAny(request), sessionContext.getServiceProvider());
		write(request, response, object);
	}

	private void write(HttpServletRequest request, HttpServletResponse response, IJSONSerializable object) throws IOException {
		response.setHeader("Content-Type", HttpUtil.MediaType.JSON.toString()); //$NON-NLS-1$
		OutputStream outputStream = RequestUtil.negotiateOutputStream(request, response);
		object.serialize(new OutputStreamWriter(outputStream), RequestUtil.inDebugMode(request));
		outputStream.close();
	}

	/**
	 * String.split drops trailing empty strings but keeps a leading one, and each resulting
	 * segment goes to getChild of the node before it. For example "<project
	 * uuid>/category/<category uuid>" ends at a CategoryConfigurationResource, and a segment that
	 * a node cannot resolve throws HttpException.
	 */
	private IConfigurationResource getResource(String uri) throws HttpException {
		LinkedList<String> urlParts = new LinkedList<String>(Arrays.asList(uri.split("/"))); //$NON-NLS-1$
		IConfigurationResource current = new ProjectAreaConfigurationCollection();
		while (!urlParts.isEmpty()) {
			String segment = urlParts.pop();
			current = current.getChild(segment);
		}
		return current;
	}
}
