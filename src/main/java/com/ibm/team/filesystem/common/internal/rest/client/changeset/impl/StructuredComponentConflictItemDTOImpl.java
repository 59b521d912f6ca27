/*
 * Pairs a conflicted item id with the list of ShareableDTO entries tied to it. Both are kept as
 * EMF settings of this object's EClass. The id can only be written here, while the list is filled
 * by adding to the live list its getter returns.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changeset.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetPackage;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.StructuredComponentConflictItemDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareableDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOchangesetPackage.getStructuredComponentConflictItemDTO()).
 */
public class StructuredComponentConflictItemDTOImpl extends DynamicEObjectImpl implements StructuredComponentConflictItemDTO {

	public StructuredComponentConflictItemDTOImpl() {
		this(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredComponentConflictItemDTO());
	}

	protected StructuredComponentConflictItemDTOImpl(EClass eClass) {
		super(eClass);
	}

	public void setConflictedItemId(String value) {
		// eSet replaces any earlier id. Passing null stores null for the feature.
		eSet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredComponentConflictItemDTO_ConflictedItemId(), value);
	}

	@SuppressWarnings("unchecked")
	public List<ShareableDTO> getLoadedShareables() {
		// The list is the object's own feature list. Adding ShareableDTO elements to it is the
		// only way this class offers to populate it.
		return (List<ShareableDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredComponentConflictItemDTO_LoadedShareables(), true);
	}
}
