/*
 * Installer wizard page that asks whether an existing server is being migrated, shows the
 * resulting application context roots, and records them in the installation profile's user data.
 * createControl builds only an empty scrolled form, and every time the page is shown setVisible
 * rebuilds the link, the radio buttons and the table inside it. Each radio button's handler
 * updates the table text and writes four context roots plus an override flag to the profile. All
 * lookups go through getAgentJob, which picks the first job whose offering sets the
 * migration-options property to "true". shouldSkip hides the page when no such job or profile
 * exists.
 */
package com.ibm.team.install.jfs.app.migration.panel;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.ui.api.IAgentUI;
import com.ibm.cic.agent.ui.extensions.CustomPanel;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Panel page for choosing the migration option and the resulting application context roots.
 */
@SuppressWarnings("restriction")
public class MigrationPanel extends CustomPanel {
    /**
     * Taken from the agent UI in createControl; every widget on the page is created through it so
     * they share the installer's form styling.
     */
    private FormToolkit toolkit;
    private ScrolledForm form;
    /**
     * Stays alive across rebuilds; rebuildControl disposes and recreates only its children.
     */
    private Composite formBody;
    private Link infocenterLink;
    private Section selectMigrateOptionsSection;
    private Section contextRootValuesSection;
    private Table contextRootValuesTable;
    private Button noMigrationButton;
    private Button migrationFromRTCButton;
    private Button migrationFromRQMButton;
    private Button migrationFromRRCButton;
    /**
     * Table rows in fixed order jts, ccm, qm, rm; the qm and rm rows are created only for
     * offerings that are not rtc-only, and setContextRootValuesInTable writes them only in that
     * case.
     */
    private TableItem item_jtsApp;
    private TableItem item_ccmApp;
    private TableItem item_qmApp;
    private TableItem item_rmApp;

    /**
     * Offering property that must equal "true" for the page to appear; the rtc-only variant
     * appends ".rtc-only" and limits the page to the jts and ccm applications.
     */
    public final static String OFFERING_AFFECTS_MIGRATION = "com.ibm.team.install.jfs.migration-options"; //$NON-NLS-1$
    public final static String OFFERING_AFFECTS_MIGRATION_RTC_ONLY = OFFERING_AFFECTS_MIGRATION + ".rtc-only"; //$NON-NLS-1$

    /**
     * Profile user-data keys filled by setContextRoots with bare names such as "jts", without the
     * leading slash shown in the table.
     */
    public final static String PROFILE_KEY_CONTEXT_ROOT_JAZZ = "user.com.ibm.team.install.jfs.app.jazz.context-root"; //$NON-NLS-1$
    public final static String PROFILE_KEY_CONTEXT_ROOT_RTC = "user.com.ibm.team.install.jfs.app.rtc.context-root"; //$NON-NLS-1$
    public final static String PROFILE_KEY_CONTEXT_ROOT_RQM = "user.com.ibm.team.install.jfs.app.rqm.context-root"; //$NON-NLS-1$
    public final static String PROFILE_KEY_CONTEXT_ROOT_RDM = "user.com.ibm.team.install.jfs.app.rdm.context-root"; //$NON-NLS-1$
    public final static String PROFILE_KEY_CONTEXT_ROOT_OVERRIDE = "user.com.ibm.team.install.context-root-override"; //$NON-NLS-1$

    /**
     * Compared with the href of the anchor the user clicks in the information link text.
     */
    public final static String HREF_UPGRADE = "HREF_UPGRADE"; //$NON-NLS-1$
    public final static String HREF_SILENT_INSTALL = "HREF_SILENT_INSTALL"; //$NON-NLS-1$

    /**
     * Opened by showURL when the matching anchor in the information link is clicked.
     */
    public final static String INFO_CENTER_URL_UPGRADE = "http://publib.boulder.ibm.com/infocenter/clmhelp/v3r0m1/index.jsp?topic=/com.ibm.jazz.install.doc/topics/c_upgrade_overview.html"; //$NON-NLS-1$
    public final static String INFO_CENTER_URL_SILENT_INSTALL = "http://publib.boulder.ibm.com/infocenter/clmhelp/v3r0m1/index.jsp?topic=/com.ibm.jazz.install.doc/topics/t_command-line_installation.html"; //$NON-NLS-1$

    public MigrationPanel() {
        super(Messages.MigrationPanel_Title);
    }

