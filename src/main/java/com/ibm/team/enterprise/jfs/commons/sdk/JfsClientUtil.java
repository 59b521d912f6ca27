package com.ibm.team.enterprise.jfs.commons.sdk;

import com.ibm.team.enterprise.common.common.PerfCounter;
import com.ibm.team.enterprise.jfs.commons.JfsUtil;
import com.ibm.team.enterprise.jfs.commons.ResourceUtil;
import com.ibm.team.jfs.sdk.storage.IResource;
import com.ibm.team.jfs.sdk.storage.IStorageArea;
import com.ibm.team.jfs.sdk.storage.IStorageService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The base class for all implementations of the getter/setter and lifecycle
 * operations against JFS. This class is specific to JFS, while its parent,
 * {@link JfsUtil}, contains more general operations. Concrete subclasses
 * provide the implementations.
 * 
 */
public abstract class JfsClientUtil extends JfsUtil {
	static public Log logger = LogFactory.getLog(JfsClientUtil.class);
	
	/**
	 * These are HTTP status codes meant to be matched against failures through isError.
	 */
	public static final int ERROR_CONFLICT = 409;
	public static final int ERROR_FORBIDDEN = 403;
	
	private Log clientLogger;
	protected boolean clientLogging = false;

	/**
	 * History and indexing are fixed at construction, and the overloads that omit them fall back
	 * to these values.
	 */
	private final boolean history;
	private final int indexing;


	/**
	 * This may be null, in which case updateIndexingRule applies no rule.
	 */
	private final InputStream indexingRuleContents;

	protected boolean isPerfTracing = false;
	protected PerfCounter perfCounter = null;

	public static final String STORAGE_AREA = "storage area";
	public static final String STORAGE_AREA_CREATE = "storage area create";
	public static final String STORAGE_AREA_DELETE = "storage area delete";
	public static final String RESOURCE = "resource";
	public static final String RESOURCE_CREATE = "resource create";
	public static final String RESOURCE_READ = "resource read";
	public static final String RESOURCE_UPDATE = "resource update";
	public static final String RESOURCE_DELETE = "resource delete";
	
	/**
	 * Constructor with APIs needed for clients of JFS.
	 * 
	 * @param abstractService - the repository service.
	 * @param oAuthComponentId - the starting point for creating storage areas
	 */
	public JfsClientUtil(AbstractService abstractService, String oAuthComponentId) {
		// The defaults are history on, indexing flag 1 and no indexing rule contents, the same
		// values makeDefaultClient uses.
		this(abstractService, oAuthComponentId, true, 1, null);
	}
	
	/**
	 * Constructor with APIs needed for clients of JFS.
	 * 
	 * @param abstractService - the repository service.
	 * @param oAuthComponentId - the starting point for creating storage areas
	 * @param defaultToHistory - whether storage areas created should have
	 * history enabled by default
	 * @param defaultIndexing_flags - default indexing flags for storage areas
	 * created
	 * @param indexingRuleContents - the indexing rule contents, may be null
	 */
	public JfsClientUtil(AbstractService abstractService,
			String oAuthComponentId, boolean defaultToHistory, int defaultIndexing_flags,
			InputStream indexingRuleContents) {
		super(abstractService, oAuthComponentId);
		this.history = defaultToHistory;
		this.indexing = defaultIndexing_flags;
		this.indexingRuleContents = indexingRuleContents;
	}

	

	/**
	 * @param clientLogger - Log to which trace & diagnostic messages will be
	 * written via client logging
	 */
	public void setClientLogger(Log clientLogger) {
		this.clientLogger = clientLogger;
		clientLogging = this.clientLogger != null;
		// Perf tracing turns on only when a logger is set and its debug level is enabled at the
		// time of this call. A later change of level is not picked up until the logger is set
		// again.
		this.isPerfTracing = clientLogging && clientLogger.isDebugEnabled();
		if (this.isPerfTracing) {
			perfCounter = new PerfCounter(clientLogger, "");
		}
	}

