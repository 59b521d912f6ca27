/*
 * Wraps a single list of DescriptionItemSyncDTO entries as an EMF dynamic object; getItems is the
 * only accessor, and entries are changed through the list itself.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync.impl;

import com.ibm.team.filesystem.common.internal.rest.client.sync.DescriptionItemSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.DescriptionSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncPackage;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOsyncPackage.getDescriptionSyncDTO()).
 */
public class DescriptionSyncDTOImpl extends DynamicEObjectImpl implements DescriptionSyncDTO {

	public DescriptionSyncDTOImpl() {
		this(FilesystemRestClientDTOsyncPackage.eINSTANCE.getDescriptionSyncDTO());
	}

	protected DescriptionSyncDTOImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<DescriptionItemSyncDTO> getItems() {
		// Returns EMF's live list for the feature, which is never null; the unchecked cast is
		// needed because eGet returns Object.
		return (List<DescriptionItemSyncDTO>) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getDescriptionSyncDTO_Items(), true);
	}
}
