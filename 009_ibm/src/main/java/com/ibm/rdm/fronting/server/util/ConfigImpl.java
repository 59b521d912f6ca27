/*
 * Supplies server configuration to the rest of the application. Typed getters read named config
 * properties, and many URLs are built by appending fixed paths to the RM public URL or to the JTS
 * URL. activate sets the XML pooling flags, runs doInit and registers a listener that reruns
 * doInit when URL or consumer-key properties change. doInit builds the OAuth provider and consumer
 * objects from the JTS URL, the friends configuration and config properties, then posts a
 * LOADED_PROPERTIES event. Both server URIs are resolved lazily and cached as a raw string plus a
 * parsed form, and the OAuth getters retry doInit while their value is still null.
 */
package com.ibm.rdm.fronting.server.util;

import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.ServiceManager;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.util.SAXParserUtil;
import com.ibm.rdm.fronting.server.common.util.TransformerFactoryUtil;
import com.ibm.rdm.fronting.server.common.util.XMLDocumentBuilderUtil;
import com.ibm.rdm.fronting.server.common.views.ViewNs;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.serviceInfo.IRRSResourceMapping;
import com.ibm.rdm.fronting.server.core.serviceInfo.IServiceInfoRegistry;
import com.ibm.rdm.fronting.server.services.recentfeeds.internal.PublishingRecentlyModifiedFeedsWorker;
import com.ibm.team.jfs.app.cache.ICache;
import com.ibm.team.jfs.app.config.AbstractConfigurationPropertyChangeListener;
import com.ibm.team.jfs.app.config.ConfigurationPropertyException;
import com.ibm.team.jfs.app.config.IConfigurationPropertiesService;
import com.ibm.team.jfs.app.config.IConfigurationPropertyChange;
import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthProviderProperties;
import com.ibm.team.repository.provision.IAppConfDirectoryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.eclipse.osgi.service.debug.DebugOptions;
import org.eclipse.osgi.util.NLS;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

/**
 * The URI and OAuth fields start null and are filled lazily, either by doInit or by the first
 * getter call. URL-related property changes reset the parsed URIs.
 */
public class ConfigImpl extends AbstractService implements IConfig {
	
	/**
	 * Raw RM public URI string from the server description service. getRmURI writes it together
	 * with rmPublicUri, and getRDMFrontSideURL returns it.
	 */
	private String rmCachedUri = null;
	private URIUtil.ParsedURI rmPublicUri = null;
	/**
	 * Raw JTS URI string and its parsed form, kept the same way by getJtsURI.
	 * getSharedJFSServerURL returns the string.
	 */
	private String jtsCachedUri = null;
	private URIUtil.ParsedURI jtsPublicUri = null;
	// Cache the RM root services
	private RootServicesUtil rmRootServices = null;
	/**
	 * OAuth endpoints on the JTS, built by doInit. Stays null while the JTS URL is unknown or a
	 * migration is running.
	 */
	private OAuthProviderProperties provider = null;
	/**
	 * Credentials from the friends entry matching the JTS URL. Null until an entry with both key
	 * and secret is found.
	 */
	private OAuthConsumerProperties jtsConsumer = null;
	/**
	 * Built from the rmUserConsumerKey and rmUserConsumerSecret properties, and set only when the
	 * key property is present.
	 */
	private OAuthConsumerProperties internalConsumer = null;
	/**
	 * Static, so the .mappingEvent lookup result is shared by all instances. Null means not
	 * checked yet.
	 */
	private static Boolean isRenameInProgress = null;
	/**
	 * Kept so deactivate can remove the same listener that activate registered.
	 */
	private AbstractConfigurationPropertyChangeListener changeListener = null;
	
