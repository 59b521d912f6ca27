package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.IContributorLicenseType;
import com.ibm.team.repository.common.ILicenseAssignmentResult;
import com.ibm.team.repository.common.IServerLicenseType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.FloatingSetupStatusDTO;
import com.ibm.team.repository.common.model.ILicensesInfo;
import com.ibm.team.repository.common.model.ILicensesInfo2;
import com.ibm.team.repository.common.model.UsedLicenseInfoDTO;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

/**
 * Each parameter class below holds only public fields and no behaviour; an unset field keeps the
 * Java default (null, or false for a boolean).
 */
public interface ILicenseRestService extends ITeamModelledRestService {

    String CACHE_TIMEOUT_PROPERTY = "licenseResponseCacheTimeout";

	public final class OperationIdParms implements IParameterWrapper {
		public String operationId;
	}
	public final class AssertLicenseParms implements IParameterWrapper {
		public String operationId;
		/**
		 * Left false when not given, so it must be set explicitly to assign.
		 */
		public boolean assign;
		public String user;
	}
	public final class AddLicensesParms implements IParameterWrapper {
		public String localFiles;
		public boolean submit;
	}
	public final class AddLicenses2Parms implements IParameterWrapper {
		public String localFiles;
		/**
		 * Several operation ids travel in this one String, unlike ParamLicenseAssignments, which
		 * uses an array.
		 */
		public String operationIds;
		public boolean submit;
	}
	public final class CheckLicensesParms implements IParameterWrapper {
		public String operationIds;
		public String user;
	}
	public final class SetPurchaseCountParms implements IParameterWrapper {
		public String licenseId;
		/**
		 * Boxed rather than int, so the count can arrive as null.
		 */
		public Integer count;
	}
	public final class UserAndLicenseIdParms implements IParameterWrapper {
		public String licenseId;
		public String user;
	}
	public final class UserParms implements IParameterWrapper {
		public String user;
	}
	public final class LicenseIdParms implements IParameterWrapper {
		public String licenseId;
	}
	public final class LeaseIdParms implements IParameterWrapper {
		public String leaseId;
	}
    /**
     * Assigns the license and returns the result
     * @return The result of the assignment
     * @throws TeamRepositoryException
     */
    public ILicenseAssignmentResult putAssignLicenseWithResult(UserAndLicenseIdParms parms) throws TeamRepositoryException;

    /**
     * Returns ILicensesInfo describing both associates and confidential licenses.
     * Strongly recommend using getLicenseTypes() and getServerLicenseType() instead of this. 
     */
	public ILicensesInfo postAddLicenses(AddLicensesParms parms) throws TeamRepositoryException;

    /**
     * Returns ILicensesInfo2 describing both custom core licenses and well known Collab Dev licenses.
     * Strongly recommend using getLicenseTypes() and getServerLicenseType() instead of this. 
     */
	public ILicensesInfo2 postAddLicenses2(AddLicenses2Parms parms) throws TeamRepositoryException;

	/**
	 * Returns nothing, so the exception is the only way a failed assertion reaches the caller.
	 */
	public void getAssertLicense(AssertLicenseParms parms) throws TeamRepositoryException;
	
    public IServerLicenseType getServerLicenseType() throws TeamRepositoryException;
	
    public IContributorLicenseType[] getLicenseTypes() throws TeamRepositoryException;
    
    public IContributorLicenseType[] getFloatingLicenseTypes() throws TeamRepositoryException;
    
    public UsedLicenseInfoDTO getUsedLicenseInfo() throws TeamRepositoryException;
	
	/**
	 * Takes its operation ids as one String but answers with an array.
	 */
	public String[] getCheckLicenses(CheckLicensesParms parms) throws TeamRepositoryException;
	
	public void putRevokeLicense(OperationIdParms parms) throws TeamRepositoryException;
	public void putRestoreLicense(OperationIdParms parms) throws TeamRepositoryException;
	
	public void putPurchaseCount(SetPurchaseCountParms parms) throws TeamRepositoryException;
	/**
	 * Same parameters as putAssignLicenseWithResult, but the outcome is not returned.
	 */
	public void putAssignLicense(UserAndLicenseIdParms parms) throws TeamRepositoryException;
	public void putUnassignLicense(UserAndLicenseIdParms parms) throws TeamRepositoryException;
	public void putUnassignAllLicenses(UserParms parms) throws TeamRepositoryException;
	
    /**
     * Return all of the licenses assigned to a user.
     * Caution: the returned licenses may have expired.
     */
	public String[] getAssignedLicenses(UserParms parms) throws TeamRepositoryException;
    
    /**
	 * Return all the users who assigned to this license.
	 */
	public String[] getLicensedContributors(LicenseIdParms parms) throws TeamRepositoryException;

    /**
     * Marks a lease as expired, but does not necessarily remove it
     * 
     * @param parms the lease id to expire
     * @throws TeamRepositoryException
     */
	public void putTerminateLease(LeaseIdParms parms) throws TeamRepositoryException;
	public boolean getIsValidLicense(LicenseIdParms parms) throws TeamRepositoryException;
	/**
	 * This is an internal license removal API that removes the license from the server.
	 * This API is only for the special usage and is not to be used as the general licence removal.
	 * Please use the {@link #postTerminateLeases(UserParms)} to revoke the licenses.
	 * @throws TeamRepositoryException
	 */
	public void deleteLicenseById(LicenseIdParms parms) throws TeamRepositoryException;
	/**
	 * Single-value form; getDefaultLicenseIds below returns every default id as an array.
	 */
	public String getDefaultLicenseId() throws TeamRepositoryException;
	public String[] getDefaultLicenseIds() throws TeamRepositoryException;
	public boolean getIsOperationAllowed(OperationIdParms parms) throws TeamRepositoryException;
	
    public FloatingSetupStatusDTO getFloatingSetupStatus() throws TeamRepositoryException;

    /**
     * Terminates one or all leases.  
     * 
     * @param p the user whose leases are terminated
     */
	public void postTerminateLeases(UserParms p) throws TeamRepositoryException;

	/**
	 * Unlike the other parameter classes this one is not final, and it carries its ids as an
	 * array.
	 */
	public class ParamLicenseAssignments implements IParameterWrapper {
		public String[] licenseIds;
	}
	
	public void postTestLicenseAssignments(ParamLicenseAssignments p) throws TeamRepositoryException;

	public String getLicenseAgreement(LicenseIdParms p) throws TeamRepositoryException;
}
