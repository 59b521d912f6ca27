/*
 * Serves the HTTP API for changesets under /changesets. Each handler fetches a service from the
 * inherited request context (ChangesetService, ChangesetHelperService, MappingService,
 * PointService, RepositoryService) and returns a JSON string, an RDF model, a redirect or a
 * compact-rendering entity. Several GET handlers share the path /{resourceName} and are told apart
 * only by their @Produces media types. The query and history handlers all end in
 * buildQueryResponse, which can compute permissions once per call and can add each changeset's
 * resources through getResourceVersionList. getResourceVersionList posts the changeset's mappings
 * to a remote GetVisibleResources operation. Creator names go through getUserName with a map that
 * lasts for one response.
 */
package com.ibm.team.vvc.server.core.services.front;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.fronting.annotation.DELETE;
import com.ibm.team.vvc.server.common.services.fronting.annotation.GET;
import com.ibm.team.vvc.server.common.services.fronting.annotation.HEAD;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Inject;
import com.ibm.team.vvc.server.common.services.fronting.annotation.POST;
import com.ibm.team.vvc.server.common.services.fronting.annotation.PUT;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Path;
import com.ibm.team.vvc.server.common.services.fronting.annotation.PathParam;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Produces;
import com.ibm.team.vvc.server.common.services.fronting.annotation.QueryParam;
import com.ibm.team.vvc.server.common.services.jfs.JfsUser;
import com.ibm.team.vvc.server.common.util.ConverterUtil;
import com.ibm.team.vvc.server.common.util.HttpUtils;
import com.ibm.team.vvc.server.core.AbstractModelCrudService;
import com.ibm.team.vvc.server.core.AbstractModelFrontService;
import com.ibm.team.vvc.server.core.bundle.Messages;
import com.ibm.team.vvc.server.core.services.internal.ChangeSetInfoImpl;
import com.ibm.team.vvc.server.core.services.internal.ChangesetHelperService;
import com.ibm.team.vvc.server.core.services.internal.ChangesetService;
import com.ibm.team.vvc.server.core.services.internal.CompactRenderingService;
import com.ibm.team.vvc.server.core.services.internal.MappingService;
import com.ibm.team.vvc.server.core.services.internal.PointService;
import com.ibm.team.vvc.server.core.services.internal.RepositoryService;
import com.ibm.team.vvc.server.core.util.AccessUtil;
import com.ibm.team.vvc.shared.common.rdf.RdfSerializer;
import com.ibm.team.vvc.shared.common.util.UrlUtils;
import com.ibm.team.vvc.shared.core.models.ChangeSet;
import com.ibm.team.vvc.shared.core.models.ChangeSetInfo;
import com.ibm.team.vvc.shared.core.models.Mapping;
import com.ibm.team.vvc.shared.core.models.VersionInfo;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;

@Path("/changesets")
public class ChangesetFrontService extends AbstractModelFrontService<ChangeSet>
{
    /**
     * getChangesets and doPost spell their query parameter names as literal strings, so those
     * literals must stay equal to these constants for them to agree.
     */
    public static final String CHANGESET_NAME_QUERY_PARAM = "name";
    public static final String INCLUDE_CREATED_QUERY_PARAM = "includeCreated";
    public static final String FILTER_COMMITTED_QUERY_PARAM = "filterCommitted";
    public static final String INCLUDE_DISPLAY_NAMES_PARAM = "includeDisplayNames";
    public static final String INCLUDE_PERMISSIONS = "includePermissions";
    /**
     * compactRendering appends the full changeset URI straight after the "=" of this prefix,
     * without URL-encoding it.
     */
    private static final String COMPACT_RENDERING_AJAX_MODULE = "/_ajax-modules/ChangesetCompactRendering?changesetUri=";
    /**
     * This width and the height below are passed unchanged to both compact rendering formats for
     * the small preview.
     */
    private static final int COMPACT_RENDERING_SMALL_PREVIEW_WIDTH = 300;
    private static final int COMPACT_RENDERING_SMALL_PREVIEW_HEIGHT = 100;

    // Internal class for the sole purpose of exposing addResponseHeaders for ChangeSetInfo
    private class ChangeSetInfoFrontService extends AbstractModelFrontService<ChangeSetInfo> {
		/**
		 * This empty CRUD subclass exists only so that its class object can be handed to the base
		 * constructor of the wrapping front service.
		 */
		private class ChangeSetInfoService extends AbstractModelCrudService<ChangeSetInfo> {};

    	/**
    	 * getChangeSetInfo creates the helper with new on each call, so it must be given the
    	 * current request's context explicitly.
    	 */
    	public ChangeSetInfoFrontService(RequestContext context) {
			// The CRUD service class is the only argument the base constructor takes here.
			super(ChangeSetInfoService.class);
    		setRequestContext(context);
    	}
    	
    	/**
    	 * Redeclaring the method in this nested class lets getChangeSetInfo call it on a
    	 * ChangeSetInfo object; it only delegates to the base implementation.
    	 */
    	@Override
    	protected void addResponseHeaders(ChangeSetInfo object) {
    		super.addResponseHeaders(object);
    	}
    	
    }
    
    /**
     * getChangeset logs missing changesets through this logger, and getResourceVersionList logs
     * JSON parse failures.
     */
    public static final Logger logger = Logger.getLogger(ChangesetFrontService.class);

    /**
     * Passes ChangesetService.class to the base constructor; every other service is looked up from
     * the context on each call.
     */
    public ChangesetFrontService() {
        super(ChangesetService.class);
    }

