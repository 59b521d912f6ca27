/*
 * Exposes configuration resources over HTTP under the configurations path, turning each REST verb
 * into calls on the configuration CRUD service and on the dependency, changeset, event-log and
 * metadata services. Reads and HEADs first wait for pending updates to the configuration. They
 * then replace the base ETag with a digest that also covers the sorted URIs of the configuration's
 * contributions, so the ETag changes when either the configuration or its contribution set
 * changes. PUT recomputes that combined ETag under URI locks, checks it against the client's
 * If-Match or ETag header, applies the RDF update and, only when the internal contributions
 * changed, sends an ADD or SET operation to the dependency service. The other endpoints serve
 * version, snapshot, workspace, space and owner lookups, archive state changes, LDP container
 * views, compact renderings, HTML redirects and stream or baseline creation.
 */
package com.ibm.team.vvc.server.core.services.front;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Comment;
import com.ibm.team.vvc.server.common.services.fronting.annotation.DELETE;
import com.ibm.team.vvc.server.common.services.fronting.annotation.GET;
import com.ibm.team.vvc.server.common.services.fronting.annotation.HEAD;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Inject;
import com.ibm.team.vvc.server.common.services.fronting.annotation.OPTIONS;
import com.ibm.team.vvc.server.common.services.fronting.annotation.POST;
import com.ibm.team.vvc.server.common.services.fronting.annotation.PUT;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Path;
import com.ibm.team.vvc.server.common.services.fronting.annotation.PathParam;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Produces;
import com.ibm.team.vvc.server.common.services.fronting.annotation.QueryParam;
import com.ibm.team.vvc.server.common.util.ConverterUtil;
import com.ibm.team.vvc.server.common.util.HttpUtils;
import com.ibm.team.vvc.server.core.AbstractModelFrontService;
import com.ibm.team.vvc.server.core.bundle.Messages;
import com.ibm.team.vvc.server.core.internal.globalConfiguration.GlobalConfigurationUtil;
import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.metadata.ConfSpace;
import com.ibm.team.vvc.server.core.metadata.MetadataModel;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;
import com.ibm.team.vvc.server.core.services.events.EventLogService;
import com.ibm.team.vvc.server.core.services.explorerViewpoints.ExplorerUtils;
import com.ibm.team.vvc.server.core.services.internal.ChangesetService;
import com.ibm.team.vvc.server.core.services.internal.CompactRenderingService;
import com.ibm.team.vvc.server.core.services.internal.ConfigurationResourceService;
import com.ibm.team.vvc.server.core.services.internal.DependencyResourceService;
import com.ibm.team.vvc.server.core.services.internal.RepositoryService;
import com.ibm.team.vvc.server.core.services.internal.URILocker;
import com.ibm.team.vvc.server.core.util.AccessUtil;
import com.ibm.team.vvc.server.core.util.Util;
import com.ibm.team.vvc.server.core.util.archiver.ArchivingException;
import com.ibm.team.vvc.shared.common.util.UrlUtils;
import com.ibm.team.vvc.shared.core.models.ConfigurationInfo;
import com.ibm.team.vvc.shared.core.models.ConfigurationMappings;
import com.ibm.team.vvc.shared.core.models.ConfigurationResource;
import com.ibm.team.vvc.shared.core.models.Mapping;
import com.ibm.team.vvc.shared.core.models.ModelInfo;
import com.ibm.team.vvc.shared.core.models.util.ChecksumUtil;

import java.io.InputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;

@Path("/configurations")
public class ConfigurationResourceFrontService extends AbstractModelFrontService<ConfigurationResource> {
	/**
	 * Keys read from the JSON body by createChildConfiguration; each value is taken through
	 * toString, and a missing key yields null.
	 */
	private final static String NAME_PARAM = "name"; //$NON-NLS-1$
	private final static String DESCRIPTION_PARAM = "description"; //$NON-NLS-1$
	private final static String BASE_PARAM = "base"; //$NON-NLS-1$
	private final static String SPACE_PARAM = "space"; //$NON-NLS-1$
	private final static String MUTABLE_PARAM = "mutable"; //$NON-NLS-1$
	private final static String POINT_PARAM = "point"; //$NON-NLS-1$

	// the relative URI of the compact rendering preview module (prefixed with the app URL)
	private static final String COMPACT_RENDERING_AJAX_MODULE = "/_ajax-modules/ConfigurationCompactRendering?configurationUri="; //$NON-NLS-1$
	// the optional dimensions set in the OSLC compact:smallPreview element
	private final static int COMPACT_RENDERING_SMALL_PREVIEW_WIDTH  = 400;
	private final static int COMPACT_RENDERING_SMALL_PREVIEW_HEIGHT = 200;

	/**
	 * Values accepted by the type query parameter of getConfigurationsFromSpace. They are parsed
	 * with valueOf, so matching is case sensitive and any other string gives a 400 that lists
	 * these names.
	 */
	public enum Configuration_Types {
		immutable, mutable, all
	};

	/**
	 * Shared Jackson factory that getVersions uses to build a parser for each POSTed JSON array.
	 */
	private final JsonFactory factory = new JsonFactory();

	/**
	 * Binds the base class to ConfigurationResourceService, which is what makes the cast in
	 * getCrudService hold.
	 */
	public ConfigurationResourceFrontService() {
		super(ConfigurationResourceService.class);
	}

	/**
	 * Narrows the base service's return type so callers reach the configuration-specific
	 * operations without casting.
	 */
	@Override
	public ConfigurationResourceService getCrudService() {
		return (ConfigurationResourceService) super.getCrudService();
	}

	/**
	 * HEAD only delegates; the configuration-specific work happens in the preHead and
	 * addHeadResponseHeaders hooks below.
	 */
	@Override
	@HEAD
	@Path("/{resourceName}")
	public void doHead(@PathParam("resourceName") String resourceName) {
		super.doHead(resourceName);
	}

