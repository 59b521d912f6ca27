package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IExternalGroup;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.service.internal.dto.ContributorDTO;
import com.ibm.team.repository.service.internal.dto.CreateContributorResultDTO;
import com.ibm.team.repository.service.internal.dto.ResultSetDTO;
import com.ibm.team.repository.service.internal.dto.UserRegistryInfoDTO;

/**
 * REST operations for contributor administration: creating, archiving and listing contributors,
 * passwords, user synchronization and test email.
 */
public interface IAdminRestService extends ITeamModelledRestService {

	/**
	 * Parameters for postContributor. The Boolean and Long fields are boxed, so each may be null
	 * when not supplied.
	 */
	static final class ParmsPostContributor implements IParameterWrapper {
		public String itemId;
		public String userId;
		public String password;
		public String name;
		public String emailAddress;
		public String stateId;
		public String jsonRoles;
		public String jsonLicenses;
		public Boolean archived;
		public Boolean repoOnly;
		public Long photoChecksum;
        public Long photoSize;
        public String photoLocation;
        public String photoContentType;
	}
	
	public CreateContributorResultDTO postContributor(ParmsPostContributor parms) throws TeamRepositoryException;
	
	public void postRemoveAdminRoles() throws TeamRepositoryException; 
	
	public String getAllowAdminAccess() throws TeamRepositoryException;
	
	/**
	 * Every new contributor travels in the single string jsonUserInfo.
	 */
	static final class ParmsPostMultipleContributors implements IParameterWrapper {
		public String jsonUserInfo;
	}
	
	public String postMultipleNewContributors(ParmsPostMultipleContributors parms) throws TeamRepositoryException;
	
    /**
     * archived picks archiving when true and restoring when false. Being a Boolean, it may also be
     * null.
     */
    static final class ParmsPostArchiveUser implements IParameterWrapper {
        public String itemId;
        public Boolean archived;
    }
	
    /**
     * Performs an activity that either archives or restores the specified UUID
     */
	public String postArchiveUser(ParmsPostArchiveUser parms);
	
	/**
	 * pageNum and pageSize are boxed and may be null. The boolean flags are primitives, so any
	 * flag not set reads as false.
	 */
	static final class ParmsGetContributors implements IParameterWrapper {
		public String searchTerm;
		public String searchField;
		public String licenseFilter;
		public Integer pageNum;
		public Integer pageSize;
		public String sortBy;
		public String sortOrder;
		public boolean hideAdmin;
		public boolean hideGuest;
		public boolean hideAdminGuest;
		public boolean hideUnassigned;
		public boolean hideArchivedUsers;
		public boolean isLicenseSearch;
		public boolean onlyArchivedUsers;
		public String filterOutUsers;
	}
	
	/**
	 * Returns the paginated list of contributor users according to the filtering and sorting parameters
	 */
	public ResultSetDTO getContributors(ParmsGetContributors parms) throws TeamRepositoryException;
	
	/**
	 * Returns all of the roles supported by the registry.
	 */
	public IExternalGroup[] getAllRoles() throws TeamRepositoryException;
	
	/**
	 * Returns user registry information, including an indication of whether the current
	 * registry is read only, and if user creation and deletion are supported.
	 */
	public UserRegistryInfoDTO getUserRegistryInfo() throws TeamRepositoryException;
	
	/**
	 * The UUID is carried as a string, not as a UUID object.
	 */
	static final class ParmsUUID implements IParameterWrapper {
		public String uuid;
	}
	
	/**
	 * Returns a DTO containing information about a contributor, given the contributor's UUID
	 */
	public ContributorDTO getContributorByUUID(ParmsUUID uuid) throws TeamRepositoryException;
	
	static final class ParmsPostUserPassword implements IParameterWrapper {
		public String userId;
		public String oldPassword;
		public String newPassword;
	}
	
	/**
	 * Changes the user password. The current user must either be an admin with JazzAdmins role
	 * or the user specified by the parameter. The password will be updated only if the current user
	 * provides the correct old password. If successful, HTTP 200 will be returned and an registry.setUserPassword
	 * audit trail entry will be written. If unsuccessful, an HTTP 400 (bad request) will be returned 
	 */
	public void postUserPassword(ParmsPostUserPassword parms) throws TeamRepositoryException;
	
	/**
	 * Synchronizes the users. This action is only permitted to admin users (users having the
	 * JazzAdmins role). If successful, HTTP 200 is returned. If unsuccessful, HTTP 400 is returned.
	 */
	public void postPerformUserSynchronization() throws TeamRepositoryException;
	
	/**
	 * Whether emailAddresses is set decides which audit entry postResetPassword writes.
	 */
	static final class ParmsResetPassword implements IParameterWrapper {
        public String userId;
        public String[] emailAddresses;
	}
	
	/**
	 * Resets the password of the desired user. If the password is reset successfully and emailAddresses
	 * are not set, HTTP 202 is returned and an audit entry for a registry.setUserPassword audit entry
	 * will be written. If the emailAddresses are passed the new password will be sent to those email
     * addresses only if they are listed in the default/administrator email address list.  If the new password is 
     * successfully sent HTTP 202 is returned and a registry.resetRepositoryPassword audit entry
     * will be written. If unsuccessful for some reason, such as the new password cannot be sent via email,
     * HTTP 400 is returned.
	 */
	public void postResetPassword(ParmsResetPassword parms) throws TeamRepositoryException;

    static final class ParmsEmailAddress implements IParameterWrapper {
        public String emailAddress;
    }
	
    /**
     * Sends a test email to the supplied email address. If the mail is sent, HTTP 202 is returned. If an error occurs
     * an HTTP 500 will be returned.
     */
    public void postSendTestEmail(ParmsEmailAddress parms) throws TeamRepositoryException;

}
