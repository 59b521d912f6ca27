/*
 * Builds the JSON resource version list for a configuration: each versioned mapping gets a display
 * name and, for a workspace that has a parent, a delta type measured against its base and its
 * parent workspace. Display names are resolved in three stages. First, one batch POST goes to each
 * application's callback service. Next, each remaining entry tries its compact rendering. Last,
 * the entry falls back to the RDF content of its version. Configuration lineage is read inside
 * MetadataModelManager.readAccess. The request-scoped RequestContext supplies the services, the
 * HTTP client, the request and the response. Smaller helpers derive callback URIs from the request
 * query, write user info, and clear OAuth cookies on logout.
 */
package com.ibm.team.vvc.server.core.services.internal;

import com.google.common.collect.Iterables;
import com.ibm.team.jfs.app.http.util.CookieUtil;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.app.resource.entity.JSONEntity;
import com.ibm.team.jfs.app.util.oauth.OAuthCookieNames;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.vvc.server.common.services.ConfigService;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.jfs.JfsHttpService;
import com.ibm.team.vvc.server.common.services.jfs.JfsUser;
import com.ibm.team.vvc.server.common.util.ConverterUtil;
import com.ibm.team.vvc.server.common.util.HttpUtils;
import com.ibm.team.vvc.server.common.util.ServerLog;
import com.ibm.team.vvc.server.core.bundle.Messages;
import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.metadata.MetadataModel;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;
import com.ibm.team.vvc.server.core.services.explorerViewpoints.ExplorerUtils;
import com.ibm.team.vvc.server.core.services.internal.compare.CompareBase;
import com.ibm.team.vvc.server.core.services.internal.compare.ConflictType;
import com.ibm.team.vvc.server.core.services.internal.compare.DeltaType;
import com.ibm.team.vvc.shared.common.util.UrlUtils;
import com.ibm.team.vvc.shared.core.models.ChangeSet;
import com.ibm.team.vvc.shared.core.models.Mapping;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;

public class RepositoryService {

	protected final ServerLog LOG = ServerLog.getLog(getClass());

	/**
	 * Response header through which clearCookies tells the client which logout service URL to
	 * call.
	 */
	private static final String JFS_LOGOUT_URL_HEADER = "X-rmps-logout-url"; //$NON-NLS-1$

	//xml predefined entities
	private static final String XML_ESCAPE_STRINGS[] = { "&amp;", "&", "&lt;", "<", "&gt;", ">", "&quot;", "\"", "&apos;", "'" };  //$NON-NLS-1$//$NON-NLS-2$

	/**
	 * Request-scoped context used by every instance method for services, the HTTP client, the
	 * incoming request and the outgoing response.
	 */
	private final RequestContext context;

	public RepositoryService(RequestContext context) {
		this.context = context;
	}
	
	/**
	 * For a workspace (mutable), the previous configuration is the snapshot it was appended under,
	 * or its parent when there is none. For a snapshot, it is the sibling snapshot created just
	 * before it in the parent workspace, or its parent snapshot when it has no parent workspace.
	 */
	private Conf getPreviousConfiguration(MetadataModel metadataModel, final Conf conf) {
		if (conf.mutable) {
			Conf previousConf = ExplorerUtils.getParentSnapshot(metadataModel, conf); // get the snapshot under which this workspace was appended
			if (previousConf == null) {
				// the initial snapshot in a workspace
				previousConf = ExplorerUtils.getParent(conf.getUri());
			}
			return previousConf;
		}
		
		// this is a snapshot
		final Conf parentWorkspace = ExplorerUtils.getParent(conf.getUri()); // the workspace under which this snapshot was created
		if (parentWorkspace != null) {
			// if the first snapshot, initial snapshot can not be a workspace
			final Iterable<Conf> snapshots = Iterables.filter(ExplorerUtils.getChildren(parentWorkspace), ExplorerUtils.IsSnapshot);
			Conf previous = null;
			// Walks the parent's snapshot children in the order getChildren returns them and
			// remembers the last one seen before conf. When conf is reached, that remembered
			// snapshot is the answer. If conf comes first, the answer is its parent snapshot
			// instead. If conf never appears among the children, the loop ends and null is
			// returned.
			for (Conf snapshot: snapshots) {
				if (!conf.getUri().equals(snapshot.getUri())) {
					previous = snapshot;
				} else {
					if (previous == null) {
						previous = ExplorerUtils.getParentSnapshot(metadataModel, conf);
					}
					return previous;
				}
			}
		} else {
			// if there is no parent, then the snapshot was created directly over the stream
			return ExplorerUtils.getParentSnapshot(metadataModel, conf);
		}
		return null;
	}