	/**
	 * Runs the base pre-check, then blocks until pending updates to this configuration are
	 * applied, so the ETag and checksum headers that follow describe its current state.
	 */
	@Override
	protected void preHead(String resourceUri) {
		super.preHead(resourceUri);
		((ConfigurationResourceService) context.getService(ConfigurationResourceService.class)).waitForUpdates(resourceUri);
	}

	@Override
	protected void addHeadResponseHeaders (String uri, ModelInfo info) {
		super.addHeadResponseHeaders(uri, info);
		// Contributions are the dependency URIs recorded for this configuration; with none, the
		// digest covers the base ETag alone.
		List<String> contributions = getAllContributions(uri);
		// Removes the header the base class set, so the response carries exactly one ETag, the
		// combined one.
		context.getResponse().removeHeaders("ETag"); //$NON-NLS-1$
		// Store a new ETag which combines the configuration and contribution ETags
		context.getResponse().addHeader("ETag", getETag(info.etag, contributions)); //$NON-NLS-1$
		// Add non-standard headers for checksum
		if (info instanceof ConfigurationInfo) {
			ConfigurationInfo configurationInfo = (ConfigurationInfo) info;
			// A missing checksum is reported as "0"; otherwise the BigInteger is written in
			// hexadecimal, so 255 becomes "ff".
			String checksumString = (configurationInfo.checksum == null) ? "0" : //$NON-NLS-1$
				configurationInfo.checksum.toString(16);
	        context.getResponse().addHeader("X-vvc-configuration-checksum", checksumString); //$NON-NLS-1$
	        // Written in the HTTP date format here; addResponseHeaders sends the same header as
	        // epoch milliseconds instead.
	        context.getResponse().addHeader("X-vvc-configuration-checksum-modified", DateUtils.formatDate(configurationInfo.checksumModified)); //$NON-NLS-1$
		}
	}

	/**
	 * Finds the dependency resource attached to the configuration and copies its dependency URIs,
	 * reading only the first entry returned by get. With no dependency resource the result is an
	 * empty list. The list is always a new mutable ArrayList, which matters because getETag sorts
	 * it in place.
	 */
	protected List<String> getAllContributions(String uri) {
		List<String> contributions = new ArrayList<String>();
		String versionUri = ((DependencyResourceService)context.getService(DependencyResourceService.class)).findDependencyResource(uri);
		if (versionUri != null) {
			for (String dependencyUri : ((DependencyResourceService)context.getService(DependencyResourceService.class)).get(versionUri).get(0).getDependencies()) {
				contributions.add(dependencyUri);
			}
			return contributions;
		}
		return contributions;
	}

	/**
	 * Builds the fronting URI from the application URL and resource name, waits for pending
	 * updates, reads the model through the base class, and then adds global configuration data to
	 * it.
	 */
	@Override
	@GET
	@Path("/{resourceName}")
	@Produces(value = { "application/rdf+xml" })
	public Model doGet(@PathParam("resourceName") String resourceName) {
		String resourceUri = context.getConfigService().getAppFrontSideUrl() + "/" +
	                         "configurations" + "/" + resourceName;

		((ConfigurationResourceService) context.getService(ConfigurationResourceService.class)).waitForUpdates(resourceUri);

		Model model = super.doGet(resourceName);

		// These statements go only into the returned model; checkETagsAndUpdate strips them from
		// incoming RDF before it updates.
		GlobalConfigurationUtil.addGlobalConfigurationData(context, model, resourceUri);
		return model;
	}

	/**
	 * On POST the ETag becomes the digest of the base ETag alone, on GET the digest also covers
	 * the current contributions, and other methods keep the base ETag. The checksum and changeset
	 * headers are added whatever the method.
	 */
	@Override
	protected void addResponseHeaders(ConfigurationResource m) {
		super.addResponseHeaders(m);
		if(context.getRequest().getRequestLine().getMethod().equals("POST")) { //$NON-NLS-1$
			// Even with an empty list the value changes, because getETag always hashes, so ETags
			// from POST and GET have the same hashed form.
			m.setETag(getETag(m.getETag(), Collections.<String>emptyList()));
			context.getResponse().removeHeaders("ETag"); //$NON-NLS-1$
			context.getResponse().addHeader("ETag", m.getETag()); //$NON-NLS-1$
		} else if(context.getRequest().getRequestLine().getMethod().equals("GET")) { //$NON-NLS-1$
			m.setETag(getETag(m.getETag(), getAllContributions(m.getUri())));
			context.getResponse().removeHeaders("ETag"); //$NON-NLS-1$
			context.getResponse().addHeader("ETag", m.getETag()); //$NON-NLS-1$
		}
		// Add non-standard headers for checksum
		if (m.getChecksum() != null && m.getChecksumModified() != null) {
	        context.getResponse().addHeader("X-vvc-configuration-checksum", m.getChecksum().toString(16)); //$NON-NLS-1$
	        context.getResponse().addHeader("X-vvc-configuration-checksum-modified", Long.toString(m.getChecksumModified().getTime())); //$NON-NLS-1$
		}

		// Add changeset URI for this configuration
		ChangesetService csService = (ChangesetService) context.getService(ChangesetService.class);
		// The header is added only when the changeset service returns a URI for this
		// configuration.
		String changesetUri = csService.getSafeChangesetUriFromCsConf(m.getUri());
		if (changesetUri != null) {
			context.getResponse().addHeader("X-ibm-vvc-changeset-location", changesetUri); //$NON-NLS-1$
		}

	}

