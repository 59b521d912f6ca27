/*
 * A DTO without features: the package impl gives its EClass no attributes or references, so an
 * instance carries only its type.
 */
package com.ibm.team.filesystem.common.internal.rest.client.load.impl;

import com.ibm.team.filesystem.common.internal.rest.client.load.FilesystemRestClientDTOloadPackage;
import com.ibm.team.filesystem.common.internal.rest.client.load.SandboxLoadRulesResultDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOloadPackage.getSandboxLoadRulesResultDTO()).
 */
public class SandboxLoadRulesResultDTOImpl extends DynamicEObjectImpl implements SandboxLoadRulesResultDTO {

	public SandboxLoadRulesResultDTOImpl() {
		this(FilesystemRestClientDTOloadPackage.eINSTANCE.getSandboxLoadRulesResultDTO());
	}

	/**
	 * Accepts any EClass, which lets a subclass bind the object to an EClass other than the one
	 * the no-argument constructor uses.
	 */
	protected SandboxLoadRulesResultDTOImpl(EClass eClass) {
		super(eClass);
	}
}