	protected void activate() {
		// Any exception here ends activation without being reported. If it occurs before
		// addPropertyChangeListener, no listener is registered and later property changes do not
		// trigger doInit.
		try {
			// Read the configured properties
			TransformerFactoryUtil.RECYCLE_TRANSFORMERS = getBooleanConfigProperty("xml.pool.transformer");
			SAXParserUtil.RECYCLE_SAXPARSER = getBooleanConfigProperty("xml.pool.saxparser");
			XMLDocumentBuilderUtil.RECYCLE_DOCUMENT_BUILDER = getBooleanConfigProperty("xml.pool.docbuilder"); 
			doInit();
			
			// Register to receive change events
			IConfigurationPropertiesService service = (IConfigurationPropertiesService)getService(IConfigurationPropertiesService.class);
			changeListener = new AbstractConfigurationPropertyChangeListener() {
				@Override
				public void configurationChanged(Collection<IConfigurationPropertyChange> changes) throws ConfigurationPropertyException {
					// The decision is collected across the whole batch, so doInit runs at most
					// once however many relevant keys changed.
					boolean doInit = false;
					for (IConfigurationPropertyChange iConfigurationPropertyChange : changes) {
						if (iConfigurationPropertyChange.affectsKey("com.ibm.rdm.fronting.server.RDMRecentArtifactsUpdate.interval")) {
							PublishingRecentlyModifiedFeedsWorker.INSTANCE.restartFeedTimer();
							// An interval change only restarts the feed timer. continue skips the
							// consumer and URL checks for this change.
							continue;
							
						} else if (iConfigurationPropertyChange.affectsKey("com.ibm.rdm.fronting.server.rmUserConsumerKey") 
								|| iConfigurationPropertyChange.affectsKey("com.ibm.rdm.fronting.server.rmUserConsumerSecret")) {
							doInit = true;
						}
						
	                    // This is a separate if rather than an else, so a change matching both a
	                    // consumer key and a URL key goes through both branches.
	                    if (iConfigurationPropertyChange.affectsKey("com.ibm.team.repository.server.jts.url")
								|| iConfigurationPropertyChange.affectsKey("com.ibm.team.repository.server.webapp.url")
								|| iConfigurationPropertyChange
										.affectsKey("com.ibm.team.repository.setup.registration.pendingJtsFriend")
								|| iConfigurationPropertyChange
										.affectsKey("com.ibm.team.repository.setup.registration.pendingOauthConsumer")) {
							// Clearing the parsed URIs forces the next getRmURI or getJtsURI call
							// to query the server description service again and overwrite the
							// matching cached string. doInit calls getJtsURI at its start.
							jtsPublicUri = null;
	                        rmPublicUri = null;
							doInit = true;
						}
					}
					if (doInit)
						doInit();
				}
			};
			service.addPropertyChangeListener(changeListener);
		} catch (Exception e) {
		}
	}
	
	protected void deactivate() {
		// Removes the listener only when the configuration service can still be obtained.
		IConfigurationPropertiesService service = (IConfigurationPropertiesService)getService(IConfigurationPropertiesService.class);
		if (service != null)
			service.removePropertyChangeListener(changeListener);
	}
	
	/**
	 * Synchronized so the listener and the lazy OAuth getters cannot build the OAuth objects at
	 * the same time. Fields skipped by an early return keep their previous values, since nothing
	 * here clears them.
	 */
	private synchronized void doInit() {
		getLog().
			info(RRSNLS.getNLS(ServerMessages.class).ConfigInitialize);
		
		// During a migration only the two URIs are resolved. The OAuth objects, temp directory
		// check, view namespace and event are all skipped.
		if (isMigrationInProgress()) {
			//go ahead and get the URIs, we are printing these out later
			//and they need to be non null
			getRmURI();
			getJtsURI();
			return;
		}
		
        // getJtsURI fills jtsCachedUri as a side effect, so getSharedJFSServerURL then returns
        // that string. Without a configured JTS URI the method stops at the next check.
        String jtsjausURL = getJtsURI() != null?getSharedJFSServerURL():null; 
		
		if (jtsjausURL == null)
			return;
        
        provider = new OAuthProviderProperties(jtsjausURL.concat("/oauth-request-token"),
                jtsjausURL.concat("/oauth-authorize"), jtsjausURL.concat("/oauth-access-token"));
        
        // Check to see if consumer credentials have been defined and configured
        if (FriendsConfig.getFriendsConfig() != null ){
        	// The friend is matched by OAuth domain against the JTS URL. A consumer is built only
        	// when both key and secret are present; otherwise jtsConsumer keeps its earlier value.
        	IFriend jazzFriend = FriendsConfig.getFriendsConfig().getFriendMatchForOauthDomain(jtsjausURL);
        	if (jazzFriend != null && jazzFriend.getOauthConsumerKey() != null && jazzFriend.getOauthConsumerSecret() != null){
        		jtsConsumer = new OAuthConsumerProperties(jazzFriend.getOauthConsumerKey(), jazzFriend.getOauthConsumerSecret());
        	}
        }
        
        // Internal consumer is configured from the configuration properties
        if (getStringConfigProperty("rmUserConsumerKey") != null) {
        	// The secret is read separately and may be null even when the key is set.
        	internalConsumer = new OAuthConsumerProperties(getStringConfigProperty("rmUserConsumerKey"), getStringConfigProperty("rmUserConsumerSecret"));
        }
        
        //Ensure the java.io.tmpdir exists
        ensureJavaIoTmpDirExists();

		// getRDMFrontSideURL returns rmCachedUri as it stands and resolves it only when it is
		// still null.
		ViewNs.initialise(getRDMFrontSideURL());

		//Let anyone know the properties have been loaded in a new thread so 
		//services can listen and properly react
		EventAdmin eventAdmin = (EventAdmin) getService(EventAdmin.class);
		// Under the OSGi EventAdmin contract postEvent delivers asynchronously, so handlers run
		// after doInit returns. The event carries no properties.
		Event event = new Event("com/ibm/rdm/ConfigEvent/LOADED_PROPERTIES", (Dictionary)null);
		eventAdmin.postEvent(event);
	}
	
