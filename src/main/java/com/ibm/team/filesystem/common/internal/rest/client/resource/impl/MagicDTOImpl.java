/*
 * Implements MagicDTO as a dynamic EMF object with no accessors of its own. Any values it holds
 * are reached only through EMF's reflective eGet and eSet on its EClass.
 */
package com.ibm.team.filesystem.common.internal.rest.client.resource.impl;

import com.ibm.team.filesystem.common.internal.rest.client.resource.FilesystemRestClientDTOresourcePackage;
import com.ibm.team.filesystem.common.internal.rest.client.resource.MagicDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOresourcePackage.getMagicDTO()).
 */
public class MagicDTOImpl extends DynamicEObjectImpl implements MagicDTO {

	public MagicDTOImpl() {
		this(FilesystemRestClientDTOresourcePackage.eINSTANCE.getMagicDTO());
	}

	protected MagicDTOImpl(EClass eClass) {
		super(eClass);
	}
}
