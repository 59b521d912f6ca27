package com.ibm.team.install.jfs.app.appserver.panel;

import com.ibm.cic.agent.core.api.IAgentJob;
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
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Page to specify the installation location for WAR files.
 */
public class WarInstallLocationPage extends CustomPanel {

	private FormToolkit fToolkit;

	private Form fForm;

	private Section fSection;

	private Label fLocationLabel;

	private Text fLocationText;

	private String fDefaultLocation;

	private Button fBrowseButton;

	private boolean pageComplete;

	private static final String LOCATION_DESCRIPTION = Messages.getString("WarInstallLocationPage.LocationDescription"); //$NON-NLS-1$

	private static final String TOMCAT_FEATURE_ID = "com.ibm.team.install.jfs.offering.feature.id.tomcat"; //$NON-NLS-1$
	
	private static final String USER_LOCATION_PROPERTY = "user.JazzFoundationServer.NoAppServer.WebApps.InstallLocation";
	
	private static final String DOC_URL_PROFILE_ID = "user.com.ibm.team.install.jfs.doc-url.post-install-config";
	
	private static final String DOC_URL_BASE = "http://help.example/infocenter/clmhelp/v3r0m1/index.jsp";
	
	private static final String DOC_URL_DEFAULT = DOC_URL_BASE + "?topic=/com.ibm.jazz.install.doc/topics/c_deploying_was.html";
	/**
	 * Offering property that indicates that application server specific options should be displayed
	 */
	public static final String OFFERING_AFFECTS_APPSERVER = "com.ibm.team.install.jfs.appserver-options"; //$NON-NLS-1$

	/**
	 * Creates a new instance of this panel.
	 */
	public WarInstallLocationPage() {
		// give the panel a name: the PageTitle property from messages.properties
		super(Messages.getString("WarInstallLocationPage.PageTitle")); //$NON-NLS-1$
		// specify the description of the panel: the PageName property from messages.properties
		// This description appears as navigation link in the TOC
		super.setDescription(Messages.getString("WarInstallLocationPage.PageName")); //$NON-NLS-1$;
	}

	/**
	 * Creates a new instance of this panel
	 * 
	 * @param panelId - The unique panel id used for referencing this panel
	 */
	public WarInstallLocationPage(String panelId) {
		// Unlike the no-argument constructor, no description is set here.
		super(panelId);
	}

