/*
 * Recognises report-view links by a marker string and rewrites them into a request to the
 * repository's report viewer service, which the editor then loads. handlesURL is the cheap test
 * and handleURL does the rebuild. The query string starts with the project area UUID, then carries
 * every parameter from the incoming link, then the logged-in contributor as owner and, when
 * enabled, an archived flag.
 */
package com.ibm.team.reports.ide.ui.internal;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.reports.common.util.Util;
import com.ibm.team.reports.ide.ui.ReportEditor;
import com.ibm.team.reports.ide.ui.ReportURLHandler;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.ui.IWorkbenchPage;

public class ViewReportHandler extends ReportURLHandler {
    private static final String VIEW_REOPRT = "com.ibm.team.reports.viewReport"; //$NON-NLS-1$

    /**
     * A plain substring match, so the marker counts wherever it appears in the URL; a null URL is
     * never handled.
     */
    public boolean handlesURL(String url) {
        if (url != null && url.contains(VIEW_REOPRT))
            return true;
        return false;
    }

    public boolean handleURL(IWorkbenchPage workbenchPage, ReportEditor editor, String url) throws TeamRepositoryException {
        // When no parameters come back the editor is left untouched, yet the method still returns
        // true.
        Map<String, String> parameters = getMultipleParameters(url, VIEW_REOPRT);
        StringBuffer newURL = null;
        if (!parameters.isEmpty()) {
            ITeamRepository repository = (ITeamRepository) editor.getProjectArea().getOrigin();
            String repoURI = repository.getRepositoryURI();
            if (!repoURI.endsWith("/")) //$NON-NLS-1$
                repoURI += '/';

            newURL = new StringBuffer(repoURI);
            // The project area UUID opens the query after "?", so every later parameter can simply
            // be prefixed with '&'.
            newURL.append("service/com.ibm.team.reports.service.internal.IReportViewerService?__projectAreaUUID=" + editor.getProjectArea().getItemId().getUuidValue()); //$NON-NLS-1$

            for (Iterator<Map.Entry<String, String>> i = parameters.entrySet().iterator(); i.hasNext();) {
                Map.Entry<String, String> entry = i.next();
                String name = entry.getKey();
                String value = entry.getValue();
                // Only reportUUID is renamed, to the __reportUUID key; every other name and value
                // passes through under its own name, encoded so that characters such as '&' or '='
                // cannot split the query.
                if (name.equals("reportUUID")) { //$NON-NLS-1$
                    newURL.append("&__reportUUID="); //$NON-NLS-1$
                    newURL.append(Util.utf8Encode(value));
                } else {
                    newURL.append('&');
                    newURL.append(Util.utf8Encode(name));
                    newURL.append('=');
                    newURL.append(Util.utf8Encode(value));
                }
            }

            IProjectArea projectArea = editor.getProjectArea();
            ITeamRepository server = (ITeamRepository) projectArea.getOrigin();
            IContributor ulc = server.loggedInContributor();
            // The owner parameter is left out entirely when no contributor is logged in.
            if (ulc != null) {
                newURL.append("&__ownerUUID="); //$NON-NLS-1$
                newURL.append(ulc.getItemId().getUuidValue());
            }
            if(com.ibm.team.reports.ide.ui.internal.util.Util.showArchived())
                newURL.append("&__showArchived=true"); //$NON-NLS-1$
            
            editor.viewReport(newURL.toString());
            return true;
        }
        return true;
    }
}
