/*
 * Holds the state shared by the export wizard and its pages: repository, container, and one
 * directory or archive destination; clear resets all four.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.team.process.common.IProcessContainer;

public class ExportProcessContainerContext extends AbstractWizardContext {

    public IProcessContainer fContainer;
    public String fDirectoryPath;
    public String fArchivePath;

    public ExportProcessContainerContext() {
        super();
    }

    @Override
    public void clear() {
        fTeamRepository = null;
        fContainer = null;
        fDirectoryPath = null;
        fArchivePath = null;
    }
    
}