	/**
	 * Messages are written at debug level and dropped when no client logger is set.
	 */
	protected void clientLog(String msg) {
		if (clientLogger != null) {
			clientLogger.debug(msg);
		}
	}

	protected boolean getHistory() {
		return this.history;
	}

	protected int getIndexing() {
		return this.indexing;
	}

	public InputStream getIndexingRuleContents() {
		return indexingRuleContents;
	}

	/**
	 * @param abstractService - the repository service.
	 * @param oAuthComponetId - context application used when creating storage
	 * areas
	 * @return an object implementing the JfsClient API, with history on and
	 * indexing defaulting to on
	 */
	public static JfsClientUtil makeDefaultClient(
			AbstractService abstractService,
			String oAuthComponentId) {
		return makeDefaultClient( abstractService, 
								  oAuthComponentId,
								  true,
								  1,
								  null);
	}

    /**
     * @param abstractService - the repository service.
     * @param oAuthComponetId - context application used when creating storage
     * areas
     * @param defaultHistory - whether to use history by default
     * @param defaultIndexing_flags - the default indexing settings
     * @param IndexingRuleContents - An InputStream containing the Indexing Rule contents
     * @return an object implementing the JfsClient API, using the flags as indicated
     */
    public static JfsClientUtil makeDefaultClient(
            AbstractService abstractService,
            String oAuthComponentId,
            boolean defaultHistory,
            int defaultIndexing_flags,
            InputStream indexingRuleContents) {
        JfsClientUtil jfsClientUtil = null;
        // Boolean.valueOf is true only for "true", ignoring case, and an unset property gives
        // false. Either way a JfsClient is returned, and the property only produces a warning.
        boolean JfsUseWeb = Boolean.valueOf(System.getProperty("com.ibm.team.enterprise.storage.useHTTPforJfs"));
        if (JfsUseWeb) {
            logger.warn("makeDefaultClient was requested to not use JFS API, option was ignored");
        }
        // Whatever the property says, the returned client uses the Java API path, with storage
        // area creation handled by its web client.
        jfsClientUtil = new JfsClient(abstractService, oAuthComponentId, defaultHistory, defaultIndexing_flags, indexingRuleContents);
        return jfsClientUtil;

    }

	/**
	 * Creates a storage area, if needed, using the default indexing settings
	 * provided by the user in the constructor of this instance.
	 * 
	 * @param relativeNamespace - the user-provided namespace
	 * @throws Exception - if there is an error
	 */
	public void createStorageAreaAsNeeded(String relativeNamespace) throws Exception {
		// Existence is checked first so that an area that is already there keeps its current
		// history and indexing settings.
		if (! existsStorageArea(relativeNamespace)) {
			createStorageArea(relativeNamespace);
		}
	}

	/**
	 * @param relativeNamespace - the user-provided namespace
	 * @throws Exception - if there is an error
	 */
	public void createStorageArea(String relativeNamespace) throws Exception {
		// This uses both the history and indexing defaults fixed at construction.
		createStorageArea(relativeNamespace, history, indexing);
	}

	/**
	 * @param relativeNamespace - the user-provided namespace
	 * @param history - whether history should be preserved for this storage
	 * area
	 * @throws Exception - if there is an error
	 */
	public void createStorageArea(String relativeNamespace, boolean history)
			throws Exception {
		// Only history is overridden here; indexing still comes from the constructor default.
		createStorageArea(relativeNamespace, history, indexing);
	}





	/**
	 * @param relativeNamespace - namespace we wish to create a Storage Area for
	 * @param history - whether the new SA should perform versioning
	 * @param indexing - whether the new SA should perform indexing
	 * @throws Exception
	 */
	public void createStorageArea(String relativeNamespace, boolean history,
			boolean indexing) throws Exception {		
		// Map the flag to indexing on (1) or off (0)
		createStorageArea(relativeNamespace, history, indexing?1:0); 
	}


