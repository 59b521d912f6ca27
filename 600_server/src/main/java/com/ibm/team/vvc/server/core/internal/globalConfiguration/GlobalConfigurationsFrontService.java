/*
 * Serves the HTTP endpoints for global configurations under the "/globalConfigurations" path, on
 * top of a generic model front service bound to GlobalConfigurationResourceService. Requests for
 * one resource path are told apart by the media type they produce: an RDF model with stream and
 * baseline action links, JSON, a redirect to the web UI, or one of two compact-rendering formats.
 * Other endpoints create stream or baseline children, register event receivers, and search
 * configurations, either by walking contribution trees recursively with a visited set or by
 * running a title query with SQL wildcards. Every handler reads the request and writes the
 * response through the inherited context, which also supplies the services and the application's
 * front-side URL.
 */
package com.ibm.team.vvc.server.core.internal.globalConfiguration;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Comment;
import com.ibm.team.vvc.server.common.services.fronting.annotation.DELETE;
import com.ibm.team.vvc.server.common.services.fronting.annotation.GET;
import com.ibm.team.vvc.server.common.services.fronting.annotation.GlobalConfigurationService;
import com.ibm.team.vvc.server.common.services.fronting.annotation.HEAD;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Inject;
import com.ibm.team.vvc.server.common.services.fronting.annotation.OPTIONS;
import com.ibm.team.vvc.server.common.services.fronting.annotation.POST;
import com.ibm.team.vvc.server.common.services.fronting.annotation.PUT;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Path;
import com.ibm.team.vvc.server.common.services.fronting.annotation.PathParam;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Produces;
import com.ibm.team.vvc.server.common.services.fronting.annotation.QueryParam;
import com.ibm.team.vvc.server.common.services.query.Query;
import com.ibm.team.vvc.server.common.util.ConverterUtil;
import com.ibm.team.vvc.server.common.util.HttpUtils;
import com.ibm.team.vvc.server.common.util.JenaUtils;
import com.ibm.team.vvc.server.common.util.ServerLog;
import com.ibm.team.vvc.server.core.AbstractModelFrontService;
import com.ibm.team.vvc.server.core.bundle.Messages;
import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;
import com.ibm.team.vvc.server.core.services.events.ScopeEventRegistrationService;
import com.ibm.team.vvc.server.core.services.internal.CompactRenderingService;
import com.ibm.team.vvc.server.core.services.internal.ConfigurationResourceService;
import com.ibm.team.vvc.server.core.services.internal.ContributionResourceInfo;
import com.ibm.team.vvc.server.core.services.internal.GlobalConfigurationResourceService;
import com.ibm.team.vvc.server.core.util.Queries;
import com.ibm.team.vvc.server.core.util.Util;
import com.ibm.team.vvc.shared.common.util.UrlUtils;
import com.ibm.team.vvc.shared.core.models.GlobalConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;

@GlobalConfigurationService
@Path("/globalConfigurations")
public class GlobalConfigurationsFrontService extends AbstractModelFrontService<GlobalConfiguration> {

	/*
	 * Ajax module producing the small preview of a global configuration; the configuration URI is appended.
	 */
	private static final String COMPACT_RENDERING_AJAX_MODULE = "/_ajax-modules/GlobalConfigurationCompactRendering?configurationUri=";
	
	// Size of the small preview of the compact rendering.
	private static final int COMPACT_RENDERING_SMALL_PREVIEW_WIDTH = 550;
	private static final int COMPACT_RENDERING_SMALL_PREVIEW_HEIGHT = 130;

	/**
	 * Logger keyed to the runtime class, so a subclass logs under its own name; used when a
	 * contribution's Conf cannot be found during a concept search.
	 */
	protected final ServerLog LOG = ServerLog.getLog(this.getClass());

	/**
	 * Suffix appended to a configuration's fronting URI to form the only component URI that
	 * getComponent accepts.
	 */
	public static final String DEFAULT_COMPONENT_URL = "/component";
	
