/*
 * Options panel for a project's bugtraq properties, which tie SVN commit messages to work items in
 * a chosen team repository. The constructor builds three groups: the repository combo with an
 * optional connection check box, the append or prepend choice, and the warn-if-no-issue check box.
 * initControls loads stored properties through the adapter and enables the panel only if they
 * resolve to a team repository. updateProperties writes changed values back while the panel is
 * enabled, or removes the stored properties if the panel was enabled at load and is now disabled.
 * initControls must run before updateProperties, since it sets the properties field.
 */
package com.ibm.team.scm.svn.rcp.ui.internal.workitems;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.internal.filesystem.ui.picker.RepositoryCombo;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.scm.client.importz.internal.ui.AbstractOptionsArea;
import com.ibm.team.scm.svn.common.SvnBugtraqProperties;
import com.ibm.team.scm.svn.rcp.ui.internal.SVNRCPMessages;

import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class BugtraqOptionsArea extends AbstractOptionsArea {
	private Group repositoryGroup;
	private RepositoryCombo repositoryCombo;
	private SvnBugtraqProperties properties;
	private final SVNWorkItemAdapter workItemAdapter;
	/**
	 * True only when the loaded properties resolved to a team repository; updateProperties uses it
	 * to decide whether there is anything to remove.
	 */
	private boolean wasEnabled;
	private final IProject project;
	private Button promptButton;

	private Group appendGroup;
	private Button prependButton;
	private Button appendButton;

	private Group promptGroup;
	private Button connectionButton;

	public BugtraqOptionsArea(Composite parent, IProject project, SVNWorkItemAdapter workItemAdapter, boolean allowBidirectional) {
		this.project = project;
		this.workItemAdapter = workItemAdapter;
		repositoryGroup = createGroup(parent, SVNRCPMessages.BugtraqOptionsArea_0); 
			Label label = new Label(repositoryGroup, SWT.NONE);
			label.setText(SVNRCPMessages.BugtraqOptionsArea_1); 
			repositoryCombo = new RepositoryCombo(repositoryGroup, WidgetFactoryContext.forDialogBox());
			// The check box exists only when bidirectional links are allowed, so connectionButton
			// may stay null.
			if (allowBidirectional) {
				connectionButton = new Button(repositoryGroup, SWT.CHECK);
				connectionButton.setText(SVNRCPMessages.BugtraqOptionsArea_2); 
				connectionButton.setToolTipText(SVNRCPMessages.BugtraqOptionsArea_3); 
				// Spans both columns so the check box sits on its own row under the label and
				// combo.
				GridDataFactory.defaultsFor(connectionButton).grab(true, false).span(2, 1).applyTo(connectionButton);
			}
		GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(LayoutConstants2.getGroupMargins()).generateLayout(repositoryGroup);

		appendGroup = createGroup(parent, SVNRCPMessages.BugtraqOptionsArea_4); 
		prependButton = new Button(appendGroup, SWT.RADIO);
		prependButton.setText(SVNRCPMessages.BugtraqOptionsArea_5); 
		appendButton = new Button(appendGroup, SWT.RADIO);
		appendButton.setText(SVNRCPMessages.BugtraqOptionsArea_6); 
		GridLayoutFactory.fillDefaults().numColumns(1).extendedMargins(LayoutConstants2.getGroupMargins()).generateLayout(appendGroup);

		promptGroup = createGroup(parent, SVNRCPMessages.BugtraqOptionsArea_7); 
		promptButton = new Button(promptGroup, SWT.CHECK);
		promptButton.setText(SVNRCPMessages.BugtraqOptionsArea_8); 
		GridLayoutFactory.fillDefaults().extendedMargins(LayoutConstants2.getGroupMargins()).generateLayout(promptGroup);
	}

	private Group createGroup(Composite composite, String name) {
		Group group = new Group(composite, SWT.NONE);
		group.setText(name); 
		group.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		return group;
	}

	/**
	 * Validation depends on the repository combo alone.
	 */
	public IObservableValue getValidationStatus() {
		return repositoryCombo.getValidationStatus();
	}
	
	public void initControls() {
		super.initControls();
		try {
			properties = getWorkItemAdapter().getBugTrackingProperties(project);
		} catch (FileSystemException e) {
			getWorkItemAdapter().logException(e);
		}
		boolean enable = false;
		// Properties are missing when none are stored or reading failed; blank ones are used, the
		// buttons keep their initial state and the panel stays disabled.
		if (properties == null) {
			properties = new SvnBugtraqProperties();
		} else {
			String url = properties.getUrl();
			if (url != null) {
				String message = properties.getMessage();
				if (message != null) {
					try {
						// The sample message replaces %BUGID% with 1, so "Fixes %BUGID%" becomes
						// "Fixes 1".
						ITeamRepository teamRepository = getWorkItemAdapter().getTeamRepository(url, message, message.replace("%BUGID%", "1")); //$NON-NLS-1$ //$NON-NLS-2$
						repositoryCombo.setSelectedElement(teamRepository);
						enable = true;
						wasEnabled = true;
					} catch (TeamRepositoryException e) {
						getWorkItemAdapter().logException(e);
					}
				}
			}
			// The buttons follow the stored values even when the repository lookup failed.
			promptButton.setSelection(properties.getWarnIfNoIssue());
			prependButton.setSelection(!properties.getAppend());
			appendButton.setSelection(properties.getAppend());
		}
		setEnabled(enable);
	}

	private SVNWorkItemAdapter getWorkItemAdapter() {
		return workItemAdapter;
	}

	/**
	 * All three groups follow one enabled state.
	 */
	protected void updateEnablements() {
		enableGroup(repositoryGroup, isEnabled());
		enableGroup(appendGroup, isEnabled());
		enableGroup(promptGroup, isEnabled());
	}

	/**
	 * The work item URL is built with %BUGID% left as a placeholder; null when no repository is
	 * selected.
	 */
	private String getWorkItemUrl() {
		ITeamRepository repository = repositoryCombo.getRepository();
		if (repository == null) {
			return null;
		}
		return getWorkItemAdapter().getWorkItemUrl(
				repository, "%BUGID%"); //$NON-NLS-1$
	}

	public boolean updateProperties() {
		if (isEnabled()) {
			String url = getWorkItemUrl();
			// Properties are written only for a project with a non-empty work item URL, and only
			// when something differs from what was loaded.
			if (project != null && url.length() > 0) {
				if (hasChange()) {
					// Defaults are derived from the URL first, then the two flags are overwritten
					// from the buttons.
					properties.setDefaultBugtraqProperties(url);
					properties.put("bugtraq:warnifnoissue", promptButton.getSelection()); //$NON-NLS-1$
					properties.put("bugtraq:append", appendButton.getSelection()); //$NON-NLS-1$
					try {
						getWorkItemAdapter().setBugTrackingProperties(project, properties);
					} catch (FileSystemException e) {
						// A failed write shows an error for the project and returns false.
						ErrorDialog.openError(repositoryGroup.getShell(), null,
								NLS.bind(SVNRCPMessages.BugtraqOptionsArea_10, project.getName()), StatusUtil.newStatus(this, e)); 
						return false;
					}
				}
			}
		} else {
			// Stored properties are removed only if they were active at load; a panel that was
			// never enabled has nothing to remove.
			if (wasEnabled) {
				try {
					getWorkItemAdapter().removeBugTrackingProperties(project);
				} catch (FileSystemException e) {
					ErrorDialog.openError(repositoryGroup.getShell(), null,
							NLS.bind(SVNRCPMessages.BugtraqOptionsArea_11, project.getName()), StatusUtil.newStatus(this, e)); 
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * For example, with the same URL, append stored as true and the prepend button selected, the
	 * append check finds a difference and returns true.
	 */
	private boolean hasChange() {
		String url = getWorkItemUrl();
		String oldUrl = properties.getUrl();
		if (oldUrl == null || !oldUrl.equals(url)) {
			return true;
		}
		if (properties.getWarnIfNoIssue() != promptButton.getSelection()) {
			return true;
		}
		if (properties.getAppend() != appendButton.getSelection()) {
			return true;
		}
		return false;
	}

	public ITeamRepository getRepository() {
		return repositoryCombo.getRepository();
	}

	/**
	 * False when the check box was not created or is unchecked.
	 */
	public boolean isCreateConnection() {
		if (connectionButton != null && connectionButton.getSelection()) {
			return true;
		}
		return false;
	}
}
