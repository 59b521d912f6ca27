/*
 * Exposes EnumerationValue resources under /enumerations by passing HEAD, GET, POST, PUT and
 * DELETE through to AbstractModelFrontService, which is bound to EnumerationValueService. Two GET
 * handlers share one path and are chosen by produced media type, RDF/XML or JSON. Unlike
 * dimensions, enumeration values can be deleted.
 */
package com.ibm.team.vvc.server.core.services.front;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.vvc.server.common.services.fronting.annotation.DELETE;
import com.ibm.team.vvc.server.common.services.fronting.annotation.GET;
import com.ibm.team.vvc.server.common.services.fronting.annotation.HEAD;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Inject;
import com.ibm.team.vvc.server.common.services.fronting.annotation.POST;
import com.ibm.team.vvc.server.common.services.fronting.annotation.PUT;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Path;
import com.ibm.team.vvc.server.common.services.fronting.annotation.PathParam;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Produces;
import com.ibm.team.vvc.server.core.AbstractModelFrontService;
import com.ibm.team.vvc.server.core.services.internal.EnumerationValueService;
import com.ibm.team.vvc.shared.core.models.EnumerationValue;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

@Path(value="/enumerations")
public class EnumerationValueFrontService extends AbstractModelFrontService<EnumerationValue>
	{
		public EnumerationValueFrontService()
			{
				// Selects the internal service that the inherited handlers use to load, store and
				// remove enumeration values.
				super(EnumerationValueService.class);
			}
		
		@Override
		@HEAD
		@Path(value="/{resourceName}")
		public void doHead(@PathParam(value="resourceName") String id)
			{
				super.doHead(id);
			}

		@Override
		@GET
		@Path(value="/{resourceName}")
		@Produces(value={"application/rdf+xml","application/xml","*/*"})
		public Model doGet(@PathParam(value="resourceName") String id)
			{
				return super.doGet(id);
			}
		/**
		 * Picked for JSON Accept types; other types on the same path reach doGet.
		 */
		@Override
		@GET
		@Path(value="/{resourceName}")
		@Produces(value={ "application/json" , "text/json"})
		public HttpEntity doGetJson(@PathParam(value="resourceName") String id)
			{
				return super.doGetJson(id);
			}
		@POST
		public void doPost(@Inject HttpRequest request, @Inject HttpResponse response)
			{
				// Creates an enumeration value from the request body with a null owning context.
				super.doPost(request, response, null);
			}		
		@Override
		@PUT
		@Path(value="/{resourceName}")
		public void doUpdate(@PathParam(value="resourceName") String id)
			{
				super.doUpdate(id);
			}
		@Override
		@DELETE
		@Path(value="/{resourceName}")
		public void doDelete(@PathParam(value="resourceName") String id)
			{
				// Removal is delegated as-is, with no extra checks here.
				super.doDelete(id);
			}
	}