	/**
	 * Returns the compact rendering of a global configuration in the CompactRenderings format
	 * 
	 * @param resourceName
	 *            the resource ID of the configuration to return
	 * @return a compact rendering of the configuration in the requested format
	 */
	@GET
	@Path("/{resourceName}")
	@Produces("application/x-jazz-compact-rendering")
	public HttpEntity jpCompactRendering(@PathParam("resourceName") final String resourceName) {
		// Same path and resource as doGet; the framework picks this handler by the requested media
		// type, and false selects the non-OSLC rendering.
		return compactRendering(resourceName, false);
	}

	@GET
	@Path("/{resourceName}")
	@Produces("application/x-oslc-compact+xml")
	public HttpEntity oslcCompactRendering(@PathParam("resourceName") final String resourceName) {
		// True makes compactRendering build the OSLC compact XML form instead.
		return compactRendering(resourceName, true);
	}
	
	/**
	 * A POST here creates a mutable child (stream) of the configuration whose URI is the whole
	 * request body.
	 */
	@POST
	@Path("/stream")
	@Comment("Make a stream of the uri contained in the POST request body")
	public void stream() {
		makeChild(true);
	}
	
	/**
	 * A POST here creates an immutable child (baseline) of the configuration whose URI is the
	 * whole request body.
	 */
	@POST
	@Path("/baseline")
	@Comment("Make a baseline of the uri contained in the POST request body")
	public void baseline() {
		makeChild(false);
	}
	
	/**
	 * Shared by stream and baseline; mutable decides which kind of child
	 * GlobalConfigurationResourceService.makeChild creates.
	 */
	private void makeChild(final boolean mutable) {
		// The whole request body is taken as a single configuration URI string, with no parsing or
		// trimming here.
		InputStream is = ConverterUtil.toInputStream(context.getRequest());
		String uri = ConverterUtil.toString(is);
		
		// The variable is reused: from here on it holds the URI of the newly created child, not
		// the parent.
		uri = ((GlobalConfigurationResourceService) context.getService(GlobalConfigurationResourceService.class))
				.makeChild(uri, mutable);
		
		// The new child's URI is returned only in the Location header, with 201 Created and no
		// body.
		context.getResponse().setHeader("Location", uri);
		context.getResponse().setStatusCode(201);
	}

	@GET
	@Path("/stream")
	@Comment("Details of the stream request")
	public Model streamDetails() {
		// The action URL is the same "/globalConfigurations/stream" path the POST handler serves,
		// so a GET describes what a POST to that URL will do.
		return GlobalConfigurationUtil.actionDetails(context.getConfigService().getAppFrontSideUrl() 
			+ "/" + "globalConfigurations"
			+ "/stream",
			Messages.GlobalConfigurationsFrontService_StreamActionTitle,
			Messages.GlobalConfigurationsFrontService_StreamActionDescription,
			"STREAM");
	}

	@GET
	@Path("/baseline")
	@Comment("Details of the baseline request")
	public Model baselineDetails() {
		// Mirrors streamDetails for the baseline action, with its own title, description and
		// "BASELINE" kind.
		return GlobalConfigurationUtil.actionDetails(context.getConfigService().getAppFrontSideUrl() 
			+ "/" + "globalConfigurations"
			+ "/baseline",
			Messages.GlobalConfigurationsFrontService_BaselineActionTitle,
			Messages.GlobalConfigurationsFrontService_BaselineActionDescription,
			"BASELINE");
	}

	/**
	 * Binds the generic superclass to GlobalConfigurationResourceService as the resource service
	 * type.
	 */
	public GlobalConfigurationsFrontService() {
		super(GlobalConfigurationResourceService.class);
	}