    /**
     * Boolean.getBoolean is true only when the JVM system property equals true, ignoring case. A
     * missing property or any other value gives false.
     */
    private boolean isMigrationInProgress() {
    	// system property indicating that the Jazz Repo tool is running.
		return Boolean.getBoolean("com.ibm.rdm.isRepotoolsRunning"); //$NON-NLS-1$
	}

	/**
	 * Resolves the public URI once and caches it. If the service returns null nothing is cached,
	 * and the next call asks again.
	 */
	public URIUtil.ParsedURI getRmURI() {
    	if (rmPublicUri == null) {
	    	IServerDescriptionService configuration = 
	    		(IServerDescriptionService)getService(IServerDescriptionService.class);
	    	String currentUri =  configuration.getPublicUriRoot();
	    	if (currentUri != null ) {
	    		rmCachedUri = currentUri;
	    		rmPublicUri = URIUtil.parse(rmCachedUri);
	    	}        		
    	} 
    	return rmPublicUri;
    }	

	/**
	 * Same lazy caching as getRmURI, but using the configured JTS URI instead of the public root.
	 */
	public URIUtil.ParsedURI getJtsURI() {
    	if (jtsPublicUri == null) {
	    	IServerDescriptionService configuration = 
	    		(IServerDescriptionService)getService(IServerDescriptionService.class);
	    	String currentUri =  configuration.getConfiguredJazzTeamServerURI();
	    	
	    	if (currentUri != null ) {
	    		jtsCachedUri = currentUri;
	    		jtsPublicUri = URIUtil.parse(jtsCachedUri);
	    	}        		
    	} 
    	return jtsPublicUri;
    }	
	
	/**
	 * Returns a new list on every call, in the order FriendsConfig gives. It is empty, never null,
	 * when there is no friends config or no friends.
	 */
	public List<String> getFriendsRootServicesURL(){
		List<String> listOfFriends =  new ArrayList<String>();
		if (FriendsConfig.getFriendsConfig() != null ){
			List<IFriend> friends = FriendsConfig.getFriendsConfig().getFriends();
			if (friends != null){
				for (IFriend friend : friends) {
					String friendURL = friend.getRootServicesLocation().toString();
					listOfFriends.add(friendURL);
				}
				return listOfFriends;
			}
		}
		
		return listOfFriends;
	}
	
	private void ensureJavaIoTmpDirExists() {
		String tmpDirLocation = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
		ensureTmpDirExists(tmpDirLocation);
	}

	/**
	 * FileUtils.forceMkdir also creates missing parent directories. A failure is logged and not
	 * rethrown, so doInit carries on.
	 */
	private void ensureTmpDirExists(String tmpDirLocation) {
		File tmpDir = new File(tmpDirLocation);
		if (!tmpDir.exists()) {
			try {
				FileUtils.forceMkdir(tmpDir);
				getLog().error(
						NLS.bind(RRSNLS.getNLS(ServerMessages.class).ConfigTempDirCreated,
								tmpDirLocation));
			} catch (IOException e) {
				getLog().
					error(NLS.bind(RRSNLS.getNLS(ServerMessages.class).ConfigTempDirCreateError, 
							tmpDirLocation));
			}
		} else {
			getLog().debug("CRRRS4120I " + " Set temporary directory: " + tmpDirLocation); //$NON-NLS-2$
		}
	}
    /**
     * While provider is null, each call reruns the whole of doInit, including the
     * LOADED_PROPERTIES event. The result can still be null if the JTS URL is unknown.
     */
    public OAuthProviderProperties getOAuthProviderProperties() {
    	if (provider == null) {
    		doInit();
    	}
    	return this.provider;
    }
    
    /**
     * Can return null when no friend with full credentials matches, and each such call reruns
     * doInit.
     */
    public OAuthConsumerProperties getOAuthConsumerProperties() {
    	if (jtsConsumer == null) {
    		doInit();
    	}
    	return this.jtsConsumer;
    }
    
    /**
     * Same retry as above. Stays null while the rmUserConsumerKey property is unset.
     */
    public OAuthConsumerProperties getInternalOAuthConsumerProperties() {
    	if (internalConsumer == null) {
    		doInit();
    	}
    	return this.internalConsumer;
    }
    
    public String getJFSServerURL() {
    	return getLocalJAFURL();
    }
	public String getLocalJAFURL() {
		//The JAF Front is running locally so return the locally
		//configured URL.
		return getRDMFrontSideURL();
	}
	/**
	 * Fills jtsCachedUri through getJtsURI on first use, and returns null while no JTS URI is
	 * configured.
	 */
	public String getSharedJFSServerURL() {
		if (jtsCachedUri == null)
			getJtsURI();
		return jtsCachedUri;
	}