	/**
	 * Creates the control embedded in the install wizard. You should always create an SWT composite to display your user interface
	 * in createControl.
	 * 
	 * @param parent - parent composite that hosts the components of the panel
	 * 
	 * @see org.eclipse.jface.wizard.IWizardPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {

		// The toolkit comes from the IAgentUI adapter of the initialization data; this method
		// assumes that adapter is present.
		IAdaptable adaptable = getInitializationData();
		IAgentUI agentUI = (IAgentUI) adaptable.getAdapter(IAgentUI.class);
		fToolkit = agentUI.getFormToolkit();

		Composite composite = fToolkit.createComposite(parent, SWT.NONE);

		GridLayout compositeLayout = new GridLayout();
		compositeLayout.verticalSpacing = 10;
		compositeLayout.horizontalSpacing = 5;
		composite.setLayout(compositeLayout);

		fForm = fToolkit.createForm(composite);
		fForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		fForm.getBody().setLayout(new GridLayout());

		fSection = fToolkit.createSection(fForm.getBody(), Section.EXPANDED | Section.TITLE_BAR | Section.DESCRIPTION);
		fSection.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fSection.descriptionVerticalSpacing = 10;
		fSection.clientVerticalSpacing = 20;
		fSection.setText(Messages.getString("WarInstallLocationPage.DeploymentLocationSectionHeader")); //$NON-NLS-1$
		fSection.setDescription(LOCATION_DESCRIPTION);
		
		Composite locationComposite = fToolkit.createComposite(fSection);
		// Three columns, filled in creation order: label, location text, Browse button.
		locationComposite.setLayout(new GridLayout(3, false));
		locationComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		GridData data = new GridData();
		data.horizontalAlignment = SWT.FILL;
		data.horizontalSpan = 3;
		locationComposite.setLayout(new GridLayout(3, false));
		locationComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		fLocationLabel = fToolkit.createLabel(locationComposite, Messages.getString("WarInstallLocationPage.LocationLabel"), SWT.WRAP); //$NON-NLS-1$
		data = new GridData(GridData.END, GridData.CENTER, false, false);
		fLocationLabel.setLayoutData(data);

		fLocationText = fToolkit.createText(locationComposite, "", SWT.SINGLE | SWT.BORDER); //$NON-NLS-1$
		fLocationText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Every edit revalidates, including setText calls from Browse and setVisible.
		fLocationText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateLocation();
			}
		});

		fBrowseButton = fToolkit.createButton(locationComposite, Messages.getString("WarInstallLocationPage.BrowseButtonLabel"), SWT.NONE); //$NON-NLS-1$

		fBrowseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(fBrowseButton.getShell());
				dialog.setText(Messages.getString("WarInstallLocationPage.BrowseDialogTitle")); //$NON-NLS-1$
				dialog.setMessage(Messages.getString("WarInstallLocationPage.DirectorySelectionDialogMessage")); //$NON-NLS-1$
				String currentDirectory = fLocationText.getText();
				// Seed the dialog with the current text so it opens at the typed or default
				// directory.
				if (currentDirectory != null) {
					dialog.setFilterPath(currentDirectory);
				}
				// open() returns null on cancel, which leaves the text unchanged.
				currentDirectory = dialog.open();
				if (currentDirectory != null) {
					fLocationText.setText(currentDirectory);
					// setText has already triggered validateLocation; this refreshes the wizard
					// buttons to match.
					getContainer().updateButtons();
				}
			}
		});
		
		Link link = new Link(fForm.getBody(), SWT.NONE);
		link.setText(Messages.getString("WarInstallLocationPage.InformationLinkText"));
		link.addListener (SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				String url = getDocumentationUrl();
				showURL(url);
			}
		});

		fSection.setClient(locationComposite);

		// The field starts empty, so the page begins incomplete with the error shown until
		// setVisible fills in the default.
		validateLocation();
	
		setControl(composite);
	}
	
	/**
	 * Fills in the default the first time the page is shown, and later only while the user has not
	 * edited it. Example: install location /opt/a gives /opt/a/server/webapps. If the profile
	 * location becomes /opt/b and the text still reads the old default, the text becomes
	 * /opt/b/server/webapps; a typed path is kept.
	 */
	@Override
	public void setVisible (boolean visible) {
		if ( visible ) {
			// crude way of knowing if the directories have changed and we need to update fLocationText.
			// if we were on another panel, then getDefaultLoaction will use the new profile location,
			// thus returning a different default location than that stored in fDefaultLocation. 
			String defaultLocation = getDefaultLocation();
			
			// store user's location
			String currentLocation = fLocationText.getText();
			
			// if user's location is same as the first recorded default, then we update it unless
			// default should no longer be the same as the previous default location.
			if ( fDefaultLocation == null || 
					currentLocation.equals(fDefaultLocation) && !defaultLocation.equals(fDefaultLocation) ) {
				
				// && binds tighter than ||, so the first visit always sets the default and later
				// visits need both conditions.
				fDefaultLocation = defaultLocation;
				fLocationText.setText(fDefaultLocation);
			}
		}
	}

	/**
	 * Obtains default value that should be used for the WAR web app location
	 * @return String - default value
	 */
	public String getDefaultLocation() {
		// Without an applicable job there is no profile location, so the default is empty and
		// fails validation.
		IAgentJob agentJob = getAgentJob();
		if (agentJob == null) {
			return ""; //$NON-NLS-1$
		}
		IProfile profile = agentJob.getAssociatedProfile();
		Path location = new Path(profile.getInstallLocation());
		// E.g. /opt/jazz becomes /opt/jazz/server/webapps; toOSString converts the separators to
		// the platform's form.
		return location.append("/server/webapps").toOSString(); //$NON-NLS-1$
	}

