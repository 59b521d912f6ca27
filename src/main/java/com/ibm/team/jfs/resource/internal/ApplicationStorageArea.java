/*
 * Internal form of an application storage area that adds set, unset and isSet accessors for the
 * auth key that IApplicationStorageArea only reads.
 */
package com.ibm.team.jfs.resource.internal;

import com.ibm.team.jfs.resource.IApplicationStorageArea;

public abstract interface ApplicationStorageArea extends Resource, ApplicationStorageAreaHandle, IApplicationStorageArea {

	/* (non-Javadoc)
	 * @see com.ibm.team.jfs.resource.IApplicationStorageArea#getAuthKey()
	 */
	public abstract String getAuthKey();

	public abstract void setAuthKey(String value);

	public abstract void unsetAuthKey();

	public abstract boolean isSetAuthKey();

}
