package com.ibm.team.git.common.internal;

import com.ibm.team.git.common.internal.model.dto.WorkItemCommitLinksUpdateReport;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

/**
 * Two request shapes: the deprecated single-commit ParmsPostAssoicateWorkItem, and the batch
 * ParmsUpdateWorkItemCommitLinks. In the batch form, commitSha1ToLink, commitComment,
 * committerName, committerEmail, creationTimeStamp and commitUrl are parallel, one cell per commit
 * to link, so they must be the same length. commitSha1ToUnlink is a separate list whose length is
 * independent of those. Example: linking two commits needs two cells in each of the six arrays,
 * even when commitSha1ToUnlink holds five.
 */
public interface IGitWorkItemLinkRestService extends ITeamModelledRestService {
    
    /**
     * Associate the specified set of work items to a Git commit.
     * @param  associateParms parameters for the Git commit to be linked, defined as an instance of
     *                        {@link IGitWorkItemLinkRestService.ParmsPostAssoicateWorkItem}.
     *                        ParmsPostAssoicateWorkItem implements IParameterWrapper.
     * @throws TeamRepositoryException
     */
    @Deprecated
    public void postAssociateWorkItem(ParmsPostAssoicateWorkItem associateParms) throws TeamRepositoryException;
    
    // Structure to hold the parameters to the service that will associate the specified set of work items to a Git commit.
    public final class ParmsPostAssoicateWorkItem implements IParameterWrapper {
    	// The UUID of the Git repository to where the commit had been pushed.
		public String repositoryKey				= null;
    	
    	// sha1Id -> The fully qualified id of the Git commit to be linked (in hexadecimal string format: 08ffda62...)
        public String commitSha1                = null;
        
        // comment -> The full comment of the Git commit
        public String commitComment			    = null;
        
        // commitUrl -> The URL where the commit can be examined through web browser
        public String commitUrl              	= null;
        
        // committerName -> The 'name' of the committer
        public String committerName     		= null;
        
        // committerEmail -> The 'email' of the committer
        public String committerEmail            = null;

        // creationDate -> The Date/Time as reported by the Git commit 
        public String creationDate              = null;
        
        // The Git User making the request
        public String gitUser             		= null;

        // List of all work items to be linked to the specified Git commit.
        public String[] workitemIDs   	  		= null;
    
    }

    /**
     * Associate/Disassociate the specified set of work items to Git commits.
     * @param updateWorkitemParms parameters for the Git commit and work items to be linked/unlinked, defined as an instance of
     *                        {@link IGitWorkItemLinkRestService.ParmsUpdateWorkItemCommitLinks}.
     *                        ParmsUpdateWorkItemCommitLinks implements IParameterWrapper.
     * @return A structure containing the results of the update. 
     * @throws TeamRepositoryException on TX failure.
     */
    public WorkItemCommitLinksUpdateReport  postUpdateWorkItemCommitLinks(ParmsUpdateWorkItemCommitLinks updateWorkitemParms) throws TeamRepositoryException;
    
    // Structure to hold the parameters to the service that will update the work item to Git commit links.
    public final class ParmsUpdateWorkItemCommitLinks implements IParameterWrapper {
    	// The UUID of the Git repository to where the commit had been pushed.
		public String  repositoryKey				= null;
    	
    	// The Git User making the request
        public String  gitUser             			= null;

        // Arrays containing the Git commits to be linked.
        //  One tuple per element in each collection.
        //
        // sha1Id ->     The fully qualified ID of the Git commit to be linked (in hexadecimal string format: 08ffda62...)
        public String[]  commitSha1ToLink    		= null;
        
        // comment ->      The full comment of the Git commit
        public String[]  commitComment		    = null;
        
        // authorName ->   The 'name' of the committer
        public String[]  committerName     		= null;
        
        // authorEmail ->  The 'email' of the committer
        public String[]  committerEmail         = null;

        // comitterDate -> The Date/Time as reported by the Git commit 
        public String[]  creationTimeStamp      = null;
        
        // commitURL ->    The URL where the commit can be examined through web browser
        public String[]  commitUrl          	= null;

        // The Git commits to be unlinked.
        public String[]  commitSha1ToUnlink  	= null;
        
        // The work items to be linked
        public String[]  workItemIdsToLink     	= null;
        
        // The work items to be unlinked
        public String[]  workItemIdsToUnlink   	= null;
        
		public String[] wiKeywords	  			= null;

    }

}
