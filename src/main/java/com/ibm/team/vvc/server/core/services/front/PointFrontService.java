/*
 * Exposes Point resources under /points, with HEAD, GET and POST handled by
 * AbstractModelFrontService, which is bound to PointService. Two GET handlers share a path and are
 * chosen by produced media type, RDF/XML or JSON. POST passes along the owning context that the
 * client sends in a request header. PUT and DELETE are refused with 405.
 */
package com.ibm.team.vvc.server.core.services.front;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.fronting.annotation.DELETE;
import com.ibm.team.vvc.server.common.services.fronting.annotation.GET;
import com.ibm.team.vvc.server.common.services.fronting.annotation.HEAD;
import com.ibm.team.vvc.server.common.services.fronting.annotation.HeaderParam;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Inject;
import com.ibm.team.vvc.server.common.services.fronting.annotation.POST;
import com.ibm.team.vvc.server.common.services.fronting.annotation.PUT;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Path;
import com.ibm.team.vvc.server.common.services.fronting.annotation.PathParam;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Produces;
import com.ibm.team.vvc.server.core.AbstractModelFrontService;
import com.ibm.team.vvc.server.core.services.internal.PointService;
import com.ibm.team.vvc.shared.core.models.Point;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

@Path(value = "/points")
public class PointFrontService extends AbstractModelFrontService<Point> {
	public PointFrontService() {
		// The internal service named here is the one the inherited handlers use to load and create
		// points.
		super(PointService.class);
	}
	@Override
	@HEAD
	@Path(value="/{resourceName}")
	public void doHead(@PathParam(value="resourceName") String id) {
		super.doHead(id);
	}

	@Override
	@GET
	@Path(value="/{resourceName}")
	@Produces(value={"application/rdf+xml","application/xml","*/*"})
	public Model doGet(@PathParam(value="resourceName") String id) {
		return super.doGet(id);
	}
	/**
	 * Picked for JSON Accept types; other types on the same path go to doGet.
	 */
	@Override
	@GET
	@Path(value="/{resourceName}")
	@Produces(value={"application/json","text/json"})
	public HttpEntity doGetJson(@PathParam(value="resourceName") String id) {
		return super.doGetJson(id);
	}
	@Override
	@POST
	public void doPost(@Inject HttpRequest request, @Inject HttpResponse response, @HeaderParam(value="X-Jazz-Owning-Context") String owningContext) {
		super.doPost(request, response, owningContext);
	}		
	@PUT
	@Path(value="/{resourceName}")
	public void doUpdate() {
		methodNotSupported();
	}
	@DELETE
	@Path(value="/{resourceName}")
	public void doDelete() {
		methodNotSupported();
	}

	/**
	 * Used by both PUT and DELETE: Allow is set before the throw so that the 405 response states
	 * the accepted verbs.
	 */
	private void methodNotSupported() {
		HttpResponse response = super.context.getResponse();
		response.setHeader("Allow", "GET, HEAD");				
		throw new ServerRuntimeException(405, "");
	}
}
