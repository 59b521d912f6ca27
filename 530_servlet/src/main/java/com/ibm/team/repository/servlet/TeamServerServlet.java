package com.ibm.team.repository.servlet;

import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IContributorRecordHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ContributorIdentity;
import com.ibm.team.repository.common.model.ContributorRecord;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.service.IExternalUserRegistryService;
import com.ibm.team.repository.common.transport.ITeamServiceContext;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.ServiceNotFoundException;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.auth.TeamServletUtil;
import com.ibm.team.repository.service.productregistry.ProductRegistry;
import com.ibm.team.repository.servlet.internal.IFetchLoggedInContribService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/**
 * The <code>TeamServerServlet</code> services HTTP protocol requests. It handles authentication of incoming requests by looking for the {@link ContributorRecord} of an
 * authenticated principal from the incoming <code>HttpServletRequest</code>. Once authenticated,
 * it initializes a {@link ITeamServiceContext} with the user information.
 */
public class TeamServerServlet extends AbstractTeamServerServlet
{
    private static final String NLS_AllowingAdminAccess = "TeamServerServlet.AllowingAdminAccess"; //$NON-NLS-1$

    private static final String NLS_AllowingIdentityAssertion = "TeamServerServlet.AllowingIdentityAssertion"; //$NON-NLS-1$

    private static final String NLS_ProductDetails = "TeamServerServlet.ProductDetails"; //$NON-NLS-1$


    private static final String NLS_AuthenticateButNotFound = "TeamServerServlet.AuthenticatedButNotFound"; //$NON-NLS-1$

    private static final String NLS_DbDownFailoverToAdmin = "TeamServerServlet.DbDownFailoverToAdmin"; //$NON-NLS-1$
    
    private static final String NLS_UnableToDetermineAllowAdminAccess = "TeamServerServlet.UnableToDetermineAllowAdminAccess"; //$NON-NLS-1$
    
    private static final long serialVersionUID = 1L;

    private static final JazzLog LOG = JazzLog.getLog(TeamServerServlet.class);


    /**
     * Fetches the record by ID. If the item service is unavailable or the fetch fails, admins, and
     * requests for the guest record, get a placeholder built in memory. Everyone else gets null.
     */
    protected ContributorRecord getContributorRecordFor(ITeamServiceContext context, String userId, UUID recordId){
        IContributorRecordHandle rh = (IContributorRecordHandle)
        IContributorRecord.ITEM_TYPE.createItemHandle(recordId, null);
        boolean doSpoof = false;
        try {
            // get the repo item service. If there's an exception, must bail and spoof
            IRepositoryItemService itemService = getItemService();
            // A null item service is handled the same way as a registry failure.
            if(itemService != null) {
                // try to get the CR from the DB
                return (com.ibm.team.repository.common.model.ContributorRecord)itemService.fetchItem(rh, IRepositoryItemService.COMPLETE);
            }
            // failed to get the repo item service
            doSpoof = isAdminOrGuest(context, recordId);
        } catch (com.ibm.team.repository.common.transport.TeamServiceRegistryException e) {
            // failed to get the repo item service
            doSpoof = isAdminOrGuest(context, recordId);
        } catch (ItemNotFoundException e) {
            // the record is not in the DB; only an admin gets a spoofed record
            doSpoof =  isAdmin(context);
        } catch (RuntimeException e) {
            // Runtime exceptions propagate instead of producing a placeholder, so unexpected
            // errors are not hidden.
            throw e;
        } catch (Exception e) {
            // Exception got generated from the fetch; spoof
            doSpoof = isAdminOrGuest(context, recordId);
        }

        // Without a placeholder, the user is logged as authenticated but not found.
        if(!doSpoof){
            LOG.warnMsg(NLS_AuthenticateButNotFound, userId);
            return null;
        }

        // Admin takes precedence: an admin asking for the guest record still gets the admin
        // placeholder.
        if(isAdmin(context)){
            return spoofContributorRecordForUUID(Contributor.ADMIN_UUID);
        } else {
            return spoofContributorRecordForUUID(Contributor.GUEST_UUID);
        }
    }

    private static boolean isAdminOrGuest( ITeamServiceContext context,  UUID recordId){
        if(!isAdmin(context) && !isGuest(recordId))
            return false;
        return true;
    }

    private static boolean isAdmin( ITeamServiceContext context){
        return context.isUserInRole("JazzAdmins"); //$NON-NLS-1$

    }

    private static boolean isGuest( UUID recordId){
        if(recordId ==  ContributorRecord.GUEST_UUID)
            return true;
        return false;
    }

