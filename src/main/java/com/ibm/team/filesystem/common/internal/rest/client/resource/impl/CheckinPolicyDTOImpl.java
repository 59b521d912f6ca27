/*
 * Gives the check-in policy DTO typed setters for its two boolean features by handing the matching
 * EAttribute from the resource package to EMF's reflective eSet.
 */
package com.ibm.team.filesystem.common.internal.rest.client.resource.impl;

import com.ibm.team.filesystem.common.internal.rest.client.resource.CheckinPolicyDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FilesystemRestClientDTOresourcePackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOresourcePackage.getCheckinPolicyDTO()).
 */
public class CheckinPolicyDTOImpl extends DynamicEObjectImpl implements CheckinPolicyDTO {

	public CheckinPolicyDTOImpl() {
		this(FilesystemRestClientDTOresourcePackage.eINSTANCE.getCheckinPolicyDTO());
	}

	protected CheckinPolicyDTOImpl(EClass eClass) {
		super(eClass);
	}

	public void setAutoCheckin(boolean value) {
		// eSet takes an Object, so the boolean is boxed to a Boolean, which matches the EBoolean
		// type the package gives autoCheckin.
		eSet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getCheckinPolicyDTO_AutoCheckin(), value);
	}

	public void setAutoCheckinDefault(boolean value) {
		eSet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getCheckinPolicyDTO_AutoCheckinDefault(), value);
	}
}
