/*
 * Collects a new workspace's name and description and, optionally, the name of a default component
 * to create with it. setInputs supplies seed data whose suggested name fills the name box. When
 * the page is shown while dirty, a queued repository operation initializes that seed data, then
 * hands the known workspace names and the suggestion back to the display so the suggestion can be
 * numbered clear of them. Every edit runs onChange, which validates the fields, stores the trimmed
 * values read by the getters, and queues a check that turns a name found in the repository into a
 * duplicate warning. The default-component controls appear only when the previous page reports
 * that the user does not want to collaborate.
 */
package com.ibm.team.internal.filesystem.ui.wizards.join;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.wizards.AdvanceableWizard;
import com.ibm.team.internal.filesystem.ui.wizards.newworkspace.NewWizardTeamAreaPickerPage;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;
import com.ibm.team.repository.rcp.ui.wizards.BaseWizardPage;
import com.ibm.team.repository.rcp.ui.wizards.ProxyPage;
import com.ibm.team.scm.common.IWorkspace;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public class JoinWorkspaceNamePage extends BaseWizardPage {
	
	private Text workspaceNameText;
	private Text descriptionText;
	/**
	 * Last trimmed name accepted by onChange; it is emptied when the box is blank.
	 */
	private String workspaceName = ""; //$NON-NLS-1$
	private String workspaceDescription = ""; //$NON-NLS-1$
	/**
	 * Only ever grows: filled from the seed data and from background name checks, and used both to
	 * number suggestions and to raise the duplicate warning.
	 */
	private Set<String> existingWorkspaceNames = new HashSet<String>();
	/**
	 * Set by edits to any of the three text fields, including the programmatic setText in
	 * setWorkspaceNameToDefault, which clears it again straight after.
	 */
	private boolean userModified = false;
	/**
	 * Shared by the workspace name, description and component name fields.
	 */
	private ModifyListener listener= new ModifyListener(){
				public void modifyText(ModifyEvent e) {
					userModified = true;
					onChange();
				}
	};
	/**
	 * Last suggested name; starting empty means the first non-empty suggestion always counts as a
	 * change.
	 */
	private String defaultName = ""; //$NON-NLS-1$
	/**
	 * True until the background initialization has delivered its results, and set again whenever
	 * setInputs receives new seed data.
	 */
	private volatile boolean dirty=true;
	private Button createDefaultComponentButton;
	private boolean shouldCreateDefaultComponent = false;
	private Text defaultComponentText;
	/**
	 * Stays null until onChange first accepts a non-blank workspace name.
	 */
	private String componentName;
	private Composite defaultComponentSection;
	private Composite defaultComponentTextSection;
	private NewWorkspaceSeedData seedData;
	
	public JoinWorkspaceNamePage() {
		super("newWorkspaceName", Messages.JoinWorkspaceNamePage_pageTitle, null); //$NON-NLS-1$
		// No wizard is attached yet during construction, so this picks the new-workspace
		// description; setWizard re-evaluates it.
		setDescriptionBasedOnContext();
	}

	private void setDescriptionBasedOnContext() {
		if (getWizard() instanceof JoinWizard){
			setDescription(Messages.JoinWorkspaceNamePage_pageDescriptionForJoinWizard);
		} else {
			setDescription(Messages.JoinWorkspaceNamePage_pageDescriptionForNewWorkspaceWizard);
		}
	}
	
	protected IEclipsePreferences getConfigPrefs() {
		// The node is keyed by the runtime class name, so each subclass gets its own configuration
		// preferences.
		return new ConfigurationScope().getNode("com.ibm.team.filesystem.ide.ui/"+getClass().getName()); //$NON-NLS-1$
	}

	protected void createBody(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		Label label = new Label(container, SWT.NULL);
		label.setText(Messages.JoinWorkspaceNamePage_workspaceNameLabel);

		workspaceNameText = new Text(container, SWT.BORDER);
		workspaceNameText.addModifyListener(listener);
		
		label = new Label(container, SWT.NULL);
		label.setText(Messages.JoinWorkspaceNamePage_descriptionFieldLabel);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.TOP).applyTo(label);		
		descriptionText = new Text(container, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		// Caps the description at 32768 characters.
		descriptionText.setTextLimit(32768);
		descriptionText.addModifyListener(listener);
		AdvanceableWizard.advanceOnCtrlEnter(descriptionText, getWizard());
		
		defaultComponentSection = new Composite(parent, SWT.NULL);
		createDefaultComponentButton = new Button(defaultComponentSection, SWT.CHECK);
		createDefaultComponentButton.setText(Messages.JoinWorkspaceNamePage_createDefaultComponentButtonText);
		createDefaultComponentButton.setSelection(shouldCreateDefaultComponent);
		createDefaultComponentButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				// The field tracks the checkbox, and the component text is editable only while it
				// is checked; onChange then revalidates.
				shouldCreateDefaultComponent = createDefaultComponentButton.getSelection();
				defaultComponentText.setEnabled(shouldCreateDefaultComponent);
				onChange();
			}
		});

		defaultComponentTextSection = new Composite(parent, SWT.NULL);
		label = new Label(defaultComponentTextSection, SWT.NULL);
		label.setText(Messages.JoinWorkspaceNamePage_defaultComponentNameLabel);
		defaultComponentText = new Text(defaultComponentTextSection, SWT.BORDER);
		defaultComponentText.addModifyListener(listener);
		defaultComponentText.setEnabled(shouldCreateDefaultComponent);
		AdvanceableWizard.advanceOnCtrlEnter(defaultComponentText, getWizard());
		
		GridLayoutFactory.fillDefaults().generateLayout(defaultComponentSection);
		// The parent gets a single column, so the name and description block, the checkbox and the
		// component name row stack vertically.
		GridLayoutFactory.fillDefaults().extendedMargins(LayoutConstants2.getWizardPageMargins()).numColumns(1).generateLayout(parent);
		GridLayoutFactory.fillDefaults().generateLayout(container);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(container);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(container);
		GridLayoutFactory.fillDefaults().extendedMargins(LayoutConstants2.getWizardPageMargins()).numColumns(2).generateLayout(defaultComponentTextSection);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getHelpId());
	}
	
	public void setInputs(NewWorkspaceSeedData seedData) {
		// Compares by identity, so passing the same seed data object again neither resets the name
		// nor marks the page dirty.
		if(this.seedData==seedData)
			return;
		this.seedData = seedData;
		// Writes into the name field whenever the suggestion differs, so the controls must already
		// exist by then.
		setSuggestedWorkspaceName(this.seedData.getSuggestedWorkspaceName());
		dirty=true;
	}
	
	public List<WorkspaceComponentWrapper> getAvailableComponents() {
		return seedData.getAvailableComponents();
	}
	
	private void setSuggestedWorkspaceName(String suggestedWorkspaceName){
		// Replaces the box text whenever the suggestion changes, whether or not the user has
		// edited it.
		if(!this.defaultName.equals(suggestedWorkspaceName)){
			this.defaultName = suggestedWorkspaceName;
			setWorkspaceNameToDefault();
			onChange();
		}
	}
	
	private void setWorkspaceNameToDefault() {
		String newText = defaultName;
		// Appends a number starting at 2 until the name is free; with default ws and existing
		// names ws and ws2, the result is ws3.
		if(existingWorkspaceNames.contains(newText)){
			int workspaceNumber = 2;
			do{
				newText = defaultName + (workspaceNumber++);
			} while (existingWorkspaceNames.contains(newText));
		}
		//only set the text if the new suggested name is different 
		//if different reset user modified so we can set it again
		if(!this.workspaceNameText.getText().equals(newText)){
			workspaceNameText.setText(newText);
			// Must follow setText, whose own modify event has just set userModified to true.
			this.userModified = false;
		}
	}
	
	/**
	 * If the user didn't touch the text we can try to set it otherwise don't bother,
	 * they chose to use a different one so they probably don't care what this is. 
	 */
	private void setExistingWorkspaceNames(Set<String> existingWorkspaceNames) {
		this.existingWorkspaceNames.addAll(existingWorkspaceNames);
		// Once the user has typed in any field, newly learned names no longer rename their choice,
		// though onChange still revalidates it.
		if (!userModified) {
			setWorkspaceNameToDefault();
		}
		onChange();
	}

	/**
	 * @see DialogPage#setVisible(boolean)
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			NewWizardTeamAreaPickerPage previousPage = null;
			// Wrapped pages are unwrapped so the team-area page can be recognised behind a
			// ProxyPage.
			IWizardPage page = getPreviousPage();
			if (page instanceof ProxyPage) {
				page = ((ProxyPage) page).getRealPage();
			}
			if (page instanceof NewWizardTeamAreaPickerPage)
				previousPage = (NewWizardTeamAreaPickerPage) page;
			if (previousPage != null && previousPage.dontCollaborate()) { // The user does not
										// want to collaborate
				defaultComponentSection.setVisible(true);
				defaultComponentTextSection.setVisible(true);
			} else {
				defaultComponentSection.setVisible(false);
				defaultComponentTextSection.setVisible(false);
				// setSelection fires no selection event, so shouldCreateDefaultComponent keeps its
				// old value until onChange next reads the button.
				createDefaultComponentButton.setSelection(false);
				defaultComponentText.setEnabled(false);
			}
			workspaceNameText.setFocus();
			if(dirty){
				// Captured on the UI thread, since the queued operation needs this display to post
				// its results back.
				final Display display= Display.getCurrent();
				getUserOperationRunner().enqueue(Messages.JoinWorkspaceNamePage_initPageJobName, new RepositoryOperation() {
					public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
						seedData.initialize(monitor);
						SWTUtil.greedyExec(display, workspaceNameText, new Runnable() {
							public void run() {
								// Cleared only when results arrive, so showing the page again
								// before then queues another initialization.
								dirty = false;
								// Existing names are loaded before the suggestion is applied, so
								// the suggestion is numbered against them.
								setExistingWorkspaceNames(seedData.getExistingWorkspaceNames());
								setSuggestedWorkspaceName(seedData.getSuggestedWorkspaceName());
							}
						});
					}
				});
			}
		}
	}

	/**
	 * Ensures that both text fields are set.
	 */

	private void onChange() {
		final String specifiedWorkspaceName = workspaceNameText.getText().trim();		
		String specifiedComponentName = defaultComponentText.getText().trim();
		// A blank name is an error that leaves the page incomplete; the stored description and
		// component name keep their earlier values.
		if (specifiedWorkspaceName.equals("")) { //$NON-NLS-1$
			workspaceName = ""; //$NON-NLS-1$
			setErrorMessage(Messages.JoinWorkspaceNamePage_noNameErrorMessage);
			setMessage(null);
			setPageComplete(false);
		} else {
			// A known duplicate is only a warning and the page still completes.
			if (existingWorkspaceNames != null && existingWorkspaceNames.contains(specifiedWorkspaceName)) {
				workspaceName = specifiedWorkspaceName;
				workspaceDescription = descriptionText.getText();
				componentName = specifiedComponentName;
				setErrorMessage(null);
				setMessage(NLS.bind(Messages.JoinWorkspaceNamePage_duplicateNameError, workspaceName), IMessageProvider.WARNING);
				setPageComplete(true);
			} else {
				workspaceName = specifiedWorkspaceName;
				workspaceDescription = descriptionText.getText();
				componentName = specifiedComponentName;
				// Names not yet known are checked against the repository in the background; a hit
				// adds to existingWorkspaceNames and shows the same warning later.
				checkForExistingName(workspaceName);
				setErrorMessage(null);
				setMessage(null);
				setPageComplete(true);
			}
		}

		// Runs after the name checks and can override them: with name ws, the box checked and a
		// blank component name, the page ends in error and incomplete.
		shouldCreateDefaultComponent = createDefaultComponentButton.getSelection();
		if (shouldCreateDefaultComponent) {
			if (specifiedComponentName.equals("")) { //$NON-NLS-1$
				setErrorMessage(Messages.JoinWorkspaceNamePage_defaultComponentError);
				setMessage(null);
				setPageComplete(false);
			}
		}
	}

	private void checkForExistingName(final String workspaceName){
		final Display display= Display.getCurrent();
		getUserOperationRunner().enqueue(Messages.JoinWorkspaceNamePage_initPageJobName, new RepositoryOperation() {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
				if(seedData.checkExistingWorkspaceName(workspaceName, monitor)){
					existingWorkspaceNames.add(workspaceName);
					// Shows the warning without changing whether the page is complete.
					SWTUtil.greedyExec(display, workspaceNameText, () -> setMessage(NLS.bind(Messages.JoinWorkspaceNamePage_duplicateNameError, workspaceName), IMessageProvider.WARNING));
				}
			}
		});
	}
	
	public String getWorkspaceName() {
		return workspaceName;
	}

	public String getDefaultComponentName() {
		return componentName;
	}
	
	public String getWorkspaceDescription() {
		return workspaceDescription;
	}

	public boolean shouldCreateDefaultComponent() {
		return shouldCreateDefaultComponent;
	}
	
	public IWorkspace getStream() {
		return this.seedData.getStream();
	}
	
	@Override
	public void setWizard(IWizard newWizard) {
		super.setWizard(newWizard);
		// Re-evaluated here because the constructor ran before any wizard was attached.
		setDescriptionBasedOnContext();
	}
	
	protected String getHelpId() {
		// Used both for the help context set in createBody and for performHelp.
		return "com.ibm.team.filesystem.ide.ui.wizard_newworkspace_entername"; //$NON-NLS-1$
	}
	
	@Override
	public void performHelp() {
		PlatformUI.getWorkbench().getHelpSystem().displayHelp(getHelpId());
	}
}