	/**
	 * Hashes the base ETag, then, for each contribution in sorted order, a single space followed
	 * by its URI. Sorting makes the result independent of order, so contributions [b, a] and [a,
	 * b] give the same ETag. The caller's list is sorted in place.
	 */
	private String getETag(String originalETag, List<String> contributions) {
		MessageDigest md = ChecksumUtil.getDigest();

		ChecksumUtil.update(md, originalETag);
		if(!contributions.isEmpty()) {
			Collections.sort(contributions);
			ByteBuffer spaceBytes = ChecksumUtil.UTF8.encode(" "); //$NON-NLS-1$
			for(String c : contributions) {
				md.update(spaceBytes);
				ChecksumUtil.update(md, c);
			}
		}
		// Signum 1 reads the digest bytes as a positive number, so the hex text has no minus sign
		// and drops leading zero digits.
		return new BigInteger(1,md.digest()).toString(16);
	}

	/**
	 * Takes the base ETag from the header already set on the response, so it must run after
	 * something has set that header. An absent or empty header raises a ServerRuntimeException
	 * naming the request URI.
	 */
	private String getETag(List<String> contributions) {
		Header header = context.getResponse().getFirstHeader("ETag"); //$NON-NLS-1$
		if(header != null) {
			String originalETag = header.getValue();
			if(originalETag != null && originalETag.length() > 0) {
				return getETag(originalETag, contributions);
			}
		}
		throw new ServerRuntimeException("Missing configuration ETag for URI " + context.getRequest().getRequestLine().getUri());
	}

	@Override
	@GET
	@Path("/{resourceName}")
	@Produces(value = { "application/json", "text/json" })
	public HttpEntity doGetJson(@PathParam("resourceName") String resourceName) {
		return super.doGetJson(resourceName);
	}

	/**
	 * Creation is handed to the base POST handling with a null third argument.
	 */
	@POST
	public void doPost(@Inject HttpRequest request, @Inject HttpResponse response) {
		super.doPost(request, response, null);
	}

	@POST
	@Path("/child")
	@Comment("Helper method that creates a child configuration resource from the given JSON. This only works for Configuration Resources with a Purpose dimension")
	public void createChildConfiguration(@Inject RequestContext context, 
										 @QueryParam("oneGreaterThan") String oneGreaterThanUri,
										 @QueryParam("unique") String uniqueFlag,
										 @QueryParam("renameAutomatically") String renameAutomaticallyFlag) {
		// Any body that does not convert to a JSON object, such as an array, is rejected before
		// any field is read.
		Object json = ConverterUtil.toJson(context.getRequest());
		if (!(json instanceof JSONObject)) {
			throw new RuntimeException("Content in request body must be in JSON format.");
		}
		JSONObject jo = (JSONObject)json;
		String title = getValue(jo, NAME_PARAM);
		String baseUri = getValue(jo, BASE_PARAM);
		String description = getValue(jo, DESCRIPTION_PARAM);
		String spaceUri = getValue(jo, SPACE_PARAM);
		String pointUri = getValue(jo, POINT_PARAM);
		// Boolean.parseBoolean yields false for null and for anything other than "true" in any
		// letter case; the two query flags below follow the same rule.
		boolean mutable = Boolean.parseBoolean(getValue(jo, MUTABLE_PARAM));
		boolean makeUnique = (uniqueFlag != null) && "true".equals(uniqueFlag.toLowerCase()); //$NON-NLS-1$
		boolean renameAutomatically = (renameAutomaticallyFlag != null) && "true".equals(renameAutomaticallyFlag.toLowerCase());    //$NON-NLS-1$
		String contextId = null;

		ConfigurationResource configurationResource;
		if (makeUnique) {
			// Only the unique variant takes renameAutomatically; in both branches the context id
			// is null and the argument after the point URI is null.
			configurationResource = getCrudService().createUniqueConfiguration(contextId, spaceUri, baseUri, title, description, mutable, pointUri, null, oneGreaterThanUri, renameAutomatically);
		} else {
			configurationResource = getCrudService().createConfiguration(contextId, spaceUri, baseUri, title, description, mutable, pointUri, null, oneGreaterThanUri);
		}
		// Reached from a POST, so the ETag header set here is the digest without contributions.
		addResponseHeaders(configurationResource);
	}

	/**
	 * Converts with toString, so JSON numbers or booleans come back as their text; a missing key
	 * gives null.
	 */
	private String getValue(JSONObject jo, String key) {
		Object value = jo.get(key);
		return (value != null) ? value.toString() : null;
	}

