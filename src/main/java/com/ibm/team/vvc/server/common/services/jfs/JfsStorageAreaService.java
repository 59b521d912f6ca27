package com.ibm.team.vvc.server.common.services.jfs;

import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.UsesRequestContext;

import java.io.InputStream;

/**
 * Define an rdf dialect using a Jazz Foundation storage area's ontology prefix
 * and base uri including the query and base Uri prefixes of the storage and
 * base Uri, and allowing short names to be automatically converted to rdf's
 * q:names.
 * 
 */
public interface JfsStorageAreaService extends UsesRequestContext {

	enum HistoryMode {
		NONE("none"), SINGLE("single");

		/**
		 * The match is case-insensitive. Only "none" gives NONE; null or any other text, including
		 * unknown values, gives SINGLE.
		 */
		public static HistoryMode from(String indexRuleString) {
			if (NONE.value.equalsIgnoreCase(indexRuleString)) {
				return NONE;
			}
			return SINGLE;
		}

		private final String value;

		private HistoryMode(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	};

	enum IndexRule {
		ALL("all"), RDF("rdf"), TEXT("text"), NONE("none");

		/**
		 * The match is case-insensitive, and null or unrecognized text falls back to ALL. For
		 * example, "Text" gives TEXT and "full" gives ALL.
		 */
		public static IndexRule from(String indexRuleString) {
			if (NONE.value.equalsIgnoreCase(indexRuleString)) {
				return NONE;
			}
			if (RDF.value.equalsIgnoreCase(indexRuleString)) {
				return RDF;
			}
			if (TEXT.value.equalsIgnoreCase(indexRuleString)) {
				return TEXT;
			}
			return ALL;
		}

		private final String value;

		private IndexRule(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	};

	String getResourceNameFromStorageUri(String storageUri);

	void deleteResourcesUsingFrontingUris(String... frontingUris)
			throws ServerRuntimeException;

	boolean existsUsingStorageUri(String storageUri);

	/**
	 * Delete one or more items(s) from the Jfs Resource types and
	 * containers/folders It assumes all properties of type JfsResource are
	 * simple leaf resources that will be deleted recursively
	 */
	void deleteResources(JfsResource... jfsResources)
			throws ServerRuntimeException;

	String getFrontingUriFromResourceName(String storageName, String resourceName);

	/**
	 * The content length is a long, unlike JfsResource.getContentLength, which is an int.
	 */
	JfsResource createResource(String storageName, String resourceName,
			String securityContext, String contentType, InputStream contents,
			long contentLength) throws ServerRuntimeException;

	String getResourceNameFromFrontingUri(String frontingUri);

	String getStorageUriFromFrontingUri(String frontingUri);

	JfsStorageArea getStorageAreaFromStorageUri(String storageUri)
			throws ServerRuntimeException;

	String getFrontingUriFromStorageUri(String storageUri);

	String getStorageUriFromResourceName(String storageName, String resourceName);

	/**
	 * Checks the storage uri for the frontingUri. This uri was provided by RTC
	 * so we have to assume it is what the storage alias is using as its front
	 * side url.
	 * 
	 * @param frontingUri
	 * @return true if indeed this storage can be used to get that fronting uri
	 */
	boolean existsUsingFrontingUri(String frontingUri);

	JfsResource[] getResources(String storageName, String... resourceNames)
			throws ServerRuntimeException;

	JfsResource[] getResourcesUsingFrontingUris(String... frontingUris)
			throws ServerRuntimeException;

	/**
	 * Use the fronting uris if the storageUri has been remapped against this
	 * alias
	 * 
	 */
	JfsResource[] getResourcesUsingStorageUris(String... storageUris)
			throws ServerRuntimeException;

	void saveResources(JfsResource... jfsResources)
			throws ServerRuntimeException;

	boolean storageAreaExists(String storageAlias);

	JfsStorageArea getStorageArea(String storageAlias)
			throws ServerRuntimeException;

	/**
	 * Takes both enum values directly; strings read from a storage area can be mapped with
	 * IndexRule.from and HistoryMode.from, which never return null.
	 */
	boolean initializeStorageArea(String storageAlias,
			String storageUriToRemote, IndexRule indexRule,
			HistoryMode historyMode) throws ServerRuntimeException;

	void initializeStorageAreaMappings(String storageAlias,
			String storageUriToRemote);

	void deleteStorageArea(String storageAlias) throws ServerRuntimeException;

	boolean exists(JfsResource jfsResource);

	boolean exists(String storageName, String resourceName);

	void createResources(JfsResource... jfsResources)
			throws ServerRuntimeException;

	void deleteResources(String storageName, String... resourceNames)
			throws ServerRuntimeException;

	void deleteResourcesUsingStorageUris(String... storageUris) throws ServerRuntimeException;

}
