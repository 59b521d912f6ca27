package com.ibm.team.connector.scm.cc.ide.ui.wizards.importwizard;

import com.ibm.team.connector.scm.cc.ide.ui.ClearCaseInteropManager;
import com.ibm.team.connector.scm.cc.ide.ui.InteropConstants;
import com.ibm.team.connector.scm.cc.ide.ui.InteropPlugin;
import com.ibm.team.connector.scm.cc.ide.ui.common.TextWithLabelsPart;
import com.ibm.team.connector.scm.cc.ide.ui.common.WorkItemWrapper;
import com.ibm.team.connector.scm.cc.ide.ui.editor.JazzSyncUserIdPart;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.InteropWrappedException;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.JSEInfo;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.JazzInfo;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.JazzProvider;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.SaveCCInfo;
import com.ibm.team.internal.filesystem.ui.wizards.component.SelectSnapshotWizard;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.ui.parts.DefaultSwtToolkit;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.workitempicker.WorkItemSelectionDialog;

import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Wizard page that collects the new workspace name, an optional snapshot and work item template,
 * and the sync engine user, password, install location and sleep interval. It implements
 * IHandleStatus so InstallLocationPart can report through handleStatusMessage.
 */
public class JazzWorkspaceNamePage extends WizardPage implements InstallLocationPart.IHandleStatus
{	
	// Variables
	private Text 			m_newJazzWork;
	private String 			m_jazzWorkName;
	private String			m_ccStreamName;	// The ClearCase stream name that is used in the seed workspace name
	private JazzSyncUserIdPart		m_userBuildId;	// Composite object
	private String			m_userBuildIdName;
	private ITeamRepository m_repo;
	// The existing workspace names for the authenticated user belonging to the currently selected repo
	// Will be set when the wizard is launched again from second page (i.e. setVisible(true) called)
	private Set<String>		m_existingWorkspaceNames;

	/**
	 * Once assigned, this is never cleared, so workspace names are fetched at most once per page
	 * instance, for the repository current at the first showing.
	 */
	private Job				m_fetchWorkspaces;

	// Saved value of the user name.
	private String 			m_userName;

	// Sync user password and installation location
	private Text			m_password;
	private Text			m_sleepTime;
	private Button			m_startJBELater;

	private InstallLocationPart m_installLocationPart;
	private JSEInfo			m_jseInfo;
	private int				m_nSleepTime;
	private boolean			m_bStartJBELater;

	private Button 			m_startSelectFiles;
	private boolean			m_bStartSelectFiles;
	private boolean			m_bInstallLocEdited;
	/**
	 * Together with m_bInstallLocEdited, this decides when install-location errors may be shown.
	 */
	private boolean			m_bInstallLocValidatedOnce;		// Set to true once an edited install location has been validated
	private Button			m_snapshotButton;
	private boolean			m_bSnapshotButton;
	private TextWithLabelsPart m_snapshotText;
	private TextWithLabelsPart m_workItemTemplateText;
	private Button 			m_browseWorkItemsButton;
	/**
	 * Kept while the snapshot checkbox is unchecked. getSnapshot decides whether it is used.
	 */
	private IBaselineSet	m_snapshot;						// Could be null

	// Set the grid layout parameters
	private static final int NUM_COLUMNS = 1;
	private static final int GROUP1_NUM_COLUMNS = 3;
	private static final int GROUP2_NUM_COLUMNS = 3;
	private static final int GROUP3_NUM_COLUMNS = 2;

	// Valid range of Sleep times entered for Sync Engine
	private static final int INVALID_SLEEP_TIME = -1;
	/**
	 * Inclusive bounds in seconds: 5 and 3600 are accepted, 4 and 3601 are not.
	 */
	private static final int MIN_SLEEP_TIME = 5;
	private static final int MAX_SLEEP_TIME = 3600;
	
	private static final String DESCRIPTION_TEXT = Messages.JazzWorkspaceNamePage_JAZZ_INFO_PAGE_DESCRIPTION;
	
	/**
	 * Constructor that sets the title, image, description of the page.
	 * 
	 * @param pageName - String
	 * @param title - String
	 * @param titleImage - ImageDescriptor
	 * @param repo - ITeamRepository
	 */
	protected JazzWorkspaceNamePage(String pageName, String title, ImageDescriptor titleImage, ITeamRepository repo)
	{       
		super(pageName, title, titleImage);
                                                                            
		setPageComplete(false);
		setDescription(DESCRIPTION_TEXT);

		// Initialize other variables
		m_jazzWorkName = InteropConstants.EMPTY_STRING;
		m_userBuildIdName = InteropConstants.EMPTY_STRING;

		m_repo = repo;
		m_existingWorkspaceNames = null;
		m_fetchWorkspaces = null;
		m_userName = null;

		// Stays at -1 until validateSleepTime accepts a value.
		m_nSleepTime = INVALID_SLEEP_TIME;
		m_bStartJBELater = true;
		m_startSelectFiles = null;
		m_bStartSelectFiles = true;
	}
	
