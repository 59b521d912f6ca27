/*
 * Reads setup state from configuration properties and, when activated, registers the pending JTS
 * friend and OAuth consumer stored there. Empty property values count as absent. Pending values
 * are turned back into objects by SetupModelSerializer. Registration runs as admin inside a single
 * ITransactionRunnable, and each registration catches and logs its own failure, so a failed friend
 * still lets the consumer be tried. The consumer is skipped entirely when delegated authentication
 * is in use.
 */
package com.ibm.team.repository.service.internal.setup;

import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.internal.IPendingFriendsService;
import com.ibm.team.repository.service.internal.IServletConfigurationService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.auth.TeamServletUtil;
import com.ibm.team.repository.service.internal.oauth.IProvisionalOAuthConsumerRegistrationService;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of the setup configuration service.
 */
@SuppressWarnings("serial")
public class SetupConfigurationService extends AbstractService implements ISetupConfigurationService {

	/**
	 * Name of the boolean configuration property that records whether setup has completed.
	 */
	public static final String SETUP_HAS_RUN = "completed.setup"; //$NON-NLS-1$
	
	@Override
	public String getPendingJtsFriendInfo() {
		String value = getStringConfigProperty("registration.pendingJtsFriend");
	    // An empty string becomes null, so callers only need to test for null.
	    if(value != null && value.length() == 0) {
	    	value = null;
	    }
	    return value;
	}

	@Override
	public String getPendingOauthConsumerInfo() {
		String value = getStringConfigProperty("registration.pendingOauthConsumer");
	    if(value != null && value.length() == 0) {
	    	value = null;
	    }
	    return value;
	}

	@Override
	public boolean hasSetupBeenRun() {
		return getBooleanConfigProperty(SETUP_HAS_RUN);
	}

	@Override
	public IFriend getPendingJtsFriend() throws IOException {
		String pendingFriendInfo = getPendingJtsFriendInfo();
		if(pendingFriendInfo == null) {
			return null;
		}
		// Deserialization may throw an IOException, which goes to the caller unchanged.
		return SetupModelSerializer.deserializeFriend(pendingFriendInfo);
	}

	@Override
	public SetupModelSerializer.OauthConsumer getPendingOauthConsumer()
			throws IOException {
		String pendingOauthConsumer = getPendingOauthConsumerInfo();
		if(pendingOauthConsumer == null) {
			return null;
		}
		return SetupModelSerializer.deserializeConsumer(pendingOauthConsumer);
	}

	@Override
	protected void activate() {
		super.activate();
	    try {
	    	// Both pending values are deserialized before any registration starts. If either one
	    	// fails to deserialize, the error is logged and neither the friend nor the consumer is
	    	// registered.
	    	addPendingModels(getPendingJtsFriend(), getPendingOauthConsumer());
	    } catch (Exception ex) {
	    	LOGGER.error("Error occured adding pending information", ex); 
	    }
	}
	
	private void addPendingModels(final IFriend pendingFriend,
			final SetupModelSerializer.OauthConsumer pendingConsumer) throws TeamRepositoryException {
		
		TeamServiceContext.runAsAdmin(new ITransactionRunnable<TeamRepositoryException>() {
			
			@Override
			public TeamRepositoryException run() {
				
				if (pendingFriend != null) {
					try {
						SetupRegistrationHelper.registerFriend(pendingFriendsService(), pendingFriend);
					} catch (Exception e) {
						LOGGER.error("Error occured adding pending friend", e); 
					} 
				}
				
				// The friend is registered under any authentication mode, while the consumer is
				// registered only when delegated authentication is not used.
				if (!TeamServletUtil.useDelegatedAuthentication(servletConfigService())) {
					if (pendingConsumer != null) {
						try {
							IProvisionalOAuthConsumerRegistrationService provRegSvc = provisionalRegService();
							SetupRegistrationHelper.registerConsumer(provRegSvc, provRegSvc, pendingConsumer);
						} catch (Exception e) {
							LOGGER.error("Error occured adding pending consumer", e); 
						}
					}
				}
			
				// This always returns null, since every failure inside has already been caught and
				// logged.
				return null;
			}
		});
	}
	
	private final IPendingFriendsService pendingFriendsService() {
		return (IPendingFriendsService) getService(IPendingFriendsService.class);
	}

	private final IProvisionalOAuthConsumerRegistrationService provisionalRegService() {
		return (IProvisionalOAuthConsumerRegistrationService) getService(IProvisionalOAuthConsumerRegistrationService.class);		
	}

	private IServletConfigurationService servletConfigService() {
		return (IServletConfigurationService)getService(IServletConfigurationService.class);
	}
	
	private static final Log LOGGER = LogFactory.getLog(SetupConfigurationService.class);
}