	/**
	 * Builds either compact rendering from the one configuration stored under resourceName; the
	 * icon shows whether it is mutable, and the preview points at the ajax module with the
	 * configuration URI.
	 */
	private HttpEntity compactRendering(final String resourceName, boolean oslcMode) {
		// getFromId returns a list, so a null list, an empty list and more than one match are all
		// treated alike.
		final List<GlobalConfiguration> gcrs = getCrudService().getFromId(resourceName);
		// Zero or several matches both give 404; only an exact single match is rendered.
		if (gcrs == null || gcrs.size() != 1) {
			throw new ServerRuntimeException(404,
					"Unable to find the global configuration with ID " + resourceName);
		}
		// Icon base URL under the front-side URL; the file name is appended below.
		String icon = context.getConfigService().getAppFrontSideUrl()
				+ "/web/com/ibm/team/vvc/shared/web/graphics/";
		final GlobalConfiguration gcr = gcrs.get(0);
		// Mutable configurations (streams) get the mutable icon, all others the immutable one.
		icon += gcr.isMutable() ? "globalconfiguration_mutable.gif" : "globalconfiguration_immutable.gif";
		// The configuration URI is appended as-is after "configurationUri=", forming the preview
		// address of the ajax module.
		final String smallPreviewUri = context.getConfigService().getAppFrontSideUrl() 
		+ COMPACT_RENDERING_AJAX_MODULE + gcr.getUri();
		// Both renderings get the same URI, id, title, icon, preview link and the fixed 550 by 130
		// preview size; only the output format differs.
		return oslcMode ? CompactRenderingService.oslcCompactRendering(gcr.getUri(), resourceName, gcr.getTitle(), 
				icon, smallPreviewUri, 
				COMPACT_RENDERING_SMALL_PREVIEW_WIDTH, COMPACT_RENDERING_SMALL_PREVIEW_HEIGHT)
				: CompactRenderingService.jpCompactRendering(gcr.getUri(), resourceName, gcr.getTitle(), 
				icon, smallPreviewUri, COMPACT_RENDERING_SMALL_PREVIEW_WIDTH, COMPACT_RENDERING_SMALL_PREVIEW_HEIGHT);
	}
	
	/**
	 * Bypasses the security check, then performs the update.
	 */
	@PUT
	@Path("/{resourceName}")
	@Override
	public void doUpdate(@PathParam("resourceName") String resourceName) {
		// The property must be set before the superclass update runs, because that update reads it
		// from the same shared context.
		context.getProperties().put("BYPASS_SECURITY_CHECK", Boolean.TRUE);
		super.doUpdate(resourceName);
	}
	
	/**
	 * Serves the component resource of a global configuration. The component must be referenced by the global
	 * configuration under the expected component URI; otherwise a 404 is returned.
	 * 
	 * @param resourceName
	 */
	@GET
	@HEAD
	@Path("/{resourceName}/component")
	@Produces("application/rdf+xml")
	public void getComponent(@PathParam("resourceName") String resourceName) {
		// Calls super.doGet rather than this class's override, so the model holds only the stored
		// configuration, without the added action links.
		Model model = super.doGet(resourceName);
		
		// Only the first config#component statement is examined; any further component statements
		// are ignored.
		StmtIterator stmtIt = model.listStatements(null, 
				model.createProperty("http://open-services.net/ns/config#component"), (RDFNode)null);
		if (stmtIt.hasNext()) {
			/* Getting the URI of the component. It must be the same as the expected component URI. */
			String expectedComponentResourceName = getCrudService().getFrontingUri(resourceName) + DEFAULT_COMPONENT_URL;  
			// If getFrontingUri returns U, the component is accepted only when its URI equals U +
			// "/component"; any other object URI falls through to 404.
			Statement stmt = stmtIt.next();
			// A literal object is not a component reference and also leads to the 404 below.
			if (stmt.getObject() instanceof Resource) {
				Resource res = (Resource)stmt.getObject();
				if (res.getURI().equals(expectedComponentResourceName)) {
					/* Getting the implicit title of the component. */
					stmtIt = model.listStatements(null, 
							model.createProperty("http://purl.org/dc/terms/title"), (RDFNode)null);
					// The title is read from the first dcterms:title statement anywhere in the
					// model, not from a statement on the component itself.
					String title = null;
					if (stmtIt.hasNext()) {
						stmt = stmtIt.next();
						title = stmt.getObject().asLiteral().getString();
					}
					
					// Title is used, if anything has been found.
					returnComponentResource(expectedComponentResourceName, 
						(title == null || title.trim().length() == 0) ? null : title);
					// Returning here skips the 404 thrown after the checks.
					return;
				}
			}
		}

		// Reached when there is no component statement, when its object is not a resource, or when
		// its URI is not the expected one.
		throw new ServerRuntimeException(404,  
			"The component " + getCrudService().getFrontingUri(resourceName) + " does not exist");
	}
	
