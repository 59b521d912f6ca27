package com.ibm.team.enterprise.internal.metadata.collection.service;

import com.ibm.team.enterprise.internal.metadata.collection.helper.Messages;
import com.ibm.team.enterprise.internal.metadata.collection.utils.MetadataCollectionServiceUtil;
import com.ibm.team.enterprise.internal.metadata.resource.ComponentHelper;
import com.ibm.team.enterprise.internal.metadata.resource.SCDBaseline;
import com.ibm.team.enterprise.internal.metadata.resource.StreamHelper;
import com.ibm.team.enterprise.internal.metadata.scan.ComponentContext;
import com.ibm.team.enterprise.internal.metadata.scan.ScanMetadata;
import com.ibm.team.enterprise.jfs.commons.Config;
import com.ibm.team.enterprise.jfs.commons.OAuthInfo;
import com.ibm.team.enterprise.jfs.commons.ResourceUtil;
import com.ibm.team.enterprise.jfs.commons.storage.Resource;
import com.ibm.team.enterprise.metadata.collection.common.process.ProcessConstants;
import com.ibm.team.enterprise.metadata.collection.common.service.IMetadataCollectionService;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportFile;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportUtil;
import com.ibm.team.enterprise.metadata.scanner.common.ScanFileDesc;
import com.ibm.team.enterprise.metadata.scanner.common.service.IMetadataScannerService;
import com.ibm.team.enterprise.rdf.query.common.IDependencyQueryService;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResultFeedParser;
import com.ibm.team.enterprise.services.common.utils.ConfigurationUtility;
import com.ibm.team.enterprise.services.common.utils.SourceControlUtility;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.oauth.IOAuthImplicitKeyService;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.app.oauth.OAuthRequestToken;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProjectOperation;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IChangeEventHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ContributorRecord;
import com.ibm.team.repository.common.model.query.BaseChangeEventQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IString;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IBaseServerDescriptionService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.util.ThreadHelper;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IComponentOpDescriptor;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;
import com.ibm.team.scm.common.internal.IScmQueryService;
import com.ibm.team.scm.common.internal.dto.ItemQueryResult;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;
import com.ibm.team.scm.service.IServerSideVersionedContentService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URISyntaxException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import net.oauth.OAuthException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The server side service implementation that is responsible for scanning
 * the source files of a stream and storing the generated information in
 * JFS
 *
 */
