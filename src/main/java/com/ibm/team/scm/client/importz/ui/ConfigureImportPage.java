/*
 * Builds a configuration page with import target, archive file, baseline and encoding groups, all
 * bound to one shared ImportConfiguration. The page recomputes which groups are enabled whenever
 * the configuration fires a property change or the encoding editor reports one. Validation fails
 * while the encoding is invalid. The next page is reachable only when importing into the
 * workspace, and storeValues persists the encoding choice.
 */
package com.ibm.team.scm.client.importz.ui;

import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.importz.internal.SCMImportMessages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The configure import page for the import wizard.
 */
public class ConfigureImportPage extends AbstractImportWizardPage implements IPropertyChangeListener {
	private ArchiveFileOptions fileOptions;
	private ImportTargetOptions targetOptions;
	private ImportConfiguration configuration;
	private BaselineOptions baselineOptions;
	private ImportEncodingFieldEditor encodingOptions;

	/**
	 * Create an new configure page.
	 * 
	 * @param pageName
	 *            Name of the page
	 * @param title
	 *            Title of the page
	 * @param titleImage
	 *            Image for the title
	 * @param configuration
	 *            The configuration info object to update server details on
	 */
	public ConfigureImportPage(String pageName, String title, ImageDescriptor titleImage,
			ImportConfiguration configuration) {
		super(pageName, title, titleImage);
		this.configuration = configuration;
	}

	/*
	 * @see org.eclipse.jface.dialogs.DialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	protected void createPageBody(Composite composite) {
		composite.setLayout(new GridLayout(1, false));
		// The groups must exist before initControls, which dereferences all four of them.
		createGroups(composite);
		initControls();
	}

	protected void createGroups(Composite composite) {
		targetOptions = new ImportTargetOptions(composite, configuration);
		fileOptions = new ArchiveFileOptions(composite, configuration);
		baselineOptions = new BaselineOptions(composite, configuration);
		encodingOptions = new ImportEncodingFieldEditor(composite, configuration);
		encodingOptions.setPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				updateEnablements();
			}
		});
	}

	protected void initControls() {
		targetOptions.initControls();
		fileOptions.initControls();
		baselineOptions.initControls();
		encodingOptions.load();

		// The listener is registered only after the controls are loaded and is removed again in
		// dispose.
		configuration.addPropertyChangeListener(this);
		updateEnablements();
	}

	protected IStatus validatePageState() {
		// The encoding is checked before the superclass rules, so an invalid encoding is the error
		// reported first.
		if (!encodingOptions.isValid()) {
			return StatusUtil.newStatus(this, IStatus.ERROR, SCMImportMessages.ConfigureImportPage_0);
		}
		return super.validatePageState();
	}

	public boolean canFlipToNextPage() {
		if (super.canFlipToNextPage() && configuration.isImportIntoWorkspace()) {
			return true;
		}
		return false;
	}

	public void propertyChange(PropertyChangeEvent event) {
		updateEnablements();
	}

	protected ImportConfiguration getConfiguration() {
		return configuration;
	}

	public void updateEnablements() {
		// isArchiveFile returns false here, so the target and file groups stay enabled unless a
		// subclass overrides it.
		targetOptions.setEnabled(!isArchiveFile());
		fileOptions.setEnabled(!isArchiveFile());
		// The baseline and encoding groups are usable only when the import goes into the
		// workspace.
		baselineOptions.setEnabled(getConfiguration().isImportIntoWorkspace());
		encodingOptions.setEnabled(getConfiguration().isImportIntoWorkspace(), null);
		super.updateEnablements();
	}

	protected boolean isArchiveFile() {
		return false;
	}

	public void dispose() {
		super.dispose();
		getConfiguration().removePropertyChangeListener(this);
	}

	public void storeValues() {
		// Only the encoding editor persists anything; the other groups write straight into the
		// configuration.
		encodingOptions.store();
	}

	protected String getHelpContextId() {
		return IHelpContextIds.HELP_CONTEXT_CONFIGURE_IMPORT_PAGE;
	}
}
