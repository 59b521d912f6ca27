/*
 * Holds a list of change set item ids, a repository URL and a workspace item id. Each value sits
 * in the EMF setting of the matching feature of this object's EClass. Every accessor looks the
 * feature up on the package singleton and hands it to eGet or eSet, so no Java fields hold state.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changeset.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetPackage;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.ProblemChangeSetsDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOchangesetPackage.getProblemChangeSetsDTO()).
 */
public class ProblemChangeSetsDTOImpl extends DynamicEObjectImpl implements ProblemChangeSetsDTO {

	public ProblemChangeSetsDTOImpl() {
		this(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getProblemChangeSetsDTO());
	}

	protected ProblemChangeSetsDTOImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<String> getChangeSetItemIds() {
		// This list has no setter. Callers fill it by adding to the list eGet returns, which is
		// the object's own feature list rather than a copy.
		return (List<String>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getProblemChangeSetsDTO_ChangeSetItemIds(), true);
	}

	public String getRepositoryURL() {
		// The resolve flag passed as true only matters for references. For this String attribute
		// an unset value comes back as the attribute's default.
		return (String) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getProblemChangeSetsDTO_RepositoryURL(), true);
	}

	public void setRepositoryURL(String value) {
		eSet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getProblemChangeSetsDTO_RepositoryURL(), value);
	}

	public String getWorkspaceItemId() {
		return (String) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getProblemChangeSetsDTO_WorkspaceItemId(), true);
	}

	public void setWorkspaceItemId(String value) {
		eSet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getProblemChangeSetsDTO_WorkspaceItemId(), value);
	}
}