    /**
     * Implements HEAD http://host/context/res/{resourceName} for changesets.
     * 
     * @param resourceName
     */
    @HEAD
    @Path("/{resourceName}")
    @Override
    public void doHead(@PathParam("resourceName") String resourceName) {
        // Only delegates; the override is here so that the HEAD annotation and path bind to this
        // class.
        super.doHead(resourceName);
    }

	/**
	 * Implements GET http://host/context/res/changesets/{resourceName} for changesets.
	 * 
	 * @param resourceName
	 * @param response
	 */
	@GET
	@Path("/{resourceName}")
	@Produces(value = { "text/html", "application/xhtml+xml", "text/plain" })
	public void doGetHtml(@PathParam("resourceName") String resourceName, @Inject HttpResponse response) {
		// A missing resource name is reported as status 500, not 400.
		if (resourceName == null || resourceName.length() == 0) {
			throw new ServerRuntimeException(500, "Missing resourceName parameter");
		}
		
		// The fronting URI identifies the changeset inside the web editor link that is built
		// below.
		ChangesetService csService = (ChangesetService)context.getService(ChangesetService.class);
		String changesetUri = csService.getFrontingUri(resourceName);
		
		// The result has the form <front
		// URL>/web#action=jazz.viewPage&id=ChangeSetEditor&changesetContext=<changeset URI>, and
		// the URI is appended unencoded.
		String redirectUrl = context.getConfigService().getAppFrontSideUrl();
		redirectUrl = UrlUtils.appendSegmentToUrl(redirectUrl, "web");
		redirectUrl += "#action=jazz.viewPage&id=ChangeSetEditor";
		redirectUrl += "&changesetContext=" + changesetUri;
		response.setHeader("Location",  redirectUrl);
        // Browsers and other clients asking for HTML receive no body, only this redirect to the
        // editor page.
        response.setStatusCode(302);
	}

    /**
     * Implementation of GET http://host/context/res/changesets/{resourceName} returning an JSON representation of the changeset.
     * 
     * @param resourceName
     */
	@Override
	@GET
	@Path("/{resourceName}")
	@Produces(value = { "application/json", "text/json" })
	public HttpEntity doGetJson(@PathParam("resourceName") String resourceName) {
		// Only delegates, so that the JSON media types on this shared path reach the base
		// implementation.
		return super.doGetJson(resourceName);
	}

    /**
     * Implementation of GET http://host/context/res/changesets/getByConfigurationUri returning an JSON representation
     * of the changeset.
     * 
     * @param configurationUri
     */
	@GET
	@Path("/getByConfigurationUri")
	@Produces(value = { "application/json", "text/json" })
	public String doGetByConfigurationUri(@QueryParam("configurationUri") String configurationUri)
	{
		// Maps a changeset configuration URI back to the URI of its changeset.
		ChangesetService cs = (ChangesetService) context.getService(ChangesetService.class);
		String changesetUri = cs.getChangesetUriFromCsConf(configurationUri);

		String changesetService = "changesets";
		// The name is taken from just past "/changesets/". For "x/changesets/abc", indexOf gives
		// 1, adding 10+2 gives 13, and substring(13) yields "abc".
		String resourceName = changesetUri.substring(changesetUri.indexOf("/" + changesetService + "/") + changesetService.length() + 2);
		return doGetCompleteChangesetJson(resourceName);
	}

    /**
     * Implements GET http://host/context/res/changesets/{resourceName} returning an RDF representation of the changeset.
     * 
     * @param resourceName
     */
    @GET
    @Path("/{resourceName}")
    @Produces(value = { "application/rdf+xml", "application/xml" })
    public Model getChangeSetInfo(@PathParam("resourceName") String resourceName) {
        // Loads the changeset info object for this id. The response is an RDF model rather than
        // the JSON that the /details handler returns.
        ChangesetService cs = (ChangesetService) context.getService(ChangesetService.class);
        ChangeSetInfo info = cs.getChangeSetInfoObject(resourceName);
        // add the response headers for the changeset info
        new ChangeSetInfoFrontService(context).addResponseHeaders(info);
        // Response headers have to be set before the model is returned, which is why the helper
        // call comes first.
        return RdfSerializer.serialize(info);
    }


	/**
	 * Implements GET http://host/context/res/changesets/{resourceName}/selects returning an JSON list of linked
	 * resources.
	 * 
	 * @param resourceName
	 * @param request
	 * @param response
	 */

	@GET
	@Path("/{resourceName}/selects")
	public String getResources(@PathParam("resourceName") String resourceName, @Inject HttpRequest request,
			@Inject HttpResponse response)
	{
		// Returns a bare list of resource URIs, without versions or display names.
		ChangesetService cs = (ChangesetService) context.getService(ChangesetService.class);
		List<String> resources = cs.getChangesetResources(resourceName);
		// An empty list short-circuits to the literal "[]" without building a JSON array.
		if (resources.isEmpty()) {
			return "[]";
		}
		JSONArray resourcesArray = new JSONArray();
		for (String resource : resources) {
			// Each resource becomes an object holding only a "uri" field.
			JSONObject JSONchangeset = new JSONObject();
			JSONchangeset.put("uri", resource);

			resourcesArray.add(JSONchangeset);
		}
		StringWriter output = new StringWriter();
		try {
			resourcesArray.serialize(output);
			return output.toString();
		} catch (IOException e) {
			// Serialization failures surface as a server error here, whereas the history and query
			// builders return "[]" instead.
			throw new ServerRuntimeException(e);
		}
	}