	public String getPreviousConfigurationUri(final String configUri) {
		// Runs inside the metadata model's read access, so both the conf lookup and the lineage
		// walk use the same model. Returns null when the URI is unknown or has no previous
		// configuration.
		return (String) MetadataModelManager.readAccess(new MetadataModelManager.Accessor() {

			@Override
			public String access(MetadataModel metadataModel) {
				final Conf conf = metadataModel.getConf(configUri);
				if (conf != null) {
					final Conf previous = getPreviousConfiguration(metadataModel, conf);
					if (previous != null) {
						return previous.getUri();
					}
				}
				return null;
			}
			
		});
	}

	public String getResourceVersionList(String configUri) {
		// Changeset URIs are resolved to mappings by getResourceMappings before the list is built.
		List<Mapping> mappings = getResourceMappings(configUri);
		return getResourceVersionList(configUri, mappings);
	}

	/**
	 * Returns a JSON array string of {concept, version, displayName, deltaType} objects. Mappings
	 * without a version are left out. Display names come first from batch callbacks, then from
	 * per-resource rendering. Delta types are added only when configUri is a workspace with no
	 * base whose parent snapshot and parent workspace are both known.
	 */
	public String getResourceVersionList(String configUri, List<Mapping> mappings) {
		JSONArray mappingArray = new JSONArray();
		Map<String, JSONArray> appUriToMappings = new HashMap<String, JSONArray>();
		DependencyResourceService depService = (DependencyResourceService) RequestContext.SYSTEM_CONTEXT.getService(DependencyResourceService.class);
		if (mappings != null && !mappings.isEmpty()) {
			for (Mapping m : mappings) {
				String version = m.getVersion();
				if (version != null) {
					JSONObject mapping = new JSONObject();
					mapping.put("concept", m.getConcept());//$NON-NLS-1$
					mapping.put("version", version);//$NON-NLS-1$
					mappingArray.add(mapping);
					// Dependency concepts get a fixed display name and are not grouped by
					// application. They are never sent to a callback, and compact rendering skips
					// them because displayName is already set.
					if (depService.isDependencyConceptUri(m.getConcept())) {
						mapping.put("displayName", Messages.CompareItem_dependencies); //$NON-NLS-1$
						continue;
					}
					// The same JSONObject is placed both in mappingArray and in its application
					// group. Once the batch call resolves it, it is removed from mappingArray, and
					// the batch result text in jsonData becomes its only copy.
					String appUri = getCommonPrefix(m.getConcept(), version);
					if (appUri != null) {
						JSONArray list = appUriToMappings.get(appUri);
						if (list == null) {
							list = new JSONArray();
							appUriToMappings.put(appUri, list);
						}
						list.add(mapping);
					}
				}
			}
		}
		StringBuffer jsonData = null;
		// The batch step must run first. It removes the entries it resolved, so the per-entry HTTP
		// lookups in the compact-rendering step only run for the rest.
		jsonData = getDisplayNameInBatchMode(configUri, mappingArray, appUriToMappings);
		addDisplayNameUsingCompactRendering(configUri, mappingArray);
		List<String> baseMappingUris = null;
		List<String> parentMappingUris = null;
		String[] parentUris = getWorkspaceParentUris(configUri);
		if (parentUris != null) {
			String parentSnapshotUri = parentUris[0];
			String parentWorkspaceUri = parentUris[1];
			// Both parent URIs are needed. Otherwise the base and parent lists stay null and no
			// delta types are added.
			if (parentSnapshotUri != null && parentWorkspaceUri != null) {			
				ConfigurationResourceService configService = (ConfigurationResourceService) context.getService(ConfigurationResourceService.class);				
				// Base mappings from CompareBase are preferred. When it returns null, the parent
				// snapshot's selected mappings serve as the base.
				baseMappingUris = new CompareBase(context).getBaseMappings(configUri);
				if (baseMappingUris == null) {
					baseMappingUris = configService.getSelects(parentSnapshotUri);
				}
				parentMappingUris = configService.getSelects(parentWorkspaceUri);
			}
		}
		if (baseMappingUris != null && parentMappingUris != null) {
			Map<String, Mapping> conceptToBaseMapping = createMap(baseMappingUris);
			Map<String, Mapping> conceptToParentMapping = createMap(parentMappingUris);
			// Batch-resolved entries are parsed back into mappingArray so they get delta types
			// too. In this branch the merged array is the whole result.
			if (jsonData != null && jsonData.length() > 0) {
				ByteArrayInputStream bais = new ByteArrayInputStream(jsonData.toString().getBytes());
				Object json = ConverterUtil.toJson(bais);
				if (json instanceof JSONArray) {
					mappingArray.addAll((JSONArray) json);
				}
			}			
			final String DELTA_TYPE = "deltaType"; //$NON-NLS-1$
			final String CONFLICT = ConflictType.CHANGE_CHANGE_CONFLICT_LITERAL.getName();
			Iterator<?> iterator = mappingArray.iterator();
			while (iterator.hasNext()) {
				JSONObject m = (JSONObject) iterator.next();
				String concept = (String) m.get("concept"); //$NON-NLS-1$
				String version = (String) m.get("version"); //$NON-NLS-1$				
				if (version == null) {
					continue;
				}
				Mapping baseMapping = conceptToBaseMapping.get(concept);
				Mapping parentMapping = conceptToParentMapping.get(concept);
				boolean outgoingChanged = false;
				// A concept that is absent from the base is an addition unless the parent already
				// selects the same version. Example: current v2 with parent v2 gets no deltaType,
				// while parent v1 or no parent entry gives ADD.
				if (baseMapping == null) {
					if (parentMapping == null || !version.equals(parentMapping.getVersion())) {
						m.put(DELTA_TYPE, DeltaType.ADD_DELTA_LITERAL.getName());
					}
				} else {
					if (!version.equals(baseMapping.getVersion())) {
						outgoingChanged = true;
						m.put(DELTA_TYPE, DeltaType.CHANGE_DELTA_LITERAL.getName());
					}					
				}
				// When base and parent disagree, the parent has moved on. Example: base v1, parent
				// v2, current v1 gives other-contributor change, while current v3 (already marked
				// CHANGE) becomes a conflict. When base equals parent, the earlier marking stands.
				if (parentMapping != null && baseMapping != null) {
					String v1 = baseMapping.getVersion();
					String v2 = parentMapping.getVersion();
					if (v1.equals(v2)) {
						continue;
					}
					if (outgoingChanged) {
						// both modified the same resource
						m.put(DELTA_TYPE, CONFLICT);
					} else {
						// the resources was changed by a different contributor the parent workspace
						m.put(DELTA_TYPE, DeltaType.OTHER_CONTRIBUTOR_CHANGE_DELTA_LITERAL.getName());
					}
				} else if (parentMapping == null && baseMapping != null) {
					// The parent no longer selects this concept. If the version is unchanged from
					// the base, the parent deleted it. If it was also changed here, it is a
					// delete/modify conflict.
					if (version.equals(baseMapping.getVersion())) { // not outgoing change
						m.put(DELTA_TYPE, DeltaType.DELETE_DELTA_LITERAL.getName());
					} else {
						// deleted by the parent, modified by you 
						m.put(DELTA_TYPE, CONFLICT);
					}
				} 
			}
			return mappingArray.toString();
		}
		// Splices two JSON array texts without parsing them. Example: jsonData "[{a}]" and
		// mappingArray "[{b}]" give "[{a},{b}]", because the last ']' becomes ',' and the second
		// array is appended without its '['.
		if (jsonData != null && jsonData.length() != 0) {
			if (!mappingArray.isEmpty()) {
				int closeBracketIndex = jsonData.lastIndexOf("]");
				// When jsonData is just "[" plus whitespace before its ']', a comma would yield
				// "[,{b}]". The bracket is blanked instead, giving "[ {b}]".
				if (jsonData.substring(0, closeBracketIndex).trim().length() > 1) {
					jsonData.setCharAt(closeBracketIndex, ',');
				}
				else {
					jsonData.setCharAt(closeBracketIndex, ' ');
				}
				String s = mappingArray.toString();
				jsonData.append(s, 1, s.length());
			}
			return jsonData.toString();
		}
		return mappingArray.toString();
	}

