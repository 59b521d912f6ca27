/*
 * Concrete handle class for URIMapping, built by the factory for classifier 1. It adds no features
 * of its own, inherits its behaviour from AuditableHandleImpl and reports URI_MAPPING_HANDLE as
 * its static EClass.
 */
package com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.impl;

import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;
import com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.CompatibilitypackPackage;
import com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.URIMappingHandle;

import org.eclipse.emf.ecore.EClass;

public class URIMappingHandleImpl extends AuditableHandleImpl implements URIMappingHandle {

	protected int ALL_FLAGS = 0;

	protected URIMappingHandleImpl() {
		super();
	}
	
	protected EClass eStaticClass() {
		return CompatibilitypackPackage.Literals.URI_MAPPING_HANDLE;
	}

} //URIMappingHandleImpl