    /**
     * GET /{resourceName}/resourceVersions returns the changeset's resource versions as JSON. With
     * a configuration it resolves them through getResourceVersionList; without one it uses
     * ChangesetService's own list.
     */
    @GET
    @Path("/{resourceName}/resourceVersions")
    public String getResourceVersions(@PathParam("resourceName") String resourceName,
    		@QueryParam("configurationUri") String configurationUri,
    		@Inject HttpRequest request,
    		@Inject HttpResponse response) 
    {
    	// An empty configurationUri is treated the same as an absent one and goes to the fallback.
    	if (configurationUri != null && configurationUri.length() > 0)
    	{
    		// The changeset's state is needed to decide which configuration to resolve in.
    		ChangeSetInfo changeSetInfo = new ChangeSetInfoImpl(context, resourceName);

    		if (!ChangeSetInfo.States.COMMITTED.equals(changeSetInfo.state))
    		{
    			// changesets that are not committed are resolved in their own changeset configuration
    			configurationUri = ((ChangesetService) context.getService(ChangesetService.class)).getConfUriFromChangeset(changeSetInfo.getUri());
    		}

    		// If the changeset has no configuration of its own, the value here is null and the
    		// request falls through to the fallback below.
    		if (configurationUri != null)
    		{
    			return getResourceVersionList(changeSetInfo, changeSetInfo.getUri(), configurationUri);
    		}
    	}

    	// fallback when no configurationUri parameter is passed
		ChangesetService cs = (ChangesetService) context.getService(ChangesetService.class);
    	// The id is passed straight through; no configuration is involved on this path.
    	return cs.getResourceVersionListFromChangeset(resourceName);
    }

    /**
     * Implements GET http://host/context/res/changesets/{resourceName}/mappings returning an JSON list of mappings
     * (concept, version).
     * 
     * @param resourceName
     * @param request
     * @param response
     */
    @GET
    @Path("/{resourceName}/mappings")
    @Produces(value = { "application/json", "text/json" })
    public Map<String, String> getChangeSetMappings(@PathParam("resourceName") String resourceName,
            @Inject HttpRequest request,
            @Inject HttpResponse response) {
        // The result maps concept to version. When two mappings share a concept, the one loaded
        // later replaces the earlier one.
        Map<String, String> res = new HashMap<String, String>();

        // Takes the first changeset returned for the id, so the lookup must yield at least one.
        ChangeSet cs = (ChangeSet) getCrudService().getFromId(resourceName).get(0);
        List<String> uris;
        // A changeset whose incomplete marker is null uses its stored change list directly;
        // otherwise its mappings are searched for through ChangesetService.
        if (cs.getIncomplete() == null) {
            uris = cs.getChanges();
        } else {
            uris = ((ChangesetService) context.getService(ChangesetService.class)).findMappings(cs, true);
        }

        // The URIs are resolved into Mapping objects in a single load call.
        List<Mapping> mappings = ((MappingService) context.getService(MappingService.class)).load(uris);
        for (Mapping mapping : mappings) {
            res.put(mapping.getConcept(), mapping.getVersion());
        }
        return res;
    }

    /**
     * Implementation of GET http://host/context/res/changesets/{resourceName}/details returning an JSON representation
     * of the changeset.
     * 
     * @param resourceName
     */
    @GET
    @Path("/{resourceName}/details")
    @Produces(value = { "application/json", "text/json" })
    public String doGetCompleteChangesetJson(@PathParam("resourceName") String resourceName) {
        // The RDF model from ChangesetService is converted to JSON. A null model yields an empty
        // string, not an empty JSON object.
        ChangesetService cs = (ChangesetService) context.getService(ChangesetService.class);
        Model model = cs.getChangeSetInfo(resourceName);
        if (model != null) {
            return ConverterUtil.toJson(model);
        }
        return "";

    }
    
    /**
     * Implements POST http://host/context/res/changesets to create a changeset .
     * 
     * @param request
     * @param response
     */
    @POST
    public void doPost(@Inject HttpRequest request, @Inject HttpResponse response,
    		@QueryParam("configuration") String configuration, 
    		@QueryParam("name") String changesetName) {
    	// With a configuration, the helper service creates the changeset inside that
    	// configuration. Without one, creation is left to the base class's POST handling.
    	if (configuration != null)
    	{
    		if (changesetName == null)
    		{
    			// An unnamed changeset is titled with the current time in Date.toString form.
    			changesetName = new Date().toString();
    		}
    		// The new changeset's URI is returned in the Location header.
    		String csUri =((ChangesetHelperService)context.getService(ChangesetHelperService.class)).createChangesetWithConf(changesetName, configuration);
    		response.addHeader("Location", 
    				csUri);
    		
    		
    		// The configuration created for the changeset is returned in a separate
    		// configurationUri header, so the client needs no second lookup.
    		String configUri = ((ChangesetService) context.getService(ChangesetService.class)).getConfUriFromChangeset(csUri);
    		response.addHeader("configurationUri", configUri);
    		
    		// 201 signals creation. No body is written; both URIs travel in the headers.
    		response.setStatusCode(201);

    	}
    	else
    		super.doPost(request, response, null);
    }