	/**
	 * Returns [parent snapshot URI, parent workspace URI] only for a workspace with no base.
	 * Either element may be null. Returns null for snapshots, for workspaces with a base, and for
	 * unknown URIs.
	 */
	private String[] getWorkspaceParentUris(final String configUri) {
		return (String[]) MetadataModelManager.readAccess(new MetadataModelManager.Accessor() {

			@Override
			public String[] access(MetadataModel metadataModel) {
				final Conf conf = metadataModel.getConf(configUri);
				if (conf != null && conf.mutable && conf.base == null) {
					// return Uri of last snapshot in parent workspace
					// and parent workspace
					String[] parentUris = new String[2];
					parentUris[0] = ExplorerUtils.getParentSnapshotUri(metadataModel, conf);
					Conf parent = ExplorerUtils.getParent(conf.getUri());
					parentUris[1] = parent == null ? null : parent.getUri();
					return parentUris;
				}
				return null;
			}

		});

	}

	/**
	 * Loads mappings by URI and indexes the versioned ones by concept. When a concept repeats, the
	 * later mapping wins. An empty input returns an immutable empty map without calling
	 * MappingService.
	 */
	private Map<String, Mapping> createMap(List<String> mappingUris) {
		if (mappingUris.isEmpty()) {
			return Collections.emptyMap();
		}
		Map<String, Mapping> conceptToMapping = new HashMap<String, Mapping>();
		String[] uriArray = new String[mappingUris.size()];
		mappingUris.toArray(uriArray);
		List<Mapping> baseMappings = ((MappingService) context.getService(MappingService.class)).get(uriArray);
		for (Mapping m : baseMappings) {
			if (m.getVersion() != null) {
				conceptToMapping.put(m.getConcept(), m);
			}
		}
		return conceptToMapping;
	}

