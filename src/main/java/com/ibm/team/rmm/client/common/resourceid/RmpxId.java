/*
 * Turns front-side URIs, storage-service URIs or id/storage-area pairs into typed RmpxId
 * subclasses, each tagged with a storageArea annotation naming where its resources live. The URI
 * factories split on slashes, take the second-to-last segment as a service or storage-area key,
 * look it up in maps built lazily by reflection over KNOWN_CLASSES, and build the matching
 * subclass through its public String constructor. The id-and-area factories fall back to OneOffId
 * when no typed class applies. Each instance holds a uri and an id, and each accessor fills its
 * field from the other on first use. Base URLs come from RmpxConfig and are cached in static
 * fields after the first non-null read.
 */
package com.ibm.team.rmm.client.common.resourceid;

import com.ibm.team.rmm.client.common.StringUtils;
import com.ibm.team.rmm.client.common.config.RmpxConfig;
import com.ibm.team.rmm.client.common.log.RmpxLog;
import com.ibm.team.rmm.client.common.util.StorageAreaUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class RmpxId {
    
    private static final RmpxLog LOG = RmpxLog.getLog(RmpxId.class);
    
    /**
     * Read at runtime by storageArea() and by both map builders; its value is the storage area
     * name that a subclass belongs to.
     */
    @Retention(RetentionPolicy.RUNTIME)
    private @interface storageArea {
        public String value();
    }
    
    /**
     * Read at runtime by indexingSyncKey(); subclasses without it get null.
     */
    @Retention(RetentionPolicy.RUNTIME)
    private @interface indexSyncKey {
        public String value();
    }
    
    /**
     * Marker type: the storage areas of classes that implement it are reported by
     * getNonVersionedStorageAreaIds.
     */
    public interface NonVersionable {
        
    };


	/**
	 * Throws InvalidParameterException for URIs outside the configured storage service URL.
	 * Returns null for null input, for an unmapped storage area or when the constructor fails. For
	 * example, a URI ending in /com.ibm.xtools.rmps.models/abc selects the class mapped to that
	 * area, and the id is taken with StringUtils.getIdFromUri.
	 */
	public static <T extends RmpxId> T fromStorageUri(String storageUri)
	{
		if (storageUri == null) return null;
		
		if (!storageUri.startsWith(getStorageServiceUrl()))
			throw new InvalidParameterException();
		
		String[] items = storageUri.split("/");
		String storageArea = items[items.length - 2];
		Class<?> clazz = getStorageAreaToClassMap().get(storageArea);
		if (clazz == null)
		{
			LOG.error("Error while mapping class to storage:" + storageArea); //$NON-NLS-1$
			return null;
		}
		String id = StringUtils.getIdFromUri(storageUri);
		try {
			@SuppressWarnings("unchecked")
			T r = (T) clazz.getConstructor(String.class).newInstance(id);
			return r;
		} catch (Exception e) {
			LOG.error(e, "Error while instantiating RmpsId:" + clazz.getName()); //$NON-NLS-1$
		}
		return null;
	}
	
	/**
	 * Unlike fromStorageUri, the prefix check is skipped when no front-side URL is configured, and
	 * the whole URI, not an extracted id, is passed to the constructor.
	 */
	public static <T extends RmpxId> T create(String frontSideUri)
	{
		if (frontSideUri == null) return null;
		
		if (getRmpsFrontSideUrl() != null && !frontSideUri.startsWith(getRmpsFrontSideUrl()))
			throw new InvalidParameterException();
		
		String[] items = frontSideUri.split("/");
		// The second-to-last segment is a service id, matched against the keys that
		// getFrontServiceToClassMap builds with StorageAreaUtil.getServiceId.
		String service = items[items.length - 2];
		Class<?> clazz = getFrontServiceToClassMap().get(service);
		if (clazz == null)
		{
			LOG.error("Error while mapping service to storage:" + service); //$NON-NLS-1$
			return null;
		}
		
		try {
			@SuppressWarnings("unchecked")
			T r =  (T) clazz.getConstructor(String.class).newInstance(frontSideUri);
			return r;
		} catch (Exception e) {
			LOG.error(e, "Error while creating RmpsId:" + clazz.getName()); //$NON-NLS-1$
		}
		return null;
	}
	
	/**
	* Returns an ID for a front-side or non-registered resource
	* @param id
	*/
	public static <T extends RmpxId> T create(String id, String storageAreaName)
	{
	    // A typed id is built only when StorageAreaUtil yields a front-side URI for the pair and
	    // the area maps to a known class. Otherwise the result is a OneOffId that reports
	    // storageAreaName as its area. A constructor failure returns null instead of falling back.
	    T result = null;
		String frontSideUri = StorageAreaUtil.getFrontSideUri(id, storageAreaName);
		if (frontSideUri != null)
		{
			Class<?> clazz = getStorageAreaToClassMap().get(storageAreaName);
			try {
				if (clazz != null) {
					@SuppressWarnings("unchecked")
					T r =  (T) clazz.getConstructor(String.class).newInstance(id);
					result =  r;
				}
			} catch (Exception e) {
				LOG.error(e, "Error while creating RmpsId:" + clazz.getName()); //$NON-NLS-1$
				return null;
			}
		}
		if (result == null)
		{
		    result = (T)new OneOffId(id, storageAreaName);
		}
		return result;
	}
	
	
    public static <T extends RmpxId> T id(String frontSideUri){
        return create(frontSideUri);
    }
    
    public static <T extends RmpxId> T id(String id, String storageAreaName){
        return create(id, storageAreaName);
    }
	
    /**
     * This method belongs to an old way of resource identification.
     * @deprecated Use {@link #id(String)} or {@link #id(String, String)} instead.
     */
    @Deprecated
	public static <T extends RmpxId> T create(String frontSideUri, String id, String storageAreaName)
	{
		// Inconsistency check with the StorageAreaMapping extension point
		// If you have a front-side URI you must declare a storageAreaMapping extension
		// to your storageArea, otherwise you cannot get the frontside URI back from the id.
		String frontSideUri2 = StorageAreaUtil.getFrontSideUri(id, storageAreaName);
		// A mismatch means exactly one of the given and derived URIs is null, or both are set and
		// differ. It is only logged, and processing goes on.
		boolean frontSideUriMismatch = (frontSideUri == null) ?
				frontSideUri2 != null :
				! frontSideUri.equals(frontSideUri2);
		if(frontSideUriMismatch)
		{
			LOG.error("Storage Area mapping for storage area " + storageAreaName +
					" does not exist. Use com.ibm.xtools.rmpx.common.storageAreaMappings" +
					" extension point to declare it.");
		}
		
	    T result = null;
		// A typed subclass is tried only when no front-side URI is given. With one, the result is
		// always a OneOffId holding the given URI.
		if (frontSideUri == null)
		{
			Class<?> clazz = getStorageAreaToClassMap().get(storageAreaName);
			try {
				if (clazz != null) {
					@SuppressWarnings("unchecked")
					T r =  (T) clazz.getConstructor(String.class).newInstance(id);
					result = r;
				}
			} catch (Exception e) {
				LOG.error(e, "Error while creating RmpsId:" + clazz.getName()); //$NON-NLS-1$
				return null;
			}
		}
		if (result == null)
		{
			result = (T) new OneOffId(frontSideUri, id, storageAreaName);
		}
		return result;
	}
	
	/**
	 * @deprecated see {@link #create(String, String, String)}
	 */
	@Deprecated
	public static <T extends RmpxId> T oneOffId(String frontSideUri, String id, String storageAreaName) {
		return create(frontSideUri, id, storageAreaName);
	}
	
	/**
	* Returns an ID for a front-side or non-registered resource
	* @param id
	* @deprecated for removal. Use {@link #create(String,String)} instead.
	*/
	@Deprecated
    public static <T extends RmpxId> T oneOffId(String id, String storageAreaName)
    {
        return id(id, storageAreaName);
    }
	
	/**
	 * Leaves id null, so id() derives it from this URI on its first call.
	 */
	protected RmpxId(String frontSideUri)
	{
		uri = frontSideUri;
	}
	
	/**
	 * With isUri true the argument may be a full URI, and only its id part is kept. The uri stays
	 * null until uri() builds it from the storage area.
	 */
	protected RmpxId(String id, boolean isUri)
	{
		this.id = (isUri)? StringUtils.getIdFromUri(id) : id;
	}
	
	public String uri()
	{
		// The result is cached only when non-null. If StorageAreaUtil returns null, the lookup
		// repeats on each call.
		if (uri == null)
		{
			uri = StorageAreaUtil.getFrontSideUri(id, storageArea());
		}
		return uri;
	}
	
	public String storageArea()
	{
		// Read from the runtime class, so the subclass's own annotation decides. OneOffId
		// overrides this method with its field.
		storageArea h = getClass().getAnnotation(storageArea.class);
		return (h == null)? null : h.value();
	}
	
	public String indexingSyncKey()
	{
		indexSyncKey h = getClass().getAnnotation(indexSyncKey.class);
		return (h == null)? null : h.value();
	}
	
	public String id()
	{
		if (id == null)
		{
			id = StringUtils.getIdFromUri(uri);
		}
		return id;
	}
	
	/**
	 * Returns null for classes without a storage area, such as BaselineId. For example, base URL
	 * S, area A and id x give S/A/x.
	 */
	public String getStorageUri()
	{
		String sa = storageArea();
		if (sa == null) return null;
		return getStorageServiceUrl() + '/' + sa + '/' + id();
	}
	
	public String toString()
	{
		// Prefers id over uri and reads the fields directly, so it never triggers lazy derivation.
		return getClass().getSimpleName() + " : " + ((id != null)? id : uri);
	}
	
	protected String uri, id;
	
	protected static String rmpsFrontSideUrl = null;
	
	/**
	 * Cached once non-null. While RmpxConfig is absent or gives null, this returns null and
	 * retries on the next call.
	 */
	protected static String getRmpsFrontSideUrl()
	{
		if (rmpsFrontSideUrl == null && RmpxConfig.instance() != null)
			rmpsFrontSideUrl = RmpxConfig.instance().getRmpsFrontSideUrl(); 

		return rmpsFrontSideUrl;
	}
	
	
	protected static String storageServiceUrl = null;
	
	protected static String getStorageServiceUrl()
	{
		if (storageServiceUrl == null && RmpxConfig.instance() != null)
			storageServiceUrl = RmpxConfig.instance().getStorageServiceUrl(); 

		return storageServiceUrl;
	}
	
	
	
	/**
	 * Carries its storage area as a field instead of an annotation, so it can stand for areas that
	 * have no registered class.
	 */
	public static class OneOffId extends RmpxId
	{
		private final String storageAreaName;

		@Deprecated
		public OneOffId(String frontSideUri, String id, String storageAreaName)
		{
			super(frontSideUri);
			this.id = id;
			this.storageAreaName = storageAreaName;
		}
		
		public OneOffId(String id, String storageAreaName)
		{
			// The front-side URI is resolved eagerly here, unlike in the typed subclasses.
			super(StorageAreaUtil.getFrontSideUri(id, storageAreaName));
			this.id = id;
			this.storageAreaName = storageAreaName;
		}
		
		public String storageArea()
		{
			return this.storageAreaName;
		}
	}
	
	@storageArea("com.ibm.xtools.rmps.models")
	public static class ModelId extends RmpxId
	{
		public ModelId(String id) { super(id, true); }
		
	}

	@storageArea("com.ibm.xtools.rmps.reviews")
	@indexSyncKey("ReviewSyncKey")
	public static class ReviewId extends RmpxId {
		public ReviewId(String id) {
			super(id, true);
		}
	}
	
	@storageArea("com.ibm.xtools.rmps.models")
	@indexSyncKey("FoldersManagerSyncKey")
	public static class FolderId extends RmpxId {
		public FolderId(String id) { super(id, true);}
	}
	
	@storageArea("com.ibm.xtools.rmps.attachments")
	public static class AttachmentId extends RmpxId {
		public AttachmentId(String id) {
			super(id, true);
		}
		
		@Override
		public String uri()
		{
			// Always builds the URI from the front-side base URL and an attachments segment. It
			// bypasses StorageAreaUtil and the cached uri field, and reads the id field directly.
			String uri = getRmpsFrontSideUrl() + '/' + "attachments" + '/' + id;
			return uri;
		}
	}
	
	@storageArea("com.ibm.xtools.rmps.index")
	public static class IndexId extends RmpxId implements NonVersionable {
		public IndexId(String id) {
			super(id, true);
		}
	}
	
	@storageArea("com.ibm.xtools.rmps.editingsessions")
	@indexSyncKey("EditingSessionServiceSyncKey")
	public static class EditingSessionId extends RmpxId implements NonVersionable {
		public EditingSessionId(String id) {
			super(id, true);
		}
	}
	
	@storageArea("com.ibm.xtools.rmps.dm-changesets")
	public static class ChangeSetId extends ConfigurationId
	{
		public ChangeSetId(String id) {
			super(id, true);
		}
	}
	
	@storageArea("com.ibm.xtools.rmps.fileUpload")
	public static class FileUploadId extends RmpxId
	{
		public FileUploadId(String id) {
			super(id, true);
		}
		
		public static FileUploadId fromViewUri(String uri) {
			// Drops the /view/ segment so the URI has the service layout that create expects. The
			// result is cast to FileUploadId, so a URI that maps to another class fails with
			// ClassCastException.
			return RmpxId.create(uri.replace("/view/", "/"));
		}
	}
	
	public static class BaselineId extends RmpxId
    {
	    /**
	     * Has no storageArea annotation, so getStorageUri returns null and neither map has an
	     * entry for it. Instances come only from fromBaselineUri.
	     */
	    private BaselineId(String baselineUri)
	    {
	        super(baselineUri);
	    }
	    
	    public static BaselineId fromBaselineUri(String baselineUri)
	    {
	        return new BaselineId(baselineUri);
	    }
    }
	
	public static abstract class ConfigurationId extends RmpxId
	{
		protected ConfigurationId(String uri) {
			super(uri);
		}
		protected ConfigurationId(String id, boolean isUri) {
			super(id, isUri);
		}
		
	}
	
	@storageArea("com.ibm.xtools.rmps.snapshots")
	public static class SnapshotId extends ConfigurationId
	{
		public SnapshotId(String id) {
			super(id, true);
		}
		
		public static SnapshotId fromSnapshotUri(String snapshotUri)
		{
		    // The URI goes through super(id, true), so only its id part is kept.
		    return new SnapshotId(snapshotUri);
		}
	}
	
	@storageArea("com.ibm.xtools.rmps.streams")
	@indexSyncKey("StreamServiceSyncPoint")
	public static class StreamId extends ConfigurationId
	{
		public StreamId(String id) {
			super(id, true);
		}
		
	}
	
	@storageArea("com.ibm.xtools.rmps.links")
	public static class LinkId extends RmpxId {
		public LinkId(String id) {
			super(id, true);
		}
	}
	
	@storageArea("com.ibm.xtools.rmps.linktypes")
	public static class LinkTypeId extends RmpxId {
		public LinkTypeId(String id) {
			super(id, true);
		}
	}
	
	@storageArea("com.ibm.xtools.rmps.queries")
	@indexSyncKey("QuerySyncKey")
    public static class QueriesId extends RmpxId {
        public QueriesId(String id) {
            super(id, true);
        }
    }
	
	@storageArea("com.ibm.xtools.rmps.importdefs")
	public static class ImportDefinitionId extends RmpxId {
		public ImportDefinitionId(String id) {
			super(id, true);
		}
	}
	
	@storageArea("com.ibm.xtools.rmps.importschedules")
	@indexSyncKey("ImportScheduleSyncKey")
	public static class ImportScheduleId extends RmpxId {
		public ImportScheduleId(String id) {
			super(id, true);
		}
	}
	
	@storageArea("com.ibm.xtools.rmps.importer")
	public static class ImportCacheId extends RmpxId {
		public ImportCacheId(String id) {
			super(id, true);
		}
	}
	
	
	// Classes whose storageArea annotations are read by reflection to build the lookup maps below.
	protected static Class<?>[] KNOWN_CLASSES = new Class[] { BaselineId.class, EditingSessionId.class, FolderId.class, 
	            IndexId.class, ModelId.class, SnapshotId.class, StreamId.class, 
	            LinkId.class, LinkTypeId.class, ChangeSetId.class, ReviewId.class, FileUploadId.class, 
	            AttachmentId.class, ImportDefinitionId.class, ImportScheduleId.class, QueriesId.class, ImportCacheId.class };
	 
	
	/**
	 * Keyed by service id from StorageAreaUtil; storage areas that have no service id are left
	 * out.
	 */
	protected static Map<String, Class<?>> frontServiceToClassMap = null;
	
	/**
	 * Synchronized so that concurrent first callers build and publish the map only once.
	 */
	protected synchronized static Map<String, Class<?>> getFrontServiceToClassMap() {
		if(frontServiceToClassMap == null) {
			frontServiceToClassMap = new HashMap<String, Class<?>>();
			for(Class<?> clazz : KNOWN_CLASSES) {
				storageArea storageArea = clazz.getAnnotation(storageArea.class);
				if(storageArea != null) {
					String storageAreaName = storageArea.value();
					String servince = StorageAreaUtil.getServiceId(storageAreaName);
					if(servince != null)
						frontServiceToClassMap.put(servince, clazz);
				}
			}
		}
		
		return frontServiceToClassMap;
	}
	
	protected static Map<String, Class<?>> storageAreaToClassMap = null;
	
	protected synchronized static Map<String, Class<?>> getStorageAreaToClassMap() {
		if(storageAreaToClassMap == null) {
			storageAreaToClassMap = new HashMap<String, Class<?>>();
			for(Class<?> clazz : KNOWN_CLASSES) {
				storageArea storageArea = clazz.getAnnotation(storageArea.class);
				if(storageArea != null) {
					String storageAreaName = storageArea.value();
					// FolderId and ModelId share the models area, and ModelId comes later in
					// KNOWN_CLASSES, so its put wins and lookups for that area yield ModelId.
					storageAreaToClassMap.put(storageAreaName, clazz);
				}
			}
		}
		
		return storageAreaToClassMap;
	}
	
	
	private static Set<String> nonVersionedStorageAreas = null;
	/**
	 * Names are lowercased, so callers must compare lowercased area names. With the current
	 * KNOWN_CLASSES this gives the index and editing-session areas.
	 */
	public static Set<String> getNonVersionedStorageAreaIds() {
		if(nonVersionedStorageAreas == null) {
			nonVersionedStorageAreas = new HashSet<String>();
			
			Map<String, Class<?>> map = getStorageAreaToClassMap();
			for(Map.Entry<String, Class<?>> entry : map.entrySet()) {
				if(NonVersionable.class.isAssignableFrom(entry.getValue())) {
					nonVersionedStorageAreas.add(entry.getKey().toLowerCase());
				}
			}
		}
		
		return nonVersionedStorageAreas;
	}


}
