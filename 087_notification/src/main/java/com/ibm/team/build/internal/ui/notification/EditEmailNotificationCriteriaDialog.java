/*
 * Lets a user edit one build email notification criteria object in a modal dialog: its name,
 * personal flag, completed and abandoned build conditions, and its recipients as addresses, users
 * and roles. The constructor copies the criteria's lists into working sets and maps. The widgets
 * display and edit those collections, and okPressed writes everything back into the criteria, so
 * cancelling leaves the criteria unchanged. User display names load in the background, through a
 * fetch scheduled in create() and through ContributorsQueryJob when users are added. Each load
 * fills in the shared user map and then refreshes the users table.
 */
package com.ibm.team.build.internal.ui.notification;

import com.ibm.team.build.common.notification.NotificationCriteria;
import com.ibm.team.build.common.notification.NotificationCriteria.NotifyCondition;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.rcp.ui.TeamContributorSelectionDialog;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Widgets are built in createDialogArea and createButtonsForButtonBar; their listeners are
 * attached only after every widget exists, because the handlers read several widgets at once.
 */
public class EditEmailNotificationCriteriaDialog extends Dialog {
    /**
     * Criteria being edited; only okPressed writes to it, and it is returned unchanged by
     * getCriteria until then.
     */
    private NotificationCriteria fCriteria;

    private Button fPersonalBuildButton;
    private Text fCriteriaText;

    /**
     * Each check box enables its own pair of radio buttons; okPressed combines the check box and
     * the Always radio into one NotifyCondition.
     */
    private Button fCompletedBuildButton;
    private Button fCompletedBuildReportAlwaysButton;
    private Button fCompletedBuildReportErrorsButton;
    private Button fAbandonedBuildButton;
    private Button fAbandonedBuildReportAlwaysButton;
    private Button fAbandonedBuildReportErrorsButton;

    /**
     * Each table viewer's input is the working collection itself, so a refresh after changing the
     * collection is enough to update the table.
     */
    private TableViewer fEmailsViewer;
    private Button fAddEmailButton;
    private Button fRemoveEmailButton;

    private TableViewer fUsersViewer;
    private Button fAddUsersButton;
    private Button fRemoveUserButton;
    private TableViewer fRolesViewer;
    private Button fAddRolesButton;
    private Button fRemoveRolesButton;
    private Button fChangesDelivererButton;
    private Button fBuildRequestorButton;

    /**
     * Assigned in createButtonsForButtonBar; create() and the criteria name listener both depend
     * on it being set by then.
     */
    private Button okButton;

    /**
     * One job instance is reused for every add, so handles queued while it runs are picked up by
     * its next run.
     */
    private ContributorsQueryJob fContributorsQueryJob = new ContributorsQueryJob();

    private ITeamRepository fTeamRepository;
    private IProcessAreaHandle fProcessAreaHandle;
    /**
     * Role definitions are only passed on to the role selection dialog.
     */
    private String[] fRoleDefinitions;
    /**
     * Working copy of the criteria roles; also the roles viewer input.
     */
    private Set<String> fSelectedRoles;
    /**
     * Maps each user id to its display name; the name stays "" until one of the background fetches
     * supplies it, and the keys alone are saved back.
     */
    private Map<String, String> fUserIds;
    /**
     * Working copy of the criteria addresses; being a set, the same address is never listed twice.
     */
    private Set<String> fEmails;

    /**
     * Copies roles, users and emails out of the criteria so edits stay local until OK is pressed;
     * the user map starts with an empty name for every id.
     */
    public EditEmailNotificationCriteriaDialog(Control parent, ITeamRepository repository, IProcessAreaHandle projectAreaHandle, NotificationCriteria criteria, String[] roleDefinitions) {
        super(parent.getShell());

        fTeamRepository = repository;
        fProcessAreaHandle = projectAreaHandle;
        fCriteria = criteria;
        fRoleDefinitions = roleDefinitions;
        fSelectedRoles = new HashSet<String>();
        fUserIds = new HashMap<String, String>();
        fEmails = new HashSet<String>();

        fSelectedRoles.addAll(Arrays.asList(fCriteria.getRoles()));
        // Duplicate user ids in the criteria collapse into a single map entry.
        for (String user : fCriteria.getUsers()) {
            fUserIds.put(user, ""); //$NON-NLS-1$
        }
        fEmails.addAll(Arrays.asList(fCriteria.getEmails()));
    }