	/**
	 * A new stream name or repository clears the chosen snapshot, because a snapshot is picked
	 * from a specific repository. ccStreamName and info must not be null.
	 */
	public void setSeedName(JazzInfo info, SaveCCInfo ccInfo, String ccStreamName) {

		boolean resetSnapshot = false;

		if (!ccStreamName.equals(m_ccStreamName)) {
			m_ccStreamName = ccStreamName;
			resetSnapshot = true;
		}
		if (m_repo == null || !m_repo.equals(info.getJazzRepo())) {
			m_repo = info.getJazzRepo();
			resetSnapshot = true;
		}

		if (resetSnapshot) {
			setSnapshot(null);
		}
	}

	/**
	 * Widgets may not exist yet or may be disposed, so each update is guarded. A null snapshot
	 * sets the flag false and blanks the text.
	 */
	private void setSnapshot(IBaselineSet snapshot) {
		m_snapshot = snapshot;
		m_bSnapshotButton = m_snapshot != null;
		if (m_bSnapshotButton && m_snapshotButton != null && !m_snapshotButton.isDisposed()) {
			m_snapshotButton.setSelection(m_bSnapshotButton);
		}
		if (m_snapshotText != null && !m_snapshotText.getTextControl().isDisposed()) {
			((Text) m_snapshotText.getTextControl()).setText(m_snapshot != null ? m_snapshot.getName() : new String());
			m_snapshotText.setEnabled(m_bSnapshotButton, TextWithLabelsPart.ControlsEnum.FIRST_LABEL_CONTROL);
			m_snapshotText.setEnabled(m_bSnapshotButton, TextWithLabelsPart.ControlsEnum.TEXT_CONTROL);
			m_snapshotText.setEnabled(m_bSnapshotButton, TextWithLabelsPart.ControlsEnum.BUTTON_CONTROL);
		}
	}

