/*
 * Handles license administration requests by checking the request's parameter object, looking up
 * repository services through getService on every call, and passing the work to the license admin
 * service. Read methods build license info, default ids, or assigned and recommended license types
 * from what the admin service returns. Write methods assign, unassign, reassign, import, activate
 * and remove licenses and terminate leases. Batch assignment and reassignment keep going after a
 * user fails: they collect each failure as a userId and message object in a JSON array string, and
 * return an empty string when nothing failed. This class declares no fields, so each call works
 * only on what the services return.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorLicenseType;
import com.ibm.team.repository.common.IDefaultLicenseProviderService;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.ILicenseAdminService2;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.ILicensesInfo2;
import com.ibm.team.repository.common.model.LicenseKey;
import com.ibm.team.repository.common.model.LicensesInfo2DTO;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.UsedLicenseInfoDTO;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerModeService;
import com.ibm.team.repository.service.internal.ILicenseAdminRestService;
import com.ibm.team.repository.service.internal.license.nls.Messages;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Inherits the operation-id license check requests from LicenseCheckerRestService and adds the
 * admin operations on top.
 */
public class LicenseAdminRestService extends LicenseCheckerRestService implements
        ILicenseAdminRestService {
    public LicenseAdminRestService() {
        super();
    }

	@Override
    public LicensesInfo2DTO getLicenseInfoWithDefaults() throws TeamRepositoryException {
	    // Defaults are offered only when this server provides core integration services; otherwise
	    // the request fails before any license lookup.
	    if (!getServerModeService().providesCoreIntegrationServices()) {
	    	throw new TeamRepositoryException(Messages.getClientString("LicenseAdminRestService.ServiceUnavailable")); //$NON-NLS-1$
	    }
		return getLicenseInfo(true);
	}
	
	@Override
	public LicensesInfo2DTO getLicenseInfo() throws TeamRepositoryException {
		return getLicenseInfo(false);
	}
	
	/**
	 * Builds one DTO from several admin service calls. includeDefaults changes only where the
	 * license type list comes from: the internal admin service's list with defaults, or the plain
	 * list. Floating types and the server license are filled in either way.
	 */
	private LicensesInfo2DTO getLicenseInfo(boolean includeDefaults) throws TeamRepositoryException {
        LicensesInfo2DTO info = RepositoryFactory.eINSTANCE.createLicensesInfo2DTO();
        ILicenseAdminService2 adminService = getAdminService();
        
        // @format:off
		for (IContributorLicenseType type : (includeDefaults) ? getInternalAdminService()
				.getLicenseTypesWithDefaults() : adminService.getLicenseTypes()) {
			info.getTypes().add(type);
        }
		for (IContributorLicenseType type : adminService.getFloatingLicenseTypes()) {
			info.getFloatingLicenseTypes().add(type);
		}
        // @format:on

        try {
            // The floating setup status is read only if the floating-licenses operation is
            // granted. When it is not, the exception is swallowed, the status stays unset, and the
            // rest of the DTO is still returned.
            getLicenseService().assertLicense("com.ibm.team.repository.support.floatingLicenses"); //$NON-NLS-1$
            info.setFloatingSetupStatus(adminService.getFloatingSetupStatus());
        } catch (LicenseNotGrantedException e) {
            // Ignore.  The floating license has not been installed.
        }
        
        info.setServerLicense(getAdminService().getServerLicenseType());
        
        return info;
    }
	
	/**
	 * Both default-id getters return the default license provider service's answer unchanged.
	 */
	public String getDefaultLicenseId() throws TeamRepositoryException {
		IDefaultLicenseProviderService defaultLicenseProviderService = getDefaultLicenseProviderService();
		return defaultLicenseProviderService.getDefaultLicenseId();
	}

	public String[] getDefaultLicenseIds() throws TeamRepositoryException {
		IDefaultLicenseProviderService defaultLicenseProviderService = getDefaultLicenseProviderService();
		return defaultLicenseProviderService.getDefaultLicenseIds();	
	}
	
	public UsedLicenseInfoDTO getUsedLicenseInfo() throws TeamRepositoryException {
	    return getAdminService().getUsedLicenseInfo();
	}
	
	private ILicenseService getLicenseService() {
		return (ILicenseService) getService(ILicenseService.class);
	}
	  
	private IServerModeService getServerModeService() {
		return (IServerModeService) getService(IServerModeService.class);
	}

	private IDefaultLicenseProviderService getDefaultLicenseProviderService() {
		return (IDefaultLicenseProviderService) getService(IDefaultLicenseProviderService.class);
	}

	/**
	 * Looked up on each call rather than cached. The ILicenseAdminService2 it returns is also
	 * assigned to ILicenseAdminService variables, so it serves both kinds of caller.
	 */
	private ILicenseAdminService2 getAdminService() {
    	ILicenseAdminService2 adminService = (ILicenseAdminService2) getService(ILicenseAdminService2.class);
    	
        return adminService;
    }
	
	private IInternalLicenseAdminService getInternalAdminService() {
    	IInternalLicenseAdminService adminService = (IInternalLicenseAdminService) getService(IInternalLicenseAdminService.class);
        return adminService;
    }
    
    /**
     * licenseId may hold a comma-separated list, and each trimmed, non-empty part is assigned in
     * turn, so "a, ,b" assigns a and b and skips the blank. A failed assignment throws and leaves
     * the earlier parts assigned.
     */
    public void postAssignLicense(ParamUserLicensePair pair) throws TeamRepositoryException {
        IContributorHandle contrib = checkPairAndFetchContrib(pair);
        ILicenseAdminService adminService = getAdminService();
        for (String licenseId : pair.licenseId.split(",")) {
            licenseId = licenseId.trim();
            if (licenseId.length() > 0) {
                adminService.assignLicense(contrib, licenseId);
            }
        }
    }

    /**
     * Both fields are required, and jsonUserIds must be JSON array text of user id strings such as
     * ["u1","u2"].
     */
    public String postAssignLicenseMultiple(ParamUserLicenseMultiple data) throws TeamRepositoryException {
        if (data.licenseId == null) {
            throw new TeamRepositoryException("The licenseId must be specified");  //$NON-NLS-1$
        }
        if (data.jsonUserIds == null) {
            throw new TeamRepositoryException("The jsonUserIds must be specified");  //$NON-NLS-1$
        }
        try {
            JSONArray userIdJsonArray = JSONArray.parse(new StringReader(data.jsonUserIds));
            // Every array element must be a string for this copy into a String array to succeed.
            String[] userIds = (String[]) userIdJsonArray.toArray(new String[userIdJsonArray.size()]);
            return assignMultiple(data.licenseId, userIds);
        } catch (IOException e) {
            throw new TeamRepositoryException(e, "Unable to parse jsonUserIds"); //$NON-NLS-1$
        }
    }
    
    /**
     * Unlike postAssignLicense, a failing user does not stop the loop. Each
     * TeamRepositoryException, including an unknown user id reported by fetchContributor, becomes
     * a {message, userId} entry. The caller gets the JSON array text, or an empty string when
     * every user succeeded.
     */
    private String assignMultiple(String licenseId, String... userIds) {
        JSONArray exceptions = new JSONArray();
        ILicenseAdminService adminService = getAdminService();
        for (String userId : userIds) {
            try {
                adminService.assignLicense(fetchContributor(userId), licenseId);
            } catch (TeamRepositoryException e) {
                JSONObject error = new JSONObject();
                error.put("message", e.getMessage()); //$NON-NLS-1$
                error.put("userId", userId); //$NON-NLS-1$
                exceptions.add(error);
            }
        }
        
        if (exceptions.size() > 0) {
            return exceptions.toString();
        } 
        
        return ""; //$NON-NLS-1$
    }
    
    /**
     * Unlike assignment, licenseId is passed whole here, so a comma-separated value is not split.
     */
    public void postUnassignLicense(ParamUserLicensePair pair) throws TeamRepositoryException {
        IContributorHandle contrib = checkPairAndFetchContrib(pair);
        ILicenseAdminService adminService = getAdminService();        
        adminService.unassignLicense(contrib, pair.licenseId);
    }

    /**
     * userId is checked before licenseId, so a request missing both reports the userId error. The
     * contributor lookup runs only after both checks pass.
     */
    private IContributorHandle checkPairAndFetchContrib(ParamUserLicensePair pair)
            throws TeamRepositoryException {
        String userId = pair.userId;
        if (userId == null) {
            throw new TeamRepositoryException("The userId must be specified");  //$NON-NLS-1$
        }
        if (pair.licenseId == null) {
            throw new TeamRepositoryException("The licenseId must be specified");  //$NON-NLS-1$
        }
        IContributorHandle contrib = fetchContributor(userId);
        return contrib;
    }
    
    /**
     * Turns a null lookup result into an exception whose localized message includes the user id,
     * so callers never receive a null handle.
     */
    private IContributorHandle fetchContributor(String userId) throws TeamRepositoryException {
        IContributorService contributorService = (IContributorService) getService(IContributorService.class);
        IContributorHandle contrib = contributorService.fetchContributorByUserId(userId);
        if (contrib == null) {
            throw new TeamRepositoryException(NLS.bind(Messages
                    .getClientString("LicenseAdminRestService.ContributorNotFound"), userId, new Object[0])); //$NON-NLS-1$
        }
        return contrib;
    }

    /**
     * Keeps license types whose name starts with one of the three prefixes and does not contain
     * the excluded phrase. The break stops a type from being added twice when it matches more than
     * one prefix. The result follows getLicenseTypes order.
     */
    public IContributorLicenseType[] getRecommendedLicenses(ParamUserId param) throws TeamRepositoryException {
        String[] useful = new String[]{"Developer", "Analyst", "Quality Professional"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        ArrayList<IContributorLicenseType> recommended = new ArrayList<IContributorLicenseType>();
        
        IContributorLicenseType[] types = getAdminService().getLicenseTypes();
        for (int i = 0; i < types.length; i++) {
            String name = types[i].getName();
            for (String usefulName : useful) {
                if (name.startsWith(usefulName) && name.indexOf("IBM Enterprise Platform")==-1) { //$NON-NLS-1$
                    recommended.add(types[i]);
                    break;
                }
            }
        }
        
        return recommended.toArray(new IContributorLicenseType[recommended.size()]);
    }

    public IContributorLicenseType[] getAssignedLicenses(ParamUserId param) throws TeamRepositoryException {

        if (param.userId == null) {
            throw new TeamRepositoryException("The userId must be specified");  //$NON-NLS-1$
        }
        
        ILicenseAdminService2 adminService = getAdminService();
        IContributorHandle contributor = fetchContributor(param.userId);
        String[] assignedLicensesArray = adminService.getAssignedLicenses(contributor);
        // Duplicate ids from the admin service collapse in this set, so the result array is sized
        // by the number of distinct ids.
        Set<String> assignedLicenses = new HashSet<String>();
		for (String string : assignedLicensesArray) {
			assignedLicenses.add(string);
		}
        
        int pos = 0;
        IContributorLicenseType[] dtos = new IContributorLicenseType[assignedLicenses.size()];
        // Skips fetching the type list when nothing is assigned and returns an empty array.
        // Otherwise types fill the array in getLicenseTypes order, not assignment order.
        if (!assignedLicenses.isEmpty()) {
            for (IContributorLicenseType type : adminService.getLicenseTypes()) {
                if (assignedLicenses.contains(type.getId())) {
                    dtos[pos++] = type;
                }
            }
        }
        return dtos;
    }

    public ILicensesInfo2 postLicenseInfo(ParmsPostLicenseInfo parms) throws TeamRepositoryException {

        JSONArray maxCounts = null;
        try {
            // jsonMaxCounts is parsed first, so malformed text fails before any license file is
            // handed to the admin service.
            maxCounts = JSONArray.parse(new StringReader(parms.jsonMaxCounts));
        } catch (IOException e) {
            throw new TeamRepositoryException("The 'jsonMaxCounts' argument was not a parseable json string", e); //$NON-NLS-1$
        }

        // The server file, when given, goes ahead of the other files; the capacity is calFiles
        // plus one slot for it.
        List<String> files = new ArrayList<String>(parms.calFiles.length + 1);
        if (parms.serverFile != null) {
            files.add(parms.serverFile);
        }
        for (int i = 0; i < parms.calFiles.length; i++) {
            files.add(parms.calFiles[i]);
        }
        
        // Each entry needs an id and a max, and max is read as a JSON integer (Long).
        Map<String, Integer> newCounts = new HashMap<String, Integer>(maxCounts.size() * 2);
        for (int i = 0; i < maxCounts.size(); i++) {
            JSONObject o = (JSONObject) maxCounts.get(i);

            String id = (String) o.get("id"); //$NON-NLS-1$
            if (id == null) {
                throw new TeamRepositoryException("Each license update must have an ''id'' attribute"); //$NON-NLS-1$
            }
            Long count = (Long) o.get("max"); //$NON-NLS-1$
            if (count == null) {
                throw new TeamRepositoryException("Each license update must have an ''max'' attribute"); //$NON-NLS-1$
            }
            // A max of -1 leaves that license's count alone. For example,
            // [{"id":"x","max":5},{"id":"y","max":-1}] records only x with 5.
            if (count.intValue() != -1) {
                newCounts.put(id, count.intValue());
            }
        }

        Boolean commit = parms.commit;
        // @format:off
		ILicensesInfo2 result = getAdminService().addLicenses2(
				files.toArray(new String[files.size()]), commit,
				parms.operationIds);
        // @format:on
        if (commit) {
            for (Map.Entry<String, Integer> entry : newCounts.entrySet()) {
                getAdminService().setLicensePurchaseCount(entry.getKey(), entry.getValue());
            }
            result = getLicenseInfo();
        }
        return result;

    }
    
    public void postTerminateLease(ParmsPostTerminateLease params) throws TeamRepositoryException {
        if (params.leaseId == null) {
            throw new TeamRepositoryException("The 'leaseId' argument must be set"); //$NON-NLS-1$
        }
        getAdminService().terminateLease(params.leaseId);
    }

    /**
     * These id-based requests each require their id argument and otherwise delegate straight to
     * the admin service.
     */
    public void postDeleteLicense(ParamLicenseId param) throws TeamRepositoryException {
        if (param.licenseId == null) {
            throw new TeamRepositoryException("The 'licenseId' argument must be set"); //$NON-NLS-1$
        }
        
        getAdminService().removeLicenseById(param.licenseId);
    }

    public IContributorLicenseType getContributorLicenseType(ParamLicenseId param) throws TeamRepositoryException {
        if (param.licenseId == null) {
            throw new TeamRepositoryException("The 'licenseId' argument must be set"); //$NON-NLS-1$
        }
        
        return getAdminService().getContributorLicenseType(param.licenseId);
    }

    public void postActivateTrial(ParamLicenseId param) throws TeamRepositoryException {
        if (param.licenseId == null) {
            throw new TeamRepositoryException("The 'licenseId' argument must be set"); //$NON-NLS-1$
        }
        getAdminService().activateTrial(param.licenseId);
    }

    public void postTestLicenseAssignments(ParamLicenseAssignments param) throws TeamRepositoryException {
        if (param.licenseIds == null) {
            throw new TeamRepositoryException("The 'licenseIds' argument must be set"); //$NON-NLS-1$
        }
        getAdminService().testLicenseAssignments(param.licenseIds);
    }

    public void postTerminateLeases() throws TeamRepositoryException {
    	getAdminService().terminateLeases(null);
    }


	private ILicenseAdminService getLicenseAdminService() {
    	ILicenseAdminService adminService = (ILicenseAdminService) getService(ILicenseAdminService.class);
        return adminService;
    }

    public String postReassignLicenses(ParamReassignLicenses args)
            throws TeamRepositoryException {
    	
    	ILicenseAdminService2 adminService = getAdminService();
    	
    	// A total of -1 skips the capacity check. Otherwise free slots are the total minus current
    	// holders: a total of 10 with 7 holders leaves 3, so moving 4 source users throws before
    	// anything changes.
    	int totTarget = adminService.getTotalUserCount(args.targetLicenseId);
		IContributorHandle[] sourceContributors = adminService.getLicensedContributors(args.sourceLicenseId);
        IContributorHandle[] targetContributors = adminService.getLicensedContributors(args.targetLicenseId);
        int targetAvailable = totTarget - targetContributors.length;
        if (totTarget != -1 && targetAvailable < sourceContributors.length)
        	throw new TeamRepositoryException(NLS.bind(Messages.getClientString("LicenseAdminRestService.NotEnoughLicensesForReassign"), args.targetLicenseId, new Object[] {targetAvailable,sourceContributors.length}));  //$NON-NLS-1$	

        // A TeamRepositoryException from the reassignment itself is returned as plain message text
        // rather than thrown. Callers therefore get either that text, the JSON error array, or an
        // empty string.
        try {
	        ILicenseAdminService.BatchResult result = getLicenseAdminService().reassignLicense(args.sourceLicenseId, args.targetLicenseId, sourceContributors);
	        return getErrorMessage(result);
        } catch (TeamRepositoryException ex)
        {
        	return ex.getMessage();
        }
    }

    /**
	 * Returns a string containing a JSON array of errors, or an empty string
	 * if nothing failed.  Each error has a userId and a message.
	 */
	public String getErrorMessage(ILicenseAdminService.BatchResult result) throws TeamRepositoryException {
		String message = ""; //$NON-NLS-1$
		Set<IContributorHandle> failedHandles = result.getFailed();
        if (failedHandles.size() > 0) {
            JSONArray exceptions = new JSONArray();
            IContributorHandle[] failedArray = failedHandles.toArray(new IContributorHandle[failedHandles.size()]);
            
            IRepositoryItemService iService = (IRepositoryItemService) getService(IRepositoryItemService.class);
            // Failed handles are fetched in blocks of at most 2048 items. For example, 5000
            // failures give blocks of 2048, 2048 and 904.
            final int block = 2048;
            for (int startIndex=0; startIndex<failedArray.length; startIndex+=block) {
	            int itemsLeft = failedArray.length - startIndex;
	            int numToFetch = (itemsLeft > block) ? block : itemsLeft;
	            IContributorHandle[] block_of_handles = new IContributorHandle[numToFetch];
	            System.arraycopy(failedArray, startIndex, block_of_handles, 0, numToFetch);

	            IItem [] items = iService.fetchItems(block_of_handles, IRepositoryItemService.COMPLETE);
	            // Each fetched item gets its message from result by its own handle, and is cast to
	            // IContributor for the userId. Entries follow the failed set's iteration order.
	            for (IItem item : items) {
	                IItemHandle handle = item.getItemHandle();
                    JSONObject error = new JSONObject();
                    error.put("message", result.getError((IContributorHandle) handle)); //$NON-NLS-1$
                    error.put("userId", ((IContributor)item).getUserId()); //$NON-NLS-1$
                    exceptions.add(error);
	            }
			}
            message = exceptions.toString();
        }
        return message;
	}
	
	public String getLicenseAgreement(ParamLicenseId args) throws TeamRepositoryException {
		ILicenseAdminService2 adminService = getAdminService();
		return adminService.getLicenseAgreement(args.licenseId);
	}

	/**
	 * Reads every stored license key and returns only their ids, in query order; an empty store
	 * gives an empty array.
	 */
	public String[] getDBPersistedLicenseIDs() throws TeamRepositoryException {
	    List<LicenseKey> keys = ((ILicenseKeyService) getService(ILicenseKeyService.class)).queryAllLicenseKeys();
        List<String> ids = new ArrayList<String>(keys.size());
        for (LicenseKey lk : keys) {
            ids.add(lk.getId());
        }
        return ids.toArray(new String[ids.size()]);
	}
}