	@OPTIONS
	public void getOptions() {
		// Only read-style methods are advertised for the component, matching the GET and HEAD
		// handlers for it.
		String options = "OPTIONS, GET, HEAD";
		final HttpResponse response = context.getResponse();

		/* Adding LDP header and Allow header */
		Util.addLDPResponseHeader(context.getResponse());
		response.setHeader("Allow", options);
        
		// An OPTIONS reply has no body, so its length is given as zero.
		response.setHeader("Content-Length", "0");
	}

	/**
	 * Builds a fresh model describing the component as an LDP container; a null title gives the
	 * unnamed-component label, and otherwise the title is formatted into the component label.
	 */
	public void returnComponentResource(String componentResource, String title) {
		Model result = ModelFactory.createDefaultModel();
		Util.addLDPContainerDataToModel(componentResource, 
				(title == null) ? 
					Messages.GlobalConfigurationsFrontService_DefaultUnnamedComponent
					: MessageFormat.format(Messages.GlobalConfigurationsFrontService_DefaultComponent, title),
				result);

		// The model is serialized into the response through the shared context; the LDP header is
		// then added to that same response.
		JenaUtils.produceJenaModelResponse(context, result);
		
		/* Setting the LDP response header */
		Util.addLDPResponseHeader(context.getResponse());
	}

    @POST
    @Path("/")
    public void doPost(@Inject HttpRequest request, @Inject HttpResponse response) {
    	// Creation goes through the superclass POST handling; the third argument is passed as
    	// null.
    	super.doPost(request, response, null);
    }

	/**
	 * Wraps the superclass doGet, adding the action operations (baseline and stream) to the model.
	 * 
	 * @param resourceName
	 * @return the model of the global configuration with its actions
	 */
	@Override
	@GET
	@Path("/{resourceName}")
	@Produces("application/rdf+xml")
	public Model doGet(@PathParam("resourceName") String resourceName) {
		// The superclass reads the stored model; this override adds the stream and baseline action
		// links to it before it is returned.
		Model model = super.doGet(resourceName);
		
		// Model has been retrieved. Adding the action operations now.
		Resource res = new ResourceImpl(getCrudService().getFrontingUri(resourceName));
		// Actions are attached to a resource made from the configuration's fronting URI, so they
		// describe the same subject a client fetched.
		GlobalConfigurationUtil.addActionsToModel(context, res, "globalConfigurations", model);
		
		return model;
	}
	
	@Override
	@GET
	@Path("/{resourceName}")
	@Produces({"application/json", "text/json" })
	public HttpEntity doGetJson(@PathParam("resourceName") String resourceName) {
		// Overridden only so this class can declare the JSON media types for this path; the work
		// is all done by the superclass.
		return super.doGetJson(resourceName);
	}