	/**
	 * Creates the controls on this wizard page.
	 * 
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		initializeDialogUnits(composite);

		final FormToolkit toolkit = new DefaultSwtToolkit(Display.getCurrent());

		Group group = new Group(composite, SWT.NONE);
		group.setText(Messages.JazzWorkspaceNamePage_JAZZ_USER_OPTIONS_GROUP);

		GridLayout layout = new GridLayout();
        layout.numColumns = GROUP1_NUM_COLUMNS;
		group.setLayout(layout);
		
		GridData data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.horizontalSpan = NUM_COLUMNS;
        group.setLayoutData(data);
		
		Label label = toolkit.createLabel(group, Messages.JazzWorkspaceNamePage_NEW_CC_WORKSPACE_NAME_LABEL);
		data = new GridData();
		data.horizontalSpan = GROUP1_NUM_COLUMNS;
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		label.setLayoutData(data);

		m_newJazzWork = toolkit.createText(group, InteropConstants.EMPTY_STRING);
		m_newJazzWork.setToolTipText(Messages.JazzWorkspaceNamePage_NEW_CC_WORKSPACE_TOOLTIP);
        m_newJazzWork.setFocus();
        m_newJazzWork.addModifyListener( new ModifyListener()
        {
			@Override
        	public void modifyText(ModifyEvent e)
        	{
        		// Typing re-validates only while an error is shown. Leaving the field always
        		// re-validates.
        		if (getErrorMessage() != null)
        		{
	        		// Reset any error message that was displayed
	        		updateButtons();	
        		}
        	}
        } );
        
        m_newJazzWork.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
        		updateButtons();	
			}
        });
        
		data = new GridData();
		data.horizontalSpan = GROUP1_NUM_COLUMNS;
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		m_newJazzWork.setLayoutData(data);

		JazzInfo jazzInfo = ClearCaseInteropManager.getInstance().getJazzInfo();
		// A snapshot already set through setSnapshot takes precedence over the one saved in
		// JazzInfo.
		if (m_snapshot == null) {
			m_snapshot = jazzInfo != null ? jazzInfo.getSnapshot() : null;
		}
		m_snapshotButton = toolkit.createButton(group, Messages.JazzWorkspaceNamePage_SNAPSHOT_CHECK_LABEL, SWT.CHECK);
		m_snapshotButton.setToolTipText(Messages.JazzWorkspaceNamePage_SNAPSHOT_CHECK_TOOLTIP);
		m_bSnapshotButton = m_snapshot != null;
		m_snapshotButton.setSelection(m_bSnapshotButton);
		data = new GridData();
		data.horizontalSpan = GROUP1_NUM_COLUMNS;
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		m_snapshotButton.setLayoutData(data);
		m_snapshotButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				m_bSnapshotButton = ((Button) e.widget).getSelection();
				m_snapshotText.setEnabled(m_bSnapshotButton, TextWithLabelsPart.ControlsEnum.FIRST_LABEL_CONTROL);
				m_snapshotText.setEnabled(m_bSnapshotButton, TextWithLabelsPart.ControlsEnum.TEXT_CONTROL);
				m_snapshotText.setEnabled(m_bSnapshotButton, TextWithLabelsPart.ControlsEnum.BUTTON_CONTROL);
				updateButtons();
			}
		});

		m_snapshotText = new TextWithLabelsPart(group, null,
				Messages.JazzWorkspaceNamePage_SNAPSHOT_LABEL,
				m_snapshot != null ? m_snapshot.getName() : InteropConstants.EMPTY_STRING,
				Messages.JazzWorkspaceNamePage_SNAPSHOT_TOOLTIP,
				Messages.JazzWorkspaceNamePage_SNAPSHOT_BROWSE_BUTTON,
				null);

		Text snapshotTextWidget = (Text) m_snapshotText.getTextControl();
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.horizontalSpan = NUM_COLUMNS;
		snapshotTextWidget.setLayoutData(data);
		snapshotTextWidget.setEditable(false);

		Button snapshotButton = (Button) m_snapshotText.getButtonControl();
		snapshotButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				super.widgetSelected(e);
				SelectSnapshotWizard wizard = new SelectSnapshotWizard(m_repo);
				wizard.setWindowTitle(Messages.JazzWorkspaceNamePage_SNAPSHOT_WINDOW_TITLE);
				WizardDialog dialog = new WizardDialog(getShell(), wizard);

				// Cancelling the dialog keeps the previous snapshot.
				if (dialog.open() != Window.OK)
				{
					return;
				}

				m_snapshot = wizard.getSnapshot().getSnapshot();
				((Text) m_snapshotText.getTextControl()).setText(m_snapshot.getName());
				updateButtons();
			}
		});
		m_snapshotText.setEnabled(m_bSnapshotButton, TextWithLabelsPart.ControlsEnum.FIRST_LABEL_CONTROL);
		m_snapshotText.setEnabled(m_bSnapshotButton, TextWithLabelsPart.ControlsEnum.TEXT_CONTROL);
		m_snapshotText.setEnabled(m_bSnapshotButton, TextWithLabelsPart.ControlsEnum.BUTTON_CONTROL);

		// Create group for work item options
		group = new Group(composite, SWT.NONE);
		group.setText(Messages.JazzWorkspaceNamePage_WORK_ITEM_TEMPLATE_GROUPBOX);

		layout = new GridLayout();
        layout.numColumns = GROUP1_NUM_COLUMNS;
		group.setLayout(layout);
		
		data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.horizontalSpan = NUM_COLUMNS;
        group.setLayoutData(data);

        String workItemTemplateString = new String();
        // The saved template id is pre-filled only when the saved repository is currently logged
        // in.
        if (jazzInfo != null && JazzProvider.getLoggedInJazzReposList().contains(jazzInfo.getJazzRepo()))
        {
			workItemTemplateString = InteropPlugin.getDefault().getWorkItemTemplateId();
		}
		m_workItemTemplateText = new TextWithLabelsPart(group, null,
				Messages.JazzWorkspaceNamePage_WORK_ITEM_ID_LABEL, workItemTemplateString,
				Messages.JazzWorkspaceNamePage_WORK_ITEM_ID_TOOLTIP,
				Messages.JazzWorkspaceNamePage_WORK_ITEM_BROWSE_BUTTON, null);

		Text workItemTemplateIdTextWidget = (Text) m_workItemTemplateText.getTextControl();
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.horizontalSpan = NUM_COLUMNS;
		workItemTemplateIdTextWidget.setLayoutData(data);

		m_browseWorkItemsButton = (Button) m_workItemTemplateText.getButtonControl();
		m_browseWorkItemsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				super.widgetSelected(e);

                IWorkItemHandle workItemHandle = WorkItemSelectionDialog.getWorkItem(getShell(), m_repo);
                if (workItemHandle == null) {
                    return;
                }

				final WorkItemWrapper workItem = new WorkItemWrapper(workItemHandle, m_repo);
				// The work item id is resolved with the monitor in the background. The text field
				// is written only in runInUI, on the UI thread.
				UIUpdaterJob job = new UIUpdaterJob(Messages.JazzWorkspaceNamePage_FETCHING_WORK_ITEM_INFO_TASK) {
					@Override
					public IStatus runInBackground(IProgressMonitor monitor)
					{
						workItem.getWorkItemId(monitor);
						return Status.OK_STATUS;
					}

					@Override
					public IStatus runInUI(IProgressMonitor monitor)
					{
						// Concatenating the empty string turns the id into text.
						m_workItemTemplateText.setText(workItem.getWorkItemId() + InteropConstants.EMPTY_STRING);
						return Status.OK_STATUS;
					}
				};
				job.schedule();
			}
		});

		// Create group for Jazz Build user information.
		group = new Group(composite, SWT.NONE);
		group.setText(Messages.JazzWorkspaceNamePage_JAZZ_SYNC_ENGINE_OPTIONS_GROUP);
		layout = new GridLayout();
        layout.numColumns = GROUP3_NUM_COLUMNS;
		group.setLayout(layout);
		data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.horizontalSpan = NUM_COLUMNS;
        group.setLayoutData(data);
        
        // New text field for user ID
        m_userBuildId = new JazzSyncUserIdPart(group, toolkit, null, null);
        m_userBuildId.getTextWithLabelsPart().addModifyListener( new ModifyListener()
        {
			@Override
        	public void modifyText(ModifyEvent e)
        	{
        		if (getErrorMessage() != null)
        		{
	        		// Reset any error message that was displayed
	        		updateButtons();	
        		}
        	}
        } );
        
        m_userBuildId.getTextWithLabelsPart().addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
        		updateButtons();	
			}
        }, TextWithLabelsPart.getTextEnum());
        
		data = new GridData();
		data.horizontalSpan = GROUP3_NUM_COLUMNS;
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		m_userBuildId.getTextWithLabelsPart().getTextControl().setLayoutData(data);

        toolkit.createLabel(group,Messages.JazzWorkspaceNamePage_JAZZ_SYNC_USER_PASSWORD_LABEL);

        m_password = toolkit.createText(group, InteropConstants.EMPTY_STRING, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
        m_password.setToolTipText(Messages.JazzWorkspaceNamePage_JAZZ_SYNC_USER_PASSWORD_TOOLTIP);
        m_password.addModifyListener( new ModifyListener()
        {
			@Override
        	public void modifyText(ModifyEvent e)
        	{
        		// Always clear error message that was displayed before every change.
        		updateButtons();	
        	}
        } );
        
        m_password.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
        		updateButtons();	
			}
        });
        
		data = new GridData();
		data.horizontalSpan = GROUP3_NUM_COLUMNS;
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		m_password.setLayoutData(data);


        m_installLocationPart = new InstallLocationPart(group, null, true, null, 2, this);
		m_installLocationPart.getTextWithLabelsPart().addModifyListener( new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent e)
		    {
		       	// Any modification counts as an edit, including text set by code.
		       	m_bInstallLocEdited = true;
		       	updateButtons();
			}
		} );

		m_installLocationPart.getTextWithLabelsPart().addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
	       		if (m_bInstallLocEdited) {
	       		    m_bInstallLocValidatedOnce = true;
				}
				updateButtons();	
			}
		}, TextWithLabelsPart.getTextEnum());
        
        toolkit.createLabel(group, Messages.JazzWorkspaceNamePage_JAZZ_SYNC_ENGINE_SLEEP_INTERVAL_LABEL);

        // Set sleep time default to 2 minutes
        m_sleepTime = toolkit.createText(group, 120 + InteropConstants.EMPTY_STRING);
        m_sleepTime.setToolTipText(Messages.JazzWorkspaceNamePage_JAZZ_SYNC_ENGINE_SLEEP_INTERVAL_TOOLTIP);
        m_sleepTime.addModifyListener( new ModifyListener()
        {
			@Override
        	public void modifyText(ModifyEvent e)
        	{
        		// Always clear error message that was displayed before every change.
        		updateButtons();	
        	}
        } );

        m_sleepTime.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
        		updateButtons();	
			}
        });
        
		data = new GridData();
		data.horizontalSpan = GROUP3_NUM_COLUMNS;
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		m_sleepTime.setLayoutData(data);

		m_startJBELater = new StartJBELaterCheckboxPart(group, toolkit, m_bStartJBELater).getButton();
		m_startJBELater.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				m_bStartJBELater = m_startJBELater.getSelection();
			}
		});

		data = new GridData();
		data.horizontalSpan = GROUP3_NUM_COLUMNS;
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		m_startJBELater.setLayoutData(data);

		// More Information (Hyperlink)
		Link link = new Link(group, SWT.NONE);
		link.setText(Messages.JazzWorkspaceNamePage_JAZZ_SYNC_ENGINE_OPTIONS_HYPERLINK);
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				InteropPlugin.getDefault()
						.getHelpSystem().displayHelp("com.ibm.team.connector.scm.cc.ide.ui.jazz_workspace_component_page"); //$NON-NLS-1$
			}
		});
		data = new GridData();
		data.horizontalSpan = GROUP3_NUM_COLUMNS;
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		link.setLayoutData(data);
		
		m_startSelectFiles = toolkit.createButton(composite, Messages.JazzWorkspaceNamePage_START_SELECT_FILES_WIZARD_CHECKBOX, SWT.CHECK);
		m_startSelectFiles.setSelection(m_bStartSelectFiles);
		m_startSelectFiles.setToolTipText(Messages.JazzWorkspaceNamePage_START_SELECT_FILES_WIZARD_CHECKBOX_TOOLTIP);
		m_startSelectFiles.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				m_bStartSelectFiles = m_startSelectFiles.getSelection();
			}
		});

		data = new GridData();
		data.horizontalSpan = NUM_COLUMNS;
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		m_startSelectFiles.setLayoutData(data);

		// Generate the layout
		GridLayoutFactory.fillDefaults().numColumns(NUM_COLUMNS).extendedMargins(LayoutConstants2.getWizardPageMargins()).generateLayout(composite);

		// Set the control
		setControl(composite);
		Dialog.applyDialogFont(composite);

		// Set the context sensitive help ID
		IWorkbench workBench = PlatformUI.getWorkbench();
		workBench.getHelpSystem().setHelp(composite,
				"com.ibm.team.connector.scm.cc.ide.ui.jazz_workspace_component_page"); //$NON-NLS-1$
	}

	/**
	 * Check if all the input fields are validated.
	 * 
	 * @return true if and only if all fields are validated
	 */
	public boolean allFieldsValidated()
	{
		// The && chain stops at the first failing check, so its error message stays on screen.
		// Each passing check clears any error, so a later check that ran would wipe an earlier
		// one's message.
		if (validateWorkspaceText() && validateUserId() && validateUserIdPw() &&
				 validateInstallLoc() && validateSleepTime() && validateSnapshot() && validateWorkItemTemplateId())
		{
			return true;
		}

		return false;
	}

