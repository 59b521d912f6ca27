/*
 * Wizard that imports the chosen CVS remote folders, optionally at a given tag, through the shared
 * import framework. It puts the folders into the import configuration under SELECTED_FOLDERS,
 * where HistoryOptionsArea reads them for its tag browser. It hands the tag to the processing
 * page, which decides whether history options appear, and builds the CVS import operation from the
 * same folders and configuration.
 */
package com.ibm.team.filesystem.ccvs.ui;

import com.ibm.team.filesystem.ccvs.internal.CVSImportMessages;
import com.ibm.team.filesystem.ccvs.ui.internal.CVSImportOperation;
import com.ibm.team.scm.client.importz.internal.ui.AbstractImportFromOtherWizard;
import com.ibm.team.scm.client.importz.internal.ui.ConfigureImportProcessingPage;
import com.ibm.team.scm.client.importz.internal.ui.ImportConfiguration;
import com.ibm.team.scm.client.importz.internal.ui.ImportOperation;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.team.internal.ccvs.core.CVSTag;
import org.eclipse.team.internal.ccvs.core.ICVSRemoteResource;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ImportFromCVSWizard extends AbstractImportFromOtherWizard {

    /**
     * Configuration property key that holds the ICVSRemoteResource array; HistoryOptionsArea casts
     * the value back to that type.
     */
    public static final String SELECTED_FOLDERS = "com.team.ibm.scm.client.importz.selectedFolders"; //$NON-NLS-1$
    
    private ICVSRemoteResource[] cvsResources;
    private final CVSTag tag;
    
    /**
     * cvsResources must not be null, because createConfiguration reads its length; tag may be
     * null.
     */
    public ImportFromCVSWizard(ICVSRemoteResource[] cvsResources, CVSTag tag) {
        this.cvsResources = cvsResources;
        this.tag = tag;
    }

    protected ImageDescriptor getBanner() {
        return AbstractUIPlugin.imageDescriptorFromPlugin(IConstants.PLUGIN_ID, IConstants.IMPORT_CVS_WIZBAN);
    }

    protected String getSourceRepositoryKind() {
        return CVSImportMessages.ImportFromCVSWizard_0; 
    }

    protected ImportConfiguration createConfiguration() {
        ImportConfiguration configuration = super.createConfiguration();
        configuration.setProperty(SELECTED_FOLDERS, cvsResources);
        // Exactly one folder marks a single-folder selection; zero folders, or two or more, do
        // not.
        configuration.setSingleFolderSelected(cvsResources.length == 1);
        return configuration;
    }

    protected ImportOperation createImportOperation() {
        return CVSImportOperation.createOperation(cvsResources, getConfiguration());
    }

    protected ConfigureImportProcessingPage createConfigureImportProcessingPage() {
    	ConfigureImportProcessingPage page = new CVSConfigureImportProcessingPage("CustomizeImportProcessingPage", //$NON-NLS-1$
				CVSImportMessages.ImportFromCVSWizard_2,  
				getBanner(), tag, getConfiguration());
		page.setDescription(CVSImportMessages.ImportFromCVSWizard_3);
		return page;
    }

}