    /**
     * Needs the IAgentUI adapter from the initialization data; the panel's content is added later
     * by rebuildControl, not here.
     */
    public void createControl(Composite parent) {
        final IAdaptable adaptable = getInitializationData();
        final IAgentUI agentUI = (IAgentUI)adaptable.getAdapter(IAgentUI.class);
        toolkit = agentUI.getFormToolkit();

        form = toolkit.createScrolledForm(parent);
        formBody = form.getBody();

        GridLayout gridLayout = new GridLayout();
        gridLayout.verticalSpacing = 5;
        gridLayout.numColumns = 1;
        formBody.setLayout(gridLayout);

        GridData gridData = new GridData(GridData.FILL_BOTH);
        formBody.setLayoutData(gridData);

        form.pack();

        setControl(form);
    }

    public void setVisible(boolean visible) {
        // rebuild the panel every time it's displayed.
        if (visible) {
            rebuildControl();
            // Layout is needed here because the rebuilt children were added after the form was
            // packed in createControl.
            formBody.layout();
        }
        super.setVisible(visible);
    }

    /**
     * Disposing the old widgets first keeps repeated showings from stacking duplicate sections.
     * Each rebuild resets the choice to "no migration" and rewrites the profile with jts, ccm, qm,
     * rm, so a choice made earlier is replaced whenever the page is shown again.
     */
    private void rebuildControl() {
        if (infocenterLink != null) {
            infocenterLink.dispose();
        }
        if (selectMigrateOptionsSection != null) {
            selectMigrateOptionsSection.dispose();
        }
        if (contextRootValuesSection != null) {
            contextRootValuesSection.dispose();
        }
        if (contextRootValuesTable != null) {
            contextRootValuesTable.dispose();
        }

        infocenterLink = new Link(formBody, SWT.NONE);
        infocenterLink.setText(Messages.MigrationPanel_InformationLinkText);
        // Any other href is ignored, so a link text with other anchors opens nothing.
        infocenterLink.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                if (HREF_UPGRADE.equals(event.text)) {
                    showURL(INFO_CENTER_URL_UPGRADE);
                }
                else if (HREF_SILENT_INSTALL.equals(event.text)) {
                    showURL(INFO_CENTER_URL_SILENT_INSTALL);
                }
            }
        });

        selectMigrateOptionsSection = toolkit.createSection(formBody, Section.TITLE_BAR);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        selectMigrateOptionsSection.setLayoutData(gridData);
        selectMigrateOptionsSection.setText(Messages.MigrationPanel_SelectOptions);

        Composite radioButtonComposite = toolkit.createComposite(selectMigrateOptionsSection);
        GridLayout radioButtonGridLayout = new GridLayout();
        radioButtonGridLayout.verticalSpacing = 5;
        radioButtonComposite.setLayout(radioButtonGridLayout);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        radioButtonComposite.setLayoutData(gridData);

        // Computed once per rebuild and final so the selection listeners below can capture it.
        final boolean isRtcOnly = hasOfferingPropertyTrue(OFFERING_AFFECTS_MIGRATION_RTC_ONLY);
        noMigrationButton = toolkit.createButton(radioButtonComposite, Messages.MigrationPanel_NoMigration,
            SWT.RADIO);
        // The table shows slash-prefixed roots while the profile receives the same names without
        // the slash.
        noMigrationButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                setContextRootValuesInTable("/jts", "/ccm", "/qm", "/rm", isRtcOnly); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                setContextRoots(getMyProfile(), "jts", "ccm", "qm", "rm"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            }
        });

        // May be null, in which case every isFeatureSelected check fails and only the "no
        // migration" button is created.
        IAgentJob agentJob = getAgentJob();
        if (isFeatureSelected(agentJob, "rtc")) { //$NON-NLS-1$
            // if rtc is in the feature list, then add migration button
            migrationFromRTCButton = toolkit.createButton(radioButtonComposite,
                Messages.MigrationPanel_MigrationFromRTC, SWT.RADIO);
            // Migrating from RTC moves the ccm application to the "jazz" root; the other three
            // keep their defaults.
            migrationFromRTCButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    setContextRootValuesInTable("/jts", "/jazz", "/qm", "/rm", isRtcOnly); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    setContextRoots(getMyProfile(), "jts", "jazz", "qm", "rm"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                }
            });
        }

        // Offerings that are rtc-only never offer RQM or RRC migration.
        if (!isRtcOnly) {
            if (isFeatureSelected(agentJob, "rqm")) { //$NON-NLS-1$
                // if rqm is in the feature list, then add migration button
                migrationFromRQMButton = toolkit.createButton(radioButtonComposite,
                    Messages.MigrationPanel_MigrationFromRQM, SWT.RADIO);
                // Migrating from RQM gives the qm application the "jazz" root.
                migrationFromRQMButton.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        setContextRootValuesInTable("/jts", "/ccm", "/jazz", "/rm", isRtcOnly); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                        setContextRoots(getMyProfile(), "jts", "ccm", "jazz", "rm"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    }
                });
            }
            if (isFeatureSelected(agentJob, "rdm")) { //$NON-NLS-1$
                // if rdm is in the feature list, then add migration button
                migrationFromRRCButton = toolkit.createButton(radioButtonComposite,
                    Messages.MigrationPanel_MigrationFromRRC, SWT.RADIO);
                // Migrating from RRC moves the rm application to the "rdm" root.
                migrationFromRRCButton.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        setContextRootValuesInTable("/jts", "/ccm", "/qm", "/rdm", isRtcOnly); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                        setContextRoots(getMyProfile(), "jts", "ccm", "qm", "rdm"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    }
                });
            }
        }

        // Set after all buttons exist so the section shows the finished composite.
        selectMigrateOptionsSection.setClient(radioButtonComposite);

        // context root values table
        contextRootValuesSection = toolkit.createSection(formBody, Section.TITLE_BAR);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        contextRootValuesSection.setLayoutData(gridData);
        contextRootValuesSection.setText(Messages.MigrationPanel_AppContextRootValuesDesc);

        Composite contextRootValuesComposite = toolkit.createComposite(contextRootValuesSection);
        GridLayout contextRootValuesGridLayout = new GridLayout();
        contextRootValuesGridLayout.verticalSpacing = 5;
        contextRootValuesComposite.setLayout(contextRootValuesGridLayout);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        contextRootValuesComposite.setLayoutData(gridData);

        toolkit.createLabel(contextRootValuesComposite, Messages.MigrationPanel_AppContextRootValues);
        contextRootValuesSection.setClient(contextRootValuesComposite);

        contextRootValuesTable = toolkit.createTable(contextRootValuesComposite, SWT.SINGLE);
        // Clears any selection on every paint, so the table acts as a read-only display with no
        // highlighted row.
        contextRootValuesTable.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                if (e.getSource() instanceof Table) {
                    Table table = (Table)e.getSource();
                    if (!table.isDisposed()) {
                        table.deselectAll();
                    }
                }
            }
        });

        gridData = new GridData(1);
        gridData.verticalIndent = 5;
        contextRootValuesTable.setLayoutData(gridData);
        contextRootValuesTable.setHeaderVisible(false);
        contextRootValuesTable.setLinesVisible(false);

        // The first column holds the context root and the second the application name, matching
        // the array order in setTableItemAttrs.
        TableColumn column1 = new TableColumn(contextRootValuesTable, SWT.LEFT);
        column1.setWidth(100);

        TableColumn column2 = new TableColumn(contextRootValuesTable, SWT.LEFT);
        column2.setWidth(400);

        item_jtsApp = new TableItem(contextRootValuesTable, SWT.NONE);
        item_ccmApp = new TableItem(contextRootValuesTable, SWT.NONE);
        if (!isRtcOnly) {
            item_qmApp = new TableItem(contextRootValuesTable, SWT.NONE);
            item_rmApp = new TableItem(contextRootValuesTable, SWT.NONE);
        }

        // Setting the selection in code does not fire the selection listener, so the default roots
        // are applied explicitly on the next two lines.
        noMigrationButton.setSelection(true);

        setContextRootValuesInTable("/jts", "/ccm", "/qm", "/rm", isRtcOnly); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        setContextRoots(getMyProfile(), "jts", "ccm", "qm", "rm"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    /**
     * Always complete: the default roots are already written to the profile when the page is
     * built.
     */
    public boolean isPageComplete() {
        return true;
    }

    /**
     * Nothing is left to do here because each radio selection writes the profile immediately.
     */
    public IStatus performFinish(IProgressMonitor monitor) {
        return Status.OK_STATUS;
    }

    // skip this panel if there is no profile or the offering doesn't affect migration
    public boolean shouldSkip() {
        final IProfile profile = getMyProfile();
        if (profile == null) {
            return true; // skip
        }

        if (!hasOfferingPropertyTrue(OFFERING_AFFECTS_MIGRATION)) {
            return true; // skip
        }

        return false;
    }

    // re-populate the context root table based on the selected options
    private void setContextRootValuesInTable(String jazzApp, String rtcApp, String rqmApp, String rdmApp,
        boolean isRtcOnly) {

        // Rows for applications whose feature is not being installed keep their current text; on a
        // freshly built table, with "rqm" absent, the qm row stays blank while the others are
        // filled.
        IAgentJob agentJob = getAgentJob();

        setTableItemAttrs(item_jtsApp, jazzApp, Messages.MigrationPanel_JTS, isFeatureSelected(
            agentJob, "jazz")); //$NON-NLS-1$

        setTableItemAttrs(item_ccmApp, rtcApp, Messages.MigrationPanel_CCM, isFeatureSelected(
            agentJob, "rtc")); //$NON-NLS-1$
        if (!isRtcOnly) {
            setTableItemAttrs(item_qmApp, rqmApp, Messages.MigrationPanel_QM, isFeatureSelected(
                agentJob, "rqm")); //$NON-NLS-1$
            setTableItemAttrs(item_rmApp, rdmApp, Messages.MigrationPanel_RM, isFeatureSelected(
                agentJob, "rdm")); //$NON-NLS-1$
        }
    }

    /**
     * Leaves the row untouched when the application is not selected, rather than clearing it.
     */
    private void setTableItemAttrs(TableItem item, String contextRoot, String appName, boolean isAppSelected) {
        if (isAppSelected) {
            item.setText(new String[] {
                contextRoot, appName});
        }
    }

    // check if a feature id is in the list of features being installed
    private boolean isFeatureSelected(IAgentJob agentJob, String featureId) {
        // Without a job no feature can be matched, so every application counts as unselected.
        if (agentJob == null) {
            return false;
        }

        IFeature[] featuresArray = agentJob.getFeaturesArray();
        for (IFeature feature : featuresArray) {
            if (feature == null) {
                continue;
            }

            // Matching is exact and case-sensitive, so "RTC" would not match "rtc".
            String foundFeatureId = feature.getIdentity().getId();
            if (featureId.equals(foundFeatureId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * All four keys are written even for applications not being installed; with a null profile
     * nothing is written and the choice is lost silently.
     */
    private void setContextRoots(IProfile profile, String jazzApp, String rtcApp, String rqmApp, String rdmApp) {
        if (profile != null) {
            profile.setUserData(PROFILE_KEY_CONTEXT_ROOT_JAZZ, jazzApp);
            profile.setUserData(PROFILE_KEY_CONTEXT_ROOT_RTC, rtcApp);
            profile.setUserData(PROFILE_KEY_CONTEXT_ROOT_RQM, rqmApp);
            profile.setUserData(PROFILE_KEY_CONTEXT_ROOT_RDM, rdmApp);

            // flag marking the context roots above as manually specified
            profile.setUserData(PROFILE_KEY_CONTEXT_ROOT_OVERRIDE, "true"); //$NON-NLS-1$
        }
    }

    /**
     * Only the exact string "true" counts; a missing property, "TRUE" or " true" all give false.
     */
    private boolean hasOfferingPropertyTrue(String key) {
        IAgentJob agentJob = getAgentJob();
        if (agentJob == null) {
            return false;
        }

        IOffering offering = agentJob.getOffering();
        if (offering == null) {
            return false;
        }

        String value = offering.getProperties().getProperty(key);
        return "true".equals(value); //$NON-NLS-1$
    }

    // get the agent job that this panel is being processed for
    private IAgentJob getAgentJob() {
        // Recomputed on every call rather than cached, and assumes the initialization data is
        // present.
        IAdaptable adaptable = getInitializationData();
        IAgentJob[] agentJobs = (IAgentJob[])adaptable.getAdapter(IAgentJob[].class);
        if (agentJobs == null) {
            return null;
        }

        // find the agent job whose offering has the migration options property set
        for (int i = 0; i < agentJobs.length; i++) {
            IAgentJob job = agentJobs[i];
            if (isApplicableOffering(job)) {
                return job;
            }
        }

        return null;
    }

    /**
     * A job with no offering is never chosen.
     */
    private boolean isApplicableOffering(IAgentJob agentJob) {
        IOffering offering = agentJob.getOffering();
        if (offering == null) {
            return false;
        }

        return "true".equals(offering.getProperties().getProperty(OFFERING_AFFECTS_MIGRATION)); //$NON-NLS-1$
    }

    /**
     * Null when no applicable job exists; every caller handles that by skipping the page or
     * skipping the profile write.
     */
    private IProfile getMyProfile() {
        IAgentJob agentJob = getAgentJob();
        if (agentJob == null) {
            return null;
        }
        return agentJob.getAssociatedProfile();
    }

    /**
     * One logger per concrete class name, so a subclass logs under its own name.
     */
    public ILogger getIMLogger() {
        return IMLogger.getLogger(this.getClass().getName());
    }

    /**
     * The URL is parsed first only so the browser fallback has a URL object; if parsing fails
     * nothing is opened.
     */
    private void showURL(String urlName) {
        URL url;
        try {
            url = new URL(urlName);
        } catch (MalformedURLException e1) {
            // this should never happen
            return;
        }

        try {
            // Tries the operating system's default handler first; a false result falls back to the
            // workbench's external browser.
            boolean canOpenEditor = Program.launch(urlName);
            if (!canOpenEditor) {
                IWorkbench wb = PlatformUI.getWorkbench();
                wb.getBrowserSupport().getExternalBrowser().openURL(url);
            }
        } catch (PartInitException e) {
        }
    }
}