	/**
	 * Returns the work item template id
	 * 
	 * @return the work item template id
	 */
	public String getWorkItemTemplateId()
	{
		return m_workItemTemplateText.getTextContentsSafely();
	}

	/**
	 * An empty id is valid because the template is optional. A text control that does not exist
	 * yet fails.
	 */
	private boolean validateWorkItemTemplateId()
	{
		// No need to validate if the text field hasn't been created yet
		if (!m_workItemTemplateText.isValidControl(TextWithLabelsPart.getTextEnum()))
		{
			return false;
		}

		String idStr = getWorkItemTemplateId();
		if (TextWithLabelsPart.isStringEmpty(idStr))
		{
			return true;
		}

		// Non-numeric text and "0" are rejected, because both convert to 0.
		if (convertStrToInt(idStr) == 0)
		{
			m_workItemTemplateText.setFocus();
			setErrorMsg(Messages.JazzWorkspaceNamePage_INVALID_WORK_ITEM_ID_ERROR);
			return false;
		}
		return true;
	}

	/**
	 * Returns 0 for any text Integer.parseInt rejects, including values beyond int range such as
	 * "99999999999". Callers therefore cannot tell "0" from bad input and treat 0 as invalid.
	 */
	private int convertStrToInt(String numericStr)
	{
		int nNumber = 0;
		Throwable exception = null;

		try
		{
			nNumber = Integer.parseInt(numericStr);
		}
		catch (NumberFormatException except)
		{
			exception = except;
		}

		if (exception != null)
		{
			return 0;
		}
		return nNumber;
	}

