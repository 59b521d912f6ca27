package com.ibm.team.repository.tests.common;

import com.ibm.team.repository.common.IUnmanagedItemHandle;

/**
 * A handle referencing a <code>IFichier</code>.
 */
public interface IFichierHandle extends IUnmanagedItemHandle {
}