public class MetadataCollectionService extends AbstractService implements
		IMetadataCollectionService {
	
	protected IRepositoryItemService fRepositoryItemService;
	protected IServerSideVersionedContentService fServerSideVersionedContentService; 
	protected IScmService fSCMService;
	protected IOAuthImplicitKeyService fOAuthImplicitKeyService;
	protected ScanMetadata fScanMetadata;
	protected long fComponentResourceMaxSize;
	protected IDependencyQueryService fDependencyQueryService;
	protected IBaseServerDescriptionService fDescriptionService;
	protected IServerSideSystemDefinitionService fServerSideSystemDefinitionService;
	protected IJPIMappingService fJPIMappingService;
	protected IServerQueryService fQueryService;
	protected boolean debug = false;
	
	public static final String REVISION = "?revision=";
	
	/**
	 * The contributor handle that owns the sync workspace
	 */
	protected static final IContributorHandle CONTRIBUTOR_HANDLE =
		(IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(
				Contributor.ADMIN_UUID, null);
	
	/**
	 * The reset type used to delete the stream resources and the internal workspace
	 */
	public static final int RESET_TYPE_DELETE = 0;
	
	/**
	 * The reset type used to delete the ref resource files and rescan to rebuild
	 */
	public static final int RESET_TYPE_RESCAN = 1;
	
	/**
	 * The reset type used to unlock the streams
	 */
	public static final int RESET_TYPE_UNLOCK = 2;
	
	/** Log all transactions */
	public static Log logger = LogFactory.getLog(MetadataCollectionService.class);
	
	private String[] resetMessages;
	private List<String> resetLockMessages;
	private Map<String, Thread> resetThreads;
	private Map<String, Throwable> resetErrors;
	
	private Map<String, ILanguageDefinition> fLanguageDefinitionCache;
	private Map<String, ILanguageDefinition> fDefaultLanguageDefinitionCache;
	
	/** Guards resetThreads and resetErrors */
	private final Object lock = new Object();
	
	// Common version is currently 3.0.1
	public static final String CURRENT_USER_ADDED_DATA_VERSION = "3.0.1";
	
	private static final String STREAM_ID_TAG = "_streamId=";
	private static final String ITEM_ID_TAG = "_itemId=";
	
	public static final String IN_PROGRESS = "INPROGESS";
	
	public static final String COMPLETE = "COMPLETE";
	
	/**
	 * @return the OAuth connection information for the ADMIN user
	 */
	protected OAuthInfo init() {
		return init(null);
	}
	
	/**
	 * Initialize service by setting up services, caches, etc.
	 * @param userId The userId to add to the oauth info consumer or null if 
	 *               the ADMIN user should be used.
	 * @return the OAuth connection information
	 */
	protected OAuthInfo init(String userId) {		
		
		// Setup services
		fSCMService = (IScmService) getService(IScmService.class);
		fOAuthImplicitKeyService = (IOAuthImplicitKeyService) getService(IOAuthImplicitKeyService.class);
		fRepositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		fServerSideVersionedContentService = (IServerSideVersionedContentService) getService(IServerSideVersionedContentService.class);
		fDependencyQueryService = (IDependencyQueryService) getService(IDependencyQueryService.class);
		fDescriptionService = (IBaseServerDescriptionService) getService(IBaseServerDescriptionService.class);
		fServerSideSystemDefinitionService = (IServerSideSystemDefinitionService) getService(IServerSideSystemDefinitionService.class);
		fJPIMappingService = (IJPIMappingService) getService(IJPIMappingService.class);
		fQueryService = (IServerQueryService) getService(IServerQueryService.class);
		
		// Setup OAuth connection information
		OAuthInfo oauthInfo = new OAuthInfo();
		try {
			oauthInfo = setupOAuth(userId);
		} catch (Exception e) {
			logger.warn(Messages.getCommonString("MetadataCollectionService.1"));
			logger.warn(e.getMessage());
		}

		// Get configuration properties
		fComponentResourceMaxSize = getLongConfigProperty("MetadataCollectionService.resourceMaxSize"); //$NON-NLS-1$
		boolean ignoreSystemzGeneralProperties = getBooleanConfigProperty("MetadataCollectionService.ignoreSystemzGeneralProperties"); //$NON-NLS-1$
		boolean continueOnError = getBooleanConfigProperty("MetadataCollectionService.continueOnError"); //$NON-NLS-1$
		
		// Initialize metadata scanner for this service.
		fScanMetadata = new ScanMetadata((IMetadataScannerService) getService(IMetadataScannerService.class),
										 fServerSideVersionedContentService, oauthInfo,
										 ignoreSystemzGeneralProperties, continueOnError);		
		
		// Return the OAuth info so that it can be used for any general JFS resources
		return oauthInfo;
	}

	/**
	 * Setup OAuth connection
	 * @param userId The user to use to set up the connection
	 * @return The OAuth connection information
	 * @throws TeamRepositoryException
	 * @throws IOException
	 * @throws URISyntaxException
	 * @throws JfsHttpException
	 * @throws HttpException
	 * @throws OAuthException
	 */
	protected OAuthInfo setupOAuth(String userId) throws TeamRepositoryException, IOException, URISyntaxException, JfsHttpException, HttpException, OAuthException {
		
		OAuthInfo oauthInfo = new OAuthInfo();
		
		String repoURLString = getPublicRepositoryURL();
		Config.setRespositoryLocation(repoURLString);
		Config config = Config.getInstance();
		
		String user = "ADMIN";
		if (userId != null) {
			user = userId;
		}
		
		// need to set up key to take credentials away from the client
		IOAuthImplicitKeyService.KeyAndSecret keyAndSecret = fOAuthImplicitKeyService.getKeyAndSecret("com.ibm.team.enterprise.dependencyMetadata", user);
		OAuthConsumerProperties consumerProperties = new OAuthConsumerProperties(keyAndSecret.key, keyAndSecret.secret);
		oauthInfo.setConsumer(consumerProperties);

		// exchange request token for access token
		String token = fOAuthImplicitKeyService.getAuthorizedRequestToken(consumerProperties.consumerKey, user);
	    OAuthRequestToken requestToken = new OAuthRequestToken(token, consumerProperties.consumerSecret);
	    OAuthAccessToken accessToken = OAuthHelper.exchangeRequestTokenForAccessToken(config.getProvider(), oauthInfo.getConsumer(), requestToken); 
	    oauthInfo.setAccessToken(accessToken);
	    
	    return oauthInfo;
	}
	
	/**
	 * Get the current user ID.
	 * @return The current user id.
	 * @throws TeamRepositoryException
	 */
	protected String getAuthenticatedUserId() throws TeamRepositoryException {
		IContributorHandle contributorHandle = getAuthenticatedContributor();
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IContributor contributor = (IContributor) itemService.fetchItem(contributorHandle, null);
		return contributor.getUserId();
	}

	private boolean needMigration(){
		OAuthInfo oauthInfo = init();
		ResourceUtil resourceUtil = new ResourceUtil(oauthInfo);
		try {
			Resource oldStorageArea = resourceUtil.getStorageArea("team_enterprise_metadata");
			if (oldStorageArea == null){
				return false;
			}else {
				return true;
			}
		} catch (Exception e) {
			logger.debug(e.getMessage());
			return false;
		}
	}
	/**
	 * Update metadata for streams in this repository
	 */
	@Override
	public void updateAllMetadata() {
		if (needMigration()){
			logger.warn("Source Code Data migration is not finished, the asynch source code data scanning will not run");
			return;
		}
		updateAllMetadata(false);
	}
	
	/**
	 * Update metadata for all streams in this repo that are flagged 
	 * for scanning.
	 * 
	 * @param force
	 */
	protected void updateAllMetadata(boolean force) {
		enter("updateAllMetadata");
		logger.debug("force = " + force);
		
		try {

			IScmQueryService scmQueryService = (IScmQueryService) getService(IScmQueryService.class);
			IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY.newInstance();
			criteria.setKind(1);
			ItemQueryResult queryResult = scmQueryService.findWorkspaces(criteria,  Integer.MAX_VALUE, null);
			List handles = queryResult.getItemHandles();
			IWorkspaceHandle[] streams = new IWorkspaceHandle[handles.size()];
			for (int i = 0; i < handles.size(); i++) {
				streams[i] = (IWorkspaceHandle) handles.get(i);
			}
			logger.debug("Number of streams found: " + streams.length);
			
			updateMetadata(streams, force);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
		}
		
		exit("updateAllMetadata");
	}
	
	/**
	 * Update the metadata for the streams in the repository in the synchronous mode
	 * @param streams
	 * @param force
	 * @throws Exception
	 */
	public void updateMetadata(IWorkspaceHandle[] streams, boolean force) throws Exception {

		enter("updateMetadata(streams, force)");
		
		OAuthInfo oauthInfo = init();
		
		// Only fetch this once and only if it's needed
		Map<String, List<String>> userAddedProperties = null;
		
		// Process each stream
		for (int i = 0; i < streams.length; i++) {
			IWorkspace stream = (IWorkspace) fRepositoryItemService.fetchItem(streams[i], IRepositoryItemService.COMPLETE);
			Map<String, String> properties = stream.getProperties();
			String scannable = properties.get("team.enterprise.scan.stream");
			if (scannable != null && Boolean.parseBoolean(scannable)) {
				
				logger.debug("Stream " + stream.getName() + " is flagged for scanning");
				
				// Migrate user added data if necessary
				String uadVersion = properties.get("team.enterprise.user.added.data.version");
				if (uadVersion == null || !CURRENT_USER_ADDED_DATA_VERSION.equals(uadVersion)) {
					logger.debug("User added data version for stream is null or expired");
					userAddedProperties = migrateUserAddedData(stream, userAddedProperties, oauthInfo);
				}
				
				// Use a scan key to prevent more than one scan from happening at a time
				if (stream.getProperties().get("team.enterprise.scan.key") != null) {
					logger.debug("Stream is initially found locked");
					
					// If it is locked for scanning (and it is invoked by a scheduler service)
					// wait for scan to be completed if the internal synchronous flag is true.
					// Note:  This behavior is consistent with the multiple state update method
					// when the top level sync flag is true
					boolean locked = true;
					for (int j=0; j<12 && locked; j++) {
						Thread.sleep(5000);
						WorkspaceRefreshParameter parm = ScmDtoFactory.eINSTANCE.createWorkspaceRefreshParameter();
						parm.setWorkspace((IWorkspaceHandle) stream.getItemType().createItemHandle(stream.getItemId(), stream.getStateId()));
						WorkspaceRefreshResult[] results = fSCMService.refreshWorkspaces(new WorkspaceRefreshParameter[]{parm}, null);
						stream = results[0].getWorkspace();
						if (stream.getProperties().get("team.enterprise.scan.key") == null) {
							locked = false;
						}
						logger.debug("Stream is still locked");
					}
					
					// If still locked, then there was a timeout issue, or the scan did not complete
					if (locked) {
						logger.error(NLS.bind(Messages.getCommonString("MetadataCollectionService.3"), stream.getName())); //$NON-NLS-1$
						continue; // process next stream in the list
					}
				}
				
				try {
					String scanlockKey = MetadataCollectionServiceUtil.createScanlockKey(stream);
					fSCMService = (IScmService) getService(IScmService.class);
					stream = fSCMService.setWorkspaceProperty(stream, "team.enterprise.scan.key", scanlockKey, null, null);
					logger.debug("Stream " + stream.getName() + " locked for scanning.  Key = " + scanlockKey);
					updateMetadataForStream(stream, force, scanlockKey);
				} finally {
					fSCMService.setWorkspaceProperty(stream, "team.enterprise.scan.key", null, null, null);
					logger.debug("Stream " + stream.getName() + " unlocked for scanning");
				}
			} else {
				logger.debug("Stream " + stream.getName() + " is not flagged for scanning");
			}
		}

		exit("updateMetadata(streams, force)");
		
	}
	
	/**
	 * Update the metadata for the stream
	 * 
	 * @param stream
	 * @param force
	 * @param key The scan lock key the stream is expected to hold
	 * @throws Exception
	 */
	public void updateMetadataForStream(IWorkspace stream, boolean force, String key)
			throws Exception {
		
		enter("updateMetadataForStream");
		logger.debug("Stream is " + stream.getName());
		
		// initialize the cache for Language Definitions
		OAuthInfo oauthInfo = init();
		fLanguageDefinitionCache = new HashMap<String, ILanguageDefinition>();
		fDefaultLanguageDefinitionCache = new HashMap<String, ILanguageDefinition>();
		IWorkspace metadataWorkspace = null;
				
		// This is a second scan lock check.  If the keys are different then something has gone wrong
		Map<String, String> properties = stream.getProperties();
		String scanlockKey = properties.get("team.enterprise.scan.key");
		if (scanlockKey != null && scanlockKey.equals(key)) {
			
			// If stream is empty.  Cheaper that way to get components if any compared to getting metadata workspace if any
			if (fSCMService.getComponentsForWorkspace(stream, null).length == 0) {
				logger.debug("Stream has no components");				
				exit("updateMetadataForStream");
				return;
			}
			
			// If an internal repository workspace already exists, then async non-forced scanning is being performed.
			// Thus, it is necessary to apply the known change sets. Otherwise , the system performs the full scan.
			metadataWorkspace = getMetadataWorkspace(stream);
			if (metadataWorkspace != null) {
				if (!force) {
					// Share indexes for components that were added or replaced
					shareIndexesForComponentAdditionOrReplacement(metadataWorkspace, stream);				
				}
				updateMetadata(metadataWorkspace, stream, force, oauthInfo);
			}
			
			// If there is no internal repository workspace or a rescan or reset operation is performed,
			// then the full scan on every file within every component within a stream is performed  and
			// shared data from other streams is utilized to provide more accurate information.
			else {
				
				// Create an internal workspace in the repository that contains
				// the components from the stream.			
				metadataWorkspace = createMetadataWorkspace(stream);
				logger.debug("New internal workspace created for stream");
				
				// If updating, try sharing with other streams
				boolean didShareOccur = false;
				if (!force) {
					didShareOccur = shareIndexesForComponentAdditionOrReplacement(metadataWorkspace, stream);
				}

				if (didShareOccur) {
					// There was share data, now we can use the update algorithm that works for try sharing 
					// data from other streams if any components are replaced.
					updateMetadata(metadataWorkspace, stream, force, oauthInfo);
				}
				else {
					StreamHelper streamHelper = new StreamHelper(stream.getItemId().getUuidValue(),
						new ResourceUtil(oauthInfo), fJPIMappingService, fComponentResourceMaxSize, force);
					scanForMetadata(stream, streamHelper);
					streamHelper.storeToJFS();
				}
			}
			
			fSCMService
					.setWorkspaceProperty(metadataWorkspace,
							"team.enterprise.workspace.last.update.timestamp",
							Long.toString(System.currentTimeMillis()), null,
							null);
			
			exit("updateMetadataForStream");
			
		} else {

			logger.debug("Exception occurred.  Scan lock keys do not match");
			throw new TeamRepositoryException(
					NLS.bind(
							Messages.getCommonString("MetadataCollectionService.2"), //$NON-NLS-1$
							stream.getName()));
		}
	}
	
	private Map<String, List<String>> migrateUserAddedData(IWorkspace stream,
		Map<String, List<String>> userAddedProperties, OAuthInfo oauthInfo) throws Exception {
		
		enter("migrateUserAddedData");
		
		// Create the entire list of user added properties.  This list is fetched only once
		if (userAddedProperties == null) {
			logger.debug("userAddedProperties is null");
			userAddedProperties = new HashMap<String, List<String>>();
			populateUserAddedProperties(userAddedProperties, oauthInfo);
		}
		
		// If there is user added data for this stream, then migrate it
		String streamId = stream.getItemId().getUuidValue();
		List<String> resourceURLs = userAddedProperties.get(streamId);
		if (resourceURLs != null) {
			logger.debug("There are " + resourceURLs.size() + " user added resources for stream " + streamId);
			for (String resourceURL : resourceURLs) {
				try {
					migrateUserAddedDataResource(resourceURL, oauthInfo);
				} catch (Exception e) {
					logger.error("Exception occured while migrating user added data for resource  " + resourceURL);
					logger.error("Exception = " + e.toString());
					logger.error("Exception message = " + e.getMessage());
					throw e;
				}
			}
		} else {
			logger.debug("resourceURLs is null");
		}
		// Update the version property for this stream
		fSCMService.setWorkspaceProperty(stream, "team.enterprise.user.added.data.version", CURRENT_USER_ADDED_DATA_VERSION, null, null);
		logger.debug("Added stream property team.enterprise.user.added.data.version : " + CURRENT_USER_ADDED_DATA_VERSION);
		
		exit("migrateUserAddedData");
		return userAddedProperties;
	}
	
	private void migrateUserAddedDataResource(String resourceURL, OAuthInfo oauthInfo) throws Exception {
		
		enter("migrateUserAddedDataResource");
		
		logger.debug("Resource URL = " + resourceURL);
		ResourceUtil resourceUtil = new ResourceUtil(oauthInfo);
		
		// Get or create the new storage resource
		Resource userAddedStorage = resourceUtil
				.getStorageArea("team_enterprise_user_metadata");
		if (userAddedStorage == null) {
			userAddedStorage = resourceUtil.createStorageArea(
					"team_enterprise_user_metadata", true);
		}
		
		// Load the old user added data resource
		String oldSlug = resourceURL.substring(resourceURL.indexOf(STREAM_ID_TAG));
		Resource oldResource = resourceUtil.getResource(
				"team_enterprise_user_metadata", oldSlug,
				"application/xml");
		if (oldResource != null) {
			
			// Get the transport files
			InputStream is = oldResource.getContent();
			List<TransportFile> tFiles = TransportUtil.fromXML(MetadataCollectionServiceUtil.readInputStream(is));
			
			// Update META_DATA_URI
			TransportFile tFile = new TransportFile(removeStreamId(tFiles.get(0).getMetadataURI())); 

			// Copy field information to new Transport file
			tFile.getProperties().addAll(tFiles.get(0).getProperties());
			
			// Remove the old resource
			logger.debug("Deleting old user added data at " + oldResource.getStorageURI());
			oldResource.delete();

			// Get or delete existing new resource with new name.  There shouldn't be any, but just in case
			String newSlug = resourceURL.substring(resourceURL.indexOf(ITEM_ID_TAG));
			Resource newResource = resourceUtil.getResource(
					"team_enterprise_user_metadata",
					newSlug, "application/xml");
			if (newResource != null){
				newResource.delete();
			}

			logger.debug("Creating new user added data using slug " + newSlug);
			ArrayList<TransportFile> newFiles = new ArrayList<TransportFile>(); 
			newFiles.add(tFile);
			resourceUtil.createResource(userAddedStorage, newSlug, TransportUtil.toXML(newFiles), "application/xml");
			
		} else {
			logger.debug("Old user added data resource = null");
		}
		
		exit("migrateUserAddedDataResource");
	}
	
	private void populateUserAddedProperties(
			Map<String, List<String>> userAddedProperties, OAuthInfo oauthInfo)
			throws Exception {
		
		enter("populateUserAddedProperties");
		
		// Get the storage area
		ResourceUtil resourceUtil = new ResourceUtil(oauthInfo);
		Resource userAddedStorage = resourceUtil
				.getStorageArea("team_enterprise_user_metadata");
		if (userAddedStorage == null) {
			logger.debug("User added storage resource is null.  Nothing to populate userAddedProperties with.");
			exit("populateUserAddedProperties");
			return;
		}
		
		// 2) Fetch the user added data information using the query service
		logger.debug("Querying for user added data resources for entire storage area");
		String sparql = getUserAddedDataQuery(userAddedStorage.getStorageURI());
		String results = fDependencyQueryService.runSELECTQuery(sparql); 
		if (results != null) {

			List<SelectResult> selectResults = null;
			
			try {
				SelectResultFeedParser parser = new SelectResultFeedParser();
				selectResults = parser.parse(new ByteArrayInputStream(
						results.getBytes("UTF-8")));
			} catch (Exception e) {
				logger.debug("Exception occured while querying for user added storage resources.");
				logger.debug("Exception = " + e.toString());
				logger.debug("Exception message = " + e.getMessage());
				logger.debug(e.getStackTrace());
				throw e;
			}
			
			if (selectResults.size() > 0) {
				logger.debug("Processing resources...");
				
				// 3) Process the resources based on the streamId
				for (SelectResult selectResult : selectResults) {
					List<Binding> bindings = selectResult
							.getBindings();
					String resource = null;
					for (Binding binding : bindings) {
						if (binding.getName().equals("resource")) {
							resource = binding.getValue();
							break;
						}
					}
					if (resource != null) {
						logger.debug("Resource = " + resource);
						int bidx = resource.indexOf(STREAM_ID_TAG);
						if (bidx > -1) {
							int eidx = resource.indexOf(ITEM_ID_TAG);
							if (eidx > -1) {
								
								String streamId = resource.substring(bidx
										+ STREAM_ID_TAG.length(), eidx);
								logger.debug("Resource belongs to stream " + streamId);
								
								if (userAddedProperties.containsKey(streamId)) {
									logger.debug("Stream already exists in userAddedProperties.  Adding resource.");
									userAddedProperties.get(streamId).add(resource);
								} else {
									logger.debug("Stream does not exist in userAddedProperties.  Creating resource list and adding resource");
									ArrayList<String> resources = new ArrayList<String>();
									resources.add(resource);
									userAddedProperties.put(streamId, resources);
								}							
							}
						}
					}
					else {
						logger.debug("Resource = null");
					}
				}
				logger.debug("End processing resources");
			} else {
				logger.debug("Select results from query has no elements");
				logger.debug("results = " + results);
			}
			
		} // runSELECTQuery results != null

		exit("populateUserAddedProperties");
	}
	
	/**
	 * Delete the internal workspaces that hold a map of the components
	 * to files that have been scanned. This will also delete the
	 * references to the resources that contain the metadata.
	 * 
	 * @param streams
	 * @throws Exception
	 */
	public void deleteMetadata(IWorkspaceHandle[] streams) throws Exception {
		OAuthInfo oauthInfo = init();
		for (int i = 0; i < streams.length; i++) {
			String streamId = streams[i].getItemId().getUuidValue();
			StreamHelper streamHelper = new StreamHelper(streamId,  new ResourceUtil(oauthInfo), fJPIMappingService, fComponentResourceMaxSize, false);
			streamHelper.deleteStreamResource();
		}
	}
	
	/**
	 * Synchronous reset of the given streams. See reset2 for the asynchronous variant.
	 */
	public String[] reset(String[] streamUUIDs, int resetType) throws TeamRepositoryException{
		enter("reset");
		logger.debug("reset type = "+ resetType);
		
		OAuthInfo oauthInfo = init();

		if (resetType == RESET_TYPE_RESCAN) {

			IPermissionService permissionService = (IPermissionService) getService(IPermissionService.class);
			permissionService.assertPermissionWithMessage("JazzAdmins", //$NON-NLS-1$
					Messages.getCommonString("MetadataCollectionService.OPERATION_INSERT")); //$NON-NLS-1$
		}
		
		// need this to get advice for reset actions - when the client
		// calls this it is with a streamId:projectId pair
		IProjectArea processArea = getProjectAreaFromStreamId(streamUUIDs[0]);
		
		// executes a advice for reset source code data
		IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);
		IServerProcess serverProcess = processService.getServerProcess(processArea);
		serverProcess.adviseAndExecute(new ProjectOperation("com.ibm.teamz.dep.query.server.resetSourceCodeData", null, processArea) {
			public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
				return null;
			}
			public String[] getActions() {
				return ProcessConstants.RESET_SOURCECODE_DATA_OPERATION_ACTION;
			}
		});
		
		doReset(streamUUIDs, resetType, oauthInfo);
		
		exit("reset");
		return resetMessages;
	}
	
	/**
	 * Performs the reset for reset, collecting lock messages in resetMessages.
	 */
	private void doReset(String[] streamUUIDs, int resetType, OAuthInfo oauthInfo) throws TeamRepositoryException {
				
		enter("doReset");
		
		ResourceUtil resourceUtil = new ResourceUtil(oauthInfo);
		ArrayList<String> messages = new ArrayList<String>();
		logger.debug("Resetting streams...");
		
		try {
			for (String streamUUID : streamUUIDs) {
				IWorkspaceHandle streamHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(streamUUID), null);
				IWorkspace stream = (IWorkspace) fRepositoryItemService.fetchItem(streamHandle, IRepositoryItemService.COMPLETE);
				logger.debug("Resetting stream " + stream.getName());
				if (resetType == RESET_TYPE_UNLOCK) {
					// unlock the stream
					fSCMService.setWorkspaceProperty(stream, "team.enterprise.scan.key", null, null, null);
					logger.debug("Action: unlock stream completed");
				} else {
					// If the stream is locked for scanning, wait for scan to complete.  Use a scan key
					// to prevent more than one scan from happening at a time
					String existingLock = (String) stream.getProperties().get("team.enterprise.scan.key");
					if (existingLock != null) {
						logger.debug("Stream is already locked for scanning. Key = " + existingLock);
						
						// If it is locked for scanning (and it is invoked by a scheduler service)
						// wait for scan to be completed if the internal synchronous flag is true.
						// Note:  This behavior is consistent with the multiple state update method
						// when the top level sync flag is true
						boolean locked = true;
						for (int j=0; j<12 && locked; j++) {
							Thread.sleep(5000);
							WorkspaceRefreshParameter parm = ScmDtoFactory.eINSTANCE.createWorkspaceRefreshParameter();
							parm.setWorkspace((IWorkspaceHandle) stream.getItemType().createItemHandle(stream.getItemId(), stream.getStateId()));
							WorkspaceRefreshResult[] results = fSCMService.refreshWorkspaces(new WorkspaceRefreshParameter[]{parm}, null);
							stream = results[0].getWorkspace();
							if (stream.getProperties().get("team.enterprise.scan.key") == null) {
								locked = false;
							}
						}
						
						// If still locked, then there was a timeout issue, or the scan did not complete
						if (locked) {
							String message = NLS.bind(Messages.getCommonString("MetadataCollectionService.3"), stream.getName());
							messages.add(message);
							logger.error(message);
							continue; // process next stream in the list
						}
						else {
							logger.debug("Stream is now unlocked for scanning");
						}
					} 
				
					// Lock the stream for scanning
					try {
						String scanlockKey = MetadataCollectionServiceUtil.createScanlockKey(stream);
						fSCMService = (IScmService) getService(IScmService.class);
						stream = fSCMService.setWorkspaceProperty(stream, "team.enterprise.scan.key", scanlockKey, null, null);
						logger.debug("Locking stream for reset action. Key = " + scanlockKey);

						// Delete the stream resources. For other actions (rescan, delete) the same resources
						// need to be deleted before those actions execute
						logger.debug("Deleting stream resources. (Always delete for reset/delete or reset/rescan).");

						StreamHelper streamHelper = new StreamHelper(streamUUID, resourceUtil, fJPIMappingService, fComponentResourceMaxSize, false);
						streamHelper.deleteStreamResource();
						
						if (resetType == RESET_TYPE_DELETE) {
							logger.debug("Deleting internal workspace for stream " + stream.getName());
							deleteMetadataWorkspace(streamUUID);
						}

						// Rescan all streams in the repository and set the force flag to true
						if (resetType == RESET_TYPE_RESCAN) {
							logger.debug("Rescanning files for stream " + stream.getName());
							updateMetadataForStream(stream, true, scanlockKey);
						}
					} finally {
						fSCMService.setWorkspaceProperty(stream, "team.enterprise.scan.key", null, null, null);
						logger.debug("Stream unlocked for scanning.");
					}
				}
				logger.debug("Finished resetting stream " + stream.getName());
			}
		} catch (Exception e) {
			logger.debug("Exception: " + e.toString());
			logger.debug("Exception: " + e.getMessage());
			throw new TeamRepositoryException(e);
		}	

		logger.debug("Finished resetting streams");
		String[] rc = new String[messages.size()];
		resetMessages = messages.toArray(rc);

		exit("doReset");
	}
	
	/**
	 * This simplifies the main reset operation to launch a thread, do a reset and quit.
	 * 
	 * This is the method used to launch any reset action. 
	 * All of the rescan, rebuild and unlock actions are driven by it.
	 * It returns the "resetId" that must be used to get the result message.
	 */
	public String reset2(String[] streamUUIDs, int resetType) throws TeamRepositoryException{
		enter("reset2");
		logger.debug("reset type = "+ resetType);
		resetLockMessages = null;
		
		// this mechanisim is used for reset, update, and scanning, 
		// (and maybe other operations), 
		// so we generate a timestamp (unique enough)
		String requestId = getAuthenticatedUserId() + System.currentTimeMillis();
		
		// these variables are not used by the unlock (but rather iterated below)
		OAuthInfo oauthInfo = init();

		if (resetType == RESET_TYPE_RESCAN) {
			// a rescan needs the following permissions
			IPermissionService permissionService = (IPermissionService) getService(IPermissionService.class);
			permissionService.assertPermissionWithMessage("JazzAdmins", //$NON-NLS-1$
														  Messages.getCommonString("MetadataCollectionService.OPERATION_INSERT")); //$NON-NLS-1$
		}

		// need this to get advice for reset actions - when the client
		// calls this it is with a streamId:projectId pair
		IProjectArea processArea = getProjectAreaFromStreamId(streamUUIDs[0]);
		
		// executes a advice for reset source code data
		IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);
		IServerProcess serverProcess = processService.getServerProcess(processArea);
		serverProcess.adviseAndExecute(new ProjectOperation("com.ibm.teamz.dep.query.server.resetSourceCodeData", null, processArea) {
			public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
				return null;
			}
			public String[] getActions() {
				return ProcessConstants.RESET_SOURCECODE_DATA_OPERATION_ACTION;
			}
		});

		// does use the resetId, but not resetMessages.
		doReset2(streamUUIDs, resetType, oauthInfo, requestId);
		
		exit("reset2");
		return requestId;
	}
		
	/**
	 * This does the base set-up for reset, then launches a thread pass the actual work onto "resetStreams"
	 */
	private void doReset2(String[] streamUUIDs, int resetType, OAuthInfo oauthInfo, final String resetId) throws TeamRepositoryException {
		enter("doReset2");
		
		if (resetThreads==null) {
			resetThreads = new HashMap<String, Thread>();
		}
		if (resetErrors==null) {
			resetErrors = new HashMap<String, Throwable>();
		}
		
		if (resetType == RESET_TYPE_UNLOCK) {
			logger.debug("Unlocking streams . . .");
			for (String streamUUID : streamUUIDs) {
				IWorkspaceHandle streamHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(streamUUID), null);
				
				logger.debug("Unlocking stream " + streamUUID);
				fSCMService.setWorkspaceProperty(streamHandle, "team.enterprise.scan.key", null, null, null);
			}
			logger.debug("Finished unlocking streams.");
		} else {
			
			// set up the runnable for the thread
			final String repoURL = getPublicRepositoryURL();
			final String[] streamUUIDs2 = streamUUIDs;
			final int resetType2 = resetType;
			final OAuthInfo oauthInfo2 = oauthInfo;
			Thread thread = ThreadHelper.createThread(
				new Runnable() {
					@Override
					public void run() {
						TeamServiceContext threadContext = TeamServiceContext.getCurrent();
						
						// make sure all calls made from the thread (like init(userId)) all have the right user context
						threadContext.setUserid("ADMIN");
						threadContext.setContributorUUID(Contributor.ADMIN_UUID);
						threadContext.setContributorRecordUUID(ContributorRecord.ADMIN_UUID); 
						threadContext.setContributorIdentities(new UUID[]{Contributor.ADMIN_UUID});
						threadContext.setRepositoryURL(repoURL);
						TeamServiceContext savedContext = TeamServiceContext.setCurrent(threadContext);
						try {
							resetStreams(streamUUIDs2, resetType2, oauthInfo2);
						} catch (Throwable e) {
							synchronized (lock) {
								resetErrors.put(resetId, e);
							}
						} finally {
							TeamServiceContext.setCurrent(savedContext);
						}
					}			
				},
				"Reset Source Code Data",
				fDescriptionService
			);

			// make sure any old failure is erased 
			synchronized (lock) {
				resetThreads.put(resetId,thread);
				resetErrors.remove(resetId);
			}
			
			// get the thread running
			thread.start();
		}	
		
		exit("doReset2");
	}	
	
	/**
	 * The main worker to support the reset rescan and rebuild actions.
	 */
	private void resetStreams(String[] streamUUIDs, int resetType, OAuthInfo oauthInfo)
			throws TeamRepositoryException {
		
		enter("resetStreams");
		ArrayList<String> lockMessages = new ArrayList<String>();
		
		ResourceUtil resourceUtil = new ResourceUtil(oauthInfo);
		
		for (String streamUUID : streamUUIDs) {
			IWorkspaceHandle streamHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(streamUUID), null);
			IWorkspace stream = (IWorkspace) fRepositoryItemService.fetchItem(
					streamHandle, IRepositoryItemService.COMPLETE);
			logger.debug("Resetting stream " + stream.getName());
			
			// If the stream is locked for scanning, wait for scan to complete.
			// Use a scan key to prevent more than one scan from happening at a time
			String existingLock = (String) stream.getProperties().get(
					"team.enterprise.scan.key");
			if (existingLock != null) {
				try {
					logger.debug("Stream is already locked for scanning. Key = "
							+ existingLock);

					// If it is locked for scanning
					// wait for scan to be completed if the internal
					// synchronous flag is true.
					// Note: This behavior is consistent with the multiple
					// state update method
					// when the top level sync flag is true
					boolean locked = true;
					for (int j = 0; j < 12 && locked; j++) {
						Thread.sleep(5000);
						WorkspaceRefreshParameter parm = ScmDtoFactory.eINSTANCE
								.createWorkspaceRefreshParameter();
						parm.setWorkspace((IWorkspaceHandle) stream
								.getItemType().createItemHandle(
										stream.getItemId(),
										stream.getStateId()));
						WorkspaceRefreshResult[] results = fSCMService
								.refreshWorkspaces(
										new WorkspaceRefreshParameter[] { parm },
										null);
						stream = results[0].getWorkspace();
						if (stream.getProperties().get(
								"team.enterprise.scan.key") == null) {
							locked = false;
						}
					}

					// If still locked, then there was a timeout issue, or the
					// scan did not complete
					if (locked) {
						String message = NLS.bind(Messages
								.getCommonString("MetadataCollectionService.3"), //$NON-NLS-1$
								stream.getName());
						lockMessages.add(message);
						logger.error(message);
						continue; // process next stream in the list
					} else {
						logger.debug("Stream is now unlocked for scanning");
					}
				} catch (Exception e) {
					throw new TeamRepositoryException(e);
				}
			}

			// Lock the stream for scanning
			try {
				String scanlockKey = MetadataCollectionServiceUtil
						.createScanlockKey(stream);
				fSCMService = (IScmService) getService(IScmService.class);
				stream = fSCMService
						.setWorkspaceProperty(
								stream,
								"team.enterprise.scan.key",
								scanlockKey, null, null);
				logger.debug("Locking stream for reset action. Key = "
						+ scanlockKey);

				// Delete the stream resources. For other actions (rescan,
				// delete) the same resources
				// need to be deleted before those actions execute
				logger.debug("Deleting stream resources. (Always delete for reset/delete or reset/rescan).");

				StreamHelper streamHelper = new StreamHelper(streamUUID,
						resourceUtil, fJPIMappingService,
						fComponentResourceMaxSize, false);
				streamHelper.deleteStreamResource();

				if (resetType == RESET_TYPE_DELETE) {
					logger.debug("Deleting internal workspace for stream "
							+ stream.getName());
					deleteMetadataWorkspace(streamUUID);
				}

				// Rescan all streams in the repository and set the force flag
				// to true
				if (resetType == RESET_TYPE_RESCAN) {
					logger.debug("Rescanning files for stream "
							+ stream.getName());
					deleteMetadataWorkspace(streamUUID); // rebuild (force)
					// will cause this to get rebuilt
					updateMetadataForStream(stream, true, scanlockKey);
				}
			} catch (Exception e) {
				logger
						.debug("Exception occured while rescanning files for stream "
								+ stream.getName());
				logger.debug("Exception = " + e.toString());
				logger.debug("Exception message = " + e.getMessage());
				logger.debug(e.getStackTrace());
				throw new TeamRepositoryException(e);
			} finally {
				fSCMService.setWorkspaceProperty(stream,
						"team.enterprise.scan.key", null, null, null);
				logger.debug("Stream unlocked for scanning.");
			}

			logger.debug("Finished resetting stream " + stream.getName());
		}	

		resetLockMessages = lockMessages;
		exit("resetStreams");
	}
	
	/**
	 * This is the main API the clients use to check the status of resets. (rescan, reset and unlock)
	 *    It can also be used as the generic "status of scann(s)"
	 */
	public String[] getResetOrUpdateStatus(String resetId) throws TeamRepositoryException {
		enter("getResetOrUpdateStatus.  ResetId = " + resetId);
		
		boolean inProgress;
		Throwable error;
		Thread resetThread=null;
		synchronized(lock) {
			resetThread = resetThreads.get(resetId);
			inProgress = ((resetThread!=null) && resetThread.isAlive());
			error = resetErrors.get(resetId);
		}
		
		if (error != null){
			logger.debug("Exception error recieved from thread.  ResetId = " + resetId);
			logger.debug("Exception = "+ error.toString());
			logger.debug("Exception message = " + error.getMessage());
			logger.debug(error.getStackTrace());
			throw new TeamRepositoryException(error);
		}else if (inProgress){
			exit("getResetOrUpdateStatus");
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
			}
			return new String[]{IN_PROGRESS};
		} else {
			if (resetLockMessages != null) {
				resetLockMessages.add(0,COMPLETE);
			} else {
				resetLockMessages = new ArrayList<String>();
				resetLockMessages.add(COMPLETE);
			}
			resetThreads.remove(resetId);
			resetErrors.remove(resetId);

			exit("getResetOrUpdateStatus");
			return resetLockMessages.toArray(new String[resetLockMessages.size()]);
		}
		
	}
	
	/**
	 *  This is the start call for an update (which does NOT reset anything)
	 *     It generates the stream depended resetId, and launches a thread to do the scan 
	 */
	public String update(String[] streamUUIDs) throws TeamRepositoryException {

		enter("update");
		
		OAuthInfo oauthInfo = init();
		
		// need the users ID as well
		String updateId = getAuthenticatedUserId()+ System.currentTimeMillis();
		resetLockMessages = null;

		IPermissionService permissionService = (IPermissionService) getService(IPermissionService.class);
		permissionService.assertPermissionWithMessage("JazzAdmins", //$NON-NLS-1$
				Messages.getCommonString("MetadataCollectionService.UPDATE_OPERATION")); //$NON-NLS-1$ 

		// need this to get advice for update actions - when the client
		// calls this it is with a streamId:projectId pair
		IProjectArea processArea = getProjectAreaFromStreamId(streamUUIDs[0]);

		// executes a advice for update source code data
		IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);
		IServerProcess serverProcess = processService.getServerProcess(processArea);
		serverProcess.adviseAndExecute(new ProjectOperation("com.ibm.teamz.dep.query.server.updateSourceCodeData", null, processArea) {
			public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
				return null;
			}
			public String[] getActions() {
				return ProcessConstants.UPDATE_SOURCECODE_DATA_OPERATION_ACTION;
			}
		});

		doUpdate(streamUUIDs, oauthInfo, updateId);
		
		exit("update");
		return updateId;
	}
	
	/**
	 * This does the base set-up for an update, then launches a thread pass the actual work onto "updateStreams"
	 */
	private void doUpdate(String[] streamUUIDs, OAuthInfo oauthInfo, String updateId)  throws TeamRepositoryException {
		
		enter("doUpdate");
		
		if (resetThreads==null) {
			resetThreads = new HashMap<String, Thread>();
		}
		if (resetErrors==null) {
			resetErrors = new HashMap<String, Throwable>();
		}

		// set up the runnable for the thread
		final String repoURL = getPublicRepositoryURL();
		final String[] streamUUIDs2 = streamUUIDs;
		final OAuthInfo oauthInfo2 = oauthInfo;
		final String updateId2 = updateId; // need to save for error info after (this is a copy like a parm is)
		Thread thread = ThreadHelper.createThread(
			new Runnable() {
				@Override
				public void run() {
					TeamServiceContext threadContext = TeamServiceContext.getCurrent();
					
					// make sure all calls made from the thread (like init(userId)) all have the right user context
					threadContext.setUserid("ADMIN");
					threadContext.setContributorUUID(Contributor.ADMIN_UUID);
					threadContext.setContributorRecordUUID(ContributorRecord.ADMIN_UUID); 
					threadContext.setContributorIdentities(new UUID[]{Contributor.ADMIN_UUID});
					threadContext.setRepositoryURL(repoURL);
					TeamServiceContext savedContext = TeamServiceContext.setCurrent(threadContext);
					try {
						updateStreams(streamUUIDs2, oauthInfo2);
					} catch (Throwable e) {
						synchronized (lock) {
							resetErrors.put(updateId2, e);
						}
					} finally {
						TeamServiceContext.setCurrent(savedContext);
					}
				}			
			},
			"Update Source Code Data",
			fDescriptionService
		);

		// make sure any old failure is erased 
		synchronized (lock) {
			resetThreads.put(updateId,thread);
			resetErrors.remove(updateId);
		}
		
		// get the thread running
		thread.start();
		
		exit("doUpdate");
	}
	
	/**
	 * The main worker for updating the streams.
	 */
	private void updateStreams(String[] streamUUIDs, OAuthInfo oauthInfo) throws TeamRepositoryException {
		enter("updateStreams");

		// re-using existing fields, so need local var (this is passed back via the reset messages that bridges the two)
		// for update, this is a collection of streams locked (with alread locked streams skipped) 
		ArrayList<String> lockMessages = new ArrayList<String>();
		
		try {
			for (String streamUUID : streamUUIDs)
			{	
				IWorkspaceHandle streamHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(streamUUID), null);
				IWorkspace stream = (IWorkspace) fRepositoryItemService.fetchItem(streamHandle, IRepositoryItemService.COMPLETE);

				if (stream.getProperties().get("team.enterprise.scan.key") != null){

					// If it is locked for scanning (and it is invoked by a scheduler service)
					// wait for scan to be completed if the internal synchronous flag is true.
					// Note:  This behavior is consistent with the multiple state update method
					// when the top level sync flag is true
					boolean locked = true;
					for (int j=0; j<12 && locked; j++) {
						Thread.sleep(5000);
						WorkspaceRefreshParameter parm = ScmDtoFactory.eINSTANCE.createWorkspaceRefreshParameter();
						parm.setWorkspace((IWorkspaceHandle) stream.getItemType().createItemHandle(stream.getItemId(), stream.getStateId()));
						WorkspaceRefreshResult[] results = fSCMService.refreshWorkspaces(new WorkspaceRefreshParameter[]{parm}, null);
						stream = results[0].getWorkspace();
						if (stream.getProperties().get("team.enterprise.scan.key") == null) {
							locked = false;
						}
					}

					// If still locked, then there was a timeout issue, or the scan did not complete
					if (locked) {
						String message = NLS.bind(Messages.getCommonString("MetadataCollectionService.3"), stream.getName()); //$NON-NLS-1$
						lockMessages.add(message);
						logger.error(message);
						continue; // process next stream in the list
					}
				}

				try {
					String scanlockKey = MetadataCollectionServiceUtil.createScanlockKey(stream);
					fSCMService = (IScmService) getService(IScmService.class);
					stream = fSCMService.setWorkspaceProperty(stream, "team.enterprise.scan.key", scanlockKey, null, null);
					updateMetadataForStream(stream, false, scanlockKey);
				} finally {
					fSCMService.setWorkspaceProperty(stream, "team.enterprise.scan.key", null, null, null);
				}

			}
		} catch (Exception e){
			logger.debug("Exception occured while updating streams ");
			logger.debug("Exception = " + e.toString());
			logger.debug("Exception message = " + e.getMessage());
			logger.debug(e.getStackTrace());
			throw new TeamRepositoryException(e);		
		}	

		resetLockMessages = lockMessages;
		exit("updateStreams");
	}

	/**
	 * Not implemented; always returns null.
	 */
	@Deprecated
	public String getComponentMetadata(String streamUUID, String componentUUID, Integer resourceVolume,
			String version) throws TeamRepositoryException {
		String componentMetadata = null;
		return componentMetadata;
	}

	/**
	 * Not implemented; does nothing.
	 */
	@Deprecated
	public void setComponentMetadata(String streamUUID, String componentUUID, Integer resourceVolume,
			String metadata) throws TeamRepositoryException {
	}

	/**
	 * Not implemented; always returns an empty map.
	 */
	@Deprecated
	public Map<String, Map<Integer, String>> getMetadataComponentVersionsForStreams(IWorkspaceHandle streamHandle) throws TeamRepositoryException {
		Map<String, Map<Integer, String>> componentVersions = new HashMap<String, Map<Integer, String>>();
		// not implemented
		return componentVersions;
	}
	
	public String getSourceFileMetadata(String streamUUID, String componentUUID, String fileItemUUID) throws TeamRepositoryException {
		
		enter("getSourceFileMetadata");
		
		OAuthInfo oauthInfo = init(getAuthenticatedUserId());
		ResourceUtil resourceUtil = new ResourceUtil(oauthInfo);
		
		try {
			
			StreamHelper streamHelper = new StreamHelper(streamUUID, resourceUtil, fJPIMappingService, fComponentResourceMaxSize, false);
			ComponentHelper componentHelper = streamHelper.openComponent(componentUUID); 
			String rdf = componentHelper.getFileMetadata(fileItemUUID);
			
			TransportFile tFile = MetadataCollectionServiceUtil.createTransportFileFromRDF(rdf, fileItemUUID, "TURTLE");
			ArrayList<TransportFile> tFiles = new ArrayList<TransportFile>();
			if (tFile != null) {
				flagUserAddedMetadata(fileItemUUID, tFile, oauthInfo);
				tFiles.add(tFile);
			}
			String xml = TransportUtil.toXML(tFiles); 
			
			logger.debug("Returning Transport File:");
			logger.debug(xml);

			exit("getSourceFileMetadata");
			return xml;
			
		} catch (Exception e) {
			logger.debug(e.getStackTrace());
			throw new TeamRepositoryException(e);
		}
		
	}
	
	/**
	 * Flags the properties of tFile that match the stored user added metadata of the file as user added.
	 */
	protected void flagUserAddedMetadata(String fileItemUUID, TransportFile tFile, OAuthInfo oauthInfo) throws TeamRepositoryException {
		
		try {
			
			TransportFile userAddedFile = getUserAddedMetadata(fileItemUUID, oauthInfo);
			if (userAddedFile == null) {
				return;
			}
			
			// Compare each user added transport property to the transport properties in the return file.
			// Look for matches and flag them as user added in the return TransportFile 
			for (TransportProperty property : userAddedFile.getProperties()) {
				boolean foundMatch = false;
				for (int i=0; i<tFile.getProperties().size() && !foundMatch; i++) {
					TransportProperty tProperty = tFile.getProperties().get(i);
					if (property.equals(tProperty)) {
						tProperty.setUserAdded(true);
						foundMatch = true;
					}
				}
			}
			
		} catch (Exception e) {
			logger.debug(e.getStackTrace());
			throw new TeamRepositoryException(e);
		}
	}
	
	public void updateScanningStatusForStreams(String jsonString) throws TeamRepositoryException {
		init();
		try {
			
			JSONArray streams = JSONArray.parse(new StringReader(jsonString));
			if (streams == null) {
				return;
			} 
			
			JSONObject jsonStream = (JSONObject) streams.get(0);
			String uuid = (String) jsonStream.get("UUID");
			
			// Need this to get advice to selectStreamsForScanning
			IProjectArea processArea = getProjectAreaFromStreamId(uuid);
			IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);
			IServerProcess serverProcess = processService.getServerProcess(processArea);
			serverProcess.adviseAndExecute(new ProjectOperation("com.ibm.teamz.dep.query.server.selectStreamsSourceCodeData", null, processArea) {
				public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
					doUpdateScanningStatusForStreams(streams);
					return null;
				}
				public String[] getActions() {
					return ProcessConstants.SELECT_STREAMS_FOR_SCANNING_SOURCECODE_DATA_OPERATION_ACTION;
				}
			});
			
		} catch (IOException ioe) {
			throw new TeamRepositoryException(ioe.getMessage());
		}
	}
	
	private void doUpdateScanningStatusForStreams(JSONArray streams) throws TeamRepositoryException {
		
		for (int i=0; i<streams.size(); i++) {
		
			JSONObject jsonStream = (JSONObject) streams.get(i);
			String uuid = (String) jsonStream.get("UUID");
			String scanFlag = (String) jsonStream.get("scanFlag");
			if (scanFlag == null) {
				scanFlag = "false";
			}
			if (uuid != null) {
				IWorkspaceHandle wsHandle = (IWorkspaceHandle)IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid), null);
				fSCMService.setWorkspaceProperty(wsHandle, "team.enterprise.scan.stream", scanFlag, null, null);
				fSCMService.setWorkspaceProperty(wsHandle, "team.enterprise.user.added.data.version", CURRENT_USER_ADDED_DATA_VERSION, null, null);
			} 
		}
	}
	
	public void setSourceFileMetadata(final String streamUUID, String componentUUID, final String fileItemUUID, final String fileMetadata) throws TeamRepositoryException {
		
		enter("setSourceFileMetadata");
		
		logger.debug("Received Transport File:");
		logger.debug(fileMetadata);
		
		final OAuthInfo oauthInfo = init(getAuthenticatedUserId());

		// need this to get advice for save actions - when the client
		// calls this it is with a streamId:projectId pair
		IProjectArea processArea = getProjectAreaFromStreamId(streamUUID);

		// executes a advice for save source code data
		IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);
		IServerProcess serverProcess = processService.getServerProcess(processArea);
		serverProcess.adviseAndExecute(new ProjectOperation("com.ibm.teamz.dep.query.server.saveSourceCodeData", null, processArea) {
			public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
				doSetSourceFileMetadata(streamUUID, componentUUID, fileItemUUID, fileMetadata, oauthInfo);
				return null;
			}
			public String[] getActions() {
				return ProcessConstants.SAVE_SOURCECODE_DATA_OPERATION_ACTION;
			}
		});

		exit("setSourceFileMetadata");
	}
	
	private void doSetSourceFileMetadata(String streamUUID, String componentUUID, String fileItemUUID, String fileMetadata, OAuthInfo oauthInfo) throws TeamRepositoryException {
		
		
		ResourceUtil resourceUtil = new ResourceUtil(oauthInfo);
		
		try {
			
			List<TransportFile> tFiles = TransportUtil.fromXML(fileMetadata);
			storeUserAddedMetadata(fileItemUUID, tFiles.get(0), oauthInfo);
			String rdf = MetadataCollectionServiceUtil.convertTransportFileToRDF(tFiles.get(0),
					                                                             streamUUID,
					                                                             fileItemUUID,
					                                                             "TURTLE");
			StreamHelper streamHelper = new StreamHelper(streamUUID, resourceUtil, fJPIMappingService, fComponentResourceMaxSize, false);
			ComponentHelper componentHelper = streamHelper.openComponent(componentUUID); 
			componentHelper.putFileMetadata(fileItemUUID, rdf);
			streamHelper.closeComponent(componentUUID); // adds to the directory
			streamHelper.storeToJFS(); // stores the RDF for the complete stream
			
		} catch (Exception e) {
			logger.debug(e.getStackTrace());
			throw new TeamRepositoryException(e);
		}
		
	}
	
	protected void storeUserAddedMetadata(String fileItemUUID, TransportFile tFile, OAuthInfo oauthInfo) throws TeamRepositoryException {
		
		try {
			
			// Create a new transport file that contains a metadata URI with no streamId.
			// This metadata URI must match the metadata URI of the calculated TransportFile
			// from the scanner  
			String userAddedFileURI = removeStreamId(tFile.getMetadataURI()); 
			TransportFile userAddedFile = new TransportFile(userAddedFileURI);
			for (TransportProperty property : tFile.getProperties()) {
				if (property.isUserAdded()) {
					userAddedFile.getProperties().add(property);
				}
			}
			
			ResourceUtil resourceUtil = new ResourceUtil(oauthInfo);
			
			Resource userAddedStorage = resourceUtil.getStorageArea("team_enterprise_user_metadata");
			if (userAddedStorage == null) {
				userAddedStorage = resourceUtil.createStorageArea("team_enterprise_user_metadata", true);
			}
			
			String slug = ITEM_ID_TAG + fileItemUUID;
			Resource fileResource = resourceUtil.getResource("team_enterprise_user_metadata", slug, "application/xml");
			if (fileResource != null) {
				fileResource.delete();
			}
			List<TransportFile> tFiles = new ArrayList<TransportFile>();
			tFiles.add(userAddedFile);
			resourceUtil.createResource(userAddedStorage, slug, TransportUtil.toXML(tFiles), "application/xml");
			
		} catch (Exception e) {
			logger.debug(e.getStackTrace());
			throw new TeamRepositoryException(e);
		}
	}
	
	private String removeStreamId(String fileResourceURI) {
		StringBuffer buf = new StringBuffer();
		int sidx = fileResourceURI.indexOf(STREAM_ID_TAG);
		int iidx = fileResourceURI.indexOf(ITEM_ID_TAG);
		if (sidx > -1 && iidx > -1) {
			buf.append(fileResourceURI.substring(0, sidx));
			buf.append(fileResourceURI.substring(iidx));
			return buf.toString();
		} else {
			return fileResourceURI;
		}
	}

	/**
	 * This deletes the resources provided in the slugs parameter.
	 *
	 * @param slugs The slugs of the resources to be deleted
	 */
	public void deleteResourcesBySlug(String[] slugs) {
		
		enter("deleteResourcesBySlug");
			
		OAuthInfo oauthInfo = init();
		ResourceUtil resourceUtil = new ResourceUtil(oauthInfo);
		
		for (String slug : slugs) {
			try {
				Resource resource = resourceUtil.getResource("team_enterprise_scd", slug, "application/x-turtle");
				if (resource != null && resource.exists()) {
					resource.delete();
					logger.debug("Deleted resource for SCD slug :" + slug);
				} else {
					logger.debug("Resource is null for SCD slug :" + slug);
				}
			} catch (Exception e) {
				logger.error(e);
			}
		}
		
		exit("deleteResourcesBySlug");

	}
	
	private List<IChangeEvent> runChangeEventsForItemsQuery(int maxResults,
			IWorkspaceHandle streamHandle, Timestamp since)
			throws TeamRepositoryException {
		BaseChangeEventQueryModel.ChangeEventQueryModel model = BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		
		IPredicate predicate = null;
		predicate = model.item().itemId()._eq(query.newUUIDArg())
				._and(model.eventCategory()
						._in(new IString[] { query.newStringArg(), query.newStringArg() }));
		IPredicate sincePredicate = null;
		if (since != null) {
			sincePredicate = model.modified()._gtOrEq(query.newDateTimeArg());
		}
		if (sincePredicate != null) {
			predicate = predicate._and(sincePredicate);
		}

		query.filter(predicate);
		query.orderByDsc(model.eventTime());
		query.setResultLimit(maxResults);
		
		List<IChangeEvent> changes = getChangeEvents(maxResults, streamHandle, query, since);
		return changes;
	}
	
	private static Object[] categories = new Object[] {
		"com.ibm.team.scm.eventCategory.stream.component.add",
		"com.ibm.team.scm.eventCategory.stream.component.replace",
	};
	
	private List<IChangeEvent> getChangeEvents(int maxResults,
			IWorkspaceHandle streamHandle, IItemQuery query, Timestamp since)
			throws TeamRepositoryException {
		boolean hasSince = since != null;
		Object[] params = new Object[categories.length + (hasSince ? 2 : 1)];
		params[0] = streamHandle.getItemId();
		for (int i = 0; i < categories.length; i++) {
			params[i + 1] = categories[i];
		}
		if (hasSince) {
			params[params.length - 1] = since;
		}
		
		List<IChangeEventHandle> handles = new ArrayList<IChangeEventHandle>(maxResults);
		IItemQueryResult page = this.fQueryService.queryItems(query, params);
		try {
			while (page.hasNext()) {
				handles.add((IChangeEventHandle) page.nextHandle());
			}
		} finally {
			page.close();
		}
		
		IItem[] changevents = this.fRepositoryItemService.fetchItems(
				handles.toArray(new IItemHandle[handles.size()]),
				IRepositoryItemService.COMPLETE);
		List<IChangeEvent> events = (List) Arrays.asList(changevents);
		return events; 
	}
	
	/**
	 * @param metadataWorkspace
	 * @param stream
	 * @return true when there is some changes about  sharing 
	 * @throws TeamRepositoryException
	 */
	private boolean shareIndexesForComponentAdditionOrReplacement(IWorkspace metadataWorkspace, IWorkspace stream) throws TeamRepositoryException {
		boolean result=false;
		String streamId = stream.getItemId().getUuidValue();
		Map<String, String> properties = metadataWorkspace.getProperties();
		String lastUpdate = properties
				.get("team.enterprise.workspace.last.update.timestamp");
		logger.debug("last update was " + lastUpdate);
		
		// Scan the change sets related to components addition and replacements.
		// For the components that were added/replaced there are already baselines
		// in the stream specific metadata workspaces of upper streams, 
		// use them to update the components quickly
		// get the list of components from the stream
		IComponentHandle[] streamComponents = fSCMService
				.getComponentsForWorkspace(stream, null);
		logger.debug("processing added or replaced components in stream");
		Timestamp since = null;
		if (lastUpdate != null) {
			since = new Timestamp(Long.valueOf(lastUpdate));
		}
		int maxResultNumber = streamComponents.length + 10;
		// only the last one that was added/replace is useful
		List<IChangeEvent> changeEvents = runChangeEventsForItemsQuery(
				maxResultNumber, stream, since);
		logger.debug("size of change events about replaced & added components in stream : " + changeEvents.size());
		if (changeEvents.size() > 0) {
			// there were added/replaced components anywhere in the stream
			for (IComponentHandle streamComponent : streamComponents ) {
				logger.debug("checking component: " + streamComponent.getItemId().getUuidValue());
				for (IChangeEvent changeEvent : changeEvents) {
					// only the latest change event per component update is useful
					logger.debug("change event time = " + changeEvent.getTime());
					final String TEAM_SCM_EVENT_CATEGORY_STREAM_EXTENSION = "com.ibm.team.scm.eventCategory.stream.";
					String componentUUID = changeEvent.getStringExtension(IComponent.ITEM_TYPE.getName());
					if (componentUUID != null && componentUUID.equals(streamComponent.getItemId().getUuidValue())){
						// the change event is about the streamComponent
						logger.debug("found change event for " + componentUUID);
						String seedKind = changeEvent.getStringExtension(TEAM_SCM_EVENT_CATEGORY_STREAM_EXTENSION +
							   "extension.seed.kind");
						logger.debug("seed kind =  " + seedKind);
						if(seedKind != null && seedKind.equals("Workspace")){
								// find out which type of workspace
							String seedUUID = changeEvent.getStringExtension(TEAM_SCM_EVENT_CATEGORY_STREAM_EXTENSION +
								   "extension.seed.id");
							logger.debug("seed UUID = " + seedUUID);
							UUID uuid = UUID.valueOf(seedUUID);
							IWorkspaceHandle workspaceHandle = (IWorkspaceHandle)IWorkspace.ITEM_TYPE.createItemHandle(uuid, null);

							// must retrieve only workspaces
							IWorkspace seedWorkspace=null;
							try {
								seedWorkspace = (IWorkspace) fRepositoryItemService.fetchItem(
										workspaceHandle, IRepositoryItemService.COMPLETE);
							} catch (ItemNotFoundException e1) {
								logger.warn("could not find workspace for uuid:" + uuid);
								seedWorkspace=null;
							}
							if (seedWorkspace != null){
								logger.debug("seed is for workspace " + seedWorkspace.getName() + ", uuid = " + seedUUID);
								if (seedWorkspace.isStream()) {
									logger.debug("workspace  " + seedWorkspace.getName() + " is a stream");
									// it is a stream
									IWorkspaceHandle seedMetadataWorkspace=null;
									Map<String, String> seedProperties = seedWorkspace
										.getProperties();
									String scannable = seedProperties
										.get("team.enterprise.scan.stream");
									if (scannable != null
											&& Boolean.parseBoolean(scannable)) {

										logger.debug("Stream "+ seedWorkspace.getName()+" is flagged for scanning");
										seedMetadataWorkspace =getMetadataWorkspace(seedWorkspace);
									}
									if (seedMetadataWorkspace != null){
										// update the stream from this baseline
										ArrayList<String> componentIds = new ArrayList<String>();
										componentIds.add(streamComponent.getItemId().getUuidValue());
										logger.debug("updating the private workspace with the component of private workspace related to seed");
										boolean shareSCD = false;
										try {
											fSCMService.replaceComponent(metadataWorkspace,streamComponent, seedMetadataWorkspace, false, true, null, null, null);
											shareSCD = true;
										} catch (ComponentNotInWorkspaceException e) {
											try {
												fSCMService.addComponentFromWorkspace(
														metadataWorkspace,
														streamComponent,
														seedMetadataWorkspace,
														false, null, null, null);
												shareSCD = true;
											} catch (TeamRepositoryException e1) {
												IComponent component = (IComponent) fRepositoryItemService.fetchItem(streamComponent,
														new String[] { IComponent.NAME_PROPERTY });
												logger.warn("Failed to replace and add Component: " + component.getName() + " from Stream: " + seedWorkspace.getName() + " in Stream: " + metadataWorkspace.getName()
														     + ". Replace failed for reason: " + e.getMessage());
											}catch (Exception e3) {
												logger.warn("cannot add component", e3);
											}
											
										} catch (Exception e2) {
											logger.warn("cannot replace component", e2);
										}
										if (shareSCD) {
											// Now use the baseline from the upper stream
											// to calculate the per component metadata
											logger.debug("updating stream metadata from   " + seedWorkspace.getName() + " which uuid is" + seedUUID);
											updateStreamComponentsFromBaseline(streamId, seedUUID, componentIds.toArray(new String[componentIds.size()]));												
											result=true;
										}												
									}										
								}
							}
						}
						// only the first matching change event is used
						break;
					}
				}
			}
		}

		logger.debug("end of processing added or replaced components");
		return result;
	}	
	
	/**
	 * Scan the already scanned stream and its components.
	 * Scan the change sets since the last scan processing
	 * (adds, replaces, deletes, etc).
	 * Scan the new additions. Put this information into 
	 * WW and upload to JFS. Update the private workspace
	 * for the current stream state of the stream.
	 * 
	 * @param metadataWorkspace The internal workspace of the stream
	 * @param stream The current stream
	 * @param force Force a scan of every component if true. Used for reset operations
	 * @param oauthInfo The info needed for JFS connection. (Also passed to the Scanner)
	 * @throws Exception
	 */
	protected void updateMetadata(IWorkspace metadataWorkspace, IWorkspace stream, 
			boolean force, OAuthInfo oauthInfo) throws Exception {
		enter("updateMetadata(workspace, stream, force, OAuthInfo)");
		logger.debug("Stream = " + stream.getName() + " force = " + force);
		
		// Load the metadata file for the current stream and prepare it to store the updates
		String streamId = stream.getItemId().getUuidValue();
		ResourceUtil resourceUtil = new ResourceUtil(oauthInfo);
		
		IComponentHandle[] cHandles = new IComponentHandle[0];
		logger.debug("Creating synch report");
		IChangeHistorySyncReport syncReport = fSCMService.compareWorkspaces(metadataWorkspace, stream,
				null, 1, cHandles, null, null);
		logger.debug("Handling added and updated components");
		List<IComponentHandle> localComponents = syncReport.localComponents();
		List<IComponentHandle> remoteComponents = syncReport.remoteComponents();
		ArrayList<IComponentOpDescriptor> componentOpDescriptors = new ArrayList<IComponentOpDescriptor>();
		
		// removed components (exist in metadata workspace, but not the current stream)
		ArrayList<IComponentHandle> newComponents = new ArrayList<IComponentHandle>();
		ArrayList<IComponentHandle> deletedComponents = new ArrayList<IComponentHandle>();
		// local = private, remote = stream
		for (IComponentHandle localComponent : localComponents) {
			boolean foundIt = false;
			for (int i=0; i<remoteComponents.size() && !foundIt; i++) {
				if (localComponent.sameItemId(remoteComponents.get(i))) {
					foundIt = true;
				}
			}
			if (!foundIt) {
				componentOpDescriptors.add(IComponentOpDescriptor.FACTORY.dropComponent(localComponent, false));
				deletedComponents.add(localComponent);
				logger.debug("Found deleted component " + localComponent.getItemId().getUuidValue());
			}
		}
		
		for (IComponentHandle remoteComponent : remoteComponents) {
			boolean foundIt = false;
			for (int i=0; i<localComponents.size() && !foundIt; i++) {
				if (remoteComponent.sameItemId(localComponents.get(i))) {
					foundIt = true;
				}
			}
			if (!foundIt) {
				componentOpDescriptors.add(IComponentOpDescriptor.FACTORY.addComponent(remoteComponent, false));
				newComponents.add(remoteComponent);
				logger.debug("Found new component " + remoteComponent.getItemId().getUuidValue());
			}
		}
		
		// Process the updates to the stream components
		StreamHelper streamHelper = new StreamHelper(streamId, resourceUtil, fJPIMappingService, fComponentResourceMaxSize, force);

		if (!force) {
			// Scan the change sets since the last scan processing (adds, replaces, deletes, etc).
			logger.debug("Processing change sets since the last scan for the stream");
			IComponentHandle[] componentHandles = fSCMService.getComponentsForWorkspace(stream, null);
			logger.debug("Found " + componentHandles.length + " components for stream");
			List<ComponentContext> componentContexts = new ArrayList<ComponentContext>();
			for (IComponentHandle componentHandle : componentHandles) {
				List<IChangeSetHandle> changeSets = syncReport.incomingChangeSets(componentHandle);
				logger.debug("Found " + changeSets.size() + " change sets for component " + componentHandle.getItemId().getUuidValue());
				Iterator<IChangeSetHandle> it = changeSets.iterator();
				
				ConfigurationUtility config = new ConfigurationUtility(componentHandle,
						fSCMService, fServerSideVersionedContentService, stream);
				ComponentContext componentContext = new ComponentContext(componentHandle, stream, config);
				componentContexts.add(componentContext);
				
				while (it.hasNext()) {
					IChangeSet changeSet = (IChangeSet) fRepositoryItemService.fetchItem((IChangeSetHandle) it.next(),
							IRepositoryItemService.COMPLETE);
					logger.debug("Found " + changeSet.changes().size() + " changes for change set " + changeSet.getItemId().getUuidValue());
					ListIterator changes = changeSet.changes().listIterator();
					while (changes.hasNext()) {
						IChange change = ((IChange) changes.next());
						if (!(change.item() instanceof IFileItemHandle)) {
							// skip if the item is not a file
							logger.debug("Skipping change since item is not a file");
							continue;
						}
						// kind 1 = add, 16 = delete, bit 2 = content modification
						if (!(change.kind() == 1
								|| change.kind() == 16 || (change
								.kind() & 2) != 0)) {
							// skip files only adds, updates, and deletes
							continue;
						}
						IFileItemHandle fileHandle = null;
						boolean delete;
						if (change.kind() == 16) {
							fileHandle = (IFileItemHandle) change.beforeState();
							delete = true;
						} else {
							fileHandle = (IFileItemHandle) change.afterState();
							delete = false;
						}
						processFileForMetadataScanning(componentContext, config, fileHandle, delete);
					}
				}
			}
			
			// Scan the already scanned stream and its components.  Update the scanner maps with this metadata
			logger.debug("Scanning change sets since the last scan for the stream");
			for (ComponentContext componentContext : componentContexts) {
				fScanMetadata.updateComponentMetadata(componentContext, streamHelper);	
			}
			
			// Scan the new additions to the stream
			logger.debug("Processing new stream components");
			componentContexts = new ArrayList<ComponentContext>();
			for (IComponentHandle newComponent : newComponents) {
				componentContexts.add(processComponentForMetadata(newComponent, stream));
			}
			logger.debug("Scanning new stream components");
			for (ComponentContext componentContext : componentContexts) {
				fScanMetadata.updateComponentMetadata(componentContext, streamHelper);	
			}
		} else {
			
			logger.debug("Performing a forced scan on the stream components");
			scanForMetadata(stream, streamHelper);
		}
		
		logger.debug("Deleting resources for deleted components");
		for (IComponentHandle deletedComponent : deletedComponents) {
			streamHelper.deleteComponentReferences(deletedComponent.getItemId().getUuidValue());
		}
		
		streamHelper.storeToJFS();
		
		// Update the private workspace with the new/removed components
		logger.debug("Updating internal workspace with new and deleted components");
		IComponentOpDescriptor[] ops = new IComponentOpDescriptor[componentOpDescriptors.size()];
		ops = componentOpDescriptors.toArray(ops);
		fSCMService.updateComponents(metadataWorkspace, null, ops, true, IScmService.DELTA_PER_INVOCATION, null, null);
		
		// Update the private workspace with any change sets added since the last update
		logger.debug("Updating internal workspace with incoming baselines and calculated change sets");
		SourceControlUtility.acceptAllIncoming(fRepositoryItemService, fSCMService,
				metadataWorkspace, null, null);
		
		exit("updateMetadata(workspace, stream, force, OAuthInfo)");		
	}
	
	/**
	 * Scanning for metadata.
	 * 
	 * @param stream
	 * @param streamHelper
	 * @throws Exception
	 */
	protected void scanForMetadata(IWorkspace stream, StreamHelper streamHelper) throws Exception {
		
		IComponentHandle[] componentHandles = fSCMService.getComponentsForWorkspace(stream, null);
		List<ComponentContext> componentContexts = new ArrayList<ComponentContext>();
		for (IComponentHandle componentHandle : componentHandles) {
			componentContexts.add(processComponentForMetadata(componentHandle, stream));
		}
		for (ComponentContext componentContext : componentContexts) {
			fScanMetadata.updateComponentMetadata(componentContext, streamHelper);	
		}
	}

	/**
	 * Create the configuration utility information and gather the
	 * IFileItemHandles for the ComponentContext object
	 * to be used to scan the component.
	 * 
	 * @param componentHandle
	 * @param stream
	 * @return
	 * @throws Exception
	 */
	protected ComponentContext processComponentForMetadata(IComponentHandle componentHandle, IWorkspace stream) throws Exception {
		enter("processComponentForMetadata");
		logger.debug("Stream = " + stream.getName() + " componentId = "	+ componentHandle.getItemId().getUuidValue());
		ConfigurationUtility configuration = new ConfigurationUtility(componentHandle,
				fSCMService, fServerSideVersionedContentService, stream);
		ComponentContext componentContext = new ComponentContext(componentHandle, stream, configuration);
		
		if (configuration != null) {
			Map<String, IVersionableHandle> childrenMap = configuration.childEntriesForRoot();
			if (childrenMap != null) {
				processChildrenForMetadataScanning(componentContext, configuration, childrenMap);
			}
		}
		
		exit("processComponentForMetadata");
		return componentContext;
	}
	
	protected void processChildrenForMetadataScanning(ComponentContext componentContext, ConfigurationUtility config, Map<String, IVersionableHandle> childrenMap) throws Exception {
		
		// Fetch the complete of the children in the map
		List<IVersionable> children = config.fetchCompleteItems(new ArrayList<IVersionableHandle>(childrenMap.values()));		
		for (IVersionable v : children) {
			if (v instanceof IFolderHandle) {
				Map<String, IVersionableHandle> map = config.childEntries((IFolderHandle)v);
				processChildrenForMetadataScanning(componentContext, config, map);
			} else if (v instanceof IFileItemHandle) {
				processFileForMetadataScanning(componentContext, config, (IFileItemHandle)v, false);
			}
		}		
	}
	
	protected void processFileForMetadataScanning(ComponentContext componentContext, ConfigurationUtility config, IFileItemHandle file, boolean delete) throws Exception {
		if (file != null) {	
			// Requires the complete to find an accurate size
			IFileItem fileItem = (IFileItem) config.fetchCompleteItem(file);
			String filePath = calculateFilePath(fileItem, config);
			ScanFileDesc sfd = new ScanFileDesc(fileItem, filePath, delete);
			setLanguageDefinition(sfd);
			
			// Add the file to the list only if it has a language definition 
			// associated with it or if the file has been deleted.
			if (sfd.getLanguageDefinition() != null || delete) {
				componentContext.putFile(sfd);
			}			
			logger.debug("Adding file " + filePath + " Delete = " + delete);
		} else {
			logger.debug("File is null");
		}
	}
	
	/**
	 * Get the metadata workspace that was previously created for the 
	 * current stream. Or return null if the stream has not yet been 
	 * initialized.
	 * 
	 * @param streamHandle
	 * @return
	 * @throws TeamRepositoryException
	 */
	public IWorkspace getMetadataWorkspace(IWorkspaceHandle streamHandle) throws TeamRepositoryException {
		
		enter("getMetadataWorkspace");
		
		init();
		
		IWorkspace stream = (IWorkspace) fRepositoryItemService.fetchItem(streamHandle, IRepositoryItemService.COMPLETE);
		IWorkspace[] workspaces = getMetadataWorkspaces(streamHandle);
		IWorkspace metadataWorkspace = null;
		
		if (workspaces == null) {
			logger.debug("Internal workspace is null");
			return null;
		} else if (workspaces.length == 1) {
			metadataWorkspace = workspaces[0];
		} else if (workspaces.length > 1) {
			String msg = "Found " + workspaces.length + " "
					+ "TeamEnterpriseSourceCodeDataSyncWorkspace"
					+ " workspaces for " + stream.getName();
			logger.error(msg);
			throw new TeamRepositoryException(msg);
		}
		
		if (metadataWorkspace != null) {
			logger.debug("Found internal workspace " + metadataWorkspace.getName() + " for stream" + stream.getName());
		} else {
			logger.debug("Internal workspace is null");
		}
		
		exit("getMetadataWorkspace");
		return metadataWorkspace;
	}
	
	/**
	 * Get the metadata workspace that was previously created for the 
	 * current stream. Or return null if the stream has not yet been 
	 * initialized. There should be only one workspace. It both cases,
	 * an array is returned.
	 * 
	 * @param streamHandle
	 * @return
	 * @throws TeamRepositoryException
	 */
	public IWorkspace[] getMetadataWorkspaces(IWorkspaceHandle streamHandle) throws TeamRepositoryException {

		enter("getMetadataWorkspaces");
		
		init();
		
		IWorkspace stream = (IWorkspace) fRepositoryItemService.fetchItem(streamHandle, IRepositoryItemService.COMPLETE);
		IWorkspace[] metadataWorkspaces = null;
		IScmQueryService scmQueryService = (IScmQueryService) getService(IScmQueryService.class);
		IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY.newInstance();
		criteria.setKind(2);
		criteria.setExactName("TeamEnterpriseSourceCodeDataSyncWorkspace");
		criteria.setFlowFilter(stream, 1);
		ItemQueryResult queryResult = scmQueryService.findWorkspaces(criteria,  Integer.MAX_VALUE, null);
		List workspaceHandles = queryResult.getItemHandles();
		
		if (workspaceHandles.size() > 0) {
			metadataWorkspaces = new IWorkspace[workspaceHandles.size()];
			for (int i=0; i<workspaceHandles.size(); i++) {
				metadataWorkspaces[i] = (IWorkspace) fRepositoryItemService.fetchItem((IItemHandle)workspaceHandles.get(i), IRepositoryItemService.COMPLETE);
			}
		}

		exit("getMetadataWorkspaces");
		return metadataWorkspaces;
	}

	/**
	 * Delete the internal workspace
	 * 
	 * @param streamId
	 * @throws TeamRepositoryException
	 */
	public void deleteMetadataWorkspace(String streamId) throws TeamRepositoryException {
		init();
		IWorkspaceHandle streamHandle = (IWorkspaceHandle)IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(streamId), null);
		IWorkspace[] metadataWorkspaces = getMetadataWorkspaces(streamHandle);
		if (metadataWorkspaces != null) {
			for (IWorkspace metadataWorkspace : metadataWorkspaces) {
				fSCMService.deleteWorkspace(metadataWorkspace, null, null);
			}
		}
	}
	
	/**
	 * Create a metadata workspace.
	 * 
	 * @param stream
	 * @return
	 * @throws TeamRepositoryException
	 */
	public IWorkspace createMetadataWorkspace(IWorkspaceHandle stream) throws TeamRepositoryException {
		init();
		IWorkspace metadataWorkspace = fSCMService.createWorkspace(CONTRIBUTOR_HANDLE,
				"TeamEnterpriseSourceCodeDataSyncWorkspace",
				"TeamEnterpriseSourceCodeDataSyncWorkspace",
				stream, null, stream, null, null, null).getWorkspace();
		return metadataWorkspace;
	}
	
	/**
	 * Given a file item, iteratively create the file path for any
	 * parent file entries. Used to provide the path information
	 * to the scanner.
	 * 
	 * @param fileItem
	 * @param config
	 * @return
	 * @throws TeamRepositoryException
	 */
	protected String calculateFilePath(IFileItem fileItem, ConfigurationUtility config) 
			throws TeamRepositoryException {
		
		StringBuffer buffer = new StringBuffer("/" + fileItem.getName()); //$NON-NLS-1$
		IFolderHandle parentHandle = fileItem.getParent();
		while (parentHandle != null) {
			IFolder folder = (IFolder) config.fetchItem(parentHandle, new String[]{
					IVersionable.NAME_PROPERTY,	IVersionable.PARENT_PROPERTY});
			if (folder != null) {
				if (folder.getName().length() > 0) {
					buffer.insert(0, "/" + folder.getName()); //$NON-NLS-1$
				}
				parentHandle = folder.getParent();
			} else {
				parentHandle = null;
			}
		}
		return buffer.toString();		
	}
	
	public String getScanningStatusForStreams(IProjectAreaHandle projectHandle) throws TeamRepositoryException {
		
		init();
		
		JSONArray jsonStreams = new JSONArray();
		
		IScmQueryService scmQueryService = (IScmQueryService) getService(IScmQueryService.class);
		IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY.newInstance();
		criteria.setKind(1);
		ItemQueryResult queryResult = scmQueryService.findWorkspaces(criteria,  Integer.MAX_VALUE, null);
		List streamHandles = queryResult.getItemHandles();
		
		IProjectArea projectArea = (IProjectArea)fRepositoryItemService.fetchItem(projectHandle, IRepositoryItemService.COMPLETE);
		List<ITeamAreaHandle> teamAreaHandles = projectArea.getTeamAreas();
		
		if (streamHandles != null) {
			for (int i=0; i<streamHandles.size(); i++) {
				IWorkspace stream = (IWorkspace) fRepositoryItemService.fetchItem(
						(IItemHandle) streamHandles.get(i), IRepositoryItemService.COMPLETE);
				
				// The owner of the stream must either be the project area, or the team area that is
				// part of the project area to be displayed in the updated sourcecontrol dialog.
				boolean foundIt = false;
				UUID ownerId = stream.getOwner().getItemId();
				if (ownerId.equals(projectHandle.getItemId())) {
					jsonStreams.add(createJsonStream(stream));					
				} else {
					for (int j=0; j<teamAreaHandles.size() && !foundIt; j++) {					
						if (ownerId.equals(teamAreaHandles.get(j).getItemId())) {
							foundIt = true;
							jsonStreams.add(createJsonStream(stream));					
						}
					}
				}
			}			
		}

		return jsonStreams.toString();
	}
	
	private JSONObject createJsonStream(IWorkspace stream) {
		
		JSONObject jsonStream = new JSONObject();
		jsonStream.put("name", stream.getName());
		jsonStream.put("UUID", stream.getItemId().getUuidValue());

		String isScanningOn = "false";
		String streamScanningFlag = 
				(String)stream.getProperties().get("team.enterprise.scan.stream");
		if(streamScanningFlag!=null){
			isScanningOn=streamScanningFlag;
		}
		jsonStream.put("scanFlag",isScanningOn);
		
		return jsonStream;
	}

	
	public String[] createBuildBaseline(IWorkspaceHandle streamHandle, String buildDefinitonUUID,
			String buildResultUUID) throws Exception  {

		enter("createMetadataBaseline");
		
		OAuthInfo oauthInfo = init();		
		String streamId = streamHandle.getItemId().getUuidValue();
		
		StreamHelper streamHelper = new StreamHelper(
				streamId, new ResourceUtil(oauthInfo), 
				fJPIMappingService, fComponentResourceMaxSize, false);
		
		exit("createMetadataBaseline");
		return streamHelper.createBuildBaseline(buildDefinitonUUID, buildResultUUID);
		
	}
	
	public void deleteMetadataBaseline(String baselineURL) throws Exception {
		OAuthInfo oauthInfo = init();
		ResourceUtil resourceUtil = new ResourceUtil(oauthInfo);
		resourceUtil.deleteBaseline(baselineURL);
	}
	
	public String[] updateStreamComponentsFromBaseline(String streamId, String baselineId, String[] componentIds) throws TeamRepositoryException {
		ArrayList<String> missingComponentIds = new ArrayList<String>();
		OAuthInfo oauthInfo = init();
		
		// Load the stream
		ResourceUtil resourceUtil = new ResourceUtil(oauthInfo);
		StreamHelper streamHelper = new StreamHelper(streamId, resourceUtil, fJPIMappingService, fComponentResourceMaxSize, false);
		
		// Load the baseline metadata needed for updating the stream 
		SCDBaseline buildBaseline = new SCDBaseline(baselineId, resourceUtil);
		
		for (String componentId : componentIds) {
			Map<Integer, String> componentURLs = buildBaseline.getComponentUrls(componentId);
			if (componentURLs != null) {
				streamHelper.updateStreamDirectoryFromJPIs(componentId, componentURLs, true);
			} else {
				missingComponentIds.add(componentId);
			}
		}
		
		// Store the updated information to JFS
		streamHelper.storeToJFS();

		return missingComponentIds.toArray(new String[missingComponentIds.size()]);
	}
	
	public static TransportFile getUserAddedMetadata(String fileItemUUID, OAuthInfo oauthInfo) throws TeamRepositoryException {
		
		ResourceUtil resourceUtil = new ResourceUtil(oauthInfo);
		try {
			
			Resource userAddedStorage = resourceUtil
					.getStorageArea("team_enterprise_user_metadata");
			if (userAddedStorage == null) {
				userAddedStorage = resourceUtil.createStorageArea(
						"team_enterprise_user_metadata", true);
			}
			
			// Fetch the user added metadata resource
			String slug = ITEM_ID_TAG + fileItemUUID;
			Resource fileResource = resourceUtil.getResource(
					"team_enterprise_user_metadata", slug,
					"application/xml");
			if (fileResource == null) {
				return null;
			}
			
			// Convert the XML response to an array of TransportFiles
			InputStream is = fileResource.getContent();
			if (is == null){
				return null;
			}
			List<TransportFile> tFiles = TransportUtil.fromXML(
					MetadataCollectionServiceUtil.readInputStream(is));
			if (tFiles.size() != 1){
				return null;
			}
			// Return the user added metadata for this fileItemId.  It should only
			// be one of a kind.
			return tFiles.get(0);
			
		} catch (Exception e) {
			logger.debug(e.getStackTrace());
			throw new TeamRepositoryException(e);
		}
	}
	
	/**
	 * Given a stream id, fetch the stream and get the associated project area for its owner. 
	 * @param streamId The UUID of the stream in string format
	 * @return The associated IProjectArea or null if the stream is corrupt
	 * @throws TeamRepositoryException
	 */
	private IProjectArea getProjectAreaFromStreamId(String streamId) throws TeamRepositoryException {
		IWorkspaceHandle streamHandle = (IWorkspaceHandle)IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(streamId), null);
		IWorkspace stream = (IWorkspace) fRepositoryItemService.fetchItem(streamHandle, IRepositoryItemService.COMPLETE);
		IProcessAreaHandle processAreaHandle = (IProcessAreaHandle) stream.getOwner();	
		IProcessArea processArea = (IProcessArea) fRepositoryItemService.fetchItem(processAreaHandle, IRepositoryItemService.COMPLETE);
		if (processArea instanceof IProjectArea) {
			return (IProjectArea)processArea;
		}
		IProjectAreaHandle projectHandle = processArea.getProjectArea();
		if (projectHandle == null) {
			return null;
		}
		return (IProjectArea) fRepositoryItemService.fetchItem(projectHandle, IRepositoryItemService.COMPLETE);		
	}
	
	private String getUserAddedDataQuery(String storageURL) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("PREFIX dc: <http://purl.org/dc/terms/> \n");
		buffer.append("SELECT ?resource \n");
		buffer.append("WHERE { \n  ");
		buffer.append("?resource dc:isPartOf <" + storageURL+ ">" + ".\n");
		buffer.append("}\n");
		return buffer.toString();
	}
	
	private void setLanguageDefinition(ScanFileDesc fileDesc) throws Exception {
		
		IVersionable f = fileDesc.getFileItem();
		ILanguageDefinition langDef = null;
		if ( f != null ) {
			String languageDefUUID = (String)f.getUserProperties().get("team.enterprise.language.definition");
			if ( languageDefUUID == null ) {
				langDef = fDefaultLanguageDefinitionCache.get(getFilePrefix(fileDesc.getFileName()));
				if (langDef == null) {
					langDef = fServerSideSystemDefinitionService.getDefaultLanguageDefinition(fileDesc.getFileName());
					fDefaultLanguageDefinitionCache.put(getFilePrefix(fileDesc.getFileName()), langDef);
				}
			}
			else {
				langDef = fLanguageDefinitionCache.get(languageDefUUID);
				if(langDef == null) {
					langDef = fServerSideSystemDefinitionService.getLanguageDefinition(UUID.valueOf(languageDefUUID));
					fLanguageDefinitionCache.put(languageDefUUID, langDef);
				}
			}
			fileDesc.setLanguageDefinition(langDef);
		}		
	}
	
	private String getFilePrefix(String fileName) {
		String ext = null;
		int index = fileName.lastIndexOf(".");
		if (index != -1 && index+1 < fileName.length()) {
			ext = fileName.substring(index+1);
		}
		if ( ext == null || ext.equals("") )
			return null;
		else {
			ext = ext.toLowerCase();
			return ext;
		}
	}
	
	private void enter(String methodName){
		logger.debug("Entering MetadataCollectionService." + methodName);
	}
	
	private void exit(String methodName){
		logger.debug("Exiting MetadataCollectionService." + methodName);
	}
}
