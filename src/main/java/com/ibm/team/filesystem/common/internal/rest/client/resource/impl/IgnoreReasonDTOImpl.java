/*
 * Implements IgnoreReasonDTO as a dynamic EMF object with two values: a PathDTO that this class
 * can only write, and a list of IgnoreRuleDTO rules read as a live list.
 */
package com.ibm.team.filesystem.common.internal.rest.client.resource.impl;

import com.ibm.team.filesystem.common.internal.rest.client.core.PathDTO;
import com.ibm.team.filesystem.common.internal.rest.client.ignores.IgnoreRuleDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FilesystemRestClientDTOresourcePackage;
import com.ibm.team.filesystem.common.internal.rest.client.resource.IgnoreReasonDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOresourcePackage.getIgnoreReasonDTO()).
 */
public class IgnoreReasonDTOImpl extends DynamicEObjectImpl implements IgnoreReasonDTO {

	public IgnoreReasonDTOImpl() {
		this(FilesystemRestClientDTOresourcePackage.eINSTANCE.getIgnoreReasonDTO());
	}

	protected IgnoreReasonDTOImpl(EClass eClass) {
		super(eClass);
	}

	public void setInheritsFrom(PathDTO value) {
		// Stores the path under the InheritsFrom feature of this object's EClass, and no getter
		// for it is declared here.
		eSet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getIgnoreReasonDTO_InheritsFrom(), value);
	}

	@SuppressWarnings("unchecked")
	public List<IgnoreRuleDTO> getRules() {
		// Rules are added to the returned list in place, because the list belongs to the object
		// rather than being a copy.
		return (List<IgnoreRuleDTO>) eGet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getIgnoreReasonDTO_Rules(), true);
	}
}
