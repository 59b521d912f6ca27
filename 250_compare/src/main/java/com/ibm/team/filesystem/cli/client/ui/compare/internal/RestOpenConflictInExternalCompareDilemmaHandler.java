/*
 * Handles a conflict's external-compare choice by opening the conflict in the internal compare
 * editor through the REST client, when doOpenInternalCompare(false) allows it. differentProperties
 * then reports 0 whether or not the editor opened.
 */
package com.ibm.team.filesystem.cli.client.ui.compare.internal;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IAbstractConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.compare.ComparePropertiesState;
import com.ibm.team.filesystem.rcp.ui.internal.compare.RestConflictExternalCompareInput;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.compare.CompareEditorInput;

public class RestOpenConflictInExternalCompareDilemmaHandler extends RestOpenInExternalCompareDilemmaHandler {
	
	private IAbstractConflictItem conflict;

	public RestOpenConflictInExternalCompareDilemmaHandler(CompareRestClient compareRESTClient, IAbstractConflictItem conflict) {
		// The superclass is given a single "prompt" property, and the conflict is kept to build
		// the editor input later.
		super(compareRESTClient, new String[] { "prompt" }); //$NON-NLS-1$
		this.conflict = conflict;
	}

	@Override
	public int differentProperties(ComparePropertiesState comparison, String errorMessage) throws TeamRepositoryException {
		openFilteredConflictCompareEditor();
		return 0;
	}

	private void openFilteredConflictCompareEditor() throws TeamRepositoryException {
		if (doOpenInternalCompare(false)) {
			CompareEditorInput editorInput = RestConflictExternalCompareInput.create(conflict);
			getCompareRestClient().showInput(editorInput);
		} 
	}
}
