/*
 * Supplies server configuration: the RM public URI root and the configured JTS URI, many URL
 * strings built by appending fixed paths or page fragments to them, and typed lookups of named
 * config properties through the inherited property getters. Both URIs are fetched lazily from
 * IServerDescriptionService and cached as a raw string plus a parsed form. activate sets the XML
 * pooling flags, runs doInit, then registers a listener. When URL or registration keys change, the
 * listener drops the parsed URIs and runs doInit again. String properties go through
 * injectSystemProperty, which expands ${key} placeholders from system properties or the cached
 * URIs.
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

public class ConfigImpl extends AbstractService implements IConfig
{
    
    /**
     * Raw RM public URI root. It is set together with rmPublicUri, and only when the description
     * service returns a non-null root; getRDMFrontSideURL returns this string.
     */
    private String rmCachedUri = null;
    /**
     * Parsed form of rmCachedUri. The change listener clears it so the next getRmURI asks the
     * description service again.
     */
    private URIUtil.ParsedURI rmPublicUri = null;
    /**
     * Raw configured JTS URI, kept in step with jtsPublicUri by getJtsURI and returned by
     * getSharedJFSServerURL.
     */
    private String jtsCachedUri = null;
    /**
     * Parsed JTS URI. Null means not yet fetched or not configured, and getJtsURI retries on each
     * call while it is null.
     */
    private URIUtil.ParsedURI jtsPublicUri = null;
    
    /**
     * Root services of the local RM server, loaded on first use in getRDMInfocenterRoot. Nothing
     * resets it, so the first successful load is reused from then on.
     */
    private RootServicesUtil rmRootServices = null;
    
    /**
     * The one listener instance, kept in a field so deactivate can remove the same object that
     * activate registered.
     */
    private AbstractConfigurationPropertyChangeListener changeListener = null;
    

    /**
     * The order matters: pooling flags first, then doInit, then listener registration. Any
     * exception is swallowed, so a failure in doInit or in getService means the listener is never
     * registered.
     */
    protected void activate() {
    	try {
    		// Preload system config properties
            TransformerFactoryUtil.RECYCLE_TRANSFORMERS = getBooleanConfigProperty("xml.pool.transformer");
            // These static flags are set before doInit so that any XML parsing done later uses the
            // configured pooling choice.
            SAXParserUtil.RECYCLE_SAXPARSER = getBooleanConfigProperty("xml.pool.saxparser");
            XMLDocumentBuilderUtil.RECYCLE_DOCUMENT_BUILDER = getBooleanConfigProperty("xml.pool.docbuilder");
            
            doInit();
            
            IConfigurationPropertiesService service = getService(IConfigurationPropertiesService.class);

            // Anonymous listener that reacts to runtime edits of the configuration properties.
            changeListener = new AbstractConfigurationPropertyChangeListener() {
            	
            	public void configurationChanged(Collection<IConfigurationPropertyChange> changes) throws ConfigurationPropertyException
            	{
            		// Collects whether any change needs re-initialisation, so doInit runs at most
            		// once per batch even when several URL keys change together.
            		boolean doInit = false;
            		for (IConfigurationPropertyChange iConfigurationPropertyChange : changes) {
            			 // Special handling for the recent Artifacts time interval value
                        if (iConfigurationPropertyChange.affectsKey("com.ibm.rdm.fronting.server.RDMRecentArtifactsUpdate.interval"))
                        {
                            // The feed interval is read again when the timer restarts. Because of
                            // the else-if, a change that affects this key is not also checked
                            // against the URL keys.
                            PublishingRecentlyModifiedFeedsWorker.INSTANCE.restartFeedTimer();
                        }
                        else if (iConfigurationPropertyChange.affectsKey("com.ibm.team.repository.server.jts.url") ||
                        		 iConfigurationPropertyChange.affectsKey("com.ibm.team.repository.server.webapp.url") ||
                        		 iConfigurationPropertyChange.affectsKey("com.ibm.team.repository.setup.registration.pendingJtsFriend") ||
                        		 iConfigurationPropertyChange.affectsKey("com.ibm.team.repository.setup.registration.pendingOauthConsumer")
                        		) {
                        			// Only the parsed URIs are cleared here. The next getJtsURI or
                        			// getRmURI call re-reads the service and overwrites the cached
                        			// strings whenever it gets a non-null value.
                        			jtsPublicUri = null;
	            					rmPublicUri = null;
	            					doInit = true;
                        }	
            		};
            		// Runs after the loop, so every change in the batch is seen before
            		// re-initialising.
            		if (doInit) {
						doInit();
					}
            	}
			} ;
			service.addPropertyChangeListener(changeListener);
    	} catch (Exception e) {
    		// activation failures are ignored
    	}
    }
    
    /**
     * Unregisters the listener so the properties service stops calling into a deactivated
     * component.
     */
    protected void deactivate() {
		IConfigurationPropertiesService service = getService(IConfigurationPropertiesService.class);
		if (service != null) {
			service.removePropertyChangeListener(changeListener);
		}
    }
	
    /**
     * Synchronized so activation and a listener-triggered re-init cannot interleave their URI
     * fetches and event posting. While repository tools run, it only primes the URI caches and
     * skips the temp directory, the view namespaces and the event. Otherwise it does that work
     * only once a JTS URI is configured.
     */
    private synchronized void doInit() {
    	getLog().info(RRSNLS.getNLS(ServerMessages.class).ConfigInitialize);
    	
    	if (isMigrationInProgress()) {
    		getRmURI();
    		getJtsURI();
    		return;
    	}
    	// Without a configured JTS URI, nothing is set up and no LOADED_PROPERTIES event is sent.
    	// A later property change can trigger another attempt.
    	if (getJtsURI() != null) {
    		ensureJavaIoTmpDirExists();

    		// initialise the view namespaces with the RM URL
    		ViewNs.initialise( getRDMFrontSideURL() );
    		
            // announce that the properties have been loaded
    		final EventAdmin eventAdmin = getService(EventAdmin.class);
    		// Posted only after ViewNs has been initialised with the RM URL, so subscribers to
    		// this topic can rely on the view namespaces. The event carries no properties.
    		eventAdmin.postEvent(new Event("com/ibm/rdm/ConfigEvent/LOADED_PROPERTIES", (Dictionary<String, ?>) null));
    	}
    }
    
    private boolean isMigrationInProgress() {
    	// Boolean.getBoolean reads a JVM system property and is true only when its value equals
    	// "true", ignoring case. An absent property means no migration.
    	return Boolean.getBoolean("com.ibm.rdm.isRepotoolsRunning");
    }
    
    /**
     * Returns the cached parse when present. Otherwise it asks the description service and, if the
     * root is null, leaves both fields null and returns null so a later call can retry.
     */
    public URIUtil.ParsedURI getRmURI() {
    	if (rmPublicUri == null) {
    		IServerDescriptionService descService = getService(IServerDescriptionService.class);
			String currentUri = descService.getPublicUriRoot();
			if (currentUri != null) {
				rmCachedUri = currentUri;
				rmPublicUri = URIUtil.parse(rmCachedUri);
			}
    	}
    	return rmPublicUri;
    }
    
    /**
     * @return the parsed configured JTS URI
     */
	@Override
	public URIUtil.ParsedURI getJtsURI() {
		// Same lazy scheme as getRmURI, using the configured JTS URI from the description service.
		if (jtsPublicUri == null) {
    		IServerDescriptionService descService = getService(IServerDescriptionService.class);
    		String currentUri = descService.getConfiguredJazzTeamServerURI();

			if (currentUri != null) {
				jtsCachedUri = currentUri;
				jtsPublicUri = URIUtil.parse(jtsCachedUri);
			}
    	}
    	return jtsPublicUri;
	}
	
	/**
	 * Never returns null. It returns an empty list when there is no friends configuration or it
	 * has no friends, and otherwise one root services location string per friend, in list order.
	 */
	public List<String> getFriendsRootServicesURL() {
		
		List<String> listOfFriends = new ArrayList<String> ();
		
		if (FriendsConfig.getFriendsConfig() != null) {
			List<IFriend> friends = FriendsConfig.getFriendsConfig().getFriends();  
			
			if (friends != null) {
				for (IFriend friend : friends) {
					String friendURL = friend.getRootServicesLocation().toString();
					listOfFriends.add(friendURL);
				}  
				return listOfFriends;
			} else
				return listOfFriends;
		} else
			return listOfFriends;
	}
	
	/*
	 * Make sure temporary directory exists
 	 */
	private void ensureJavaIoTmpDirExists() {
		// Uses the JVM temp directory setting, so the directory is created if the configured
		// location does not exist yet.
		ensureTmpDirExists(System.getProperty("java.io.tmpdir"));
	}
	
	/*
	 * Make sure temporary directory exists
 	 */
	private void ensureTmpDirExists(String tmpDirLocation) {
		// FileUtils.forceMkdir also creates missing parent directories. Success and failure are
		// both written to the log, and an existing directory only produces a debug line.
		File tmpDir = new File(tmpDirLocation);
		if (!tmpDir.exists()) {
			try {
				FileUtils.forceMkdir(tmpDir);
				getLog().error(NLS.bind(RRSNLS.getNLS(ServerMessages.class).ConfigTempDirCreated, tmpDirLocation));
			} catch (IOException e) {
				getLog().error(NLS.bind(RRSNLS.getNLS(ServerMessages.class).ConfigTempDirCreateError, tmpDirLocation));
			}
		} else {
			getLog().debug(new StringBuilder("CRRRS4120I  Set temporary directory: ").append(tmpDirLocation).toString() );
		}
	}
	
	@Override
	public String getJFSServerURL() {
		// The JFS server URL is the same as the RM front URL.
		return getLocalJAFURL();
	}
	
	public String getLocalJAFURL() {
		
		return getRDMFrontSideURL();
	}
	
	/**
	 * Returns the configured JTS URI.
	 */
	@Override
	public String getSharedJFSServerURL() {
		// Falls back to getJtsURI to populate the string. It returns null while no JTS URI is
		// configured.
		if (jtsCachedUri == null) {
			getJtsURI();
		}
		return jtsCachedUri;
	}

	@Override
	public String getRDMFrontSideURL() {
		
		// Returns null while the description service has no public URI root. The many getters that
		// call concat on this result then throw NullPointerException.
		if (rmCachedUri == null) {
			getRmURI();
		}
		return rmCachedUri;
	}

	
	/**
	 * Expands the first ${key} placeholder, then recurses on the whole new string. Example:
	 * "${a}/x/${b}" with a="/tmp" gives start 0, stop 3, key "a", head "", tail "/x/${b}", so the
	 * result is "/tmp/x/${b}", and the recursion expands b. Because the search restarts at index
	 * 0, placeholders inside a substituted value are also expanded. An unresolved key or a missing
	 * closing brace returns the string as it is, which leaves that placeholder and any later ones
	 * unexpanded.
	 */
	private String injectSystemProperty(String value) {
		if (value == null)
			return null;
		int start = value.indexOf("${", 0);
		if (start == -1)
			return value;
		int stop = value.indexOf('}', start + 2);
		if(stop == -1)
			return value;
		
		String key = value.substring(start + 2, stop);
		String property = getProperty(key);
		if(property == null)
			return value;
		String head = value.substring(0, start);
		String tail = value.substring(stop + 1);
		value = String.format("%s%s%s", head, property, tail);
		value = injectSystemProperty(value); // recurse to handle the tail substring
		
		return value;
	}
	
	/**
	 * JVM system properties take precedence. Four keys fall back to the RM or JTS URI, either as a
	 * full string or as the server part. Any exception, such as calling a method on a URI that is
	 * still null, yields null, so injectSystemProperty keeps the placeholder.
	 */
	private String getProperty(String key) {
		String property = System.getProperty(key);
		try {
			if(property == null) {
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
		} catch (Exception e) {
			return null;
		}
		return property;
	}
	
	public String getConverterURL(){
		// String-valued properties in this class pass through injectSystemProperty, so a value
		// such as "${com.ibm.team.repository.server.webapp.url}/convert" resolves against the live
		// RM URL.
		return injectSystemProperty(getStringConfigProperty("ConverterURL"));
		
	}
	public String getDocumentPreviewFontDirectoriesUnix() {
		return injectSystemProperty(getStringConfigProperty("DocumentPreviewFontDirectoriesUnix"));

	}

	@Override
	public String getRDMWebAppDataRedirectURL() {
		// The web client route sits in the URL fragment after "#". Callers append the artifact URI
		// after the trailing "=".
		return getRDMFrontSideURL().concat("/web#action=com.ibm.rdm.web.pages.showArtifact&artifactURI=");
	}
	
	@Override
    public String getRDMWebAppDataModuleBindingRedirectURL() {
		// {moduleURI} is left literal for callers to substitute, and the binding URI is appended
		// after "artifactInModule=".
		return getRDMFrontSideURL().concat("/web#action=com.ibm.rdm.web.pages.showArtifact&artifactURI={moduleURI}&artifactInModule=");
	}
	
	@Override
	public String getRDMWebAppDataRevisionRedirectURL() {
		// %26 and %3D are encoded "&" and "=", so "vvc.version=true" and the mapping time stay
		// inside the revision parameter instead of becoming separate fragment parameters.
		return getRDMFrontSideURL().concat("/web#action=com.ibm.rdm.web.pages.showArtifactHistory&artifactURI={artifactURI}&revision={revision}%26vvc.version%3Dtrue%26{versionMappingTime}&linkURI=true&curr.tab=rev");
	}

	@Override
	public String getRDMWebAppDataReviewContextURL() {
		// {artifactURI}, {revision} and {reviewId} are placeholders for callers to fill in.
		return getRDMFrontSideURL().concat("/web#action=com.ibm.rdm.web.pages.showArtifactInReviewContext&artifactURI={artifactURI}&revision={revision}&reviewId={reviewId}");
	}

	@Override
	public String getRDMWebAppProjectURL() {
		return getRDMFrontSideURL().concat("/web#action=com.ibm.rdm.web.pages.showProjectDashboard&projectURI=");
	}
	
	public String getRDMWebAppFoundationProjectDashboardURL() {
		// Callers append the project URI after the trailing "=".
		return getRDMFrontSideURL().concat("/web#action=com.ibm.rdm.web.pages.showFoundationProjectDashboard&projectURI=");//$NON-NLS-1$
	}
	
	@Override
	public String getRDMWebAppStreamEditorURL() {
		// The stream, baseline and change set editor URLs end in "configurationUri=", so callers
		// append the configuration URI.
		return getRDMFrontSideURL().concat("/web#action=com.ibm.rdm.web.pages.editStream&tab=snapshots&configurationUri="); //$NON-NLS-1$
	}

	@Override
	public String getRDMWebAppBaselineEditorURL() {
		return getRDMFrontSideURL().concat("/web#action=com.ibm.rdm.web.pages.editBaseline&tab=snapshots&configurationUri="); //$NON-NLS-1$
	}

	@Override
	public String getRDMWebAppChangeSetEditorURL() {
		return getRDMFrontSideURL().concat("/web#action=com.ibm.rdm.web.pages.editChangeSet&configurationUri="); //$NON-NLS-1$
	}

	
	public String getRDMContextRootRedirectUrl() {
		return getRDMFrontSideURL().concat("/web");
	}
	
	@Override
	public boolean getRDMWebAppRedirect() {
		return getBooleanConfigProperty("RDMWebAppRedirect");
	}

	@Override
	public boolean isTemplateChangeEventsEnabled() {
		return getBooleanConfigProperty("enable.template.changeevents");
	}

	public boolean isTemplateCommentsEnabled() {
		return getBooleanConfigProperty("enable.template.comments");
	}

	public boolean getRDMPrivateRequests() {
		return getBooleanConfigProperty("RDMWebPrivateRequests");
	}

	public boolean getRDMDebugEnabled() {
		// When platform debugging is on, it returns true without reading the config property.
		// Otherwise the "debug.enabled" property decides.
		DebugOptions debugOptions = (DebugOptions) ServiceManager.getService(this, DebugOptions.class);
		if(debugOptions.isDebugEnabled()){
			return true;
		}
		else{
			return getBooleanConfigProperty("debug.enabled");
		}
	}
	
	public boolean getRDMDebugDisableValidation() {
		return getBooleanConfigProperty("debug.validation.disable");
	}

	public String getRDMWebAppRequirementPickerURL() {
		// The picker URLs end in "projectURL=", so callers append the project URL. The matching
		// width and height getters return fixed CSS sizes rather than config values.
		return getRDMFrontSideURL().concat("/_ajax-modules/com.ibm.rdm.web.RRCPicker?projectURL=");
	}


	@Override
	public boolean getAllowOSLCPutWithOutIfMatchHeader() {
		return getBooleanConfigProperty("AllowOSLCPutWithOutIfMatchHeader");
	}
	
	public boolean getDisableLoginRequestForAssociatedProjects() {
		return getBooleanConfigProperty("DisableLoginRequestForAssociatedProjects");
	}

	public String getRDMWebAppRequirementPickerWidth() {
		// Fixed size, not read from configuration.
		return "800px";
	}
	
	public String getRDMUploadTempDirectory() {
		// Run through placeholder expansion, so the upload directory can refer to system
		// properties such as java.io.tmpdir.
		return injectSystemProperty(getStringConfigProperty("upload.tmpdir"));
	}

	public String getRDMWebAppRequirementPickerHeight() {
		return "550px";
	}
	
	public String getRDMWebAppCollectionPickerHeight() {
		return "550px";
	}
	
	public String getRDMWebAppCollectionPickerURL() {
		return getRDMFrontSideURL().concat("/_ajax-modules/com.ibm.rdm.web.CollectionPicker?projectURL=");
	}
	
	public String getRDMWebAppCollectionPickerWidth() {
		return "800px";
	}
	
	public String getRDMWebAppReqCreationURL() {
		return getRDMFrontSideURL().concat("/_ajax-modules/com.ibm.rdm.web.CreateArtifactPicker?projectURL=");
	}
	
	public String getRDMWebAppReqCreationWidth() {
		return "520px";
	}
	
	public String getRDMWebAppReqCreationHeight() {
		return "530px";
	}
	
	public String getRDMWebAppColCreationURL() {
		return getRDMFrontSideURL().concat("/_ajax-modules/com.ibm.rdm.web.CreateCollectionPicker?projectURL=");
	}
	
	public String getRDMWebAppColCreationWidth() {
		return "520px";
	}
	
	public String getRDMWebAppColCreationHeight() {
		return "530px";
	}
	
	public String getRDMRequirementFactoryURL() {
		return getRDMFrontSideURL().concat("/requirementFactory?projectURL=");
	}
	public String getRDMConfigurationPickerUrl() {
		return getRDMFrontSideURL().concat("/_ajax-modules/com.ibm.rdm.web.OslcConfigurationPickerPane");
	}
	
	/**
	 * Template text for notification comments
	 */
	public String getRDMNotificationsComments() {
		return injectSystemProperty(getStringConfigProperty("notifications.comments"));
	}
	
	/**
	 * Interval at which the recent artifacts feeds are updated
	 */
	public long getRDMRecentArtifactsUpdateInterval() {
		return getLongConfigProperty("RDMRecentArtifactsUpdate.interval");
	}
	
	/**
	 * How far back to go when querying recently modified comments
	 */
	public int getRDMRecentCommentsQueryModifiedSinceDuaration() {
		return getIntegerConfigProperty("RDMRecentComments.query.modifiedsince.duration");
	}
	
	/**
	 * How far back to go when querying recently modified requirements
	 */
	public int getRDMRecentRequirementsQueryModifiedSinceDuaration() {
		return getIntegerConfigProperty("RDMRecentRequirements.query.modifiedsince.duration");
	}

	
	public String getRDMInfocenterRoot() {

		
		if (rmRootServices == null) {
			// Refreshes the root services cached for "<rm>/rootservices" before looking up the
			// local instance. A null result throws IllegalStateException and leaves the field
			// null, so the next call tries again.
			RootServicesUtil.refresh(getRmURI().appendPath("rootservices").toString());
			rmRootServices = RootServicesUtil.instanceForLocalRootServices(getRmURI().appendPath("rootservices").toString(), getRmURI().toString());
			if (rmRootServices == null)
				throw new IllegalStateException("Failure retrieving RM root services document");
		}
		// Answered from the cached root services document after the first successful load.
		return rmRootServices.getInfoCenterRoot();
	}
	
	/**
	 * Time after which to give up on a client query
	 */
	public long getRDMClientQueryTimeout() {
		return getLongConfigProperty("query.client.timeout");
	}
	
	public boolean getRDMCounterServiceEnablement() {
		return getBooleanConfigProperty("RDMCountersService");
	}
	@Override
	public boolean isRDMImportMode() {
		return getBooleanConfigProperty("import.mode");
	}
	
	public boolean getPersistEvents() {
		return getBooleanConfigProperty("persistEvents");
	}
	
	public boolean isReqIFExportCommonNames() {
		return getBooleanConfigProperty("ReqIFExportCommonNames");
	}

	public int getReqIFImportTheadPoolSize(){
		return getIntegerConfigProperty("ReqIF.importThreadPoolSize");
	}
	
	@Override
	public boolean isProjectTemplatePerfomanceMonitoringEnabled() {
		return getBooleanConfigProperty("ProjectTemplate.projectTemplatePerformanceMonitoringEnabled");
	}


		
	public int getRDMBulkPartitionSize() {
		return getIntegerConfigProperty("bulk.partitionSize");
	}
	
	@Override
	public int getRDMBulkRequestMaxThreads() {
		return getIntegerConfigProperty("bulk.requestMaxThreads");
	}
	
	public int getRDMBulkExecutionMaxThreads() {
		return getIntegerConfigProperty("bulk.executionMaxThreads");
	}
	
	@Override
	public String getJFSStorageUrl() {
		return getRDMFrontSideURL().concat("/storage/");
	}
	
	
	public String getJFSBulkOperationsUrl() {
		return getRDMFrontSideURL().concat("/bulk");
	}
	
	
	public String getJFSBaseSearchUrl() {
		return getRDMFrontSideURL().concat("/search");
	}
	
	public String getJFSBaseQueryUrl() {
		return getRDMFrontSideURL().concat("/query");
	}
	
	public String getJFSQueryUrl() {
		// Builds on the base query URL, giving "<front>/query?query".
		return getJFSBaseQueryUrl().concat("?query");
	}
	
	@Override
	public String getJFSChangesUrl() {
		return getRDMFrontSideURL().concat("/changes");
	}
	
	public String getJFSIndexingUrl() {
		return getRDMFrontSideURL().concat("/indexing");
	}
	
	public String getJFSRevisionsHistoryUrl() {
		return getRDMFrontSideURL().concat("/history");
	}
	
	@Override
	public String getJFSProjectAreasUrl() {
		return getRDMFrontSideURL().concat("/process/project-areas");
	}
	
	@Override
	public String getJFSBaselinesUrl() {
		return getRDMFrontSideURL().concat("/baselines");
	}

	public String getJAFAuthCheckUrl() {
		return getRDMFrontSideURL().concat("/jauth-check-auth");
	}
	
	public String getRmOslcProvider() {
		return getRDMFrontSideURL().concat("/oslc_rm/catalog");
	}
	
	public String getJFSUsersUrl() {
		// The users, auth check, viewlet, mailer and whoami endpoints are based on the JTS URL,
		// not the RM front URL.
		return getSharedJFSServerURL().concat("/users");
	}
	
	public String getAuthCheckUrl() {
		return getSharedJFSServerURL().concat("/jauth-check-auth");
	}
	
	public String getViewletServiceRoot() {
		return getSharedJFSServerURL();
	}
	
	public String getMailerService() {
		return getSharedJFSServerURL().concat("/mailer");
	}
	
	public String getCurrentUserService() {
		return getSharedJFSServerURL().concat("/whoami");
	}

	/**
	 * Cache support
	 */
	public ICache.CacheAffinity getRDMCacheAffinity() {
		// Fixed affinity, not configurable.
		return ICache.CacheAffinity.LOCAL_ONLY;
	}
	
	public int getRDMCacheTolerance() {
		return getIntegerConfigProperty("RDMCacheTolerance");
	}
	
	public int getRDMCacheMaxItems() {
		return getIntegerConfigProperty("RDMCacheMaxItems");
	}
	
	public long getRDMCacheExpiration() {
		return getLongConfigProperty("RDMCacheExpiration");
	}
	
	public long getRDMTRSRebaseInterval() {
    	return getLongConfigProperty("trs.rebase.interval");
    }
    
    public boolean getRDMTRSVersionedResourceDeleteUnused() {
    	return getBooleanConfigProperty("trs.versionedResource.deleteUnused");
    }

    public boolean getRDMTRS20Enabled() {
    	return getBooleanConfigProperty("trs.trs20.enable");
    }

    public boolean getRDMTRSVersionedResourceShapesInAllStreams() {
    	// Constant false, independent of configuration.
    	return false;
    }
    				
	public boolean getRDMTRSConfigurationSelectionCreateByCopy() {
		return getBooleanConfigProperty("trs.configuration.selections.create.by.copy.enable");
	}
    
    public boolean getRDMTRSLegacyEnabled() {
    	return getBooleanConfigProperty("trs.legacy.enable");
    }

    public int getRDMTRSBaseMembersPerPageMaxSize() {
    	return getIntegerConfigProperty("trs.base.members.per.page.max.size");
    }
    
    public int getRDMConnectionTimeout() {
    	return getIntegerConfigProperty("connection.timeout");
    }
	
    public int getRDMSocketTimeout() {
    	return getIntegerConfigProperty("socket.timeout");
    }
    
    public int getRDMChangesetSocketTimeout() {
    	return getIntegerConfigProperty("changeset.socket.timeout");
    }
    
    public String getRDMProxyHost() {
    	// Placeholder expansion lets the proxy host refer to a system property.
    	return injectSystemProperty(getStringConfigProperty("proxyHost"));
    }
    
    public int getRDMMaxConnection() {
    	return getIntegerConfigProperty("connection.max");
    }
    
    public int getRDMMaxRouteConnection() {
    	return getIntegerConfigProperty("connection.route.max");
    }

	public int getMaxAsyncTaskThreads() {
		return getIntegerConfigProperty("asyncTaskThreads");
	}
    
	public boolean isFetchLocalDerivedLinksEnabled(){
		return getBooleanConfigProperty("rrs.FetchLocalDerivedLinksEnabled");
	}

    public boolean acceptsEmptyReferer(){
		return getBooleanConfigProperty("impexp.emptyReferer");
	}
	
	public String getPublishFont() {
		return injectSystemProperty(getStringConfigProperty("publish.Font"));
	}
	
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
	
	public String getRRDGReportsPaperSize() {
		return injectSystemProperty(getStringConfigProperty("publish.PaperSize"));
	}
	
	public int getRRDGReportsRunners() {
		return getIntegerConfigProperty("RDMPublishReportsRunners");
	}
	
	public boolean useOldPDFEngineOnPrint() {
		return getBooleanConfigProperty("publish.useOldPDFEngineOnPrint");
	}
	
	public boolean useAutorefreshWordTOC() {
		return getBooleanConfigProperty("publish.autorefreshWordTOC");
	}
	
	public boolean useOldPDFEngineNumberedHeadings()
	{
		return getBooleanConfigProperty("publish.pdf.legacy.useNumberingHeaders");
	}			
	
	
	public boolean getRDMFolderCacheEnabled() {
		return getBooleanConfigProperty("folders.cache.enabled");
	}
	
	public boolean getRDMModuleCacheEnabled() {
		return getBooleanConfigProperty("modules.cache.enabled");
	}
	
	public String getRDMFolderCacheStrategy() {
		return injectSystemProperty(getStringConfigProperty("folders.cache.strategy"));
	}
	
	public boolean getJAFEnabled() {
		return getBooleanConfigProperty("jaf.enabled");
	}
	
	public String getRDMModuleCacheStrategy() {
		return injectSystemProperty(getStringConfigProperty("modules.cache.strategy"));
	}
	
	public long getRDMModuleCacheExpirationMs() {
		return getLongConfigProperty("modules.cache.expiryMs");
	}	
	
	public int getRDMModuleCacheMaxCacheItems() {
		return getIntegerConfigProperty("modules.cache.maxCacheItems");
	}
	
	public long getRDMViewSchedulerCheckFreqMs() {
		return getLongConfigProperty("viewscheduler.checkFreqMs");
	}

	public long getRDMViewSchedulerUpdateFreqMs() {
		return getLongConfigProperty("viewscheduler.updateFreqMs");
	}
	//ViewFilteredSparqlExecutor
	public String getRDMViewFilteredSparqlExecutor() {
		// Names the filtered SPARQL executor, with placeholders expanded. The Uris variant below
		// is read and expanded the same way.
		return injectSystemProperty(getStringConfigProperty("views.filteredSparqlExecutor"));
	}
	
	public String getRDMViewFilteredSparqlExecutorUris() {
		return injectSystemProperty(getStringConfigProperty("views.filteredSparqlExecutorUris"));
	}
	
	public String getRDMModuleStructurePersistence() {
		return injectSystemProperty(getStringConfigProperty("modules.structure.persistence"));
	}
	
	public String getRDMModuleStructureStorageStrategy() {
		return injectSystemProperty(getStringConfigProperty("modules.structure.storage.strategy"));
	}
	
	@Override
	public boolean getRDMModuleSplitEnabled() {
		return getBooleanConfigProperty("modules.split.enabled");
	}
	
	/**
	 * @return the number of bindings to create in a batch
	 */
	public int getRDMModuleBindingStorageBatchSize() {
		return getIntegerConfigProperty("modules.storage.bindingCreateBatchSize");
	}
	
	public boolean isRMFolderMergeEnabled() {
		return getBooleanConfigProperty("vvc.merge.folders.enabled");
	}
	
	public boolean isRMArtifactMergeEnabled() {
		return getBooleanConfigProperty("vvc.merge.artifacts.enabled");
	}
	
	public boolean isRMTypeSystemMergeEnabled() {
		return getBooleanConfigProperty("vvc.merge.types.enabled");
	}
	
	public int getRDMMultiFetchDescribeSize() {
		return getIntegerConfigProperty("RDMMultiFetchDescribeSize");	
	}

	public String getAppContextConfigDir() {
		File root = getConfigDirectory();
		// Calls getAbsolutePath directly on the result of getConfigDirectory, so this getter needs
		// that lookup to succeed.
		return root.getAbsolutePath();
	}
	
	@Override
	public File getAppContextConfigFile(String filename) {
		File root = getConfigDirectory();
		// Resolves the file name against the application configuration directory.
		return new File(root, filename);
	}
	
	/**
	 * The configuration directory URL is parsed, then its decoded string is parsed again, so
	 * percent escapes such as %20 become literal characters before conversion to a file path. Any
	 * failure prints the stack trace and returns null.
	 */
	private File getConfigDirectory() {
		try {
			IAppConfDirectoryService dir = getService(IAppConfDirectoryService.class);
			URL url = dir.getConfDirectory();
			URIUtil.ParsedURI uri = URIUtil.parse(url.toExternalForm());
			uri = URIUtil.parse(uri.toDecodedString());
			return uri.toPath().toFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;	
	}

	@Override
	public boolean isValidFrontUri(String uri) {
		if(uri == null)
			return false;
		String frontUrl = null;
		try {
			frontUrl = getRDMFrontSideURL();
		}
		catch (Exception e) {
			///NPE
		}
		
		if(frontUrl == null)
			return false;
		// A plain string prefix check, so the scheme, host and port must match the front URL
		// exactly.
		if(uri.startsWith(frontUrl) == false)
			return false;
		
		try {
			IServiceInfoRegistry serviceInfoReg = (IServiceInfoRegistry) Activator.getInstance().getService(IServiceInfoRegistry.class);
			IRRSResourceMapping resourceMapping = serviceInfoReg.getResourceMapping(uri, false);
			if(resourceMapping != null)
				return true;
			else
				return false;
		}
		catch (Exception e) {
			return false;
		}
	}
	
	public long getRDMLicenseCacheExpiration() {
		return getLongConfigProperty("RDMLicenseCacheExpiration");
	}
	
	public boolean getUseBulkModeForArtifactCSVImport() {
		return getBooleanConfigProperty("useBulkModeForArtifactCSVImport");
	}
	
	/**
	 * Static, so the result is shared by every instance. Null means not yet checked.
	 */
	private static Boolean isRenameInProgress = null;
	
	public boolean isRenameInProgress() {
		
		try {
			// The directory is rescanned on every call while a rename is in progress or before the
			// first check. Once a scan finds no marker file, later calls return false without
			// touching the disk.
			if (isRenameInProgress == null || isRenameInProgress) {
				File configDir = getConfigDirectory();
				
				// Cleared before scanning so the field ends as false unless a marker file is
				// found.
				isRenameInProgress = false;
				
				// Look for a .mappingEvent file in the config directory
				File[] mappingEventFiles = configDir.listFiles(new FilenameFilter() {
					
					@Override
					public boolean accept(File dir, String name) {
						// Both sides are lowercased with Locale.ENGLISH, so the match ignores case
						// without locale-specific case rules such as the Turkish dotless i.
						return ".mappingEvent".toLowerCase(Locale.ENGLISH).equals(name.toLowerCase(Locale.ENGLISH));
					}
				});
				
				// listFiles returns null when the path is not a directory or cannot be read, which
				// is treated as no marker.
				if (mappingEventFiles != null && mappingEventFiles.length > 0) {
					isRenameInProgress = true;
				}
			}
		} catch (Exception e) {
			getLog().error("Error occurred while looking for .mappingEvent file.", e);
			isRenameInProgress = false;
		}
			
		// Unboxes the static field, which is always set by this point, either in the try block or
		// in the catch block.
		return isRenameInProgress;
	}
	
	@Override
	public IJPIMappingService getJPIMappingService() {
		IJPIMappingService service = ServiceManager.getService(this, IJPIMappingService.class);
		return service;
	}

	public boolean isShowingVersionLabel() {
		Boolean result = getBooleanConfigProperty("publish.ShowVersionLabel");
		// Treats a missing value as false.
		if( result == null )
			return false;
		return result.booleanValue();
	}
	
	public boolean getJAFQueryEnabled() {
		return getBooleanConfigProperty("jaf.query.enabled");
	}

	public boolean getViewSparqlValuesEnabled() {
		return getBooleanConfigProperty("view.sparql.valuesEnabled");
	}

	public boolean getViewWithClmLinksHidingInOptInEnabled() {
		return getBooleanConfigProperty("view.hideClmLinkFilterContainingInOptIn.enabled");
	}

	public boolean getShouldRemovePublishSpaceGenerators() {
		return getBooleanConfigProperty("publish.removePublishSpaceGenerators");
	}
	
	public long getRDMPublishLinksCacheExpiration() {
		Long value = getLongConfigProperty("RDMPublishLinksCacheExpiration");
		// A missing value maps to -1.
		if (value == null) {
			return -1;
		}
		return value;
	}

	public boolean shouldStoreTempReportsInRepository() {
		Boolean value =  getBooleanConfigProperty("RDMPublishStoreTemporaryReportsInRepository");
		// Storing temporary reports defaults to false when the property is absent.
		if (value == null) {
			return false;
		}
		return value;
	}

	public boolean shouldDeleteTempReportsAfterRetrieval() {
		Boolean value = getBooleanConfigProperty("RDMPublishDeleteTemporaryReportsAfterRetrieval");
		// Deleting after retrieval defaults to true when the property is absent.
		if (value == null) {
			return true;
		}
		return value;
	}

	public boolean addLinksToTheReportEmbeddedImages() {
		Boolean value = getBooleanConfigProperty("RDMPublishAddLinksToReportEmbeddedImages");
		// Adding links to embedded images defaults to true when the property is absent.
		if (value == null) {
			return true;
		}
		return value;
	}

	public int getRepurposedArtifactStorageBatchSize() {
		return getIntegerConfigProperty("repurpose.storage.artifactBatchSize");
	}
		
	@Override
	public boolean isLinkValidityEnabled() {
		return getBooleanConfigProperty("com.ibm.team.web.validity.enabled");
	}

	public int getTracerStepsNo() {
		Integer value = getIntegerConfigProperty("RDMTracerSteps");
		// A missing value gives 10 steps. A negative setting is made positive, so -5 becomes 5.
		if (value == null) {
			return 10;
		}
		return Math.abs(value);
	}
	
}