    /**
     * Runs after the superclass has built the shell, dialog area and button bar, which is why the
     * OK button and users viewer exist here; then starts the background lookup of names for the
     * users already in the criteria.
     */
    @Override
    public void create() {
        super.create();

        // An existing criteria with a blank or all-space name starts with OK disabled, matching
        // the rule the name listener applies later.
        okButton.setEnabled(!fCriteria.getCriteriaName().trim().equals("")); //$NON-NLS-1$

        // Initialize the map of known users
        final String[] userIds = fUserIds.keySet().toArray(new String[fUserIds.size()]);
        // The callback copies each fetched name into the map only for ids that are still keys, so
        // a user removed while the fetch was running is not put back; it then refreshes the table
        // to show "id (name)".
        ContributorFetchJob job = new ContributorFetchJob(fTeamRepository, fUsersViewer.getTable(), new AbstractUserNameRetrievalRunnable() {
            @Override
            public void run() {
                Map<String, String> userNameMap = getUserNameMap();
                for (int i = 0; i < userIds.length; i++) {
                    if (fUserIds.containsKey(userIds[i])) {
                        fUserIds.put(userIds[i], userNameMap.get(userIds[i]));
                    }
                }
                fUsersViewer.refresh();
            }
        });
        // The ids are a snapshot taken before scheduling, so users added afterwards are not part
        // of this fetch; their names come from ContributorsQueryJob instead.
        job.setUserIds(userIds);
        job.schedule();
    }
    
