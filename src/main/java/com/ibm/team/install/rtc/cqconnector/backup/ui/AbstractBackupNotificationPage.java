package com.ibm.team.install.rtc.cqconnector.backup.ui;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.ui.api.IAgentUI;
import com.ibm.cic.agent.ui.extensions.CustomPanel;
import com.ibm.cic.common.core.model.IOffering;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Base page that reports where files were backed up. Subclasses supply the wording, and the table
 * lists one row per profile touched by a job for the CQ connector offering.
 */
public abstract class AbstractBackupNotificationPage extends CustomPanel {

    private FormToolkit fToolkit;
    private Composite fFormBody;
    private Composite fBackupLocationTable;
    
    // user data property id holding the timestamp used to name
    // the folder that files were backed up to.
    private static final String USER_BACKUP_CONFIG_TIMESTAMP_PROPERTY = "user.com.ibm.team.install.prereq.timestamp"; //$NON-NLS-1$
    /**
     * Compared exactly, case included, against each job's offering id.
     */
    private static final String CQ_CONNECTOR_OFFERING_ID = "com.ibm.team.install.rtc.cqconnector"; //$NON-NLS-1$

    public AbstractBackupNotificationPage() {
        super(Messages.getString("AbstractBackupNotificationPage.FileBackupPageTitle")); //$NON-NLS-1$
    }

    public AbstractBackupNotificationPage(String pageName) {
        super(pageName);
    }

    /**
     * The page only informs, so finishing has no work to do.
     */
    public IStatus performFinish(IProgressMonitor monitor) {
        return Status.OK_STATUS;
    }

    /**
     * Form that explains the jobs and profile that have
     * attempted a backup and where the backup is located.
     */
    @Override
    public void createControl(Composite parent) {

        IAdaptable adaptable = getInitializationData();
        IAgentUI iAgentUI = (IAgentUI) adaptable.getAdapter(IAgentUI.class);
        fToolkit = iAgentUI.getFormToolkit();
        Form form = fToolkit.createForm(parent);
        fFormBody = form.getBody();
        
        GridLayout layout = new GridLayout();
        layout.verticalSpacing = 5;
        layout.horizontalSpacing = 5;
        fFormBody.setLayout(layout);
        GridData gd = new GridData(GridData.GRAB_HORIZONTAL
                | GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL
                | GridData.GRAB_VERTICAL);
        fFormBody.setLayoutData(gd);

        // Title label
        Label titleLabel = fToolkit.createLabel(fFormBody, Messages
                .getString("AbstractBackupNotificationPage.FileBackupPageHeadingLabel"), SWT.NONE); //$NON-NLS-1$
        // Title label font is bold
        titleLabel.setFont(JFaceResources.getFontRegistry().getBold(
                JFaceResources.DEFAULT_FONT));
        gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gd.verticalIndent = 5;
        titleLabel.setLayoutData(gd);

        // Backup location description text
        Label label = fToolkit.createLabel(fFormBody, getNotificationText(), SWT.WRAP);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = 200;
        gd.verticalIndent = 10;
        label.setLayoutData(gd);

        form.pack();
        setControl(form);
    }

    @Override
    public void setVisible(boolean visible) {
        // Regenerate the table each time the page is shown.
        if (visible) {
            // Uses fFormBody, so createControl must have run before the page is first shown.
            addBackupLocationTable();

            // Needed so the newly added table gets sized and placed; without it the new children
            // stay unlaid out.
            fFormBody.layout();

        }
        super.setVisible(visible);
    }

