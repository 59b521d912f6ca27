package com.ibm.team.jfs.resource.service.internal.util;

/**
 * Names that the storage and indexing services write into their indexes and read back: the RDF
 * predicates and types of the foundation namespace and of Dublin Core terms, the field names of
 * the text index, and the folders of an application's indexes.
 * <p>
 * The foundation names follow those that the services' SPARQL queries and clients use
 * (resourceContext, etag, resourceLocation, appId, namespace, indexer, systemIndexer,
 * IndexSpecification, index, anchor, predicate, object, objectType, onlyForType, inBaseline);
 * a resource's content type is dcterms:format and its last modifier dcterms:contributor, as the
 * queries over resources ask for them.
 */
public final class JFSConstants {

	/** The foundation namespace. */
	private static final String JAZZ_NS = "http://galbenia.net/xmlns/foundation/1.0/"; //$NON-NLS-1$
	private static final String DC_NS = "http://purl.org/dc/terms/"; //$NON-NLS-1$

	public static final String RDF_TYPE = "http://www.w3.org/1999/02/22-rdf-syntax-ns#type"; //$NON-NLS-1$

	public static final String DC_REFERENCES = DC_NS + "references"; //$NON-NLS-1$
	public static final String DC_IS_PART_OF = DC_NS + "isPartOf"; //$NON-NLS-1$
	public static final String DC_CREATOR = DC_NS + "creator"; //$NON-NLS-1$
	public static final String DC_CREATED = DC_NS + "created"; //$NON-NLS-1$
	public static final String DC_MODIFIED = DC_NS + "modified"; //$NON-NLS-1$
	public static final String DC_MODIFIED_BY = DC_NS + "contributor"; //$NON-NLS-1$
	public static final String DC_CONTENT_TYPE = DC_NS + "format"; //$NON-NLS-1$

	// resources, as the triple index keeps them
	public static final String JAZZ_RESOURCE_CONTEXT = JAZZ_NS + "resourceContext"; //$NON-NLS-1$
	public static final String JAZZ_RESOURCE_CONTEXT_ID = JAZZ_NS + "resourceContextId"; //$NON-NLS-1$
	public static final String JAZZ_RESOURCE_LOCATION = JAZZ_NS + "resourceLocation"; //$NON-NLS-1$
	public static final String JAZZ_ETAG = JAZZ_NS + "etag"; //$NON-NLS-1$
	public static final String JAZZ_APP_ID = JAZZ_NS + "appId"; //$NON-NLS-1$
	public static final String JAZZ_IN_BASELINE = JAZZ_NS + "inBaseline"; //$NON-NLS-1$
	public static final String JAZZ_STORAGE_AREA = JAZZ_NS + "storageArea"; //$NON-NLS-1$
	/** The type of a storage area. */
	public static final String JAZZ_STORAGE_AREA_UPPERCASE = JAZZ_NS + "StorageArea"; //$NON-NLS-1$

	// index specifications
	public static final String JAZZ_INDEX_SPECIFICATION = JAZZ_NS + "IndexSpecification"; //$NON-NLS-1$
	public static final String JAZZ_NAMESPACE = JAZZ_NS + "namespace"; //$NON-NLS-1$
	public static final String JAZZ_INDEX = JAZZ_NS + "index"; //$NON-NLS-1$
	public static final String JAZZ_INDEXER = JAZZ_NS + "indexer"; //$NON-NLS-1$
	public static final String JAZZ_SYSTEM_INDEXER = JAZZ_NS + "systemIndexer"; //$NON-NLS-1$
	public static final String JAZZ_ANCHOR = JAZZ_NS + "anchor"; //$NON-NLS-1$
	public static final String JAZZ_PREDICATE = JAZZ_NS + "predicate"; //$NON-NLS-1$
	public static final String JAZZ_OBJECT = JAZZ_NS + "object"; //$NON-NLS-1$
	public static final String JAZZ_OBJECT_TYPE = JAZZ_NS + "objectType"; //$NON-NLS-1$
	public static final String JAZZ_ONLY_FOR_TYPE = JAZZ_NS + "onlyForType"; //$NON-NLS-1$
	public static final String JAZZ_NAME = JAZZ_NS + "name"; //$NON-NLS-1$
	public static final String JAZZ_WEIGHT = JAZZ_NS + "weight"; //$NON-NLS-1$
	public static final String JAZZ_MATCH = JAZZ_NS + "match"; //$NON-NLS-1$
	public static final String JAZZ_DEFAULT = JAZZ_NS + "default"; //$NON-NLS-1$

