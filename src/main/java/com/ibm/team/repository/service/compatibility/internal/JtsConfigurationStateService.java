package com.ibm.team.repository.service.compatibility.internal;

import com.ibm.team.jfs.app.discovery.utils.AboutServicesUtil;
import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.http.HttpServiceUnavailableException;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.app.oauth.OAuthInvalidConsumerKeyException;
import com.ibm.team.jfs.app.oauth.OAuthProviderProperties;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.compatibility.util.JtsVersionCheck;
import com.ibm.team.repository.service.compatibility.util.nls.Messages;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Service which inspects the configuration of the local server and returns a true/false value based on whether
 * the repository is configured with a valid JTS url.
 * 
 */
public class JtsConfigurationStateService extends AbstractService implements IJtsConfigurationStateService {
    
    /**
     * This is the key of the service property that is published as "true" or "false".
     */
    public static final String VALID_JTS_CONFIG = "validJtsConfig";
    
    private static final Log LOGGER = LogFactory.getLog(JtsConfigurationStateService.class);
    
    private AtomicBoolean validChecker = null;
    
    /**
     * The value is in milliseconds and is used both as the initial delay and as the period.
     */
    private static final int VERSION_CHECK_TIMER_DELAY = 60000; // 60 seconds
    
    private static final String REFRESH_THREAD_NAME = "JtsConfigurationState refresh";
    
    private static Timer versionCheckTimer;
    
    private static Thread refreshListenerThread;
    
    private static boolean refreshListenerThreadDisabled;
    
    private static IDistributedOperationService.IDistributedSignal refreshSignal;
    
    protected void activate() {
        refreshStateInternal();
        startRefreshListenerThread();
    }
    
    @Override
    protected void deactivate() {
        stopVersionCheckTimerThread();
        stopRefreshListenerThread();
    }
    
    private boolean hasConfiguredJtsUrl() {
    	IServerDescriptionService descService = getServerDescriptionService();
        String jtsUrl = descService.getConfiguredJazzTeamServerURI();
        return isValidJtsUrl(jtsUrl);
    }
    
    private boolean isValidJtsUrl(String jtsUrl) {
    	// TODO: is there a more robust way to know if this is a valid url or not?  For now, just checking that it is non null / empty.
   		if (jtsUrl != null && jtsUrl.trim().length() > 0) {
   			return true;
   		}
   		return false;
    }
     
    /**
     * Update the state of the service to match the current state of the server configuration 
     */
    @Override
    public void refreshState() {
    	boolean stateChanged = refreshStateInternal();
        // The signal is sent only on a real change of state, so calls that leave the state as it
        // was cause no traffic between nodes.
        if (stateChanged && distributedOperationService().isInCluster()) {
        	try {
        		IDistributedOperationService.IDistributedSignal signal = getRefreshSignal();
        		signal.trigger();
        	} catch (TeamRepositoryException e) {
        		LOGGER.error("Error notifying cluster nodes of JTS configuration state change", e); //$NON-NLS-1$
        	}
        }
    }
    
    /**
     * Refreshes the service's view of the current JTS configuration state.
     * @return true if the state is different as a result of the refresh, false otherwise
     */
    private boolean refreshStateInternal() {

        IServerDescriptionService descService = getServerDescriptionService();
        
        boolean valid = false;
        // The checks run in a fixed order. The property override and the core-integration case
        // both skip every network check against the JTS.
        if (RepositoryServiceProperties.INSTANCE.getBooleanProperty("com.ibm.team.repository.service.internal.valid.jts.state", Boolean.FALSE)) { //$NON-NLS-1$
            // Property override that forces the JTS configuration to be treated as valid
            valid = true;
            LOGGER.debug("JtsConfigurationStateService setting valid to TRUE because the valid.jts.state property is set to true"); //$NON-NLS-1$
        } else if (descService.providesCoreIntegrationServices()) {
        	// If this server provides core integration services we do not check for a valid configured jts uri 
        	// and friend.  Instead we just assume we are valid (because we will be the JTS).
        	valid = true;
        	LOGGER.debug("JtsConfigurationStateService setting valid to TRUE because providesCoreIntegrationServices() returns true"); //$NON-NLS-1$
        } else {
        	try {
        		IFriend jtsFriend = getJtsFriend();
        		String invalidMessage;
                if (jtsFriend != null) {
                	// The version is checked before the consumer key. Only a version failure
                	// starts the 60 s recheck timer. A consumer-key failure, a missing friend or
                	// an exception leaves the state invalid until something calls refresh again.
                	if ((invalidMessage = checkValidJtsVersion(jtsFriend)) != null) {
                		LOGGER.debug("JtsConfigurationStateService setting valid to FALSE because the checkValidJtsVersion check failed (see next error message)"); //$NON-NLS-1$
                		LOGGER.error(invalidMessage);
                		startVersionCheckTimerThread(); // starting timer to check auto-enable
                	} else if ((invalidMessage = checkValidJtsConsumerKey(jtsFriend)) != null) {
                		LOGGER.debug("JtsConfigurationStateService setting valid to FALSE because the checkValidJtsConsumerKey check failed (see next error message)"); //$NON-NLS-1$
                		LOGGER.error(invalidMessage);
                	} else {
                		LOGGER.debug("JtsConfigurationStateService setting valid to TRUE because it found a valid jtsFriend"); //$NON-NLS-1$
                		valid = true;
                	}
                }
        	} catch (TeamRepositoryException e) {
        		// Valid stays false, and that false is still stored below.
        		LOGGER.error(e);
        	}
        }
        if (valid) {
        	// This also runs when the timer's own task finds the state valid, so the timer stops
        	// itself.
        	stopVersionCheckTimerThread(); // no need to continue checking if valid
        }
        // This method never signals the cluster. A remote node that refreshes on a signal
        // therefore cannot trigger another signal back.
        return setValidJtsConfig(valid);
    }
    