	@GET
	@Path("/{resourceName}")
	@Produces({ "text/html", "application/xhtml+xml", "text/plain" })
	public void doGetHtml(@PathParam("resourceName") String resourceName, @Inject HttpResponse response) {
		// Null and empty names both give 500 here, before any lookup is made.
		if (resourceName == null || resourceName.length() == 0) {
			throw new ServerRuntimeException(500, "Missing resourceName parameter");
		}
		final List<GlobalConfiguration> gcrs = getCrudService().getFromId(resourceName);
		// As in compactRendering, a missing configuration and an ambiguous one both give 404.
		if (gcrs == null || gcrs.size() != 1) {
			throw new ServerRuntimeException(404,
			"The global configuration with ID " + resourceName + " does not exist");
		}
		
		// For example, a front-side URL F gives F/web?contextUri=<encoded fronting
		// URI>#action=editGlobalConfiguration; the fronting URI is encoded because it is nested
		// inside a query value.
		String redirectUrl = context.getConfigService().getAppFrontSideUrl();
		redirectUrl = UrlUtils.appendSegmentToUrl(redirectUrl, "web");
		redirectUrl = redirectUrl +
			"?contextUri=" + UriUtil.encode( getCrudService().getFrontingUri(resourceName)) +
			"#action=editGlobalConfiguration";
		
		// Redirecting the user to the web UI.
		response.setHeader("Location", redirectUrl);
		// A 302 sends browsers to the editor page instead of returning the resource.
		response.setStatusCode(302);
	}
	
	@POST
	@Path("/register")
	public void register(@QueryParam("eventReceiver")String eventReceiver, @Inject HttpResponse response) {
		// The role check runs first, so a caller without the role never reaches the registration
		// service.
		HttpUtils.assertRole(context, "JazzAdmins");
		
		((ScopeEventRegistrationService)context.getService(ScopeEventRegistrationService.class)).
			addGlobalConfigurationEventReceiver(eventReceiver);

		// 201 reports the registration as created; no body or Location is set.
		response.setStatusCode(201);
	}

	@DELETE
	@Path("/unregister")
	public void unregister(@QueryParam("eventReceiver")String eventReceiver) {
		// The same role check as register guards removal; the second argument to
		// removeEventReceiver is null.
		HttpUtils.assertRole(context, "JazzAdmins");
		
		((ScopeEventRegistrationService)context.getService(ScopeEventRegistrationService.class)).
			removeEventReceiver(eventReceiver, null);
	}
	
	/**
	 * Walks the contributions below the given configuration and collects those that contribute the expected
	 * component. Note: this can take long if the component is not subordinated to the given configuration.
	 * 
	 * @param configurationUri
	 * @param componentUri
	 * @param consideredUris
	 * @param resultUris
	 */
	private void findConfigurationByComponentUri(String configurationUri, String componentUri, 
			Set<String> consideredUris, Set<String> resultUris) {
		
		// Set.add returns false for a URI already seen, so each configuration is expanded at most
		// once; this stops cycles and shared sub-trees from recursing again.
		if (!consideredUris.add(configurationUri)) {
			return;
		}
		
		// Lists the direct contributions of this configuration; recursion below goes one level
		// deeper per call.
		List<ContributionResourceInfo> infos = ((ContributionResourceService)context.getService(ContributionResourceService.class)).
			getContributionResourceInfos(configurationUri);
		
		for (ContributionResourceInfo info: infos) {
			// A match is recorded and still descended into, so nested contributions of the same
			// component are found too.
			if (componentUri.equals(info.getComponent())) {
				resultUris.add(info.getUri());
			}
			// Recurses into each contribution whether or not it matched, sharing both sets across
			// the whole walk.
			findConfigurationByComponentUri(info.getUri(), componentUri, consideredUris, resultUris);
		}
	}

