package com.ibm.team.vvc.server.core.services.query;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.UsesRequestContext;
import com.ibm.team.vvc.server.common.services.fronting.FrontingService;
import com.ibm.team.vvc.server.common.services.fronting.annotation.HeaderParam;
import com.ibm.team.vvc.server.common.services.fronting.annotation.POST;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Path;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Produces;
import com.ibm.team.vvc.server.common.services.fronting.annotation.QueryParam;
import com.ibm.team.vvc.server.common.services.query.QResult;
import com.ibm.team.vvc.server.common.services.query.QResults;
import com.ibm.team.vvc.server.common.services.query.Query;
import com.ibm.team.vvc.server.core.util.Queries;

/**
 * VVC DimensionsQueryService
 * 
 * associates a configuration space uri with the dimensions it contains
 */
@Path("/DimensionsQuery")
public class DimensionsQueryService implements FrontingService, UsesRequestContext {

	private RequestContext context;

	/**
	 * Queries the endpoint for highest ordered dimension uri belonging to
	 * the specified configuration space
	 * 
	 * @param configurationSpaceUri URI identifying the configuration space
	 * @param acceptHeaderValue Accept header
	 * @param ifModifiedSinceHeaderValue If-Modified-Since header
	 * @return RDF string, in the media type preferred by the Accept header,
	 *         with the dimensions of the specified configuration space
	 */
	@POST
	@Path("/highestOrderedDimensionsForConfigurationSpace")
	@Produces({ "application/rdf+xml", "application/x-turtle", "text/turtle",
			"application/json", "text/json", "application/ntriples" })
	public String getHighestOrderedDimensionUriForConfigurationSpaceUri(
			@QueryParam("configurationSpaceUri") final String configurationSpaceUri,
			@HeaderParam("Accept") final String acceptHeaderValue,
			@HeaderParam("If-Modified-Since") final String ifModifiedSinceHeaderValue)
			throws ServerRuntimeException {

		// The URI is required because it is both the query parameter and the subject of every
		// returned statement, so a missing one is rejected before any query runs.
		if (configurationSpaceUri == null) {
			throw new ServerRuntimeException(
					"Query parameter \"configurationSpaceUri\" is required");
		}

		final Query query = Query.of(Queries.getHighestOrderedDimensionsForConfigurationSpace, "configurationSpaceUri", configurationSpaceUri);
		// The If-Modified-Since value is handed to the query service as a query option, and null
		// is passed through unchanged.
		final QResults qResults = QueryServiceUtils.executeSelectQuery(
				this.context, query, ifModifiedSinceHeaderValue);

		// One subject resource is shared by all statements, so every dimension is attached to the
		// requested configuration space.
		final Resource configurationSpaceResource = ResourceFactory.createResource(configurationSpaceUri);
		final Property vvcDimensionPredicate = ResourceFactory.createProperty("http://galbenia.net/ns/vvc#dimension");
		final Model model = QueryServiceUtils.getModel();

		// Add a vvc:dimension statement from the configuration space to each
		// dimension uri to the returned statements model
		for (final QResult queryResult : qResults) {
			// Rows without a dimensionUri binding are skipped. If there are no rows, an empty
			// model is still serialized and returned.
			final String dimension = queryResult.get("dimensionUri");
			if (dimension != null) {
				model.add(configurationSpaceResource, vvcDimensionPredicate, ResourceFactory.createResource(dimension));
			}
		}

		// The output format follows the Accept header; see QueryServiceUtils.getQueryRdfAsString.
		return QueryServiceUtils.getQueryRdfAsString(model, acceptHeaderValue);
	}

	@Override
	public void setRequestContext(RequestContext context) {
		this.context = context;
	}

	@Override
	public String getFrontingName() {
		return "DimensionsQueryService";
	}

	@Override
	public boolean includeInRootServices() {
		// This service is not listed in root services.
		return false;
	}
}