    /**
     * The placeholder carries only the item ID and one identity with that same ID. No other fields
     * are set, and nothing is stored.
     */
    private ContributorRecord spoofContributorRecordForUUID(UUID recordId){
        ContributorRecord cr = RepositoryFactory.eINSTANCE.createContributorRecord();
        cr.setItemId(recordId);
        ContributorIdentity cid = RepositoryFactory.eINSTANCE.createContributorIdentity();
        cid.setId(recordId);
        cr.getIdentities().add(cid);
        return cr;
    }

    /**
     * Return the contributor record identified by the specified user ID.
     *
     * @param teamServiceContext the invocation context
     * @param userId
     * @return the contributor record identified by the specified user ID.
     * @throws TeamRepositoryException
     * @throws ServiceNotFoundException
     */
    @Override
    protected ContributorRecord getContributorRecord(ITeamServiceContext teamServiceContext, String userId)
            throws TeamRepositoryException, ServiceNotFoundException
    {
        // A missing or empty user ID is served the guest record.
        if (userId == null || userId.length() == 0)
        {
            return getContributorRecordFor(teamServiceContext, "GUEST", ContributorRecord.GUEST_UUID);  //$NON-NLS-1$
        }

         try
        {
            HttpServletRequest request = teamServiceContext.getHttpServletRequest();
            return getFetchLoggedInContribService().fetchLoggedInContributor(userId, request);

        }
        catch (RuntimeException exp)
        {
            // Rethrown so that only checked failures reach the admin fallback below.
            throw exp;
        }
        catch (Exception exp) // we can't figure out the contributor record because of some weird reason.
        {

            // an admin gets a contributor record anyway.  The roles will
            // complete the rest of the permission.
            if ( isAdmin(teamServiceContext) )
            {
                LOG.warnMsg(NLS_DbDownFailoverToAdmin, userId, "ADMIN"); //$NON-NLS-1$

                // The admin record lookup may itself fall back to an in-memory admin placeholder
                // if the fetch still fails.
                return getContributorRecordFor(teamServiceContext, userId, ContributorRecord.ADMIN_UUID);
            }
            LOG.warnMsg(NLS_AuthenticateButNotFound,  exp , userId); //$NON-NLS-1$

            // Null means no contributor could be determined for this user.
            return null;
        }
    }



    protected final IExternalUserRegistryService getExternalUserRegistryService() throws TeamServiceRegistryException
    {
        return getService(IExternalUserRegistryService.class);
    }


    private final IFetchLoggedInContribService getFetchLoggedInContribService() throws TeamServiceRegistryException
    {
        return getService(IFetchLoggedInContribService.class);
    }

    /**
     * Return the userId asserted via HTTP header X-com-ibm-team-userid;
     * if this scenario is not configured or no such header exists,
     * return null.
     *
     * @param request
     */
    protected static String getIdentityAssertionUserId(HttpServletRequest request) {
        // The header is honored only when identity assertion is configured. Otherwise it is
        // ignored and null is returned.
        boolean identityAssertionAllowed = TeamServletUtil.isIdentityAssertionConfigured();
        if ( identityAssertionAllowed ) {
            String userId = request.getHeader("X-com-ibm-team-userid"); //$NON-NLS-1$
            if ( userId != null ) {
                try {
                    // The header value is URL-encoded. UTF-8 is a charset every Java platform must
                    // support, so the catch below is not expected to run.
                    userId = URLDecoder.decode(userId, "UTF-8"); //$NON-NLS-1$
                    return userId;
                }
                catch( UnsupportedEncodingException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Return the userId from the request principal (via J2EE) or
     * assertion (via HTTP header X-com-ibm-team-userid),
     * whichever is found, if any; return null otherwise.
     *
     * @param request
     */
    @Override
    protected String getUserId(HttpServletRequest request) {
        // The container principal wins over the asserted header when both are present.
        String userId = super.getUserId(request);
        if (userId != null) {
            return userId;
        }

        userId = getIdentityAssertionUserId(request);
        if (userId != null) {
            return userId;
        }
        return null;
    }



    @Override
    public void init() throws ServletException {
        super.init();
        // Security-relevant settings are logged at warn level at startup so they show up in the
        // server log.
        logSecuritySettings();
        LOG.warnMsg(NLS_ProductDetails, ProductRegistry.toDetailsString());

    }

    private void logSecuritySettings() {
        try {
            if (isAdminAccessAllowed()) {
                LOG.warnMsg(NLS_AllowingAdminAccess);
            }
        } catch (TeamServiceRegistryException e) {
            // Failing to read the admin-access setting is logged but does not stop initialization.
            LOG.warnMsg(NLS_UnableToDetermineAllowAdminAccess, e);
        }

        boolean identityAssertionAllowed = TeamServletUtil.isIdentityAssertionConfigured();
        if (identityAssertionAllowed) {
            LOG.warnMsg(NLS_AllowingIdentityAssertion);
        }
    }
}
