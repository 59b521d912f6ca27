/*
 * Collects occurrence DTOs into one list held by the package's occurrences EClass; each entry
 * carries its own id and flags.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync.impl;

import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncPackage;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SameOccurrenceSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SameOccurrencesSyncDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOsyncPackage.getSameOccurrencesSyncDTO()).
 */
public class SameOccurrencesSyncDTOImpl extends DynamicEObjectImpl implements SameOccurrencesSyncDTO {

	public SameOccurrencesSyncDTOImpl() {
		this(FilesystemRestClientDTOsyncPackage.eINSTANCE.getSameOccurrencesSyncDTO());
	}

	protected SameOccurrencesSyncDTOImpl(EClass eClass) {
		super(eClass);
	}

	/**
	 * Hands back the object's live EMF list, so callers add occurrences to it directly. There is
	 * no setter, and the unchecked cast only retypes the list.
	 */
	@SuppressWarnings("unchecked")
	public List<SameOccurrenceSyncDTO> getOccurrences() {
		return (List<SameOccurrenceSyncDTO>) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getSameOccurrencesSyncDTO_Occurrences(), true);
	}
}