	/**
	 * Must run off the UI thread because it contacts the repository. An empty id returns false,
	 * and an id with no summary throws WORKITEMID_NOT_FOUND.
	 */
	public boolean validateWorkItemTemplateExists(IProgressMonitor monitor)
	{
		// A non-null current Display means this is the UI thread.
		if (Display.getCurrent() != null)
		{
			throw new IllegalStateException(Messages.JazzWorkspaceNamePage_CANT_CALL_METHOD_IN_UI_THREAD_ERROR);
		}

		String idStr = getWorkItemTemplateId();
		if (TextWithLabelsPart.isStringEmpty(idStr))
		{
			return false;
		}

		WorkItemWrapper workItem = new WorkItemWrapper(idStr, m_repo);

		String summary = workItem.getWorkItemSummary(monitor);
		if (summary == null)
		{
			throw new InteropWrappedException(
					NLS.bind(Messages.JazzWorkspaceNamePage_WORK_ITEM_ID_NOT_EXIST_ERROR, idStr, new Object[0]),
					null, InteropWrappedException.ExceptionCode.WORKITEMID_NOT_FOUND);
		}
		return true;
	}

	/**
	 * Validate the installation location.
	 * 
	 * @return boolean true if the installed location is valid, false otherwise
	 */
	private boolean validateInstallLoc() {

		// No need to validate if the text field hasn't been created yet
		if (!TextWithLabelsPart.isValidControl(m_installLocationPart.getTextWithLabelsPart().getTextControl())) {

			return false;
		}
		
		// Call helper method which enables install location validation 
		// from other pages which also use the InstallLocationPart.
		String statusMsg = m_installLocationPart.validateInstallLoc(null);
		
		if (statusMsg != null) {

			// Shown only once the user has edited the location and left the field at least once.
			// The initially blank field, whose tooltip suggests the default, therefore shows no
			// error.
			if (m_bInstallLocEdited && m_bInstallLocValidatedOnce) {
				// This should not appear initially when the wizard comes up since we will want
				// the user to see a blank field for the install location with the tooltip text
				// suggesting the default. But the error should appear if the user wishes to change the
				// default later to an invalid path or leaves it as an invalid path.
				setErrorMsg(statusMsg);
			}
			return false;
		}
		
		// Reset error message
		resetErrorMessage();
		if (m_bInstallLocEdited) {
		    // We have validated at least once
		    m_bInstallLocValidatedOnce = true;
		}
		return true;
	}

