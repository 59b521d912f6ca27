/*
 * Adds a revision options area below the inherited processing areas. Initialization and enablement
 * go to the superclass first and then to the revision area, which is enabled only while the
 * configuration imports into the workspace. The area is not passed to addArea, so initControls
 * forwards to it explicitly.
 */
package com.ibm.team.scm.client.importz.svn.internal.ui;

import com.ibm.team.scm.client.importz.internal.ui.ConfigureImportProcessingPage;
import com.ibm.team.scm.client.importz.internal.ui.ImportConfiguration;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Composite;

public class SVNConfigureImportProcessingPage extends ConfigureImportProcessingPage {

	private RevisionOptionsArea revisionOptions;

	public SVNConfigureImportProcessingPage(String pageName, String title, ImageDescriptor titleImage,
			ImportConfiguration configuration) {
		super(pageName, title, titleImage, configuration);
	}

	protected void createPageAreas(Composite composite) {
		super.createPageAreas(composite);
		// The area is created after the inherited areas, so it is laid out beneath them in the
		// same composite.
		revisionOptions = new RevisionOptionsArea(composite, getConfiguration());
	}

	protected void initControls() {
		super.initControls();
		revisionOptions.initControls();
	}

	public void updateEnablements() {
		super.updateEnablements();
		revisionOptions.setEnabled(getConfiguration().isImportIntoWorkspace());
	}
}
