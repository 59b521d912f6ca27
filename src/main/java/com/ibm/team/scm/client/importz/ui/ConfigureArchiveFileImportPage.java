package com.ibm.team.scm.client.importz.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The Configure archive file import page for the import wizard.
 */
public class ConfigureArchiveFileImportPage extends AbstractImportWizardPage {
	private ArchiveFileOptions archiveFileGroup;
	private final ImportConfiguration configuration;
	private StatisticsArea statisticsGroup;
	boolean okToShowError;

	private IPropertyChangeListener propertyChangeListener;

	/**
	 * @param pageName
	 *            Name of the page
	 * @param title
	 *            Title of the page
	 * @param titleImage
	 *            Image for the title
	 * @param configuration
	 *            The configuration info object to update server details on
	 */
	public ConfigureArchiveFileImportPage(String pageName, String title, ImageDescriptor titleImage,
			ImportConfiguration configuration) {
		super(pageName, title, titleImage);
		this.configuration = configuration;
	}

	/*
	 * @see org.eclipse.jface.dialogs.DialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	protected void createPageBody(Composite composite) {
		composite.setLayout(new GridLayout(1, false));
		archiveFileGroup = new ArchiveFileOptions(composite, configuration);
		// May be null, since the default hook returns none; both groups are created before either
		// is initialized.
		statisticsGroup = createStatisticsGroup(composite, configuration);
		archiveFileGroup.initControls();
		if (statisticsGroup != null) {
			statisticsGroup.initControls();
		}

		// Kept in a field so dispose can remove it from the configuration, which is shared with
		// the wizard and not owned by this page.
		propertyChangeListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				updateEnablements();
			}
		};
		configuration.addPropertyChangeListener(propertyChangeListener);
		// The listener only reacts to later changes, so enablement is computed once here from the
		// initial state.
		updateEnablements();
	}

	/**
	 * Creates a statistics area. May return <code>null</code>.
	 * 
	 * @param composite
	 *            Composite for the statistics area
	 * @param configuration
	 *            Configuration object to be used
	 */
	protected StatisticsArea createStatisticsGroup(Composite composite,
			ImportConfiguration configuration) {
		return null;
	}

	protected ImportConfiguration getConfiguration() {
		return configuration;
	}

	public void dispose() {
		super.dispose();
		// Without this, later configuration changes would call back into a disposed page.
		configuration.removePropertyChangeListener(propertyChangeListener);
	}

	protected String getHelpContextId() {
		return IHelpContextIds.HELP_CONTEXT_ARCHIVE_FILE_PAGE;
	}
}
