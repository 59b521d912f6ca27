/*
 * Exposes compare provider lists over HTTP under /compareProvider, backed by
 * CompareProviderStorageService. A POST parses an RDF list from the body, converts it into one
 * storage record, creates it and answers 201 Created. A GET by resource name converts the first
 * stored record back into a list. HEAD, JSON GET and DELETE by name go to the base class, and a
 * DELETE with a list URI query goes straight to the storage service. Separate endpoints return the
 * provider objects, tag posted compare resources and answer lock requests.
 */
package com.ibm.team.vvc.server.core.services.internal.compare;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.vvc.server.common.services.fronting.annotation.DELETE;
import com.ibm.team.vvc.server.common.services.fronting.annotation.GET;
import com.ibm.team.vvc.server.common.services.fronting.annotation.HEAD;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Inject;
import com.ibm.team.vvc.server.common.services.fronting.annotation.POST;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Path;
import com.ibm.team.vvc.server.common.services.fronting.annotation.PathParam;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Produces;
import com.ibm.team.vvc.server.common.services.fronting.annotation.QueryParam;
import com.ibm.team.vvc.server.core.AbstractModelFrontService;
import com.ibm.team.vvc.server.core.bundle.Messages;
import com.ibm.team.vvc.shared.common.rdf.RdfSerializer;
import com.ibm.team.vvc.shared.core.models.CompareProvider;
import com.ibm.team.vvc.shared.core.models.CompareProviderList;
import com.ibm.team.vvc.shared.core.models.CompareResource;
import com.ibm.team.vvc.shared.core.models.CompareResourceList;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;

/**
 * This service provides storage services for compare providers.
 */
@Path("/compareProvider")
public class CompareProviderFrontService extends AbstractModelFrontService<CompareProvidersStorage> {
	
	/**
	 * Hands the storage service class to the base class.
	 */
	public CompareProviderFrontService() {
		super(CompareProviderStorageService.class);
	}
	
	@Override
	public String getFrontingName() {
		return "compareProvider"; //$NON-NLS-1$
	}
	
	@Override
	public boolean includeInRootServices() {
		return true;
	}

	@POST
	@Path("/resources")
	public Model getResources (@Inject  HttpRequest request, @Inject HttpResponse response) {
		CompareResourceList resourceList = new CompareResourceList();
		if (request instanceof BasicHttpEntityEnclosingRequest) {
			resourceList.deserializeFromRequest((BasicHttpEntityEnclosingRequest)request);
			// Handle resources for dependencies specially
			for (CompareResource compareResource : resourceList.getResources()) {
				if (compareResource.getConcept().contains("dependencies")) { //$NON-NLS-1$
					compareResource.setTitle(Messages.CompareItem_dependencies);
					compareResource.setCompareProvider("http://galbenia.net/ns/vvc#CompareProvider"); //$NON-NLS-1$
				}
			}
		}
		return RdfSerializer.serialize(resourceList);
	}
	
	@POST
	@Path("/lockResources")
	@Produces ({ "*/*", "application/json", "text/json" })
	public String lockResources() {
		// Always answers with an empty JSON array and locks nothing.
		return "[]"; //$NON-NLS-1$
	}
	@POST
	public void doPost(@Inject  HttpRequest request, @Inject HttpResponse response) {
		CompareProviderList list = new CompareProviderList();
		RdfSerializer.load(list, extractRdf(request));		
		
		CompareProvidersStorage storage = CompareProviderStorageService.convertListToStorage(list);
		
		CompareProviderStorageService storageService = (CompareProviderStorageService)context.getService(CompareProviderStorageService.class);
		
		storageService.create(null, new CompareProvidersStorage[] {storage});
		addResponseHeaders(storage);
		response.setStatusCode(HttpStatus.SC_CREATED);		
	}
	
	@Override
	@HEAD
	@Path("/{resourceName}")
	public void doHead(@PathParam("resourceName") String resourceName){
		super.doHead(resourceName);
	}
	
	@Override
	@GET
	@Path("/{resourceName}")
	@Produces ({ "application/rdf+xml", "application/xml", "*/*" }) //$NON-NLS-1$
	public Model doGet(@PathParam("resourceName") String resourceName){
		CompareProviderStorageService crudService =
			(CompareProviderStorageService)context.getService(CompareProviderStorageService.class);
		
		List<CompareProvidersStorage> objects = crudService.getFromId(resourceName);
		if(objects!=null && objects.size()>0){
			CompareProvidersStorage object = objects.get(0);
			addResponseHeaders(object);
			CompareProviderList compareProviderList = CompareProviderStorageService.convertStorageToList(object);
			
			return compareProviderList.serialize();
		}
		
		return null;
	}
	
	@Override
	@GET
	@Path("/{resourceName}")
	@Produces ({ "application/json", "text/json" })
	public HttpEntity doGetJson(@PathParam("resourceName") String resourceName){
		return super.doGetJson(resourceName);
	}

	@GET
	@Path("/providers")
	@Produces ({ "application/json", "text/json" })
	public List<CompareProvider> getProviders(){
		CompareProviderStorageService crudService =
			(CompareProviderStorageService)context.getService(CompareProviderStorageService.class);
		return crudService.getCompareProviders();
	}

	@DELETE
	public void doDeleteUsingListUri(@QueryParam("CompareProviderList") String listUri){
		CompareProviderStorageService crudService =
			(CompareProviderStorageService)context.getService(CompareProviderStorageService.class);
		crudService.delete(listUri);
	}

	@Override
	@DELETE
	@Path("/{resourceName}")
	public void doDelete(@PathParam("resourceName") String resourceName){
		super.doDelete(resourceName);
	}

}
