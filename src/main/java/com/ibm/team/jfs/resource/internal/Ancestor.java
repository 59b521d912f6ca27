/*
 * Helper holding one href string, with get, set, unset and isSet accessors for it.
 */
package com.ibm.team.jfs.resource.internal;

import com.ibm.team.repository.common.model.Helper;

public abstract interface Ancestor extends Helper {
	public abstract String getHref();

	public abstract void setHref(String value);

	public abstract void unsetHref();

	public abstract boolean isSetHref();

}