	/**
	 * Posts {configurationUri, mappings} to each application's callback, one request per
	 * application prefix. The JSON array replies are concatenated into one array text, and every
	 * entry whose version appears in a reply is removed from mappingArray. Applications whose
	 * callback URI cannot be built are skipped.
	 */
	private StringBuffer getDisplayNameInBatchMode(String configurationUri, JSONArray mappingArray, Map<String, JSONArray> appUriToMappings) {
		StringBuffer sb = new StringBuffer();

		for (String appUri : appUriToMappings.keySet()) {
			JSONArray array = appUriToMappings.get(appUri);
			JSONObject json = new JSONObject();
			String nameProvider = getCallBackUri(appUri);
			if (nameProvider == null) {
				continue;
			}
			nameProvider = UrlUtils.appendParamToUrl(nameProvider, "operation", "GetVisibleResources", false);  //$NON-NLS-1$//$NON-NLS-2$
			json.put("configurationUri", configurationUri);  //$NON-NLS-1$
			json.put("mappings", array);  //$NON-NLS-1$
			String result = sendHttpPost(json.toString(), nameProvider);
			if (result != null) {
				result = result.trim();
				// Joins array replies into one array: with sb "[{a}]" and result "[{b}]", the
				// trailing ']' becomes ',' and "{b}]" is appended, giving "[{a},{b}]".
				if (result.startsWith("[") && result.endsWith("]")) { //$NON-NLS-1$//$NON-NLS-2$
					if (sb.length() == 0) {
						sb.append(result);
					} else {
						sb.setCharAt(sb.length() - 1, ',');
						sb.append(result, 1, result.length());
					}
				}
				// remove visible uris from the mapping array as it's display names have been resolved
				ByteArrayInputStream bais = new ByteArrayInputStream(result.toString().getBytes());
				// The reply is parsed even when it failed the bracket check above. Only object
				// entries that carry a version count as resolved.
				JSONArray resultJsonArray = (JSONArray) ConverterUtil.toJson(bais);

				// get all the version uris in an array
				Set<String> resultVersions = new HashSet<String>();
				for (Object jsonResult : resultJsonArray) {
					if (jsonResult instanceof JSONObject) {
						String version = (String) ((JSONObject) jsonResult).get("version");//$NON-NLS-1$
						if (version != null) {
							resultVersions.add(version);
						}
					}
				}

				// remove entry from mapping array for which display names have now been resolved
				Iterator<?> iterator = mappingArray.iterator();
				// Removes by version, not by object identity, so any entry in mappingArray with a
				// resolved version is dropped, including one from another application group.
				while (iterator.hasNext()) {
					Object mapping = iterator.next();
					if (mapping instanceof JSONObject) {
						String version = (String) ((JSONObject) mapping).get("version");//$NON-NLS-1$
						if ((version != null) && resultVersions.contains(version)) {
							iterator.remove();
						}
					}
				}
			}
		}
		return sb;
	}

