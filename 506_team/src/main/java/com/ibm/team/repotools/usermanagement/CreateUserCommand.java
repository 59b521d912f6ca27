package com.ibm.team.repotools.usermanagement;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repotools.usermanagement.nls.Messages;

/**
 * Command that adds a new Jazz repository contributor.
 */
public class CreateUserCommand extends AbstractCreateUserCommand {
	
	private static final String LICENSE_ID_PARM = "licenseid"; //$NON-NLS-1$
	
	private static final String ROLE_PARM = "jazzGroup"; //$NON-NLS-1$
	
	// Command return codes

	private static final int RC_CANNOT_CONNECT_TO_SERVER = 1; 
	private static final int RC_INVALID_CONTRIBUTOR_PROPERTIES = 2;
	
	@Override
	protected int execute() throws Exception {
		
		// Runs before the try block, so a failed admin check returns 1 without reaching the
		// doLogout in the finally clause.
		logNewLine();
		
		boolean isAdmin = assertJazzAdminsPermission();
		if (! isAdmin)
			return RC_CANNOT_CONNECT_TO_SERVER;
		
		try {
			// --------------------------------------------------
			// Validate new contributor inputs
			
			boolean isContributorPropertiesValid = validateContributorInfo(getUserid(), getName(), getEmailAddress());
			// Invalid userId, name or email stops here with 2; no contributor is added, and the
			// finally block still logs out.
			if (! isContributorPropertiesValid)
				return RC_INVALID_CONTRIBUTOR_PROPERTIES;
				
			// --------------------------------------------------
			// Add a new Contributor
			
			int rc = doAddContributor(getUserid(), getName(), getEmailAddress(), getLicenseId(), getRole());
			
			// --------------------------------------------------
			
			// 21 = contributor added, 22 = contributor updated
			if ((rc == 21) || (rc == 22))
				logSuccessMessage(rc);
			
			// Codes other than 21 and 22 from doAddContributor are passed back unchanged and log
			// no success message.
			return rc;
			
		} finally {
			// Runs on every path after the admin check, including validation failure and
			// exceptions.
			doLogout();
		}
	}
	
	/**
	 * Logs an informational message indicating that a new contributor has been added/updated.
	 * @param rc the return code, either 21 (added) or 22 (updated).
	 */
	private void logSuccessMessage(int rc) {
		String message = null;
		
		if (rc == 21)
			message = NLS.bind(Messages.getString("_NoId.AbstractCreateUserCommand.ContributorSuccessfullyCreated"), getUserid()); //$NON-NLS-1$
		else
			message = NLS.bind(Messages.getString("_NoId.AbstractCreateUserCommand.ContributorSuccessfullyUpdated"), getUserid()); //$NON-NLS-1$
		
		logInfoWithNewLine(message);
	}
	
	/**
	 * Retrieves the userId.
	 * @return the userId.
	 */
	private String getUserid() {
		String userId = getParameter("userId"); //$NON-NLS-1$
		return userId;
	}
	
	/**
	 * Retrieves the email address.
	 * @return the email address.
	 */
	private String getEmailAddress() {
		String emailAddress = getParameter("emailaddress"); //$NON-NLS-1$
		return emailAddress;
	}
	
	/**
	 * Retrieves the display name.
	 * @return the display name.
	 */
	private String getName() {
		String name = getParameter("name"); //$NON-NLS-1$
		return name;
	}
	
	/**
	 * Retrieves the license id.
	 * @return the license id.
	 */
	private String getLicenseId() {
		String licenseId = getParameter(LICENSE_ID_PARM);
		return licenseId;
	}
	
	/**
	 * Retrieves the role.
	 * @return the role.
	 */
	private String getRole() {
		String role = getParameter(ROLE_PARM);
		// The role parameter must be present here. If getParameter returns null, trim throws
		// NullPointerException.
		return role.trim();
	}
}
