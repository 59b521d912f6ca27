/*
 * Wizard page for the import input settings. It adds folder mapping options when
 * isIncludeFolderMappingOptions allows, then import target options and archive file options, all
 * sharing one ImportConfiguration. Moving to the next page needs both the base check and import
 * into a workspace. updateEnablements turns every area on or off from isArchiveFile before the
 * base class runs its own enablement pass.
 */
package com.ibm.team.scm.client.importz.internal.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.widgets.Composite;

public class ConfigureImportInputPage extends AbstractImportWizardPage implements IPropertyChangeListener {

    private final ImportConfiguration configuration;

    protected ConfigureImportInputPage(String pageName, String title, ImageDescriptor titleImage, ImportConfiguration configuration) {
        super(pageName, title, titleImage);
        this.configuration = configuration;
    }

    @Override
    protected void createPageAreas(Composite composite) {
    	if (isIncludeFolderMappingOptions()) {
			FolderMappingOptions folderMappingOptions = new FolderMappingOptions(composite, this.configuration);
			addArea(folderMappingOptions);
		}

        ImportTargetOptions targetOptions = new ImportTargetOptions(composite, this.configuration);
        addArea(targetOptions);

        ArchiveFileOptions fileOptions = new ArchiveFileOptions(composite, this.configuration);
        addArea(fileOptions);
    }

	/**
	 * Returns true here, so folder mapping options are included unless a subclass overrides this.
	 */
	protected boolean isIncludeFolderMappingOptions() {
		return true;
	}

    @Override
    public boolean canFlipToNextPage() {
        // Both conditions must hold: for example, with import into workspace off, the page blocks
        // Next even when the base page allows it.
        if (super.canFlipToNextPage()) {
            if(configuration.isImportIntoWorkspace()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected ImportConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * False here, so updateEnablements enables every area.
     */
    protected boolean isArchiveFile() {
        return false;
    }

	@Override
	protected String getHelpContextId() {
		return "com.ibm.team.scm.client.importz.configureImportPage"; //$NON-NLS-1$
	}

    @Override
    public void updateEnablements() {
        for (AbstractOptionsArea options : getAreas()) {
            // Each area gets the same flag, so all of them are enabled or disabled together.
            options.setEnabled(!isArchiveFile());
        }

        super.updateEnablements();
    }
}