	/**
	 * Resolves the remaining entries one HTTP call at a time, first from the compact rendering and
	 * then from the version content. Entries are grouped by a URI-derived key. After three
	 * consecutive failures in a group, its remaining entries are skipped without requests. Results
	 * are written into mappingArray in place.
	 */
	private void addDisplayNameUsingCompactRendering(String configurationUri, JSONArray mappingArray) {
		Map<String, List<String>> appUriToFailedResourcesMap = new HashMap<String, List<String>>();
		String groupKey = null;
		String displayName = null;
		for (Object m : mappingArray) {
			JSONObject mapping = (JSONObject) m;
			String uri = (String) mapping.get("concept");
			String version = (String) mapping.get("version");
			displayName = (String) mapping.get("displayName");
			if (displayName != null) {
				// already has been resolved
				continue;
			}
			String prefix = getCommonPrefix(uri, version);
			if (prefix == null) {
				continue;
			}
			// The group key is recomputed only when the URI leaves the current group, so
			// consecutive URIs under the same key share one failure list.
			if (groupKey == null || !uri.startsWith(groupKey)) {
				groupKey = createGroupKey(uri, prefix);
			}
			// The failure list counts consecutive failures for the group. A success clears it, so
			// only an unbroken run of three stops further lookups.
			List<String> failedUris = appUriToFailedResourcesMap.get(groupKey);
			if (failedUris == null) {
				failedUris = new ArrayList<String>();
				appUriToFailedResourcesMap.put(groupKey, failedUris);
			} else if (failedUris.size() >= 3) {
				// already 3 failures for this group
				continue;
			}
			// Builds "<prefix>rendering?resourceUri=<uri>&context=<configurationUri>", with both
			// values appended as they are.
			String link = new StringBuilder(prefix).append("rendering?resourceUri=").append(uri).append("&context=").append(configurationUri).toString();//$NON-NLS-1$//$NON-NLS-2$			
			displayName = getDisplayNameFromCompactRendering(link);
			if (displayName == null) { // fallback to content
				displayName = getDisplayNameFromContent(version);
			}
			if (displayName != null) { // resolved
				mapping.put("displayName", displayName);//$NON-NLS-1$
				failedUris.clear();
			} else {
				failedUris.add(uri);
			}
		}
	}

	private String createGroupKey(String uri, String prefix) {
		int slashIndex = uri.lastIndexOf('/');
		if (slashIndex > prefix.length()) {
			int previousSlashIndex = uri.lastIndexOf('/', slashIndex - 1);
			if (previousSlashIndex > prefix.length()) {
				return uri.substring(0, previousSlashIndex); // <prefix>/<app>/<contentname>
			} else {
				return uri.substring(0, slashIndex); // <prefix>/<app>
			}
		}
		return prefix; // <prefix>/
	}

	private static String getPrefixSymbol(String xmlData, String prefix) {
		String key = new StringBuilder("=\"").append(prefix).append("\"").toString();//$NON-NLS-1$//$NON-NLS-2$
		int end = xmlData.indexOf(key);
		if (end != -1) {
			key = "xmlns:"; //$NON-NLS-1$
			int start = xmlData.lastIndexOf(key, end);
			if (start != -1) {
				start += key.length();
				return new StringBuilder(xmlData.substring(start, end)).append(':').toString();
			}
		}
		return prefix;
	}

