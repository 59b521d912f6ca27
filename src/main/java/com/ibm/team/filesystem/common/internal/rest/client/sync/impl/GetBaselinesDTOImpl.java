/*
 * Carries baseline results as a dynamic EMF object: history entries in a workspace, baselines in
 * the repository, and a total entry count, each stored as a feature of the package singleton's
 * GetBaselinesDTO EClass. The two list accessors return the object's own feature lists, and the
 * count is written through eSet.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync.impl;

import com.ibm.team.filesystem.common.internal.rest.client.core.BaselineDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.BaselineHistoryEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncPackage;
import com.ibm.team.filesystem.common.internal.rest.client.sync.GetBaselinesDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOsyncPackage.getGetBaselinesDTO()).
 */
public class GetBaselinesDTOImpl extends DynamicEObjectImpl implements GetBaselinesDTO {

	public GetBaselinesDTOImpl() {
		this(FilesystemRestClientDTOsyncPackage.eINSTANCE.getGetBaselinesDTO());
	}

	/**
	 * Lets subclasses bind to another EClass; the public constructor passes the package's own.
	 */
	protected GetBaselinesDTOImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<BaselineHistoryEntryDTO> getBaselineHistoryEntriesInWorkspace() {
		return (List<BaselineHistoryEntryDTO>) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getGetBaselinesDTO_BaselineHistoryEntriesInWorkspace(), true);
	}

	@SuppressWarnings("unchecked")
	public List<BaselineDTO> getBaselinesInRepository() {
		return (List<BaselineDTO>) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getGetBaselinesDTO_BaselinesInRepository(), true);
	}

	public void setTotalEntries(int value) {
		// The int is autoboxed to an Integer before it is stored in the setting.
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getGetBaselinesDTO_TotalEntries(), value);
	}
}
