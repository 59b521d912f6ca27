/*
 * Implements CurrentPatchDTO as a dynamic EMF object holding a list of VersionableChangeDTO
 * changes, a ChangeSetSourceDTO source and three string ids. Each of these is reached through eGet
 * or eSet with a feature from the package singleton.
 */
package com.ibm.team.filesystem.common.internal.rest.client.patch.impl;

import com.ibm.team.filesystem.common.internal.rest.client.patch.ChangeSetSourceDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.CurrentPatchDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.FilesystemRestClientDTOpatchPackage;
import com.ibm.team.filesystem.common.internal.rest.client.patch.VersionableChangeDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOpatchPackage.getCurrentPatchDTO()).
 */
public class CurrentPatchDTOImpl extends DynamicEObjectImpl implements CurrentPatchDTO {

	public CurrentPatchDTOImpl() {
		this(FilesystemRestClientDTOpatchPackage.eINSTANCE.getCurrentPatchDTO());
	}

	protected CurrentPatchDTOImpl(EClass eClass) {
		super(eClass);
	}

	/**
	 * The changes reference is many-valued, so eGet returns the object's live list, not a copy.
	 * The cast is unchecked because eGet is typed as returning Object.
	 */
	@SuppressWarnings("unchecked")
	public List<VersionableChangeDTO> getChanges() {
		return (List<VersionableChangeDTO>) eGet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getCurrentPatchDTO_Changes(), true);
	}

	public String getComponentId() {
		return (String) eGet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getCurrentPatchDTO_ComponentId(), true);
	}

	/**
	 * eGet resolves a proxy here, and the result is null when no source is set.
	 */
	public ChangeSetSourceDTO getSource() {
		return (ChangeSetSourceDTO) eGet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getCurrentPatchDTO_Source(), true);
	}

	public void setSource(ChangeSetSourceDTO value) {
		eSet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getCurrentPatchDTO_Source(), value);
	}

	/**
	 * Like componentId and workspaceId, this feature has no setter here; its value arrives through
	 * reflective eSet.
	 */
	public String getTargetChangeSetId() {
		return (String) eGet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getCurrentPatchDTO_TargetChangeSetId(), true);
	}

	public String getWorkspaceId() {
		return (String) eGet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getCurrentPatchDTO_WorkspaceId(), true);
	}
}
