package com.ibm.team.repotools.commands.local.internal;

import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.friendsconfig.internal.IFriendEx;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.internal.oauth.IInternalOAuthServiceProvider;
import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;
import com.ibm.team.repotools.commands.local.internal.nls.Messages;

import java.io.IOException;

import org.eclipse.osgi.util.NLS;

/**
 * Local repository tool command that unregisters a previously registered fronting application
 * from the server. The friend entry is removed and the associated OAuth consumer is deleted.
 * 
 * <br>
 * <br>
 * <b>Warning</b>: this command needs to be executed while the server is shutdown.
 */
public class UnregisterAppCommand extends LocalRepositoryCommand {

	private static final String ALLOW_OFFLINE_FRIEND_REMOVAL_PROPERTY = "com.ibm.team.repository.service.internal.discovery.DiscoveryService.allowOfflineFriendRemoval"; //$NON-NLS-1$
	private static final String NLS_ABOUT_TO_UNREGISTER_APP_WARNING = "UnregisterAppCommand.AboutToUnregisterAppWarning"; //$NON-NLS-1$
	private static final String NLS_UNREGISTERING_APP = "UnregisterAppCommand.UnregisteringApp"; //$NON-NLS-1$
	private static final String NLS_POSITIVE_SINGLE_CHARACTER_RESPONSE = "Common.PositiveSingleCharacterResponse"; //$NON-NLS-1$
	private static final String NLS_APP_WAS_NOT_UNREGISTERED = "UnregisterAppCommand.AppWasNotUnregistered"; //$NON-NLS-1$
	private static final String NLS_ERROR_DURING_UNREGISTER_APP = "UnregisterAppCommand.ErrorDuringUnregisteringApp"; //$NON-NLS-1$
	private static final String NLS_APP_WAS_UNREGISTERED_SUCCESSFULLY = "UnregisterAppCommand.AppWasUnregisteredSuccessfully"; //$NON-NLS-1$

    public static final String APP_NAME_ARGUMENT = "appName"; //$NON-NLS-1$
    
	/** User declined to unregister app, or did not provide confirmation. */
	private static final int RC_USER_DECLINED_TO_UNREGISTER_APP = 1;
	
	/** Repository appears to be running. Should be stopped. */
	private static final int RC_SERVER_IS_RUNNING = 2;

	/** Repository does not exist. */
    private static final int RC_DATABASE_DOES_NOT_EXIST = 3;
    
    /** Admin login failed. Ensure that the -user and -password options 
     * were provided, that the user in question exists in the repository
     * and is an administrator, and that the repository is online. */
	private static final int RC_FAILED_TO_LOGIN = 4;
	
	/** A component version mismatch was detected and must be resolved. */
	private static final int RC_COMPONENT_VERSION_MISMATCH = 5;

	/** App not unregistered from server. */
	private static final int RC_FAILED_TO_UNREGISTER_APP = 6;

	@Override
	protected int execute() throws Exception {
		
		String appName = getAppName();
		
		boolean success;
		
		// This tracks whether logout is needed. The finally block logs out only after a successful
		// login.
		boolean loginSuccessful = false;
		
		try {
			// This is set before the registry starts.
			setDoNotStartServerOnVersionMismatchError();

			// Start the team service registry.
			TeamServiceRegistry.INSTANCE.start(new String[0]);
			
			// This is checked before the database is touched, since the command must run with the
			// server stopped.
			boolean isServerRunning = isServerRunningForLocalRepotoolsCommand();
			if (isServerRunning) {
				return RC_SERVER_IS_RUNNING;
			}
			
			// Validate whether the specified database exists; attempt to
			// log in if so
			boolean databaseExists = databaseExists();
			if (!databaseExists) {
				logDatabaseDoesNotExistMessage();
				return RC_DATABASE_DOES_NOT_EXIST;
			}
			
			loginSuccessful = login();
			if (!loginSuccessful) {
				return RC_FAILED_TO_LOGIN;
			}
			
			boolean componentsValid = validateInstalledComponents();
			if (!componentsValid) {
				return RC_COMPONENT_VERSION_MISMATCH;
			}
			
			// When no prompt is required, unregistering proceeds without confirmation.
			if (isPromptRequired()) {
				/* Ensure that the user really wishes to unregister */
				String positiveResponse = Messages.getString(NLS_POSITIVE_SINGLE_CHARACTER_RESPONSE); 
				String msg = NLS.bind(Messages.getString(NLS_ABOUT_TO_UNREGISTER_APP_WARNING), appName, positiveResponse);
				boolean proceed = prompt(msg, positiveResponse);
				
				if (!proceed) {
					logNotUnregisteringAppMessage(appName);
					return RC_USER_DECLINED_TO_UNREGISTER_APP;
				}
			}
			
			// success is read only after this assignment, because every earlier exit returns from
			// inside the try.
			success = unregisterApp(appName);
		} finally {
			if (loginSuccessful) {
				// Explicitly log out.
				logout();
			}

			// Stop the team service registry.
			TeamServiceRegistry.INSTANCE.stop();
		}

		// A false result means no friend matched the title, and it is reported with RC 6.
		// Exceptions propagate instead.
		if (success) {
			logAppWasUnregisteredMessage(appName);
			return 0;
		} 
		
		logErrorDuringUnregisterMessage(appName);
		return RC_FAILED_TO_UNREGISTER_APP;
	}
	
