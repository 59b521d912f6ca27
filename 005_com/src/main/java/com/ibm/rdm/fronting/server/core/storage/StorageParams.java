/*
 * Holds the parameters of one storage-service request as a string-keyed parameter map inherited
 * from CoreParams. Its setters store values under fixed keys and return the same instance so calls
 * can be chained, and its getters cast the stored values back. The URI setters check a target
 * against the service-info registry before storing it. The header hooks add storage headers to the
 * inherited names, hide the X-Jazz override headers when overrides are off, and rewrite
 * X-RM-Creator as X-Jazz-Creator. shouldCreateNewVersion asks the configuration cache service
 * whether a new concept version is needed and caches its answer in the same parameter map.
 */
package com.ibm.rdm.fronting.server.core.storage;

import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.log.PerfLog;
import com.ibm.rdm.fronting.server.common.util.RDFWriterUtil;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.ServiceParams;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.importapi.ImportAPIHeader;
import com.ibm.rdm.fronting.server.core.serviceInfo.IRRSResourceMapping;
import com.ibm.rdm.fronting.server.core.serviceInfo.IServiceInfoRegistry;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.DataTransformParams;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.vvc.IConfigurationCacheService;
import com.ibm.rdm.fronting.server.services.vvc.QueryScopeParameters;
import com.ibm.rdm.fronting.server.services.vvc.deliver.internal.CompareAndDeliverUtils;
import com.ibm.rdm.fronting.server.services.vvc.storage.VVCStorageTransformSettings;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.IConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Special case of ServiceParams for use by the storage service.
 */
public class StorageParams extends CoreParams {

    private static final long serialVersionUID = 1L;

    /**
     * Parameter key under which shouldCreateNewVersion caches its Boolean result. Once set, later
     * calls that get past the update-version and configuration checks return it without querying
     * the configuration cache service.
     */
    private static final String KEY_CACHECREATENEWVERSION = "createNewVersion";

    /**
     * Header names appended after the superclass names by internalHeaderNames. The five X-Jazz
     * entries are dropped from that sequence when getUseOverrideParams is false, and the rest are
     * always included.
     */
    private static String[] STORAGE_HEADERS = {
        "Name", 
        "If-Match",
        "If-None-Match",
        "If-Modified-Since",
        "X-If-Modified-Since-XSD",
        "X-RM-Creator",
        "X-Jazz-Creator",
        "X-Jazz-Contributor",
        "X-Jazz-Created",
        "X-Jazz-Current",
        "X-Jazz-Modified"};

    public StorageParams() {
        super();
    }

    public StorageParams(ServiceParams rhs) {
        super(rhs);
    }

