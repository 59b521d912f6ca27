/*
 * Creates or updates many repository contributors from a comma-separated text file named by the
 * fromFile parameter. execute first checks that the file exists, then checks for JazzAdmins
 * permission, then reads the file line by line as UTF-8. Each line goes to the single-argument
 * addContributor, which parses and validates it and passes the fields to the five-argument
 * overload, and from there to doAddContributor. After the last line, printSummary reports counters
 * declared outside this class, and the finally block closes the file and logs out.
 */
package com.ibm.team.repotools.usermanagement;

import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repotools.usermanagement.nls.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class CreateUsersCommand extends AbstractCreateUserCommand {

	/**
	 * Separates fields within a line. It is used as a regular expression by String.split, so a
	 * literal comma inside a display name would be read as a field break.
	 */
	private static final String DELIMITER = ","; //$NON-NLS-1$
	
	/**
	 * A line whose first non-blank character is this one is skipped, so "  # note" counts as a
	 * comment too.
	 */
	private static final char COMMENT_CHAR = '#';
	
	private static final String FROM_FILE = "fromFile"; //$NON-NLS-1$
	
	private static final String NLS_FILE_DOES_NOT_EXIST = "CreateUsersCommand.FileDoesNotExist"; //$NON-NLS-1$
	
	// Command return codes
	private static final int RC_INSUFFICIENT_PRIVILEGES = 1; 
	/**
	 * Returned before any connection work, because the file check runs ahead of the permission
	 * check.
	 */
	private static final int RC_FROM_FILE_DOES_NOT_EXIST = 2;
	
	private String getFromFile() {
		return getParameter(FROM_FILE);
	}
	
	@Override
	protected int execute() throws Exception {
	    
	    logNewLine();
	    
	    // --------------------------------------------------
	    // Validate file existence 
	    
	    String filename = getFromFile();
	    
	    // The existence check runs before assertJazzAdminsPermission, so a wrong path is reported
	    // without contacting the server.
	    File file = new File(filename);
		boolean exists = file.exists();
		if (! exists) {
			logFromFileDoesNotExist(); 
			return RC_FROM_FILE_DOES_NOT_EXIST;
		}
	    
	    // --------------------------------------------------
	    
	    boolean isAdmin = assertJazzAdminsPermission();
	    if (! isAdmin)
	        return RC_INSUFFICIENT_PRIVILEGES;
	    
	    // --------------------------------------------------
	    
		FileInputStream fileInputStream = new FileInputStream(filename);
		
	    // Decodes the file as UTF-8 whatever the platform default charset is, so non-ASCII names
	    // are read the same way on every machine.
	    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream, HttpUtil.CharsetEncoding.UTF8.toCharset()));
	    
	    try {
    	    String contributorInfo;
    	    
    		// Each line is handled on its own, so a bad line is logged or skipped and the loop
    		// goes on to the next one.
    		while ((contributorInfo = bufferedReader.readLine()) != null) {
    			addContributor(contributorInfo);
    		}
    		
    		logNewLine();
    		printSummary();
    		
    		// Returns 0 even when some lines failed; per-line errors appear only as counts in the
    		// summary.
    		return 0;
    		
	    } finally {
	        // Closing the FileInputStream also releases the reader that wraps it, and the finally
	        // block runs this on both a normal and an exceptional exit from the loop.
	        fileInputStream.close();
			doLogout();
	    }
	}
	
	private void logFromFileDoesNotExist() {
		String filename = getFromFile();
		String pattern = Messages.getString(NLS_FILE_DOES_NOT_EXIST);
		String message = NLS.bind(pattern, filename);
		logError(message);
	}
	
	// --------------------------------------------------
	
	private void addContributor(String contributorInfo) {
		
		// Blank or whitespace-only lines are ignored silently, with no log output.
		if (contributorInfo.trim().length() == 0)
			return;
		
		if (contributorInfo.trim().charAt(0) == COMMENT_CHAR)
			return;
		
		logNewLine();
		
		// String.split drops trailing empty strings. So "u,Name,u@x,," gives 3 tokens and a null
		// license, while "u,Name,u@x,,JazzUsers" gives 5 tokens and an empty license id.
		String[] tokens = contributorInfo.split(DELIMITER);
		int numberOfTokens = tokens.length;
		
		// Fewer than three fields cannot supply user id, name and email, so the line is only
		// logged as extra info and counted nowhere here.
		if (numberOfTokens < 3) {
			// Format of line is invalid because it does not contain the
			// user name, display name, and email address
			String message = NLS.bind(Messages.getString("_NoId.CreateUsersCommand.LineDoesNotContainContributorInfo"), contributorInfo); //$NON-NLS-1$
			logExtraInfo(message);
			return;
		}
		
		String userId = tokens[0];
		String name = tokens[1];
		String email = tokens[2];
		String licenseId = null;
		String roleName = null;
		
		if (numberOfTokens >= 4)
			licenseId = tokens[3];
		
		if (numberOfTokens >= 5)
			roleName = tokens[4];
		
		// Validation is applied to the untrimmed tokens; trimming happens afterwards in the
		// overload.
		boolean isContributorPropertiesValid = validateContributorInfo(userId, name, email);
		
		if (! isContributorPropertiesValid)
			return;
		
		addContributor(userId, name, email, licenseId, roleName);
	}
	
	private void addContributor(String userId, String name, String email, String licenseId, String roleName) {
		// trim whitespace
		userId = userId.trim();
		name = name.trim();
		email = email.trim();
		
		// The optional fields stay null when the line did not supply them, which is why they are
		// trimmed only when present.
		if (licenseId != null)
			licenseId = licenseId.trim();
		
		if (roleName != null)
			roleName = roleName.trim();
		
		doAddContributor(userId, name, email, licenseId, roleName);
		
	}
	
	private void printSummary() {
		
		// Changes in Jazz repository
		String repoChangesMessage = NLS.bind(Messages.getString("_NoId.CreateUsersCommand.ChangesMadeInJazzRepo"), getRepositoryURI()); //$NON-NLS-1$
		logInfo(repoChangesMessage);
		
		String contribsCreatedInJazzRepo = NLS.bind(Messages.getString("_NoId.CreateUsersCommand.UsersCreatedInRepo"), numberOfUsersCreatedInJazzRepo); //$NON-NLS-1$
		logInfoWithTab(contribsCreatedInJazzRepo);
		
		String contribsUpdatedInJazzRepo = NLS.bind(Messages.getString("_NoId.CreateUsersCommand.UsersUpdatedInRepo"), numberOfUsersUpdatedInJazzRepo); //$NON-NLS-1$
		logInfoWithTab(contribsUpdatedInJazzRepo);
		
		String errorsCreatingContribsInJazzRepo = NLS.bind(Messages.getString("_NoId.CreateUsersCommand.ErrorCreatingUsersInRepo"), //$NON-NLS-1$ 
				numberOfErrorsCreatingUsersInJazzRepo, numberOfErrorsUpdatingUsersInJazzRepo);
		
		logInfoWithTab(errorsCreatingContribsInJazzRepo);
		
		// Changes in user directory
		String externalRegistryType = getExternalUserRegistryType();
		
		// When all four user-directory counters are zero, a single "no changes" line replaces the
		// whole directory section.
		if (numberOfUsersCreatedInUserDirectory == 0 && numberOfUsersUpdatedInUserDirectory == 0 &&
		    numberOfErrorsCreatingUsersInUserDirectory == 0 && numberOfErrorsUpdatingUsersInUserDirectory == 0) {
			logInfo(NLS.bind(Messages.getString("_NoId.CreateUsersCommand.NoChangesMadeInUserDir"), externalRegistryType)); //$NON-NLS-1$
		} else {
			logInfo(NLS.bind(Messages.getString("_NoId.CreateUsersCommand.ChangesMadeInUserDir"), externalRegistryType)); //$NON-NLS-1$
			
			String contribsCreatedInUserDir = NLS.bind(Messages.getString("_NoId.CreateUsersCommand.UsersCreatedInUserDir"), numberOfUsersCreatedInUserDirectory); //$NON-NLS-1$
			logInfoWithTab(contribsCreatedInUserDir);
			
			String contribsUpdatedInUserDir = NLS.bind(Messages.getString("_NoId.CreateUsersCommand.UsersUpdatedInUserDir"), numberOfUsersUpdatedInUserDirectory); //$NON-NLS-1$
			logInfoWithTab(contribsUpdatedInUserDir);
			
			String errorsCreatingContribsInUserDir = NLS.bind(Messages.getString("_NoId.CreateUsersCommand.ErrorCreatingUsersInUserDir"), //$NON-NLS-1$ 
				numberOfErrorsCreatingUsersInUserDirectory, numberOfErrorsUpdatingUsersInUserDirectory);
		
			logInfoWithTab(errorsCreatingContribsInUserDir);
			
			String numberOfRoleAssignedPattern = Messages.getString("_NoId.CreateUsersCommand.UsersUpdatedWithRole"); //$NON-NLS-1$
			// One message pattern serves all four roles; only the group name and its counter
			// change between calls.
			logInfoWithTab(NLS.bind(numberOfRoleAssignedPattern, "JazzAdmins", numberOfJazzAdminsRoleAssigned)); //$NON-NLS-1$
			logInfoWithTab(NLS.bind(numberOfRoleAssignedPattern, "JazzDWAdmins", numberOfJazzDWAdminsRoleAssigned)); //$NON-NLS-1$
			logInfoWithTab(NLS.bind(numberOfRoleAssignedPattern, "JazzUsers", numberOfJazzUsersRoleAssigned)); //$NON-NLS-1$
			logInfoWithTab(NLS.bind(numberOfRoleAssignedPattern, "JazzGuests", numberOfJazzGuestsRoleAssigned)); //$NON-NLS-1$
		}
		
		// License assignments
		
		logInfo(Messages.getString("_NoId.CreateUsersCommand.LicenseAssignments")); //$NON-NLS-1$
		
		String message = NLS.bind(Messages.getString("_NoId.CreateUsersCommand.NumberOfAssignedLicenses"), numberOfAssignedLicenses); //$NON-NLS-1$
		logInfoWithTab(message);
		
		String errorAssigningLicense = NLS.bind(Messages.getString("_NoId.CreateUsersCommand.NumberOfErrorAssigningLicenses"), numberOfErrorsAssigningLicense); //$NON-NLS-1$ 
		logInfoWithTab(errorAssigningLicense);
	}
}