	/**
	 * Will find configurations subordinated to the uri that have the concept uri contribution. 
	 * 
	 * For each contribution that is a VVC configuration, its Conf object is looked up. If a version of the concept
	 * resource exists at the configuration's point, the configuration is a result.
	 * 
	 * @param configurationUri
	 * @param conceptUri
	 * @param consideredUris
	 * @param resultUris
	 */
	private void findConfigurationByConceptUri(String configurationUri, String conceptUri, 
			Set<String> consideredUris, Set<String> resultUris) {
		
		// Same visited-set guard as the component search: a URI already in the set is not expanded
		// again.
		if (!consideredUris.add(configurationUri)) {
			return;
		}
		List<ContributionResourceInfo> infos = ((ContributionResourceService)context.getService(ContributionResourceService.class)).
			getContributionResourceInfos(configurationUri);
		
		for (ContributionResourceInfo info: infos) {
			// Only contributions under a VVC configuration URI are checked for the concept; the
			// rest are still walked below.
			if (GlobalConfigurationUtil.startsWithVVCConfigurationUri(context, info.getUri())) {
				Conf objConf = MetadataModelManager.getConf(info.getUri());
				// A missing Conf is logged and skipped as a result, but the recursion below still
				// runs for that contribution.
				if (objConf == null) {
					LOG.error("Skipping configuration " + info.getUri() + 
						" while searching for configuration by concept URI because it was not found.");
				} else if (((ConfigurationResourceService) context.getService(
						ConfigurationResourceService.class)).getVersion(conceptUri, null, objConf.point.getUri()) != null){
					// The Conf's own URI is recorded, which is the configuration where the concept
					// has a version at that Conf's point.
					resultUris.add(objConf.getUri());
				}
			}
			
			// Recursion happens for every contribution, including ones that were not checked or
			// were skipped.
			findConfigurationByConceptUri(info.getUri(), conceptUri, consideredUris, resultUris);
		}
	}

	@GET
	@Path("/findConfiguration")
	public void findConfiguration(@QueryParam("conceptUri")String conceptResourceUri, 
			@QueryParam("componentUri")String componentResourceUri, @QueryParam("configurationUri")String configurationUri){
		// Exactly one of conceptUri and componentUri must be given along with configurationUri;
		// the next three checks reject the other cases.
		if (configurationUri == null) {
			throw new ServerRuntimeException("configurationUri parameter must not be missing");
		}		
		
		if (conceptResourceUri == null && componentResourceUri == null) {
			throw new ServerRuntimeException("conceptResourceUri and componentUri parameters cannot both be missing when looking for the " +
					"configuration of " + configurationUri);
		}
		
		if (conceptResourceUri != null && componentResourceUri != null) {
			throw new ServerRuntimeException("conceptResourceUri and componentUri parameters cannot both be present when looking for the " +
					"configuration of " + configurationUri);
		}
		
		// Both sets are shared by reference through the whole recursive walk; the first collects
		// visited URIs, the second the matches.
		Set<String> consideredConfigurationUris = new HashSet<String>(20);
		Set<String> configurationUris = new HashSet<String>(20);
		
		if (componentResourceUri != null) {
			findConfigurationByComponentUri(configurationUri, componentResourceUri, consideredConfigurationUris, configurationUris);
		} else {
			findConfigurationByConceptUri(configurationUri, conceptResourceUri, consideredConfigurationUris, configurationUris);
		}
		
		List<String> sortedResultList = new ArrayList<String>(configurationUris);
		// Sorting makes the output order stable even though the matches come from a HashSet.
		Collections.sort(sortedResultList);
		
		// Joins the URIs with ", ": for {"b", "a"} the header becomes "a, b"; no matches give an
		// empty string.
		StringBuffer result = new StringBuffer();
		boolean first = true;

		for (String uri : sortedResultList) {
			if (!first) {
				result.append(", ");
			} else {
				first = false;
			}
			result.append(uri);
		}

		// The result is sent only in the Location header, not in a body.
		context.getResponse().setHeader("Location", result.toString());
	}

