package com.ibm.team.jrs.internal;

import com.ibm.team.jrs.IAtomEntryHandle;

/**
 * Handle for an Atom entry resource.
 * 
 * @generate
 */
public interface AtomEntryHandle extends ResourceHandle, IAtomEntryHandle {
}