	/**
	 * Validates password.
	 * 
	 * @return boolean true if the password isn't empty, false otherwise
	 */
	private boolean validateUserIdPw() {

		// No need to validate if the text field hasn't been created yet
		if  (!TextWithLabelsPart.isValidControl(m_password)) {

			return false;
		}
		
		// A blank or whitespace-only password fails without an error message. Only the Next button
		// is disabled.
		String pw = m_password.getText().trim();
		if (TextWithLabelsPart.isStringEmpty(pw)) {

			return false;
		}
						
		// All is good.
		return true;
	}

	/**
	 * Validate sleepTime. Puts up a warning if the sleep time is less than 120 seconds; the value is not valid if
	 * it is less than 5 seconds or larger than 3600 seconds.
	 * @return boolean true if the sleep time is within the valid range, false otherwise.
	 */
	private boolean validateSleepTime() {

		// No need to validate if the sleep time text control hasn't been created yet
		if (!TextWithLabelsPart.isValidControl(m_sleepTime)) {

			return false;
		}
		
		String sleepTime = m_sleepTime.getText().trim();

		// An empty field gets a message naming the allowed range, 5 to 3600 seconds.
		if (TextWithLabelsPart.isStringEmpty(sleepTime)) {
			
			setErrorMsg(NLS.bind(Messages.JazzWorkspaceNamePage_NO_SLEEP_TIME_VALUE_ENTERED_ERROR, MIN_SLEEP_TIME, MAX_SLEEP_TIME));
			return false;
		}
		
		String statusMessage = null;

		// Stores the parsed value as a side effect. getJSEInfo hands this stored value on and does
		// not re-read the text field.
		m_nSleepTime = convertStrToInt(sleepTime);		
		if (m_nSleepTime < MIN_SLEEP_TIME || m_nSleepTime > MAX_SLEEP_TIME) {

			m_nSleepTime = INVALID_SLEEP_TIME;

			// Reset any previous message before setting new one
			setMessage(null, IStatus.WARNING);
			
			// Valid range is MIN_SLEEP_TIME to MAX_SLEEP_TIME
			statusMessage = NLS.bind(Messages.JazzWorkspaceNamePage_JSE_SLEEP_INTERVAL_INVALID_ERROR, MIN_SLEEP_TIME, MAX_SLEEP_TIME);
		}

		// This also runs after an out-of-range value has set m_nSleepTime to -1, so an invalid
		// entry shows the warning along with the range error. For example, "4000" gives -1, which
		// is below 120.
		if (m_nSleepTime < 120) {

			// Reset any previous message before setting new one
			setMessage(NLS.bind(Messages.JazzWorkspaceNamePage_JSE_SLEEP_INTERVAL_WARNING, 120), IStatus.WARNING);
		} else {

			// Reset any previous message before setting new one
			// To clear the yellow background
			setMessage(null, IStatus.WARNING);
		}

		return handleStatusMessage(statusMessage);		
	}

	/**
	 * Overrides WizardPage.isPageComplete()
	 * 
	 * @see WizardPage#isPageComplete()
	 */
	@Override
	public boolean isPageComplete()
	{		
		// Runs every validator, and they set or clear page messages, so each updateButtons call
		// also refreshes the messages.
		return allFieldsValidated();
	}

	/**
	 * Returns the user input workspace name on this page.
	 */
	public String getJazzWorkspaceName()
	{       
		// syncExec lets background threads read the widget. The field carries the value out of the
		// Runnable.
		Display.getDefault().syncExec( new Runnable()
        {
			@Override
        	public void run()
        	{
           		m_jazzWorkName = m_newJazzWork.getText().trim();
        	}
        } );
		
	 	return m_jazzWorkName;
	}
	
	/**
	 * Returns the user's build user id entered by the user on this page.
	 * 
	 * @return the build user id
	 */
	public String getBuildUserId()
	{
		Display.getDefault().syncExec( new Runnable()
        {
			@Override
        	public void run()
        	{
           		m_userBuildIdName = m_userBuildId.getTextWithLabelsPart().getTextContents();
        	}
        } );
        return m_userBuildIdName;
	}

	// Used to set the JAZZ workspace name when existing Jazz workspace names are fetched
	private void setWorkspaceNameToDefault()
	{
		// Appends a counter starting at 2 until the name is free. For example, if "bob_s" and
		// "bob_s2" both exist, the result is "bob_s3". The selection skips the user id and the one
		// character after it, so m_userName must already be set by setVisible.
		String defaultName = m_newJazzWork.getText().trim();

		String newText = defaultName;
		if (m_existingWorkspaceNames.contains(newText)) {
			int workspaceNumber = 2;
			do {
				newText = defaultName + workspaceNumber++;
			} while (m_existingWorkspaceNames.contains(newText));
		}
		
		// Update default workspace name if needed
		if (!defaultName.equals(newText)) {
			m_newJazzWork.setText(newText);
			m_newJazzWork.setSelection(m_userName.length() + 1, newText.length());
		}
	}
	
