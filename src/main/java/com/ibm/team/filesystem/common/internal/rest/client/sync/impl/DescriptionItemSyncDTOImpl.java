/*
 * Holds a category and value pair of strings in the EMF settings of the inherited
 * DynamicEObjectImpl; DescriptionSyncDTOImpl.getItems returns a list typed with this DTO's
 * interface.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync.impl;

import com.ibm.team.filesystem.common.internal.rest.client.sync.DescriptionItemSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncPackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOsyncPackage.getDescriptionItemSyncDTO()).
 */
public class DescriptionItemSyncDTOImpl extends DynamicEObjectImpl implements DescriptionItemSyncDTO {

	/**
	 * Binds the object to the package's DescriptionItemSyncDTO EClass, which must own both
	 * features used below.
	 */
	public DescriptionItemSyncDTOImpl() {
		this(FilesystemRestClientDTOsyncPackage.eINSTANCE.getDescriptionItemSyncDTO());
	}

	protected DescriptionItemSyncDTOImpl(EClass eClass) {
		super(eClass);
	}

	public String getCategory() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getDescriptionItemSyncDTO_Category(), true);
	}

	public void setCategory(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getDescriptionItemSyncDTO_Category(), value);
	}

	public String getValue() {
		// Returns null when no value was stored and the feature has no default; the category is
		// read separately and is independent of this value.
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getDescriptionItemSyncDTO_Value(), true);
	}

	public void setValue(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getDescriptionItemSyncDTO_Value(), value);
	}
}
