/*
 * Exposes license administration as REST-style operations by checking request parameters and
 * delegating to the license services, which are looked up with getService on each call. Most
 * operations go to ILicenseAdminService2, and license checks go to ILicenseService. Requests that
 * name users go through fetchContributor, which turns a user id into a contributor handle or
 * throws when there is none. postLicenseInfo uses getLicenseInfo to report the state after a
 * committed update. No state is kept between calls.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorLicenseType;
import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.ILicenseAdminService2;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.ILicensesInfo2;
import com.ibm.team.repository.common.model.LicensesInfo2DTO;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.UsedLicenseInfoDTO;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.ILicenseAdminRestService;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.StatusCode;
import com.ibm.team.repository.service.internal.dto.StatusDTO;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LicenseAdminRestService extends AbstractService implements
        ILicenseAdminRestService {

    @Override
    public LicensesInfo2DTO getLicenseInfo() throws TeamRepositoryException {
        // Builds the summary: all license types, then the floating license types, then the
        // floating setup status if floating licenses are granted, and finally the server license
        // type.
        LicensesInfo2DTO info = RepositoryFactory.eINSTANCE.createLicensesInfo2DTO();
        ILicenseAdminService2 adminService = getAdminService();
        for (IContributorLicenseType type : adminService.getLicenseTypes()) {
            info.getTypes().add(type);
        }
        for (IContributorLicenseType type : adminService.getFloatingLicenseTypes()) {
            info.getFloatingLicenseTypes().add(type);
        }
        
        // getFloatingSetupStatus
        try {
            // assertLicense throws when the floating operation is not granted, which skips the
            // setup status call and leaves that field unset on the DTO.
            this.getLicenseService().assertLicense(ILicenseConstants.OPERATION_ID_FLOATING_LICENSES);
            info.setFloatingSetupStatus(adminService.getFloatingSetupStatus());
        } catch (LicenseNotGrantedException e) {
            // floating licenses not supported, leave the setup status unset
        }
        
        // Now just add the server license
        info.setServerLicense(getAdminService().getServerLicenseType());
        
        return info;
    }

    @Override
    public UsedLicenseInfoDTO getUsedLicenseInfo() throws TeamRepositoryException {
        return getAdminService().getUsedLicenseInfo();
    }

    @Override
    public StatusDTO getCheckLicense(ParamOperationId param) {
        // A missing operation id is treated as a caller error and thrown, while a denied license
        // is reported in the returned status instead.
        if (param.operationId == null) {
            throw new IllegalArgumentException("The operationId parameter must be set");
        }
        StatusDTO status = DtoFactory.eINSTANCE.createStatusDTO();
        ILicenseService licenseService = getLicenseService();
        try {
            licenseService.assertLicense(param.operationId);
            status.setCode(StatusCode.OK_LITERAL);
        } catch (LicenseNotGrantedException e) {
            // A denied license becomes an ERROR status carrying the exception message and stack
            // trace, so this call reports denial without throwing.
            setErrorStatus(status, e);
        }
        return status;
    }   

    private ILicenseService getLicenseService() {
        return getService(ILicenseService.class);
    }

    private void setErrorStatus(StatusDTO status, Throwable exp) {
        status.setCode(StatusCode.ERROR_LITERAL);
        status.setMessage(exp.getMessage());
        // The stack trace is printed into an in-memory writer and flushed before toString, so the
        // whole trace is in the captured string.
        StringWriter sWriter = new StringWriter();
        PrintWriter pWriter = new PrintWriter(sWriter);
        exp.printStackTrace(pWriter);
        pWriter.flush();
        sWriter.flush();
        status.setStacktrace(sWriter.toString());
    }

    private ILicenseAdminService2 getAdminService() {
        ILicenseAdminService2 adminService = getService(ILicenseAdminService2.class);
        return adminService;
    }

    @Override
    public void postAssignLicense(ParamUserLicensePair pair)
    throws TeamRepositoryException {
        // Both pair fields are checked and the user is resolved before the admin service is
        // touched, so bad input changes no assignment.
        IContributorHandle contrib = checkPairAndFetchContrib(pair);
        ILicenseAdminService adminService = getAdminService();
        adminService.assignLicense(contrib, pair.licenseId);
    }

    @SuppressWarnings("unchecked")
    @Override
    public String postAssignLicenseMultiple(ParamUserLicenseMultiple data) throws TeamRepositoryException {  
        if(data.licenseId == null) {
            throw new TeamRepositoryException("The licenseId must be specified");
        }
        if(data.jsonUserIds == null) {
            throw new TeamRepositoryException("The jsonUserIds must be specified");
        }
        // collects one error json object for each user whose license could not be assigned
        JSONArray exceptions = new JSONArray();
        try {
            // jsonUserIds is a JSON array of user ids such as ["u1","u2"]. Because parsing comes
            // before the loop, malformed JSON fails before any license is assigned.
            JSONArray userIdJsonArray = JSONArray.parse(new StringReader(data.jsonUserIds));
            String[] userIds = (String[]) userIdJsonArray.toArray(new String[userIdJsonArray.size()]);
            ILicenseAdminService adminService = getAdminService();
            for(String userId : userIds) {
                // One user's failure does not stop the rest. For example, if "u2" is unknown, "u1"
                // is still assigned and the result is a one-element array with that message and
                // userId "u2".
                try {
                    adminService.assignLicense(fetchContributor(userId), data.licenseId);
                } catch (TeamRepositoryException e) {
                    JSONObject error = new JSONObject();
                    error.put("message", e.getMessage());
                    error.put("userId", userId);
                    exceptions.add(error);
                }
            }
        } catch (IOException e) {
            throw new TeamRepositoryException(e, "Unable to parse jsonUserIds");
        }
        // The JSON error array comes back as a string, and an empty string means every user was
        // assigned.
        if(exceptions.size() > 0)
            return exceptions.toString();
        return "";
    }
    
    @Override
    public void postUnassignLicense(ParamUserLicensePair pair)
    throws TeamRepositoryException {
        IContributorHandle contrib = checkPairAndFetchContrib(pair);
        ILicenseAdminService adminService = getAdminService();
        adminService.unassignLicense(contrib, pair.licenseId);
    }

    /**
     * userId is checked before licenseId, so when both are missing the error names the userId.
     */
    private IContributorHandle checkPairAndFetchContrib(ParamUserLicensePair pair)
    throws TeamRepositoryException {
        String userId = pair.userId;
        if(userId == null) {
            throw new TeamRepositoryException("The userId must be specified");
        }
        if(pair.licenseId == null) {
            throw new TeamRepositoryException("The licenseId must be specified");
        }
        IContributorHandle contrib = fetchContributor(userId);
        return contrib;
    }

    private IContributorHandle fetchContributor(String userId)
            throws TeamRepositoryException {
        IContributorService contributorService = getService(IContributorService.class);
        IContributorHandle contrib = contributorService.fetchContributorByUserId(userId);
        // A user id with no matching contributor becomes a localized exception that names the id.
        if(contrib == null)
            throw new TeamRepositoryException(NLS.bind(Messages.getClientString("LicenseAdminRestService.ContributorNotFound"), new Object[] {userId})); //$NON-NLS-1$
        return contrib;
    }

    @Override
    public IContributorLicenseType[] getAssignedLicenses(ParamUserId param)
    throws TeamRepositoryException {
        if(param.userId == null) {
            throw new TeamRepositoryException("The userId must be specified");
        }
        ILicenseAdminService2 adminService = getAdminService();
        IContributorHandle contributor = fetchContributor(param.userId);
        String[] assignedLicensesArray = adminService.getAssignedLicenses(contributor);
        // The set removes duplicate ids, so the array is sized by distinct ids; for example,
        // ["a","b","a"] gives an array of two.
        Set<String> assignedLicenses = new HashSet<String>();
        for(String licenseId : assignedLicensesArray)
            assignedLicenses.add(licenseId);
        int pos = 0;
        
        IContributorLicenseType[] dtos = new IContributorLicenseType[assignedLicenses.size()];
        if(!assignedLicenses.isEmpty()) {
            // The output follows the order of getLicenseTypes, not the order in which the licenses
            // were assigned.
            for(IContributorLicenseType type : adminService.getLicenseTypes()) {
                if(assignedLicenses.contains(type.getId())) {
                    dtos[pos] = type;
                    pos++;
                }
            }
            return dtos;
        }
        // With no assigned licenses, the result is a zero-length array.
        return dtos;
    }

	@Override
	public ILicensesInfo2 postLicenseInfo(ParmsPostLicenseInfo parms) 
	throws TeamRepositoryException {
		// make sure the json maxCounts attribute is parseable and create the map of new max-values
		// before altering/updating the server-state
		JSONArray maxCounts = null;
		// jsonMaxCounts is parsed and checked before any server call, so a malformed request
		// changes nothing.
		try {
			maxCounts = JSONArray.parse(new StringReader(parms.jsonMaxCounts));
		}catch( IOException e) {
			throw new TeamRepositoryException("The 'jsonMaxCounts' argument was not a parseable json string", e);
		}
		// create the list of files to look for licenses
		List<String> files = new ArrayList<String>(parms.calFiles.length+1);
		// The server license file, when given, comes before the other license files in the list
		// passed to addLicenses2.
		if( parms.serverFile != null )
			files.add(parms.serverFile);
		for( int i = 0; i < parms.calFiles.length; i ++ ) {
			files.add(parms.calFiles[i]);
		}
		
		// find the new max-values from the json-array
		Map<String,Integer> newCounts = new HashMap<String, Integer>(maxCounts.size()*2);
		for( int i = 0; i < maxCounts.size(); i ++ ) {
			JSONObject o = (JSONObject)maxCounts.get(i);
			String id = (String)o.get("id");
			if( id == null ) {
				throw new TeamRepositoryException("Each license update must have an ''id'' attribute");
			}
			// Each entry needs an "id" and a numeric "max", and a missing attribute rejects the
			// whole request before any change is made.
			Long count = (Long) o.get("max");
			if( count == null ) {
				throw new TeamRepositoryException("Each license update must have an ''max'' attribute");
			}
			
			// A max of -1 leaves that license's count alone. For example, with
			// [{"id":"x","max":-1},{"id":"y","max":5}], only y is set, to 5.
			if( count.intValue() != -1 )
				newCounts.put(id, count.intValue());
		}
		// now do the real work
		Boolean commit = parms.commit;
		// When commit is false, addLicenses2 gets the flag as a trial run, and its result is
		// returned without applying the purchase counts.
		ILicensesInfo2 result = getAdminService().addLicenses2(files.toArray(new String[files.size()]), commit, parms.operationIds);
		
		// all done if only a testRun
		if( commit ) {
			for( Map.Entry<String,Integer> entry : newCounts.entrySet() ) {
				// Purchase counts are applied only after the licenses are added, so they can refer
				// to licenses added by this same request.
				getAdminService().setLicensePurchaseCount(entry.getKey(), entry.getValue().intValue());
			}
			// After a commit, the full license info is read again so the reply shows the new
			// counts rather than what addLicenses2 returned.
			result = getLicenseInfo();
			return result;
		}
		return result;
	}
	
	public void postTerminateLease( ParmsPostTerminateLease params ) throws TeamRepositoryException {
		// The lease id is required, and a missing one is rejected before the admin service is
		// called.
		if( params.leaseId == null ) {
			throw new TeamRepositoryException("The 'leaseId' argument must be set");
		}
		getAdminService().terminateLease(params.leaseId);
	}
}
