/*
 * Updates a registered friend's OAuth credentials and, unless the app uses delegated
 * authentication, the matching consumer secret, and can save the credentials to a properties file.
 * execute first checks admin rights. It then reads the parameters and checks that they fit
 * together for the current authentication mode and for generated versus supplied secrets. It
 * refuses to replace an existing output file unless overwrite is set. Only after that does it call
 * the friends admin service and then the OAuth service and write the file. Once those remote calls
 * begin, the finally block logs out on every outcome.
 */
package com.ibm.team.repotools.commands.discovery;

import com.ibm.team.jfs.app.AppModeUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService;
import com.ibm.team.repository.service.internal.oauth.IOAuthRestService;
import com.ibm.team.repository.service.internal.oauth.SecureTokenGenerator;
import com.ibm.team.repotools.commands.discovery.nls.Messages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

public class UpdateFriendCommand extends AbstractDiscoveryCommand {
	
	// Unary parameters
	private static final String GENERATE_SECRETS = "generateSecrets";
	
	private static final String TO_FILE = "toFile";	
	private static final String OVERWRITE = "overwrite";
	
	
	/**
	 * Exit codes returned by execute; it also returns 1 when the admin check fails and 0 on
	 * success.
	 */
	public static final int RC_ERROR_CREATING_APP_REGISTRATION = 2;

	public static final int RC_NOT_LOGGED_IN = 3;

	public static final int RC_ERROR_NOT_JTS = 4;
	
	public static final int RC_ERROR_TO_FILE_EXISTS = 5;
	
	public static final int RC_ERROR_SPECIFY_GENERATE_OR_SECRET = 6;	
	public static final int RC_ERROR_SPECIFY_FILE_WITH_GENERATE = 7;
	public static final int RC_ERROR_COULD_NOT_WRITE_FILE = 8;	
	public static final int RC_ERROR_NO_CONSUMER_FOR_DELEGATED_AUTH = 9;	
	public static final int RC_ERROR_SPECIFY_CONSUMER = 10;
	
	/**
	 * Message keys resolved through Messages.getString; a key missing from the bundle comes back
	 * wrapped in '!' characters rather than failing.
	 */
	private static final String SUCCESS_FRIEND_UPDATED = "UpdateFriendCommand.SuccessFriendUpdated";
	private static final String ERROR_FRIEND_NOT_UPDATED = "UpdateFriendCommand.ErrorFriendNotUpdated";
	
	private static final String ERROR_NOT_ADMIN_USER = "UpdateFriendCommand.ErrorNotAnAdminUser"; 
	
	private static final String ERROR_TO_FILE_EXISTS = "UpdateFriendCommand.ErrorToFileExists";
	private static final String ERROR_SPECIFY_CMD_OR_FILE = "UpdateFriendCommand.ErrorSpecifyCmdOrFile";
	private static final String ERROR_SPECIFY_FILE_WITH_GENERATE = "UpdateFriendCommand.ErrorMustSpecifyFileWithGenerate";
	private static final String ERROR_COULD_NOT_WRITE_FILE = "UpdateFriendCommand.ErrorCouldNotWriteFile";	
	
	private static final String ERROR_NO_CONSUMER_FOR_DELEGATED_AUTH = "UpdateFriendCommand.ErrorNoConsumerForDelegatedAuth";	
	private static final String ERROR_SPECIFY_CONSUMER = "UpdateFriendCommand.ErrorSpecifyConsumer";	

