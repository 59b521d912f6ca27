package com.ibm.team.connector.scm.cc.ide.ui.wizards;

import com.ibm.team.connector.scm.cc.ide.ui.InteropConstants;
import com.ibm.team.connector.scm.cc.ide.ui.InteropPlugin;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.InteropWrappedException;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.JSEInfo;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.ui.parts.DefaultSwtToolkit;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;
import com.ibm.team.scm.client.SCMPlatform;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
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
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Wizard page that prompts the user for the new Jazz workspace name and for the
 * Jazz sync engine options (sync user id, password, connector install location,
 * sleep interval).
 */
public class JazzWorkspaceNamePage extends WizardPage {

    ///////////////////////////////////////////////////////
    // Member Data
    ///////////////////////////////////////////////////////
    private Text m_newJazzWork;
    private String m_jazzWorkName;
    private String m_ccStreamName;
    private Text m_userBuildId;
    private String m_userBuildIdName;
    private ITeamRepository m_repo;
    private Set<String> m_existingWorkspaceNames;
    private Map<String, IContributor> m_userIdToUser;
    private Job m_fetchUsers;
    private String m_userName;
    private Text m_password;
    private Text m_sleepTime;
    private Button m_startJBELater;
    private Text m_connLocation;
    private String m_installLoc;
    private JSEInfo m_jseInfo;
    private int m_nSleepTime;
    private boolean m_bStartJBELater;
    private boolean m_bFetchUsersDone;
    private boolean m_bUserIdValidated;
    private Button m_startSelectFiles;
    private boolean m_bStartSelectFiles;

    private static final int NUM_COLUMNS = 1;
    private static final int GROUP2_NUM_COLUMNS = 2;

    private static final int INVALID_SLEEP_TIME = -1;
    private static final int MIN_SLEEP_TIME = 5;
    private static final int MAX_SLEEP_TIME = 3600;

    /** Item properties to be retrieved for contributors */
    private static final Collection<String> m_contributorProperties = Arrays.asList(
            new String[] { IContributor.USERID_PROPERTY });

    /**
     * Constructor
     * @param pageName - the name of the page, potentially used as a key for the wizard page in wizard history
     * @param title - the title of the page
     * @param titleImage - the image associated with the page
     * @param repo - the team repository
     * @param ccStreamName - the name of the ClearCase stream
     */
    protected JazzWorkspaceNamePage(String pageName, String title, ImageDescriptor titleImage, ITeamRepository repo,
            String ccStreamName) {
        super(pageName, title, titleImage);
        // The page stays incomplete until a validator passes.
        setPageComplete(false);
        setDescription(Messages.JazzWorkspaceNamePage_JAZZ_INFO_PAGE_DESCRIPTION);
        m_jazzWorkName = InteropConstants.EMPTY_STRING;
        m_ccStreamName = ccStreamName;
        m_userBuildIdName = InteropConstants.EMPTY_STRING;
        m_repo = repo;
        m_existingWorkspaceNames = null;
        m_fetchUsers = null;
        m_userName = null;
        m_installLoc = InteropConstants.EMPTY_STRING;
        // The sleep time stays -1 until a value in range has been parsed.
        m_nSleepTime = INVALID_SLEEP_TIME;
        m_bStartJBELater = true;
        m_bFetchUsersDone = false;
        m_bUserIdValidated = false;
        m_startSelectFiles = null;
        m_bStartSelectFiles = true;
    }