    /**
     * Implements POST http://host/context/res/changesets/{resourceName} to perform a specific action on a changeset.
     * 
     * @param resourceId
     * @param request
     * @param response
     */
    @POST
    @Path("/{resourceName}")
    public void performAction(@PathParam("resourceName") String resourceId,
            @Inject HttpRequest request,
            @Inject HttpResponse response) {
    	
        // Only a text/plain body is parsed as JSON. Any other content type falls through to the
        // "Invalid action" error at the end.
        Header contentTypeHeader = request.getFirstHeader("Content-Type");
        if (contentTypeHeader.getValue().contains("text/plain")) {
            // The body must be a JSON object with an "action" field whose string value picks the
            // operation.
            JSONObject jsonData = (JSONObject) ConverterUtil.toJson(request);
            String action = jsonData.get("action").toString();
            // COMPLETE needs nothing beyond the changeset id.
            if ("COMPLETE".equals(action)) {
                ((ChangesetService) context.getService(ChangesetService.class)).complete(resourceId);
                return;
            } else if ("COMMIT".equals(action)) 
            {
                // COMMIT and REVERSE take their target workspace from the
                // VvcChangeSetTargetWorkspace request header, not from the body.
                Header targetHeader = request.getFirstHeader("VvcChangeSetTargetWorkspace");
                String target = targetHeader == null ? null : targetHeader.getValue();
                if (target == null) {
                    // No status code is given here, while the REVERSE branch reports the same
                    // missing header as 400.
                    throw new ServerRuntimeException("You need a target configuration to commit");
                }

                ((ChangesetService) context.getService(ChangesetService.class)).commit(resourceId, target);
                return;
            } else if ("REVERSE".equals(action)) 
            {
                Header targetHeader = request.getFirstHeader("VvcChangeSetTargetWorkspace");
                String target = targetHeader == null ? null : targetHeader.getValue();
                if (target == null) {
                    throw new ServerRuntimeException(400,"Target workspace must be specified.");
                }
                // REVERSE builds a new changeset that reverses this one against the target,
                // through the helper service.
                ChangesetHelperService helper = ((ChangesetHelperService) context.getService(ChangesetHelperService.class));
                helper.createReversingChangeSet(resourceId, target);
                return;
            } else if ("RENAME".equals(action))
            {
                // RENAME reads the new name from the VvcChangesetRenameNewName field of the JSON
                // body.
                Object newNameValue = jsonData.get("VvcChangesetRenameNewName");
                String newName = newNameValue == null ? null : newNameValue.toString();
                if (newName == null) {
                    throw new ServerRuntimeException("You need to provide a new name for rename to work.");
                }
                ((ChangesetService) context.getService(ChangesetService.class)).rename(resourceId, newName);
                return;
            }
        }
        // Reached for an unknown action and for any body that is not text/plain.
        throw new ServerRuntimeException("Invalid action");
    }

    /**
     * Implements PUT http://host/context/res/changesets/{resourceName} to update a changeset.
     * 
     * @param resourceName
     */
    @Override
    @PUT
    @Path("/{resourceName}")
    public void doUpdate(@PathParam("resourceName") String resourceName) {
        // Only delegates, so that the PUT annotation binds to this path.
        super.doUpdate(resourceName);
    }

    /**
     * Implements DELETE http://host/context/res/changesets/{resourceName} to delete a changeset.
     * 
     * @param resourceName
     */
    @DELETE
    @Path("/{resourceName}")
    @Override
    public void doDelete(@PathParam("resourceName") String resourceName) {
    	((ChangesetService) context.getService(ChangesetService.class)).deleteChangeset(resourceName);
    }


    /**
     * POST /history takes its input as a JSON body. configurationUri and conceptUris are required;
     * onlyChangesets, changesetStyle, page and size are optional. The casts mean page and size
     * must be JSON integers and the other fields strings.
     */
    @POST
    @Path("/history")
    @Produces(value = { "application/json", "text/json" })
    public String getChangeSetHistory(@Inject RequestContext context)
    {
        // The injected RequestContext parameter shadows the inherited context field within this
        // method.
        HttpRequest request = context.getRequest();
        JSONObject jsonData = (JSONObject) ConverterUtil.toJson(request);

    	// The same check is repeated in requestChangeHistory; this one runs before the body's
    	// other fields are read.
    	String configurationUri = (String) jsonData.get("configurationUri");
    	if (configurationUri == null) {
    		throw new ServerRuntimeException(400, "Configuration uri must be specified.");
    	}
		// Both a missing array and an empty array give 400.
		JSONArray conceptUriArray = (JSONArray)jsonData.get("conceptUris");
    	if (conceptUriArray == null || conceptUriArray.size() == 0) {
    		throw new ServerRuntimeException(400, "Concept uris must be specified.");
    	}
    	List<String> conceptUris = new ArrayList<String>();
		// Every element must be a string, because each is cast directly.
		for (Object conceptUri : conceptUriArray)
		{
			conceptUris.add((String)conceptUri);
		}
    	String onlyChangesets = (String) jsonData.get("onlyChangesets");
    	String changesetStyle = (String) jsonData.get("changesetStyle");
    	// onlyChangesets returns changeset objects, which have no use for a changeset style, so
    	// combining the two is rejected.
    	if (onlyChangesets != null && changesetStyle != null)
    		throw new ServerRuntimeException(400, "Cannot request onlyChangesets with a changesetStyle");
    	
    	// Null page or size values are passed on unchanged to the helper service.
    	Long page = (Long) jsonData.get("page");
    	Long size = (Long) jsonData.get("size");
    	
		
        return requestChangeHistory(conceptUris, onlyChangesets, changesetStyle, configurationUri, page, size);
    }

    /**
     * GET form of the history query. It takes a single concept through the conceptUri parameter
     * and wraps it in a one-element list.
     */
    @GET
    @Path("/history")
    @Produces(value = { "application/json", "text/json" })
    public String getChangesetHistory(@QueryParam("conceptUri") String conceptUri, 
    		@QueryParam("onlyChangesets") String onlyChangesets, 
    		@QueryParam("changesetStyle") String changesetStyle, 
    		@QueryParam("configurationUri") String configurationUri,
    		@QueryParam("page") Long page,
    		@QueryParam("size") Long size)
    {
        return requestChangeHistory(Arrays.asList(conceptUri), onlyChangesets, changesetStyle, configurationUri, page, size);
    }
    

