/*
 * Bridges a RestService request into the team repository context. setUpTeamContext makes a
 * duplicate of the current TeamServiceContext the thread's current context and works out the
 * caller's user id from the servlet request. It can fetch the contributor record, then initializes
 * the new context with both. It returns the previous context, which the caller later hands to
 * tearDownTeamContext to restore it. Failures are written to the servlet response as HTTP error
 * statuses, not thrown, and the saved context is still returned.
 */
package com.ibm.team.repository.servlet;

import com.ibm.team.jfs.app.RestService;
import com.ibm.team.jfs.app.ServletThreadContext;
import com.ibm.team.jfs.app.auth.AuthenticationException;
import com.ibm.team.jfs.app.auth.Identity;
import com.ibm.team.jfs.app.auth.IdentityHelper;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.util.LogUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ContributorRecord;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.auth.TeamServletUtil;
import com.ibm.team.repository.servlet.internal.FetchLoggedInContribService;
import com.ibm.team.repository.servlet.internal.IFetchLoggedInContribService;
import com.ibm.team.repository.servlet.internal.TeamServletLoggingHelper;
import com.ibm.team.repository.servlet.internal.TeamServletResponseHelper;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Services derived from the RestService base typically need more support to set up the Team Repository context for callers.
 * This service allows convenient delegation from the servlet to the RestService
 */
public class BridgeRestService extends RestService{


    /**
     * Logs under AbstractTeamServerServlet's class, so messages from this bridge appear in that
     * servlet's log category.
     */
    private  static final LogUtil _logger = new LogUtil(AbstractTeamServerServlet.class);
    /**
     * Writes error statuses to the response and logs them through _logger.
     */
    private TeamServletResponseHelper helper = new TeamServletResponseHelper(new TeamServletLoggingHelper(_logger));

    public BridgeRestService() {
    }


    /**
     * Set up current TeamServiceContext base on the thread ServletContext
     * @deprecated
     * @throws IOException
     */
    @Deprecated
    public void initTeamContext() throws IOException{
        // The saved context returned by setUpTeamContext is dropped here, so a caller of this
        // method has nothing to pass to tearDownTeamContext.
        setUpTeamContext();
    }
    /**
     * Set up current TeamServiceContext base on the thread ServletContext
     * @return the previously current context, to be passed to tearDownTeamContext
     * @throws IOException
     */
    public Object setUpTeamContext() throws IOException{
        TeamServiceContext context = TeamServiceContext.duplicateContext();
        // The duplicate becomes current before anything below can fail, and the previous context
        // is kept to return on every exit path.
        TeamServiceContext saved = TeamServiceContext.setCurrent(context);

        ServletThreadContext servletThreadContext = ServletThreadContext.getCurrent();
        try {
            HttpServletRequest request = servletThreadContext.getServletRequest();
            String userId = request.getRemoteUser();
            // User id sources are tried in order: the container's remote user, the
            // identity-assertion header, a cached identity, then an OAuth lookup.
            if (userId == null) {
                userId = TeamServerServlet.getIdentityAssertionUserId(request);
            }

            if (userId == null) {
                Identity identity = IdentityHelper.getCachedIdentityFromRequest(request);
                if (identity == null) {
                    // Both hooks return null here, so the OAuth lookup only runs in a subclass
                    // that overrides both getOAuthConsumerProperties and getDiscoveryUrl.
                    OAuthConsumerProperties consumer = getOAuthConsumerProperties();
                    String discoveryUri;
                    if (consumer != null && (discoveryUri = getDiscoveryUrl()) != null) {
                        identity = IdentityHelper.getIdentityFromRequest(request, consumer, discoveryUri);
                    }
                }
                if (identity != null) {
                    userId = identity.getUserId();
                }
            }

            ContributorRecord contributorRecord = null;
            // When no fetch is requested, contributorRecord stays null and initializeTeamContext
            // receives null for it.
            if (TeamServletUtil.shouldFetchContributor(request)) {
                _logger.debug("Fetching contributor information", new Object[0]);
                try{
                    contributorRecord = getFetchLoggedInContribService().fetchLoggedInContributorCheckingValidity(userId, request);
                } catch (FetchLoggedInContribService.InvalidContributorException e) {
                    String message = e.getMessage();
                    // An invalid contributor gets a 403 and the method returns without
                    // initializing the context, though the duplicated context stays current until
                    // tearDownTeamContext.
                    helper.sendErrorResponse(request, servletThreadContext.getServletResponse(), HttpServletResponse.SC_FORBIDDEN, message);
                    return saved;
                } catch (TeamRepositoryException e) {
                    String message = e.getMessage();
                    helper.handleException(request, servletThreadContext.getServletResponse(), HttpServletResponse.SC_INTERNAL_SERVER_ERROR, message, e);
                    return saved;
                }
            }

            // Any exception from initialization is only logged, so the caller continues with
            // whatever state the context reached.
            try {
                AbstractTeamServerServlet.initializeTeamContext(
                        request,
                        servletThreadContext.getServletResponse(),
                        servletThreadContext.getServlet(),
                        null,
                        contributorRecord,
                        userId);
            } catch (Exception e) {
                // catch the exception for the sole purpose of logging.
                _logger.error(e.getMessage(),  e);
            }
        }catch (TeamServiceRegistryException ex){
            // Reached when getFetchLoggedInContribService cannot supply the service; the caller
            // gets a 503.
            helper.handleException(
                    servletThreadContext.getServletRequest(),
                    servletThreadContext.getServletResponse(),
                    HttpServletResponse.SC_SERVICE_UNAVAILABLE,
                    ex.getMessage(), ex);
        } catch (AuthenticationException ex) {
            // Authentication failures from the identity lookups are also reported as 503, not 401.
            helper.handleException(
                    servletThreadContext.getServletRequest(),
                    servletThreadContext.getServletResponse(),
                    HttpServletResponse.SC_SERVICE_UNAVAILABLE,
                    ex.getMessage(), ex);
        }

        return saved;

    }

   public void tearDownTeamContext( Object context){
       // A null context is accepted and set as current, which clears the thread's context; objects
       // of any other type are ignored and nothing is restored.
       if (context == null || context instanceof TeamServiceContext){
           TeamServiceContext saved = (TeamServiceContext) context;
           TeamServiceContext.setCurrent(saved);
       }
    }

    /**
     * Subclass hook that supplies the OAuth consumer used to resolve an identity when the request
     * carries no user id.
     */
    protected OAuthConsumerProperties getOAuthConsumerProperties() {
        return null;
    }

    protected String getDiscoveryUrl() {
        return null;
    }

    /**
     * Utility method to get an {@link IFetchLoggedInContribService}.
     *
     * @return An implementation of the service.
     * @throws TeamServiceRegistryException if the service could not be loaded
     */
    private IFetchLoggedInContribService getFetchLoggedInContribService()
         throws TeamServiceRegistryException {
        try {
            // A null result from the registry becomes a TeamServiceRegistryException, which is
            // logged at debug and rethrown to setUpTeamContext's 503 handler.
            IFetchLoggedInContribService service = OsgiServicesManager.INSTANCE.getService(IFetchLoggedInContribService.class,null);
            if (service == null) {
                String message = "The request could not be processed because the service IFetchLoggedInContribService could not be loaded.";
                throw new TeamServiceRegistryException(
                        message);
            }
            return service;
        } catch (TeamServiceRegistryException e) {
            _logger.getLog().debug("servlet failed to get a service", e);
            throw e;
        }
    }

}
