/*
 * Implements ChangeSetSourceDTO, the element type of AcceptQueueDTO's acceptQueue and the target
 * of CurrentPatchDTO's source, with two string features held as EMF settings.
 */
package com.ibm.team.filesystem.common.internal.rest.client.patch.impl;

import com.ibm.team.filesystem.common.internal.rest.client.patch.ChangeSetSourceDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.FilesystemRestClientDTOpatchPackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOpatchPackage.getChangeSetSourceDTO()).
 */
public class ChangeSetSourceDTOImpl extends DynamicEObjectImpl implements ChangeSetSourceDTO {

	public ChangeSetSourceDTOImpl() {
		this(FilesystemRestClientDTOpatchPackage.eINSTANCE.getChangeSetSourceDTO());
	}

	protected ChangeSetSourceDTOImpl(EClass eClass) {
		super(eClass);
	}

	public String getSourceId() {
		return (String) eGet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getChangeSetSourceDTO_SourceId(), true);
	}

	public void setSourceId(String value) {
		eSet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getChangeSetSourceDTO_SourceId(), value);
	}

	/**
	 * The value can only arrive through reflective eSet, for example when EMF loads or copies the
	 * object, because this class declares no setter for it.
	 */
	public String getSourceType() {
		return (String) eGet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getChangeSetSourceDTO_SourceType(), true);
	}
}
