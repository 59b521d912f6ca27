/*
 * Redirects Git commit locations to a web UI page. hasWebUI accepts any location whose path
 * contains the Git path component. getWebUIURI then splits that path into a repository UUID and a
 * commit id, and looks up the project area that owns the repository. It appends a fragment naming
 * the commit-details action and both ids to the web application URI that the base class builds.
 */
package com.ibm.team.git.service.internal.webui;

import com.ibm.team.git.common.GitCommonPlugin;
import com.ibm.team.git.common.internal.util.Pair;
import com.ibm.team.git.service.internal.util.GitServiceUtils;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractWebUIRedirectService;

import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.Assert;

public class GitWebUIRedirector extends AbstractWebUIRedirectService {
	private static final Log _trace = GitCommonPlugin.getComponentLogger();

	/**
	 * Any path containing this substring anywhere, not only as a whole segment, is treated as a
	 * Git location.
	 */
	private static String gitVirtualPathComponent = "com.ibm.team.git"; //$NON-NLS-1$
	
	/**
	 * The action id placed in the URI fragment, which the web UI uses to choose the commit-details
	 * view.
	 */
	private static String gitWebUIAction = "com.ibm.team.git.web.ui.action.show_git_commit_details";
	
    public boolean hasWebUI(final Location loc) {
        try {
        	String path = loc.getPath();
        	if (path.contains(gitVirtualPathComponent)) {
        		_trace.debug("GitWebUIRedirector.hasWebUI(): returning true"); //$NON-NLS-1$
        		return true;
        	}  
        	_trace.debug("GitWebUIRedirector.hasWebUI(): returning false"); //$NON-NLS-1$
        	return false;
        } catch (IllegalStateException exp) {
        	_trace.error("GitWebUIRedirector.hasWebUI(): exception", exp); //$NON-NLS-1$
        }
    	
    	return false;
    }
    
    @SuppressWarnings("nls")
	public String getWebUIURI(final Location loc) throws TeamRepositoryException {
   		String webURI = null;
       	Pair<String, String> repoAndCommit = GitServiceUtils.getRepoUUIDAndCommitId(loc.getPath());
		// Null means the path could not be split into a repository and a commit, which is reported
		// as a missing item.
		if (repoAndCommit == null) {
   			_trace.error(String.format("GitWebUIRedirector.getWebUIURI(): could not find the repository or commit; path = %s", (loc != null) ? loc.getPath() : ""));
   			throw new ItemNotFoundException("Unable to find git repository or git commit id");
        }
       	String repoUUID = repoAndCommit.getFirst();
       	String commitId = repoAndCommit.getSecond();
		// Both ids must be non-empty, otherwise Assert.isTrue throws.
		Assert.isTrue(repoUUID != null && !commitId.isEmpty() && !repoUUID.isEmpty());
		IProjectArea projectArea = GitServiceUtils.getProjectArea(this, repoUUID);
		if (projectArea == null) {
			_trace.error("GitWebUIRedirector.getWebUIURI(): unknown project area");
			throw new TeamRepositoryException(String.format("Unable to find project area for git repository with key %s", repoUUID));
		}
		if (_trace.isDebugEnabled()) {
       		_trace.debug(String.format("GitWebUIRedirector.getWebUIURI(): repo UUID = %s, commit id = %s, project area name = %s", repoUUID, commitId, projectArea.getName()));
       	}

		try {
			// The base class builds the web application URI from the location and the project area
			// name; an encoding failure is wrapped as TeamRepositoryException.
			webURI = super.getWebAppUri(loc, projectArea.getName());
		} catch (UnsupportedEncodingException exception) {
			_trace.error("GitWebUIRedirector.getWebUIURI(): unsupported encoding exception", exception);
			throw new TeamRepositoryException(exception);
		}
			
		// For web URI W, repository R and commit C this gives
		// W#action=com.ibm.team.git.web.ui.action.show_git_commit_details&repoUUID=R&commitId=C.
		String resultURI = webURI + "#action=" + gitWebUIAction + "&repoUUID=" + repoUUID +  "&commitId=" + commitId;
		if (_trace.isDebugEnabled()) {
       		_trace.debug(String.format("GitWebUIRedirector.getWebUIURI(): result = %s", resultURI));
       	}

		return resultURI;
    }

}
