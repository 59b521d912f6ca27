/*
 * Handle type for Fichier, combining the unmanaged item handle with IFichierHandle.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.model.UnmanagedItemHandle;
import com.ibm.team.repository.tests.common.IFichierHandle;

public interface FichierHandle extends UnmanagedItemHandle, IFichierHandle
{

}
