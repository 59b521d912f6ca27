package com.ibm.team.git.common.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

/**
 * Push and access checks. IGitOperationInvokeService extends this interface to expose the same
 * calls for anonymous access, so gitUser in each wrapper names the Git user making the request.
 */
public interface IGitOperationRestService extends ITeamModelledRestService {
    /**
     * This operation validates the push of the supplied commits.
     * @param  validatePushParms parameters for the push validation, defined as an instance of {@link IGitOperationRestService#ParmsPostValidatePush}.
     *                         ParmsPostValidatePush implements IParameterWrapper.
     * @throws TeamRepositoryException 
     */
    @Deprecated
    public void postValidatePush(ParmsPostValidatePush validatePushParms) throws TeamRepositoryException;  
    
    /**
     * Single-ref form for the deprecated postValidatePush: one remoteRef, one base and end commit,
     * and parallel commit arrays of equal length. ParmsPostValidatePush2 covers several refs in
     * one request.
     */
    @Deprecated
    public final class ParmsPostValidatePush implements IParameterWrapper {

        //The UUID of the repository concerned by the push
        public String		 repositoryKey	   		   = null;
        
        //The Git User making the request
        public String        gitUser                   = null;

        //The identity of the old commit top of the branch before the pushes commits (the branch base)
        public String        baseRevSha1               = null;
        
        //The identity of the new commit top of the branch after the pushes commits
        public String        endRevSha1                = null;
       
        //The name of the branch that the push will advance
        public String        remoteRef                 = null;
        
        //Arrays containing the characteristics of the commits to be pushed
        //  One tuple per element of the 'commit' array
        //
        // sha1Id - The fully qualified ID of the Git commit to be pushed (in hexadecimal string format: 08ffda62...)
        public String[]      commitSha1                = null;
        
        // commitComment - The full comment of the Git commit to be pushed
        public String[]      commitComment             = null;
        
        // commitFrom - The 'name' of the committer to be associated with the change set
        public String[]      committerName     		 = null;
        
        // email - The 'email' of the committer to be associated with the change set
        public String[]      committerEmail            = null;
        
        // opHint - an opaque character string used by the client to hold values computed by the validatePush.before method
        public String        opHint                    = null;
    }

    /**
     * This operation validates the push of the supplied commits.
     * @param  validatePushParms parameters for the push validation, defined as an instance of {@link IGitOperationRestService#ParmsPostValidatePush2}.
     *                         ParmsPostValidatePush2 implements IParameterWrapper.
     * @throws TeamRepositoryException 
     */
    public void postValidatePush2(ParmsPostValidatePush2 validatePushParms) throws TeamRepositoryException;  

    /**
     * Two groups of parallel arrays. remoteRef, opHint, oldSha1 and newSha1 have one cell per ref.
     * commitSha1, commitComment, committerName, committerEmail and refNameIx have one cell per
     * commit. Each refNameIx value must be a valid index into remoteRef. Example: with two refs
     * and three commits, refNameIx = {0, 0, 1} means the first two commits advance remoteRef[0]
     * and the third advances remoteRef[1].
     */
    public final class ParmsPostValidatePush2 implements IParameterWrapper {

        //The Git User making the request
    	public String        gitUser                   = null;

        //The UUID of the repository concerned by the push
        public String		 repositoryKey	   		   = null;

        //The names of the branches that the push will advance
        public String[]      remoteRef                 = null;
        
        //Additional String[] arrays carrying per Ref_It characteristics
        //  One cell per element of the 'refName' array
        // opHint - an opaque character string used by the client to hold values computed by the validatePush.before method
        public String[]      opHint                    = null;
        // The identity of the old commit top of the branch before the pushes commits (the branch base)
        public String[]      oldSha1                   = null;
        // The identity of the new commit top of the branch after the pushes commits
        public String[]      newSha1                   = null;
        
        //Arrays of String[] containing the characteristics of the commits to be pushed
        //
        // sha1Id - The fully qualified ID of the Git commit to be pushed (in hexadecimal string format: 08ffda62...)
        public String[]      commitSha1                = null;
        
        // commitComment - The full comment of the Git commit to be pushed
        public String[]      commitComment              = null;
        
        // commitFrom - The 'name' of the committer to be associated with the change set
        public String[]      committerName            = null;
        
        // email - The 'email' of the committer to be associated with the change set
        public String[]      committerEmail            = null;
        
        // Secondary table of cross index onto the arrays made of one cell per Ref_It
        //
        // The refNameIx[0] identifies which of the listed Refs is advanced by the first commitSha1,
        // The refNameIx[1] by the second commitSha1 and so on
        public int[]      	 refNameIx	 	  		  = null;
        
    }

    
    
    /**
     * This operation will verify that the current user is authorized to access the Git repository 
     * @param  validateAccessParms parameters for the access verification, defined as an instance of {@link IGitOperationRestService#ParmsPostValidateAccess}.
     *                    ParmsPostValidateAccess implements IParameterWrapper.
     * @throws TeamRepositoryException 
     */
    public void postValidateAccess(ParmsPostValidateAccess validateAccessParms) throws TeamRepositoryException;
    
    /**
     * Both the requester and the repository are sent here, while
     * IGitOperationService.validateAccess takes only the user.
     */
    public final class ParmsPostValidateAccess implements IParameterWrapper {
    	//The Git User making the request
        public String        gitUser                   = null;

        //The UUID of the repository being accessed
        public String        repositoryKey					   = null;
    }
}
