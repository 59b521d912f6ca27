/*
 * Wizard page for configuring an import from an archive file. It places archive file options on
 * the page and adds a statistics area only when createStatisticsGroup returns one. The page reads
 * and writes through the ImportConfiguration it is given.
 */
package com.ibm.team.scm.client.importz.internal.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Composite;

public class ConfigureArchiveFileImportPage extends AbstractImportWizardPage {

    private final ImportConfiguration configuration;
	boolean okToShowError;

    public ConfigureArchiveFileImportPage(String pageName, String title, ImageDescriptor titleImage, ImportConfiguration configuration) {
        super(pageName, title, titleImage);
        this.configuration = configuration;
    }

    @Override
    protected void createPageAreas(Composite composite) {
        ArchiveFileOptions archiveFileGroup = new ArchiveFileOptions(composite, this.configuration);
        addArea(archiveFileGroup);

        StatisticsArea statisticsGroup = createStatisticsGroup(composite, this.configuration);
        // The statistics area is optional, so a null result leaves it off the page.
        if (statisticsGroup != null) {
            addArea(statisticsGroup);
        }
    }

    /**
     * Returns null here, so no statistics area appears unless a subclass overrides this to build
     * one from the composite and configuration.
     */
    protected StatisticsArea createStatisticsGroup(Composite composite, ImportConfiguration configuration) {
        return null;
    }

    @Override
    protected ImportConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    protected String getHelpContextId() {
    	return "com.ibm.team.scm.client.importz.archiveFilePage"; //$NON-NLS-1$
    }
}