	/**
	 * The order of steps matters: read the current ETag, find and lock the configuration and its
	 * dependency resource, check the client's ETag, compute the change in contributions, update,
	 * update the dependencies if needed, and then set the new combined ETag.
	 */
	private void checkETagsAndUpdate(String resourceName) {

		// The returned model is not used; the call is made so the response carries the
		// configuration's current ETag header, which getETag(before) reads below.
		super.doGet(resourceName);

		String configUri  = context.getConfigService().getAppFrontSideUrl() + '/'+
					        "configurations" + "/" + resourceName; //$NON-NLS-1$
		// Contribution URIs recorded before the update, found with the same lookup
		// getAllContributions uses.
		List<String> before = new ArrayList<String>(10);

		// Looked up before locking, so this same URI is the one locked and later unlocked.
		String versionUri = ((DependencyResourceService)context.getService(DependencyResourceService.class)).findDependencyResource(configUri);
		if (versionUri != null) {
			for (String dependencyUri : ((DependencyResourceService)context.getService(DependencyResourceService.class)).get(versionUri).get(0).getDependencies()) {
				before.add(dependencyUri);
			}
		}

		// Lock both the configuration and its associated dependency resource/artifact.
		try {
			// Locks the configuration before its dependency resource; the finally block unlocks
			// both even when the ETag check or the update throws.
			URILocker.INSTANCE.lockOrWait(configUri);
			if (versionUri != null) {
				URILocker.INSTANCE.lockOrWait(versionUri);
			}

			// The combined ETag the client must present: the base ETag plus the contributions
			// recorded before this update.
			String before_etag = getETag(before);

			// First, check the existing ETags. If the client doesn't know about the ETag contributions, it will
			// be reading an ETag which doesn't match what we have, and it will thus be unable to update.
			checkETags(before_etag);

			// toRemove starts as every earlier contribution, and each URI still present in the
			// body is taken out of it, so what remains was dropped. For example, earlier [A, B]
			// and a body contributing B and C give toAdd [C] and toRemove [A].
			List<String> toAdd    = new ArrayList<String>(4);
			List<String> toRemove = new ArrayList<String>(before);

			JSONArray contrib = new JSONArray();
			JSONArray contribRdf = new JSONArray();
			Model rdf = extractRdf(context.getRequest());
			StmtIterator it = rdf.listStatements();
			while (it.hasNext()) {
				Statement stmt = it.nextStatement();
				// Only statements with the OSLC config contribution predicate count, and only when
				// the object URI lies under this application's configurations path. Other
				// contributions stay in the RDF but are not tracked as dependencies. The object
				// must be a resource for asResource to succeed.
				if("http://open-services.net/ns/config#contribution".equals(stmt.getPredicate().getURI())) { //$NON-NLS-1$
					String c = stmt.getObject().asResource().getURI();
					if(c.startsWith(context.getConfigService().getAppFrontSideUrl() + '/'+
							        "configurations" + '/')) {
						if(!before.contains(c)) {
							toAdd.add(c);
						} else {
							toRemove.remove(c);
						}
						// contrib gathers every internal contribution in the body and becomes the
						// new dependency list.
						contrib.add(c);
					}
				}
			}

			// The old header is removed so the one the base update sets becomes the base of the
			// final combined ETag; if the update sets none, getETag(contrib) throws.
			context.getResponse().removeHeaders("ETag"); //$NON-NLS-1$

			// Strips the global configuration statements that doGet adds, so they are not sent to
			// the update as configuration content.
			GlobalConfigurationUtil.removeGlobalConfigurationData(rdf);

			super.doUpdate(rdf, resourceName, null);

			context.getResponse().getFirstHeader("ETag"); //$NON-NLS-1$

			// Update the dependencies only when the set of internal contributions changed
			if(toAdd.size() > 0 || toRemove.size() > 0) {
				JSONObject depOp = new JSONObject();
				depOp.put("configuration", configUri); //$NON-NLS-1$
				// ADD creates a dependency record when the configuration had none; SET replaces
				// the existing list with contrib.
				depOp.put("operation", versionUri == null ? "ADD" : "SET" ); //$NON-NLS-1$ //$NON-NLS-2$
				depOp.put("dependencies", contrib); //$NON-NLS-1$

				((DependencyResourceService)context.getService(DependencyResourceService.class)).handleOperation(depOp);
			}

			contrib.addAll(contribRdf);
			// The final ETag covers the new contributions together with the ETag the update
			// produced.
			context.getResponse().setHeader("ETag", getETag(contrib)); //$NON-NLS-1$
		} finally {
			URILocker.INSTANCE.unlock(configUri);
			if (versionUri != null) {
				URILocker.INSTANCE.unlock(versionUri);
			}
		}
	}

	/**
	 * Accepts when any If-Match value equals the combined ETag. Without If-Match, it requires an
	 * ETag request header equal to it. Every rejection first puts the current ETag on the response
	 * so the client can retry with it. An If-Match made only of "*" yields an empty list, which
	 * never matches.
	 */
	private void checkETags(String etag) {
		HttpRequest req = context.getRequest();
		List<String> ifMatch = getIfMatchETags(req);
		if(ifMatch != null) {
			if(!ifMatch.contains(etag)) {
				context.getResponse().setHeader("ETag", etag); //$NON-NLS-1$
				// Only an If-Match mismatch is reported as 412; the other two failures use the
				// exception's default status.
				throw new ServerRuntimeException(HttpStatus.SC_PRECONDITION_FAILED,
					String.format("If-Match ETags (%s) for PUT to URI %s does not contain current ETag (%s)", ifMatch, req.getRequestLine().getUri(), etag)); //$NON-NLS-1$
			}
			return;
		}

		Header header = req.getFirstHeader("ETag"); //$NON-NLS-1$
		if(header != null) {
			String requestedTag = header.getValue();
			if(!requestedTag.equals(etag)) {
				context.getResponse().setHeader("ETag", etag); //$NON-NLS-1$
				throw new ServerRuntimeException(String.format("ETag (%s) for PUT to URI %s does not equal current ETag (%s)", //$NON-NLS-1$
																	requestedTag, req.getRequestLine().getUri(), etag));
			}
		} else {
			context.getResponse().setHeader("ETag", etag); //$NON-NLS-1$
			throw new ServerRuntimeException(String.format("No If-Match or ETag headers specified for PUT to URI %s", req.getRequestLine().getUri())); //$NON-NLS-1$
		}
	}

	/**
	 * Returns null when no If-Match header exists, which checkETags treats differently from an
	 * empty list. Values are split on commas with any surrounding whitespace, "*" entries are
	 * dropped, and the rest are compared exactly as written, quotes included.
	 */
	private List<String> getIfMatchETags(HttpRequest req) {
		Header[] ifMatchs = req.getHeaders("If-Match"); //$NON-NLS-1$
		if(ifMatchs.length > 0) {
			List<String> eTags = new ArrayList<String>(4);
			for(Header ifmatch : ifMatchs) {
				for(String etag : ifmatch.getValue().split("\\s*,\\s*")) { //$NON-NLS-1$
					if(!etag.equals("*")) { //$NON-NLS-1$
						eTags.add(etag);
					}
				}
			}
			return eTags;
		}
		return null;
	}

	/**
	 * All PUT work runs through checkETagsAndUpdate, which calls the base update itself.
	 */
	@Override
	@PUT
	@Path("/{resourceName}")
	public void doUpdate(@PathParam("resourceName") String resourceName) {
		checkETagsAndUpdate(resourceName);
	}

