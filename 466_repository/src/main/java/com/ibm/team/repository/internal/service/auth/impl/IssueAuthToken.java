/*
 * Issues token ids to callers who are already authenticated. perform_POST accepts only text/plain
 * in ASCII, then respondWithToken reads an optional expiration in seconds and caps it at the
 * configured default. When the reuse policy is on, it looks for an existing token for the remote
 * user, drops it if it no longer matches that user, and may push its expiration out to the
 * default. If no token is left, a new one is created for the caller's contributor and roles. New
 * or changed tokens are saved with admin rights in a transaction, and the token id is written as
 * plain text. issueToken does the same creation without HTTP, and isAdminIdentity caches the admin
 * identity id in a static field.
 */
package com.ibm.team.repository.internal.service.auth.impl;

import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.jfs.app.servlet.util.ServletRequestUtil;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IContributorRecordHandle;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.jauth.IIssueAuthToken;
import com.ibm.team.repository.common.model.ContributorIdentity;
import com.ibm.team.repository.common.model.ContributorRecord;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.internal.auth.model.JAuthToken;
import com.ibm.team.repository.internal.service.auth.IAuthConfigurationProperties;
import com.ibm.team.repository.internal.service.auth.IInternalIssueAuthToken;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.identity.UserIdentity;
import com.ibm.team.repository.service.internal.identity.UserIdentityHelper;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Service for issuing new {@link JAuthToken}'s.
 * 
 */
public class IssueAuthToken extends AuthBase implements IIssueAuthToken, IInternalIssueAuthToken {

    // only ever write to this within a synchronized block
    private static UUID _adminIdentity = null;

    /**
     * Both checks concern what the client accepts. The request body is never read.
     */
    @Override
    public void perform_POST(String context, HttpServletRequest req, HttpServletResponse resp)
            throws IOException {

        // check acceptable media
        if (!ServletRequestUtil.isMimeTypeAcceptable(req, "text/plain", null)) { //$NON-NLS-1$
            unacceptableMedia(req, resp, "text/plain"); //$NON-NLS-1$
            return;
        }

        // check for acceptable charset
        if (!ServletRequestUtil.isCharsetAcceptable(req, "ASCII")) { //$NON-NLS-1$
            unacceptableCharset(req, resp, "ASCII"); //$NON-NLS-1$
            return;
        }

        // the request content is not used; the token is issued for the
        // contributor of the authenticated user.
        respondWithToken(req, resp);
    }

