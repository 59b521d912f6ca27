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
import com.ibm.team.vvc.server.common.services.query.Query;
import com.ibm.team.vvc.server.core.rdb.RdbService;
import com.ibm.team.vvc.server.core.util.Queries;
import com.ibm.team.vvc.shared.core.models.EnumerationValue;

import java.util.List;

import org.apache.ibatis.session.SqlSession;

/**
 * VVC EnumerationValuesQueryService
 * 
 * associates a dimension uri with the enum values it contains
 */
@Path("/EnumerationValuesQuery")
public class EnumerationValuesQueryService implements FrontingService, UsesRequestContext {

	private RequestContext context;

	/**
	 * Queries the endpoint for urls of enumeration values belonging to the
	 * specified dimension uri
	 * 
	 * @param dimensionUri URI identifying the dimension
	 * @param acceptHeaderValue Accept header
	 * @return RDF string, in the media type preferred by the Accept header,
	 *         with the enumeration values of the specified dimension
	 */
	@POST
	@Path("/enumerationsForDimension")
	@Produces({ "application/rdf+xml", "application/x-turtle", "text/turtle",
			"application/json", "text/json", "application/ntriples" })
	public String getEnumerationValueUrisForDimensionUri(
			@QueryParam("dimensionUri") final String dimensionUri,
			@HeaderParam("Accept") final String acceptHeaderValue)
			throws ServerRuntimeException {

		// The URI is required because it is the SQL parameter and also the object of every
		// returned statement.
		if (dimensionUri == null) {
			throw new ServerRuntimeException("Query parameter \"dimensionUri\" is required");
		}

		// The "dimension" key becomes a named SQL parameter, so it must match the name used by the
		// mapped statement.
		final Query query = Query.of(Queries.getEnumerationValuesForDimension, "dimension", dimensionUri);
		// The raw List cast is unchecked, and every row is treated as an EnumerationValue.
		List<EnumerationValue> results = (List) RdbService.instance.readAccess(new RdbService.SqlSessionAccessor() {
			@Override
			public List<EnumerationValue> access(SqlSession session) {
				// The SQL statement id comes from the query template and its parameters from the
				// map built by Query.of.
				return session.selectList(query.template.sqlTemplate, query.params.asMap());
			}
		});

		final Resource dimensionResource = ResourceFactory.createResource(dimensionUri);
		// This is the same predicate DimensionsQueryService uses, but the direction is reversed:
		// the enumeration value is the subject and the dimension is the object.
		final Property vvcDimensionPredicate = ResourceFactory.createProperty("http://galbenia.net/ns/vvc#dimension");
		final Model model = QueryServiceUtils.getModel();

		// Add a vvc:dimension statement from each enumeration value uri to the
		// dimension to the returned statements model
		for (final EnumerationValue enumValue : results) {
			// Null rows are skipped. An empty list still yields an empty model, which is
			// serialized.
			if (enumValue != null) {
				model.add(ResourceFactory.createResource(enumValue.getUri()), vvcDimensionPredicate, dimensionResource);
			}
		}

		return QueryServiceUtils.getQueryRdfAsString(model, acceptHeaderValue);
	}

	@Override
	public void setRequestContext(RequestContext context) {
		this.context = context;
	}

	@Override
	public String getFrontingName() {
		return "EnumerationValuesQueryService";
	}

	@Override
	public boolean includeInRootServices() {
		return false;
	}
}