	@Override
	protected void preUpdate(String contextId, ConfigurationResource object) {
		// Selects are cleared on the incoming object before the base pre-update runs.
		object.setSelects(null);
		super.preUpdate(contextId, object);
	}

	@Override
	@DELETE
	@Path("/{resourceName}")
	public void doDelete(@PathParam("resourceName") String resourceName) {
		// DELETE archives the configuration under its fronting URI instead of removing it.
		getCrudService().archive(getCrudService().getFrontingUri(resourceName));
	}

	/**
	 * Simple API to query for the version URI of a concept given the configuration and the concept URI.
	 * The version URI is returned in the 'Location' header.
	 * @param req               the HTTP request
	 * @param resource          the HTTP response
	 * @param conceptUri        the concept URI
	 * @param configurationUri  the configuration URI
	 * @param pointUri          the point URI
	 */
	@GET
	@Path("/query")
	@Produces(value = { "application/rdf+xml", "*/*" })
	@Comment("This API (GET vvc/configurations/query) is deprecated.  Use GET /vvc/mappings/query?concept={concept-url}&(point={point-url}||configuration={configuration-url}) instead.")
	@Deprecated
	public void getVersion(@Inject HttpRequest req, @Inject HttpResponse resource, @QueryParam("concept") String conceptUri, @QueryParam("configuration") String configurationUri, @QueryParam("point") String pointUri) {
		context.getSessionMetricsInfo().setInfo("Getting version for single concept URI.");
		// Location is set only when a version is found; otherwise the response carries no Location
		// header.
		String versionUri = getCrudService().getVersion(conceptUri, configurationUri, pointUri);
		if (versionUri != null) {
			resource.addHeader("Location", versionUri); //$NON-NLS-1$
		}
	}

	/**
	 * Returns the version URIs of the concept URIs POSTed to this resource as a JSON array,
	 * or all versions of the configuration when there is no request body.
	 * @param req               the HTTP request
	 * @param resource          the HTTP response
	 * @param configurationUri  configuration URI specified as a query string parameter
	 * @return the versions found
	 * @throws Exception
	 */
	@POST
	@Path("/query")
	@Produces(value = { "application/json", "text/json" })
	public Object getVersions(@Inject HttpRequest req, @Inject HttpResponse resource, @QueryParam("configuration") String configurationUri) throws Exception {
		// Check for a POST entity.  If it exists, return value of the mapping for each concept.
		// If not present, return all mappings for the configuration
		if (req instanceof BasicHttpEntityEnclosingRequest &&
			((BasicHttpEntityEnclosingRequest) req).getEntity() != null &&
			((BasicHttpEntityEnclosingRequest) req).getEntity().getContentLength() > 0) {

			// The body must be a JSON array, or the cast fails; each element's text value is used,
			// so an element that is not text adds null.
			JsonParser jp = factory.createJsonParser(ConverterUtil.toString(ConverterUtil.toInputStream(req)));
			ObjectMapper mapper = new ObjectMapper();
			ArrayNode rootNode = (ArrayNode)mapper.readTree(jp);
			List<String> conceptUris = new LinkedList<String>();
			for (JsonNode node: rootNode) {
				conceptUris.add(node.getTextValue());
			}
			// A single concept takes the single lookup and returns a one-entry map from the
			// concept to its version, which may be null. Any other count, including an empty
			// array, goes to the batch call.
			if (conceptUris.size() == 1) {
				context.getSessionMetricsInfo().setInfo("Getting version for single concept URI.");
				String versionUri = getCrudService().getVersion(conceptUris.get(0), configurationUri, null);
				Map<String,String> versionMap = new HashMap<String,String>(1);
				versionMap.put(conceptUris.get(0), versionUri);
				return versionMap;
			} else {
				context.getSessionMetricsInfo().setInfo("Getting versions for multiple concept URIs.");
				return getCrudService().getVersions(conceptUris, configurationUri);
			}
		} else {
			// Reached when there is no entity or its length is zero or negative, which HttpEntity
			// uses for an unknown length.
			List<String> origins = getCrudService().getVersions(configurationUri);
			return origins;
		}

	}

	@GET
	@Path("/{resourceName}/sync")
	@Produces(value = { "application/json", "text/json" })
	public ConfigurationMappings sync(@PathParam("resourceName") String resourceName,
										@QueryParam("eventReceiver") String eventReceiver) {
		// Restricted to the JazzAdmins role; eventReceiver is then required and gives 400 when
		// missing.
		HttpUtils.assertRole(context, "JazzAdmins"); //$NON-NLS-1$
		if (eventReceiver == null) 
			throw new ServerRuntimeException(HttpStatus.SC_BAD_REQUEST, "Query parameter \"eventReceiver\" not present"); //$NON-NLS-1$
		ConfigurationResourceService crudService = getCrudService();
		String resourceUri = crudService.getFrontingUri(resourceName);
		// Pending updates are flushed before the receiver's events for this configuration are
		// removed and the mappings are read.
		crudService.waitForUpdates(resourceUri);
		EventLogService eventService = (EventLogService) context.getService(EventLogService.class);
		eventService.removeEvents(eventReceiver, resourceUri);
		ConfigurationMappings mappings = crudService.getMappings(resourceUri);

		List<String> contributions = getAllContributions(resourceUri);
		// The mappings carry the same combined ETag a GET computes, so the two can be compared.
		mappings.etag = getETag(mappings.etag, contributions);

		return mappings;
	}

