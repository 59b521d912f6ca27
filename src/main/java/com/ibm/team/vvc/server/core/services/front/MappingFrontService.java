/*
 * Exposes Mapping resources under /mappings, with HEAD and GET inherited from
 * AbstractModelFrontService and POST used to create mappings. GET on /query has two handlers
 * chosen by produced media type. The JSON one lists every mapping of a concept in a configuration
 * space. The RDF one resolves one concept version and returns it in a Location header.
 * /skipEnabled reads a mapping-skip flag in CFunctionService; only JazzAdmins may call the POST
 * that sets it. PUT and DELETE are refused with 405.
 */
package com.ibm.team.vvc.server.core.services.front;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Comment;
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
import com.ibm.team.vvc.server.common.services.fronting.annotation.RequireRole;
import com.ibm.team.vvc.server.common.services.query.QResult;
import com.ibm.team.vvc.server.common.services.query.QResults;
import com.ibm.team.vvc.server.common.services.query.Query;
import com.ibm.team.vvc.server.core.AbstractModelFrontService;
import com.ibm.team.vvc.server.core.cfunction.CFunctionService;
import com.ibm.team.vvc.server.core.services.internal.ConfigurationResourceService;
import com.ibm.team.vvc.server.core.services.internal.ConfigurationSpaceService;
import com.ibm.team.vvc.server.core.services.internal.MappingService;
import com.ibm.team.vvc.server.core.util.Queries;
import com.ibm.team.vvc.shared.core.models.ConfigurationSpace;
import com.ibm.team.vvc.shared.core.models.Mapping;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

@Path(value="/mappings")
public class MappingFrontService extends AbstractModelFrontService<Mapping>
{
	public MappingFrontService()
	{
		super(MappingService.class);
	}

	@Override
	@HEAD
	@Path(value = "/{resourceName}")
	public void doHead(@PathParam(value = "resourceName") String id)
	{
		super.doHead(id);
	}

	@Override
	@GET
	@Path(value = "/{resourceName}")
	@Produces(value = { "application/rdf+xml", "application/xml", "*/*" })
	public Model doGet(@PathParam(value = "resourceName") String id)
	{
		return super.doGet(id);
	}

	@Override
	@GET
	@Path(value = "/{resourceName}")
	@Produces(value = { "application/json", "text/json" })
	public HttpEntity doGetJson(@PathParam(value = "resourceName") String id)
	{
		return super.doGetJson(id);
	}

	/**
	 * Selected when the client accepts JSON; the same path with RDF or any other type goes to
	 * getVersion.
	 */
	@GET
	@Path(value = "/query")
	@Produces(value = { "application/json", "text/json" })
	@Comment(value = "Internal Usage:  finding all mappings of a given concept.  Returns Array of objects:  [ { mappingUri : <uri> }, ... ].  Not recommended if you expect a large number of results." )
	public String getMappings(@Inject HttpRequest request, @Inject HttpResponse response, @QueryParam(value="concept") String concept, @QueryParam(value="space") String configSpaceUri)
	{
		context.getSessionMetricsInfo().setInfo("Getting all mappings for single concept URI.");

		ConfigurationSpaceService configSpaceService = context.getService(ConfigurationSpaceService.class);
		ConfigurationSpace configSpace = configSpaceService.load(configSpaceUri);

		// The stored mapping query is bound with the concept and configuration space URIs, and
		// each result row yields one mapping URI.
		QResults results = context.getQueryService().query(Query.of(Queries.simpleMappingQuery, "concept", concept, "confSpace", configSpaceUri));

		JSONArray array = new JSONArray();
		for(QResult result : results)
			{
				// "mapping" is the result variable name the query is expected to bind for each
				// row.
				String mappingUri = result.get("mapping");
				JSONObject o = new JSONObject();
				o.put("mappingUri", mappingUri);
				array.add(o);
			}
		// Example: two matching rows give [{"mappingUri":"<uri1>"},{"mappingUri":"<uri2>"}]; no
		// rows give [].
		return array.toString();
	}

	@GET
	@Path(value = "/query")
	@Produces(value = { "application/rdf+xml","*/*"})
	@Comment(value = "Usage: /vvc/mappings/query?concept={concept-url}&(point={point-url}||configuration={configuration-url})")
	public void getVersion(@Inject HttpRequest request, @Inject HttpResponse response, @QueryParam(value="concept") String conceptUri, @QueryParam(value="configuration") String configurationUri, @QueryParam(value="point") String pointUri, @QueryParam(value="space") String spaceUri)
	{
		// The space parameter only works on the JSON variant, so its presence here means the
		// Accept type picked this handler by mistake.
		if(spaceUri != null)
			throw new ServerRuntimeException(400, "The space parameter was set, but the Accept type was not for JSON");
		context.getSessionMetricsInfo().setInfo("Getting version for single concept URI.");

		ConfigurationResourceService cfr = context.getService(ConfigurationResourceService.class);
		// Either a configuration or a point narrows the lookup, as the usage comment describes.
		String resource = cfr.getVersion(conceptUri, configurationUri, pointUri);
		// When no version is resolved, the request still succeeds, but without a Location header.
		if(resource != null)
			{
				response.addHeader("Location", resource);
			}
	}

	@GET
	@Path(value = "/skipEnabled")
	@Produces(value = { "text/plain" })
	public String testEnabled()
	{
		// Gives the flag as the text "true" or "false".
		return String.valueOf(CFunctionService.isSkipMappingEnabled());
	}
	@POST
	@RequireRole(value="JazzAdmins")
	@Path(value = "/skipEnabled")
	@Produces(value = { "*/*" })
	public void setEnabled()
	{
		// Called with no argument; the GET on the same path reports the flag afterwards.
		CFunctionService.setSkipMapping();
	}
	@POST
	public void doPost(@Inject HttpRequest request, @Inject HttpResponse response)
	{
		// Creates a mapping from the request body with a null owning context.
		super.doPost(request, response, null);
	}

	@PUT
	@Path(value="/{resourceName}")
	public void doUpdate()
	{
		methodNotSupported();
	}
	@DELETE
	@Path(value="/{resourceName}")
	public void doDelete()
	{
		methodNotSupported();
	}

	/**
	 * Shared by PUT and DELETE: it sets Allow to the verbs the item path accepts, then throws so
	 * that the request ends with 405.
	 */
	private void methodNotSupported()
	{
		HttpResponse response = super.context.getResponse();
		response.setHeader("Allow", "GET, HEAD");
		throw new ServerRuntimeException(405, "");
	}
}
