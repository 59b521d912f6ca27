/*
 * Exposes dependency resources under /dependencies, passing single-resource reads, updates and
 * deletes to the inherited model front service bound to DependencyResourceService. The two lookup
 * endpoints ask that service for a URI and then reuse the inherited doGet with an id taken from
 * the end of that URI. The JSON endpoints ask DependencyService for configuration infos and
 * convert them to RDF and then to JSON, while the POST hands a JSON operation to
 * DependencyResourceService.
 */
package com.ibm.team.vvc.server.core.services.front;

import com.hp.hpl.jena.rdf.model.Model;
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
import com.ibm.team.vvc.server.common.util.ConverterUtil;
import com.ibm.team.vvc.server.common.util.HttpUtils;
import com.ibm.team.vvc.server.core.AbstractModelFrontService;
import com.ibm.team.vvc.server.core.services.internal.DependencyResourceService;
import com.ibm.team.vvc.server.ui.ConfInfo;
import com.ibm.team.vvc.server.ui.services.DependencyService;
import com.ibm.team.vvc.shared.core.models.Dependency;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

@Path("/dependencies")
public class DependencyResourceFrontService extends AbstractModelFrontService<Dependency> {

	public DependencyResourceFrontService() {
		super(DependencyResourceService.class);
	}

	@HEAD 
	@Path("/{resourceName}")
	@Override
	public void doHead(@PathParam("resourceName") String name) {
		super.doHead(name);
	}

	@GET
	@Produces({"application/rdf+xml", "application/xml", "*/*"})
	@Path("/{resourceName}")
	@Override
	public Model doGet(@PathParam("resourceName") String name) {
		return super.doGet(name);
	}

	@GET
	@Produces({"application/json", "text/json"})
	@Path("/{resourceName}")
	@Override
	public HttpEntity doGetJson(@PathParam("resourceName") String name) {
		return super.doGetJson(name);
	}

	@PUT
	@Path("/{resourceName}")
	@Override
	public void doUpdate(@PathParam("resourceName") String name) {
		super.doUpdate(name);
	}

	@DELETE
	@Path("/{resourceName}")
	@Override
	public void doDelete(@PathParam("resourceName") String name) {
		super.doDelete(name);
	}

	private DependencyResourceService service() {
		// Fetches the service from the request context on each call, and the result is cast to
		// DependencyResourceService.
		return (DependencyResourceService) context.getService(DependencyResourceService.class);
	}

	@GET
	@Path("/space/{resourceName}")
	@Produces({"application/rdf+xml", "application/xml", "*/*"})
	public Model getByConceptUri(@PathParam("resourceName") String conceptUri,
								 @QueryParam("vvc.configuration") String workspaceUri) {
		String version = service().getDependencyVersion(conceptUri, workspaceUri);
		if (version == null) {
			// there is no version for this concept and resolution workspace combination
			throw new ServerRuntimeException(404, "Not found");
		}

		// Keeps only the text after the last '/', so "x/y/abc" becomes "abc"; a version with no
		// '/' is used whole, because lastIndexOf returns -1 and the substring then starts at 0.
		String dependencyResourceUri = version.substring(version.lastIndexOf('/')+1);

		return super.doGet(dependencyResourceUri);
	}

	@GET
	@Path("/query")
	@Produces({"application/rdf+xml", "application/xml", "*/*"})
	public Model findDependencyResource(@Inject HttpRequest request, @Inject HttpResponse response,
										@QueryParam("configurationUri") String workspaceUri) {
		String uri = service().findDependencyResource(workspaceUri);
		if (uri == null) {
			// dependency resource not found, can't create, so error
			ServerRuntimeException e = new ServerRuntimeException(404, "Not found.");
			e.setMinimalErrorReporting(true);
			throw e;
		}

		response.addHeader("Location", uri);

		return super.doGet(HttpUtils.getIdFromUri(uri));
	}
	
	@GET
	@Produces({"application/json", "text/json"})
	public String getDependencyConfigurationInfos(@QueryParam("configurationUri") String workspaceUri) {

		List<ConfInfo> response = ((DependencyService) context.getService(DependencyService.class)).getDependencyConfigurationInfos(workspaceUri);

		// The infos are turned into RDF first and that RDF is then rendered as JSON text.
		return ConverterUtil.toJson(ConverterUtil.toRdf(response));
	}

	@POST
	public void updateDependencies(@Inject HttpRequest request, @Inject HttpResponse response) {
		// The request body is read from the context as a JSON object and passed whole to
		// handleOperation; nothing is written to the response here.
		JSONObject operationRequest = (JSONObject)ConverterUtil.toJson(context.getRequest());
		service().handleOperation(operationRequest);
	}
	
	@GET
	@Path("/getSelectableDependencies")
	public String getSelectableDependencies(@Inject RequestContext cx, @QueryParam("configurationUri") String workspaceUri) {
		// Uses the injected RequestContext instead of the inherited context field to reach
		// DependencyService, then applies the same RDF-then-JSON conversion.
		List<ConfInfo> infos = ((DependencyService) cx.getService(DependencyService.class)).getSelectableDependencies(workspaceUri);
		return ConverterUtil.toJson(ConverterUtil.toRdf(infos));
	}
}