	public void setExistingWorkspaceNames(Set<String> existingWorkspaceNames)
	{
		m_existingWorkspaceNames = existingWorkspaceNames;
		setWorkspaceNameToDefault();
	}

	private String getUserAndSeedNames() {
		
		// Remember user name
		m_userName = m_repo != null ? m_repo.loggedInContributor().getUserId() : InteropConstants.EMPTY_STRING;
		return NLS.bind(Messages.JazzWorkspaceNamePage_NEW_CC_WORKSPACE_SEED_NAME, m_userName, m_ccStreamName);
	}
	
	/**
	 * Overrides WizardPage.setVisible().
	 * 
	 * @see WizardPage#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		if (visible)
		{
			// Reseeds the name every time the page is shown, so any earlier edit to the workspace
			// name is replaced.
			String seedName = getUserAndSeedNames();
			m_newJazzWork.setText(seedName);
			m_newJazzWork.setSelection(m_userName.length() + 1, seedName.length());
			m_newJazzWork.setFocus();
	        fetchWorkspaces();
		}
	}
        
	/**
	 * Validate that the jazz workspace name is not empty and does not already exist.
	 */
	private boolean validateWorkspaceText()
	{
			
		// No need to validate if the text field hasn't been created yet
		if (!TextWithLabelsPart.isValidControl(m_newJazzWork))
		{
			return false;
		}
				
		String specifiedWorkspaceName = m_newJazzWork.getText().trim();	
		String statusMessage = null;
		
		if (specifiedWorkspaceName.equals(InteropConstants.EMPTY_STRING))
		{
			statusMessage = Messages.JazzWorkspaceNamePage_NO_CCW_NAME_ERROR;
		}
		else if (m_existingWorkspaceNames != null && m_existingWorkspaceNames.contains(specifiedWorkspaceName)) 
		{
			statusMessage = Messages.JazzWorkspaceNamePage_CCW_NAME_EXISTS;
		}
			
		return handleStatusMessage(statusMessage);
	}
	
	private boolean validateSnapshot()
	{
		String statusMessage = null;
		if (m_bSnapshotButton && m_snapshot == null) {
			statusMessage = Messages.JazzWorkspaceNamePage_NO_SNAPSHOT_ERROR;
		}
		return handleStatusMessage(statusMessage);
	}

	private boolean validateUserId() {
		
		// No need to validate if the text field hasn't been created yet
		if  (!TextWithLabelsPart.isValidControl(m_userBuildId.getTextWithLabelsPart().getTextControl())) {

			return false;
		}
		
		String statusMessage = null;

		String currUserId = m_userBuildId.getTextWithLabelsPart().getTextContents();
		
		if (TextWithLabelsPart.isStringEmpty(currUserId)) {
			
			// Only display the following message, if another message is not already being displayed. We
			// do not want this message to overwrite any other message for which the destination button is not displayed.
			if (TextWithLabelsPart.isStringEmpty(getErrorMessage())) {
				
				statusMessage = Messages.JazzWorkspaceNamePage_BUILD_USER_ID_CANT_EMPTY_ERROR;
			}
		}
		
		// Reset the error message just in case it was true but we wish it to be false now
		return handleStatusMessage(statusMessage);
	}
	
	/**
	 * Checks whether the specified user Id currently exists in the repository.
	 * 
	 * @param currUserId - the user id to look up
	 * @param monitor - the progress monitor
	 * @throws InteropWrappedException
	 */
	public void checkUserId(String currUserId, IProgressMonitor monitor) throws InteropWrappedException
	{
		Throwable exception = null;
		String msg = null;
		boolean bUserFound = false;
		
		// A non-null current Display means this is the UI thread.
		if (Display.getCurrent() != null)
		{
			throw new IllegalStateException(Messages.JazzWorkspaceNamePage_CANT_CALL_METHOD_IN_UI_THREAD_ERROR);
		}
		
		try
		{
			m_repo.contributorManager().fetchContributorByUserId(currUserId, monitor);
			bUserFound = true;
		}
		catch (ItemNotFoundException except)
		{
			msg = NLS.bind(Messages.JazzWorkspaceNamePage_SYNC_USER_ID_NOT_FOUND_ERROR, currUserId, new Object[0]);
		}
		catch (NotLoggedInException except)
		{
			msg = NLS.bind(Messages.JazzWorkspaceNamePage_REPO_NOT_CONNECTED_ERROR, currUserId, new Object[0]);
			exception = except;
		}
		catch (TeamRepositoryException except)
		{
			msg = NLS.bind(Messages.JazzWorkspaceNamePage_CANT_VERIFY_USER_ID_ERROR, currUserId, new Object[0]);
			exception = except;
		}
		catch (OperationCanceledException except)
		{
			msg = NLS.bind(Messages.JazzWorkspaceNamePage_VERIFY_SYNC_USER_ID_OP_CANCELED_ERROR, currUserId, new Object[0]);
		} 
			
		if (!bUserFound)
		{
			throw new InteropWrappedException(msg, exception, InteropWrappedException.ExceptionCode.USERID_NOT_FOUND);
		}
	}

