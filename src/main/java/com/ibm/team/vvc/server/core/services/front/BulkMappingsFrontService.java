/*
 * Accepts a POST at /bulkmappings whose RDF body describes several mappings. The model from
 * extractRdf is loaded into a BulkMappings object and passed to MappingService, obtained from the
 * inherited context, which creates the mappings. Any change-set URI that the service returns is
 * sent back to the client in a response header. The service is left out of root services.
 */
package com.ibm.team.vvc.server.core.services.front;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Inject;
import com.ibm.team.vvc.server.common.services.fronting.annotation.POST;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Path;
import com.ibm.team.vvc.server.core.AbstractModelFrontService;
import com.ibm.team.vvc.server.core.services.internal.MappingService;
import com.ibm.team.vvc.shared.common.rdf.RdfSerializer;
import com.ibm.team.vvc.shared.core.models.BulkMappings;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

@Path("/bulkmappings")
public class BulkMappingsFrontService extends AbstractModelFrontService<BulkMappings>
{

	public BulkMappingsFrontService()
	{
		super(null);
	}

	@POST
	public void doPost(@Inject HttpRequest req, @Inject HttpResponse res)
	{
		Model rdf = extractRdf(req);

		final BulkMappings bulkMappings = new BulkMappings();
		// The RDF model must be loaded into the object before it is handed to the mapping service.
		RdfSerializer.load(bulkMappings, rdf);

		MappingService srv = (MappingService) context.getService(MappingService.class);
		String changeSetUri = srv.createMappings(bulkMappings);
		// The VVcChangeSetLocation header is added only when the service returns a URI; otherwise
		// the response carries no location.
		if (changeSetUri != null)
		{
			res.addHeader("VVcChangeSetLocation", changeSetUri);
		}		
	}

	@Override
	public boolean includeInRootServices()
	{
		return false;
	}

}