	/**
	 * Finds the 'mutable' configuration whose enumeration constant matches the provided value
	 * @param enumValue   the enumeration constant
	 * @param resource    the HTTP response
	 */
	@GET
	@Path("/workspaceFromPurpose")
	public void getWorkspaceFromPurposeEnum(@QueryParam("purposeEnum") String enumValue, @Inject HttpResponse resource) {
		ConfigurationResourceService crudService = getCrudService();
		// Only the first matching workspace sets Location; with no match the header is left unset.
		Iterable<Conf> confs = crudService.findWorkspacesByEnumValue(enumValue, null);
		Iterator<Conf> itr = confs.iterator();
		if (itr.hasNext()) {
			Conf conf = itr.next();
			resource.addHeader("Location", conf.getUri()); //$NON-NLS-1$
		}
	}

	/**
	 * Finds the 'immutable' configuration whose enumeration constant matches the provided value.
	 * The result is the snapshot whose time order is closest to, but not after, the provided time.
	 * @param enumValue   the enumeration constant
	 * @param time        the time order value
	 * @param resource    the HTTP response
	 */
	@GET
	@Path("/snapshotFromPurpose")
	public void getSnapshotFromPurposeEnum(@QueryParam("purposeEnum") String enumValue, @QueryParam("time")  Long time, @Inject HttpResponse resource) {
		// The time is required; the enum value is not checked here.
		if (time == null) {
			throw new IllegalArgumentException("Request is missing the time order value."); //$NON-NLS-1$
		}
		ConfigurationResourceService crudService = getCrudService();
		Iterable<Conf> confs = crudService.findConfigurationsByEnumValue(enumValue, null);
		String root = null;
		long min = Long.MAX_VALUE;
		// Picks the snapshot with the smallest non-negative difference between the given time and
		// its time order, which is parsed from the point's dimension value. For example, time 100
		// with snapshots at 90, 97 and 105 picks 97 (delta 3), and 105 is skipped as later. On a
		// tie the first one found is kept.
		for (Conf conf : confs) {
			if (ExplorerUtils.isSnapshot(conf)) {
				long timeOrder = Long.parseLong(conf.point.getDimensionsAndValues().get("http://galbenia.net/ns/vvc#timeOrder").toString()); //$NON-NLS-1$
				if (timeOrder <= time) {
					long delta = time - timeOrder;
					if (delta < min) {
						min = delta;
						root = conf.getUri();
					}
				}
			}
		}
		if (root != null) {
			resource.addHeader("Location", root); //$NON-NLS-1$
		}
	}

	/**
	 * Get a list of configuration URIs contained within the provided space.
	 * @param spaceUri 	the space to query.
	 * @param type 		the type of configuration. Valid includes all, mutable, immutable.
	 * 					Defaults to all.
	 * @return a JSON array of configuration URIs
	 */
	@GET
	@Comment("Use GET /vvc/configurations?space={space-uri}&type={immutable|mutable|all} to get Configurations for a specific space and of particular type.")
	@Produces(value = { "application/json", "text/json" })
	public String getConfigurationsFromSpace(@QueryParam("space") final String spaceUri, @QueryParam("type") String type) {
		// Rejects null, empty, and the strings "null" and "undefined" in any letter case with 400.
		if (isSpaceUndefined(spaceUri)) {
			throw new ServerRuntimeException(HttpStatus.SC_BAD_REQUEST, "A Configuration Space must be provided as a query parameter."); //$NON-NLS-1$
		}
		final Configuration_Types configType;
		if (type == null) {
			configType = Configuration_Types.all;
		} else {
			try {
				configType = Configuration_Types.valueOf(type);
			} catch (Exception trouble) {
				// Produces a message ending in "immutable,mutable,all", with the names in
				// declaration order.
				StringBuilder msg = new StringBuilder("Unsupported 'type' attribute.  Type must be one of the following: "); //$NON-NLS-1$
				boolean first = true;
				for(Configuration_Types supported : Configuration_Types.values()) {
					if(!first) {
						msg.append(',');
					} else {
						first = false;
					}
					msg.append(supported);
				}
				throw new ServerRuntimeException(HttpStatus.SC_BAD_REQUEST, msg.toString());
			}
		}
		
		// The listing runs under metadata read access and returns the JSON array already
		// serialized as a string.
		return (String) MetadataModelManager.readAccess(new MetadataModelManager.Accessor() {
			@Override
			public Object access(MetadataModel metadataModel) {
				ConfSpace space = metadataModel.getConfSpace(spaceUri);
				if (space == null) {
					throw new ServerRuntimeException(HttpStatus.SC_BAD_REQUEST, "Space does not exist"); //$NON-NLS-1$
				} 				
				HashSet<String> visited = new HashSet<String>();
				JSONArray ar = new JSONArray();
				// visited keeps each configuration URI once even when several enum values map to
				// the same Conf; the output order follows the iteration order of the map's values.
				for (Conf conf : space.enumValuesToConfs.values()) {
					String uri = conf.getUri();
					if (visited.add(uri)) {
						// Skip changeset configurations
						if (conf.point.getDimensionsAndValues().containsKey("http://galbenia.net/ns/vvc/ootb#changeSet")) { //$NON-NLS-1$
							continue;
						}
						boolean returnConfig = false;
						switch (configType) {
							case immutable:
								returnConfig = !conf.mutable;
								break;
							case mutable:
								returnConfig = conf.mutable;
								break;
							case all:
							default:
								returnConfig = true;
								break;
						}
						
						if (returnConfig) {
							ar.add(uri);
						}
					}
				}
				return ar.toString();
			}			
		});
	}

	/**
	 * Get a list of immutable configuration URIs contained within the provided space.
	 * @param spaceUri 	the space to query.
	 * @return a JSON array of configuration URIs
	 */
	@GET
	@Path("/immutableConfigs")
	@Comment("This API is deprecated. Use GET /vvc/configurations?space={space-uri}&type={immutable|mutable|all} to get Configurations for a specific space and of particular type.")
	@Produces(value = { "application/json", "text/json" })
	@Deprecated
	public String doQueryImmutableConfigurationsFromSpace(@QueryParam("spaceUri") String spaceUri) {
		// Same as the main listing with type immutable, but the space comes from the spaceUri
		// parameter.
		return getConfigurationsFromSpace(spaceUri, Configuration_Types.immutable.toString());
	}