	/**
	 * Update the restriction (exclusion flag) on a storage area to ensure that it is indexed based on the indexing rules.
	 *
	 * @param abstractService An instance of the repository service
	 * @param relativeNamespace The relative namespace of the storage area
	 * @throws Exception
	 */
	final public void updateStorageAreaIndexRestriction(AbstractService abstractService, String relativeNamespace) throws Exception {
        IStorageArea sa = getStorageArea(relativeNamespace);
        // A missing storage area is only logged at debug level. No exception is raised and nothing
        // is changed; the other update methods below behave the same way.
        if (sa == null) {
            logger.debug("Cannot update indexing for storage area (" + relativeNamespace + ") to RDF, "
                    + "because it does not exist");
        } else {
            // This uses the service passed in, not the one given to the constructor, and builds a
            // fresh StorageUtil for each call.
            StorageUtil storageUtil = new StorageUtil((IStorageService) abstractService.getService(IStorageService.class),
                    abstractService.getPublicRepositoryURL());
            storageUtil.updateStorageAreaIndexRestriction(sa);
        }
	}

	/**
	 * Update the indexing rule to indexing engine, if indexing rule is applicable
	 * @param relativeNamespace The relative namespace of the storage area
	 * @throws Exception
	 */
	final public void updateIndexingRule(String relativeNamespace) throws Exception {
        IStorageArea sa = getStorageArea(relativeNamespace);
        if (sa == null) {
            logger.debug("Cannot update indexing rule for storage area (" + relativeNamespace + ") because it does not exist");
        } else {
            // Apply the indexing rule only when rule contents were provided
            InputStream is = getIndexingRuleContents();
            // A null stream means no rule was supplied, and nothing further is done. The stream is
            // read again on every call.
            String indexingRuleContent = is == null? null : ResourceUtil.getStringFromStream(is);
            if(indexingRuleContent != null) {
                logger.debug("Applying indexing rule to storage area (" + relativeNamespace + ")");
                boolean isIndexingResourceExist = existsResource(relativeNamespace, "indexing_rules.rdf");

                logger.debug("Index Resource exists: " + isIndexingResourceExist);

                // The rule is stored in the area itself under the fixed key indexing_rules.rdf. An
                // existing resource is updated and a missing one is created, both with the indexer
                // content type.
                if(isIndexingResourceExist) {
                    //Update the Index Rule Resource
                	updateResourceTimestamp(relativeNamespace, "indexing_rules.rdf", indexingRuleContent, "application/net.galbenia.foundation.indexer+xml");
                } else {
                    //Create the Index Rule Resource
                	createResourceTimestamp(relativeNamespace, "indexing_rules.rdf", indexingRuleContent, "application/net.galbenia.foundation.indexer+xml");
                }
            }
        }
	}

	/**
	 * Update the history mode flag on the provided storage area to match the provided mode.  If the current mode does
	 * not match, then the storage area will be saved to persist the change.
	 *
	 * @param relativeNamespace The relative namespace of the storage area
	 * @param newHistoryMode The new history mode
	 * @throws Exception
	 */
    final public void updateHistoryMode(String relativeNamespace, IStorageArea.HistoryMode newHistoryMode) throws Exception {
        IStorageArea sa = getStorageArea(relativeNamespace);
        if (sa == null) {
            logger.debug("Cannot update history mode for storage area (" + relativeNamespace + ") because it does not exist");
        } else {
            // The area is saved only when the mode actually differs, so an unchanged mode causes
            // no write.
            if (sa.getHistoryMode() == newHistoryMode) {
                logger.debug("Do not need to update history mode for storage area (" + relativeNamespace
                        + ") because it is already " + sa.getHistoryMode().getRdfLiteral());
            } else {
                sa.setHistoryMode(newHistoryMode);
                saveResource(sa);
            }
        }
    }
	
