/*
 * Wizard page that collects the client provisioning pack's web content directory and the URL it is
 * served from, and stores both in the server profile's data. evalPageEntry decides whether the
 * page is shown: for an install when the provisioning feature is selected, for a modify when it is
 * selected but was not installed before; on a modify where it was already installed, and on
 * uninstall, the stored values are cleared instead. When shown, setVisible fills in defaults, and
 * when hidden it writes both fields to the profile. Each edit revalidates its own field, and
 * updateStatus merges the two statuses into the error message and page completion.
 */
package com.ibm.team.teamconcert.install.server.ui;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.ui.wizards.ISkippableWizardPage;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ClientProvisioningPage
        extends AbstractServerInstallWizardPage
{
    /**
     * Plugin id recorded in the error Status objects built by the validators.
     */
    private final static String PLUGIN_NAME                     = "com.ibm.team.teamconcert.install.server.ui"; //$NON-NLS-1$
    /**
     * Profile data keys written when the page is hidden and removed by clearUserDataProperties.
     */
    private final static String USER_CLIENT_PROVISIONING_PACK_SERVER_URL   = "user.JazzTeamServer.cppURL";  //$NON-NLS-1$
    private final static String USER_CLIENT_PROVISIONING_PACK_CONTENT_LOC  = "user.JazzTeamServer.cppLoc";  //$NON-NLS-1$
    
    private FormToolkit         fToolkit;
    private Form                fForm;
    private Section             fSection;
    private Text                fProvisioningPackContentLocation;
    private Text                fProvisioningPackServerURL;
    /**
     * The default last written into the location field; null until the first showing, and compared
     * with the field to tell whether the user changed it.
     */
    private String              fDefaultContentLocation;
    /**
     * Null until the first showing; the URL default is filled only once.
     */
    private String              fDefaultServerURL;
    /**
     * Both start OK so that the first updateStatus call, made after only the location has been
     * checked, reports just that field.
     */
    private IStatus             fContentLocationStatus = Status.OK_STATUS;
    private IStatus             fServerURLStatus = Status.OK_STATUS;

    /**
     * Constructor for ClientProvisioningPage.
     */
    public ClientProvisioningPage() {
        super(Messages.getString("ClientProvisioningPage.PageTitle")); //$NON-NLS-1$
    }

    public ClientProvisioningPage(String pageName) {
        super(pageName);
    }

    public ClientProvisioningPage(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
    }

    /**
     * Nothing to do here; the values were stored in the profile when the page was hidden.
     */
    public IStatus performFinish(IProgressMonitor monitor) {
        return Status.OK_STATUS;
    }

    /**
     * Creates the top level control for this dialog page under the given parent composite.
     * <p>
     * Implementations are responsible for ensuring that the created control can be accessed via
     * <code>getControl</code>
     * </p>
     * <p>
     * Note that the parent may be using a <code>FormLayout</code> as its layout manager, so layout
     * data for the created top level control may need to be a <code>FormData</code>.
     * </p>
     * 
     * @param parent
     *            the parent composite
     */
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.verticalSpacing = 30;
        layout.horizontalSpacing = 5;
        composite.setLayout(layout);

        // Content
        fToolkit = new FormToolkit(composite.getDisplay());
        fForm = fToolkit.createForm(composite);
        fForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        fForm.getBody().setLayout(new GridLayout());

        // Section - General
        fSection = fToolkit.createSection(fForm.getBody(), Section.DESCRIPTION | Section.EXPANDED | Section.TITLE_BAR);
        fSection.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fSection.descriptionVerticalSpacing = 10;
        fSection.clientVerticalSpacing = 20;

        fSection.setText(Messages.getString("ClientProvisioningPage.SectionTitle")); //$NON-NLS-1$
        fSection.setDescription(Messages.getString("ClientProvisioningPage.Description")); //$NON-NLS-1$
        Composite configurationComposite = fToolkit.createComposite(fSection);
        // Three columns: label, text field and browse button; the URL field spans the last two
        // since it has no button.
        configurationComposite.setLayout(new GridLayout(3, false));
        configurationComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label contentLocationLabel = fToolkit.createLabel(configurationComposite, Messages.getString("ClientProvisioningPage.WebContentLocationLabel"), SWT.WRAP); //$NON-NLS-1$
        contentLocationLabel.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));

        fProvisioningPackContentLocation = fToolkit.createText(configurationComposite, "", SWT.SINGLE | SWT.BORDER); //$NON-NLS-1$
        fProvisioningPackContentLocation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Every keystroke revalidates the location and refreshes the error message and completion.
        fProvisioningPackContentLocation.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                validateLocation();
            }

        });

        final Button browseButton = fToolkit.createButton(configurationComposite, Messages.getString("ClientProvisioningPage.BrowseButtonLabel"), SWT.NONE); //$NON-NLS-1$
        browseButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                DirectoryDialog dialog = new DirectoryDialog(browseButton.getShell());
                dialog.setText(Messages.getString("ClientProvisioningPage.BrowseDialogTitle")); //$NON-NLS-1$
                dialog.setMessage(Messages.getString("WarInstallLocationPage.DirectorySelectionDialogMessage")); //$NON-NLS-1$
                // Starts the dialog at the path currently typed in the field.
                String currentDirectory = fProvisioningPackContentLocation.getText();
                if (currentDirectory != null) {
                    dialog.setFilterPath(currentDirectory);
                }
                // A null result means the dialog was cancelled, and the field keeps its text.
                currentDirectory = dialog.open();
                if (currentDirectory != null) {
                    // Setting the text fires the modify listener, so validation runs before the
                    // wizard buttons are refreshed.
                    fProvisioningPackContentLocation.setText(currentDirectory);
                    getContainer().updateButtons();
                }
            }

        });

        Label urlLabel = fToolkit.createLabel(configurationComposite, Messages.getString("ClientProvisioningPage.ContentLocationURLLabel"), SWT.WRAP); //$NON-NLS-1$
        urlLabel.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));

        fProvisioningPackServerURL = fToolkit.createText(configurationComposite, "", SWT.SINGLE | SWT.BORDER); //$NON-NLS-1$
        GridData urlTextData = new GridData(GridData.FILL_HORIZONTAL);
        urlTextData.horizontalSpan = 2;
        fProvisioningPackServerURL.setLayoutData(urlTextData);
        fProvisioningPackServerURL.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                validateURL();
            }

        });

        fSection.setClient(configurationComposite);
        // Both fields are empty at this point, so the page starts with both errors and incomplete
        // until setVisible fills in the defaults.
        validateAll();
        setControl(composite);
    }

    /**
     * EVAL_STOP shows the page and EVAL_CONTINUE skips it; with no server-edition job the page is
     * skipped.
     */
    public ISkippableWizardPage.EvalStatus evalPageEntry() {
        ISkippableWizardPage.EvalStatus evalStatus = ISkippableWizardPage.EvalStatus.EVAL_CONTINUE;
    
        IAgentJob offeringJob = findServerEditionOfferingJob(getAgentJobs());
        if (offeringJob != null) {
            // Fresh install: the page is shown only when the provisioning feature is among the
            // selected features.
            if (offeringJob.isInstall()) { 
                // if we are installing for the first time
                IFeature[] selectedFeatures = offeringJob.getFeaturesArray();
                for (int i = 0; i < selectedFeatures.length; i++) {
                    if (CLIENT_PROVISIONING_PACK_FEATURE_ID.equals(selectedFeatures[i].getIdentity().getId()))
                        // only show the page if the feature is being installed
                        evalStatus = ISkippableWizardPage.EvalStatus.EVAL_STOP;
                }
                
            } else if (offeringJob.isModify()) {
                // Set when the profile already has the provisioning feature installed for this
                // offering.
                boolean previouslyInstalled = false;
                // see if CPP is there?
                IAgent agent = (IAgent) getInitializationData().getAdapter(IAgent.class);
                // The agent, like the jobs, is obtained by adapting the initialization data.
                IFeature[] installedFeatures = agent.getInstalledFeatures(offeringJob.getAssociatedProfile(), offeringJob.getOffering());
                for (int i = 0; i < installedFeatures.length; i++)
                    if (CLIENT_PROVISIONING_PACK_FEATURE_ID.equals(installedFeatures[i].getIdentity().getId()))
                        previouslyInstalled = true;
                
                IFeature[] selectedFeatures = offeringJob.getFeaturesArray();
                for (int i = 0; i < selectedFeatures.length; i++) {
                    if (CLIENT_PROVISIONING_PACK_FEATURE_ID.equals(selectedFeatures[i].getIdentity().getId())) {
                        // CPP is included in our list of features to install
                        if (!previouslyInstalled) {
                            // CPP previously was not installed so show the page
                            evalStatus = ISkippableWizardPage.EvalStatus.EVAL_STOP;
                        }
                        // Only the first matching selected feature needs checking.
                        break;
                    }
                }
                
                // The page stops only when the feature was not installed before, so this runs for
                // every modify where it was already installed, whether or not it is still
                // selected.
                if (previouslyInstalled && evalStatus.equals(ISkippableWizardPage.EvalStatus.EVAL_CONTINUE)) {
                    // CPP previously was installed but is no longer in the list of features to install
                    clearUserDataProperties();
                }
            } else if (offeringJob.isUninstall()) {
                // Uninstalling the offering drops both stored values.
                clearUserDataProperties();
            }
        }
        
        // A skipped page keeps the incomplete state left by creation-time validation unless it is
        // marked complete here.
        if (evalStatus.equals(ISkippableWizardPage.EvalStatus.EVAL_CONTINUE)) {
            setPageComplete(true);
        }
        
        return evalStatus;
    }

    public void setVisible(boolean visible) {
        if (visible) {
            // The field is replaced on the first showing, or when it still holds the old default
            // and the default has changed. Example: the first showing sets the Tomcat path; if
            // Tomcat is later deselected the default becomes "", and an unedited field is cleared,
            // while a path the user typed is kept.
            String defaultContentLocation = getDefaultContentLocation();
            String currentContentLocation = fProvisioningPackContentLocation.getText();
            if ((fDefaultContentLocation == null) || (currentContentLocation.equals(fDefaultContentLocation) && !defaultContentLocation.equals(fDefaultContentLocation))) {
                fDefaultContentLocation = defaultContentLocation;
                fProvisioningPackContentLocation.setText(fDefaultContentLocation);
            }
            // The URL default is set once, so later showings never overwrite a user's edit.
            if (fDefaultServerURL == null) {
                fDefaultServerURL = getDefaultServerURL();
                fProvisioningPackServerURL.setText(fDefaultServerURL);
            }
        } else {
            // Stores the fields as they stand, valid or not, each time the page is hidden.
            setUserDataProperties(fProvisioningPackContentLocation.getText(), fProvisioningPackServerURL.getText());
        }
        super.setVisible(visible);
    }

    /**
     * Relies on getAssociatedProfile finding a server-edition job.
     */
    private void setUserDataProperties(String contentLocation, String serverURL){
        IProfile profile = getAssociatedProfile();
        profile.setData(USER_CLIENT_PROVISIONING_PACK_CONTENT_LOC, contentLocation);
        profile.setData(USER_CLIENT_PROVISIONING_PACK_SERVER_URL, serverURL);
    }
    
    /**
     * Empty unless Tomcat is selected, and an empty path fails validateLocation, so the user must
     * then enter one. Example: install location /opt/ccm gives
     * /opt/ccm/server/tomcat/webapps/ROOT/install-repository.
     */
    protected String getDefaultContentLocation() {
        String defaultLocation = ""; //$NON-NLS-1$
        if (hasTomcatFeature()) {
            IProfile profile = getAssociatedProfile();
            Path contentLocation = new Path(profile.getInstallLocation());
            defaultLocation = contentLocation.append("/server/tomcat/webapps/ROOT/install-repository").toOSString(); //$NON-NLS-1$
        }
        return defaultLocation;
    }

    /**
     * Only install and modify jobs can carry selected features here; an uninstall or no job gives
     * false.
     */
    private boolean hasTomcatFeature() {
        IAgentJob offeringJob = findServerEditionOfferingJob(getAgentJobs());
        if (offeringJob != null && (offeringJob.isInstall() || offeringJob.isModify())) {
            IFeature[] selectedFeatures = offeringJob.getFeaturesArray();
            for (int i = 0; i < selectedFeatures.length; i++) {
                if (TOMCAT_APPSERVER_FEATURE_ID.equals(selectedFeatures[i].getIdentity().getId()))
                    return true;
            }
        } 
        
        return false;
    }
 
    /**
     * A fixed default that subclasses may override.
     */
    protected String getDefaultServerURL() {
        return "https://localhost:9443/install-repository"; //$NON-NLS-1$
    }

    protected void validateAll() {
        validateLocation();
        validateURL();
    }

    protected void validateLocation() {
        String location = fProvisioningPackContentLocation.getText();

        // The location must be non-blank, syntactically valid and absolute: "/srv/cpp" passes on
        // Unix, while "cpp/content" fails the absolute check.
        if (location != null && !location.trim().equals("") && Path.ROOT.isValidPath(location) && new Path(location).isAbsolute()) { //$NON-NLS-1$
            fContentLocationStatus = Status.OK_STATUS;
            updateStatus();
        } else {
            fContentLocationStatus = new Status(IStatus.ERROR, PLUGIN_NAME, "You must specify a valid web content location for the client provisioning pack"); //$NON-NLS-1$
            updateStatus();
        }
    }
 
    protected void validateURL() {
        String location = fProvisioningPackServerURL.getText();

        if (location != null && !location.trim().equals("") && ((location.startsWith("http://") || location.startsWith("https://")))) { //$NON-NLS-1$ 
            fServerURLStatus = Status.OK_STATUS;
            updateStatus();
        } else {
            fServerURLStatus = new Status(IStatus.ERROR, PLUGIN_NAME, "You must specify a valid http(s) address corresponding to the web content location for the client provisioning pack"); //$NON-NLS-1$
            updateStatus();
        }
    }

    /**
     * Removes both stored values from the server profile.
     */
    private void clearUserDataProperties() {
           IProfile profile = getAssociatedProfile();
           profile.removeUserData(USER_CLIENT_PROVISIONING_PACK_SERVER_URL);
           profile.removeUserData(USER_CLIENT_PROVISIONING_PACK_CONTENT_LOC);    
    }
    
    /**
     * Both must be OK for the page to complete; otherwise the messages are joined, location first,
     * with a newline between them when both fail.
     */
    private void updateStatus() {
        if (fContentLocationStatus.isOK() && fServerURLStatus.isOK()) {
            setErrorMessage(null);
            setPageComplete(true);            
        } else { 
            StringBuffer statusMessage = new StringBuffer();
            if (!fContentLocationStatus.isOK()) {
                statusMessage.append(fContentLocationStatus.getMessage());
            }
            
            if (!fServerURLStatus.isOK()) {
                if (!fContentLocationStatus.isOK()) {
                    statusMessage.append('\n');
                }
                 statusMessage.append(fServerURLStatus.getMessage());
            }
            // reportError does nothing if this exact message is already shown.
            reportError(statusMessage.toString());
        }
    }

}