	// what an index records of itself: in the triple index, statements about JAZZ_INDEX_INFO_TRIPLE
	// (also the name of the graph holding them); in the text index, a document whose
	// JAZZ_INDEX_INFO_TEXT field holds its own name, with the *_TEXT fields
	public static final String JAZZ_INDEX_INFO_TRIPLE = JAZZ_NS + "indexInfo"; //$NON-NLS-1$
	public static final String JAZZ_INDEX_INFO_TEXT = "indexInfo"; //$NON-NLS-1$
	public static final String JAZZ_INDEX_VERSION = JAZZ_NS + "indexVersion"; //$NON-NLS-1$
	public static final String JAZZ_INDEX_VERSION_TEXT = "indexVersion"; //$NON-NLS-1$
	public static final String JAZZ_INDEX_SIZE = JAZZ_NS + "indexSize"; //$NON-NLS-1$
	public static final String JAZZ_PUBLIC_URL = JAZZ_NS + "publicUrl"; //$NON-NLS-1$
	public static final String JAZZ_LAST_PROCESSED_TIMESTAMP = JAZZ_NS + "lastProcessedTimestamp"; //$NON-NLS-1$
	public static final String JAZZ_LAST_PROCESSED_TIMESTAMP_TEXT = "lastProcessedTimestamp"; //$NON-NLS-1$
	public static final String JAZZ_LAST_PROCESSED_URI = JAZZ_NS + "lastProcessedUri"; //$NON-NLS-1$
	public static final String JAZZ_LAST_PROCESSED_URI_TEXT = "lastProcessedUri"; //$NON-NLS-1$
	public static final String JAZZ_RESTORE_CONFIG_FROM = JAZZ_NS + "restoreConfigFrom"; //$NON-NLS-1$
	public static final String JAZZ_RESTORE_CONFIG_FROM_TEXT = "restoreConfigFrom"; //$NON-NLS-1$
	public static final String JAZZ_RESTORE_CONFIG_UNTIL = JAZZ_NS + "restoreConfigUntil"; //$NON-NLS-1$
	public static final String JAZZ_RESTORE_CONFIG_UNTIL_TEXT = "restoreConfigUntil"; //$NON-NLS-1$
	public static final String JAZZ_RESTORE_CONFIG_ID = JAZZ_NS + "restoreConfigId"; //$NON-NLS-1$
	public static final String JAZZ_RESTORE_CONFIG_ID_TEXT = "restoreConfigId"; //$NON-NLS-1$
	public static final String JAZZ_LAST_RESTORE_CONFIG_TIME = JAZZ_NS + "lastRestoreConfigTime"; //$NON-NLS-1$
	public static final String JAZZ_LAST_RESTORE_CONFIG_TIME_TEXT = "lastRestoreConfigTime"; //$NON-NLS-1$

	/**
	 * The folders of an application's indexes (as the triple and text index providers name
	 * them), with their kinds in {@link #INDEX_TYPES} at the same places.
	 */
	public static final String[] INDEX_LOCATION_NAMES = { "jfs-rdfindex", "jfs-rdfhistory", "jfs-textindex" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	/** The kind of each index of {@link #INDEX_LOCATION_NAMES}: 0 a triple store, 1 a text index. */
	public static final int[] INDEX_TYPES = { 0, 0, 1 };

	/**
	 * The length of the segment that a storage-relative resource URI starts with before its
	 * storage area's name: "storage/".
	 */
	public static final int STORAGE_LOCATION_SEGMENT_LENGTH = "storage/".length(); //$NON-NLS-1$

	public static final String[] EMPTY_STRING_ARRAY = new String[0];

	private JFSConstants() {
	}
}
