/*
 * Describes one flow target of a workspace: the workspace by item id and repository URL, the
 * component item ids it is scoped to, and flags marking it as the current or default flow, overall
 * and per direction. Each property is held in a WorkspaceFlowEntryDTO feature of the core package
 * via eGet and eSet. The incoming and outgoing flags have getters only, and the scoped id list has
 * no setter.
 */
package com.ibm.team.filesystem.common.internal.rest.client.core.impl;

import com.ibm.team.filesystem.common.internal.rest.client.core.FilesystemRestClientDTOcorePackage;
import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceFlowEntryDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOcorePackage.getWorkspaceFlowEntryDTO()).
 */
public class WorkspaceFlowEntryDTOImpl extends DynamicEObjectImpl implements WorkspaceFlowEntryDTO {

	public WorkspaceFlowEntryDTOImpl() {
		this(FilesystemRestClientDTOcorePackage.eINSTANCE.getWorkspaceFlowEntryDTO());
	}

	protected WorkspaceFlowEntryDTOImpl(EClass eClass) {
		super(eClass);
	}

	public boolean isCurrentFlow() {
		// Unboxing relies on eGet returning a Boolean; a value written by setCurrentFlow is
		// autoboxed and so always reads back.
		return ((Boolean) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getWorkspaceFlowEntryDTO_CurrentFlow(), true)).booleanValue();
	}

	public void setCurrentFlow(boolean value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getWorkspaceFlowEntryDTO_CurrentFlow(), value);
	}

	public boolean isCurrentIncomingFlow() {
		// With no setter in this class, this flag changes only through reflective eSet on the same
		// feature.
		return ((Boolean) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getWorkspaceFlowEntryDTO_CurrentIncomingFlow(), true)).booleanValue();
	}

	public boolean isCurrentOutgoingFlow() {
		return ((Boolean) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getWorkspaceFlowEntryDTO_CurrentOutgoingFlow(), true)).booleanValue();
	}

	public boolean isDefaultFlow() {
		return ((Boolean) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getWorkspaceFlowEntryDTO_DefaultFlow(), true)).booleanValue();
	}

	public void setDefaultFlow(boolean value) {
		// Default and current are separate features, so setting one does not alter the other or
		// the per-direction flags.
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getWorkspaceFlowEntryDTO_DefaultFlow(), value);
	}

	public boolean isDefaultIncomingFlow() {
		return ((Boolean) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getWorkspaceFlowEntryDTO_DefaultIncomingFlow(), true)).booleanValue();
	}

	public boolean isDefaultOutgoingFlow() {
		return ((Boolean) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getWorkspaceFlowEntryDTO_DefaultOutgoingFlow(), true)).booleanValue();
	}

	public String getRepositoryURL() {
		return (String) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getWorkspaceFlowEntryDTO_RepositoryURL(), true);
	}

	public void setRepositoryURL(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getWorkspaceFlowEntryDTO_RepositoryURL(), value);
	}

	@SuppressWarnings("unchecked")
	public List<String> getScopedComponentItemIds() {
		// Returns the entry's own list, so ids are added or removed by editing it; the unchecked
		// cast checks no element types.
		return (List<String>) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getWorkspaceFlowEntryDTO_ScopedComponentItemIds(), true);
	}

	public String getWorkspaceItemId() {
		return (String) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getWorkspaceFlowEntryDTO_WorkspaceItemId(), true);
	}

	public void setWorkspaceItemId(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getWorkspaceFlowEntryDTO_WorkspaceItemId(), value);
	}
}
