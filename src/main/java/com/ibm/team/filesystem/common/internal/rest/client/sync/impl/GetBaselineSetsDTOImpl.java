/*
 * Holds a list of baseline set DTOs as a dynamic EMF object. The default constructor binds the
 * instance to the package's GetBaselineSetsDTO EClass, and the accessor reads the many-valued
 * feature from the object's settings.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync.impl;

import com.ibm.team.filesystem.common.internal.rest.client.core.BaselineSetDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncPackage;
import com.ibm.team.filesystem.common.internal.rest.client.sync.GetBaselineSetsDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOsyncPackage.getGetBaselineSetsDTO()).
 */
public class GetBaselineSetsDTOImpl extends DynamicEObjectImpl implements GetBaselineSetsDTO {

	public GetBaselineSetsDTOImpl() {
		this(FilesystemRestClientDTOsyncPackage.eINSTANCE.getGetBaselineSetsDTO());
	}

	protected GetBaselineSetsDTOImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<BaselineSetDTO> getBaselineSets() {
		// eGet with resolve set to true returns the object's own feature list, so callers fill it
		// by adding elements to it; there is no setter.
		return (List<BaselineSetDTO>) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getGetBaselineSetsDTO_BaselineSets(), true);
	}
}