	/**
	 * Creates the user-provided storage area in JFS.
	 * 
	 * @param relativeNamespace
	 * @param history
	 * @param indexed
	 * @throws Exception
	 */
    public abstract void createStorageArea(String relativeNamespace,
			boolean history, int indexed) throws Exception;

	public abstract String createResourceTimestamp(String namespace, String key,
			String content) throws Exception;
	public abstract String createResourceTimestamp(String namespace, String key,
			String content, String resourceType) throws Exception;

	public abstract String createResourceUri(String namespace, String key,
			String content) throws Exception;
	public abstract String createResourceUri(String namespace, String key,
			String content, String resourceType) throws Exception;
	
	public abstract String[] createResourceUriTimestamp(String namespace, String key,
			String content) throws Exception;

	public abstract String[] createResourceUriTimestamp(String namespace, String key,
			String content, String resourceType) throws Exception;

	public abstract String createResourceContentLocation(String namespace, String key,
			String content) throws Exception;
	public abstract String createResourceContentLocation(String namespace, String key,
			String content, String resourceType) throws Exception;

	public abstract List<IResource> getResourceHistory(String namespace, String key) throws TeamRepositoryException;

	public abstract IResource getResource(String namespace, String key) throws TeamRepositoryException;

	public abstract String getResourceContent(IResource resource) throws TeamRepositoryException;

	public abstract String getResourceContent(String namespace, String key) throws Exception;

	public abstract String getResourceContentLocation(String namespace, String key) throws Exception;

	public abstract InputStream getResourceStream(String namespace, String key) throws Exception;
	
	public abstract String getStorageAreaUri(String relativeNamespace) throws Exception;

	public abstract String getResourceRevision(String relativeNamespace, String key) throws Exception;


	public abstract boolean existsStorageArea(String relativeNamespace) throws Exception;

	public abstract boolean existsResource(String namespace, String key,
			String revision) throws Exception;

	public abstract boolean existsResource(String namespace, String key) throws Exception;


	public abstract String updateResourceTimestamp(String namespace, String key,
			String content) throws Exception;

	public abstract String updateResourceTimestamp(String namespace, String key,
			String content, String type) throws Exception;

	public abstract String updateResourceUri(String namespace, String key,
			String content, String type) throws Exception;
	
	public abstract String[] updateResourceUriTimestamp(String namespace, String key,
			String content, String type) throws Exception;

	public abstract String updateResourceContentLocation(String namespace, String key,
			String content) throws Exception;

	public abstract Map<String, String> createUpdateResourcesContentLocation(String namespace,
			List<String> key, List<String> content) throws Exception;

	
    /**
     * Delete a resource in JFS, without ignoring a missing resource.
     * 
     * @param namespace
     * @param key
     * @throws Exception - if there is an error
     */
	public String deleteResource(String namespace, String key) throws Exception {
		// This passes false, so a missing resource is reported as an error rather than ignored.
		return deleteResource(namespace, key, false);
	}

    /**
     * Delete a resource in JFS.
     * 
     * @param namespace
     * @param key
     * @param ignoreNotFoundError - if true, does not throw exception in the case
     *   that the resource is not found
     * @throws Exception - if there is an error
     */
	public abstract String deleteResource(String namespace, String key, boolean ignoreNotFoundError) throws Exception;

	/**
	 * Remove the Storage Area and all its content.
	 * 
	 * @param relativeNamespace
	 * @throws Exception
	 */
	public abstract String deleteStorageArea(String relativeNamespace)
			throws Exception;
	
	public abstract boolean isError(Exception e, int error);

	/**
	 * Subclasses implement how we go about getting a Storage Area from whatever
	 * tool we're using.
	 *
	 * @param relativeNamespace
	 * @return the IStorageArea, if it exists, otherwise null
	 * @throws Exception
	 */
    public abstract IStorageArea getStorageArea(
			String relativeNamespace) throws Exception;

	/**
	 * Subclasses implement how we save the resource.
	 * 
	 * @param resource
	 * @throws Exception
	 */
	public abstract void saveResource(IResource resource) throws Exception;

}