	/**
	 * Fetches version history for the concepts in one configuration. Unless onlyChangesets is set,
	 * each version becomes a JSON object; with it set, the changesets of those versions are
	 * rendered through buildQueryResponse instead.
	 */
	private String requestChangeHistory(List<String> conceptUris, String onlyChangesets, String changesetStyle, String configurationUri, Long page, Long size) {
		if (configurationUri == null) {
			throw new ServerRuntimeException(400, "Configuration uri must be specified.");
		}

		ChangesetHelperService.ChangesetStyle changesetStyleValue;
		// Without a style, withStateAndUndelivered is used. Any given style must match a
		// ChangesetStyle constant name exactly.
		if (changesetStyle == null) {
			changesetStyleValue = ChangesetHelperService.ChangesetStyle.withStateAndUndelivered;
		} else {
			changesetStyleValue = ChangesetHelperService.ChangesetStyle.valueOf(changesetStyle);
			if (changesetStyleValue == null) {
				throw new ServerRuntimeException(400, "Invalid changesetStyle value: " + changesetStyle);
			}
		}
		
		ChangesetHelperService csh = ((ChangesetHelperService) context.getService(ChangesetHelperService.class));
		List<VersionInfo> versions = csh.getResourceHistory(conceptUris, configurationUri, changesetStyleValue, page, size);
		JSONArray versionsArray = new JSONArray();
		List<ChangeSetInfo> changesets = new ArrayList<ChangeSetInfo>();
		// This cache lasts for one call, so a creator who appears in many versions is looked up
		// only once.
		Map<String, String> userUriToNameMap = new HashMap<String, String>();
		for (VersionInfo version : versions) {
			if (onlyChangesets != null) {
				// The changeset id is the last path segment, so "…/changesets/abc" gives "abc".
				// The version's own fields are skipped on this path.
				String changesetId = version.changeset.substring(version.changeset.lastIndexOf("/") + 1);
				changesets.add(new ChangeSetInfoImpl(context, changesetId));
				continue;
			}
		    JSONObject versionJson = new JSONObject();
		    // Versions without a changeset carry no "changeset" key, and "state" is added only
		    // when it is known.
		    if (version.changeset != null) {
		    	JSONObject changeset = new JSONObject();
		    	if (version.changesetState != null)
		    		changeset.put("state", version.changesetState);
		    	changeset.put("title", version.changesetTitle);
				changeset.put("uri", version.changeset);
				versionJson.put("changeset", changeset);
		    }
	        versionJson.put("creationTime", version.created);
	        versionJson.put("creatorUri", version.creator);
	        // Falls back to the creator URI when no user name can be found.
	        versionJson.put("creatorName", getUserName(version.creator, userUriToNameMap));



	        versionJson.put("uri", version.uri);
	        versionJson.put("concept", version.concept);
	        versionsArray.add(versionJson);
		}
		// No resources, display names or permissions are added on this path.
		if (onlyChangesets != null)
			return buildQueryResponse(changesets, configurationUri, false, false, false);

		StringWriter output = new StringWriter();
		try {
			versionsArray.serialize(output);
			return output.toString();
		}
		catch (IOException e) {
			// A serialization failure yields an empty JSON array rather than an error.
			return "[]";
		}
	}
    

    /**
     * Implement GET http://host/context/res/changesets/query - returns changesets managed by a configuration, as well
     * as their related resources. In addition, provides the caller with ability to fetch changeset and
     * configuration uris.
     * 
     * @param request
     * @param response
     * @param userUri
     */
    @GET
    @Path("/query")
    @Produces(value = { "application/json", "text/json" })
    public String getChangesets(@Inject HttpRequest request, 
            @Inject HttpResponse response,
            @QueryParam("user") String userUri,
            @QueryParam("resource") String resourceUri,
            @QueryParam("withResources") String withResources,
            @QueryParam("changesetConfiguration") String changesetConfUri,
            @QueryParam("filterCommitted") String filterCommitted,
            @QueryParam("includeDisplayNames") String includeDisplayNames,
            @QueryParam(INCLUDE_CREATED_QUERY_PARAM) String includeCreated,
            @QueryParam("changeset") String changesetUri,
            @QueryParam("configuration") String configurationUri)
    {
    	// GET /query. The checks below run in a fixed order: changesetConfiguration, then
    	// changeset, then resource, then configuration. The first parameter present decides what
    	// is returned.
    	List<ChangeSetInfo> changesets = null;

        // Without a user parameter, the changesets are those of the calling user.
        if (userUri == null) {
            userUri = context.getCurrentUser().getUserUri();
        }

        // This branch and the next return a plain URI string rather than JSON, and an empty string
        // when nothing is found.
        if (changesetConfUri != null)
        {
            String csUri = ((ChangesetService)context.getService(ChangesetService.class)).getChangesetUriFromCsConf(changesetConfUri);
            return csUri != null ? csUri : "";
        }

        if (changesetUri != null)
        {
        	String confUri = ((ChangesetService)context.getService(ChangesetService.class)).getConfUriFromChangeset(changesetUri);
        	return confUri != null ? confUri : "";
        }

        // A resource query is always refused here.
        if (resourceUri != null)
        {
        	throw new ServerRuntimeException("This query is for History Service to implement.");
        }
        // From this point a configuration is required for listing changesets.
        if (configurationUri == null)
        {
        	throw new ServerRuntimeException("You need to provide a configuration");
        }
        
        // The presence of includeCreated, with any value, selects the helper service's list over
        // ChangesetService's.
        if (includeCreated != null)
        {
        	changesets = ((ChangesetHelperService) context.getService(ChangesetHelperService.class)).getChangeSetInfos(configurationUri, userUri);
        }
        else
        {
        	changesets = ((ChangesetService) context.getService(ChangesetService.class)).getChangeSetInfos(configurationUri, userUri);
        }
                
        // Only the presence of filterCommitted matters. Any value, even "false", drops the
        // committed changesets.
        if (changesets.size() > 0 && filterCommitted != null)
        {
        	List<ChangeSetInfo> filteredChangesets = new ArrayList<>();
        	for (ChangeSetInfo changeSetInfo : changesets)
        	{
        		if (! changeSetInfo.state.equals(ChangeSetInfo.States.COMMITTED))
        		{
        			filteredChangesets.add(changeSetInfo);
        		}
        	}
        	changesets = filteredChangesets;
        }
        
        // includeDisplayNames counts only together with withResources. Permissions are always
        // included in this query's results.
        if (withResources != null) {
            return buildQueryResponse(changesets, configurationUri, true, includeDisplayNames != null, true);
        } else {
            return buildQueryResponse(changesets, configurationUri, false, false, true);
        }
    }

