/*
 * Direction node that stores its flow direction as a String feature of its EClass. It inherits the
 * entry type, name, id and children from ChangeLogEntryDTOImpl.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changelog.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogDirectionEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.FilesystemRestClientDTOchangelogPackage;
import org.eclipse.emf.ecore.EClass;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOchangelogPackage.getChangeLogDirectionEntryDTO()).
 */
public class ChangeLogDirectionEntryDTOImpl extends ChangeLogEntryDTOImpl implements ChangeLogDirectionEntryDTO {

	public ChangeLogDirectionEntryDTOImpl() {
		this(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogDirectionEntryDTO());
	}

	protected ChangeLogDirectionEntryDTOImpl(EClass eClass) {
		super(eClass);
	}

	/**
	 * The value is not checked against incoming or outgoing; whatever setFlowDirection stored is
	 * returned.
	 */
	public String getFlowDirection() {
		return (String) eGet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogDirectionEntryDTO_FlowDirection(), true);
	}

	public void setFlowDirection(String value) {
		eSet(FilesystemRestClientDTOchangelogPackage.eINSTANCE.getChangeLogDirectionEntryDTO_FlowDirection(), value);
	}
}
