/*
 * Adapts a team area into a saveable object whose save writes that team area through the process
 * item service of the repository passed to save. getAdapter never checks the adapter type and
 * casts every input to ITeamArea, so a non-team-area input throws ClassCastException.
 */
package com.ibm.team.internal.filesystem.ui.adapters;

import com.ibm.team.internal.filesystem.ui.util.ISaveableAuditable;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.EclipseAdapterFactory;

import org.eclipse.core.runtime.IProgressMonitor;

public class TeamAreaToSaveableAuditableAdapterFactory extends EclipseAdapterFactory {
	@Override
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		// Declared final so the anonymous saveable can capture it; each call returns a new
		// saveable bound to this one team area.
		final ITeamArea teamArea = (ITeamArea) adaptableObject;
		return new ISaveableAuditable() {
			
			public void save(ITeamRepository repository, IProgressMonitor monitor)
					throws TeamRepositoryException {
				// The service comes from the repository given at save time, not from the team
				// area, so the caller chooses where the save goes.
				IProcessItemService processItemService = (IProcessItemService) repository.getClientLibrary(IProcessItemService.class);
				processItemService.save(teamArea, monitor);
			}
		};
	}

}