	/**
	 * Returns the text between the start tag and the single end tag of namespace:fieldName. It
	 * returns null when the end tag is missing or appears more than once.
	 */
	private static String getRdfUniqueFieldValue(String xmlData, String namespace, String fieldName) {
		// <dcterms:title><title></dcterms:title> => return title
		// or <rdfs:label><title></rdfs:label> => return title
		String tagName = new StringBuilder(getPrefixSymbol(xmlData, namespace)).append(fieldName).toString();
		String endTag = new StringBuilder("</").append(tagName).append(">").toString();//$NON-NLS-1$ //$NON-NLS-2$
		int endTagIndex = xmlData.indexOf(endTag);
		if (endTagIndex != -1) {
			int second = xmlData.indexOf(endTag, endTagIndex + endTag.length());
			if (second != -1){
				// the field occurs more than once, so the value is ambiguous; ignore it
				return null;
			}
			// The value starts after the last '>' before the end tag, which is the end of the
			// element's start tag when the content has no '>' of its own.
			int start = xmlData.lastIndexOf('>', endTagIndex);
			if (start != -1) {
				String value = xmlData.substring(start + 1, endTagIndex);
				int escapeIndex = 0;
				// XML_ESCAPE_STRINGS holds pairs of entity and character, replaced pair by pair in
				// array order. The loop stops early once no '&' is left in the value.
				while (escapeIndex < XML_ESCAPE_STRINGS.length) {
					if (value.indexOf('&') != -1) {
						value = value.replace(XML_ESCAPE_STRINGS[escapeIndex], XML_ESCAPE_STRINGS[escapeIndex + 1]);
					} else {
						break;
					}
					escapeIndex += 2;
				}

				try {
					// Re-reads the characters as ISO-8859-1 bytes and decodes them as UTF-8. This
					// turns UTF-8 text that was decoded byte-per-char back into the intended
					// characters. Both charsets are guaranteed by the Java platform.
					value = new String(value.getBytes("ISO-8859-1"), "UTF-8");//$NON-NLS-1$//$NON-NLS-2$
				} catch (UnsupportedEncodingException e) {
					// ignore it
				}
				return value;
			}
		}
		return null;
	}

	/**
	 * Fetches the compact rendering and reads its unique dcterms title. Any failure yields null,
	 * and the response is always released.
	 */
	private String getDisplayNameFromCompactRendering(String compactRenderingUri) {
		String displayName = null;
		HttpResponse response = null;
		try {
			response = context.getHttpService().getResource(compactRenderingUri, "application/x-jazz-compact-rendering", null, null);//$NON-NLS-1$
			String xmlData = ConverterUtil.toString(response);
			displayName = getRdfUniqueFieldValue(xmlData, "http://purl.org/dc/terms/", "title");//$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			displayName = null;
		} finally {
			if (response != null) {
				context.getHttpService().cleanup(response);
			}
		}
		return displayName;
	}

	/**
	 * Fetches the version resource as RDF/XML and takes its unique dcterms title, falling back to
	 * rdfs label. Any failure yields null, and the response is always released.
	 */
	private String getDisplayNameFromContent(String versionUri) {
		String displayName = null;
		HttpResponse response = null;
		try {
			response = context.getHttpService().getResource(versionUri, "application/rdf+xml", null, null);//$NON-NLS-1$
			String xmlData = ConverterUtil.toString(response);
			if (xmlData != null) {
				displayName = getRdfUniqueFieldValue(xmlData, "http://purl.org/dc/terms/", "title");//$NON-NLS-1$ //$NON-NLS-2$
				if (displayName == null) {
					displayName = getRdfUniqueFieldValue(xmlData, "http://www.w3.org/2000/01/rdf-schema#", "label");//$NON-NLS-1$ //$NON-NLS-2$
				}
			}			
		} catch (Exception e) {
			displayName = null;
		} finally {
			if (response != null) {
				context.getHttpService().cleanup(response);
			}
		}
		return displayName;
	}

	private boolean confExists(String configUri) {
		if (MetadataModelManager.getConf(configUri) == null) {
			return false;
		}
		return true;
	}