	/**
	 * Get a list of mutable configuration URIs contained within the provided space.
	 * @param spaceUri 	the space to query.
	 * @return a JSON array of configuration URIs
	 */
	@GET
	@Path("/mutableConfigs")
	@Comment("This API is deprecated. Use GET /vvc/configurations?space={space-uri}&type={immutable|mutable|all} to get Configurations for a specific space and of particular type.")
	@Produces(value = { "application/json", "text/json" })
	@Deprecated
	public String doQueryMutableConfigurationsFromSpace(@QueryParam("spaceUri") String spaceUri) {
		// Same as the main listing with type mutable, with the space taken from spaceUri.
		return getConfigurationsFromSpace(spaceUri, Configuration_Types.mutable.toString());
	}

	private boolean isSpaceUndefined(String spaceUri) {
		return (spaceUri == null || spaceUri.length() == 0 || "null".equalsIgnoreCase(spaceUri) || "undefined".equalsIgnoreCase(spaceUri)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Archives the configuration and returns an empty JSON object; an ArchivingException
	 * propagates to the caller.
	 */
	@POST
	@Path("/archive")
	@Produces(value = { "application/json", "text/json" }) 
	public String archive(@QueryParam("configuration") String configUri) {
		try {
			getCrudService().archive(configUri);
			return "{}"; //$NON-NLS-1$
		} catch (ArchivingException exception) {				
			throw exception;
		}
	}

	@POST
	@Path("/unarchive")
	@Produces(value = { "application/json", "text/json" }) 
	public String unarchive(@QueryParam("configuration") String configUri) {
		try {
			getCrudService().unarchive(configUri);
			return "{}"; //$NON-NLS-1$
		} catch (ArchivingException exception) {				
			throw exception;
		} 
	}

	@PUT
	@Path("/restrict")
	@Produces(value = { "application/json", "text/json" }) 
	public String restrict(@QueryParam("configurationUri") String configUri, @QueryParam("teamAreaUri") String teamAreaUri) {
		// The literal string "null" is passed on as a real null team area.
		if ("null".equals(teamAreaUri)) //$NON-NLS-1$
			teamAreaUri = null;
		getCrudService().restrict(teamAreaUri, configUri);	
		return "{}"; //$NON-NLS-1$
	}

	@GET
	@Path("/getControlledBy")
	@Produces(value = { "application/json", "text/json" }) 
	public String getOwner(@QueryParam("configurationUri") String configUri, @QueryParam("includeName") String includeName) {
		// The owner JSON is built by joining strings, and the values are inserted as they are. The
		// name field is added only when includeName is "true" in any letter case.
		Conf conf = MetadataModelManager.getConf(configUri);
		String controlledByURI = conf.controlledBy;
		String name = ""; //$NON-NLS-1$
		if (includeName != null && ("true".equals(includeName.toLowerCase()))) {//$NON-NLS-1$
			String controllingAreaURI = AccessUtil.getControllingAreaURI(context, conf);
			name = AccessUtil.getOwnerName(context, controllingAreaURI);
			name = ", \"name\" : \"" + name + "\""; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return "{ \"owner\" : \"" + controlledByURI + "\" " + name + "}"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Advertises OPTIONS and GET on the container, adds the LDP headers and sends an empty body.
	 */
	@OPTIONS
	@Path("/{resourceName}/ldpContainer") //$NON-NLS-1$
	public void getOptions() {
		HttpResponse resource = context.getResponse();
		String options = "OPTIONS, GET"; //$NON-NLS-1$
		// Response headers
		Util.addLDPResponseHeader(context.getResponse());
		resource.setHeader("Allow", options); //$NON-NLS-1$
		resource.setHeader("Content-Length", "0"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@GET
	@Path("/{resourceName}/ldpContainer")
	@Produces(value = { "application/rdf+xml" , "application/xml"}) 
	public Model resourceMembers(@PathParam("resourceName") String resourceName) {
		String configurationUri = context.getConfigService().getAppFrontSideUrl() + "/" +
                "configurations" + "/" + resourceName;
		Model result = ModelFactory.createDefaultModel();
		Resource container = Util.addLDPContainerDataToModel(configurationUri, null, result);
		for(Mapping m: new RepositoryService(context).getResourceMappings(configurationUri)) {
			container.addProperty(RDFS.member, result.getResource(m.getVersion()));
		}
		Util.addLDPResponseHeader(context.getResponse());
		return result;
	}

	@GET
	@Path("/{resourceName}")
	@Produces(value="application/x-jazz-compact-rendering")
	public HttpEntity jpCompactRendering(@PathParam("resourceName") String resourceName) {
		return compactRendering(resourceName, false);
	}

	@GET
	@Path("/{resourceName}")
	@Produces(value="application/x-oslc-compact+xml")
	public HttpEntity oslcCompactRendering(@PathParam("resourceName") String resourceName) {
		return compactRendering(resourceName, true);
	}

	/**
	 * Return a compact rendering of a configuration in JP or OSLC format
	 * @param resourceName   the configuration URL path segment
	 * @param oslcMode       use OSLC format (Jazz Project format used otherwise)
	 * @return               the compact rendering
	 */
	private HttpEntity compactRendering(String resourceName, boolean oslcMode) {
		// Unknown configurations give 404 before any rendering is built, so the title fallback
		// below is not reached with a null conf.
		String configurationUri = context.getConfigService().getAppFrontSideUrl() + "/" +
				"configurations" + "/" + resourceName;
		Conf conf = MetadataModelManager.getConf(configurationUri);
		if (conf == null) {
			throw new ServerRuntimeException(HttpStatus.SC_NOT_FOUND, "The configuration " + configurationUri + " does not exist");
		}
		String icon = context.getConfigService().getAppFrontSideUrl() + "/web/com/ibm/team/vvc/server/core/graphics/"; //$NON-NLS-1$
		if ( conf.state == Conf.STATE.ARCHIVED) {
			icon += "archived_"; //$NON-NLS-1$
		}
		// The icon name follows state and mutability; an archived immutable configuration, for
		// example, gets archived_snapshot.gif.
		icon += (conf.mutable ? "workspace.gif" : "snapshot.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		String smallPreviewUri = context.getConfigService().getAppFrontSideUrl() 
				+ COMPACT_RENDERING_AJAX_MODULE + configurationUri;
		return oslcMode ? 
				CompactRenderingService.oslcCompactRendering(
					configurationUri, resourceName, 
					((conf != null) ? conf.title : "Invalid configuration"), //$NON-NLS-1$
					icon,
					smallPreviewUri, 
					COMPACT_RENDERING_SMALL_PREVIEW_WIDTH, COMPACT_RENDERING_SMALL_PREVIEW_HEIGHT
				) :
				CompactRenderingService.jpCompactRendering(
					configurationUri, resourceName, 
					((conf != null) ? conf.title : "Invalid configuration"), //$NON-NLS-1$
						icon,
					smallPreviewUri, 
					COMPACT_RENDERING_SMALL_PREVIEW_WIDTH, COMPACT_RENDERING_SMALL_PREVIEW_HEIGHT
				);
	}

	/**
	 * Redirects a text/html request to web UI.
	 * This is a temporary redirection.
	 * @param resourceName   the configuration URL path segment
	 * @param httpResponse   the HTTP response
	 */
	@GET
	@Produces(value={"text/html", "application/xhtml+xml", "text/plain"})
	@Path("/{resourceName}")
	public void doGetHtml(@PathParam("resourceName") String resourceName, @Inject HttpResponse httpResponse) {
		// Redirects with 302 to the web UI, passing the encoded configuration URI and an
		// editWorkspace or editSnapshot action chosen by mutability; an unknown configuration
		// gives 404.
		if (resourceName == null || resourceName.length() == 0) {
			throw new ServerRuntimeException(HttpStatus.SC_INTERNAL_SERVER_ERROR, "Missing resourceName parameter");
		}
		String confUri = getCrudService().getFrontingUri(resourceName);
		Conf conf = MetadataModelManager.getConf(confUri);
		if (conf == null) {
			throw new ServerRuntimeException(HttpStatus.SC_NOT_FOUND, "The configuration " + confUri + " does not exist");
		}
		String redirectUrl = context.getConfigService().getAppFrontSideUrl();
		redirectUrl = UrlUtils.appendSegmentToUrl(redirectUrl, "web");
		redirectUrl += "?contextUri=" + UriUtil.encode(confUri) + "#action=" + (conf.mutable?"editWorkspace":"editSnapshot");
		httpResponse.setHeader("Location", redirectUrl);
		httpResponse.setStatusCode(HttpStatus.SC_MOVED_TEMPORARILY);
	}

	@POST
	@Path("/stream")
	@Comment("Make a stream of the uri contained in the POST request body")
	public void stream() {
		// A stream is a mutable child of the configuration named in the body.
		makeChild(true);		
	}

	@POST
	@Path("/baseline")
	@Comment("Make a baseline of the uri contained in the POST request body")
	public void baseline() {
		// A baseline is an immutable child of the configuration named in the body.
		makeChild(false);		
	}
	
	@GET
	@Path("/stream")
	@Comment("Details of the stream request")
	public Model streamDetails() {
		// Describes the stream action at its own URI with localized title and description and the
		// STREAM kind.
		return GlobalConfigurationUtil.actionDetails(
					context.getConfigService().getAppFrontSideUrl() + "/" + "configurations" + "/stream", 
					Messages.ConfigurationResourceFrontService_StreamActionTitle, 
					Messages.ConfigurationResourceFrontService_StreamActionDescription,
					"STREAM");
	}

	@GET
	@Path("/baseline")
	@Comment("Details of the baseline request")
	public Model baselineDetails() {
		// Describes the baseline action at its own URI with localized title and description and
		// the BASELINE kind.
		return GlobalConfigurationUtil.actionDetails(
					context.getConfigService().getAppFrontSideUrl() + "/" + "configurations" + "/baseline", 
					Messages.ConfigurationResourceFrontService_BaselineActionTitle, 
					Messages.ConfigurationResourceFrontService_BaselineActionDescription,
					"BASELINE");
	}
	
	/**
	 * The body is the plain source configuration URI. A stream of a stream and a baseline of a
	 * baseline are refused with 409, so a stream can only be made from a baseline and a baseline
	 * only from a stream. On success the response is 201 with the child's URI in Location.
	 */
	private void makeChild(boolean mutable) {
		InputStream is = ConverterUtil.toInputStream(context.getRequest());
		String uri = ConverterUtil.toString(is);
		
		Conf originalConf = MetadataModelManager.getConf(uri);
		if (mutable && originalConf.mutable) {
			throw new ServerRuntimeException(HttpStatus.SC_CONFLICT, 
							MessageFormat.format(Messages.ConfigurationResourceFrontService_CannotMakeStreamOfStream, 
											uri, originalConf.title));
		} else if (!mutable && !originalConf.mutable) {
			throw new ServerRuntimeException(HttpStatus.SC_CONFLICT, 
							MessageFormat.format(Messages.ConfigurationResourceFrontService_CannotMakeBaselineOfBaseline, 
											uri, originalConf.title));			
		}

		ConfigurationResource childConfig = getCrudService().
				createUniqueConfiguration(null, originalConf.space.getUri(), null, originalConf.title, originalConf.description, mutable, null, null, uri, true);
		
		context.getResponse().setHeader("Location", childConfig.getUri());
		context.getResponse().setStatusCode(HttpStatus.SC_CREATED);
	}	
}
