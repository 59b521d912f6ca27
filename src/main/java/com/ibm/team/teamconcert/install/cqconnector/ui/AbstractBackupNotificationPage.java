/*
 * Builds an installer wizard page that tells the user where the connector's configuration was
 * backed up. createControl lays out a fixed heading, the subclass's notification text and, when
 * the subclass returns non-null, a bold red action text. setVisible then rebuilds a two-column
 * table of profile id and backup folder each time the page is shown. The rows come from the agent
 * jobs in the page's initialization data whose offering id matches the connector id. Each folder
 * path is the profile's install location plus the prefix and the timestamp stored in the profile
 * data.
 */
package com.ibm.team.teamconcert.install.cqconnector.ui;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.ui.extensions.AbstractAgentWizardPage;
import com.ibm.cic.common.core.model.IOffering;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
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

public abstract class AbstractBackupNotificationPage extends AbstractAgentWizardPage {
  private FormToolkit fToolkit;
  private Composite fMainComposite;
  private Composite fBackupLocationTable;
  /**
   * Start of the backup folder name; the timestamp read from the profile is appended directly
   * after it.
   */
  private final String fBackupConfigDirPrefix = "backup-config-";
  private static final String CQ_CONNECTOR_OFFERING_ID = "com.ibm.team.teamconcert.cqconnector"; //$NON-NLS-1$
  /**
   * Profile data key whose value completes the backup folder name for that profile.
   */
  private static final String USER_BACKUP_CONFIG_TIMESTAMP_PROPERTY =
      "user.ClearQuestConnector.backupConfigTimestamp"; //$NON-NLS-1$

  /**
   * The three subclasses declare no constructor, so they all get this one, with the page title
   * taken from the message bundle.
   */
  public AbstractBackupNotificationPage() {
    super(Messages.getString("AbstractBackupNotificationPage.FileBackupPageTitle")); //$NON-NLS-1$
  }

  public AbstractBackupNotificationPage(String pageName, String title,
      ImageDescriptor titleImage) {
    super(pageName, title, titleImage);
  }

  public AbstractBackupNotificationPage(String pageName) {
    super(pageName);
  }

  /**
   * The page only informs the user, so finishing has nothing to do and reports OK.
   */
  public IStatus performFinish(IProgressMonitor monitor) {
    return Status.OK_STATUS;
  }

  @Override
  public void createControl(Composite parent) {
    fMainComposite = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.verticalSpacing = 10;
    layout.horizontalSpacing = 5;
    fMainComposite.setLayout(layout);
    fMainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    // The toolkit is kept in a field because addBackupLocationTable creates its widgets through
    // it, so createControl must run before the page is first shown.
    fToolkit = new FormToolkit(fMainComposite.getDisplay());
    fToolkit.setBorderStyle(SWT.NULL);

    /*
     * Add Title Label
     */
    Label title =
        fToolkit.createLabel(fMainComposite,
            Messages.getString("AbstractBackupNotificationPage.FileBackupPageHeadingLabel"),
            SWT.NONE);
    title.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
    GridData titleData = new GridData();
    titleData.verticalIndent = 10;
    title.setLayoutData(titleData);

    /*
     * Add Notification Text Label
     */
    Text notice =
        fToolkit.createText(fMainComposite, getNotificationText(), SWT.WRAP | SWT.READ_ONLY);
    notice.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    /*
     * Add Action Text Label for different wizard
     */
    String backupActionText = getBackupActionText();
    // Null means no action line; the uninstall page returns null here.
    if (backupActionText != null) {
      Text notice2 =
          fToolkit.createText(fMainComposite, backupActionText, SWT.WRAP | SWT.READ_ONLY);
      notice2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      notice2.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
      notice2.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));
    }
    setControl(fMainComposite);
  }

  @Override
  public void setVisible(boolean visible) {
    // The table is rebuilt on every show and the main composite is laid out again so the new rows
    // get their size; hiding the page leaves the table as it is.
    if (visible) {
      addBackupLocationTable();
      fMainComposite.layout();
    }
    super.setVisible(visible);
  }

  private void addBackupLocationTable() {
    // Dispose the previous table first, or each showing would stack another copy under the text.
    if (fBackupLocationTable != null) {
      fBackupLocationTable.dispose();
    }

    fBackupLocationTable = new Composite(fMainComposite, SWT.NONE);
    // With two columns the widgets fill row by row: the two headers first, then one profile id and
    // one location for each job.
    GridLayout layout = new GridLayout(2, false);
    layout.horizontalSpacing = 12;
    layout.marginTop = 12;
    fBackupLocationTable.setLayout(layout);

    /*
     * Add Table Column Title Label
     */
    Label profileTitleLabel =
        fToolkit.createLabel(fBackupLocationTable,
            Messages.getString("AbstractBackupNotificationPage.FileBackupPageProfile"), //$NON-NLS-1$
            SWT.NONE);
    profileTitleLabel.setFont(JFaceResources.getFontRegistry().getBold(
        JFaceResources.DEFAULT_FONT));
    Label locationTitleLabel =
        fToolkit.createLabel(fBackupLocationTable,
            Messages.getString("AbstractBackupNotificationPage.FileBackupPageLocation"), //$NON-NLS-1$
            SWT.NONE);
    locationTitleLabel.setFont(JFaceResources.getFontRegistry().getBold(
        JFaceResources.DEFAULT_FONT));

    /*
     * Add Table Entries
     */
    for (IAgentJob agentJob : findCQConnectorOfferingJobs()) {
      IProfile profile = agentJob.getAssociatedProfile();
      String profileId = profile.getProfileId();
      IPath path = new Path(profile.getInstallLocation());
      String timestamp = profile.getData(USER_BACKUP_CONFIG_TIMESTAMP_PROPERTY);
      // For example, an install location of /opt/conn gives /opt/conn/backup-config- followed by
      // the stored timestamp, and toOSString turns it into the platform's separators.
      path = path.append("/" + fBackupConfigDirPrefix + timestamp); //$NON-NLS-1$
      String location = path.toOSString();
      fToolkit.createLabel(fBackupLocationTable, profileId, SWT.NONE);
      // Read-only text instead of a label lets the user select and copy the path.
      Text locationText = fToolkit.createText(fBackupLocationTable, location, SWT.READ_ONLY);
      locationText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    }
  }

  public abstract String getNotificationText();

  public abstract String getBackupActionText();

  /**
   * Reads the job array that the initialization data adapts to and keeps the jobs for the
   * connector offering; with no array the list comes back empty, not null.
   */
  protected List<IAgentJob> findCQConnectorOfferingJobs() {
    ArrayList<IAgentJob> jobsList = new ArrayList<IAgentJob>();
    IAdaptable initializationData = getInitializationData();
    IAgentJob[] jobs = (IAgentJob[]) initializationData.getAdapter(IAgentJob[].class);
    if (jobs != null) {

      for (int i = 0; i < jobs.length; i++) {
        IAgentJob agentJob = jobs[i];
        IOffering offering = agentJob.getOffering();
        // A job with a null offering is skipped, because the check below returns false for it.
        if (isCQConnectorOffering(offering)) {
          jobsList.add(agentJob);
        }
      }
      return jobsList;
    } else {
      return jobsList;
    }

  }

  /**
   * The match is an exact comparison of the offering identity's id with the connector id.
   */
  protected boolean isCQConnectorOffering(IOffering offering) {
    if (offering != null
        && offering.getIdentity().getId().equals(CQ_CONNECTOR_OFFERING_ID)) {
      return true;
    } else {
      return false;
    }
  }

}