	/**
	 * Helper method that handles status messages for this page
	 * 
	 * @param statusMessage - Error message to be displayed.
	 * @return boolean
	 */
	@Override
	public boolean handleStatusMessage(String statusMessage)
	{
		boolean bValidateSuccess = false;
		
		if (!TextWithLabelsPart.isStringEmpty(statusMessage))
		{
			// Put up the error message
			setErrorMsg(statusMessage);	
		}
		else
		{
			// Reset any error message that was displayed
			resetErrorMessage();
			bValidateSuccess = true;	
		}
		
		return bValidateSuccess;
	}
	
	private void fetchWorkspaces()
	{
		final Display display = Display.getCurrent();

		// Later showings of the page reuse the first fetch, even if setSeedName has changed the
		// repository since then.
		if (m_fetchWorkspaces != null)
		{
			// Already fetching workspaces, so don't do it again
			return;
		}

		m_fetchWorkspaces = new Job(Messages.JazzWorkspaceNamePage_FETCHING_WORKSPACES_USERS_TASK)
		{
			@Override
			protected IStatus run(IProgressMonitor monitor)
			{
				IProgressMonitor o = monitor;
				if (o == null)
				{
					o = new NullProgressMonitor();
				}
				// The task is sized at 100 but only 50 is given to the fetch. done() in finally
				// closes the monitor on success, failure or cancel.
				SubMonitor subMon = SubMonitor.convert(o);
				subMon.beginTask(Messages.JazzWorkspaceNamePage_FETCHING_WORKSPACES_USERS_TASK, 100);
				try
				{
                    // Needs a non-null m_repo with a logged-in contributor.
                    final Set<String> existingWorkspaceNames = SCMPlatform.getWorkspaceManager(m_repo)
							.findAllWorkspaceNames(m_repo.loggedInContributor(), subMon.newChild(50));

					// The display was captured on the UI thread before the job ran, because
					// Display.getCurrent() is null on the job's thread. The name set is applied,
					// and the text widget changed, only on the UI thread.
					display.asyncExec(new Runnable()
					{
						@Override
						public void run()
						{
							// Do the Set operation only from UI Thread
							setExistingWorkspaceNames(existingWorkspaceNames);
						}
					});

					return Status.OK_STATUS;
				}
				catch (TeamRepositoryException x)
				{
					// A repository failure still ends the job quietly. m_existingWorkspaceNames
					// then stays null, so validateWorkspaceText skips the duplicate check.
					return Status.OK_STATUS;
				}
				catch (OperationCanceledException e)
				{
					return Status.CANCEL_STATUS;
				}                    
				finally
				{
					o.done();
				}
			}
		};
		// A system job does not appear in the user's progress views.
		m_fetchWorkspaces.setSystem(true);
		m_fetchWorkspaces.schedule();
	}
	
    public boolean shouldCheckUserId()
    {
        return true;
    }
	
	/**
	 * Reads the widgets through syncExec so it can be called from a non-UI thread. The sleep time
	 * is whatever the last validateSleepTime left, which is -1 if it was never valid.
	 */
	public JSEInfo getJSEInfo()
	{
		m_jseInfo = null;

		Display.getDefault().syncExec( new Runnable()
        {
			@Override
            public void run()
            {
                m_jseInfo = new JSEInfo(m_password.getText().trim(), 
                				m_installLocationPart.getTextWithLabelsPart().getTextContents(),
                				m_nSleepTime);
            }
        } );
		
		return m_jseInfo;
	}

	/**
	 * Updated only by the checkbox listener, so the constructor default is returned if the page
	 * was never created.
	 */
	public boolean getStartJBELater()
	{
		return m_bStartJBELater;
	}

	public boolean getSelectFiles()
	{
		return m_bStartSelectFiles;
	}
	
	/**
	 * Set the error message and remove description.
	 * 
	 * @param errorStr - The error message to set
	 */
	private void setErrorMsg(String errorStr)
	{
		// First remove any description that is being displayed
		setMessage(null);
		
		setErrorMessage(errorStr);
	}

	/**
	 * Helper method that just resets the error message
	 */
	private void resetErrorMessage()
	{
		// Reset error message (if any)
		if (getErrorMessage() != null)
		{
			setErrorMessage(null);
			
			// Add description to page
			setMessage(DESCRIPTION_TEXT);
		}
	}
	
	/**
	 * Update the buttons enable state, which enables or disables the next buttons as needed by the wizard.
	 */
	private void updateButtons()
	{
		// Need to call getContainer() because we are in wizard page
		getContainer().updateButtons();
	}

	public IBaselineSet getSnapshot() {
		// Returns null while the checkbox is unchecked, even if a snapshot was picked earlier. The
		// pick is kept in m_snapshot so it comes back when the box is rechecked.
		return m_bSnapshotButton ? m_snapshot : null;
	}
}
