/*
 * Lists every contributor license type the server offers, for use by an administrator. After a
 * JazzAdmins permission check, execute asks the license admin service for its types and logs a
 * numbered block per type: id, product, edition and variant, name, and description. Any exception
 * while fetching or formatting ends in return code 2, and the finally block logs out in every case
 * once the permission check has passed.
 */
package com.ibm.team.repotools.usermanagement;

import com.ibm.team.repository.common.IContributorLicenseType;
import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repotools.usermanagement.nls.Messages;

import org.eclipse.osgi.util.NLS;

/**
 * This command is used to display the licenses available for assignment.
 */
public class ListLicensesCommand extends AbstractRemoteCommand {

	// Command return codes
	private static final int RC_NOT_AN_ADMIN_USER = 1;
	private static final int RC_ERROR_RETRIEVING_LICENSES = 2;
	/**
	 * Used when no license admin service can be obtained, which this command treats as not being
	 * logged in.
	 */
	private static final int RC_NOT_LOGGED_IN = 3;
	
	@Override
	protected int execute() throws Exception {
		logNewLine();
		
		// This check sits outside the try, so a failed check returns 1 without running the
		// doLogout in finally.
		boolean isAdmin = assertJazzAdminsPermission();
		if (! isAdmin)
			return RC_NOT_AN_ADMIN_USER;
		
		try {
			// Fetch the list of available licenses types
			ILicenseAdminService adminService = getLicenseAdminService();
			
			// Returned inside the try, so doLogout still runs.
			if (adminService == null)
				return RC_NOT_LOGGED_IN;
			
			String message = Messages.getString("_NoId.ListLicensesCommand.CALsAvailableAre");
			logInfo(message);
			
			IContributorLicenseType[] types = adminService.getLicenseTypes();
			// Numbering is one-based for display: the first type is shown as 1, the second as 2.
			int licenseNumber = 1;
			
			for (IContributorLicenseType licenseType : types) {
				String licenseIdHeader = NLS.bind(Messages.getString("_NoId.ListLicensesCommand.LicenseIdHeaderInfo"), licenseNumber, licenseType.getId());
				String productName = NLS.bind(Messages.getString("_NoId.ListLicensesCommand.ProductNameInfo"), licenseType.getProductName());
				String editionName = NLS.bind(Messages.getString("_NoId.ListLicensesCommand.EditionNameInfo"), licenseType.getEditionName(), licenseType.getVariantName());
				String licenseName = NLS.bind(Messages.getString("_NoId.ListLicensesCommand.LicenseNameInfo"), licenseType.getName());
				String licenseDescription = NLS.bind(Messages.getString("_NoId.ListLicensesCommand.LicenseDescriptionInfo"), licenseType.getDescription());
				
				logInfo(licenseIdHeader);
				logInfoWithTab(productName);
				logInfoWithTab(editionName);
				logInfoWithTab(licenseName);
				logInfoWithTab(licenseDescription);
				
				logNewLine();
				
				licenseNumber++;
			}
			
			return 0;
			
		} catch (Exception e) {
			String errorMessage = Messages.getString("ListLicensesCommand.ErrorRetrievingLicense");
			logError(errorMessage, e);
			return RC_ERROR_RETRIEVING_LICENSES;
		} finally {
			doLogout();
		}
	}
	
	/**
	 * Builds the missing-permission message from this command's own text key, bound with the user
	 * id and the repository URL.
	 */
	@Override
	protected String getJazzPermissionsRequiredErrorMessage(String userId, String repositoryURL) {
		String message = NLS.bind(Messages.getString("ListLicensesCommand.NotAnAdminUser"), userId, repositoryURL);
		return message;
	}
}
