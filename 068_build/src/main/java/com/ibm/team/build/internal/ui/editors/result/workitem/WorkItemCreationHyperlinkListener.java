package com.ibm.team.build.internal.ui.editors.result.workitem;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.action.SubStatusLineManager;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkEvent;

/**
 * Creates a new work item and associates it with the build result.
 */
public class WorkItemCreationHyperlinkListener extends WorkItemHyperlinkListener {    
    
    /** Build result to associate work item with. */
    private IBuildResult fBuildResult;
    
    /** Project to create the work item in. */
    private IProjectAreaHandle fProjectAreaHandle;
    

    /**
     * Initializes the hyperlink listener.
     * 
     * @param teamRepository    The team repository.  Not used.
     * @param statusLineManager The status line manager.  If <code>null</code> the
     *     status line message will not be set.
     * @param buildResult       The build result.  Cannot be <code>null</code>.
     * @param projectAreaHandle The project in which to create the new work item.  Cannot be <code>null</code>.
     */
    public WorkItemCreationHyperlinkListener(ITeamRepository teamRepository, 
            SubStatusLineManager statusLineManager, IBuildResult buildResult, IProjectAreaHandle projectAreaHandle) {
        super(statusLineManager);
        fBuildResult = buildResult;
        fProjectAreaHandle = projectAreaHandle;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.forms.events.IHyperlinkListener#linkActivated(org.eclipse.ui.forms.events.HyperlinkEvent)
     */
    public void linkActivated(HyperlinkEvent e) {
        // The build label is bound into the {0} slot of BUILD_PROBLEM to form the new work item's
        // summary.
        String summary = NLS.bind(Messages.WorkItemCreationHyperlinkListener_BUILD_PROBLEM, fBuildResult.getLabel());
        // TODO: set the description
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        // The description is always passed as an empty string. The team repository given to the
        // constructor is never used.
        createAndLinkWorkItem(shell, summary, "", fBuildResult, fProjectAreaHandle); //$NON-NLS-1$
    }

    /**
     * The description argument is ignored. The shared helper returns silently if the project
     * area's repository is not logged in.
     */
    protected void createAndLinkWorkItem(Shell shell, String summary, String description, IBuildResult buildResult, IProjectAreaHandle projectAreaHandle) {
        // the description is always left empty
        WorkItemHelper.getInstance().createAndLinkWorkItem(shell, summary, "", buildResult, projectAreaHandle); //$NON-NLS-1$
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.build.internal.ui.editors.result.workitem.WorkItemHyperlinkListener#getStatusLineText()
     */
    @Override
    protected String getStatusLineText() {
        return Messages.CREATE_WORK_ITEM_STATUS;
    }
}