    /**
     * Sets the dialog title before any content is created.
     */
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);

        newShell.setText(Messages.EditEmailNotificationCriteriaDialog_DialogTitle);
    }

    /**
     * Lays out a two-column grid of equal width: the personal build check box spans the first row,
     * then the criteria and address groups, then the users and roles groups fill the next rows in
     * creation order.
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite dialogArea = (Composite) super.createDialogArea(parent);
        ((GridLayout) dialogArea.getLayout()).numColumns = 2;
        ((GridLayout) dialogArea.getLayout()).makeColumnsEqualWidth = true;

        // A temporary graphics context measures the dialog font so the radio buttons can be
        // indented by the width of about eight average characters; it must be disposed because it
        // holds a native resource.
        GC gc = new GC(dialogArea);
        gc.setFont(JFaceResources.getDialogFont());
        FontMetrics fontMetrics = gc.getFontMetrics();
        int buttonLabelOffset = fontMetrics.getAverageCharWidth() * 8;
        gc.dispose();

        fPersonalBuildButton = new Button(dialogArea, SWT.CHECK);
        fPersonalBuildButton.setText(Messages.EditEmailNotificationCriteriaDialog_PersonalBuildButtonText);
        fPersonalBuildButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
        fPersonalBuildButton.setSelection(fCriteria.isPersonalCriteria());

        // The criteria group must be created before addListeners, because it also sets the name
        // text; setting it afterwards would fire the modify listener.
        createNotificationCriteriaGroup(dialogArea, buttonLabelOffset);
        createEmailAddressesGroup(dialogArea);
        createUsersGroup(dialogArea);
        createRolesGroup(dialogArea);

        // Focus starts in the name field, since the name decides whether OK is enabled.
        fCriteriaText.setFocus();

        // Listeners are attached only here, after every group has created its widgets, since
        // handlers reference widgets from other groups.
        addListeners();

        // Applies the dialog font to every widget created above, including the groups and tables.
        applyDialogFont(dialogArea);

        return dialogArea;
    }

    /**
     * Captures the OK button that the superclass creates, so its enablement can follow the
     * criteria name.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        okButton = getButton(IDialogConstants.OK_ID);
    }

    /**
     * Builds the name field and two check boxes, each followed by an indented pair of radio
     * buttons for completed and abandoned builds, all initialised from the criteria's current
     * conditions.
     */
    private void createNotificationCriteriaGroup(Composite parent, int buttonLabelOffset) {
        Group notificationCriteriaGroup = new Group(parent, SWT.NONE);
        notificationCriteriaGroup.setText(Messages.EditEmailNotificationCriteriaDialog_EmailNotificationCriteriaHeader);
        notificationCriteriaGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        notificationCriteriaGroup.setLayout(new GridLayout(2, false));

        Label criteriaLabel = new Label(notificationCriteriaGroup, SWT.LEFT);
        criteriaLabel.setText(Messages.EditEmailNotificationCriteriaDialog_CriteriaNameLabel);
        criteriaLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

        fCriteriaText = new Text(notificationCriteriaGroup, SWT.BORDER);
        fCriteriaText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        fCriteriaText.setText(fCriteria.getCriteriaName());

        // A three-column inner composite with no margins holds the separator, both check boxes and
        // both radio rows.
        Composite composite = new Composite(notificationCriteriaGroup, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        GridLayout layout = new GridLayout(3, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);

        Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 3, 1));

        fCompletedBuildButton = new Button(composite, SWT.CHECK);
        fCompletedBuildButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        fCompletedBuildButton.setText(Messages.EditEmailNotificationCriteriaDialog_NotificationCompletedCriteria);
        fCompletedBuildButton.setSelection(fCriteria.getNotifyCompletedCondition() != NotifyCondition.NEVER);

        // An empty label with this width hint is the first cell of a radio row, shifting the
        // radios right by the offset measured in createDialogArea.
        GridData labelLayoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
        labelLayoutData.widthHint = buttonLabelOffset;

        // Each radio pair gets its own parent composite; SWT makes radio buttons exclusive only
        // among siblings, so the completed and abandoned choices stay independent.
        Composite radioComposite = new Composite(composite, SWT.NONE);
        layout = new GridLayout(3, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        radioComposite.setLayout(layout);
        new Label(radioComposite, SWT.NONE).setLayoutData(labelLayoutData);
        fCompletedBuildReportAlwaysButton = new Button(radioComposite, SWT.RADIO);
        fCompletedBuildReportAlwaysButton.setText(Messages.EditEmailNotificationCriteriaDialog_NotificationAlways);
        fCompletedBuildReportAlwaysButton.setEnabled(fCriteria.getNotifyCompletedCondition() != NotifyCondition.NEVER);
        fCompletedBuildReportErrorsButton = new Button(radioComposite, SWT.RADIO);
        fCompletedBuildReportErrorsButton.setText(Messages.EditEmailNotificationCriteriaDialog_NotificationErrors);
        fCompletedBuildReportErrorsButton.setEnabled(fCriteria.getNotifyCompletedCondition() != NotifyCondition.NEVER);
        // A condition of NEVER disables the radios but still preselects On Errors, so ticking the
        // check box later gives a defined choice. For example, ALWAYS enables both radios and
        // selects Always.
        if (fCriteria.getNotifyCompletedCondition() != NotifyCondition.NEVER) {
            fCompletedBuildReportAlwaysButton.setEnabled(true);
            fCompletedBuildReportErrorsButton.setEnabled(true);
            fCompletedBuildReportAlwaysButton.setSelection(fCriteria.getNotifyCompletedCondition() == NotifyCondition.ALWAYS);
            fCompletedBuildReportErrorsButton.setSelection(fCriteria.getNotifyCompletedCondition() == NotifyCondition.ON_ERROR);
        } else {
            fCompletedBuildReportAlwaysButton.setEnabled(false);
            fCompletedBuildReportErrorsButton.setEnabled(false);
            fCompletedBuildReportAlwaysButton.setSelection(false);
            fCompletedBuildReportErrorsButton.setSelection(true);
        }

        // Same pattern as the completed build controls, using the abandoned condition.
        fAbandonedBuildButton = new Button(composite, SWT.CHECK);
        fAbandonedBuildButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        fAbandonedBuildButton.setText(Messages.EditEmailNotificationCriteriaDialog_NotificationAbandonedCriteria);
        fAbandonedBuildButton.setSelection(fCriteria.getNotifyAbandonedCondition() != NotifyCondition.NEVER);

        radioComposite = new Composite(composite, SWT.NONE);
        layout = new GridLayout(3, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        radioComposite.setLayout(layout);
        labelLayoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
        labelLayoutData.widthHint = buttonLabelOffset;
        new Label(radioComposite, SWT.NONE).setLayoutData(labelLayoutData);
        fAbandonedBuildReportAlwaysButton = new Button(radioComposite, SWT.RADIO);
        fAbandonedBuildReportAlwaysButton.setText(Messages.EditEmailNotificationCriteriaDialog_NotificationAlways);
        fAbandonedBuildReportErrorsButton = new Button(radioComposite, SWT.RADIO);
        fAbandonedBuildReportErrorsButton.setText(Messages.EditEmailNotificationCriteriaDialog_NotificationErrors);
        // Unlike the completed pair, the abandoned pair preselects Always when the condition is
        // NEVER.
        if (fCriteria.getNotifyAbandonedCondition() != NotifyCondition.NEVER) {
            fAbandonedBuildReportAlwaysButton.setEnabled(true);
            fAbandonedBuildReportErrorsButton.setEnabled(true);
            fAbandonedBuildReportAlwaysButton.setSelection(fCriteria.getNotifyAbandonedCondition() == NotifyCondition.ALWAYS);
            fAbandonedBuildReportErrorsButton.setSelection(fCriteria.getNotifyAbandonedCondition() == NotifyCondition.ON_ERROR);
        } else {
            fAbandonedBuildReportAlwaysButton.setEnabled(false);
            fAbandonedBuildReportErrorsButton.setEnabled(false);
            fAbandonedBuildReportAlwaysButton.setSelection(true);
            fAbandonedBuildReportErrorsButton.setSelection(false);
        }
    }

    /**
     * Builds the address table with Add and Remove buttons beside it; the table spans two rows so
     * both buttons stack to its right.
     */
    private void createEmailAddressesGroup(Composite parent) {
        Group emailAddressesGroup = new Group(parent, SWT.NONE);
        emailAddressesGroup.setText(Messages.EditEmailNotificationCriteriaDialog_EmailAddressesHeader);
        emailAddressesGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true)); 
        emailAddressesGroup.setLayout(new GridLayout(2, false));
        
        fEmailsViewer = new TableViewer(emailAddressesGroup, SWT.MULTI | SWT.BORDER);
        fEmailsViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
        fEmailsViewer.setLabelProvider(new LabelProvider());
        fEmailsViewer.setContentProvider(new ArrayContentProvider());
        // The default comparator sorts rows by their label text, so insertion order into the hash
        // set does not matter.
        fEmailsViewer.setComparator(new ViewerComparator());
        fEmailsViewer.setInput(fEmails);

        fAddEmailButton = new Button(emailAddressesGroup, SWT.PUSH);
        fAddEmailButton.setText(Messages.EditEmailNotificationCriteriaDialog_EmailAddressesAddButton);
        fAddEmailButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));

        fRemoveEmailButton = new Button(emailAddressesGroup, SWT.PUSH);
        fRemoveEmailButton.setText(Messages.EditEmailNotificationCriteriaDialog_EmailAddressesRemoveButton);
        fRemoveEmailButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
        // Remove starts disabled and is enabled only while the table has a selection.
        fRemoveEmailButton.setEnabled(false);
    }

    /**
     * Builds the user table, its Add and Remove buttons, and the two check boxes for notifying the
     * people who delivered changes and the person who requested the build.
     */
    private void createUsersGroup(Composite parent) {
        Group usersGroup = new Group(parent, SWT.NONE);
        usersGroup.setText(Messages.EditEmailNotificationCriteriaDialog_UsersHeader);
        usersGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        usersGroup.setLayout(new GridLayout(2, false));

        fUsersViewer = new TableViewer(usersGroup, SWT.MULTI | SWT.BORDER);
        fUsersViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
        // Rows are map entries; a user with no name yet shows just the id, otherwise "id (name)",
        // for example "jdoe (Jane Doe)".
        fUsersViewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                @SuppressWarnings("unchecked")
                Map.Entry<String, String> entry = (Map.Entry<String, String>) element;
                String key = entry.getKey();
                String value = entry.getValue();
                if (value.equals("")) { //$NON-NLS-1$
                    return key;
                } else {
                    return key + " (" + value + ")"; //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        });
        // Returns the map's entries as the rows, read again on every refresh, so puts and removes
        // on the map appear after refresh.
        fUsersViewer.setContentProvider(new IStructuredContentProvider() {
            public Object[] getElements(Object inputElement) {
                @SuppressWarnings("unchecked")
                Map<String, String> input = (Map<String, String>)inputElement;
                return input.entrySet().toArray();
            }
            
            public void dispose() { /* do nothing */ }
            
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { /* do nothing */ }
        });
        // Sorting uses the label text, so users are ordered by id first.
        fUsersViewer.setComparator(new ViewerComparator());
        fUsersViewer.setInput(fUserIds);

        fAddUsersButton = new Button(usersGroup, SWT.PUSH);
        fAddUsersButton.setText(Messages.EditEmailNotificationCriteriaDialog_UsersAddButton);
        fAddUsersButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));

        fRemoveUserButton = new Button(usersGroup, SWT.PUSH);
        fRemoveUserButton.setText(Messages.EditEmailNotificationCriteriaDialog_UsersRemoveButton);
        fRemoveUserButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
        fRemoveUserButton.setEnabled(false);
        
        // These two check boxes are separate from the user list and are saved straight into their
        // own criteria flags.
        fChangesDelivererButton = new Button(usersGroup, SWT.CHECK);
        fChangesDelivererButton.setText(Messages.EditEmailNotificationCriteriaDialog_UsersChangesCriteria);
        fChangesDelivererButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
        fChangesDelivererButton.setSelection(fCriteria.isNotifySCM());
        
        fBuildRequestorButton = new Button(usersGroup, SWT.CHECK);
        fBuildRequestorButton.setText(Messages.EditEmailNotificationCriteriaDialog_UsersRequestCriteria);
        fBuildRequestorButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
        fBuildRequestorButton.setSelection(fCriteria.isNotifyRequestor());
    }

    /**
     * Builds the role table with Add and Remove buttons in the same layout as the address group.
     */
    private void createRolesGroup(Composite parent) {
        Group rolesGroup = new Group(parent, SWT.NONE);
        rolesGroup.setText(Messages.EditEmailNotificationCriteriaDialog_RolesHeader);
        rolesGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        rolesGroup.setLayout(new GridLayout(2, false));
        
        fRolesViewer = new TableViewer(rolesGroup, SWT.MULTI | SWT.BORDER);
        fRolesViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
        fRolesViewer.setLabelProvider(new LabelProvider());
        fRolesViewer.setContentProvider(new ArrayContentProvider());
        fRolesViewer.setComparator(new ViewerComparator());
        fRolesViewer.setInput(fSelectedRoles);
        
        fAddRolesButton = new Button(rolesGroup, SWT.PUSH);
        fAddRolesButton.setText(Messages.EditEmailNotificationCriteriaDialog_RolesAddButton);
        fAddRolesButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
        
        fRemoveRolesButton = new Button(rolesGroup, SWT.PUSH);
        fRemoveRolesButton.setText(Messages.EditEmailNotificationCriteriaDialog_RolesRemoveButton);
        fRemoveRolesButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
        fRemoveRolesButton.setEnabled(false);
    }
    
    /**
     * Enables or disables the completed-build radios to match the check box; the radio selection
     * itself is kept, so unticking and ticking again restores the previous choice.
     */
    protected void handleCompletedBuildButtonSelected() {
        boolean enabled = fCompletedBuildButton.getSelection();
        fCompletedBuildReportAlwaysButton.setEnabled(enabled);
        fCompletedBuildReportErrorsButton.setEnabled(enabled);
    }

    /**
     * Same as the completed handler, for the abandoned-build radios.
     */
    protected void handleAbandonedBuildButtonSelected() {
        boolean enabled = fAbandonedBuildButton.getSelection();
        fAbandonedBuildReportAlwaysButton.setEnabled(enabled);
        fAbandonedBuildReportErrorsButton.setEnabled(enabled);
    }

    /**
     * Remove is available only while at least one address row is selected.
     */
    protected void handleEmailSelectionChanged() {
        IStructuredSelection selection = (IStructuredSelection) fEmailsViewer.getSelection();
        fRemoveEmailButton.setEnabled(!selection.isEmpty());
    }

    /**
     * Returns null only for an acceptable address; any non-null result keeps the input dialog's OK
     * button disabled.
     */
    protected IInputValidator getEmailValidator() {
        return new IInputValidator() {
            public String isValid(String email) {
                // Empty or all-space input returns "" rather than null, so OK is disabled without
                // showing an error text.
                if (email.trim().length() == 0)
                    return ""; //$NON-NLS-1$
                // A comma anywhere is rejected with a message that names the comma, before the
                // pattern is tried.
                if (email.contains(",")) { //$NON-NLS-1$
                    return NLS.bind(Messages.EditEmailNotificationCriteriaDialog_EmailAddressesSeparatorCharactersNotAllowedMessage, ","); //$NON-NLS-1$
                }
                Pattern p = Pattern.compile(".+@.+\\.[a-z]+"); //$NON-NLS-1$
                Matcher m = p.matcher(email);
                boolean matchFound = m.matches();
                if(matchFound)
                    return null;
                return Messages.EditEmailNotificationCriteriaDialog_EmailAddressesInvalidEmailMessage;
            }
        };
    }

    /**
     * Kept separate from the add handler so a subclass can supply a different input dialog.
     */
    protected InputDialog getEmailInputDialog() {
        return new InputDialog(fAddEmailButton.getShell(),
                Messages.EditEmailNotificationCriteriaDialog_EmailAddressesPromptTitle,
                Messages.EditEmailNotificationCriteriaDialog_EmailAddressesPromptDescription,
                null, getEmailValidator());
    }

    /**
     * Prompts for one address and adds it only if the user confirms with OK.
     */
    protected void handleAddEmailButtonSelected() {
        InputDialog inputDialog = getEmailInputDialog();
        if (inputDialog.open() == Window.OK) {
            // The value is trimmed before being stored; Set.add returns false for an address
            // already present, and the refresh is then skipped.
            if (fEmails.add(inputDialog.getValue().trim())) {
                fEmailsViewer.refresh();
            }
        }
    }

    /**
     * Selected rows are the address strings themselves, so they can be removed from the set
     * directly.
     */
    protected void handleRemoveEmailButtonSelected() {
        IStructuredSelection selection = (IStructuredSelection) fEmailsViewer.getSelection();
        fEmails.removeAll(selection.toList());
        fEmailsViewer.refresh();
    }

    /**
     * Remove is available only while at least one user row is selected.
     */
    protected void handleUserSelectionChanged() {
        IStructuredSelection selection = (IStructuredSelection) fUsersViewer.getSelection();
        fRemoveUserButton.setEnabled(!selection.isEmpty());
    }
    
    /**
     * Opens the contributor picker; the chosen handles are resolved in the background, so new
     * users appear in the table only after that fetch completes.
     */
    protected void handleAddUserButtonSelected() {
        TeamContributorSelectionDialog dialog = new TeamContributorSelectionDialog(fAddUsersButton.getShell(), fTeamRepository);
        dialog.setShellTitle(Messages.EditEmailNotificationCriteriaDialog_TeamContributorSelectionDialogTitle);
        dialog.setTitle(Messages.EditEmailNotificationCriteriaDialog_TeamContributorSelectionDialogTitle);
        dialog.setMessage(Messages.EditEmailNotificationCriteriaDialog_TeamContributorSelectionDialogMessage);
        if (dialog.open() == IDialogConstants.OK_ID) {
            IContributorHandle[] result = dialog.getContributorResult();
            addSelectedContributors(result);
        }   
    }   
    
    /**
     * Each selected row is a map entry; removing by its key deletes the user together with its
     * cached name.
     */
    protected void handleRemoveUserButtonSelected() {
        IStructuredSelection selection = (IStructuredSelection) fUsersViewer.getSelection();
        Iterator<?> iterator = selection.iterator();
        while (iterator.hasNext()) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
            fUserIds.remove(entry.getKey());
        }
        fUsersViewer.refresh();
    }

    /**
     * Remove is available only while at least one role row is selected.
     */
    protected void handleRoleSelectionChanged() {
        IStructuredSelection selection = (IStructuredSelection) fRolesViewer.getSelection();
        fRemoveRolesButton.setEnabled(!selection.isEmpty());
    }

    /**
     * Selected rows are the role strings, removed from the working set directly.
     */
    protected void handleRemoveRoleButtonSelected() {
        IStructuredSelection selection = (IStructuredSelection) fRolesViewer.getSelection();
        fSelectedRoles.removeAll(selection.toList());
        fRolesViewer.refresh();
    }

    /**
     * Connects each widget to its handler; the handlers are protected methods so subclasses can
     * change their behaviour.
     */
    private void addListeners() {
        fCriteriaText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // OK is enabled only for a non-blank name; "  " disables it, while " x " enables
                // it and is saved untrimmed.
                okButton.setEnabled(!fCriteriaText.getText().trim().equals("")); //$NON-NLS-1$
            }
        });

        fCompletedBuildButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleCompletedBuildButtonSelected();
            }
        });
        fAbandonedBuildButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleAbandonedBuildButtonSelected();
            }
        });
        fEmailsViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                handleEmailSelectionChanged();
            }
        });
        fAddEmailButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleAddEmailButtonSelected();
            }
        });
        fRemoveEmailButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleRemoveEmailButtonSelected();
            }
        });
        fUsersViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                handleUserSelectionChanged();
            }
        });
        fAddUsersButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleAddUserButtonSelected();
            }
        });
        fRemoveUserButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleRemoveUserButtonSelected();
            }
        });
        fRolesViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                handleRoleSelectionChanged();
            }
        });
        fAddRolesButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleAddRolesButtonSelected();
            }
        });
        fRemoveRolesButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleRemoveRoleButtonSelected();
            }
        });
    }

    /**
     * These accessors expose the dialog's widgets; all except getCriteria return null until the
     * dialog area and button bar have been created.
     */
    protected NotificationCriteria getCriteria() {
        return fCriteria;
    }

    protected Button getPersonalBuildButton() {
        return fPersonalBuildButton;
    }

    protected Text getCriteriaText() {
        return fCriteriaText;
    }

    protected Button getCompletedBuildButton() {
        return fCompletedBuildButton;
    }

    protected Button getCompletedBuildReportAlwaysButton() {
        return fCompletedBuildReportAlwaysButton;
    }

    protected Button getCompletedBuildReportErrorsButton() {
        return fCompletedBuildReportErrorsButton;
    }

    protected Button getAbandonedBuildButton() {
        return fAbandonedBuildButton;
    }

    protected Button getAbandonedBuildReportAlwaysButton() {
        return fAbandonedBuildReportAlwaysButton;
    }

    protected Button getAbandonedBuildReportErrorsButton() {
        return fAbandonedBuildReportErrorsButton;
    }

    protected TableViewer getEmailsViewer() {
        return fEmailsViewer;
    }

    protected Button getAddEmailButton() {
        return fAddEmailButton;
    }

    protected Button getRemoveEmailButton() {
        return fRemoveEmailButton;
    }

    protected TableViewer getUsersViewer() {
        return fUsersViewer;
    }

    protected Button getAddUsersButton() {
        return fAddUsersButton;
    }

    protected Button getRemoveUserButton() {
        return fRemoveUserButton;
    }

    protected TableViewer getRolesViewer() {
        return fRolesViewer;
    }

    protected Button getAddRolesButton() {
        return fAddRolesButton;
    }

    protected Button getRemoveRolesButton() {
        return fRemoveRolesButton;
    }

    protected Button getChangesDelivererButton() {
        return fChangesDelivererButton;
    }
    
    protected Button getBuildRequestorButton() {
        return fBuildRequestorButton;
    }
    
    protected Button getOKButton() {
        return okButton;
    }

    /**
     * Copies the widget state and working collections into the criteria before the superclass
     * closes the dialog; nothing is written on cancel.
     */
    @Override
    protected void okPressed() {
        fCriteria.setPersonalCriteria(fPersonalBuildButton.getSelection());
        // The name is stored exactly as typed, including any surrounding spaces.
        fCriteria.setCriteriaName(fCriteriaText.getText());

        // An unticked check box gives NEVER; a ticked one gives ALWAYS if the Always radio is
        // selected and ON_ERROR otherwise.
        NotifyCondition completedCondition;
        if (!fCompletedBuildButton.getSelection()) {
            completedCondition = NotifyCondition.NEVER;
        } else {
            completedCondition = fCompletedBuildReportAlwaysButton.getSelection() ? NotifyCondition.ALWAYS : NotifyCondition.ON_ERROR;
        }
        fCriteria.setNotifyCompletedCondition(completedCondition);
        NotifyCondition abandonedCondition;
        if (!fAbandonedBuildButton.getSelection()) {
            abandonedCondition = NotifyCondition.NEVER;
        } else {
            abandonedCondition = fAbandonedBuildReportAlwaysButton.getSelection() ? NotifyCondition.ALWAYS : NotifyCondition.ON_ERROR;
        }
        fCriteria.setNotifyAbandonedCondition(abandonedCondition);
        // The sets are copied into new arrays, so later edits through this dialog do not reach the
        // stored criteria; the array order follows the hash set, not the table order.
        fCriteria.setEmails(fEmails.toArray(new String[fEmails.size()]));
        fCriteria.setNotifySCM(fChangesDelivererButton.getSelection());
        fCriteria.setNotifyRequestor(fBuildRequestorButton.getSelection());
        // Only the user ids are saved; the display names were for the table alone.
        fCriteria.setUsers(fUserIds.keySet().toArray(new String[fUserIds.size()]));
        fCriteria.setRoles(fSelectedRoles.toArray(new String[fSelectedRoles.size()]));

        super.okPressed();
    }

    /**
     * Queues the chosen handles and schedules the shared job; marking it as a system job keeps it
     * out of the normal progress views.
     */
    private void addSelectedContributors(IContributorHandle[] result) {
        fContributorsQueryJob.addHandles(result);
        fContributorsQueryJob.setSystem(true);
        fContributorsQueryJob.schedule();
    }

    /**
     * Called from the job's thread, so the refresh is posted to the display thread; the disposed
     * check is repeated inside because the dialog may close before the posted runnable runs.
     */
    private void refreshContributors() {
        Control control = fUsersViewer.getControl();
        if (!control.isDisposed()) {
            Display display = control.getDisplay();
            display.asyncExec(new Runnable() {

                public void run() {
                    if (!fUsersViewer.getControl().isDisposed()) {
                        fUsersViewer.refresh();
                    }
                }
            });
        }
    }

    /**
     * Factory for the role picker, separate from the add handler so a subclass can supply a
     * different dialog.
     */
    protected RoleSelectionDialog getRoleSelectionDialog(Shell parentShell) {
        return new RoleSelectionDialog(parentShell, fTeamRepository, fProcessAreaHandle, fRoleDefinitions);
    }

    /**
     * Adds every chosen role and refreshes only if at least one was new.
     */
    protected void handleAddRolesButtonSelected() {
        RoleSelectionDialog dialog = getRoleSelectionDialog(fAddRolesButton.getShell());
        if (dialog.open() == Window.OK) {
            boolean modified = false;
            for (Object role : dialog.getResult()) {
                // The |= keeps track of whether any add succeeded. For example, choosing A and B
                // when A is already present still sets modified to true because of B.
                modified |= fSelectedRoles.add((String) role);
            }
            if (modified) {
                fRolesViewer.refresh();
            }
        }
    }

    /**
     * Resolves queued contributor handles into user ids and names in the background, adding them
     * to the user map and refreshing the table.
     */
    class ContributorsQueryJob extends Job {

        /**
         * Filled by the UI thread and drained by the job thread, so both accesses lock the list.
         */
        private List<IContributorHandle> fHandles = Collections.synchronizedList(new ArrayList<IContributorHandle>());

        public ContributorsQueryJob() {
            super(Messages.EditEmailNotificationCriteriaDialog_ContributorsQueryJobName);
        }

        /**
         * Appends under the list lock, so a concurrent drain sees either all of these handles or
         * none of them.
         */
        public void addHandles(IContributorHandle[] handles) {
            synchronized (fHandles) {
                fHandles.addAll(Arrays.asList(handles));
            }
        }

        /**
         * Copies and clears the queue in one locked step, so each handle is handed to exactly one
         * run, and handles added afterwards wait for the next run.
         */
        public List<IContributorHandle> getHandles() {
            List<IContributorHandle> handles;
            synchronized (fHandles) {
                handles = new ArrayList<IContributorHandle>(fHandles);
                fHandles.clear();
            }
            return handles;
        }

        /**
         * Drains the queue, fetches the complete contributor items, adds new users, posts a
         * refresh, and schedules itself again when more handles arrived during the fetch.
         */
        @Override
        protected IStatus run(IProgressMonitor monitor) {
            try {
                List<IContributorHandle> handles = getHandles();
                List<?> items = fTeamRepository.itemManager().fetchCompleteItems(handles, 0, monitor);
                for (Object object : items) {
                    IContributor contributor = (IContributor) object;
                    // A user id already in the map is left as it is, so picking an existing user
                    // again neither duplicates the row nor changes its name.
                    if (!fUserIds.containsKey(contributor.getUserId())) {
                        fUserIds.put(contributor.getUserId(), contributor.getName());
                    }
                }
                refreshContributors();
                // we could have had additions that we didnt fetch
                if (!fHandles.isEmpty()) {
                    schedule();
                }
            } catch (TeamRepositoryException e) {
                // A repository failure ends this run with an error status carrying the exception.
                return new Status(IStatus.ERROR, "com.ibm.team.build.notification.ui", Messages.EditEmailNotificationCriteriaDialog_ContributorsQueryJobError, e); //$NON-NLS-1$
            }
            return Status.OK_STATUS;
        }

    }

}
