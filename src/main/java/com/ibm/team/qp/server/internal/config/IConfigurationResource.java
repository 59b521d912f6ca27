/*
 * Describes one node of the configuration URL tree: getChild resolves the next path segment to
 * another node, get returns the node as JSON, and patch applies a decoded request body and returns
 * the resulting JSON.
 */
package com.ibm.team.qp.server.internal.config;

import com.ibm.team.json.IJSONSerializable;
import com.ibm.team.qp.server.HttpException;
import com.ibm.team.qp.transport.IServiceProvider;

import javax.servlet.http.HttpServletRequest;

public interface IConfigurationResource {

	IJSONSerializable get(HttpServletRequest request, IServiceProvider serviceProvider) throws HttpException;

	IJSONSerializable patch(HttpServletRequest request, Object payload, IServiceProvider serviceProvider) throws HttpException;

	IConfigurationResource getChild(String id) throws HttpException;

}