    /**
     * Implements GET http://host/context/res/changesets/queryOne - returns changeset managed by a configuration, as
     * well as its related resources.
     * 
     * @param withResources
     * @param includeDisplayNames
     * @param changesetUri
     * @param includePermissions
     * @param configurationUri
     */
    @GET
    @Path("/queryOne")
    @Produces(value = { "application/json", "text/json" })
    public String getChangeset(@QueryParam("withResources") Boolean withResources, 
    		@QueryParam(INCLUDE_DISPLAY_NAMES_PARAM) Boolean includeDisplayNames,
    		@QueryParam("changeset") String changesetUri,
    		@QueryParam(INCLUDE_PERMISSIONS) Boolean includePermissions,
    		@QueryParam("configuration") String configurationUri)
	{
        // Both URIs are required, and an empty string counts as missing.
        if (changesetUri == null || changesetUri.isEmpty()) {
            throw new ServerRuntimeException("Changeset URI cannot be empty");
        }
        if (configurationUri == null || configurationUri.isEmpty()) {
            throw new ServerRuntimeException("Configuration URI cannot be empty");
        }
    	
        // Absent Boolean flags default to false.
        withResources = withResources == null ? false : withResources;
        includeDisplayNames = includeDisplayNames == null ? false : includeDisplayNames;
		includePermissions = includePermissions == null ? false : includePermissions;


		ChangeSetInfo changeset = null;
		// The user "*" asks for every changeset in the configuration, and the requested URI is
		// then found by exact string equality.
		Collection<ChangeSetInfo> changesetInfos = ((ChangesetHelperService) context
				.getService(ChangesetHelperService.class)).getChangeSetInfos(configurationUri, "*");
		
		for (ChangeSetInfo changesetInfo : changesetInfos)
		{
			if (changesetInfo.getUri().equals(changesetUri))
			{
				changeset = changesetInfo;
				break;
			}
		}
		
		// A changeset that is not found gives an empty object "{}" rather than an empty array.
		if (changeset == null)
		{
			logger.warn("No changeset found for requested URI: "+changesetUri);
			return "{}";
		}
		
		// Even a single match is returned as a one-element JSON array.
		return buildQueryResponse(Collections.singletonList(changeset), configurationUri, withResources, includeDisplayNames, includePermissions);
    }

