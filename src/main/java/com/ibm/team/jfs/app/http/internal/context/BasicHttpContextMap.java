package com.ibm.team.jfs.app.http.internal.context;

import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * An HTTP context whose attributes are kept in a map of its own. Made over a parent context, it
 * answers the parent's attributes that it does not set itself, and what is set on it leaves the
 * parent as it is: a shared context (such as an application's static context) can so be used
 * for one request's attributes.
 */
public class BasicHttpContextMap extends BasicHttpContext {

	public BasicHttpContextMap() {
		super();
	}

	/**
	 * @param parent the context whose attributes this one answers when it has none of that name;
	 *            may be null
	 */
	public BasicHttpContextMap(HttpContext parent) {
		super(parent);
	}
}