	/**
	 * A URI under the changeset service's fronting URI is first mapped to its configuration. A
	 * changeset with no configuration returns the mappings of its changes directly. Otherwise the
	 * result is the configuration's selected mappings, or an empty list when the configuration is
	 * unknown or selects nothing.
	 */
	public List<Mapping> getResourceMappings(String configUri) {
		ChangesetService changesetService = (ChangesetService) context.getService(ChangesetService.class);
		if (configUri.startsWith(changesetService.getFrontingUri())) { // give it a changeset uri
			String uri = changesetService.getConfUriFromChangeset(configUri);
			if (uri == null) {
				ChangeSet changeSet = ((ChangesetService) context.getService(ChangesetService.class)).load(configUri);
				List<String> changes = changeSet.getChanges();
				return ((MappingService) context.getService(MappingService.class)).get(changes.toArray(new String[changes.size()]));
			}
			configUri = uri;
		}
		if (!confExists(configUri)) { // Conf does not exist, but try to print a resource version list
			return Collections.emptyList();
		}
		List<String> selects = ((ConfigurationResourceService) context.getService(ConfigurationResourceService.class)).getSelects(configUri);
		if (selects == null || selects.isEmpty()) {
			return Collections.emptyList();
		}
		List<Mapping> mappings = new ArrayList<Mapping>(selects.size());
		List<String> mappingUris = new ArrayList<String>(selects.size());
		for (String select : selects) {
			// Selects starting with "http" are mapping URIs loaded through MappingService. Any
			// other select becomes a synthetic mapping whose concept, version and URI are all that
			// string. The synthetic mappings come first in the returned list.
			if (select.startsWith("http")) { // $NON-NLS-N$
				mappingUris.add(select);
			} else { // changeset interceptor returns a changeSet uri
				Mapping mapping = new Mapping();
				mapping.setConcept(select);
				mapping.setVersion(select);
				mapping.setUri(select);
				mappings.add(mapping);
			}
		}
		addResourceMappings(mappings, mappingUris);
		return mappings;
	}

	/**
	 * Appends the mappings loaded for the given URIs after those already in the list.
	 */
	private void addResourceMappings(List<Mapping> mappings, List<String> uris) {
		List<Mapping> additionalMappings = ((MappingService) context.getService(MappingService.class)).get(uris);
		for (Mapping m : additionalMappings) {
			mappings.add(m);
		}
	}

	/**
	 * URL-decodes a non-null URI and passes null through unchanged.
	 */
	private static String decodeUri(String uri) {
		if (uri != null) {
			return UriUtil.decode(uri);
		}
		return uri;
	}

	public String getClientInterfaceUri() {
		String uri = context.getRequest().getRequestLine().getUri();
		// get the client interface uri, which the client sends as a request parameter
		String key = "clientInterface="; //$NON-NLS-1$
		int start = uri.indexOf('?');
		if (start != -1) {
			uri = uri.substring(start + 1);
			String[] segments = uri.split("&"); //$NON-NLS-1$
			for (int i = 0; i < segments.length; i++) {
				String value = segments[i];
				if (value.startsWith(key)) {
					String link;
					int end = value.indexOf('#');
					if (end == -1) {
						link = value.substring(key.length());
					} else {
						link = value.substring(key.length(), end);
					}
					return decodeUri(link);
				}
			}
			return null;
		}
		return null;
	}

	public String createCallBackUri(String operation) {
		String uri = getClientInterfaceUri();
		if (uri == null) {
			return null;
		}
		String questionMark = "?"; //$NON-NLS-1$
		int questionMarkIndex = uri.indexOf(questionMark);
		if (questionMarkIndex == -1) {
			uri = new StringBuilder(uri).append(questionMark).toString();
		}
		if (!uri.endsWith(questionMark)) {
			uri = new StringBuilder(uri).append('&').toString();
		}
		uri = new StringBuilder(uri).append("operation=").append(operation).toString(); //$NON-NLS-1$
		return uri;
	}

	/**
	 * POSTs the text as application/json and returns the response body as a string. Returns null
	 * when either argument is null or any exception is thrown.
	 */
	public String sendHttpPost(String postData, String uri) {
		if (uri == null || postData == null) {
			return null;
		}
		JfsHttpService service = context.getHttpService();
		HttpResponse response = null;
		try {
			String location = uri;
			String name = "*";
			HttpEntity entity = HttpUtils.createStringEntity(postData);
			response = service.postResource(location, name, null, entity, "application/json", null, null); //$NON-NLS-1$
			return ConverterUtil.toString(response);
		} catch (Exception e) {
			return null;
		} finally {
			// The response is released in every path, including the exception path.
			service.cleanup(response);
		}
	}

