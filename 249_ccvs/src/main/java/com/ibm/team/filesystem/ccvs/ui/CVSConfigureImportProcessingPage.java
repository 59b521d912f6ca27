/*
 * Wizard page that adds CVS history choices to the shared import processing settings.
 * createPageAreas adds a HistoryOptionsArea unless the imported tag is a version tag.
 * updateEnablements then enables that area only while the configuration imports into the
 * workspace, and it sets page completion from the area's own check.
 */
package com.ibm.team.filesystem.ccvs.ui;

import com.ibm.team.scm.client.importz.internal.ui.ConfigureImportProcessingPage;
import com.ibm.team.scm.client.importz.internal.ui.ImportConfiguration;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.team.internal.ccvs.core.CVSTag;

public class CVSConfigureImportProcessingPage extends ConfigureImportProcessingPage {
    private HistoryOptionsArea historyOptions;
    private final CVSTag tag;
    
    protected CVSConfigureImportProcessingPage(String pageName, String title, ImageDescriptor titleImage, CVSTag tag,
            ImportConfiguration configuration) {
        super(pageName, title, titleImage, configuration);
        this.tag = tag;
    }
    
    @Override
    protected void createPageAreas(Composite composite) {
        super.createPageAreas(composite);

        //Show the history options unless a version tag is imported
        if (tag == null || tag.getType() != CVSTag.VERSION) {
            historyOptions = new HistoryOptionsArea(
                    composite, tag, getConfiguration());
            addArea(historyOptions);
        }
    }
    
    @Override
    public void updateEnablements() {
        super.updateEnablements();
        // This is the same condition as in createPageAreas, so historyOptions is set here only if
        // createPageAreas has already run.
        if (tag == null || tag.getType() != CVSTag.VERSION)
            historyOptions.setEnabled(getConfiguration().isImportIntoWorkspace());
        // A null area means a version tag is being imported, which needs no further input on this
        // page.
        setPageComplete(historyOptions == null || historyOptions.isComplete());
    }

}