    /****************************************************************************
     * Profile id backup location table
     ***************************************************************************/
    private void addBackupLocationTable() {

        // Drop the previous table so repeated showings replace it instead of stacking copies.
        if (fBackupLocationTable != null) {
            fBackupLocationTable.dispose();
        }

        // Created last in the form body, so it always appears below the description label.
        fBackupLocationTable = new Composite(fFormBody, SWT.NONE);
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.horizontalSpacing = 12;
        gridLayout.marginTop = 12;
        fBackupLocationTable.setLayout(gridLayout);
        
        // 2 column headers - profile | backup location
        Label profileTitle = fToolkit.createLabel(fBackupLocationTable,
                Messages.getString("AbstractBackupNotificationPage.FileBackupPageProfile"), SWT.NONE);
        profileTitle.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        Label backupLocationLabel = fToolkit.createLabel(fBackupLocationTable, 
                Messages.getString("AbstractBackupNotificationPage.FileBackupPageLocation"), SWT.NONE);
        backupLocationLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        
        // Need to unique the table entries
        Set<IProfile> profileSet = new HashSet<IProfile>();
        
        // Several jobs can share one profile; the set keeps one row per profile.
        for (IAgentJob agentJob : findCQConnectorOfferingJobs()) {
        	IProfile profile = agentJob.getAssociatedProfile();
        	profileSet.add(profile);
        }        
        
        for (IProfile profile : profileSet) {
        	String profileId = profile.getProfileId();
        	IPath path = new Path(profile.getInstallLocation());
        	// If the property is unset, this is null and the folder name becomes
        	// "backup-config-null".
        	String timestamp = profile.getData(USER_BACKUP_CONFIG_TIMESTAMP_PROPERTY); 
        	// construct file path location
        	path = path.append("/backup-config-" + timestamp);
        	// Uses the platform's separators for display.
        	String location = path.toOSString();

        	// Two labels per profile fill exactly one row of the two-column grid; their order must
        	// match the headers.
        	fToolkit.createLabel(fBackupLocationTable, profileId, SWT.NONE);
        	fToolkit.createLabel(fBackupLocationTable, location, SWT.NONE);
        }     
        
    }

    /**
     * Returns the agent jobs for the cq connector offering.
     * 
     * @return the matching jobs, empty if there are none
     */
	protected List<IAgentJob> findCQConnectorOfferingJobs() {
		List<IAgentJob> jobsList = new ArrayList<IAgentJob>();
        IAdaptable initializationData = getInitializationData();
        IAgentJob[] jobs = (IAgentJob[]) initializationData
                .getAdapter(IAgentJob[].class);
        // Without a job array, the result is an empty list.
        if (jobs != null) {
            for (int i = 0; i < jobs.length; i++) {
                IAgentJob agentJob = jobs[i];
                IOffering offering = agentJob.getOffering();
                if (isCQConnectorOffering(offering)) {
                    jobsList.add(agentJob);
                }
            }
        }
		return jobsList;
	}
    
    /**
     * @return True if the job is for a cq connector offering.
     */
    protected boolean isCQConnectorOffering(IOffering offering) {
        if (offering != null) {
	        // Assumes every non-null offering has an identity with a non-null id.
	        if (offering.getIdentity().getId().equals(CQ_CONNECTOR_OFFERING_ID))
	            return true;            
        }
        return false;
    }

    /****************************************************************************
     * Abstract methods
     ***************************************************************************/

    /**
     * @return - fully localization supported string - text to be displayed as to why backups happened.
     */
    public abstract String getNotificationText();    
    
    /**
     * @return - return restricted to install/update wizard since backups are not being
     * done in uninstall.
     */
    public abstract String getBackupActionText(); 
    
    /**
     * Override of isPageComplete - since the backup notification
     * is just a notification, nothing needs to be done in order 
     * to enable the next or finish button.
     */
    public boolean isPageComplete() {        
        // Always true, so the page never blocks next or finish.
        return true;
    }    
    
    /**
     * The error must be non-null, since equals is called on it.
     */
    protected void reportError(String error) {

        // avoid unnecessary refresh if the error message has not changed
        if (error.equals(getErrorMessage()))
            return;

        setErrorMessage(error); 
        setPageComplete(false);       
    }
    
}