	/**
	 * Once rmCachedUri is set it is returned unchanged. Clearing rmPublicUri alone does not change
	 * this result until getRmURI runs again.
	 */
	public String getRDMFrontSideURL() {
		if (rmCachedUri == null)
			getRmURI();
		return rmCachedUri;
	}
	
	/**
	 * Replaces the first ${key} in value, then recurses on the result, so later sequences are
	 * handled one per call. Example: with user.home set to /home/u, "${user.home}/fonts" becomes
	 * "/home/u/fonts". If the first sequence has no closing brace, or its key resolves to null,
	 * the whole value is returned unchanged, later sequences included.
	 */
	private String injectSystemProperty(String value) {
		if (value == null)
			return null;
		//look for ${ ... } sequence
		final int begin = value.indexOf("${", 0);
		if (begin == -1)
			return value;
		final int end = value.indexOf('}', begin+2);
		if (end == -1)
			return value;
		// begin+2 skips the opener and end excludes the brace. For "a${k}b", begin is 1, end is 4,
		// key is "k", sB is "a" and sE is "b".
		final String key = value.substring(begin+2,end);
		final String property = getProperty(key);
		if (property == null)
			return value;
		final String sB = value.substring(0,begin);
		final String sE = value.substring(end+1);

		// The pieces are passed as %s arguments, so any % or $ inside the property value is
		// inserted literally.
		value = String.format("%s%s%s",sB,property,sE);
		//resolve any further ${ ... } sequences
		value = injectSystemProperty(value);
		return value;
	}

	/**
	 * A system property takes precedence. Only when it is absent are the four RM and JTS URL keys
	 * derived from the cached URIs, as the full URI or via toServer. Any exception, such as a null
	 * URI, gives null, so injectSystemProperty leaves the sequence in place.
	 */
	private String getProperty(String key) {
		String property = System.getProperty(key);
		try {
			if (property == null) {
				if ("com.ibm.team.repository.server.webapp.url".equals(key)) {
		    		property = getRmURI().toString();
				} else if ("com.ibm.team.repository.server.webapp.url.host".equals(key)) {
					property = getRmURI().toServer();
				} else if ("com.ibm.team.repository.server.jts.url".equals(key)) {
					property = getJtsURI().toString();
				} else if ("com.ibm.team.repository.server.jts.url.host".equals(key)) {
					property = getJtsURI().toServer();
				}
			}
		} catch (Exception noproperty) {
			//fall through, was the best effort
			property = null;
		}
		return property;
	}

    public String getConverterURL() {
		// The config value may contain ${key} sequences, which are expanded before it is returned.
		return injectSystemProperty(getStringConfigProperty("ConverterURL"));
	}

    public String getDocumentPreviewFontDirectoriesUnix() {
		return injectSystemProperty(getStringConfigProperty("DocumentPreviewFontDirectoriesUnix"));
	}

	public String getRDMWebAppDataRedirectURL() {
		// These web-app URLs need getRDMFrontSideURL to be non-null, since concat is called on its
		// result. Braced tokens such as {moduleURI} have no dollar sign, so they are not expanded
		// here.
		return getRDMFrontSideURL().concat("/web#action=com.ibm.rdm.web.pages.showArtifact&artifactURI=");
	}

	public String getRDMWebAppDataModuleBindingRedirectURL() {
		return getRDMFrontSideURL().concat("/web#action=com.ibm.rdm.web.pages.showArtifact&artifactURI={moduleURI}&artifactInModule=");
	}

	public String getRDMWebAppDataRevisionRedirectURL() {
		return getRDMFrontSideURL().concat("/web#action=com.ibm.rdm.web.pages.showArtifactHistory&artifactURI={artifactURI}&revision={revision}&baselineURI={baselineURI}");
	}

	public String getRDMWebAppDataReviewContextURL() {
		return getRDMFrontSideURL().concat("/web#action=com.ibm.rdm.web.pages.showArtifactInReviewContext&artifactURI={artifactURI}&revision={revision}&reviewId={reviewId}");
	}
	
	public String getRDMWebAppProjectURL() {
		return getRDMFrontSideURL().concat("/web#action=com.ibm.rdm.web.pages.showProjectDashboard&projectURI=");
	}

	public String getRDMWebAppFoundationProjectDashboardURL() {
		return getRDMFrontSideURL().concat("/web#action=com.ibm.rdm.web.pages.showFoundationProjectDashboard&projectURI=");
	}

	public String getRDMContextRootRedirectUrl() {
		return getRDMFrontSideURL().concat("/web");
	}
	
	public boolean getRDMWebAppRedirect() {
		return getBooleanConfigProperty("RDMWebAppRedirect");
	}

