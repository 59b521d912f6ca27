/*
 * Validates a proposed new process area name in a rename dialog, rejecting blank names, the
 * unchanged name and names containing a slash. A project area name is also rejected when it equals
 * the name of an area connected for the same repository; null means accepted.
 */
package com.ibm.team.process.internal.ide.ui;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.List;

import org.eclipse.jface.dialogs.IInputValidator;

public class ProcessAreaNameValidator implements IInputValidator {
	
	private String fCurrentName;
	private boolean fIsTeamArea;
	private ITeamRepository fOrigin;
	
	/**
	 * Initialize the validator with the current label of the process area
	 * being renamed.
	 * @param currentName
	 */
	public ProcessAreaNameValidator(String currentName, boolean isTeamArea, ITeamRepository origin) {
		this.fCurrentName= currentName;
		this.fIsTeamArea = isTeamArea;
		this.fOrigin = origin;
	}

	public String isValid(String newText) {
		// Whitespace-only input counts as blank; newText must not be null.
		if (newText.trim().length() == 0)
			return Messages.ProcessAreaNameValidator_4;
		// An empty but non-null result marks the unchanged name as not acceptable without showing
		// a message.
		if (newText.equals(fCurrentName))
			return ""; //$NON-NLS-1$
		if (newText.indexOf('/') != -1)
			return fIsTeamArea ? Messages.ProcessAreaNameValidator_22 :  Messages.ProcessAreaNameValidator_23; 

		// Team area names skip the connected-area lookup.
		if(!fIsTeamArea)
		{
			if(isExistingConnectedProjectArea(newText))
			{
				return Messages.ProcessAreaNameValidator_0;
			}
		}
		return null;
	}
	
	/**
	 * Check whether name of project area is the same as a connected projectArea
	 */
	boolean isExistingConnectedProjectArea(String newName) {
		ConnectedProjectAreaRegistry registry = ConnectedProjectAreaRegistry.getDefault();
		List<IProjectAreaHandle> handles = registry.getConnectedProjectAreas(fOrigin, true);
		for (IProjectAreaHandle processAreaHandle : handles)
		{
			// Exact, case-sensitive match; the first equal name rejects the input.
			if(newName.equals(registry.getProjectAreaName(processAreaHandle)))
				return true;
		}
		return false;
	}
}
