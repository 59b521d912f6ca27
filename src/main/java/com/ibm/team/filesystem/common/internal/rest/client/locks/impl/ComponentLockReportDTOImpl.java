/*
 * Lock report for one component: a component item id string and a list of versionable locks, both
 * held as dynamic EMF settings rather than Java fields, read and written through the feature
 * objects of the shared package instance.
 */
package com.ibm.team.filesystem.common.internal.rest.client.locks.impl;

import com.ibm.team.filesystem.common.internal.rest.client.locks.ComponentLockReportDTO;
import com.ibm.team.filesystem.common.internal.rest.client.locks.FilesystemRestClientDTOlocksPackage;
import com.ibm.team.filesystem.common.internal.rest.client.locks.VersionableLockDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOlocksPackage.getComponentLockReportDTO()).
 */
public class ComponentLockReportDTOImpl extends DynamicEObjectImpl implements ComponentLockReportDTO {

	public ComponentLockReportDTOImpl() {
		// Binds the object to the package's ComponentLockReportDTO EClass; touching eINSTANCE here
		// initializes the shared package if nothing has yet.
		this(FilesystemRestClientDTOlocksPackage.eINSTANCE.getComponentLockReportDTO());
	}

	protected ComponentLockReportDTOImpl(EClass eClass) {
		super(eClass);
	}

	public String getComponentItemId() {
		return (String) eGet(FilesystemRestClientDTOlocksPackage.eINSTANCE.getComponentLockReportDTO_ComponentItemId(), true);
	}

	public void setComponentItemId(String value) {
		eSet(FilesystemRestClientDTOlocksPackage.eINSTANCE.getComponentLockReportDTO_ComponentItemId(), value);
	}

	@SuppressWarnings("unchecked")
	public List<VersionableLockDTO> getVersionableLocks() {
		// The list is the live multi-valued setting, so callers add locks to it directly; there is
		// no setter.
		return (List<VersionableLockDTO>) eGet(FilesystemRestClientDTOlocksPackage.eINSTANCE.getComponentLockReportDTO_VersionableLocks(), true);
	}
}
