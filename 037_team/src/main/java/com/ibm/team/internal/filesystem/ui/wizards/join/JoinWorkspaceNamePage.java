/*
 * Collects a workspace name, a description and an optional default component name, and validates
 * them on every edit. setInputs stores new seed data, suggests a name and marks the page dirty.
 * The next time the page is shown, setVisible queues a background operation that initializes the
 * seed data and then, on the UI thread, loads the existing names and the suggestion. onChange is
 * the single validation point: it refreshes the cached values that the getters return and sets
 * page completion, and a name that already exists only draws a warning. A new suggested name is
 * written into the name field, so the controls must exist before setInputs delivers one.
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

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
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

/**
 * First wizard page for the Join Wizard. Allows the user to enter a workspace name and description.
 * Excepted that it validates duplicate names
 * 
 */
public class JoinWorkspaceNamePage extends BaseWizardPage {

	private Text workspaceNameText;
	private Text descriptionText;
	private String workspaceName = "";//$NON-NLS-1$
	private String workspaceDescription = ""; //$NON-NLS-1$
	/**
	 * Names already in use. The set is empty until the background load finishes, and it drives
	 * both the numbering of the default name and the duplicate warning.
	 */
	private Set<String> existingWorkspaceNames = Collections.emptySet();
	/**
	 * Tells whether the name field still holds the generated default; existing names loaded later
	 * replace the text only while this is false.
	 */
	private boolean userModified = false;
	/**
	 * Shared by all three text fields, so any edit marks the page as user-modified and revalidates
	 * it.
	 */
	private ModifyListener listener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			userModified = true;
			onChange();
		}
	};

	private String defaultName = "";//$NON-NLS-1$
	/**
	 * True while new seed data waits for the background initialization; cleared on the UI thread
	 * once its results have been applied.
	 */
	private volatile boolean dirty = true;
	private Button createDefaultComponentButton;
	private boolean shouldCreateDefaultComponent = false;

	private Text defaultComponentText;
	private String componentName;

	private Composite defaultComponentSection;
	private Composite defaultComponentTextSection;
	private NewWorkspaceSeedData seedData;

	public JoinWorkspaceNamePage() {
		super("newWorkspaceName", Messages.JoinWorkspaceNamePage_pageTitle, null); //$NON-NLS-1$
		setDescriptionBasedOnContext();
	}

	private void setDescriptionBasedOnContext() {
		// getWizard is null during construction, so the constructor always gets the new-workspace
		// description; setWizard runs this again once the wizard is known.
		if (getWizard() instanceof JoinWizard) {
			setDescription(Messages.JoinWorkspaceNamePage_pageDescriptionForJoinWizard);
		} else {
			setDescription(Messages.JoinWorkspaceNamePage_pageDescriptionForNewWorkspaceWizard);
		}
	}

	protected IEclipsePreferences getConfigPrefs() {
		// The node is keyed by the runtime class name, so a subclass gets its own preferences
		// node.
		return new ConfigurationScope().getNode("com.ibm.team.filesystem.ide.ui/" + getClass().getName()); //$NON-NLS-1$
	}

	protected void createBody(Composite composite) {
		Composite body = new Composite(composite, SWT.NONE);
		Label label = new Label(body, SWT.NONE);
		label.setText(Messages.JoinWorkspaceNamePage_workspaceNameLabel);
		workspaceNameText = new Text(body, SWT.BORDER);
		workspaceNameText.addModifyListener(listener);

		label = new Label(body, SWT.NONE);
		label.setText(Messages.JoinWorkspaceNamePage_descriptionFieldLabel);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.TOP).applyTo(label);
		descriptionText = new Text(body, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
		descriptionText.setTextLimit(32768);
		descriptionText.addModifyListener(listener);
		AdvanceableWizard.advanceOnCtrlEnter(descriptionText, getWizard());

		defaultComponentSection = new Composite(composite, SWT.NONE);
		createDefaultComponentButton = new Button(defaultComponentSection, SWT.CHECK);
		createDefaultComponentButton.setText(Messages.JoinWorkspaceNamePage_createDefaultComponentButtonText);
		createDefaultComponentButton.setSelection(shouldCreateDefaultComponent);
		createDefaultComponentButton.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				// The checkbox enables the component-name field, and onChange then requires a
				// non-blank component name while it is checked.
				shouldCreateDefaultComponent = createDefaultComponentButton.getSelection();
				defaultComponentText.setEnabled(shouldCreateDefaultComponent);
				onChange();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		defaultComponentTextSection = new Composite(composite, SWT.NONE);

		label = new Label(defaultComponentTextSection, SWT.NONE);
		label.setText(Messages.JoinWorkspaceNamePage_defaultComponentNameLabel);
		defaultComponentText = new Text(defaultComponentTextSection, SWT.BORDER);
		defaultComponentText.addModifyListener(listener);
		defaultComponentText.setEnabled(shouldCreateDefaultComponent);
		AdvanceableWizard.advanceOnCtrlEnter(defaultComponentText, getWizard());
		GridLayoutFactory.fillDefaults().generateLayout(defaultComponentSection);

		GridLayoutFactory.fillDefaults().extendedMargins(LayoutConstants2.getWizardPageMargins()).numColumns(1).generateLayout(composite);

		GridLayoutFactory.fillDefaults().generateLayout(body);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(body);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(body);

		GridLayoutFactory.fillDefaults().extendedMargins(LayoutConstants2.getWizardPageMargins()).numColumns(2).generateLayout(defaultComponentTextSection);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, getHelpId());
	}

	public void setInputs(NewWorkspaceSeedData seedData) {
		// Compared by identity, so passing the same seed object again does not reset the name or
		// start another load.
		if (this.seedData == seedData) {
			return;
		}
		this.seedData = seedData;
		setSuggestedWorkspaceName(seedData.getSuggestedWorkspaceName());
		dirty = true;
	}

	public List<WorkspaceComponentWrapper> getAvailableComponents() {
		return seedData.getAvailableComponents();
	}

	private void setSuggestedWorkspaceName(String suggestedWorkspaceName) {
		// TODO: this resets the workspace name even if they have started typing
		if (!defaultName.equals(suggestedWorkspaceName)) {
			defaultName = suggestedWorkspaceName;
			setWorkspaceNameToDefault();
			onChange();
		}
	}

	private void setWorkspaceNameToDefault() {
		String newText = defaultName;
		// Appends an increasing number until the name is free. For example, with default "ws" and
		// "ws" and "ws2" taken, it tries "ws2" and then settles on "ws3".
		if (existingWorkspaceNames.contains(newText)) {
			int workspaceNumber = 2;
			do {
				newText = defaultName + workspaceNumber++;
			} while (existingWorkspaceNames.contains(newText));
		}
		// Skipping an unchanged value avoids firing the modify listener for nothing.
		if (!workspaceNameText.getText().equals(newText)) {
			workspaceNameText.setText(newText);
			// setText fired the modify listener, which set userModified to true; resetting it
			// keeps a generated name from counting as a user edit.
			userModified = false;
		}
	}
	
	private void setExistingWorkspaceNames(Set<String> existingWorkspaceNames) {
		this.existingWorkspaceNames = existingWorkspaceNames;
		// A name the user typed is kept; only a generated default is renumbered against the new
		// set.
		if (!userModified) {
			setWorkspaceNameToDefault();
		}
		// Revalidates in every case so the duplicate warning reflects the new set.
		onChange();
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Page shown
			NewWizardTeamAreaPickerPage previousPage = null;
			// The previous page may be wrapped in a proxy; unwrapping it lets the team area picker
			// be recognized.
			IWizardPage page = getPreviousPage();
			if (page instanceof ProxyPage) {
				page = ((ProxyPage)page).getRealPage();
			}
			if (page instanceof NewWizardTeamAreaPickerPage) {
				previousPage = (NewWizardTeamAreaPickerPage)page;
			}
			// The default-component controls are shown only after a picker page that chose not to
			// collaborate; otherwise they are hidden, unchecked and disabled.
			if (previousPage != null && previousPage.dontCollaborate()) { 
				defaultComponentSection.setVisible(true);
				defaultComponentTextSection.setVisible(true);
			} else {
				defaultComponentSection.setVisible(false);
				defaultComponentTextSection.setVisible(false);
				createDefaultComponentButton.setSelection(false);
				defaultComponentText.setEnabled(false);
			}
			
			workspaceNameText.setFocus();
			// Runs one load per new seed data; the flag is cleared only after the results reach
			// the UI thread.
			if (dirty) { // have an update pending
				// Captured on the UI thread so the background operation can post its results back
				// to it.
				final Display display = Display.getCurrent();
				getUserOperationRunner().enqueue(Messages.JoinWorkspaceNamePage_initPageJobName, new RepositoryOperation() {
					@Override
					public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
						// Runs off the UI thread; every widget update is passed to greedyExec.
						seedData.initialize(monitor);
						SWTUtil.greedyExec(display, workspaceNameText, new Runnable() {
							public void run() {
								dirty = false;
								// Existing names are applied first, so the suggestion that follows
								// is numbered against the loaded set.
								setExistingWorkspaceNames(seedData.getExistingWorkspaceNames());
								setSuggestedWorkspaceName(seedData.getSuggestedWorkspaceName());
							}
						});
					}
					
				});
			}
		}
	}

	private void onChange() {
		// Trimmed for validation and caching; the description is stored untrimmed.
		String specifiedWorkspaceName = workspaceNameText.getText().trim();
		String specifiedComponentName = defaultComponentText.getText().trim();
		// A blank name is an error and leaves the cached description and component name as they
		// were.
		if (specifiedWorkspaceName.equals("")) { //$NON-NLS-1$
			workspaceName = ""; //$NON-NLS-1$
			setErrorMessage(Messages.JoinWorkspaceNamePage_noNameErrorMessage);
			setMessage(null);
			setPageComplete(false);
		} else if (existingWorkspaceNames != null && existingWorkspaceNames.contains(specifiedWorkspaceName)) {
			workspaceName = specifiedWorkspaceName;
			workspaceDescription = descriptionText.getText();
			componentName = specifiedComponentName;
			setErrorMessage(null);
			setMessage(NLS.bind(Messages.JoinWorkspaceNamePage_duplicateNameError, workspaceName), WizardPage.WARNING);
			setPageComplete(true);
		} else {
			workspaceName = specifiedWorkspaceName;
			workspaceDescription = descriptionText.getText();
			componentName = specifiedComponentName;
			setErrorMessage(null);
			setMessage(null);
			setPageComplete(true);
		}

		// Runs after the name checks so it can override them. For example, a valid name with the
		// box checked and a component field of "  " gives an error and an incomplete page.
		shouldCreateDefaultComponent = createDefaultComponentButton.getSelection();
		if (shouldCreateDefaultComponent && specifiedComponentName.equals("")) { //$NON-NLS-1$
			setErrorMessage(Messages.JoinWorkspaceNamePage_defaultComponentError);
			setMessage(null);
			setPageComplete(false);
		}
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

	/**
	 * @return the stream to join
	 */
	public IWorkspace getStream() {
		// Reads straight from the seed data, so setInputs must have been called first.
		return seedData.getStream();
	}

	@Override
	public void setWizard(IWizard newWizard) {
		super.setWizard(newWizard);
		setDescriptionBasedOnContext();
	}

	protected String getHelpId() {
		return "com.ibm.team.filesystem.ide.ui.wizard_newworkspace_entername"; //$NON-NLS-1$
	}

	public void performHelp() {
		PlatformUI.getWorkbench().getHelpSystem().displayHelp(getHelpId());
	}

}
