/*
 * Handles the fixed new-query URL from a report page by fetching query and folder descriptors from
 * the project area's repository, first for the logged-in contributor and then without a
 * contributor.
 */
package com.ibm.team.reports.ide.ui.internal;

import com.ibm.team.reports.client.IReportManager;
import com.ibm.team.reports.ide.ui.ReportEditor;
import com.ibm.team.reports.ide.ui.ReportURLHandler;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.IWorkbenchPage;

public class NewReportQueryHandler extends ReportURLHandler {

    private static final String NEW_QUERY = "http://com.ibm.team.reports/new_query/"; //$NON-NLS-1$

    @Override
    public boolean handlesURL(String url) {
        // Matching is exact string equality, so a variant without the trailing slash or with a
        // query string is not handled.
        if (url != null && url.equals(NEW_QUERY)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean handleURL(IWorkbenchPage workbenchPage, ReportEditor editor, String url) throws TeamRepositoryException {
        // Requires the editor's project area to be set and to originate from an ITeamRepository;
        // the fetches block the background job calling it.
        ITeamRepository repository = (ITeamRepository) editor.getProjectArea().getOrigin();
        IReportManager reportManager = (IReportManager) repository.getClientLibrary(IReportManager.class);

        reportManager.fetchQueryDescriptors(repository.loggedInContributor(), null, null, null, null, 4, new NullProgressMonitor());
        reportManager.fetchFolderDescriptors(repository.loggedInContributor(), null, null, null, 4, new NullProgressMonitor());
        reportManager.fetchQueryDescriptors(null, null, null, null, null, 1, new NullProgressMonitor());
        reportManager.fetchFolderDescriptors(null, null, null, null, 1, new NullProgressMonitor());

        // Always reports success, so ReportEditor never falls back to ViewReportHandler for this
        // URL.
        return true;
    }
}