	protected int execute() throws Exception {

		// ENSURE USER IS ADMIN
		boolean isAdmin = assertJazzAdmins("Update friend."); 
		// Returns before any parameter is read; this early path, like the validation returns
		// below, never reaches the logout in the finally block.
		if(!isAdmin) {
			return 1;
		}		
		
		// GET PARMS
		String friendName = getFriendNameParameter();
		String friendKey = getFriendKeyParameter();
		String friendSecret = getFriendSecretParameter();
		
		String consumerName = getConsumerNameParameter();
		String consumerKey = getConsumerKeyParameter();
		String consumerSecret = getConsumerSecretParameter();
		
		String toFile = getToFileParameter();
		// END OF GET PARMS
		
		// Check if the app is using delegated authentication. If so then
		// there is nothing to register on the OAuth side, only on the friend 
		// registry side.
		boolean delegatesAuthentication = AppModeUtil.useDelegatedAuthentication();
		if(delegatesAuthentication) {
			// In delegated mode any consumer parameter is an error; the friend values are copied
			// into the consumer variables so that the saved file still has all four entries.
			if(consumerName != null || consumerKey != null || consumerSecret != null) {
				String message = Messages.getString(ERROR_NO_CONSUMER_FOR_DELEGATED_AUTH);
				logError(message);				
				return RC_ERROR_NO_CONSUMER_FOR_DELEGATED_AUTH;
			} else {
				// For delegated auth, the consumer name, key, and secret should be the same as the friend's
				consumerName = friendName;
				consumerKey = friendKey;
				consumerSecret = friendSecret;
			}
		} else {
			// ensure they specified the consumer name and key
			if(consumerName == null || consumerKey == null) {
				String message = Messages.getString(ERROR_SPECIFY_CONSUMER);
				logError(message);				
				return RC_ERROR_SPECIFY_CONSUMER;
			}
		}
		
		// determine if we are generating or specifying new secrets. If the user does
		// not want to generate secrets then they must specify the secrets. Generated
		// secrets must be written to a file. 
		boolean isGenerate = isUnaryParameterSpecified(GENERATE_SECRETS);
		if(isGenerate) {
			
			// Generated and supplied secrets exclude each other; for example, passing
			// generateSecrets together with friendSecret returns 6 before anything is sent.
			if(friendSecret != null || consumerSecret != null) {
				String message = Messages.getString(ERROR_SPECIFY_CMD_OR_FILE);
				logError(message);					
				return RC_ERROR_SPECIFY_GENERATE_OR_SECRET;				
			}		
			// A generated secret is never shown, so a target file is required or the new value
			// would be lost.
			if(toFile == null) {
				String message = Messages.getString(ERROR_SPECIFY_FILE_WITH_GENERATE);
				logError(message);					
				return RC_ERROR_SPECIFY_FILE_WITH_GENERATE;					
			}
			// OK generate...
			friendSecret = generateNewSecret();
			// One token serves both roles in delegated mode, so the file records identical friend
			// and consumer secrets.
			if(delegatesAuthentication) {
				consumerSecret = friendSecret; 
			} else {
				consumerSecret = generateNewSecret();
			}
		} else {
			// Ensure the user specified the secrets in the non-generate case
			if(friendSecret == null || (!delegatesAuthentication && consumerSecret == null) ) {
				String message = Messages.getString(ERROR_SPECIFY_CMD_OR_FILE);
				logError(message);					
				return RC_ERROR_SPECIFY_GENERATE_OR_SECRET;				
			}				
		}			
		
		// If file exists then check if it is ok to overwrite...
		boolean isOverwrite = getBooleanParameter(OVERWRITE, false);
		// Overwrite defaults to false, and this check runs before any remote call, so a refused
		// file leaves the server unchanged.
		if(!isOverwrite && toFile != null && toFileExists(toFile)) {
			String pattern = Messages.getString(ERROR_TO_FILE_EXISTS);
			String message = NLS.bind(pattern, toFile, OVERWRITE);
			logError(message);				
			return RC_ERROR_TO_FILE_EXISTS;						
		}
		try {	
			
			IFriendsAdminRestService friendsAdminRestService = getFriendsAdminRestService();
			// A missing service is reported as not logged in; because this return is inside the
			// try, the finally block still logs out.
			if(friendsAdminRestService==null)
				return RC_NOT_LOGGED_IN;

			// create the parm bean to post
			IFriendsAdminRestService.ParmsNewFriend updatedFriend = new IFriendsAdminRestService.ParmsNewFriend();
			updatedFriend.title = friendName;
			updatedFriend.oauthConsumerKey = friendKey;
			updatedFriend.oauthConsumerSecret = friendSecret;
			
			// update friend
			friendsAdminRestService.postUpdateFriend(updatedFriend);									
			
			// If the app is using delegated authentication then there is nothing on the OAuth side to register.
			if(!delegatesAuthentication) {							
				// create the parm bean to set secret
				IOAuthRestService.ParmsSetSecret newSecret = new IOAuthRestService.ParmsSetSecret();
				newSecret.consumerKey = consumerKey;
				newSecret.consumerSecret = consumerSecret;
				
				// put secret 
				IOAuthRestService oauthRestService = getOAuthRestService();
				oauthRestService.postSetConsumerSecret(newSecret);
			}
			
			// if a file is specified then write out the file.
			if(toFile != null) {				
				// The file is written only after the server updates succeed, so a write failure
				// returns 8 while the new secrets are already active on the server.
				try {					
					writeToFile(toFile, friendName, friendKey, friendSecret, consumerName, consumerKey, consumerSecret);
				} catch(IOException e) {
					String message = NLS.bind(Messages.getString(ERROR_COULD_NOT_WRITE_FILE), friendName, toFile);
					logError(message);				
					return RC_ERROR_COULD_NOT_WRITE_FILE;										
				}
			}
			
			// Success!!
			String message = NLS.bind(Messages.getString(SUCCESS_FRIEND_UPDATED), friendName);			
			logInfo(message);
			
		} catch(Exception e) {
			String message = NLS.bind(Messages.getString(ERROR_FRIEND_NOT_UPDATED), friendName);
			logError(message);
			logError(e);
			return RC_ERROR_CREATING_APP_REGISTRATION;
		} finally {
			// LOGOUT
			doLogout();			
		}
		return 0;
	}
	