	@Override
	public boolean isTemplateChangeEventsEnabled() {
		return getBooleanConfigProperty("enable.template.changeevents");
	}
	
	@Override
	public boolean isTemplateCommentsEnabled() {
		return getBooleanConfigProperty("enable.template.comments");
	}


    @Override
	public boolean getRDMPrivateRequests() {
        return getBooleanConfigProperty("RDMWebPrivateRequests");
    }

    @Override
	public boolean getRDMDebugEnabled() {
    	// Core OSGi debug options take precedence: when they are enabled, the debug.enabled
    	// property is not read.
    	DebugOptions dbgOptions = (DebugOptions)ServiceManager.getService(this, DebugOptions.class);
    	//use the core debug options if they are set
    	if (dbgOptions.isDebugEnabled())
    		return true;
        return getBooleanConfigProperty("debug.enabled");
    }

	@Override
	public boolean getRDMDebugDisableValidation() {
		return getBooleanConfigProperty("debug.validation.disable");
	}

	/**
	 * TODO: Should this be a config item 
	 */
	@Override
	public String getRDMWebAppRequirementPickerURL() {
		return getRDMFrontSideURL().concat("/_ajax-modules/com.ibm.rdm.web.RRCPicker?projectURL=");
	}

	@Override
	public boolean getAllowOSLCPutWithOutIfMatchHeader() {
		return getBooleanConfigProperty("AllowOSLCPutWithOutIfMatchHeader");
	}

	@Override
	public boolean getDisableLoginRequestForAssociatedProjects() {
		return getBooleanConfigProperty("DisableLoginRequestForAssociatedProjects");
	}

	@Override
	public String getRDMWebAppRequirementPickerWidth() {
		// Fixed size, not read from configuration, as are the other picker and creation dialog
		// sizes below.
		return "800px";
	}

	@Override
	public String getRDMUploadTempDirectory() {
		return injectSystemProperty(getStringConfigProperty("upload.tmpdir"));
	}

	/* (non-Javadoc)
	 * @see com.ibm.rdm.fronting.server.util.IConfig#getRDMWebAppRequirementPickerHeight()
	 */
	@Override
	public String getRDMWebAppRequirementPickerHeight() {
		return "550px";
	}

	@Override
	public String getRDMWebAppCollectionPickerHeight() {
		return "550px";
	}
	
	/**
	 * TODO: Should this be a config item?
	 */
	@Override
	public String getRDMWebAppCollectionPickerURL() {
		return getRDMFrontSideURL().concat("/_ajax-modules/com.ibm.rdm.web.CollectionPicker?projectURL=");
	}

	/**
	 * TODO: Should this be a config item?
	 */
	@Override
	public String getRDMWebAppCollectionPickerWidth() {
		return "800px";
	}
	
	/**
	 * TODO: Should this be a config item?
	 */
	@Override
	public String getRDMWebAppReqCreationURL() {
		return getRDMFrontSideURL().concat("/_ajax-modules/com.ibm.rdm.web.CreateArtifactPicker?projectURL=");
	}

	@Override
	public String getRDMWebAppReqCreationWidth() {
		return "520px";
	}

	@Override
	public String getRDMWebAppReqCreationHeight() {
		return "530px";
	}
	
	@Override
	public String getRDMWebAppColCreationURL() {
		return getRDMFrontSideURL().concat("/_ajax-modules/com.ibm.rdm.web.CreateCollectionPicker?projectURL=");
	}

	@Override
	public String getRDMWebAppColCreationWidth() {
		return "520px";
	}

	@Override
	public String getRDMWebAppColCreationHeight() {
		return "530px";
	}


	public String getRDMRequirementFactoryURL() {
		return getRDMFrontSideURL().concat("/requirementFactory?projectURL=");
	}

	public String getRDMNotificationsComments() {
		return injectSystemProperty(getStringConfigProperty("notifications.comments"));
	}
	
	public long getRDMRecentArtifactsUpdateInterval() {
		// The listener registered in activate restarts the feed timer when this key changes.
		return getLongConfigProperty("RDMRecentArtifactsUpdate.interval");
	}

    public int getRDMRecentCommentsQueryModifiedSinceDuaration() {
        return getIntegerConfigProperty("RDMRecentComments.query.modifiedsince.duration");
    }

    @Override
    public int getRDMRecentRequirementsQueryModifiedSinceDuaration() {
        return getIntegerConfigProperty("RDMRecentRequirements.query.modifiedsince.duration");
    }

