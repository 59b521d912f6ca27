/*
 * Describes a work item by two strings, a label and an item ID. Each is read and written through
 * eGet and eSet on the features of the package's work item EClass.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync.impl;

import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncPackage;
import com.ibm.team.filesystem.common.internal.rest.client.sync.WorkItemSyncDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOsyncPackage.getWorkItemSyncDTO()).
 */
public class WorkItemSyncDTOImpl extends DynamicEObjectImpl implements WorkItemSyncDTO {

	public WorkItemSyncDTOImpl() {
		this(FilesystemRestClientDTOsyncPackage.eINSTANCE.getWorkItemSyncDTO());
	}

	/**
	 * Lets a subclass pass its own EClass, which must still hold the label and ID features these
	 * accessors use.
	 */
	protected WorkItemSyncDTOImpl(EClass eClass) {
		super(eClass);
	}

	public String getLabel() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getWorkItemSyncDTO_Label(), true);
	}

	public void setLabel(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getWorkItemSyncDTO_Label(), value);
	}

	/**
	 * The ID is stored apart from the label, so setting one leaves the other unchanged.
	 */
	public String getWorkItemItemId() {
		return (String) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getWorkItemSyncDTO_WorkItemItemId(), true);
	}

	public void setWorkItemItemId(String value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getWorkItemSyncDTO_WorkItemItemId(), value);
	}
}