    /**
     * Returns the IFriend that represents the Jazz Team Server, or null if no Jazz Team Server is configured.
     * @return
     * @throws TeamRepositoryException
     */
    private IFriend getJtsFriend() throws TeamRepositoryException {
    	
    	IServerDescriptionService descService = getServerDescriptionService();
    	String jtsUrl = descService.getConfiguredJazzTeamServerURI();
    	if (!isValidJtsUrl(jtsUrl)) {
    		LOGGER.debug("JtsConfigurationStateService setting valid to FALSE because the jtsURI is not valid:  " + jtsUrl); //$NON-NLS-1$
    		return null;
    	}
    	
        // The friend is matched by the OAuth domain of the configured JTS URL. Null means no
        // friend entry covers it.
        IFriend matchingFriend =  getInternalFriendsService().getFriendsConfig().getFriendMatchForOauthDomain(jtsUrl);
        if (matchingFriend == null) {
    		LOGGER.debug("JtsConfigurationStateService setting valid to FALSE because no matching friend was found for " + jtsUrl); //$NON-NLS-1$
        }
        return matchingFriend;
    }
    
    /**
     * Verify the oauth consumer key and secret assigned to the JTS friend
     * @param jtsFriend
     * @return Returns null if there was no exception. Returns the exception message if there was an exception.
     */
    private String checkValidJtsConsumerKey(IFriend jtsFriend) {
        RootServicesUtil rsu = RootServicesUtil.instance(jtsFriend.getRootServicesLocation().toString());
        OAuthProviderProperties provider = new OAuthProviderProperties(
                rsu.getOauthRequestTokenUrl(),
                rsu.getOauthUserAuthorizationUrl(),
                rsu.getOauthAccessTokenUrl());
        OAuthConsumerProperties consumer = new OAuthConsumerProperties(jtsFriend.getOauthConsumerKey(), jtsFriend.getOauthConsumerSecret());

        try {
            // A request-token call is used as a live probe. It fails if the key or secret is wrong
            // or if the JTS cannot be reached.
            OAuthHelper.getNewRequestTokenFromProvider(provider, consumer);
        }
        catch (OAuthInvalidConsumerKeyException e) {
        	return Messages.getClientString("JtsConfigurationStateService.invalidJtsConsumerKey"); 
        }
        catch (HttpServiceUnavailableException e) {
        	return Messages.getClientString("JtsConfigurationStateService.JtsNotAvailable");
        }
        catch (Exception e) {
            return e.getMessage();
        }
        return null; // if no exception then there is no error message
    }

	@Override
	public String getStatus() throws TeamRepositoryException {
		synchronized (this){
			Boolean valid = (validChecker != null) ? validChecker.get() : null;
			// Before the first refresh, validChecker is null and the status reports valid.
			if (valid == null || valid) {
				return null; // System is in valid state
			}

			// Invalid state is re-diagnosed live, including network calls, while holding the lock.
			// The message can therefore differ from the cause recorded at refresh time.
			if(!hasConfiguredJtsUrl()){
            	return Messages.getClientString("JtsConfigurationStateService.noJtsUrl"); 
            }

			//not valid, no friend configured
            IFriend jtsFriend = getJtsFriend();			
            if (jtsFriend == null) {
            	return Messages.getClientString("JtsConfigurationStateService.noFriendConfigured"); 
            }		

			String errorMsg = null;
			if ((errorMsg = checkValidJtsVersion(jtsFriend)) != null) {
				return errorMsg;
			}

			if ((errorMsg = checkValidJtsConsumerKey(jtsFriend)) != null) {
				return errorMsg;
			}
			return null;
		}
	}
	