    @Override
	public String getRDMInfocenterRoot() {
		// Fetched on the first call per instance and not refreshed afterwards. A null result
		// throws IllegalStateException and leaves the field null, so the next call tries again.
		if (rmRootServices == null) {
			// Force the refresh of the cached rootservices model
			RootServicesUtil.refresh(getRmURI().appendPath("rootservices").toString());
			
			rmRootServices = RootServicesUtil.instanceForLocalRootServices(getRmURI().appendPath("rootservices").toString(), getRmURI().toString());
			if (rmRootServices == null)
				throw new IllegalStateException("Failure retrieving RM root services document");
		}
		return rmRootServices.getInfoCenterRoot();
	}

    @Override
	public long getRDMClientQueryTimeout() {
		return getLongConfigProperty("query.client.timeout");
	}

    @Override
	public boolean getRDMCounterServiceEnablement() {
    	return getBooleanConfigProperty("RDMCountersService");
    }

    @Override
	public boolean isRDMImportMode() {
    	return getBooleanConfigProperty("import.mode");
    }

    @Override
    public boolean getPersistEvents() {
    	return getBooleanConfigProperty("persistEvents");
    }

    /**
	 * @see com.ibm.rdm.fronting.server.util.IConfig#isReqIFExportCommonNames()
	 */
    @Override
    public boolean isReqIFExportCommonNames() {
		return getBooleanConfigProperty("ReqIFExportCommonNames");
	}
    
    /**
	 * @see com.ibm.rdm.fronting.server.util.IConfig#getReqIFImportTheadPoolSize()
	 */
	@Override
	public int getReqIFImportTheadPoolSize() {
		return getIntegerConfigProperty("ReqIF.importThreadPoolSize");
	}
	
	@Override
	public boolean isProjectTemplatePerfomanceMonitoringEnabled() {
		return getBooleanConfigProperty("ProjectTemplate.projectTemplatePerformanceMonitoringEnabled");
	}

	/**
	 * @see com.ibm.rdm.fronting.server.util.IConfig#getRDMBulkPartitionSize()
	 */
	public int getRDMBulkPartitionSize() {
		return getIntegerConfigProperty("bulk.partitionSize");
	}

	/**
	 * @see com.ibm.rdm.fronting.server.util.IConfig#getRDMBulkRequestMaxThreads()
	 */
	public int getRDMBulkRequestMaxThreads() {
		return getIntegerConfigProperty("bulk.requestMaxThreads");
	}

	/**
	 * @see com.ibm.rdm.fronting.server.util.IConfig#getRDMBulkExecutionMaxThreads()
	 */
	public int getRDMBulkExecutionMaxThreads() {
		return getIntegerConfigProperty("bulk.executionMaxThreads");
	}

	@Override
	public String getJFSStorageUrl() {
		return getRDMFrontSideURL().concat("/storage/");
	}

	@Override
	public String getJFSBulkOperationsUrl() {
		return getRDMFrontSideURL().concat("/bulk");
	}
	
	@Override
	public String getJFSBaseSearchUrl() {
		return getRDMFrontSideURL().concat("/search");
	}

	@Override
	public String getJFSBaseQueryUrl() {
		return getRDMFrontSideURL().concat("/query");
	}	
	
	@Override
	public String getJFSQueryUrl() {
		return getJFSBaseQueryUrl().concat("?query");
	}
	
	@Override
	public String getJFSHistoryUrl() {
		return getJFSBaseQueryUrl().concat("?history.query");
	}
	
	@Override
	public String getJFSChangesUrl() {
		return getRDMFrontSideURL().concat("/changes");
	}
	
	@Override
	public String getJFSIndexingUrl() {
		return getRDMFrontSideURL().concat("/indexing");
	}
	
	@Override
	public String getJFSRevisionsHistoryUrl() {
		return getRDMFrontSideURL().concat("/history");
	}
	
	public String getJFSProjectAreasUrl() {
		return getRDMFrontSideURL().concat("/process/project-areas");
	}
	
	public String getJFSBaselinesUrl() {
		return getRDMFrontSideURL().concat("/baselines");
	}
	
	@Override
	public String getJAFAuthCheckUrl() {
		return getRDMFrontSideURL().concat("/jauth-check-auth");
	}
	
	@Override
	public String getRmOslcProvider() {
		return getRDMFrontSideURL().concat("/oslc_rm/catalog");
	}

	@Override
	public String getJFSUsersUrl() {
		// These JTS-based URLs need getSharedJFSServerURL to be non-null, since concat is called
		// on it.
		return getSharedJFSServerURL().concat("/users");
	}

	@Override
	public String getAuthCheckUrl() {
		return getSharedJFSServerURL().concat("/jauth-check-auth");
	}
	
	@Override
	public String getViewletServiceRoot() {
		return getSharedJFSServerURL();
	}
	
	@Override
	public String getMailerService() {
		return getSharedJFSServerURL().concat("/mailer");
	}
	
	@Override
	public String getCurrentUserService() {
		return getSharedJFSServerURL().concat("/whoami");
	}
	
