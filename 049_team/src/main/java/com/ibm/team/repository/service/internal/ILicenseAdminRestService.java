/*
 * Declares the license administration REST operations: posting license files and maximum counts,
 * checking an operation's license, and assigning or unassigning licenses for one or many users. It
 * also covers listing a user's licenses, reporting license use and license information, and ending
 * a lease. Each operation's inputs come in a nested public static parameter class.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IContributorLicenseType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ILicensesInfo2;
import com.ibm.team.repository.common.model.UsedLicenseInfoDTO;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.service.internal.dto.StatusDTO;

public interface ILicenseAdminRestService extends ITeamModelledRestService
{
	public static class ParmsPostLicenseInfo implements IParameterWrapper
    {
		public String serverFile;
		/**
		 * Arrays, so one request can carry several files or operation ids; commit is boxed and is
		 * null when absent.
		 */
		public String[] calFiles;		
		/**
		 * Maximum counts travel as JSON text.
		 */
		public String jsonMaxCounts;
		public String[] operationIds;
		public Boolean commit;
	}
	ILicensesInfo2 postLicenseInfo(ParmsPostLicenseInfo parms) throws TeamRepositoryException;
	
	public static class ParamOperationId implements IParameterWrapper
    {
       public String operationId;
    }
	StatusDTO getCheckLicense(ParamOperationId param);

    public static class ParamUserLicenseMultiple implements IParameterWrapper {
    	/**
    	 * JSON text of user ids, all of which get the single licenseId.
    	 */
    	public String jsonUserIds;
    	public String licenseId;
    }

    String postAssignLicenseMultiple(ParamUserLicenseMultiple param) throws TeamRepositoryException;

	/**
	 * Shared by the assign and unassign operations, which both take one user and one license.
	 */
	public static class ParamUserLicensePair implements IParameterWrapper
    {
       public String userId;
       public String licenseId;
    }
	void postAssignLicense(ParamUserLicensePair param) throws TeamRepositoryException;
	
	void postUnassignLicense(ParamUserLicensePair param) throws TeamRepositoryException;

	public static class ParamUserId implements IParameterWrapper
    {
       public String userId;
    }
	IContributorLicenseType[] getAssignedLicenses(ParamUserId param) throws TeamRepositoryException;

	UsedLicenseInfoDTO getUsedLicenseInfo() throws TeamRepositoryException;

	ILicensesInfo2 getLicenseInfo() throws TeamRepositoryException;

    public static class ParmsPostTerminateLease implements IParameterWrapper
    {
		public String leaseId;
	}

    void postTerminateLease(ParmsPostTerminateLease param) throws TeamRepositoryException;

}
