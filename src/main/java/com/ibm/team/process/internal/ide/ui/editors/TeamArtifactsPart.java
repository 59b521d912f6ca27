/*
 * Shows the process area being edited in a navigator panel inside a form editor page, limited to
 * that one area. setInput takes the working copy from a ProcessAreaEditorInput, and updateContent
 * configures the DomainNavigator2 with a project-area or team-area category plus an
 * UnmodifiableRegistry. That registry answers every query from the working copy's underlying
 * process area alone, so the navigator only ever sees the edited area and its owning project area.
 * createContent must run before setInput, because updateContent uses the navigator that
 * createContent builds; dispose releases the navigator.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.client.workingcopies.IProcessAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProjectAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.ITeamAreaWorkingCopy;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.internal.rcp.ui.DomainNavigator2;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistry;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.ui.editor.TeamFormPart;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class TeamArtifactsPart extends TeamFormPart {
	
	/**
	 * Read-only registry built around a single working copy; listener calls are dropped, so
	 * registered listeners are never notified.
	 */
	private static class UnmodifiableRegistry implements IConnectedProjectAreaRegistry {
		private final IProcessAreaWorkingCopy fWorkingCopy;
		
		public UnmodifiableRegistry(IProcessAreaWorkingCopy workingCopy) {
			fWorkingCopy = workingCopy;
		}

		public void addListener(IConnectedProjectAreaRegistryListener projectAreaListener) {
			// ignore
		}

		public void removeListener(IConnectedProjectAreaRegistryListener projectAreaListener) {
			// ignore			
		}

		/**
		 * Only a team-area input can answer here: the handle must match the edited team area, and
		 * the result is its owning project area, which may still be null when it cannot be
		 * resolved.
		 */
		public IProjectArea getConnectedProjectArea(ITeamAreaHandle teamAreaHandle) {
			ITeamArea teamArea = getTeamArea();
			if (teamArea != null && teamArea.sameItemId(teamAreaHandle)) {
				return getProjectArea(teamArea);
			}
			return null;
		}

		/**
		 * A null repository matches any repository; otherwise origins are compared by repository
		 * id. For example, a team area from repository R asked about R yields a one-element list
		 * with its project area if that resolves, else the empty list.
		 */
		public List getConnectedProjectAreas(ITeamRepository repository) {
			IProjectArea projectArea = getProjectArea();
			if (projectArea != null && (repository == null || getRepository(projectArea).getId().equals(repository.getId()))) {
				return Collections.singletonList(projectArea);
			} else {
				ITeamArea teamArea = getTeamArea();
				if (teamArea != null && (repository == null ||  getRepository(teamArea).getId().equals(repository.getId()))) {
					projectArea = getProjectArea(teamArea);
					if (projectArea != null) {
						return Collections.singletonList(projectArea);
					}
				}
			}
			return Collections.EMPTY_LIST;
		}

		public List getSelectedTeamAreas(IProjectAreaHandle connectedProjectAreaHandle) {
			ITeamArea teamArea = getTeamArea();
			if(teamArea != null && getProjectAreaHandle(teamArea).sameItemId(connectedProjectAreaHandle)) {
				return Collections.singletonList(teamArea);
			} 
			return Collections.EMPTY_LIST;
		}

		/**
		 * A project-area input selects itself; a team-area input selects the team area when its
		 * owning project area matches the handle.
		 */
		public List getSelectedProcessAreas(IProjectAreaHandle connectedProjectAreaHandle) {
			IProjectArea projectArea = getProjectArea();
			if (projectArea != null && projectArea.sameItemId(connectedProjectAreaHandle)) {
				return Collections.singletonList(projectArea);
			} else {
				ITeamArea teamArea = getTeamArea();
				if(teamArea != null && getProjectAreaHandle(teamArea).sameItemId(connectedProjectAreaHandle)) {
					return Collections.singletonList(teamArea);
				}
			}
			return Collections.EMPTY_LIST;
		}

		/**
		 * For a team-area input the answer depends only on whether its owning project area handle
		 * matches.
		 */
		public boolean isConnectedProjectArea(IProjectAreaHandle projectAreaHandle) {
			IProjectArea projectArea = getProjectArea();
			if (projectArea != null && projectArea.sameItemId(projectAreaHandle)) {
				return true;
			} else {
				ITeamArea teamArea = getTeamArea();
				if(teamArea != null) {
					return getProjectAreaHandle(teamArea).sameItemId(projectAreaHandle);
				}
			}
			return false;
		}
		
		private ITeamArea getTeamArea() {
			IProcessArea processArea = fWorkingCopy.getUnderlyingProcessArea();
			if (processArea instanceof ITeamArea) {
				return (ITeamArea) processArea;
			}
			return null;
		}
	
		private IProjectArea getProjectArea() {
			IProcessArea processArea = fWorkingCopy.getUnderlyingProcessArea();
			if (processArea instanceof IProjectArea) {
				return (IProjectArea) processArea;
			}
			return null;					
		}
		
		/**
		 * Assumes the item's origin is an ITeamRepository; any other origin fails the cast.
		 */
		private ITeamRepository getRepository(IProcessArea processArea) {
			return (ITeamRepository) processArea.getOrigin();
		}
		
		private IProjectAreaHandle getProjectAreaHandle(ITeamArea teamArea) {
			return teamArea.getProjectArea();
		}
		
		/**
		 * Prefers full state already carried by the handle, then falls back to the repository item
		 * manager; callers null-check the result because the item manager may not know the item.
		 */
		private IProjectArea getProjectArea(ITeamArea teamArea) {
			
			IProjectAreaHandle projectAreaHandle = getProjectAreaHandle(teamArea);
			if (projectAreaHandle.hasFullState()) {
				return (IProjectArea) projectAreaHandle.getFullState();
			} else {
				return (IProjectArea) getRepository(teamArea).itemManager().getSharedItemIfKnown(projectAreaHandle);
			}
		}

	}

	private IProcessAreaWorkingCopy fProcessAreaWorkingCopy;
	private DomainNavigator2 fDomainNavigator;
	private FormEditor fFormEditor;

	/**
	 * The editor is kept only to hand to the navigator when createContent builds it.
	 */
	public TeamArtifactsPart(FormEditor formEditor) {
		fFormEditor = formEditor;
	}

	/**
	 * Two-column grid in which the navigator takes one cell and grows in both directions.
	 */
	public void createContent(Composite parent) {
		FormToolkit toolkit = getSite().getToolkit();
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 1;
		layout.marginTop = 2;
		layout.marginBottom = 3;
		layout.verticalSpacing = 3;
		parent.setLayout(layout);
		
		fDomainNavigator = new DomainNavigator2(fFormEditor);
		Control navigatorControl = fDomainNavigator.createPartControl(parent, toolkit);
		navigatorControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		// Names only the navigator control itself (CHILDID_SELF) for screen readers, not its child
		// items.
		navigatorControl.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				if (e.childID == ACC.CHILDID_SELF) {
					e.result = Messages.ProjectAreaLinksPage_1; 
				}
			}
		});
	}

	/**
	 * Any other input clears the working copy; updateContent then changes nothing, so the
	 * navigator keeps its previous configuration.
	 */
	public void setInput(Object input) {
		if (input instanceof ProcessAreaEditorInput) {
			ProcessAreaEditorInput processAreaInput = (ProcessAreaEditorInput) input;
			IProcessAreaWorkingCopy processAreaWorkingCopy = (IProcessAreaWorkingCopy) processAreaInput.getWorkingCopy();
			fProcessAreaWorkingCopy = processAreaWorkingCopy;
		} else {
			fProcessAreaWorkingCopy = null;
		}
		updateContent();
	}
	
	/**
	 * Each call builds a new category and registry from the current working copy; working copies
	 * of neither type leave the navigator as it was.
	 */
	private void updateContent() {
		if (fProcessAreaWorkingCopy instanceof IProjectAreaWorkingCopy) {
			fDomainNavigator.configure(new ProjectAreaEditorCategory(
					(IProjectArea) fProcessAreaWorkingCopy.getUnderlyingProcessArea()),
					new UnmodifiableRegistry(fProcessAreaWorkingCopy));
		}
		else if (fProcessAreaWorkingCopy instanceof ITeamAreaWorkingCopy) {
			fDomainNavigator.configure(new TeamAreaEditorCategory(
					(ITeamArea) fProcessAreaWorkingCopy.getUnderlyingProcessArea()),
					new UnmodifiableRegistry(fProcessAreaWorkingCopy));
		}
	}

	public boolean stretchHorizontally() {
		return true;
	}
	
	public boolean stretchVertically() {
		return true;
	}
	
	/**
	 * Clearing the field makes a second dispose skip the navigator.
	 */
	public void dispose() {
		if (fDomainNavigator != null) {
			fDomainNavigator.dispose();
			fDomainNavigator = null;
		}
		
		fProcessAreaWorkingCopy = null;
		super.dispose();
	}
}