	@Override
	public ICache.CacheAffinity getRDMCacheAffinity(){
		// Fixed value, independent of configuration.
		return ICache.CacheAffinity.LOCAL_ONLY;
	}
	
	@Override
	public int getRDMCacheTolerance(){
		return getIntegerConfigProperty("RDMCacheTolerance");
	}
	
	@Override
	public int getRDMCacheMaxItems() {
		return getIntegerConfigProperty("RDMCacheMaxItems");
	}
	
	@Override
	public long getRDMCacheExpiration() {
		return getLongConfigProperty("RDMCacheExpiration");
	}

	@Override
	public long getRDMTRSRebaseInterval() {
		return getLongConfigProperty("trs.rebase.interval");
	}
	
	@Override
	public int getRDMConnectionTimeout() {
		return getIntegerConfigProperty("connection.timeout");
	}
	
	@Override
	public int getRDMSocketTimeout() {
		return getIntegerConfigProperty("socket.timeout");
	}
	
	@Override
	public int getRDMChangesetSocketTimeout() {
		return getIntegerConfigProperty("changeset.socket.timeout");
	}
	
	@Override
	public String getRDMProxyHost() {
		return injectSystemProperty(getStringConfigProperty("proxyHost"));
	}
	
	@Override
	public int getRDMMaxConnection() {
		return getIntegerConfigProperty("connection.max");
	}
	
	@Override
	public int getRDMMaxRouteConnection() {
		return getIntegerConfigProperty("connection.route.max");
	}
	
	@Override
	public int getMaxAsyncTaskThreads() {
		return getIntegerConfigProperty("asyncTaskThreads");
	}
	
	@Override
	public boolean isFetchLocalDerivedLinksEnabled() {
		return getBooleanConfigProperty("rrs.FetchLocalDerivedLinksEnabled");
	}

	@Override
	public boolean acceptsEmptyReferer() {
		return getBooleanConfigProperty("impexp.emptyReferer");
	}
	@Override
	public String getPublishFont() {
		return injectSystemProperty(getStringConfigProperty("publish.Font"));
	}

	@Override
	public String getPublishPDFTrueTypeFontDir() {
		return injectSystemProperty(getStringConfigProperty("publish.PDFTrueTypeFontDirectory"));
	}
	
	public long getReportsCleanupInterval() {
		return getLongConfigProperty("RDMNotStoredReportsLifeTimeCleanup.interval");
	}
	
	public int getReportsLifeTime() {
		return getIntegerConfigProperty("RDMNotStoredReportsLifeTime");
	}
	
	public long getRRDGReportsPageSize() {
		return getLongConfigProperty("RDMPublishReportsPage.size");
	}
	
	@Override
	public String getRRDGReportsPaperSize() {
		return injectSystemProperty(getStringConfigProperty("publish.PaperSize"));
	}
	
	public int getRRDGReportsRunners() {
		return getIntegerConfigProperty("RDMPublishReportsRunners");
	}

	@Override
	public boolean useOldPDFEngineOnPrint() {
	  return getBooleanConfigProperty("publish.useOldPDFEngineOnPrint");
	}
	
	@Override
	public boolean useAutorefreshWordTOC() {
	  return getBooleanConfigProperty("publish.autorefreshWordTOC");
	}

	@Override
	public boolean useOldPDFEngineNumberedHeadings() {
	  return getBooleanConfigProperty("publish.pdf.legacy.useNumberingHeaders");
	}
	
	@Override
	public boolean getRDMFolderCacheEnabled() {
		return getBooleanConfigProperty("folders.cache.enabled");
	}

	@Override
	public boolean getRDMModuleCacheEnabled() {
		return getBooleanConfigProperty("modules.cache.enabled");
	}

	@Override
	public String getRDMFolderCacheStrategy() {
		return injectSystemProperty(getStringConfigProperty("folders.cache.strategy"));
	}

	@Override
	public String getRDMModuleCacheStrategy() {
		return injectSystemProperty(getStringConfigProperty("modules.cache.strategy"));
	}

	@Override
	public long getRDMModuleCacheExpirationMs() {
		return getLongConfigProperty("modules.cache.expiryMs");
	}

	@Override
	public int getRDMModuleCacheMaxCacheItems() {
		return getIntegerConfigProperty("modules.cache.maxCacheItems");
	}

	@Override
	public long getRDMViewSchedulerCheckFreqMs() {
		return getLongConfigProperty("viewscheduler.checkFreqMs");
	}

	@Override
	public long getRDMViewSchedulerUpdateFreqMs() {
		return getLongConfigProperty("viewscheduler.updateFreqMs");
	}

	@Override
	public String getRDMViewFilteredSparqlExecutor() {
		return injectSystemProperty(getStringConfigProperty("views.filteredSparqlExecutor"));
	}	

	@Override
	public String getRDMViewFilteredSparqlExecutorUris() {
		return injectSystemProperty(getStringConfigProperty("views.filteredSparqlExecutorUris"));
	}	