	private IInternalFriendsService getFriendsService() {
		return getService(IInternalFriendsService.class);
	}
	
	private IInternalOAuthServiceProvider internalOAuthService() {
		return getService(IInternalOAuthServiceProvider.class);
	}

	protected boolean unregisterApp(String appName) throws TeamRepositoryException, IOException {
		
		// Allow removing the friend even if the other side is offline.
		System.setProperty(ALLOW_OFFLINE_FRIEND_REMOVAL_PROPERTY, Boolean.TRUE.toString());
		
        // The property is JVM-wide and stays set after this call. It is set before removeFriend so
        // it applies to that removal.
        FriendsConfig config = getFriendsService().getFriendsConfig();
        IFriend friend = config.getFriendMatchForTitle(appName);
        if (friend == null) {
        	return false;
    	}
        
        // Only entries flagged internal, as RegisterApplicationCommand creates them, are removed
        // here. Others raise an exception that leaves execute without reaching RC 6.
        if (!friend.isInternal()) {
            throw new TeamRepositoryException("The postUnregisterApp method should only be used to unregister applications; use postDeleteFriend for friends"); //$NON-NLS-1$
        }
        
        // Retrieve the consumer key.
        String consumerKey = null;
        // The host consumer key is preferred; RegisterApplicationCommand sets it to the JTS-side
        // key from getKeyAndSecret. The friend's OAuth consumer key is used when it is absent.
        if (friend instanceof IFriendEx) {
        	consumerKey = ((IFriendEx)friend).getHostConsumerKey();
        }
        
        if(consumerKey == null) {
        	consumerKey = friend.getOauthConsumerKey();
        }
        
        logUnregisteringAppMessage(appName);
        
        // The friend entry goes first. The consumer is deleted afterward, and only if it still
        // exists, so a missing consumer does not fail the command.
        getFriendsService().removeFriend(appName);
        
        if (internalOAuthService().getConsumer(consumerKey) != null) {
        	internalOAuthService().deleteConsumer(consumerKey);
        }
        
		return true;
	}
	
	private void logAppWasUnregisteredMessage(String appName) {
		String pattern = Messages.getString(NLS_APP_WAS_UNREGISTERED_SUCCESSFULLY); 
		String message = NLS.bind(pattern, appName);
		logInfo(message);
	}
	
	private void logErrorDuringUnregisterMessage(String appName) {
		String pattern = Messages.getString(NLS_ERROR_DURING_UNREGISTER_APP); 
		String message = NLS.bind(pattern, appName);
		logInfo(message);
	}
		
	private void logNotUnregisteringAppMessage(String appName) {
		String pattern = Messages.getString(NLS_APP_WAS_NOT_UNREGISTERED); 
		String message = NLS.bind(pattern, appName);
		logInfo(message);
	}
		
	private void logUnregisteringAppMessage(String appName) {
		String pattern = Messages.getString(NLS_UNREGISTERING_APP); 
		String message = NLS.bind(pattern, appName);
		logInfo(message);
	}
	
	protected final String getAppName() {
		String value = getParameter(APP_NAME_ARGUMENT);
		return value;
	}
}