    /**
     * Create the content for the page
     */
    @Override
    public void createControl(final Composite parent) {

        Composite composite = new Composite(parent, SWT.NONE);
        FormToolkit toolkit = new DefaultSwtToolkit(Display.getCurrent());

        // Part 1 - creates the UI elements for the new cc workspace name
        Group group = new Group(composite, SWT.NONE);
        group.setText(Messages.JazzWorkspaceNamePage_JAZZ_USER_OPTIONS_GROUP);
        group.setLayout(new GridLayout());
        GridData data = new GridData();
        data.horizontalAlignment = SWT.FILL;
        data.grabExcessHorizontalSpace = true;
        data.horizontalSpan = NUM_COLUMNS;
        group.setLayoutData(data);

        String label = Messages.JazzWorkspaceNamePage_NEW_CC_WORKSPACE_NAME_LABEL;
        toolkit.createLabel(group, label);

        m_userName = m_repo != null ? m_repo.loggedInContributor().getUserId() : InteropConstants.EMPTY_STRING;

        // Create a seed name from the user id and the cc stream name
        String seedName = NLS.bind(Messages.JazzWorkspaceNamePage_NEW_CC_WORKSPACE_SEED_NAME, new Object[] { m_userName,
                m_ccStreamName });
        m_newJazzWork = toolkit.createText(group, seedName);
        m_newJazzWork.setToolTipText(Messages.JazzWorkspaceNamePage_NEW_CC_WORKSPACE_TOOLTIP);
        // The selection skips the first m_userName.length() + 1 characters. With a 4-character
        // user id it runs from index 5 to the end; with an empty id it starts at 1.
        m_newJazzWork.setSelection(m_userName.length() + 1, seedName.length());
        m_newJazzWork.setFocus();
        m_newJazzWork.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // While an error is shown, each keystroke re-validates so the error clears as soon
                // as the text is fixed. Otherwise the check waits for focus loss.
                if (getErrorMessage() != null) validateWorkspaceText();
            }
        });
        m_newJazzWork.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                validateWorkspaceText();
            }
        });
        data = new GridData();
        data.horizontalSpan = NUM_COLUMNS;
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = SWT.FILL;
        m_newJazzWork.setLayoutData(data);

        toolkit.createLabel(composite, InteropConstants.EMPTY_STRING); // layout spacer

        // Part 2 - creates the UI elements for the JSE options
        // Create a group to hold the JSE options
        group = new Group(composite, SWT.NONE);
        group.setText(Messages.JazzWorkspaceNamePage_JAZZ_SYNC_ENGINE_OPTIONS_GROUP);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        group.setLayout(layout);
        data = new GridData();
        data.horizontalAlignment = SWT.FILL;
        data.grabExcessHorizontalSpace = true;
        data.horizontalSpan = NUM_COLUMNS;
        group.setLayoutData(data);

        label = Messages.JazzWorkspaceNamePage_JAZZ_SYNC_USER_ID;
        toolkit.createLabel(group, label);

        m_userBuildId = toolkit.createText(group, "ccsync"); //$NON-NLS-1$
        // The default sync user id is preselected so typing replaces it.
        m_userBuildId.setSelection(0, "ccsync".length() + 1); //$NON-NLS-1$
        m_userBuildId.setToolTipText(Messages.JazzWorkspaceNamePage_JAZZ_SYNC_USER_ID_TOOLTIP);
        m_userBuildId.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                // While an error is shown, each keystroke re-validates so the error clears as soon
                // as the id is fixed. Otherwise the check waits for focus loss.
                if (getErrorMessage() != null) validateUserId(false);
            }
        });
        m_userBuildId.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                validateUserId(false);
            }
        });
        data = new GridData();
        data.horizontalSpan = GROUP2_NUM_COLUMNS;
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = SWT.FILL;
        m_userBuildId.setLayoutData(data);

        toolkit.createLabel(group, Messages.JazzWorkspaceNamePage_JAZZ_SYNC_USER_PASSWORD_LABEL);
        m_password = toolkit.createText(group, InteropConstants.EMPTY_STRING);
        m_password.setToolTipText(Messages.JazzWorkspaceNamePage_JAZZ_SYNC_USER_PASSWORD_TOOLTIP);
        // Masks the password as it is typed.
        m_password.setEchoChar('*'); // NON-NLS
        data = new GridData();
        data.horizontalSpan = GROUP2_NUM_COLUMNS;
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = SWT.FILL;
        m_password.setLayoutData(data);

        Label connLocationLabel = toolkit.createLabel(
                group,
                NLS.bind(Messages.JazzWorkspaceNamePage_SCM_CONNECTOR_INSTALL_LOCATION_LABEL,
                        new Object[] { "ccctools" })); //$NON-NLS-1$
        data = new GridData();
        data.horizontalSpan = GROUP2_NUM_COLUMNS;
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = SWT.FILL;
        connLocationLabel.setLayoutData(data);
        // Only the field is prefilled; m_installLoc stays empty until this location passes
        // validateInstallLoc.
        m_connLocation = toolkit.createText(group, InteropPlugin.getDefault().getConnectorInstallFolder());
        m_connLocation.setToolTipText(Messages.JazzWorkspaceNamePage_SCM_CONNECTOR_INSTALL_LOCATION_TOOLTIP);
        m_connLocation.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                // Typing only toggles completion on non-empty text; existence, folder and
                // "ccctools" checks run on focus loss.
                setPageComplete(m_connLocation.getText().trim().length() > 0);
            }
        });
        m_connLocation.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                // Clearing the cached location first keeps an empty field from falling back to an
                // earlier accepted path, so blanking the text reports the "no location entered"
                // error.
                m_installLoc = null;
                validateInstallLoc();
            }
        });
        data = new GridData();
        data.horizontalSpan = NUM_COLUMNS;
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = SWT.FILL;
        m_connLocation.setLayoutData(data);
        Button button =
                toolkit.createButton(group,
                        Messages.JazzWorkspaceNamePage_SCM_CONNECTOR_INSTALL_LOCATION_BROWSE_BUTTON, SWT.PUSH);

        // Add event listener for this button.
        button.addSelectionListener(new SelectionAdapter() {
            /**
             * Handle event for File Browser button selection
             */
            @Override
            public void widgetSelected(SelectionEvent e) {
                DirectoryDialog dialog = new DirectoryDialog(parent.getShell(), SWT.OPEN);
                dialog.setMessage(NLS.bind(
                        Messages.JazzWorkspaceNamePage_SCM_CONNECTOR_INSTALL_LOCATION_BROWSE_TOOLTIP, new Object[] {
                                "ccctools" })); //$NON-NLS-1$
                String retStr = dialog.open();
                if (retStr != null) {
                    m_installLoc = retStr;
                    // The text is cleared so validateInstallLoc takes its empty-text branch and
                    // checks the browsed path held in m_installLoc. That path is written back into
                    // the field only if it ends with "ccctools".
                    m_connLocation.setText(InteropConstants.EMPTY_STRING);
                    validateInstallLoc();
                }
                super.widgetSelected(e);
            }

        });
        data = new GridData();
        data.horizontalSpan = NUM_COLUMNS;
        button.setLayoutData(data);

        // Create field for sleep time
        label = Messages.JazzWorkspaceNamePage_JAZZ_SYNC_ENGINE_SLEEP_INTERVAL_LABEL;
        toolkit.createLabel(group, label);
        // The default sleep interval is 120; concatenating with the empty string turns it into
        // text.
        m_sleepTime = toolkit.createText(group, 120 + InteropConstants.EMPTY_STRING);

        m_sleepTime.setToolTipText(Messages.JazzWorkspaceNamePage_JAZZ_SYNC_ENGINE_SLEEP_INTERVAL_TOOLTIP);
        m_sleepTime.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                validateSleepTime();
            }
        });
        m_sleepTime.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                validateSleepTime();
            }
        });
        data = new GridData();
        data.horizontalSpan = GROUP2_NUM_COLUMNS;
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = SWT.FILL;
        m_sleepTime.setLayoutData(data);

        m_startJBELater =
                toolkit.createButton(group, Messages.JazzWorkspaceNamePage_START_JAZZ_SYNC_ENGINE_LATER_CHECKBOX,
                        SWT.CHECK);
        m_startJBELater.setSelection(m_bStartJBELater); // initialize it to true
        m_startJBELater.setToolTipText(Messages.JazzWorkspaceNamePage_START_JAZZ_SYNC_ENGINE_LATER_TOOLTIP);
        m_startJBELater.addSelectionListener(new SelectionAdapter() {
            /**
             * Handle event
             */
            @Override
            public void widgetSelected(SelectionEvent e) {
                super.widgetSelected(e);
                m_bStartJBELater = m_startJBELater.getSelection();
            }
        });
        data = new GridData();
        data.horizontalSpan = GROUP2_NUM_COLUMNS;
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = SWT.FILL;
        m_startJBELater.setLayoutData(data);

        Link link = new Link(group, 0);
        link.setText(Messages.JazzWorkspaceNamePage_JAZZ_SYNC_ENGINE_OPTIONS_HYPERLINK);
        link.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                InteropPlugin
                        .getDefault()
                        .getHelpSystem()
                        .displayHelp(
                                "com.ibm.team.connector.scm.cc.ide.ui.jazz_workspace_component_page"); //$NON-NLS-1$
            }
        });
        data = new GridData();
        data.horizontalSpan = GROUP2_NUM_COLUMNS;
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = SWT.FILL;
        link.setLayoutData(data);

        //Add Start Select Files wizard button
        m_startSelectFiles =
                toolkit.createButton(composite, Messages.JazzWorkspaceNamePage_START_SELECT_FILES_WIZARD_CHECKBOX,
                		SWT.CHECK);
        m_startSelectFiles.setSelection(m_bStartSelectFiles); // initialize it to true
        m_startSelectFiles.setToolTipText(Messages.JazzWorkspaceNamePage_START_SELECT_FILES_WIZARD_CHECKBOX_TOOLTIP);
        m_startSelectFiles.addSelectionListener(new SelectionAdapter() {
        	/**
        	 * Handle event
        	 */
            @Override
            public void widgetSelected(SelectionEvent e) {
                super.widgetSelected(e);
                m_bStartSelectFiles = m_startSelectFiles.getSelection();
            }
        });
        data = new GridData();
        data.horizontalSpan = NUM_COLUMNS;
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = SWT.FILL;
        m_startSelectFiles.setLayoutData(data);
        
        // Layout the page
        GridLayoutFactory.fillDefaults().numColumns(NUM_COLUMNS).extendedMargins(LayoutConstants2.getWizardPageMargins())
                .generateLayout(composite);
        setControl(composite);

        PlatformUI.getWorkbench().getHelpSystem()
                .setHelp(composite, "com.ibm.team.connector.scm.cc.ide.ui.jazz_workspace_component_page"); //$NON-NLS-1$
    }

    /**
     * Validate all fields
     * 
     * @return true if all fields are valid
     */
    public boolean allFieldsValidated() {
        // The && short-circuits, so validation stops at the first failing field and that field's
        // error stays shown. Only here is the user id given the long check against repository
        // users.
        if (validateWorkspaceText() && validateUserId(true) && validateInstallLoc() && validateSleepTime()) {
            return true;
        }
        return false;
    }

    /**
     * Validate the scm connector install location
     * 
     * @return true if the install location is valid
     */
    private boolean validateInstallLoc() {

        String installLoc = m_connLocation.getText().trim();
        String statusMessage = null;

        // An empty field falls back to m_installLoc, which holds either a browsed directory or the
        // last accepted location.
        if (installLoc == null || installLoc.equals(InteropConstants.EMPTY_STRING)) {
            installLoc = m_installLoc;
        } else {
            File file = new File(installLoc);
            // If file doesn't exist, issue an error message.
            if (!file.exists()) {
                statusMessage =
                        NLS.bind(Messages.JazzWorkspaceNamePage_SCM_CONNECTOR_INSTALL_LOCATION_NOT_EXIST_ERROR,
                                new Object[] { "ccctools" }); //$NON-NLS-1$
            }// If what we got isn't a directory, issue an error.
            else if (!file.isDirectory()) {
                statusMessage =
                        NLS.bind(Messages.JazzWorkspaceNamePage_SCM_CONNECTOR_INSTALL_LOCATION_NOT_FOLDER_ERROR,
                                new Object[] { "ccctools" }); //$NON-NLS-1$
            }
        }

        // A location is accepted only if the path literally ends with "ccctools". For example,
        // "/opt/x/ccctools" passes but "/opt/x/ccctools/" does not.
        if (installLoc == null || installLoc.equals(InteropConstants.EMPTY_STRING)) {
            statusMessage = Messages.JazzWorkspaceNamePage_NO_CCCTOOLS_LOCATION_ENTERED_ERROR;
        } // The last folder in the path has to be ccctools
        else if (!installLoc.endsWith("ccctools")) { //$NON-NLS-1$
            statusMessage =
                    NLS.bind(Messages.JazzWorkspaceNamePage_SCM_CONNECTOR_INSTALL_LOCATION_NOT_CCCTOOLS_ERROR,
                            new Object[] { "ccctools" }); //$NON-NLS-1$
        } else {
            // The path ends with ccctools, so accept it as the install location.
            m_connLocation.setText(installLoc);
            // m_installLoc holds only an accepted location; getJSEInfo reads this value, not the
            // text field.
            m_installLoc = installLoc;
        }

        return handleStatusMessage(statusMessage);
    }

    /**
     * Validate the JSE sleep time
     * 
     * @return true - sleep time is valid; false - sleep time is not valid (cannot be parsed as an integer between
     *         MIN_SLEEP_TIME and MAX_SLEEP_TIME)
     */
    private boolean validateSleepTime() {
        String sleepTime = m_sleepTime.getText().trim();
        // An empty field is reported directly and never parsed.
        if (sleepTime == null || sleepTime.length() == 0) {
            setErrorMessage(NLS.bind(Messages.JazzWorkspaceNamePage_NO_SLEEP_TIME_VALUE_ENTERED_ERROR, new Object[] {
                    MIN_SLEEP_TIME, MAX_SLEEP_TIME }));
            setPageComplete(false);
            return false;
        }

        String statusMessage = null;
        Throwable exception = null;
        try {
            // The accepted range is MIN_SLEEP_TIME..MAX_SLEEP_TIME, i.e. 5..3600. "4", "3601" and
            // "abc" are all rejected, and the stored value is reset to INVALID_SLEEP_TIME.
            m_nSleepTime = Integer.parseInt(sleepTime);
        } catch (NumberFormatException except) {
            exception = except;
        }

        // If the number is no good or not in range, report an error.
        // A value below the recommended minimum only gets a warning.
        if (exception != null || m_nSleepTime < MIN_SLEEP_TIME || m_nSleepTime > MAX_SLEEP_TIME) {
            // INVALID_SLEEP_TIME (-1) is what getJSEInfo passes on when the text did not validate.
            m_nSleepTime = INVALID_SLEEP_TIME;
            setMessage(null, WARNING);
            statusMessage =
                    NLS.bind(Messages.JazzWorkspaceNamePage_JSE_SLEEP_INTERVAL_INVALID_ERROR, new Object[] {
                            MIN_SLEEP_TIME, MAX_SLEEP_TIME });
        }

        // Values from 5 to 119 are valid but warned. For example, 60 passes with a warning and 120
        // passes with none. While the error message is shown, JFace displays it in place of this
        // warning.
        if (m_nSleepTime < 120) {
            setMessage(NLS.bind(Messages.JazzWorkspaceNamePage_JSE_SLEEP_INTERVAL_WARNING, new Object[] { 120 }), WARNING);
        } else {
            setMessage(null, WARNING);
        }

        return handleStatusMessage(statusMessage);
    }

    /**
     * Returns the ClearCase Workspace Name entered on the dialog
     * 
     * @return the workspace name
     */
    public String getJazzWorkspaceName() {

        // This method may be called by various operations that run in background threads, so make sure
        // that the get operations on the UI text objects happen in the UI thread.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                // syncExec blocks until the runnable finishes on the UI thread, so the field is
                // updated before it is returned.
                m_jazzWorkName = m_newJazzWork.getText().trim();
            }
        });
        return m_jazzWorkName;
    }

    /**
     * Returns the build user id entered on the dialog
     * 
     * @return the build user id
     */
    public String getBuildUserId() {

        // This method may be called by various operations that run in background threads, so make sure
        // that the get operations on the UI text objects happen in the UI thread.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                // syncExec blocks until the runnable finishes on the UI thread, so the field is
                // updated before it is returned.
                m_userBuildIdName = m_userBuildId.getText().trim();
            }
        });
        return m_userBuildIdName;
    }

    /**
     * Set a default workspace name for the workspace, by adding a unique number to the default seed name
     * formed by using the login name and cc stream name.
     */
    private void setWorkspaceNameToDefault() {

        // Precondition: m_existingWorkspaceNames has been set; only setExistingWorkspaceNames
        // calls this.
        String defaultName = m_newJazzWork.getText().trim();
        String newText = defaultName;
        // Suffixes start at 2 and are appended with no separator. If "name" and "name2" exist, the
        // result is "name3".
        if (m_existingWorkspaceNames.contains(newText)) {
            int workspaceNumber = 2;
            do {
                newText = defaultName + workspaceNumber++;
            } while (m_existingWorkspaceNames.contains(newText));
        }
        if (!defaultName.equals(newText)) {
            m_newJazzWork.setText(newText);
            // The selection is re-applied after the text is replaced, using the same offset as the
            // initial seed name.
            m_newJazzWork.setSelection(m_userName.length() + 1, newText.length());
        }
    }

    /**
     * Sets the list of existing workspace names
     * 
     * @param existingWorkspaceNames
     */
    public void setExistingWorkspaceNames(Set<String> existingWorkspaceNames) {
        m_existingWorkspaceNames = existingWorkspaceNames;
        setWorkspaceNameToDefault();
    }

    /**
     * Updates page when it becomes visible
     * 
     * @param visible
     *            true if the wizard page is shown
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            m_newJazzWork.setFocus();

            // The fetchWorkspacesAndUsers will get the list of workspaces and then
            // pick up a default name and set it into the dialog.
            fetchWorkspacesAndUsers();
        }
    }

    /**
     * Validate the workspace text
     * 
     * @return true - the name for the cc workspace that the user specified is valid; false - name is not valid
     */
    private boolean validateWorkspaceText() {

        String specifiedWorkspaceName = m_newJazzWork.getText().trim();
        String statusMessage = null;

        // Duplicate names are checked only once the existing names have arrived. Before that, only
        // emptiness is checked.
        if (specifiedWorkspaceName.equals(InteropConstants.EMPTY_STRING)) {
            statusMessage = Messages.JazzWorkspaceNamePage_NO_CCW_NAME_ERROR;
        } else if (m_existingWorkspaceNames != null && m_existingWorkspaceNames.contains(specifiedWorkspaceName)) {
            // If the existing workspaces haven't yet been fetched, we silently let this through since the
            // get of the workspace list will set the default name in them and at that point we will be in good shape anyway.
            statusMessage = Messages.JazzWorkspaceNamePage_CCW_NAME_EXISTS;
        }
        return handleStatusMessage(statusMessage);
    }

    /**
     * Validate the user id. The check against the repository users is only done when a long check is
     * requested and the users have been fetched.
     * 
     * @param bDoLongCheck
     *            - checks to see if the user exists in the repo
     * @return true - the user id is valid; false - the user id is not valid
     */
    public boolean validateUserId(boolean bDoLongCheck) {

        // If the text was never created or is disposed, the id is reported invalid without
        // touching the page error.
        if (!doesUserBuildIdExist()) {
            // The page controls were never created, so there is nothing to validate.
            return false;
        }

        String statusMessage = null;
        String currUserId = m_userBuildId.getText().trim();

        // First check if the text is empty or null
        if (isEmpty(currUserId) && isEmpty(statusMessage)) {
            statusMessage = Messages.JazzWorkspaceNamePage_BUILD_USER_ID_CANT_EMPTY_ERROR;
        }

        // See if we can do a long check on the user id.
        if (!bDoLongCheck || !isFetchUsersDone()) {
            // The check is postponed until a long check is possible.
            return true;
        }

        // See if we were able to fetch users before and be able to do the check
        if (m_userIdToUser != null) {

            // The repository lookup is skipped when no user map is available, leaving only the
            // emptiness result.
            IContributor match;
            match = m_userIdToUser.get(currUserId);
            // Once checked against the fetched users, shouldCheckUserId reports that no separate
            // check is needed.
            m_bUserIdValidated = true;

            // If match is null, the user was not found, so that's an error.
            // An earlier error message is kept.
            if (match == null && isEmpty(statusMessage)) {
                statusMessage = Messages.JazzWorkspaceNamePage_NO_BUILD_USER_ID_FOUND_ERROR;
            }
        }

        return handleStatusMessage(statusMessage);
    }

    /**
     * Checks that the user is valid
     * 
     * @param currUserId
     *            - user id to check
     * @param monitor
     *            - a monitor so the query can be cancelled - may be null
     * @throws InteropWrappedException
     */
    public void checkUserId(String currUserId, IProgressMonitor monitor) throws InteropWrappedException {

        Throwable exception = null;
        String msg = null;
        boolean bUserFound = false;

        // The repository fetch blocks, so it must not run on a UI thread. Display.getCurrent() is
        // non-null only on one.
        if (Display.getCurrent() != null) {
            throw new IllegalStateException(
                    Messages.JazzWorkspaceNamePage_CANT_CALL_METHOD_IN_UI_THREAD_ERROR);
        }
        // now check if this user is for real (catching any exceptions thrown from fetchContributorByUserId)
        try {
            // The user counts as found only if the fetch returns without throwing.
            m_repo.contributorManager().fetchContributorByUserId(currUserId, monitor);
            bUserFound = true;
        } catch (ItemNotFoundException e) {
            msg = NLS.bind(Messages.JazzWorkspaceNamePage_SYNC_USER_ID_NOT_FOUND_ERROR, new Object[]{currUserId});
        } catch (NotLoggedInException except) {
            msg = NLS.bind(Messages.JazzWorkspaceNamePage_REPO_NOT_CONNECTED_ERROR, new Object[] { currUserId });
            exception = except;
        } catch (TeamRepositoryException except) {
            msg = NLS.bind(Messages.JazzWorkspaceNamePage_CANT_VERIFY_USER_ID_ERROR, new Object[] { currUserId });
            exception = except;
        } catch (OperationCanceledException e) {
            msg = NLS.bind(Messages.JazzWorkspaceNamePage_VERIFY_SYNC_USER_ID_OP_CANCELED_ERROR, new Object[] { currUserId });
        }

        // Every failure is raised with the USERID_NOT_FOUND code. The cause is attached only for
        // login and repository errors; a missing item or a cancel carries none.
        if (!bUserFound) {
            throw new InteropWrappedException(msg, exception, InteropWrappedException.ExceptionCode.USERID_NOT_FOUND);
        }
    }

    /**
     * Handles validation status returned by the helper method
     * 
     * @param statusMessage
     *            error message returned by helper method
     * @return true if there is no error message
     */
    private boolean handleStatusMessage(String statusMessage) {
        // Check the status message. If empty or null, then the name is good.
        if (!isEmpty(statusMessage)) {
            // Each validator owns the single page error. A passing check clears any error shown,
            // even one raised by another field, and marks the page complete.
            setErrorMessage(statusMessage);
            setPageComplete(false);
            return false;
        }
        setErrorMessage(null);
        setPageComplete(true);
        return true;
    }

    /**
     * Checks to see if the user build id text has been created and not disposed.
     * 
     * @return true if the user build id text exists
     */
    private boolean doesUserBuildIdExist() {
        if (m_userBuildId != null && !m_userBuildId.isDisposed()) return true;
        return false;
    }

    /**
     * Checks whether the given text is null or empty.
     * 
     * @param text
     *            the text to be checked
     * @return <code>true</code> if the given text is null or empty
     */
    private boolean isEmpty(String text) {
        // Whitespace-only text counts as empty.
        return !(text != null && text.trim().length() != 0);
    }

    /**
     * Fetches the names of the existing workspaces in the background
     */
    private void fetchWorkspacesAndUsers() {

        // The display is captured here on the UI thread, because Display.getCurrent() returns null
        // inside the job's thread.
        final Display display = Display.getCurrent();

        // Do nothing if we've already kicked off fetchWorkspacesAndUsers
        // since the job may have already completed and set its member values
        if (m_fetchUsers != null) {
            return;
        }

        // Fetch the existing workspace names in the background
        m_fetchUsers = new Job(Messages.JazzWorkspaceNamePage_FETCHING_WORKSPACES_USERS_TASK) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {

                // initialize progress monitor
                IProgressMonitor progress = monitor == null ? new NullProgressMonitor() : monitor;
                SubMonitor subMon = SubMonitor.convert(progress);
                // The total is 100 work units, and the workspace name query is given 50 of them.
                subMon.beginTask(Messages.JazzWorkspaceNamePage_FETCHING_WORKSPACES_USERS_TASK, 100);

                try {

                    // Fetch the workspace names of the logged in contributor
                    Set<String> existingWorkspaceNames =
                            SCMPlatform.getWorkspaceManager(m_repo).findAllWorkspaceNames(
                                    m_repo.loggedInContributor(), subMon.newChild(50));

                    // setExistingWorkspaceNames touches widgets, so it is posted to the UI thread
                    // rather than called from the job.
                    display.asyncExec(new Runnable() {
                        public void run() {
                            // store the list of existing workspaces into the dialog page.
                            setExistingWorkspaceNames(existingWorkspaceNames);
                        }
                    });

                } catch (TeamRepositoryException te) {
                    // A failed fetch is ignored; the page works without the existing names.
                } catch (OperationCanceledException e) {
                    // progress monitor was canceled so get out of here
                    return Status.CANCEL_STATUS;
                } finally {
                    // done() runs on every path, including cancel and repository failure.
                    progress.done();
                }
                return Status.OK_STATUS;
            }
        };
        // System jobs are hidden from the progress views by default.
        m_fetchUsers.setSystem(true);
        m_fetchUsers.schedule();
    }

    /**
     * Sets a boolean indicator to indicate whether the fetching of users has been done.
     * 
     * @param bNewValue
     */
    private synchronized void setFetchUsersDone(boolean bNewValue) {
        // The flag is synchronized because it is read and written from different threads.
        m_bFetchUsersDone = bNewValue;
    }

    /**
     * Returns a boolean indicator to indicate whether the fetching of users has been done
     * 
     * @return true if the fetching of users has been done
     */
    private synchronized boolean isFetchUsersDone() {
        return m_bFetchUsersDone;
    }

    /**
     * Returns a boolean that indicates to the caller if the user id should be checked.
     * This is the case while the fetch of users is not done and the user id has not been validated.
     * 
     * @return true if the user id should be checked
     */
    public boolean shouldCheckUserId() {
        // A check is requested only while neither the fetched users nor an earlier validation can
        // vouch for the id.
        if (!isFetchUsersDone() && !m_bUserIdValidated) {
            return true;
         }
        return false;
    }

    /**
     * Gets the JSEInfo data from the page
     * 
     * @return the JSE info
     */
    public JSEInfo getJSEInfo() {

        // Reset before the UI-thread hop so no earlier result is returned.
        m_jseInfo = null;

        // This method may be called by various operations that run in background threads, so make sure
        // that the get operations on the UI text objects happen in the UI thread.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                // Built on the UI thread through syncExec. It uses the cached install location and
                // sleep time, not the raw text of those fields.
                m_jseInfo =
                        new JSEInfo(m_password.getText().trim(), m_installLoc.trim(), m_nSleepTime);
            }
        });
        return m_jseInfo;
    }
    
    /**
     * Option to start or not start the JBE for a deferred time period
     * @return true - start JBE for a deferred time, false - start JBE immediately
     */
    public boolean getStartJBELater() {
        // Returns the cached flag kept by the selection listener, so no UI-thread hop is needed.
        return m_bStartJBELater;
    }
    
    /**
     * Option to start or not start the Select Files Wizard
     * @return true - start the Select Files Wizard, false - do not start
     */
    public boolean getSelectFiles() {
        // Returns the cached flag kept by the selection listener, so no UI-thread hop is needed.
        return m_bStartSelectFiles;
    }
}