	/**
	 * The literal "currentUser" selects the logged-in user, and any other value is looked up as a
	 * user URI. The user's name, id, email, photo and URI are written as the JSON response entity.
	 * An IOException while building the entity is rethrown unchecked.
	 */
	public void getUserInfo(String userUri) {
		JfsUser user;
		// currentUser url_ is a special uri that refers to the logged in user
		// if this is set we look at the current user info in the session context
		// otherwise we look up the username based on the user uri supplied
		if ("currentUser".equals(userUri)) { //$NON-NLS-1$
			user = context.getUserService().getCurrentUser();
		} else {
			user = context.getUserService().getUser(userUri);
		}
		JSONObject userInfo = new JSONObject();
		userInfo.put("name", user.getUsername()); //$NON-NLS-1$
		userInfo.put("id", user.getUserId()); //$NON-NLS-1$
		userInfo.put("email", user.getUserMBox()); //$NON-NLS-1$
		userInfo.put("photoUri", user.getUserImg()); //$NON-NLS-1$
		userInfo.put("uri", user.getUserUri()); //$NON-NLS-1$
		try {
			context.getResponse().setEntity(JSONEntity.createJSONEntity(userInfo));
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
    /**
     * When the request carries an OAuth access token, its token and secret cookies are overwritten
     * as empty. In every case the response gets the logout service URL header and status 200.
     */
    public final void clearCookies() {
        HttpRequest                request  = context.getRequest();
        HttpResponse               response = context.getResponse();
        ConfigService  config   = context.getConfigService();
        if (OAuthHelper.hasAccessToken(request)) {
            OAuthCookieNames cookies = HttpUtils.getOAuthCookieNames(request, response, config);
            // An expiry at the epoch is in the past, so clients discard the overwritten cookies.
            Date             expiry  = new Date(0);
            String           path    = cookies.getCookiePath();
            CookieUtil.setCookieHeader(response, OAuthHelper.JAF_ACCESS_TOKEN,        null, path, expiry);
            CookieUtil.setCookieHeader(response, OAuthHelper.JAF_ACCESS_TOKEN_SECRET, null, path, expiry);
        }
        
        // tell the client which JTS url to call to log out
        String jazzUrl = UrlUtils.appendSegmentToUrl(config.getJtsUrl(), "service/com.ibm.team.repository.service.internal.ILogoutRestService"); //$NON-NLS-1$
        response.addHeader(JFS_LOGOUT_URL_HEADER, jazzUrl);
        response.setStatusLine(HttpVersion.HTTP_1_1, 200);
    }

	/**
	 * Groups mappings by application prefix, using the concept as the version when the version is
	 * null, and returns the prefix shared by the most mappings. Returns null for an empty list or
	 * when no mapping yields a prefix.
	 */
	public static String findCommonPrefix(List<Mapping> mappings) {
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		for (Mapping mapping : mappings) {
			String concept = mapping.getConcept();
			if (concept == null) {
				continue;
			}
			String version = mapping.getVersion();
			if (version == null) {
				version = concept;
			}
			String prefix = getCommonPrefix(concept, version);
			if (prefix == null) {
				continue;
			}
			List<String> list = map.get(prefix);
			if (list == null) {
				list = new ArrayList<String>();
				map.put(prefix, list);
			}
			list.add(version);
		}
		// Only a strictly larger count replaces the current best, so on a tie the key met first in
		// HashMap iteration order wins.
		int max = 0;
		String prefix = null;
		for (String key : map.keySet()) {
			List<String> list = map.get(key);
			if (list != null && list.size() > max) {
				max = list.size();
				prefix = key;
			}
		}
		return prefix;
	}

	public static String getCommonPrefix(String concept, String version) {
		if (concept == null || version == null) {
			return null;
		}
		int i = concept.indexOf("://"); //$NON-NLS-1$
		if (i != -1) {
			// The search starts four characters after the "://" index, past the scheme separator
			// and one host character, so the slash found ends the host.
			i = concept.indexOf('/', i + 4);
			if (i != -1) {
				i = concept.indexOf('/', i + 1);
				if (i != -1) {
					String prefix = concept.substring(0, i + 1);
					if (version.startsWith(prefix)) {
						return prefix;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the callback URI of the most common application prefix, or null when no prefix is
	 * found.
	 */
	public String findClientInterface(List<Mapping> mappings) {
		String prefix = findCommonPrefix(mappings);
		return getCallBackUri(prefix);
	}

	/**
	 * Appends the "queryvvc/vvccallback" segment to an application URI. A null URI yields null.
	 */
	private static String getCallBackUri(String applicationUri) {
		if (applicationUri != null) {
			return UrlUtils.appendSegmentToUrl(applicationUri, "queryvvc/vvccallback");//$NON-NLS-1$
		}
		return null;
	}

}