	/**
	 * Side effect: each call while the page is complete writes the current text into the profile,
	 * so the profile follows the last accepted value.
	 */
	public boolean isPageComplete() {
		if ( pageComplete ) {
			setUserLocationProfileProperty(fLocationText.getText());
			return true;
		}
		return false;
	}
	
	/**
	 * Should this panel be skipped?
	 */
	public boolean shouldSkip() {
		// Skipped when no job applies, when the job is neither install nor modify, or when the
		// Tomcat feature is selected.
		IAgentJob agentJob = getAgentJob();
		if (agentJob == null || (!agentJob.isInstall() && !agentJob.isModify())) {
			return true;
		}
		return isTomcatFeatureSelected(agentJob);
	}

	/**
	 * Panel finish activity; nothing needs to be done here.
	 */
	public IStatus performFinish(IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	private boolean isTomcatFeatureSelected(IAgentJob agentJob) {
		IFeature[] featuresArray = agentJob.getFeaturesArray();
		// Null entries are skipped, and only an exact id match counts.
		for (IFeature feature : featuresArray) {
			if (feature != null) {
				String featureId = feature.getIdentity().getId();
				if (TOMCAT_FEATURE_ID.equals(featureId)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Get the first applicable agent job for this panel */
	private IAgentJob getAgentJob() {
		// Returns the first job that has a profile and an offering marked for app server options.
		// Returns null if the adapter yields nothing or no job qualifies.
		IAgentJob[] agentJobs = (IAgentJob[])getInitializationData().getAdapter(IAgentJob[].class);
		if (agentJobs == null) {
			return null;
		}
		for (int i = 0; i < agentJobs.length; i++) {
			IAgentJob agentJob = agentJobs[i];
			IProfile associatedProfile = agentJob.getAssociatedProfile();
			if (associatedProfile != null && isApplicableOffering(agentJob)) {
				return agentJob;
			}
		}
		return null;
	}
	
	/** Is this agent job applicable for this panel? */
	private boolean isApplicableOffering(IAgentJob agentJob) {
		// Only the exact string "true" makes the offering applicable; a missing property or any
		// other value does not.
		IOffering offering = agentJob.getOffering();
		if (offering == null) {
			return false;
		}
		// application server node
		return "true".equals(offering.getProperty(OFFERING_AFFECTS_APPSERVER)); //$NON-NLS-1$
	}

	/** Open a URL, which invokes a default web browser. */
	private void showURL(String urlName) {
		URL url;
		try {
			url = new URL(urlName);
		} catch (MalformedURLException e1) {
			// A malformed URL is dropped without opening anything.
			return;
		}
		try {
			// Try the system handler first and fall back to the workbench external browser only if
			// it reports failure; a PartInitException is ignored.
			boolean canOpenEditor = Program.launch(urlName);
			if (!canOpenEditor) {
				PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(url);
			}
		} catch (PartInitException pe) {
		}
	}
	
	/**
	 * Saves the user location defined at the panel in the profile
	 * @param propValue - Location to be saved
	 */
	protected void setUserLocationProfileProperty(String propValue) {
		IAgentJob agentJob = getAgentJob();
		if (agentJob != null) {
			IProfile profile = agentJob.getAssociatedProfile();
			if (profile != null) {
				// Nothing is saved when there is no applicable job or profile.
				profile.setData(USER_LOCATION_PROPERTY, propValue);
			}
		}
	}
	
	private String getDocumentationUrl() {

		return DOC_URL_DEFAULT;
	}
	
	protected void validateLocation() {
		String location = fLocationText.getText();
		// Whitespace-only input counts as empty.
		if (location == null || location.trim().equals("")) { //$NON-NLS-1$
			pageComplete = false;
			setPageComplete(false);
			setErrorMessage(Messages.getString("WarInstallLocationPage.NoLocationSpecifiedErrorMessage")); //$NON-NLS-1$
			return;
		}
		// pageComplete mirrors the wizard flag so isPageComplete can decide without revalidating.
		pageComplete = true;
		setPageComplete(true);
		setErrorMessage(null);
	}
	
}