	/*
		   queryForTitle?query=XXX&mutable=true|false
		   query is an arbitrary string that will be used to search into all global configurations (case insensitive)
		   returns a JSON document: { resultUris: [ "uri of resource", ... ] }  
	 */
	@GET
	@Path("/queryForTitle")
	@Produces({"application/json", "text/json"})
	public String queryGlobalConfiguration(@QueryParam("query") String query, @QueryParam("mutable") Boolean mutable) {
		// Worked example: "a b*" becomes "%a b*%", then "%a b%%" for the star, then "%a%b%%" for
		// the space, then "%a%b%%%" after the trailing append, then lower case.
		query = "%" + query + "%";    // enable contains behavior in the query
		// Turn spaces, * and ? into SQL wildcards, make them lowercase as well.
	  	query = query.replace("*", "%");
		query = query.replace(" ", "%");
	  	// A question mark becomes the single-character SQL wildcard.
	  	query = query.replace("?", "_");
	  	query = query + "%";
		query = query.toLowerCase();
		Query sqlQuery;
		// A null mutable flag means no mutability filter; true and false pick the flagged query
		// with "1" or "0".
		if (mutable == null) {
			sqlQuery = Query.of(Queries.getGlobalConfigurationsWithTitle, "text", query);
		} else if (mutable) {
			sqlQuery = Query.of(Queries.getGlobalConfigurationsWithTitleAndMutable, "text", query,
					"isMutable", "1");
		} else {
			sqlQuery = Query.of(Queries.getGlobalConfigurationsWithTitleAndMutable, "text", query,
					"isMutable", "0");
		}
		// Only the "uri" column of each matching row is collected, and that collection is written
		// out as JSON.
		Collection<String> objResults = context.getQueryService().queryForValue(sqlQuery, "uri");
		return outputResultURIs(objResults);
	}
	
	/**
	 * @return the Global Configuration root context
	 */
	@Override
	public String getFrontingName() {
		// Context name for this service; it matches the "globalConfigurations" segment used in the
		// action URLs above.
		return "globalConfigurations";
	}
	
	/**
	 * @return false
	 */
	@Override
	public boolean includeInRootServices() {
		// Keeps this service out of the root services listing.
		return false;
	}
	
	/**
     * Fetches the parents of the input list of contributions
	 * @return a JSON document listing the result URIs
	 */
	@POST
	@Path("/findExpandedContexts")
	@Produces({"application/json", "text/json"})
	public String getParentsJSON(@Inject HttpRequest request) {
		Header contentTypeHeader = request.getFirstHeader("Content-Type");
		String contentType = null;
		if (contentTypeHeader != null) {
			contentType = contentTypeHeader.getValue();
		}
		
		final boolean isJSON = "application/json".equals(contentType) || "text/json".equals(contentType);

		// The whole request body is passed as a string to QueryHelper.getParents, and the returned
		// URIs are written out as JSON.
		return outputResultURIs(QueryHelper.getInstance().getParents(context, ConverterUtil.toString(ConverterUtil.toInputStream(request))));
	}
	
	/*
		   findExpandedContexts?uri=XXX&query=YYY
		   returns a JSON document of this form: { resultUris: [ "uri of resource", ... ] }  
	 */
	@GET
	@Path("/findExpandedContexts")
	@Produces({"application/json", "text/json"})
	public String getParents(@Inject HttpRequest request, @QueryParam("query") String query,
			@QueryParam("uri") String uri) {
		// Delegates the uri and query parameters to QueryHelper and wraps its result URIs the same
		// way as the POST variant.
		return outputResultURIs(QueryHelper.getInstance().query(context, uri, query));
	}
	
	/**
	 * Writes {"resultUris": [...]} in UTF-8, one string per URI in iteration order; an empty
	 * collection gives {"resultUris":[]}.
	 */
	private String outputResultURIs(Collection<String> resultURIs) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
				  
		JsonFactory jsonFactory = new JsonFactory();
		try {
			JsonGenerator jsonGenerator = jsonFactory.createJsonGenerator(out, JsonEncoding.UTF8); 
			jsonGenerator.writeStartObject();
			jsonGenerator.writeArrayFieldStart("resultUris");
			for (String result : resultURIs) {
				jsonGenerator.writeString(result);
			}
			jsonGenerator.writeEndArray();
			jsonGenerator.writeEndObject();
			
			// Flushing and closing push buffered output into the byte stream before it is read
			// below.
			jsonGenerator.flush();
			jsonGenerator.close();
		} catch (IOException e) {
			// Any IOException from the generator becomes a ServerRuntimeException, and the cause
			// is not passed on.
			throw new ServerRuntimeException("Error generating JSON results!");
		}
		
		return out.toString();
	}
}
