/*
 * Declares administrative license operations on top of ILicenseCheckerRestService. These cover
 * reading license information, assigning, unassigning and reassigning licenses, posting license
 * files, terminating leases, deleting licenses and activating trials. Every method takes no
 * argument or one wrapper declared at the end of the interface, and every method declares
 * TeamRepositoryException.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IContributorLicenseType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ILicensesInfo2;
import com.ibm.team.repository.common.model.UsedLicenseInfoDTO;
import com.ibm.team.repository.common.transport.IParameterWrapper;

public interface ILicenseAdminRestService extends ILicenseCheckerRestService {

	public ILicensesInfo2 getLicenseInfo() throws TeamRepositoryException;

	public ILicensesInfo2 getLicenseInfoWithDefaults() throws TeamRepositoryException;

	public void postAssignLicense(ParamUserLicensePair parms) throws TeamRepositoryException;

	/**
	 * Unlike postAssignLicense, this returns a String and takes all user ids in one string field,
	 * jsonUserIds, paired with a single license id.
	 */
	public String postAssignLicenseMultiple(ParamUserLicenseMultiple parms) throws TeamRepositoryException;

	public void postUnassignLicense(ParamUserLicensePair parms) throws TeamRepositoryException;

	public IContributorLicenseType[] getAssignedLicenses(ParamUserId parms) throws TeamRepositoryException;

	public IContributorLicenseType[] getRecommendedLicenses(ParamUserId parms) throws TeamRepositoryException;

	public ILicensesInfo2 postLicenseInfo(ParmsPostLicenseInfo parms) throws TeamRepositoryException;

	public UsedLicenseInfoDTO getUsedLicenseInfo() throws TeamRepositoryException;

	/**
	 * Terminates the one lease named in the wrapper; postTerminateLeases takes no input.
	 */
	public void postTerminateLease(ParmsPostTerminateLease parms) throws TeamRepositoryException;

	/**
	 * A single default id here, an array from getDefaultLicenseIds.
	 */
	public String getDefaultLicenseId() throws TeamRepositoryException;

	public String[] getDefaultLicenseIds() throws TeamRepositoryException;

	public void postDeleteLicense(ParamLicenseId parms) throws TeamRepositoryException;

	public IContributorLicenseType getContributorLicenseType(ParamLicenseId parms) throws TeamRepositoryException;

	public void postActivateTrial(ParamLicenseId parms) throws TeamRepositoryException;

	public void postTestLicenseAssignments(ParamLicenseAssignments parms) throws TeamRepositoryException;

	public void postTerminateLeases() throws TeamRepositoryException;

	public String postReassignLicenses(ParamReassignLicenses parms) throws TeamRepositoryException;

	public String getLicenseAgreement(ParamLicenseId parms) throws TeamRepositoryException;

	public String[] getDBPersistedLicenseIDs() throws TeamRepositoryException;

	/*------------------------------------------------------------------
	 *	Parameter wrapper classes
	 *------------------------------------------------------------------*/

	static public class ParamUserLicensePair implements IParameterWrapper {
		public String userId; 
		public String licenseId; 
	}
	/**
	 * Holds many users in one string but still only one license id.
	 */
	static public class ParamUserLicenseMultiple implements IParameterWrapper {
		public String jsonUserIds; 
		public String licenseId; 
	}
	static public class ParamUserId implements IParameterWrapper {
		public String userId; 
	}
	static public class ParmsPostLicenseInfo implements IParameterWrapper {
		public String serverFile; 
		public String[] calFiles; 
		public String jsonMaxCounts; 
		public String[] operationIds; 
		/**
		 * Boxed Boolean, so it can be left null.
		 */
		public Boolean commit; 
	}
	static public class ParmsPostTerminateLease implements IParameterWrapper {
		public String leaseId;
	}
	static public class ParamLicenseId implements IParameterWrapper {
		public String licenseId;
	}
	static public class ParamLicenseAssignments implements IParameterWrapper {
		public String[] licenseIds;
	}
	/**
	 * Both ids feed postReassignLicenses, which returns a String.
	 */
	static public class ParamReassignLicenses implements IParameterWrapper {
		public String sourceLicenseId;
		public String targetLicenseId;
	}

}