    /**
     * Copy constructor: after super(rhs), the stream parameter is handled on its own by passing it
     * through StreamUtil.copy and setting the result on this instance. An IOException is rethrown
     * as a RuntimeException so the constructor declares no checked exception.
     */
    public StorageParams(StorageParams rhs) {
        super(rhs);
        InputStream strm = rhs.getStream();
        if (strm != null) {
            try {
                setStream(StreamUtil.copy(strm));
            }
            catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public StorageParams setConfigurationUri(String changeSetUri) {
        super.setConfigurationUri(changeSetUri);
        return this;
    }

    /**
     * A null string stores a null uri. Any other value is parsed and passed to the ParsedURI
     * overload, so its registry check applies and an unknown uri throws IllegalArgumentException
     * from here as well.
     */
    public StorageParams setURI(String uri) {
        if (uri == null)
            setURI((URIUtil.ParsedURI) null);
        else
            setURI(URIUtil.parse(uri));
        return this;
    }

    /**
     * Builds the URI from the mapping's fronting resource URL and appends ?revision=<revision>
     * when the mapping is revisioned, so a URL ending /res with revision 3 becomes
     * /res?revision=3. Unlike the ParsedURI overload, this one stores the parsed result without
     * looking it up in the registry.
     */
    public StorageParams setURI(IRRSResourceMapping uri) {
        if (uri == null) {
            setParameter("uri", null);
        } else {
            URIUtil.ParsedURI url;
            if (uri.isRevisioned()) {
                url = URIUtil.parse(uri.getRRSFrontingResourceUrl() + "?revision=" + uri.getRevision());
            } else {
                url = URIUtil.parse(uri.getRRSFrontingResourceUrl());
            }
            setParameter("uri", url);
        }
        return this;
    }

    public StorageParams setStorageArea(String foreign_id) {
        setParameter("storageArea", foreign_id);
        return this;
    }

    public String getStorageArea() {
        return (String) getParameter("storageArea");
    }

    /**
     * The string form of the URI is looked up in IServiceInfoRegistry, and a missing mapping
     * throws IllegalArgumentException. A mapping with no associated service info or no storage
     * name passes only if the URI starts with one of the configured JFS URLs or the import
     * fronting URL, and otherwise throws. Every URI that passes is stored under "uri".
     */
    public StorageParams setURI(URIUtil.ParsedURI uri) {
        if (uri == null) {
            setParameter("uri", uri);
        } else {
            String parsedUriString = uri.toString();
            IRRSResourceMapping serviceInfo = Activator.getInstance()
                    .getService(IServiceInfoRegistry.class).getResourceMapping(parsedUriString, false);
            if (serviceInfo == null) {
                throw new IllegalArgumentException("Could not find service for uri: " + uri.toString());
            } else if (serviceInfo.getAssociatedServiceInfo() == null || serviceInfo.getAssociatedServiceInfo().getStorageName() == null) {
                IConfig config = Activator.getInstance().getService(IConfig.class);
                // without a storage name only the JFS and import urls are accepted
                if (!(parsedUriString.startsWith(config.getJFSStorageUrl()) ||
                      parsedUriString.startsWith(config.getJFSChangesUrl()) ||
                      parsedUriString.startsWith(config.getJFSProjectAreasUrl()) ||
                      parsedUriString.startsWith(config.getJFSBaselinesUrl()) ||
                      parsedUriString.startsWith(config.getJFSProjectAreasUrl()) ||
                      parsedUriString.startsWith(RRCConstants.Service.Import.getFrontingUrl()) )) { 
                    throw new IllegalArgumentException("Storage params can only be used for storage service: " + uri);
                }
            }
            setParameter("uri", uri);
        }
        return this;
    }

    /**
     * Returns the string form of the stored ParsedURI, or null when no uri has been set.
     */
    public String getURI() {
        URIUtil.ParsedURI uri = (URIUtil.ParsedURI) getParameter("uri");
        if (uri != null)
            return uri.toString();
        return null;
    }

    public URIUtil.ParsedURI getParsedURI() {
        return (URIUtil.ParsedURI) getParameter("uri");
    }

    public StorageParams setMergeFunction(StorageMergeFunction function) {
        setParameter("mergefunction", function);
        return this;
    }

    /**
     * Returns null when no merge function was set, because the value is a plain parameter lookup
     * with a cast.
     */
    public StorageMergeFunction getMergeFunction() {
        return (StorageMergeFunction) getParameter("mergefunction");
    }
    
    @Override
    public StorageParams setChangeSet(ChangeSet changeSet) {
    	super.setChangeSet(changeSet);
    	return this;
    }
    
    @Override
    public ChangeSet getChangeSet() {
    	return super.getChangeSet();
    }

    public StorageParams setModel(Model model) {
        setParameter("model", model);
        return this;
    }

    public Model getModel() {
        return (Model) getParameter("model");
    }

    /**
     * Sets all four conditional request parameters to null in one chained call. The order of the
     * four calls has no effect because each one writes a different key.
     */
    public StorageParams clearConditionals() {
        setIfDoesNotMatch(null);
        setIfMatches(null);
        setIfModifiedSince(null);
        setIfModifiedSinceXSD(null);
        return this;
    }

    public StorageParams setIfModifiedSinceXSD(String time) {
        setParameter("X-If-Modified-Since-XSD", time);
        return this;
    }

    public String getIfModifiedSinceXSD() {
        return (String) getParameter("X-If-Modified-Since-XSD");
    }

    /**
     * As specified by HTTP 1.1
     */
    public StorageParams setIfModifiedSince(String modified) {
        setParameter("If-Modified-Since", modified);
        return this;
    }

    public String getIfModifiedSince() {
        return (String) getParameter("If-Modified-Since");
    }

    /**
     * As specified by HTTP 1.1
     */
    public StorageParams setIfMatches(String match) {
        setParameter("If-Match", match);
        return this;
    }

    public String getIfMatches() {
        return (String) getParameter("If-Match");
    }

    /**
     * As specified by HTTP 1.1
     */
    public StorageParams setIfDoesNotMatch(String notmatch) {
        setParameter("If-None-Match", notmatch);
        return this;
    }

    public String getIfDoesNotMatch() {
        return (String) getParameter("If-None-Match");
    }

    public StorageParams setName(String name) {
        setParameter("Name", name);
        return this;
    }

    public String getName() {
        return (String) getParameter("Name");
    }

    public StorageParams setSize(int size) {
        setParameter("size", size);
        return this;
    }

    /**
     * Uses getInt with a default, so -1 means no size was set.
     */
    public int getSize() {
        return getInt("size", -1);
    }
    
    public StorageParams setIteratorId(String iteratorId) {
    	setParameter("iteratorId", iteratorId);
    	return this;
    }
    
    public String getIteratorId() {
    	return (String) getParameter("iteratorId");
    }
    
    public StorageParams setPage(int page) {
    	setParameter("page", page);
    	return this;
    }
    
    public int getPage() {
    	// Like getSize, this returns -1 when no page was set.
    	return getInt("page", -1);
    }
    
    @Deprecated
    public String getPlaceholder() {
        return (String) getParameter("placeholder");
    }
    
    @Deprecated
    public StorageParams setPlaceholder(String placeholder) {
        setParameter("placeholder", placeholder);
        return this;
    }
    
    @Override
    public Iterator<String> internalHeaderNames() {
        // Builds the header-name sequence lazily: the superclass names come first, then
        // STORAGE_HEADERS. Filtering only wraps this iterator, so nothing is evaluated until the
        // caller iterates.
        Iterator<String> sh = Iterators.concat(super.internalHeaderNames(), Iterators.forArray(STORAGE_HEADERS)); 
        if (getUseOverrideParams() == false) {
            // leave out the override headers when overrides are disabled
            sh = Iterators.filter(sh, new Predicate<String>() {
                    // Lists the same five override names that end STORAGE_HEADERS. Name, the
                    // conditional headers and X-RM-Creator still pass the filter when overrides
                    // are disabled.
                    List<String> filtered = Lists.newArrayList("X-Jazz-Creator", 
                                                               "X-Jazz-Contributor",
                                                               "X-Jazz-Created",
                                                               "X-Jazz-Current",
                                                               "X-Jazz-Modified");
                    
                    @Override
                    public boolean apply(String input) {
                        return !filtered.contains(input);
                    }
            });
        }
        
        return sh;
    }
    
    @Override
    public Collection<Map.Entry<String, String>> internalToHeaders() {
        // Copies the superclass header entries into a mutable list so the creator header can be
        // swapped.
        List<Map.Entry<String, String>> result = Lists.newArrayList(super.internalToHeaders());
        if (getParameter("X-RM-Creator") != null) {
            // Removal matches on both key and value, so only the exact X-RM-Creator entry carrying
            // the current value is removed. An X-RM-Creator of u1 therefore goes out as
            // X-Jazz-Creator: u1.
            result.remove(Maps.immutableEntry("X-RM-Creator", getParameter("X-RM-Creator")));
            result.add(Maps.immutableEntry("X-Jazz-Creator", (String)getParameter("X-RM-Creator")));
        }
        return result;
    }
    
    @Override
    public void internalSetParameters(ServiceParams src, Map<String, Object> params, boolean copy) {
        // Runs after the superclass has filled the params map, then removes X-RM-Creator from that
        // map unless Config reports RDM import mode. Outside import mode, a creator given that way
        // therefore never reaches the copied parameters.
        super.internalSetParameters(src, params, copy);
        // the RM creator is only kept in RDM import mode
        if (params.get("X-RM-Creator") != null &&
            !Config.getInstance().isRDMImportMode()) {
            params.remove("X-RM-Creator");
        }
    }

    public StorageParams setCreatorOverride(String jazzCreator) {
        setParameter("X-Jazz-Creator", jazzCreator);
        return this;
    }
    
    public String getCreatorOverride() {
        return (String) getParameter("X-Jazz-Creator");
    }
    
    public StorageParams setContributorOverride(String jazzContributor) {
        setParameter("X-Jazz-Contributor", jazzContributor);
        return this;
    }

    public StorageParams setUseOverrideParams(boolean useOverride) {
        // Stores the flag read by internalHeaderNames. It is false only when set explicitly,
        // because the getter defaults to true.
        setParameter("useOverrides", useOverride);
        return this;
    }
    
    public boolean getUseOverrideParams() {
        // Defaults to true, so override headers are exposed unless a caller turns them off.
        return getBoolean("useOverrides", true);
    }
    
    public String getContributorOverride() {
        return (String) getParameter("X-Jazz-Contributor");
    }
    
    public String getModifiedOverride() {
        // The modified and created overrides are keyed by ImportAPIHeader header names rather than
        // string literals, and their values are stored under those keys in this map.
        return (String) getParameter(ImportAPIHeader.X_JAZZ_MODIFIED.getHeaderName());
    }
    
    public StorageParams setModifiedOverride(String jazzModified) {
        setParameter(ImportAPIHeader.X_JAZZ_MODIFIED.getHeaderName(), jazzModified);
        return this;
    }
    
    public String getCreatedOverride() {
        return (String) getParameter(ImportAPIHeader.X_JAZZ_CREATED.getHeaderName());
    }
    
    public StorageParams setCreatedOverride(String jazzCreated) {
        setParameter(ImportAPIHeader.X_JAZZ_CREATED.getHeaderName(), jazzCreated);
        return this;
    }

    public String getCreatedModelOverride() {
        // The model override keys are plain parameters that are not in STORAGE_HEADERS, so
        // internalHeaderNames never lists them.
        return (String) getParameter("created.model.override");
    }
    
    public StorageParams setCreatedModelOverride(String createdOverride) {
        setParameter("created.model.override", createdOverride);
        return this;
    }
    
    
    public String getCreatorModelOverride() {
        return (String) getParameter("creator.model.override");
    }
    
    public StorageParams setCreatorModelOverride(String creatorModelOverride) {
        setParameter("creator.model.override", creatorModelOverride);
        return this;
    }
    
    
    public StorageParams setCurrentOverride(boolean jazzCurrent) {
        // Stores a Boolean under the X-Jazz-Current header key. The getter returns false when it
        // is unset.
        setParameter("X-Jazz-Current", jazzCurrent);
        return this;
    }
    
    public boolean getCurrentOverride() {
        return getBoolean("X-Jazz-Current", false);
    }
    
    @Override
    public StorageParams setContentType(String contentType) {
        super.setContentType(contentType);
        return this;
    }
    
    @Override
    public StorageParams setPreauthorizedUser() {
        super.setPreauthorizedUser();
        return this;
    }
    
    @Override
    public StorageParams setProjectContext(String projectContext) {
        super.setProjectContext(projectContext);
        return this;
    }

    public StorageParams setDataTransformParams(DataTransformParams dtparams) {
        setParameter("dtparams", dtparams);
        return this;
    }
    
    public DataTransformParams getDataTransformParams() {
        return (DataTransformParams)getParameter("dtparams");
    }
    
    @Override
    public StorageParams setExceptionStrategy(ServiceParams.ExecutionExceptionStrategy strategy) {
        super.setExceptionStrategy(strategy);
        return this;
    }

    @Override
    protected Objects.ToStringHelper getToStringHelper() {
        // Reading the stream for display consumes it, so its bytes are buffered, shown decoded as
        // UTF-8, and then set back as a new stream built from the same bytes. As a result, calling
        // toString replaces the stream parameter, and a read failure surfaces as a
        // RuntimeException.
        Objects.ToStringHelper toStringHelper = super.getToStringHelper();
        if (getStream() != null) {
            // read the stream into memory and put a fresh copy back so it is not consumed
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                StreamUtil.copyStreams(getStream(), bos);
                toStringHelper.add("#Stream", "[" + bos.toString("utf-8") + "]");
            }
            catch (IOException e) {
                throw new RuntimeException(e);
            }
            setStream(StreamUtil.toStream(bos.toByteArray()));
        } else {
            toStringHelper.add("#Stream", null);
        }
        if (getModel() != null) {
            // The model is serialized in full through RDFWriterUtil under the #Model label.
            toStringHelper.add("#Model", RDFWriterUtil.serializeModelToString(getModel(), ""));
        }
        return toStringHelper;
    }
    
    public StorageParams setStream(InputStream stream) {
        setParameter("stream", stream);
        return this;
    }

    public InputStream getStream() {
        return (InputStream)getParameter("stream");
    }

    public StorageParams setVVCTransformParams(VVCStorageTransformSettings vvcTransformSettings) {
        setParameter("vvcTransformSettings", vvcTransformSettings);
        return this;
    }
    
    public VVCStorageTransformSettings getVVCTransformParams() {
        return (VVCStorageTransformSettings)getParameter("vvcTransformSettings");
    }

    @Override
    protected Map<String, Object> transformToStringParams(Map<String, Object> map) {
        // Maps.transformEntries returns a view, so the replacement is applied on each access. The
        // model and stream values are shown as pointers to the #Model and #Stream entries that
        // getToStringHelper adds, rather than as their object toString forms.
        return Maps.transformEntries(super.transformToStringParams(map), new Maps.EntryTransformer<String, Object, Object>() {
            @Override
            public Object transformEntry(String key, Object value) {
                if ("model".equals(key)) {
                    return "[see #Model]";
                } else if ("stream".equals(key)) {
                    return "[see #Stream]";
                }
                return value;
            }
        });
    }
    
    /**
     * Determines whether or not a new concept version should be created.  
     * The result is cached in these parameters.
     * 
     * @return the indicator of whether a new version should be created. 
     */
    public boolean shouldCreateNewVersion() {
        // Same decision as the overload below, without logging.
        return shouldCreateNewVersion(null);
    }

    
    /**
     * Checks run in a fixed order: update-version with a location, missing configuration, cached
     * value, missing concept, then change-set lookup. Only the last steps cache their answer, so
     * the first two results are recomputed on every call and always return false.
     */
    public boolean shouldCreateNewVersion(PerfLog logger) {
        // a given version location is updated in place
        if (getUpdateVersion() && getVersionLocation() != null) {
            // Goes through the String setURI overload, so the registry check applies and an
            // unknown version location throws before false is returned.
            setURI(getVersionLocation());
            if (logger != null && logger.isEnabled())
                logger.log("shouldCreateNewVersion false: setUri %s", getVersionLocation());
            return false; 
        }
            
        String configUri = getConfigurationUri();
        if (configUri == null) {
            if (logger != null && logger.isEnabled())
                logger.log("shouldCreateNewVersion false: no-configuration");
            return false;
        }
        
        // The cache is read only after the configuration check, so a cached value is never
        // returned while the configuration uri is null.
        Boolean createNewVersion = (Boolean) getParameter(KEY_CACHECREATENEWVERSION);
        if(createNewVersion != null){
            if (logger != null && logger.isEnabled())
                logger.log("shouldCreateNewVersion %s: (cached boolean)",createNewVersion);
            return createNewVersion.booleanValue();
        }

        String conceptUri = getConceptUri();
        if (conceptUri == null){
            if (logger != null && logger.isEnabled())
                logger.log("shouldCreateNewVersion false: no-concept");
            return false;
        }

        IConfigurationCacheService cacheService = Activator.getInstance().getService(IConfigurationCacheService.class);
        // Only a configuration that the cache service reports as a change set leads to a version
        // lookup. Any other configuration takes the else branch.
        if(cacheService.getIsChangeSet(configUri)){
        	// this is a change-set, must determine if the version exists in the changeset
        	// get the current version uri of the concept
        	IConfigurationCacheService changeSetService = Activator.getInstance().getService(IConfigurationCacheService.class);
        	// The query parameters are prepared from this instance with init and passed to
        	// getVersion to find the concept's current version in this scope.
        	String curVersion = changeSetService.getVersion((CoreParams)init(new QueryScopeParameters()));
		    if (curVersion == null) {
		    	if (logger != null && logger.isEnabled())
		    		logger.log("shouldCreateNewVersion true: for C[%s], no-version in changeSet(%s)",CompareAndDeliverUtils.toString(conceptUri),configUri);
		    	// there is no current version on the concept
		    	setParameter(KEY_CACHECREATENEWVERSION, true);
		    	return true;
		    }

        	// A second QueryScopeParameters is prepared the same way, with the found version uri
        	// added, for the membership check.
        	QueryScopeParameters qsParams = new QueryScopeParameters();
        	init(qsParams);
        	qsParams.setVersionUri(curVersion);
        	
		    // if current version uri is not in the change-set we need to create a new one
		    createNewVersion = !changeSetService.versionExistsInChangeSet(qsParams);

		    // Caching means repeated calls skip both service lookups. If the current version V is
		    // already in the change set, versionExistsInChangeSet is true, false is cached, and
		    // the next call returns false straight from the map.
		    setParameter(KEY_CACHECREATENEWVERSION, createNewVersion);
		    if (logger != null && logger.isEnabled())
		    	logger.log("shouldCreateNewVersion %s: for C[%s] create-new if current version %s not-exist in changeSet(%s)",createNewVersion,CompareAndDeliverUtils.toString(conceptUri),curVersion,configUri);
		    return createNewVersion;
        } else {
        	if (logger != null && logger.isEnabled())
        		logger.log("shouldCreateNewVersion true: for C[%s] changeSet(%s) not found",CompareAndDeliverUtils.toString(conceptUri),configUri);
        	// A configuration that is not a change set always yields true, and that answer is
        	// cached.
        	setParameter(KEY_CACHECREATENEWVERSION, true);
        	return true;
        }
    }
    
    public StorageParams setFetchLastRevision(boolean fetchLastRevision) {
        setParameter("fetchLastRevision", fetchLastRevision);
        return this;
    }
    
    public boolean getFetchLastRevision() {
        // Defaults to false when unset.
        return getBoolean("fetchLastRevision", false);
    }

	@Override
	public StorageParams setConceptUri(String conceptUri) {
		super.setConceptUri(conceptUri);
		return this;
	}
    
	/**
	 * The revision that overrides the one specified in the URL
	 */
    public StorageParams setRevisionOverride(String revision) {
        // Stored under its own key. Setting it leaves the uri parameter and any ?revision query in
        // it unchanged.
        setParameter("revisionOverride", revision);
        return this;
    }
    
    /**
     * The revision that overrides the one specified in the URL
     */
    public String getRevisionOverride() {
        return (String) getParameter("revisionOverride");
    }
}
