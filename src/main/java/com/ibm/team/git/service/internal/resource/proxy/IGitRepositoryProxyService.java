/*
 * Declares the operations of a proxy to a remote Git repository, validating it and fetching commit
 * summaries and details, together with the error codes its callers turn into localized messages.
 */
package com.ibm.team.git.service.internal.resource.proxy;

import com.ibm.team.git.common.CommitSummary;
import com.ibm.team.git.common.GitRemoteRepositoryException;
import com.ibm.team.git.service.internal.Messages;
import com.ibm.team.git.service.internal.util.GitServiceUtils;
import com.ibm.team.repository.common.util.NLS;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.HttpException;

public interface IGitRepositoryProxyService
{

    /**
     * Each constant's message is looked up through Messages once, when the enum is first
     * initialized.
     */
    public enum GitRemoteServiceError
    {
        ERR_OK(""),
        INTERNAL_ERROR(Messages.getClientString("git.remote.repo.validation.internal_error")),
        NOT_GIT_REPO(Messages.getClientString("git.remote.repo.validation.not_git_repo")),
        NO_GIT_CONFIG_VARIABLES_FOUND(Messages.getClientString("git.remote.repo.validation.no_git_config_variables_found")),
        LIBGIT2_ERROR(Messages.getClientString("git.remote.repo.validation.libgit2_error")),
        AUTH_FAILED(Messages.getClientString("git.remote.repo.validation.auth_failed")),
        CONNECTION_ERROR(Messages.getClientString("git.remote.repo.validation.connection_error")),
        FETCHING_COMMIT_DETAILS(Messages.getClientString("error_fetching_commit_details_for")),
        FETCHING_COMMIT_SUMMARY(Messages.getClientString("error_fetching_commit_summary_for")),
        FETCHING_DIFF_DATA(Messages.getClientString("error_fetching_diff_data_for")),
        REPO_OR_COMMIT_NOT_FOUND(Messages.getClientString("error_git_repo_commit_not_found")),
        REPO_NOT_FOUND(Messages.getClientString("error_git_repo_not_found"));
        
        private String errorMessage = "";
        
        GitRemoteServiceError(String errorMessage)
        {
            this.errorMessage = errorMessage;
        }
        
        /**
         * Fills the message's placeholders with the given bindings through NLS.bind.
         */
        public String getLocalizedErrorMessage(Object... bindings)
        {
            return NLS.bind(this.errorMessage, bindings);
        }
        
        /**
         * Codes are matched against declaration order, so ERR_OK is 0, AUTH_FAILED is 5 and
         * REPO_NOT_FOUND is 11; inserting or reordering constants changes what every code after
         * the change maps to.
         */
        public static GitRemoteServiceError fromErrorCode(int errorCode)
        {
            for (GitRemoteServiceError e : GitRemoteServiceError.values())
            {
                if(e.ordinal() ==  errorCode)
                    return e;
            }
            
            
            // An unmatched code, such as 12 or -1, reaches this assertion with a message ending in
            // the code; the method returns null only if the assertion call returns.
            GitServiceUtils.Assert(
                    false
                    , new StringBuilder(Messages.getServerString("git.remote.invalid_data")).append(": ").append(errorCode).toString()
                    , IllegalArgumentException.class);                           
            
            return null;
        }
    }
    
    /**
     * Callers must handle three checked exceptions here, including SSLPeerUnverifiedException for
     * a failed TLS peer verification.
     */
    public void validateRepository()  throws SSLPeerUnverifiedException, GitRemoteRepositoryException, HttpException;
    
    public CommitSummary getCommitSummary(String commitId) throws HttpException;
     
    public String getCommitDetails(String commitId) throws HttpException;
    
    public String getCommitDetails (String commitId, String[] filePaths) throws HttpException;
}
