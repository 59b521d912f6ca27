/*
 * Audited resource that also refers, through a handle, to a separate media resource.
 */
package com.ibm.team.jrs;

import com.ibm.team.repository.common.IAuditable;

public interface IAtomEntry extends IResource, IAtomEntryHandle, IAuditable {

	public abstract IResourceHandle getMediaResource();

}
