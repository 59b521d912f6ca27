/*
 * Turns an authenticated request's user id into the ContributorRecord the server acts as, or into
 * null to deny the request. getUserId takes the id from the container or, when identity assertion
 * is configured, from a request header. getContributorRecord maps that id to a record item id
 * through the internal contributor service, then fetches the record through
 * getContributorRecordFor. When the contributor service or item service is unavailable or the
 * record is missing, JazzAdmins members fall back to an admin record, and others fall back to a
 * guest record or are denied. spoofContributorRecordForUUID builds these fallback records in
 * memory, and failover warnings are logged at most once per user id through a list shared across
 * requests.
 */
package com.ibm.team.repository.servlet;

import com.ibm.team.repository.common.IContributorIdentity;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IContributorRecordHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ContributorIdentity;
import com.ibm.team.repository.common.model.ContributorRecord;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.transport.ITeamServiceContext;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.IInternalContributorService;
import com.ibm.team.repository.service.internal.auth.TeamServletUtil;
import com.ibm.team.repository.servlet.internal.Messages;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TeamServerServlet extends AbstractTeamServerServlet 
{
	private static final String ALLOWING_ADMIN_ACCESS = "TeamServerServlet.AllowingAdminAccess";
	private static final String ALLOWING_IDENTITY_ASSERTION = "TeamServerServlet.AllowingIdentityAssertion";
	private static final String AUTHENTICATION_WITH_ARCHIVED_USER = "TeamServerServlet.AuthenticationWithArchivedUser";
    private static final long serialVersionUID = 1L;
    private static final Log LOGGER = LogFactory.getLog(TeamServerServlet.class);
    /**
     * Holds every user id for which a failover warning has been logged. It is shared by all
     * requests to this servlet, guarded by its own lock and never cleared, so it grows by one
     * entry per distinct id.
     */
    private final List<String> loggedUserIds = new ArrayList<String>();
    
    private boolean shouldLogAuthWarningForUserId(String userId)
    {
    	boolean shouldLog;
    	// The check and the add happen under one lock, so two concurrent requests for the same new
    	// id cannot both get true.
    	synchronized (loggedUserIds)
    	{
    		shouldLog = !loggedUserIds.contains(userId);
    		if (shouldLog)
    		{
    			loggedUserIds.add(userId);
    		}
    	}   	    	
    	return shouldLog;
    }
    
    
    /**
     * Fetches the record with the given item id and picks a fallback by case. If the item service
     * is present and the record is found, that record is returned. If there is no item service, or
     * a registry failure occurs, admins get a spoofed record, as do callers whose recordId is the
     * GUEST_UUID constant itself; anyone else gets null. If the record is missing, only admins get
     * a spoofed record. For example, a guest request with no item service passes GUEST_UUID, skips
     * the else branch, and ends with a spoofed guest record.
     */
    protected ContributorRecord getContributorRecordFor(final ITeamServiceContext context, final String userId, final UUID recordId) throws TeamRepositoryException
    {
        IContributorRecordHandle rh = (IContributorRecordHandle) IContributorRecord.ITEM_TYPE.createItemHandle(recordId, null);	// Create an unresolved contributor record handle
        try
        {
        	IRepositoryItemService itemService = getItemService();
        	if (itemService != null)
        	{
	        	// Returns the stored record whether or not it is archived; getContributorRecord
	        	// decides what to do with an archived one.
	        	ContributorRecord cr = (ContributorRecord) itemService.fetchItem(rh, IRepositoryItemService.COMPLETE);	// Fetch the contributor record
	            return cr;	// Identity verified
        	}
        	else if (context.isUserInRole("JazzAdmins") || recordId==ContributorRecord.GUEST_UUID)
        	{
        		// fall through and spoof a Guest or Admin user. This covers the recovery case when the
        		// internal services are not configured on this node, but the administrator role is set
        		// on the webapp or internals are not installed. This makes the recovery service run
        		// in a register-less configuration. 
        	}
        	else
        	{
	        	String message = NLS.bind(Messages.getServerString("TeamServerServlet.AuthenticatedButNotFound"),userId);
	        	LOGGER.warn(message);
	            return null;
        	}
        }
        catch (TeamServiceRegistryException exception)
        {
        	// the user is not the administrator, but the user authenticated.
        	if (!context.isUserInRole("JazzAdmins") && recordId!=ContributorRecord.GUEST_UUID)
        	{
	        	String message = NLS.bind(Messages.getServerString("TeamServerServlet.AuthenticatedButNotFound"), userId);
	        	LOGGER.warn(message,exception);
	            return null;
        	}
        	// otherwise, fall through and spoof a Guest or Admin user.        	
        }
        catch (ItemNotFoundException exception)
        {
        	// Unlike the registry case, a missing record is tolerated only for admins, even when
        	// recordId is the guest id.
        	if (!context.isUserInRole("JazzAdmins"))
        	{
	        	String message = NLS.bind(Messages.getServerString("TeamServerServlet.AuthenticatedButNotFound"), userId);
	        	LOGGER.warn(message,exception);
	            return null;
        	}
        }
        // Reached only on the fallback paths, where the role rather than recordId picks the
        // spoofed record. An admin asking for the guest id therefore gets the admin record.
        if (context.isUserInRole("JazzAdmins"))
        	return spoofContributorRecordForUUID(Contributor.ADMIN_UUID);	// only admin can continue without the Users register.
        else
        	return spoofContributorRecordForUUID(Contributor.GUEST_UUID);	// everyone else continues as Guest.
    }
    

    // allow configuration without Users register facility
    private ContributorRecord spoofContributorRecordForUUID(UUID recordId) throws TeamRepositoryException
	{
        // Builds a new in-memory record instead of returning the stored one; only the identity ids
        // are copied from storage, and only when the item service can supply them.
        IContributorRecordHandle crh = (IContributorRecordHandle) IContributorRecord.ITEM_TYPE.createItemHandle(recordId, null);
        UUID[] identities;
        try
        {
        	IRepositoryItemService itemService = getItemService();
        	if (itemService != null)
        	{
	            IContributorRecord cr = (IContributorRecord) itemService.fetchItem(crh, IRepositoryItemService.COMPLETE);
	            // The array is sized from the stored identity list, so a stored record with two
	            // identities yields two ids here.
	            identities = new UUID[cr.getIdentities().size()];
	            int i=0;
	            for (Object o : cr.getIdentities())
	            {
	            	identities[i++] = ((IContributorIdentity)o).getId();
	            }
        	}
        	else
        	{
        		identities = new UUID[] {recordId}; // use the internal contributor @<uuid>
        	}
        }
        catch (TeamServiceRegistryException exception)
        {
        	// A registry failure and a missing stored record fall back the same way as a missing
        	// item service does.
        	identities = new UUID[] {recordId}; // use the internal contributor @<uuid>
        }
        catch (ItemNotFoundException exception)
        {
        	identities = new UUID[] {recordId}; // use the internal contributor @<uuid>
        }
        
        // The result has item id recordId and one ContributorIdentity per collected id, in the
        // same order.
        ContributorRecord cr = RepositoryFactory.eINSTANCE.createContributorRecord();
        cr.setItemId(recordId);
        for (UUID id:identities)
        {
        	ContributorIdentity cid = RepositoryFactory.eINSTANCE.createContributorIdentity();
        	cid.setId(id);
        	cr.getIdentities().add(cid);
        }
        return cr;
	}
    

    @Override
    protected ContributorRecord getContributorRecord(final ITeamServiceContext teamServiceContext, final String userId) throws TeamRepositoryException
    {
        if (teamServiceContext == null)
            throw new IllegalArgumentException("teamServiceContext must not be null"); //$NON-NLS-1$

        // A null or empty user id is treated as a guest and resolved against GUEST_UUID. The name
        // "GUEST" appears only in log messages.
        if (userId == null || userId.length() == 0)
        {
        	UUID uuid = ContributorRecord.GUEST_UUID;
        	return getContributorRecordFor(teamServiceContext,"GUEST",uuid);
        }
        
        try
        {
        	IInternalContributorService contribService = getInternalContributorService();
            // A null item id means the contributor service does not know this user id.
            UUID contributorRecordItemId = contribService.fetchContributorRecordItemIdByUserId(userId);
            // An unknown user in the JazzAdmins role is mapped to the admin record. This path
            // returns directly and does not pass through the admin-access check further down.
            if (contributorRecordItemId==null && teamServiceContext.isUserInRole("JazzAdmins")) 
            {
            	contributorRecordItemId = ContributorRecord.ADMIN_UUID;
            	// The warning is logged only the first time this user id fails over, so repeated
            	// requests do not repeat it.
            	if (shouldLogAuthWarningForUserId(userId))
            	{
		            String message = NLS.bind(Messages.getServerString("TeamServerServlet.UserMissingFailoverToAdmin"),userId, "ADMIN");
		            LOGGER.warn(message);
            	}
                return getContributorRecordFor(teamServiceContext,userId,contributorRecordItemId);
            }

            // Unknown users outside the admin role are denied.
            if (contributorRecordItemId == null)
                return null;
            
            // Use of the admin account may be disabled by configuration.
            if (ContributorRecord.ADMIN_UUID.equals(contributorRecordItemId))
            {
            	// When configuration disallows the admin account, an id that maps to ADMIN_UUID is
            	// denied here, before any fetch.
            	boolean permitUseOfAdminAccount = isAdminAccessAllowed();
            	if (!permitUseOfAdminAccount) return null;
            }

            ContributorRecord cr = getContributorRecordFor(teamServiceContext,userId,contributorRecordItemId);
            if (cr == null)
            {
            	return null;
            }
            // An archived contributor authenticates but is denied, and a warning is logged on
            // every such request.
            if (!cr.isArchived())
            {
            	return cr;	// Identity verified            	
            }
            // else, fall through intentionally to deny access            
            String message = NLS.bind(Messages.getServerString(AUTHENTICATION_WITH_ARCHIVED_USER),userId);
            LOGGER.warn(message);
            return null;
        }
        catch (TeamServiceRegistryException exp)
        {
        	// On a registry failure from the contributor service lookup, admins fail over to the
        	// admin record, with the warning logged once per user id. Everyone else is denied,
        	// with a warning and the exception logged.
        	if (teamServiceContext.isUserInRole("JazzAdmins"))
            {
	        	UUID uuid = ContributorRecord.ADMIN_UUID;
	            
	            String message = NLS.bind(Messages.getServerString("TeamServerServlet.DbDownFailoverToAdmin"),userId, "ADMIN");
            	if (shouldLogAuthWarningForUserId(userId))
            	{
            		LOGGER.warn(message);
            	}
            	return getContributorRecordFor(teamServiceContext,userId,uuid);
            }
        	
        	String message = NLS.bind(Messages.getServerString("TeamServerServlet.AuthenticatedButNotFound"),userId);
        	LOGGER.warn(message,exp);
            return null;
        }
    }

    @Override
    protected String getUserId(HttpServletRequest request)
    {
    	// The container-supplied user id always takes precedence over the assertion header.
    	String userId = super.getUserId(request);
    	
    	if (userId != null)
    		return userId;

        // A request without an authorized userid is treated like a GUEST
        // but without the userid we cannot load the contributor record
    	boolean allowIdentityAssertion = TeamServletUtil.isIdentityAssertionConfigured();
    	
    	// The header is read only when identity assertion is configured. Otherwise a request
    	// without a container user id gets null, which getContributorRecord treats the same as a
    	// guest.
    	if (allowIdentityAssertion)
    	{
    		userId = request.getHeader("X-com-ibm-team-userid");
    		if (userId != null)
    		{
    			try {
    				// The header value is URL-decoded as UTF-8, so "a%20b" or "a+b" becomes "a b".
    				// A malformed escape makes URLDecoder throw IllegalArgumentException, which is
    				// not caught here.
    				return URLDecoder.decode(userId,"UTF-8");
    			} catch (UnsupportedEncodingException e) {
    				// UTF-8 support is required on every Java platform, so this branch is not
    				// expected to run.
    				return null;
    			}
    		}
    	}
    	
    	return null;
    }

	@Override
	public void init() {
		super.init();
		// Logs startup warnings for admin access and for identity assertion, each only when that
		// setting is enabled.
		logSecuritySettings();
	}


	private void logSecuritySettings() {
		boolean allowAdminAccess = isAdminAccessAllowed();
    	if (allowAdminAccess)
    	{
    		LOGGER.warn(Messages.getServerString(ALLOWING_ADMIN_ACCESS));
    	}
    	
    	boolean allowIdentityAssertion = TeamServletUtil.isIdentityAssertionConfigured();
    	if (allowIdentityAssertion)
    	{
    		LOGGER.warn(Messages.getServerString(ALLOWING_IDENTITY_ASSERTION));
    	}
	}
}
