package com.ibm.team.jrs.internal;

import com.ibm.team.repository.common.model.Helper;

/**
 * Ancestor objects store the ancestor link name and URL contained within a this type of resource. For
 * example, <code>changeRequests</code> is one example of an ancestor of <code>workitems</code>. Ancestor
 * objects are contained within their associated resource objects; they maintain their identity
 * within the resource as opposed to being <code>ItemHandles</code> that are shared.
 * @jsbindclass *
 * @generate
 */
public interface Ancestor extends Helper
{
	/**
	 * URL of the ancestor resource. Ancestors are held inside their resource rather than shared,
	 * so each resource keeps its own copies.
	 */
	String getHref();
	void setHref(String href);
	void unsetHref();
	boolean isSetHref();
}
