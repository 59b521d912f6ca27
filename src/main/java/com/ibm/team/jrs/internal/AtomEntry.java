package com.ibm.team.jrs.internal;

import com.ibm.team.jrs.IAtomEntry;
import com.ibm.team.jrs.IResourceHandle;

/**
 * The atom entry item defines the information that the Jazz Resource System (JRS) knows about
 * atom resources.
 * 
 * @jsbindclass *
 * @generate
 */
public interface AtomEntry extends Resource, AtomEntryHandle, IAtomEntry {
	/**
	 * Returns a handle to the entry's media resource, not the resource itself.
	 */
	IResourceHandle getMediaResource();

	void setMediaResource(IResourceHandle value);

	void unsetMediaResource();

	boolean isSetMediaResource();
}