	@Override
	public String getRDMModuleStructurePersistence(){
		return injectSystemProperty(getStringConfigProperty("modules.structure.persistence"));
	}
	
	@Override
	public String getRDMModuleStructureStorageStrategy() {
		return injectSystemProperty(getStringConfigProperty("modules.structure.storage.strategy"));
	}
	
	@Override
	public int getRDMMultiFetchDescribeSize() {
		return getIntegerConfigProperty("RDMMultiFetchDescribeSize");
	}
	
	@Override
	public int getIndexerPollingInterval() {
		return getIntegerConfigProperty("indexer.polling.interval");
	}
	
	@Override
    public String getAppContextConfigDir() {
		// Depends on getConfigDirectory succeeding, because it returns null on any error.
		File root = getConfigDirectory();
		return root.getAbsolutePath();
    }
    
	@Override
	public File getAppContextConfigFile(String filename) {
		File root = getConfigDirectory();
		return new File(root, filename);
    }
	
	/**
	 * The service URL is parsed, then parsed again from its decoded form, so escapes such as %20
	 * become literal characters before conversion to a file path. Any failure prints the stack
	 * trace and returns null.
	 */
	private File getConfigDirectory() {
		try {
			IAppConfDirectoryService dir = (IAppConfDirectoryService) getService(IAppConfDirectoryService.class);
			URL url = dir.getConfDirectory();
			URIUtil.ParsedURI uri = URIUtil.parse(url.toExternalForm());
			uri = URIUtil.parse(uri.toDecodedString());
			return uri.toPath().toFile();
		} catch (Exception e){
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public boolean isValidFrontUri(String uri) {
		// A URI is valid only when it starts with the RM front URL and the service info registry
		// has a resource mapping for it. An error in either lookup gives false.
		if (uri == null)
			return false;
		String frontUrl = null;
		try {
			frontUrl = getRDMFrontSideURL();
		} catch(Exception e){
			//just catch the error
		}
		if (frontUrl == null)
			return false;
		if (!uri.startsWith(frontUrl))
			return false;
		try {
			IServiceInfoRegistry serviceInfoReg = (IServiceInfoRegistry)Activator.getInstance().getService(IServiceInfoRegistry.class);
	    	IRRSResourceMapping resourceMapping = serviceInfoReg.getResourceMapping(uri, false);
	    	if (resourceMapping != null)
	    		return true;
	    	return false;
		} catch(Exception e){
			return false;
		}	
	}

	@Override
	public long getRDMLicenseCacheExpiration() {
		return getLongConfigProperty("RDMLicenseCacheExpiration");
	}

	@Override
	public boolean getUseBulkModeForArtifactCSVImport() {
		return getBooleanConfigProperty("useBulkModeForArtifactCSVImport");
	}

	public boolean isRenameInProgress() {
		try{
			// The static result is rechecked while it is null or true, so the flag clears once the
			// file is gone. After a check finds no file, it stays false for later calls.
			if (isRenameInProgress == null || isRenameInProgress){
				File configDir = getConfigDirectory();
				// Set to false before listing, so a directory with no match, or one where
				// listFiles returns null, yields false.
				isRenameInProgress = false;
			    File[] mappingEventFiles = configDir.listFiles(new FilenameFilter() {
			        public boolean accept(File dir, String name) {
			            // Compares names ignoring case in the English locale, so a file named
			            // .MAPPINGEVENT also counts.
			            return ".mappingEvent".toLowerCase(Locale.ENGLISH)
			            		.equals(name.toLowerCase(Locale.ENGLISH));
			        }
			    });
			    if (mappingEventFiles != null && mappingEventFiles.length > 0){
					isRenameInProgress = true;
				}
			}
		}catch (Exception e){
			// Errors, including a null configuration directory, are logged and reported as no
			// rename in progress.
			getLog().error("Error occurred while looking for .mappingEvent file.", e);
			isRenameInProgress = false;
		}
		return isRenameInProgress;
	}

	/* (non-Javadoc)
	 * @see com.ibm.rdm.fronting.server.util.IConfig#getJPIMappingService()
	 */
	@Override
	public IJPIMappingService getJPIMappingService() {
		// The service is looked up on every call, and nothing is cached here.
		IJPIMappingService service = (IJPIMappingService)ServiceManager.getService(this, IJPIMappingService.class);
		return service;
	}

	@Override
	public boolean isShowingVersionLabel() {
		Boolean result =  getBooleanConfigProperty("publish.ShowVersionLabel");
		// A null property result is treated as false.
		if (result == null)
			return false;
		return result;
	}

	@Override
	public boolean getShouldRemovePublishSpaceGenerators() {
		return getBooleanConfigProperty("publish.removePublishSpaceGenerators");
	}
}