	/**
	 * Renders changesets as a JSON array string, with optional permissions and resources. An empty
	 * input returns "[]" before any permission checks run.
	 */
	@SuppressWarnings("unchecked")
	private String buildQueryResponse(List<ChangeSetInfo> changesets, String configurationUri, boolean withResources, boolean includeDisplayNames, boolean includePermissions)
	{
		if (changesets.isEmpty()) {
			return "[]";
		}
		JSONArray changesetArray = new JSONArray();
		Map<String, String> userUriToNameMap = new HashMap<String, String>();

        // Both flags stay false unless the matching authorization check passes.
        boolean canModifyOthersChangesets = false;
        boolean canAdministerChangesets = false;
        String controllingAreaName = null;

        // Permissions and the owner name of the controlling area are resolved once per call, not
        // once per changeset.
        if (includePermissions && configurationUri != null)
        {
        	controllingAreaName = AccessUtil.getOwnerName(context,AccessUtil.getControllingAreaURI(context, configurationUri));

	        try 
	        {
				// A 403 from this check only leaves the flag false. Any other status is rethrown.
				AccessUtil.assertAuthorizedToModifyOthersChangesets(context, configurationUri);
				canModifyOthersChangesets = true;
			} 
	        catch (ServerRuntimeException e) 
	        {
	        	if (e.getStatusCode() != 403)
	        	{
	        		// if the assert fails with anything but 403, it's an actual error
	        		throw e;
	        	}
			}

	        try 
	        {
				// Same pattern as above, for the right to administer changesets.
				AccessUtil.assertAuthorizedToAdministerChangesets(context, configurationUri);
				canAdministerChangesets = true;
			} 
	        catch (ServerRuntimeException e) 
	        {
	        	if (e.getStatusCode() != 403)
	        	{
	        		// if the assert fails with anything but 403, it's an actual error
	        		throw e;
	        	}
			}
        }
        
		
		for (ChangeSetInfo changeset : changesets) {
	        JSONObject JSONchangeset = new JSONObject();
			JSONchangeset.put("uri", changeset.getUri());
			JSONchangeset.put("title", changeset.title);
			JSONchangeset.put("description", changeset.description);
			JSONchangeset.put("creationTime", changeset.created.toString());
			JSONchangeset.put("modificationTime", changeset.created.toString());
			JSONchangeset.put("completionTime", changeset.completed);
			JSONchangeset.put("creatorUri", changeset.creator);
			JSONchangeset.put("state", changeset.state.toString());
			JSONchangeset.put("changesetConcept", changeset.changesetConcept);

			if (includePermissions)
			{
				// The changeset's creator always has both permissions, whatever the two flags say.
				JSONchangeset.put("permissionToModify", canModifyOthersChangesets || context.getCurrentUser().getUserUri().equals(changeset.creator));
				JSONchangeset.put("permissionToAdminister", canAdministerChangesets || context.getCurrentUser().getUserUri().equals(changeset.creator));
				JSONchangeset.put("controllingAreaName", controllingAreaName);
			}

			// Without display names, resources come from ChangesetService by changeset id as
			// {"uri"} objects. With display names, they come from getResourceVersionList and are
			// reparsed.
			if (withResources) {
				String changesetUri = changeset.getUri();
				if (!includeDisplayNames) {
				    ChangesetService cs = (ChangesetService) context.getService(ChangesetService.class);
					List<String> resources = cs.getChangesetResources(getChangesetId(changesetUri));
					JSONArray resArray = new JSONArray();
					for (String resource : resources) 
					{
						JSONObject jsRes = new JSONObject();
						jsRes.put("uri", resource);
						resArray.add(jsRes);
					}
					JSONchangeset.put("resources", resArray);
				} else {
					// This may call the remote GetVisibleResources operation once for each
					// changeset in the list.
					String resourceVersionList = getResourceVersionList(changeset, changesetUri, configurationUri);
					
					try {
						JsonFactory factory = new JsonFactory();
						StringReader reader = new StringReader(resourceVersionList);
						JsonParser parser = factory.createJsonParser(reader);
						
						ObjectMapper mapper = new ObjectMapper();
						JsonNode rootNode = mapper.readTree(parser);
						JSONArray resourceArray = new JSONArray();
						// if the resources are not an array, an empty array is used
						if (rootNode instanceof ArrayNode)
						{
							ArrayNode arrayNode = (ArrayNode)rootNode;
							Iterator<JsonNode> it = arrayNode.getElements();
							while (it.hasNext()) {
								JsonNode node = (JsonNode) it.next();
								JSONObject resourceEntry = new JSONObject();
								Iterator<String> namesIter = node.getFieldNames();
								while (namesIter.hasNext())
								{
									String fieldName = namesIter.next();
									// Each field of an entry is copied as text, so the values in
									// the response are flattened to strings.
									resourceEntry.put(fieldName, node.get(fieldName).getValueAsText());
								}
								resourceArray.add(resourceEntry);
							}
						}
						JSONchangeset.put("resources", resourceArray);
					} catch (Exception e) {
						// Any parse error aborts the whole response.
						throw new ServerRuntimeException(e);
					} 
				}
			}
			// Uses the same per-response name cache as the history rendering.
			JSONchangeset.put("creatorName", getUserName(changeset.creator, userUriToNameMap));
			changesetArray.add(JSONchangeset);
		}

		StringWriter output = new StringWriter();
		try {
			changesetArray.serialize(output);

			return output.toString();
		}
		catch (IOException e) {
			// A serialization failure yields an empty array.
			return "[]";
		}
	}
	
	/**
	 * Returns everything after the last "/": "…/changesets/abc" gives "abc", and a string with no
	 * slash is returned whole because -1 + 1 = 0.
	 */
	protected String getChangesetId(String changesetUri) {
		return changesetUri.substring(changesetUri.lastIndexOf("/") + 1);
	}

