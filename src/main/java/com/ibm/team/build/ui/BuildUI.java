package com.ibm.team.build.ui;

import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildUISupport;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.ui.IWorkbenchPage;

/**
 * A singleton class providing service methods for build's UI-specific operations.
 */
public class BuildUI {

    // default instance
    private static final BuildUI fDefaultBuildUI = new BuildUI();
    
    /**
     * Returns an instance of the build UI
     * 
     * @return BuildUI
     */
    public static BuildUI getDefault() {
        // The same instance, created when the class loads, goes to every caller.
        return fDefaultBuildUI;
    }
    
    /**
     * Opens the specified build result in an editor.
     * 
     * @param buildResultHandle build result to be opened
     * @param teamRepository team repository from which to retrieve the build result
     * @param workbenchPage workbench page used to open the part, or null
     */
    public void open(final IBuildResultHandle buildResultHandle, final ITeamRepository teamRepository, final IWorkbenchPage workbenchPage) {
        // The handle and repository are checked before delegating; only workbenchPage may be null.
        ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle); //$NON-NLS-1$
        ValidationHelper.validateNotNull("teamRepository", teamRepository); //$NON-NLS-1$
        getBuildUISupport().open(buildResultHandle, teamRepository, workbenchPage);
    }
    
    /**
     * Returns the build ui support
     * 
     * @return BuildUISupport
     */
    protected BuildUISupport getBuildUISupport() {
        // Protected so a subclass can supply a different support object; by default all opening
        // goes through BuildUISupport.getDefault().
        return BuildUISupport.getDefault();
    }

}
