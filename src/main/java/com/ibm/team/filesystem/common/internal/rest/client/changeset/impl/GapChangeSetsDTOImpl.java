/*
 * Holds a change-set DTO as an EMF dynamic object: the list of change set item ids, a
 * handling-suspended flag, the repository URL and the workspace item id. Each accessor looks up
 * its feature from the package singleton and reads or writes it through eGet or eSet.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changeset.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetPackage;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.GapChangeSetsDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOchangesetPackage.getGapChangeSetsDTO()).
 */
public class GapChangeSetsDTOImpl extends DynamicEObjectImpl implements GapChangeSetsDTO {

	public GapChangeSetsDTOImpl() {
		// Binds new instances to the package's registered EClass, so every feature lookup below
		// matches this object's class.
		this(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getGapChangeSetsDTO());
	}

	protected GapChangeSetsDTOImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<String> getChangeSetItemIds() {
		// The cast is unchecked: the elements are assumed to be Strings.
		return (List<String>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getGapChangeSetsDTO_ChangeSetItemIds(), true);
	}

	public void setHandlingSuspended(boolean value) {
		// The boolean is autoboxed to Boolean before it is stored.
		eSet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getGapChangeSetsDTO_HandlingSuspended(), value);
	}

	public String getRepositoryURL() {
		return (String) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getGapChangeSetsDTO_RepositoryURL(), true);
	}

	public void setRepositoryURL(String value) {
		eSet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getGapChangeSetsDTO_RepositoryURL(), value);
	}

	public String getWorkspaceItemId() {
		return (String) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getGapChangeSetsDTO_WorkspaceItemId(), true);
	}

	public void setWorkspaceItemId(String value) {
		eSet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getGapChangeSetsDTO_WorkspaceItemId(), value);
	}
}