	private boolean setValidJtsConfig(boolean valid) {
		synchronized (this) {
			if (validChecker == null) {
				// The first call always publishes the property and returns true, even though there
				// was no earlier value.
				validChecker = new AtomicBoolean(valid); // On server startup, set the value without notifying listeners
			}
			else if (validChecker.getAndSet(valid) == valid) {
				return false; // value did not change
			}
			
			Dictionary<String, String> properties= new Hashtable<String, String>(1);
			properties.put(VALID_JTS_CONFIG, Boolean.toString(valid));

			setProvidedServiceProperties(IJtsConfigurationStateService.class, properties);
			return true;
		}
	}
	
	/**
	 * @param jtsFriend
	 * @return null if there are no exceptions otherwise a string with the JTS version exception/error message
	 */
	private String checkValidJtsVersion(IFriend jtsFriend) {
        try {
        	String rootServicesLocation = jtsFriend.getRootServicesLocation().toString();
        	RootServicesUtil rsu = RootServicesUtil.instance(rootServicesLocation);
        	String aboutServiceUri = rsu.getAboutServicesUrl();
        	if (aboutServiceUri == null) {
        		return NLS.bind(Messages.getClientString("JtsConfigurationStateService.AboutServiceNotFound"), rootServicesLocation);
        	}
        	AboutServicesUtil asu = AboutServicesUtil.instance(aboutServiceUri);
        	String jtsVersion = asu.getVersion();
        	return JtsVersionCheck.checkValidJtsVersion(jtsVersion);
        } catch (HttpServiceUnavailableException e) {
        	return Messages.getClientString("JtsConfigurationStateService.JtsNotAvailable");
        }catch (Exception e) {
        	return e.getMessage();
        } 
	}
	
	private void startVersionCheckTimerThread() {
		synchronized(JtsConfigurationStateService.class) {
			if (versionCheckTimer != null) {
				return; // Timer thread is already running, don't start another one
			}
			// The timer field is static and guarded by the class lock, so all instances share one
			// timer. The thread is a daemon so it cannot hold up JVM shutdown.
			versionCheckTimer = new Timer("JTS version check", true);
			TimerTask task = new TimerTask() {
				
				@Override
				public void run() {
					// Periodically re-check the JTS configuration
					refreshStateInternal();
				}
			};
			versionCheckTimer.schedule(task, VERSION_CHECK_TIMER_DELAY, VERSION_CHECK_TIMER_DELAY);
		}
	}
	
	private void stopVersionCheckTimerThread() {
		synchronized(JtsConfigurationStateService.class) {
			if (versionCheckTimer == null) {
				return; // Timer not running - nothing to stop
			}
			versionCheckTimer.cancel();
			versionCheckTimer = null;
		}
	}
	
	private void startRefreshListenerThread() {
		// Without a cluster no listener is started. stopRefreshListenerThread then finds a null
		// thread and does nothing.
		if (!distributedOperationService().isInCluster()) {
			return;  // only start this as a separate thread in a cluster scenario
		}
		Runnable runnable = new Runnable() {
		
			@Override
			public void run() {
				while (!refreshListenerThreadDisabled) {
					try {
						// wait for notification of a JTS configuration change on a remote node
						IDistributedOperationService.IDistributedSignal signal = getRefreshSignal();
						// waitFor blocks until some node triggers the signal. The interrupt from
						// stopRefreshListenerThread unblocks it, and the loop then sees the
						// disabled flag and exits.
						signal.waitFor();
						// refresh the local view of the JTS configuration state
						refreshStateInternal();
					} catch (InterruptedException e) {
						// This is just used to unblock the thread when it is disabled, i.e. we don't really care about it
					} catch (TeamRepositoryException e) {
						LOGGER.error("Error waiting for notification of JTS configuration state change", e); //$NON-NLS-1$
					}
				}
			}
		
		};
		refreshListenerThread = new Thread(runnable, REFRESH_THREAD_NAME);
		refreshListenerThread.setDaemon(true);
		// The flag is cleared before start so that a listener started after an earlier stop keeps
		// looping.
		refreshListenerThreadDisabled = false;
		refreshListenerThread.start();
	}
	
	private void stopRefreshListenerThread() {
		if (refreshListenerThread != null) {
			refreshListenerThreadDisabled = true;
			refreshListenerThread.interrupt();
			refreshListenerThread = null;
		}
	}
	
	private synchronized IDistributedOperationService.IDistributedSignal getRefreshSignal() throws TeamRepositoryException {
		if (refreshSignal == null) {
			// The name comes from the class name, so every node resolves the same shared signal.
			String refreshSignalName = JtsConfigurationStateService.class.getName() + ".refresh"; //$NON-NLS-1$
			refreshSignal = distributedOperationService().getSignal(refreshSignalName);
		}
		return refreshSignal;
	}
	
	private IServerDescriptionService getServerDescriptionService() {
		return (IServerDescriptionService) getService(IServerDescriptionService.class);
	}
	
	private IInternalFriendsService getInternalFriendsService() {
		return (IInternalFriendsService) getService(IInternalFriendsService.class);
	}
	
	private IDistributedOperationService distributedOperationService() {
		return (IDistributedOperationService) getService(IDistributedOperationService.class);
    }

}