	private String getFriendNameParameter() {
		return getParameter("friendName", true);
	}
	
	private String getFriendKeyParameter() {
		return getParameter("friendKey", true);
	}	
	
	private String getFriendSecretParameter() {
		String friendSecret = getParameter("friendSecret");
		if(friendSecret != null && friendSecret.equalsIgnoreCase("<none>"))
			return null;
		return friendSecret;		
	}	
	
	private String getConsumerNameParameter() {
		String value = getParameter("consumerName", true);
		if(value != null && value.equalsIgnoreCase("<none>"))
			return null;
		return value;		
	}	
	
	private String getConsumerKeyParameter() {
		String value = getParameter("consumerKey", true);
		if(value != null && value.equalsIgnoreCase("<none>"))
			return null;
		return value;
	}	
	
	private String getConsumerSecretParameter() {
		String consumerSecret = getParameter("consumerSecret");
		if(consumerSecret != null && consumerSecret.equalsIgnoreCase("<none>"))
			return null;
		return consumerSecret;
	}	
	
	private String getToFileParameter() {
		String file = getParameter(TO_FILE);
		if(file != null && file.equalsIgnoreCase("<none>"))
			return null;		
		return file;		
	}	
	
	private boolean toFileExists(String filename) {
		File file = new File(filename);
		boolean exists = file.exists();
		return exists;
	}
	
	/**
	 * Stores the two keys and two secrets as properties; the friend and consumer names appear only
	 * in the header comment.
	 */
	private boolean writeToFile(String fileName, String friendName, String friendKey, String friendSecret, String consumerName, String consumerKey, String consumerSecret) throws IOException {

		
		String commentString = getCommentString(friendName, consumerName);
		
		Properties consumerProps = new Properties();
		consumerProps.put("friendKey", friendKey);
		consumerProps.put("friendSecret", friendSecret);
		consumerProps.put("consumerKey", consumerKey);
		consumerProps.put("consumerSecret", consumerSecret);
		
		File file = new File(fileName);
		
		OutputStream outputStream = null;
		try {
			// FileOutputStream truncates an existing file, so with overwrite set the old contents
			// are replaced, not appended to; the stream is closed in finally even when store
			// fails.
			outputStream = new FileOutputStream(file);
			consumerProps.store(outputStream, commentString);
		} finally {
			if(outputStream != null) {
				outputStream.close();
			}
		}		
		return true;	
	}

	private String generateNewSecret() {
		// A new generator is created for each call, so the friend and consumer secrets in the
		// non-delegated case come from two separate calls.
		String secret = (new SecureTokenGenerator()).getNextToken();
		return secret;
	}

	private String getCommentString(String friendName, String consumerName) {

		// For example, friend "A" and consumer "B" give "Friend name: A, Consumer name: B"; in
		// delegated mode both names are the friend name.
		String comment = new StringBuilder("Friend name: ").append(friendName).append(", Consumer name: ").append(consumerName).toString();
		return comment;
	}

	/**
	 * Fills in the not-admin message with the user ID and the repository URL.
	 */
	protected String getJazzPermissionsRequiredErrorMessage(String userId, String repositoryURL) {
		String message = NLS.bind(Messages.getString(ERROR_NOT_ADMIN_USER), userId, repositoryURL);
		return message;
	}	
}
