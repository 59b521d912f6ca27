/*
 * Helper holding a single name string with get, set, unset and isSet accessors.
 */
package com.ibm.team.jfs.resource.internal;

import com.ibm.team.repository.common.model.Helper;

public abstract interface ContentType extends Helper {
	public abstract String getName();

	public abstract void setName(String value);

	public abstract void unsetName();

	public abstract boolean isSetName();

}