    /**
     * Use the authenticated user's information to issue a jAuth ID.
     * 
     * @param req
     * @param resp
     * @throws IOException
     */
    protected void respondWithToken(HttpServletRequest req, HttpServletResponse resp)
            throws IOException {
        try {

            // This stays null unless the query has an "expiration" parameter. A null value means
            // the default expiration is used when a new token is created.
            Timestamp tokenExpiration = null;

            final String query = req.getQueryString();
            if (query != null) {
                Map<String, String[]> params = UriUtil.parseQueryParameters(query);
                String[] tokenExpirations = params.get("expiration"); //$NON-NLS-1$
                if (tokenExpirations != null) {
                    Long tokenExpirationAmount = null;

                    try {
                        // Only the first "expiration" value is parsed. A value that isn't a number
                        // is answered with 400 before any token work begins.
                        tokenExpirationAmount = Long.parseLong(tokenExpirations[0]);
                    } catch (NumberFormatException e) {
                        String msg = String.format("Invalid token expiration value specified: %s", tokenExpirations[0]); //$NON-NLS-1$
                        debug(msg);
                        Exception ex = new TeamRepositoryException(msg, e);
                        serializeError(req, resp, ex, HttpServletResponse.SC_BAD_REQUEST);
                        return;
                    }

                    // The value is taken in seconds. For example, "expiration=3600" gives now +
                    // 3,600,000 ms, one hour ahead.
                    tokenExpiration = new Timestamp(System.currentTimeMillis() + (tokenExpirationAmount * 1000));
                }
            }

            // ensure token expiration does not exceed maximum token expiration
            if (tokenExpiration != null) {
                // The configured default acts as an upper bound. If a request for 86400 seconds
                // lands past a default of two hours from now, it is cut to those two hours, while
                // a shorter request is kept.
                Timestamp max_expiration = getDefaultTokenExpiration();
                if (tokenExpiration.after(max_expiration)) {
                    debug("The requested token expiration '%s' exceeds the default token expiration '%s' - resetting to use the default", //$NON-NLS-1$
                            tokenExpiration, max_expiration);
                    tokenExpiration = max_expiration;
                }
            }

            JAuthToken token = null;
            boolean store_new_token = false;

            if (canReuseTokens()) {
                token = (JAuthToken) findTokenByPrincipal(req.getRemoteUser(), getQueryService(),
                        getItemService());
                // A token that no longer matches the authenticated user is dropped, which forces
                // the creation branch below.
                if (token != null && !tokenMatchesAuthenticatedUser(req, token)) {
                    debug("A token was found, but the user's roles have changed. Requesting new token"); //$NON-NLS-1$
                    token = null;
                }

                // The base class decides whether extending is allowed. The changes are made on the
                // working copy, and that copy is what gets saved.
                if (token != null && canBumpTokenExpiration(token, getAuthConfigService())) {
                    token = (JAuthToken) token.getWorkingCopy();
                    // update the token expiration time if the new expiration
                    // time would extend
                    // the life of the token.
                    Timestamp new_expiration = getDefaultTokenExpiration();

                    // Both expiration fields get the same configured default. Any shorter
                    // expiration the client asked for is not applied to a reused token.
                    token.setQueriableExpiration(new_expiration);
                    token.setExpiration(new_expiration);

                    // save the token with the new expiration time
                    debug("Token found - updating token expiration date"); //$NON-NLS-1$
                    // A token that is reused but not extended skips this flag and is returned
                    // without being saved.
                    store_new_token = true;
                }
            }

            // The token is still null when reuse is off, when no token was found, or when the
            // found one was dropped. Only in this case is a requested expiration used.
            if (token == null) {
                // now we HAVEN'T found a token. Create a new token.
                // now the token is an item to be added to the database.
                UserIdentity userIdentity = UserIdentityHelper.getUserIdentity(req);
                token = AuthTokenUtil.createToken(getContributor(userIdentity.getUserId()),
                        tokenExpiration != null ? tokenExpiration : getDefaultTokenExpiration(),
                        userIdentity.getRoles());
                debug("Creating new token in database"); //$NON-NLS-1$
                store_new_token = true;
            }

            if (store_new_token) {
                final JAuthToken dirtyToken = token;

                try {
                    // The save runs as admin inside a transaction. The local copy is final so the
                    // anonymous runnable can capture it.
                    TeamServiceContext.runAsAdmin(new ITransactionRunnable<Object>() {
                        public Object run() throws TeamRepositoryException {
                            getItemService().saveItem(dirtyToken);
                            debug("Saved token to database"); //$NON-NLS-1$
                            return (Object) null;
                        }
                    });
                } catch (StaleDataException sdex) {
                    // A concurrent change to the same token is only logged, and the token id is
                    // still returned below.
                    debug("Concurrent modification update error: \"%s\"", sdex.getMessage()); //$NON-NLS-1$
                }
            }

            // we've definitely got a useable token now. Return it as a string
            resp.setStatus(HttpServletResponse.SC_OK);
            resp.addHeader("Content-Type", String.format("%s; charset=%s", "text/plain", "ASCII")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            // "no-store" keeps HTTP caches from storing the response body, which is the token id.
            resp.setHeader("Cache-Control", "no-store"); //$NON-NLS-1$ //$NON-NLS-2$
            resp.getWriter().print(token.getTokenId());
        } catch (TeamRepositoryException e) {
            // Failures from the lookups, the save or the identity helper are written out as an
            // error response instead of the token.
            ServerHttpUtil.serializeError(req, resp, e);
        } catch (ServletException e) {
            ServerHttpUtil.serializeError(req, resp, e);
        }

    }

    /**
     * @see com.ibm.team.repository.common.jauth.IIssueAuthToken#issueToken(java.sql.Timestamp)
     */
    @Override
    public String issueToken(Timestamp requestedExpiration) throws TeamRepositoryException {
        // A null userId makes getContributor use the authenticated contributor. The roles are
        // null, and the requested expiration is used as given, with no comparison to the default.
        final JAuthToken token = AuthTokenUtil.createToken(getContributor(null),
                requestedExpiration != null ? requestedExpiration : getDefaultTokenExpiration(), null);
        ITransactionRunnable<Object> runner = new ITransactionRunnable<Object>() {
            public Object run() throws TeamRepositoryException {
                getItemService().saveItem(token);
                return (Object) null;
            }
        };
        TeamServiceContext.runAsAdmin(runner);

        return token.getTokenId();
    }

    /**
     * Returns the contributor that should be used as the token owner.
     * 
     * If the authenticated contributor is the admin, the admin contributor is returned.
     * Otherwise the contributor is looked up by <i>userId</i>; if the user id is null,
     * the authenticated contributor is used.
     * @param userId
     * 
     * @return The contributor with which the token can be associated
     * @throws TeamRepositoryException
     */
    private IContributor getContributor(String userId) throws TeamRepositoryException {
        // The admin check runs first, so an admin caller always gets the admin contributor,
        // whatever userId is passed.
        IContributorHandle contribHandle;
        
        // The assignment inside the condition matters: when userId is null, this authenticated
        // handle is the one fetched below.
        if ((contribHandle = getAuthenticatedContributor()) != null && isAdminIdentity(contribHandle)) {
            debug("Returning contributor for implicit ADMIN request context"); //$NON-NLS-1$
            IRepositoryItemService service = getItemService();
            return (IContributor) service.fetchItem(contribHandle, null);
        } 
            
        if (userId != null) {
            contribHandle = getContribService().fetchContributorByUserId(userId);
        }

        // A null handle means either no one is authenticated and no userId was given, or no
        // contributor has that userId. Both cases throw.
        if (contribHandle == null)
            throw new TeamRepositoryException(String.format("Unable to locate contributor with userid \"%s\"", //$NON-NLS-1$
                    userId));

        IRepositoryItemService service = getItemService();
        IContributor contributor = (IContributor) service.fetchItem(contribHandle, null);
        debug("Returning contributor item for \"%s\"", contributor.getName()); //$NON-NLS-1$
        return contributor;
    }

    /**
     * Determines if <i>handle</i> refers to the admin contributor
     * 
     * @param handle
     *            The handle to compare
     * @return <code>true</code> if <i>handle</i> refers to the admin contributor, else <code>false</code>
     * @throws TeamRepositoryException
     *             On error
     */
    synchronized private boolean isAdminIdentity(IContributorHandle handle) throws TeamRepositoryException {
        // On the first call, the admin contributor record is fetched by its fixed id, and the id
        // of its first identity is stored in the static field. Later calls only compare against
        // that cached id.
        if (handle == null)
            return false;

        if (_adminIdentity == null) {
            IRepositoryItemService itemService = getItemService();
            IContributorRecordHandle rh = (IContributorRecordHandle) IContributorRecord.ITEM_TYPE.createItemHandle(
                    ContributorRecord.ADMIN_UUID, null);
            IContributorRecord adminContrib = (IContributorRecord) itemService.fetchItem(rh,
                    null);
            if (adminContrib == null)
                throw new TeamRepositoryException(
                        "Unexpected error - admin contributor record not found");
            UUID[] ids = new UUID[adminContrib.getIdentities().size()];
            int i = 0;
            for (Object o : adminContrib.getIdentities()) {
                ids[i++] = ((ContributorIdentity) o).getId();
            }
            _adminIdentity = ids[0];
        }
        // A contributor handle counts as admin when its item id equals that cached identity id.
        boolean isAdmin = _adminIdentity.equals(handle.getItemId());
        debug("Referenced contributor is admin: \"%s\"", isAdmin);
        return isAdmin;
    }

    /**
     * The service is looked up again on every call. None of these lookups are kept in fields.
     */
    private IContributorService getContribService() {
        IContributorService service = (IContributorService) getService(IContributorService.class);
        return service;
    }

    private IRepositoryItemService getItemService() {
        IRepositoryItemService service = (IRepositoryItemService) getService(IRepositoryItemService.class);
        return service;
    }

    private IServerQueryService getQueryService() {
        IServerQueryService service = (IServerQueryService) getService(IServerQueryService.class);
        return service;
    }

    public IAuthConfigurationProperties getAuthConfigService() {
        IAuthConfigurationProperties service = (IAuthConfigurationProperties) getService(IAuthConfigurationProperties.class);
        return service;
    }

    /**
     * Returns the configured default expiration. It serves both as the expiration for new tokens
     * and as the cap on requested ones.
     */
    public Timestamp getDefaultTokenExpiration() {
        IAuthConfigurationProperties service = (IAuthConfigurationProperties) getService(IAuthConfigurationProperties.class);
        return service.getDefaultAuthTokenExpiration();
    }

    /**
     * Reports the configured reuse policy. When it is false, every POST creates and saves a new
     * token.
     */
    public boolean canReuseTokens() {
        IAuthConfigurationProperties service = (IAuthConfigurationProperties) getService(IAuthConfigurationProperties.class);
        return service.getTokenReusePolicy();
    }

    @Override
    protected Log getLogger() {
        return _logger;
    }

    private static final Log _logger = LogFactory.getLog(IssueAuthToken.class);
}
