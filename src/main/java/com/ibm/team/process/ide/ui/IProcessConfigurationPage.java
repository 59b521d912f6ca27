package com.ibm.team.process.ide.ui;

import java.util.List;

/**
 * Configuration page that exposes its current aspect editor and can
 * select and reveal an aspect construct.
 * 
 */
public interface IProcessConfigurationPage {
    
    /**
     * Returns the editor of the aspect currently shown on this page.
     */
    ProcessAspectEditor getCurrentAspectEditor();

    /**
     * when navigating to a specific aspect construct, use this method to
     * select the aspect and then navigate to the aspect construct identified
     * after reaching that aspect 
     * @param constructLocations references identifying a location in an aspect to select
     */
    void selectAndRevealAspect(List constructLocations);
}
