/*
 * Wizard page that hosts one SVNComponentArea for mapping repository paths to components and turns
 * that area's state into page completion and validation. The area exists only after
 * createPageAreas runs, so isComplete reports false before then. The page counts as complete when
 * mappings exist or when the area is set to prompt for mapping later. getComponentMappings returns
 * null in the prompt case or when no mappings are set, and otherwise returns the area's mappings.
 */
package com.ibm.team.scm.client.importz.svn.internal.ui;

import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.importz.internal.ui.AbstractImportWizardPage;
import com.ibm.team.scm.client.importz.internal.ui.ImportConfiguration;
import com.ibm.team.scm.client.importz.svn.internal.ISVN2ComponentPathMapping;
import com.ibm.team.scm.client.importz.svn.internal.SVNImportMessages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.widgets.Composite;

/**
 * Repository Path to Component mapping wizard page
 */
public class SVNComponentMappingPage extends AbstractImportWizardPage implements IPropertyChangeListener {
	private final ImportConfiguration configuration;
	private SVNComponentArea componentArea;
	
	protected SVNComponentMappingPage(String pageName, String title, ImageDescriptor titleImage,
			ImportConfiguration configuration) {
		super(pageName, title, titleImage);
		this.configuration = configuration;
	}

	protected ImportConfiguration getConfiguration() {
		return configuration;
	}
	
	protected void createPageAreas(Composite composite) {
		componentArea = new SVNComponentArea(composite, this, getConfiguration());
		addArea(componentArea);
	}
	
	public void updateEnablements() {
		if(isComplete()) {
			super.updateEnablements();
		} else {
			// When the page is incomplete, the superclass enablement update is skipped and the
			// page is only marked as not complete.
			setPageComplete(false);
		}
	}
	
	protected IStatus validatePageState() {
		if (!isComplete())
			return StatusUtil.newStatus(this, IStatus.ERROR, SVNImportMessages.SVNComponentMappingPage_0);
		
		// An error from the area beats the superclass status. A warning or info status from the
		// area is returned only when the superclass reports OK.
		IStatus componentAreaStatus = componentArea.validateState();
		if (componentAreaStatus.getSeverity() == IStatus.ERROR) {
			return componentAreaStatus;
		}
		
		IStatus statusFromSuper = super.validatePageState();
		if (!statusFromSuper.isOK()) {
			return statusFromSuper;
		}
		return componentAreaStatus;
	}

	public boolean isComplete() {
		if (componentArea == null || ((componentArea.getComponentMappings().isEmpty() && !componentArea.isPromptForMapping()))) {
			return false;
		}
		return true;
	}
	
	public ISVN2ComponentPathMapping getComponentMappings() {
		if (componentArea.isPromptForMapping() || componentArea.getComponentMappings().isEmpty()) {
			return null;
		}
		return componentArea.getComponentMappings();
	}
	
 	protected String getHelpContextId() {
		return "com.ibm.team.scm.client.importz.svn.enterFoldersPage"; //$NON-NLS-1$
	}
}
