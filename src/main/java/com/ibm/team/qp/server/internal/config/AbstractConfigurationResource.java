/*
 * Gives every configuration resource a default that rejects each operation with a 400
 * HttpException and a localized message, so a subclass overrides only the operations it supports.
 */
package com.ibm.team.qp.server.internal.config;

import com.ibm.team.json.IJSONSerializable;
import com.ibm.team.qp.server.HttpException;
import com.ibm.team.qp.transport.IServiceProvider;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractConfigurationResource implements IConfigurationResource {

	/**
	 * ProjectAreaConfigurationCollection inherits this unchanged, so a GET on the root path fails
	 * here.
	 */
	public IJSONSerializable get(HttpServletRequest request, IServiceProvider serviceProvider) throws HttpException {
		throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, Messages.getString("AbstractConfigurationResource.BAD_REQUEST_GET_NOT_SUPPORTED")); //$NON-NLS-1$
	}

	public IJSONSerializable patch(HttpServletRequest request, Object payload, IServiceProvider serviceProvider) throws HttpException {
		throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, Messages.getString("AbstractConfigurationResource.BAD_REQUEST_PATCH_NOT_SUPPORTED")); //$NON-NLS-1$
	}

	/**
	 * CategoryConfigurationResource keeps this default, so a path with a segment after a category
	 * id fails here.
	 */
	public IConfigurationResource getChild(String id) throws HttpException {
		throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, Messages.getString("AbstractConfigurationResource.BAD_REQUEST_CHILD_NOT_SUPPORTED")); //$NON-NLS-1$
	}

}
