/*
 * Work item node kept as EMF features: a numeric id and the contributor who resolved it.
 * Change-set entries list these in their workItems feature.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changelog.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogWorkItemEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.FilesystemRestClientDTOchangelogPackage;
import com.ibm.team.filesystem.common.internal.rest.client.core.ContributorDTO;
import org.eclipse.emf.ecore.EClass;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOchangelogPackage.getChangeLogWorkItemEntryDTO()).
 */
public class ChangeLogWorkItemEntryDTOImpl extends ChangeLogEntryDTOImpl implements ChangeLogWorkItemEntryDTO {

	public ChangeLogWorkItemEntryDTOImpl() {
		this(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogWorkItemEntryDTO());
	}

	protected ChangeLogWorkItemEntryDTOImpl(EClass eClass) {
		super(eClass);
	}

	/**
	 * workItemNumber is an ELONG attribute. For example, setWorkItemNumber(1234L) stores a boxed
	 * Long, and this method unboxes it back to 1234.
	 */
	public long getWorkItemNumber() {
		return ((Long) eGet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogWorkItemEntryDTO_WorkItemNumber(), true)).longValue();
	}

	public void setWorkItemNumber(long value) {
		eSet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogWorkItemEntryDTO_WorkItemNumber(), value);
	}

	/**
	 * resolver targets the ContributorDTO EClass of the core package, which is added in the
	 * package's createReferencesToOtherPackages. Passing true resolves a proxy first.
	 */
	public ContributorDTO getResolver() {
		return (ContributorDTO) eGet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogWorkItemEntryDTO_Resolver(), true);
	}

	public void setResolver(ContributorDTO value) {
		eSet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogWorkItemEntryDTO_Resolver(), value);
	}
}
