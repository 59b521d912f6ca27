/*
 * Builds a wizard page that warns the server must be stopped and lists, for each server-edition
 * offering job, the directory its configuration files are backed up to. createControl lays out the
 * fixed part once: a red bold stop-server warning, a bold heading, the notification text and, when
 * the subclass returns non-null, a red bold action line. Each time the page is shown, setVisible
 * rebuilds the profile and location table from the current agent jobs, so the paths match the
 * profile data at that moment. Subclasses supply the three texts, and performFinish does no work
 * and reports OK.
 */
package com.ibm.team.teamconcert.install.server.ui;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;

import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A multi-use page used to inform of server configuration files that are about
 * to be backed up or rolled back.
 */
abstract public class AbstractBackupNotificationPage
        extends AbstractServerInstallWizardPage
{
    // widgets
    private FormToolkit         fToolkit;

    private Composite           fMainComposite;
    /**
     * Holds the table built on the last showing, so it can be disposed before the next one is
     * built; null until the page is first shown.
     */
    private Composite           fBackupLocationTable;

    /**
     * Joined with each profile's timestamp value to name the backup folder under the install's
     * server directory, e.g. timestamp "123" gives "backup-config-123".
     */
    private final String        fBackupConfigDirPrefix                  = "backup-config-"; //$NON-NLS-1$
    /**
     * Profile data key whose value becomes the suffix of each backup directory name.
     */
    private static final String USER_BACKUP_CONFIG_TIMESTAMP_PROPERTY   = "user.JazzTeamServer.backupConfigTimestamp"; //$NON-NLS-1$

    /**
     * Constructor for AbstractBackupNotificationPage
     */
    public AbstractBackupNotificationPage() {
        // The localized title is used as the page name.
        super(Messages.getString("AbstractBackupNotificationPage.FileBackupPageTitle")); //$NON-NLS-1$
    }

    public AbstractBackupNotificationPage(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
    }

    public AbstractBackupNotificationPage(String pageName) {
        super(pageName);
    }

    /**
     * The page only informs, so finishing has nothing to do.
     */
    public IStatus performFinish(IProgressMonitor monitor) {
        return Status.OK_STATUS;
    }

    /**
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        // Must run before setVisible, which adds the table to fMainComposite and lays it out.
        fMainComposite = new Composite(parent, SWT.NONE);

        GridLayout layout = new GridLayout();
        layout.verticalSpacing = 10;
        layout.horizontalSpacing = 5;
        fMainComposite.setLayout(layout);
        fMainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // This toolkit is reused by createStopServerWarning and addBackupLocationTable, so it must
        // be created before either is called.
        fToolkit = new FormToolkit(fMainComposite.getDisplay());
        fToolkit.setBorderStyle(SWT.NULL);

        // Built first so the warning sits at the top of the single-column grid, above the heading.
        createStopServerWarning(fMainComposite);

        Label title = fToolkit.createLabel(fMainComposite,
                Messages.getString("AbstractBackupNotificationPage.FileBackupPageHeadingLabel"), //$NON-NLS-1$
                SWT.NONE);
        title.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        GridData titleData = new GridData();
        titleData.verticalIndent = 10;
        title.setLayoutData(titleData);

        Text notice = fToolkit.createText(fMainComposite, getNotificationText(), SWT.WRAP | SWT.READ_ONLY);
        notice.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        String backupActionText = getBackupActionText();
        // A null text leaves out the red action line; the uninstall page returns null here.
        if (backupActionText != null) {
            Text notice2 = fToolkit.createText(fMainComposite, backupActionText, SWT.WRAP | SWT.READ_ONLY);
            notice2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            notice2.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
            notice2.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));
        }

        setControl(fMainComposite);
    }

    private void createStopServerWarning(Composite parent) {
        Composite messageComposite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.horizontalSpacing = 12;

        messageComposite.setLayout(layout);
        messageComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label notice = fToolkit.createLabel(messageComposite, getServerStoppedWarningText(),
                SWT.WRAP);
        notice.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
        notice.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        notice.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));
    }

    /**
     * The table is rebuilt on each showing; layout is needed because the new children are added
     * after the composite was first laid out.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            addBackupLocationTable();
            fMainComposite.layout();
        }

        // Called after the table is rebuilt so the page appears with current locations.
        super.setVisible(visible);
    }

    private void addBackupLocationTable() {
        // Without this, each re-showing of the page would stack another table below the last.
        if (fBackupLocationTable != null) {
            fBackupLocationTable.dispose();
        }
        fBackupLocationTable = new Composite(fMainComposite, SWT.NONE);
        // Two columns: one header row, then one row per job holding the profile id and the backup
        // path.
        GridLayout layout = new GridLayout(2, false);
        layout.horizontalSpacing = 12;
        layout.marginTop = 12;
        fBackupLocationTable.setLayout(layout);

        Label profileTitleLabel = fToolkit.createLabel(fBackupLocationTable,
                Messages.getString("AbstractBackupNotificationPage.FileBackupPageProfile"), SWT.NONE); //$NON-NLS-1$
        profileTitleLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        Label locationTitleLabel = fToolkit.createLabel(fBackupLocationTable,
                Messages.getString("AbstractBackupNotificationPage.FileBackupPageLocation"), SWT.NONE); //$NON-NLS-1$
        locationTitleLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        // With no matching jobs the table holds only the header row.
        List<IAgentJob> agentJobs = findServerEditionOfferingJobs();

        for (IAgentJob agentJob : agentJobs) {
            IProfile profile = agentJob.getAssociatedProfile();
            String profileId = profile.getProfileId();
            IPath path = new Path(profile.getInstallLocation());
            // The value is concatenated as returned, whatever it is, into the directory name.
            String timestamp = profile.getData(USER_BACKUP_CONFIG_TIMESTAMP_PROPERTY);
            // Example: install location /opt/jts with timestamp "123" gives
            // /opt/jts/server/backup-config-123, with separators converted by toOSString.
            path = path.append("/server/" + fBackupConfigDirPrefix + timestamp); //$NON-NLS-1$
            String location = path.toOSString();
            fToolkit.createLabel(fBackupLocationTable, profileId, SWT.NONE);

            // A read-only Text rather than a Label lets the path be selected; it fills the width
            // of the second column.
            Text locationText = fToolkit.createText(fBackupLocationTable, location, SWT.READ_ONLY);
            locationText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        }
    }

    /**
     * Shown under the heading in plain wrapped text.
     */
    public abstract String getNotificationText();

    /**
     * Return null to omit the red bold action line.
     */
    public abstract String getBackupActionText();

    /**
     * Shown at the top of the page in red bold.
     */
    public abstract String getServerStoppedWarningText();
}
