/*
 * Defines an item-id DTO as a dynamic EMF object with no accessors of its own, so its values are
 * reached through the reflective EMF API on the ItemIdDTO EClass.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync.impl;

import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncPackage;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ItemIdDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOsyncPackage.getItemIdDTO()).
 */
public class ItemIdDTOImpl extends DynamicEObjectImpl implements ItemIdDTO {

	public ItemIdDTOImpl() {
		this(FilesystemRestClientDTOsyncPackage.eINSTANCE.getItemIdDTO());
	}

	protected ItemIdDTOImpl(EClass eClass) {
		super(eClass);
	}
}
