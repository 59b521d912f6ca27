package com.ibm.team.enterprise.systemdefinition.ui.editors;

import com.ibm.team.enterprise.common.common.IEnterpriseConfiguration;
import com.ibm.team.enterprise.common.ui.dialogs.MessagePromptDialog;
import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.internal.common.client.EnterpriseConfigurationCache;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainContentProvider;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.Activator;
import com.ibm.team.enterprise.systemdefinition.ui.EditorSystemDefinitionCache;
import com.ibm.team.enterprise.systemdefinition.ui.ISysDefUIObserver;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionEditor;
import com.ibm.team.enterprise.systemdefinition.ui.editors.jobs.BaseEditorJob;
import com.ibm.team.enterprise.systemdefinition.ui.editors.jobs.RefreshLanguageDefinitionJob;
import com.ibm.team.enterprise.systemdefinition.ui.jobs.SystemDefinitionJobContext;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.ui.util.HeaderMessageHyperlinkListener;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * This is the abstract implementation of the System Definition Editor Framework
 * used by the SystemDefinitionUI plugin.
 * 
 */
public abstract class AbstractSystemDefinitionEditor extends
		AbstractActionFormEditor implements ISystemDefinitionEditor {

	protected boolean fDirty;

	protected IManagedForm headerForm; // Form used for editor header

	protected Text fSystemDefinitionIdText; // System Definition name

	protected boolean fIsNewSystemDefinition;

	protected boolean fNameChanged = false;

	protected ITeamRepository fTeamRepository;

	protected ISystemDefinition fSystemDefinition;

	protected IEnterpriseConfiguration configuration;

	protected ModifyListener fIdModifiedListener = getNameModifiedListener();

	protected ISysDefUIObserver sysDefUIObserver = new SysDefUIObserverImpl();

	private EditorSystemDefinitionCache fEditorCache;

	private RefreshLanguageDefinitionJob fRefreshLanguageDefinitionJob;

	/**
	 * Opens the latest version of the system definition.
	 */
	public abstract void openLatestSysDefinition();

	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		AbstractEditorInput fEditorInput = (AbstractEditorInput) input;
		fEditorCache = new EditorSystemDefinitionCache(fEditorInput
				.getTeamRepository());
	}

	/**
	 * RTC repository for the current system definition
	 * 
	 * @return {@link ITeamRepository}
	 */
	public ITeamRepository getTeamRepository() {
		return fTeamRepository;
	}

	/**
	 * Returns the system definition
	 * 
	 * @return {@link ISystemDefinition}
	 */
	public ISystemDefinition getSystemDefinition() {
		return fSystemDefinition;
	}

	/**
	 * fetches fEnterpriseConfiguration if it hasn't been fetched
	 * 
	 * @return EnterpriseConfiguration
	 */
	public IEnterpriseConfiguration getConfiguration() {
		// Once fetched, the configuration is kept in this field, and later calls skip the cache
		// and the job.
		if (configuration != null) {
			return configuration;
		}
		return fetchConfiguration();
	}

	/**
	 * Gets the enterprise configuration of the system definition's project
	 * area from the cache, running a job to fetch it if it isn't cached yet
	 * 
	 * @return EnterpriseConfiguration fetched
	 */
	private IEnterpriseConfiguration fetchConfiguration() {
		// job.join() blocks the calling thread until the fetch job ends. If the wait is
		// interrupted, this returns null and leaves the field unset, so the next getConfiguration
		// call tries again.
		IEnterpriseConfiguration configuration = null;
		EnterpriseConfigurationCache instance = EnterpriseConfigurationCache
				.getInstance();
		IProjectAreaHandle projectArea = fSystemDefinition.getProjectArea();

		if (instance.has(fSystemDefinition.getProjectArea())) {
			configuration = instance.get(projectArea);
			this.configuration = configuration;
		} else {
			Job job = fetchConfigurationJob(fTeamRepository, projectArea,
					instance);
			try {
				job.join();
				configuration = instance.get(projectArea);
				this.configuration = configuration;
			} catch (InterruptedException e) {
				Activator.log(e);
			}
		}
		return configuration;
	}

	/**
	 * The job is scheduled before it is returned so the caller can join it right away. Inside the
	 * job the cache is checked again because another fetch may have filled it since the caller's
	 * check. Fetch errors are printed and the job still ends OK, so a failure shows only as the
	 * cache lacking the entry.
	 */
	private Job fetchConfigurationJob(final ITeamRepository teamRepository,
			final IProjectAreaHandle projectArea,
			final EnterpriseConfigurationCache instance) {
		Job fetchConfiguration = new Job(Messages.AbstractSystemDefinitionEditor_CONFIG) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				EnterpriseConfigurationCache instance = EnterpriseConfigurationCache
						.getInstance();
				try {
					if (!instance.has(projectArea)) {
						instance.fetch(teamRepository, projectArea, monitor);
					}
				} catch (TeamRepositoryException e) {
					e.printStackTrace();
				}
				return Status.OK_STATUS;
			}
		};
		fetchConfiguration.schedule();
		return fetchConfiguration;
	}

	/**
	 * Returns the UI name of the system definition type
	 * 
	 * @return
	 */
	public String getSystemDefinitionTypeName() {
		return Messages.BaseEditor_ITEM_NAME;
	}

	/**
	 * Clears the error messages and starts a job which refreshes the system
	 * definition.
	 */
	public void refreshSystemDefinition() {
		removeLifecycleErrorMessages();
		removeAllErrorMessages();
		// The reference is kept so dispose can cancel a refresh that is still pending or running.
		fRefreshLanguageDefinitionJob = new RefreshLanguageDefinitionJob(this);
		fRefreshLanguageDefinitionJob.schedule();
	}

	/**
	 * Refresh's a particular item in this System Type Editor. This resolves
	 * inter-page/inter-item dependencies. I.E. When a Filename is changed on
	 * the event page, it should be valid on the Sources page immediately and
	 * vice-versa.
	 */
	public abstract void refreshSystemDefinitionItem(IProgressMonitor monitor);

	/**
	 * refresh's the NavigationTree
	 * 
	 * @param node
	 */
	protected void refreshSystemDefinitionNode(
			final AbstractEnterpriseExtensionsNode node) {
		if (node != null) {
			// This may be called from a job thread, and the tree viewer must be updated on the
			// display thread. asyncExec queues the update without blocking the caller.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					((EnterpriseExtensionsDomainContentProvider) node
							.getDomain().getContentProvider())
							.updateTreeViewer(node);
				}
			});
		}
	}

	public Object getAdapter(Class adapter) {
		if (ISysDefUIObserver.class.equals(adapter) && sysDefUIObserver != null) {
			return sysDefUIObserver;
		}

		return super.getAdapter(adapter);
	}

	/**
	 * The save itself runs on the display thread inside a job, and this method blocks until that
	 * job ends. A save that fails or is refused leaves the job status not OK, and the caller then
	 * sees the monitor cancelled, which tells it the save did not complete.
	 */
	public void doSave(IProgressMonitor monitor) {
		// Create a helper to wrap exceptions caught on the save in a pretty
		// error message
		SystemDefinitionJobContext saveContext = new SystemDefinitionJobContext() {
			@Override
			protected String getStatusMessage(Throwable throwable) {
				if (throwable instanceof StaleDataException) {
					return NLS
							.bind(
									Messages.BaseEditor_ERROR_MESSAGE_SAVE_CONFLICT,
									getSystemDefinitionTypeName());
				}

				return super.getStatusMessage(throwable);
			}
		};

		// Create a job to save the system definition
		String jobName = NLS.bind(Messages.BaseEditor_SAVE_JOB_NAME,
				getSystemDefinitionTypeName());
		BaseEditorJob job = new BaseEditorJob(jobName, true, this, saveContext) {
			@Override
			protected String getShortName() {
				return Messages.BaseEditor_SAVE_JOB_SHORT_NAME;
			}

			@Override
			protected String getHeaderMessageTitle(IStatus status) {
				// Use different message if this was a stale data exception
				if (status.getException() instanceof StaleDataException) {
					return Messages.BaseEditor_ERROR_TITLE_SAVE_CONFLICT;
				}

				return super.getHeaderMessageTitle(status);
			}

			@Override
			protected void internalRunProtected(final IProgressMonitor monitor)
					throws Exception {
				// An anonymous Runnable cannot assign a local variable, so this one-element array
				// carries the exception from the display thread back to the job thread.
				final Exception[] saveException = new Exception[1];

				// preSave, validate and the warning dialog touch widgets, so they run on the
				// display thread. syncExec blocks the job until the Runnable returns, so
				// saveException is final before it is checked below.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						// Clear any previous error message from the top of the
						// editor
						removeLifecycleErrorMessages();

						// Create the runnable that performs the save
						IRunnableWithProgress runnable = createSaveItemRunnable();

						try {
							// Call the pre-save method
							if (preSave()) {
								// Invoke the runnable we created
								invokeSaveRunnable(runnable);

								// Call the post-save method
								postSave(true);

								// This runs only after invokeSaveRunnable returned normally and
								// postSave(true) cleared the dirty flag. Observers are never
								// notified of a failed or refused save.
								AbstractEditorInput editorInput = (AbstractEditorInput) getEditorInput();
								editorInput.markSystemDefinitionSaved();

								sysDefUIObserver
										.notify(fSystemDefinition);
							} else {
								// preSave did not pass (something went wrong),
								// so make sure we return an exception
								saveException[0] = new OperationCanceledException();
							}
						} catch (InvocationTargetException e) {
							// Call the post-save method (but indicate a save
							// error occurred)
							postSave(false);

							// Preserve the saveException
							saveException[0] = (Exception) e.getCause();
						} catch (InterruptedException e) {
							// Treat an interrupted exception as an operation
							// canceled exception
							saveException[0] = new OperationCanceledException();
						}
					}
				});

				// Throw the preserved save exception (if there is one)
				if (saveException[0] != null) {
					throw saveException[0];
				}
			}

			@Override
			protected void internalJobFinished(IStatus status) {
				super.internalJobFinished(status);
				handleSaveJobFinished(status);
			}
		};

		// Kick off the save job
		job.schedule();

		// Wait until the job is finished (prevents incorrect status checking
		// from occurring)
		try {
			job.join();
		} catch (InterruptedException e) {
			// Don't care
		}

		// If the editor wasn't saved, we need to set the canceled flag
		if (!job.getStatus().isOK()) {
			monitor.setCanceled(true);
		}
	}

	public void dispose() {
		fIsDisposed = true;

		if (fRefreshLanguageDefinitionJob != null) {
			// cancel only requests cancellation; a job that is already running may still finish.
			fRefreshLanguageDefinitionJob.cancel();
		}
		if (fEditorCache != null) {
			fEditorCache.clear();
		}

		super.dispose();
	}

	/**
	 * Allow access to this method outside the hierarchy
	 */
	public void setPageImage(int pageIndex, Image image) {
		super.setPageImage(pageIndex, image);
	}

	/**
	 * Allow access to this method outside the hierarchy
	 */
	public IFormPage[] getPages() {
		// The returned array is a new array, so changing it does not change the editor's page
		// list.
		return (IFormPage[]) pages.toArray(new IFormPage[pages.size()]);
	}

	/**
	 * Allow access to this method outside the hierarchy
	 */
	public void setActivePage(int pageIndex) {
		super.setActivePage(pageIndex);
	}

	protected abstract String getHelpId();

	// We need to override this method in order to hook the help id for the Form
	// container
	// (the Form's actual parent)
	protected Composite createPageContainer(Composite parent) {
		// The help id is set on the page container, the form's actual parent, rather than on the
		// form itself.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getHelpId());
		return super.createPageContainer(parent);
	}

	// When there is only one page, hide the tabs by setting their height to
	// zero.
	protected void createPages() {
		super.createPages();

		// Only a CTabFolder container has a tab height to shrink; other containers keep their
		// tabs.
		if (getPageCount() == 1 && getContainer() instanceof CTabFolder) {
			((CTabFolder) getContainer()).setTabHeight(0);
		}
	}

	/**
	 * Replaces all ampersand characters with a to pairs of ampersands to be
	 * used for displaying names in a UI.
	 * 
	 * @param originalString
	 * @return Returns the newly created string
	 */
	public static String escapeAmpersands(String originalString) {
		// SWT treats a single '&' as a mnemonic marker, so each one is doubled, e.g. "A&B" becomes
		// "A&&B". An empty string returns an empty string; null throws NullPointerException.
		StringBuffer newString = new StringBuffer(originalString.length());
		for (int i = 0; i < originalString.length(); i++) {
			char c = originalString.charAt(i);
			newString.append(c);
			// If character was an ampersand, add another one so SWT UI will
			// display correctly
			if (c == '&') {
				newString.append('&');
			}
		}
		return newString.toString();
	}

	/**
	 * Gives the header area focus
	 */
	public void setFocusInHeader() {
		// Give focus to the ID text field
		if (fSystemDefinitionIdText != null) {
			fSystemDefinitionIdText.setFocus();
		}
	}

	/**
	 * Check if the given property is a valid build property i.e. ${name}. This
	 * method does not actually check if the contents of ${name} is a valid
	 * filename. The property will be considered valid as long as it starts and
	 * ends with the braces.
	 * 
	 * @param prop
	 * @return
	 */
	public static boolean isValidBuildProperty(String prop) {
		// "${}" and "${a.b}" pass; "${a", "x${a}" and "{a}" fail. A null argument throws
		// NullPointerException.
		if (prop.startsWith("${") && prop.endsWith("}")) {//$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		return false;
	}

	protected HeaderMessageHyperlinkListener getMessageHyperlinkListener() {
		return new HeaderMessageHyperlinkListener(this);
	}

	/**
	 * @return Returns the cache for this editor. The cache includes any
	 *         unsaved modifications in the editor.
	 */
	public ISystemDefinitionCache getSystemDefinitionCache() {
		return fEditorCache;
	}

	/**
	 * @return Returns the Project Area, may be null
	 */
	private IProjectArea getProjectArea(IProjectAreaHandle processArea,
			IProgressMonitor monitor) throws TeamRepositoryException {
		IProjectArea projectArea = null;

		// Fetch the complete project area
		if (processArea != null) {
			// With a null handle no fetch happens and null is returned.
			projectArea = (IProjectArea) getTeamRepository().itemManager()
					.fetchCompleteItem(processArea, 0,
							monitor);
		}

		return projectArea != null ? projectArea : null;
	}

	public void setDirty(boolean isDirty) {
		fDirty = isDirty;
		// Firing PROP_DIRTY lets the workbench update the dirty marker and save enablement.
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	public boolean isDirty() {
		return fDirty;
	}

	/**
	 * this.headerForm must be set before handleArchived, which reads the field. handleReadOnlyMode
	 * and handleArchived both use fSystemDefinitionIdText, so they must run after
	 * createHeaderSecondRow has created it.
	 */
	protected void createHeaderContents(IManagedForm headerForm) {
		// Draw borders around the toolkit's text fields
		getToolkit().setBorderStyle(SWT.BORDER);

		// Create the first row (ID field)
		super.createHeaderContents(headerForm);

		this.headerForm = headerForm;

		// Create the second row
		createHeaderSecondRow(headerForm);

		handleReadOnlyMode();

		headerForm.getForm().getForm().setImage(getHeaderTitleImage());

		handleArchived();
	}

	/**
	 * Disables editing when the editor input is not the latest version
	 */
	protected void handleReadOnlyMode() {
		AbstractEditorInput editorInput = (AbstractEditorInput) getEditorInput();

		// For an older version, renaming and refreshing are disabled, and an info message offers
		// to open the latest version.
		if (!editorInput.isLatest()) {
			fSystemDefinitionIdText.setEnabled(false);
			getRefreshEditorAction().setEnabled(false);
			addInfoMessage("OPEN_LATEST_SYS_DEF", Messages.SysDef_OPEN_LATEST, editorInput); //$NON-NLS-1$
		}
	}

	/**
	 * @return Whether this editor is creating a new system definition
	 */
	public boolean isNewItem() {
		return fIsNewSystemDefinition;
	}

	/**
	 * Creates the second header row holding the name text field and the
	 * read-only Project Area text field
	 */
	protected void createHeaderSecondRow(IManagedForm headerForm) {
		FormToolkit toolkit = getToolkit();

		Composite head = headerForm.getForm().getForm().getHead();

		// Create the composite that holds the header row
		Composite headClient = new Composite(head, SWT.NONE);
		// Five columns: name label, name text, spacer label, project area label, project area
		// text.
		GridLayout layout = new GridLayout(5, false);
		layout.horizontalSpacing = 7;
		headClient.setLayout(layout);
		GridData gridData = new GridData();
		headClient.setLayoutData(gridData);

		Label label = toolkit
				.createLabel(
						headClient,
						Messages.AbstractSystemDefinitionEditor_SYSTEM_DEFINITION_NAME_LABEL);
		label.setBackground(null);
		label
				.setToolTipText(Messages.AbstractSystemDefinitionEditor_SYSTEM_DEFINITION_NAME_TOOLTIP);
		fSystemDefinitionIdText = toolkit.createText(headClient, fSystemDefinition
				.getName());
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 100;
		fSystemDefinitionIdText.setLayoutData(gridData);
		fSystemDefinitionIdText.addModifyListener(fIdModifiedListener);
		setPartName();

		label = toolkit.createLabel(headClient, "");//$NON-NLS-1$
		gridData = new GridData();
		// An empty 5-pixel-wide label separates the name field from the project area field.
		gridData.widthHint = 5;
		label.setLayoutData(gridData);
		label.setBackground(null);

		label = toolkit.createLabel(headClient,
				Messages.AbstractSystemDefinitionEditor_PROJECT_AREA_LABEL);
		gridData = new GridData();
		label.setLayoutData(gridData);
		label.setBackground(null);

		String projectAreaName = null;
		try {
			projectAreaName = getProjectAreaName();
		} catch (TeamRepositoryException e) {
			Activator.log(e);
		}

		Text paName = toolkit.createText(headClient, projectAreaName);
		paName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The project area field is shown for information only and cannot be edited.
		paName.setEnabled(false);

		// Need to set the head client
		headerForm.getForm().setHeadClient(headClient);
	}

	/**
	 * @return Returns the name of the system definition's project area
	 * @throws TeamRepositoryException
	 */
	private String getProjectAreaName() throws TeamRepositoryException {

		// The placeholder is returned when the input is not an AbstractEditorInput, when no
		// project area can be fetched, or when the project area has no name.
		final String MISSING = Messages.AbstractSystemDefinitionEditor_MISSING;
		String projectAreaName = MISSING;

		IEditorInput input = getEditorInput();
		if (input != null) {

			if (input instanceof AbstractEditorInput) {
				AbstractEditorInput systemInput = (AbstractEditorInput) input;

				IProjectAreaHandle paHandle = systemInput.getProjectArea();

				IProjectArea pa = null;

				if (paHandle != null) { // If there's a project area, attempt to
					// fetch it

					// Check first if it is even remote
					if (paHandle instanceof IProjectArea) {
						pa = (IProjectArea) paHandle;
					} else {
						pa = getProjectArea(paHandle, new NullProgressMonitor());
					}
				} else { // If the editor input has no project area, fetch
					// the system definition's project area
					pa = getProjectArea(fSystemDefinition.getProjectArea(),
							new NullProgressMonitor());
				}

				if (pa != null) { // finally, see if if the project was
					// actually fetched...

					String paName = pa.getName();
					// If there's no project area name, keep the placeholder
					// 'Missing' as text
					if (paName != null) {
						projectAreaName = paName;
					}

				}
			}
		}

		return projectAreaName;
	}

	/**
	 * Listener that fires when the name field is modified.
	 * 
	 * @return {@link ModifyListener}
	 */
	protected ModifyListener getNameModifiedListener() {
		return new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// The name is stored trimmed, so "  Sys1 " is stored as "Sys1", while the text
				// field keeps the spaces as typed.
				fSystemDefinition.setName(fSystemDefinitionIdText.getText()
						.trim());
				setPartName(); // Set editor name to show in Workbench tab

				// All error so far should have been displayed, revalidate in
				// case one of the errors has been fixed
				if (shouldValidate()) {
					validate();
				}

				setDirty(true);
				fNameChanged = true;
			}
		};
	}

	/**
	 * Tells whether the system definition should be validated. A new system
	 * definition is only validated once a save has been attempted.
	 * 
	 * @return true if validation should run
	 */
	protected boolean shouldValidate() {
		// Existing definitions always validate. A new one validates only after its first save
		// attempt, so errors do not appear while the user is still filling it in.
		if (fIsNewSystemDefinition) {
			if (fSaveAttempted) {
				// Only continue to validate once a save has been attempted
				return true;
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Set the editor part name in the tab
	 */
	public void setPartName() {
		String label = fSystemDefinition.getName();

		// A null or empty name shows the untitled label in the tab.
		if (label == null || label.equals("")) {//$NON-NLS-1$
			label = Messages.AbstractSystemDefinitionEditor_UNTITLED_LABEL;
		}

		setPartName(label);
	}

	protected abstract boolean validate();

	/**
	 * {@inheritDoc}
	 */
	protected boolean preSave() {
		// Set the flag so all validation messages get displayed
		fSaveAttempted = true;

		boolean isValid = validate();

		if (isValid && getSystemDefinition() != null) {
			if (getSystemDefinition().isNonImpacting()) {

				// Warn that the system definition is non-impacting
				String title = Messages.SystemDefUIHelper_NON_IMPACTING_DIALOG_TITLE;
				String message = Messages.SystemDefUIHelper_NON_IMPACTING_ON_WARNING;

				// The warning does not stop the save, since isValid alone is returned. The
				// preference id lets the user suppress the dialog.
				MessagePromptDialog.openWarning(getSite().getShell(), title,
						message, "nonImpactSystemDefinitionWarningPreferenceId"); //$NON-NLS-1$
			}
		}

		return isValid;
	}

	/**
	 * {@inheritDoc}
	 */
	protected void postSave(boolean saveSucceeded) {
		// Set the title (in case the name of the system definition was changed)
		if (saveSucceeded) {
			// Only a successful save clears the dirty flag; after a failure the editor stays
			// dirty.
			setPartName();
			setDirty(false);
		}
	}

	/**
	 * Set the focus on the active page
	 */
	public void setFocus() {
		int pageIndex = getActivePage();

		// getActivePage returns -1 when no page is active.
		if (pageIndex != -1) {
			IFormPage page = (IFormPage) pages.get(pageIndex);
			page.setFocus();
		} else {
			super.setFocus();
		}
	}

	/**
	 * There are no editor sections to dispose here
	 */
	protected void disposeEditorSections() {
	}

	/**
	 * Updates the UI to reflect the fact that the underlying system definition
	 * is archived
	 */
	protected void handleArchived() {
		// We can't edit the ID field when archived
		if (fSystemDefinition.isArchived()) {
			// Archived definitions cannot be renamed. The archived title image is applied to both
			// the editor tab and the form header.
			fSystemDefinitionIdText.setEnabled(false);
			setTitleImage(getHeaderTitleImage());
			headerForm.getForm().getForm().setImage(getHeaderTitleImage());
		}
	}

}
