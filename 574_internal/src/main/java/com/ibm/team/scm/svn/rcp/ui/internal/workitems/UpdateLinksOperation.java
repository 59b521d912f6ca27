/*
 * Holds the inputs of a link update, namely the team repository, the SVN URL and the starting
 * revision, and looks up the local operation that will carry it out when it is constructed. The
 * lookup walks the localLinkUpdateHandler extension point and instantiates each contributed class.
 * The first one that is an IOperationFactory creates the operation, and contributions that fail to
 * load are skipped. runLocalUpdate delegates to that operation and then copies its latest
 * revision, which otherwise stays 0.
 */
package com.ibm.team.scm.svn.rcp.ui.internal.workitems;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * Represents an operation that updates the local repository with work item references from
 * the given repsository.
 */
public class UpdateLinksOperation {
    private final String url;
    private final long startingRevision;
    private long latestRevision;
    private final ITeamRepository teamRepository;
    private final LocalLinkUpdateOperation localUpdateOperation;

    public UpdateLinksOperation(ITeamRepository teamRepository, String url, long startingRevision) {
	this.teamRepository = teamRepository;
	this.url = url;
	this.startingRevision = startingRevision;
	// This must come after the field assignments, because the factory receives the repository, URL
	// and starting revision.
	this.localUpdateOperation = internalGetLocalUpdateOperation();
    }

    public String getUrl() {
	return url;
    }

    public long getStartingRevision() {
	return startingRevision;
    }

    public void runLocalUpdate(IProgressMonitor monitor) throws TeamRepositoryException {
	if (this.localUpdateOperation != null) {
	    this.localUpdateOperation.runLocalUpdate(monitor);
	    // Copied only after a run, so getLatestRevision reflects the most recent local update.
	    setLatestRevision(this.localUpdateOperation.getLatestRevision());
	}
    }

    public long getLatestRevision() {
        return latestRevision;
    }

    public void setLatestRevision(long latestRevision) {
        this.latestRevision = latestRevision;
    }
    
    private LocalLinkUpdateOperation internalGetLocalUpdateOperation() {
	IExtensionRegistry registry = RegistryFactory.getRegistry();
	IConfigurationElement[] elements = registry.getConfigurationElementsFor("com.ibm.team.scm.svn.rcp.ui", "localLinkUpdateHandler"); //$NON-NLS-1$ //$NON-NLS-2$
	// Registry order decides which factory wins when several are contributed.
	for (int i = 0; i < elements.length; i++) {
	    IConfigurationElement ce = elements[i];
	    try {
		Object ee;
		ee = ce.createExecutableExtension("class"); //$NON-NLS-1$
		if (ee instanceof IOperationFactory) {
		    // The first matching factory's result is returned even if it is null, and later
		    // contributions are not tried.
		    return ((IOperationFactory)ee).createLocalLinkUpdateOperation(teamRepository, url, startingRevision);
		}
	    } catch (CoreException e) {
		// continue with the next extension
	    } catch (NoClassDefFoundError e) {
	        // continue with the next extension
	    }
	}
	// Null when no contribution provides a factory; callers check getLocalUpdateOperation for this
	// case.
	return null;
    }

    public LocalLinkUpdateOperation getLocalUpdateOperation() {
        return localUpdateOperation;
    }

    public ITeamRepository getTeamRepository() {
        return teamRepository;
    }

}