	/**
	 * Builds concept/version pairs from the changeset's mappings and posts them, with a
	 * configuration, to the GetVisibleResources operation. It returns the remote JSON array when
	 * the reply looks like one, and otherwise returns the local pairs.
	 */
	public String getResourceVersionList(ChangeSetInfo changeset, String changesetUri, String configurationUri) 
	{
		PointService ps = ((PointService) context.getService(PointService.class)); 
		ChangesetService changesetService = ((ChangesetService) context.getService(ChangesetService.class));

		
		// Fetch mappings from the specified changeset
		List<Mapping> mappings = changesetService.getChangesetMappings(getChangesetId(changesetUri));
		JSONArray mappingArray = new JSONArray();
		// Holds the versions that stand in for deleted resources, so that their display names can
		// be marked after the remote call.
		Set<String> deletedVersions = new HashSet<String>(4); 

		if (mappings != null && !mappings.isEmpty()) {
			// Creating versionList to pass into GetVisibleResources Service
			Iterator<Mapping> iter = mappings.iterator();
			Mapping m;
			while (iter.hasNext()) {
				m = iter.next();
				String version = m.getVersion();
				String deletedVersion = null;
				// A mapping without a version refers to a deleted resource, and its last version
				// is looked up through the point service. If none is found, the mapping is left
				// out.
				if (version == null)
				{
					deletedVersion = changesetService.getDeletedVersion(ps, m);
				}
				if (version != null || deletedVersion != null)
				{
					JSONObject mapping = new JSONObject();
					mapping.put("concept", m.getConcept());
					mapping.put("version", version == null ? deletedVersion : version);
					mappingArray.add(mapping);
					if (version == null)
					{
						deletedVersions.add(deletedVersion);
					}
				}
			}
			// A new RepositoryService is created on each call.
			RepositoryService repositoryService = new RepositoryService(context);
			
			// When no client interface is found, nameProvider stays null and is passed on to
			// sendHttpPost as null.
			String nameProvider = repositoryService.findClientInterface(mappings);
			if (nameProvider != null)
				nameProvider = UrlUtils.appendParamToUrl(nameProvider, "operation", "GetVisibleResources", false);
			
			// Creating payload (configurationUri, versionsList(conceptUri, versionUri))
			JSONObject json = new JSONObject();
			
			// A committed changeset is resolved in the caller's configuration. Any other changeset
			// uses its own configuration, or its own URI when it has none.
			if (changeset.state.equals(ChangeSetInfo.States.COMMITTED))
			{
				json.put("configurationUri", configurationUri);
			}
			else
			{
			    ChangesetService cs = (ChangesetService) context.getService(ChangesetService.class);
				String changesetConfigurationUri = cs.getConfUriFromChangeset(changesetUri);
				json.put("configurationUri", changesetConfigurationUri == null ? changesetUri : changesetConfigurationUri);
			}
			
			json.put("mappings", mappingArray);
			// Sending POST to GetVisibleResources Service
			String result = repositoryService.sendHttpPost(json.toString(), nameProvider);
			// Only a reply that starts with "[" and ends with "]" is used. Anything else falls
			// back to the local concept/version array.
			if (result != null && result.startsWith("[") && result.endsWith("]"))
			{
				// entries carry a displayName and a version; deleted versions get a marked display name
				if (deletedVersions.size() > 0)
				{
					try {
						// The parse is done only when some versions are deleted; otherwise the
						// remote text is returned untouched.
						JSONArray jsonArray = JSONArray.parse(new StringReader(result));
						for (int i = 0; i < jsonArray.size(); i++)
						{
							Object obj = jsonArray.get(i);
							if (obj instanceof JSONObject)
							{
								JSONObject jo = (JSONObject)obj;
								if (deletedVersions.contains(jo.get("version")))
								{
									// The locale of the current request picks the language of the
									// deleted-resource message, which wraps the original display
									// name.
									Locale locale = HttpUtils.getLocaleOfRequest(context.getRequest());
									jo.put("displayName", MessageFormat.format(Messages.getClientString("ChangesetService_DeletedResource", locale), jo.get("displayName")));
								}
							}
						}
						return jsonArray.toString();
					} catch (IOException e) {
						// On a parse failure the error is logged and the raw remote result is
						// returned.
						logger.error("Error parsing JSON Array " + result, e);
					}
				}
				return result;
			}

		}
		// With no mappings this is an empty array; after an unusable remote reply it holds the
		// local concept/version pairs.
		return mappingArray.toString();
	}
    
    /**
     * Resolves a user URI to a user name through the map passed in. An unknown user, or one
     * without a user name, maps to the URI itself. Either result is cached, so each distinct URI
     * is looked up once per map.
     */
    private String getUserName(String uri, Map<String, String> userUriToNameMap) {
        String name = userUriToNameMap.get(uri);
        if (name == null) {
            JfsUser user = context.getUserService().getUser(uri);
            if (user != null && user.getUsername() != null) {
                name = user.getUsername();
            } else {
                name = uri;
            }
            userUriToNameMap.put(uri, name);
        }
        return name;
    }
    

    /**
     * Implements GET /changesets/{resourceName} accepting a "application/x-jazz-compact-rendering" (a.k.a.
     * "Jazz Compact Rendering") and returning a JFS compaction document for changeset whose ID is "{resourceName}".
     * 
     * @param resourceName
     */
	@GET
	@Path("/{resourceName}")
	@Produces("application/x-jazz-compact-rendering")
	public HttpEntity jpCompactRendering(@PathParam("resourceName") String resourceName) {
		// false selects the JFS compact rendering format.
		return compactRendering(resourceName, false);
	}

    /**
     * Implements GET /changesets/{resourceName} accepting a "application/x-oslc-compact+xml" and returning an OSLC
     * compaction document for changeset whose ID is "{resourceName}".
     * 
     * @param resourceName
     */
	@GET
	@Path("/{resourceName}")
	@Produces("application/x-oslc-compact+xml")
	public HttpEntity oslcCompactRendering(@PathParam("resourceName") String resourceName) {
		// true selects the OSLC compact rendering format.
		return compactRendering(resourceName, true);
	}

	/**
	 * Builds the changeset URI from the front-side URL, loads the changeset only for its title,
	 * and sets the preview URL to the AJAX module with that URI appended. Both formats get the
	 * same icon path and preview size.
	 */
	private HttpEntity compactRendering(String resourceName, boolean oslcMode)
	{
		String changesetUri = context.getConfigService().getAppFrontSideUrl() + "/" + "changesets" + "/"
				+ resourceName;
		ChangeSetInfo cs = new ChangeSetInfoImpl(context, resourceName);
		
		String smallPreviewUri = context.getConfigService().getAppFrontSideUrl() + COMPACT_RENDERING_AJAX_MODULE
				+ changesetUri;
		return oslcMode ? CompactRenderingService.oslcCompactRendering(changesetUri, resourceName,
				cs.title,
				context.getConfigService().getAppFrontSideUrl()
						+ "/web/com/ibm/team/vvc/server/core/graphics/changeset.gif",
				smallPreviewUri, COMPACT_RENDERING_SMALL_PREVIEW_WIDTH, COMPACT_RENDERING_SMALL_PREVIEW_HEIGHT)
				: CompactRenderingService.jpCompactRendering(changesetUri, resourceName,
				cs.title,
				context.getConfigService().getAppFrontSideUrl()
						+ "/web/com/ibm/team/vvc/server/core/graphics/changeset.gif",
				smallPreviewUri, COMPACT_RENDERING_SMALL_PREVIEW_WIDTH, COMPACT_RENDERING_SMALL_PREVIEW_HEIGHT);
	}
	
}
