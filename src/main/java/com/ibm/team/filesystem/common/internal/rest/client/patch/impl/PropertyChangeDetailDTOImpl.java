/*
 * A dynamic EMF object for a property change detail, offering only a read accessor for its type;
 * the value lives in the EMF settings and is written, if at all, through eSet with the same
 * feature.
 */
package com.ibm.team.filesystem.common.internal.rest.client.patch.impl;

import com.ibm.team.filesystem.common.internal.rest.client.patch.FilesystemRestClientDTOpatchPackage;
import com.ibm.team.filesystem.common.internal.rest.client.patch.PropertyChangeDetailDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOpatchPackage.getPropertyChangeDetailDTO()).
 */
public class PropertyChangeDetailDTOImpl extends DynamicEObjectImpl implements PropertyChangeDetailDTO {

	public PropertyChangeDetailDTOImpl() {
		this(FilesystemRestClientDTOpatchPackage.eINSTANCE.getPropertyChangeDetailDTO());
	}

	protected PropertyChangeDetailDTOImpl(EClass eClass) {
		super(eClass);
	}

	public String getType() {
		// An unset type reads as the attribute's default, which for a String attribute without an
		// explicit default is null.
		return (String) eGet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getPropertyChangeDetailDTO_Type(), true);
	}
}
