/*
 * Builds the editor input for a team area in the background. It logs in if needed, loads the team
 * area, its project area and any process provider project area, and wraps them in a process
 * customization input and a team area input. Progress is reported against 1000 units. A repository
 * failure yields an error input instead of an exception.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.client.workingcopies.IProcessAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProjectAreaWorkingCopy;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.internal.common.ProjectArea;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessCustomizationEditorInput;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.ui.IEditorInput;

public class TeamAreaEditorInputFuture extends ProcessAreaEditorInputFuture {

	public TeamAreaEditorInputFuture(ITeamAreaHandle teamArea, String activePageId) {
		super(teamArea, activePageId);
	}

	/**
	 * Only a handle that is not a team area handle raises CoreException. A TeamRepositoryException
	 * from login or any fetch is caught and turned into a TeamAreaEditorErrorInput, so callers get
	 * an input either way.
	 */
	protected IEditorInput constructEditorInput(IProgressMonitor monitor) throws CoreException {
		IItemHandle itemHandle = getItemHandle();
		// The 1000 units are spent as 300 for login, 300 for the team area, 200 for the project
		// area and 200 for the process provider (300+300+200+200 = 1000). Each branch that skips a
		// step calls worked with the same amount.
		monitor.beginTask(Messages.TeamAreaEditorInputFuture_0, 1000);
		try {
			if (!(itemHandle instanceof ITeamAreaHandle)) {
				throw new CoreException(new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", 0, Messages.TeamAreaEditorInputFuture_1, null)); //$NON-NLS-1$
			}

			if (!getTeamRepository().loggedIn()) {
				getTeamRepository().login(new SubProgressMonitor(monitor, 300));
			} else {
				monitor.worked(300);
			}

			IItemManager itemManager = getTeamRepository().itemManager();
			/*
			 * Load the selected team area
			 */
			ITeamArea teamArea = (ITeamArea) itemManager.fetchCompleteItem(itemHandle, 1, new SubProgressMonitor(monitor, 300));
			
			/*
			 * Load the project area of the team area.
			 */
			IProjectArea projectArea = (IProjectArea) itemManager.fetchCompleteItem(teamArea.getProjectArea(), 0, new SubProgressMonitor(monitor, 200));
			
			ProcessCustomizationEditorInput processAreaProcessCustomizationEditorInput = new ProcessCustomizationEditorInput(teamArea, projectArea, true);
			IProjectAreaWorkingCopy processAreaWC = processAreaProcessCustomizationEditorInput.getPrivateProjectAreaWorkingCopy();
			processAreaWC.asyncInitialize(null);

			/*
			 * Load process provider project area.
			 */
			IProjectAreaHandle processProviderHandle = ((ProjectArea)projectArea).getProcessProvider();
			// A project area without a process provider skips this fetch, and the else branch
			// still reports its 200 units.
			if (processProviderHandle != null) {
				IProjectArea processProviderProjectArea = (IProjectArea) itemManager.fetchCompleteItem(processProviderHandle, 0, new SubProgressMonitor(monitor, 200));
				processAreaProcessCustomizationEditorInput.setProcessProvider(processProviderProjectArea);
						IProjectAreaWorkingCopy processProviderWC = processAreaProcessCustomizationEditorInput.getProcessProviderProjectAreaWorkingCopy();
				processProviderWC.asyncInitialize(null);
			} else {
				monitor.worked(200);
			}

			TeamAreaEditorInput teamAreaEditorInput = new TeamAreaEditorInput(teamArea, getActivePageId(), processAreaProcessCustomizationEditorInput);
			IProcessAreaWorkingCopy processAreaWorkingCopy = teamAreaEditorInput.getProcessAreaWorkingCopy();
			// The team area working copy gets asyncInitialize and requestUpdateContext here, after
			// both project area working copies received asyncInitialize above.
			processAreaWorkingCopy.asyncInitialize(null);
			processAreaWorkingCopy.requestUpdateContext();

			return teamAreaEditorInput;
		} catch (TeamRepositoryException exception) {
			return new TeamAreaEditorErrorInput(itemHandle, getName(), new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", 0, Messages.TeamAreaEditorInputFuture_2, exception)); //$NON-NLS-1$
		} finally {
			// Runs on a normal return, on an error input and on a thrown CoreException alike, so
			// the monitor is closed on every path.
			monitor.done();
		}
	}
	
	/**
	 * Accepts this future's class and both input classes that constructEditorInput can return, so
	 * either a loaded input or an error input counts as equivalent to this future.
	 */
	protected boolean isEquivalentInputClass(Class theClass) {
		return getClass().equals(theClass) || TeamAreaEditorInput.class.equals(theClass) || TeamAreaEditorErrorInput.class.equals(theClass);
	}
}
