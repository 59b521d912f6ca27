package com.ibm.team.jrs.internal;

import com.ibm.team.jrs.IAtomCollectionHandle;

/**
 * Handle for an Atom collection resource.
 *
 * @generate
 */
public interface AtomCollectionHandle extends ResourceHandle, IAtomCollectionHandle {
}
