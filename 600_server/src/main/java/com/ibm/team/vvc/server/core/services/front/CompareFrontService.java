/*
 * Exposes compare and merge operations as HTTP endpoints under the "compare" path. Each handler
 * decodes its query-parameter URIs through decodeUri, builds a CompareService or MergeService for
 * the request context, and calls into it. The two GET handlers on "/" take the same parameters and
 * differ only in the media types they produce: one returns an RDF model and the other a JSON
 * entity. The commit endpoint instead reads a MergeResult from the request body and derives the
 * merge target from the operation it names.
 */
package com.ibm.team.vvc.server.core.services.front;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.jfs.app.resource.entity.JSONEntity;
import com.ibm.team.jfs.app.resource.entity.RdfJsonEntity;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.fronting.FrontingService;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Comment;
import com.ibm.team.vvc.server.common.services.fronting.annotation.GET;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Inject;
import com.ibm.team.vvc.server.common.services.fronting.annotation.POST;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Path;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Produces;
import com.ibm.team.vvc.server.common.services.fronting.annotation.QueryParam;
import com.ibm.team.vvc.server.core.services.explorerViewpoints.ExplorerUtils;
import com.ibm.team.vvc.server.core.services.internal.compare.CompareService;
import com.ibm.team.vvc.server.core.services.internal.compare.MergeService;
import com.ibm.team.vvc.shared.core.models.CompareResult;
import com.ibm.team.vvc.shared.core.models.MergeResult;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;

@Path("/compare")
public class CompareFrontService implements FrontingService {

	
	/**
	 * Serves RDF/XML, plain XML or any media type. The service is run first and its result is read
	 * afterwards; missing query parameters reach CompareService as null.
	 */
	@GET
	@Path("/")
	@Produces({"application/rdf+xml", "application/xml", "*/*"})
	public com.hp.hpl.jena.rdf.model.Model doCompareRdf(@Inject RequestContext context, @QueryParam("ancestorUri") String ancestorUri, 
    		 @QueryParam("descendantUri") String descendantUri, 
    		 @QueryParam("otherDescendantUri") String otherDescendantUri,
    		 @QueryParam("mergeUri") String mergeUri,
    		 @QueryParam("mergeOptions") String mergeOptions) {
		CompareService service = new CompareService(context, decodeUri(ancestorUri), decodeUri(descendantUri), decodeUri(otherDescendantUri), decodeUri(mergeUri), decodeUri(mergeOptions));
		service.run();
		CompareResult result = service.getCompareResult();
		return result.toRdf();
		
	}
	
	/**
	 * Same compare as doCompareRdf for JSON or RDF/JSON requests; the JSON entity comes straight
	 * from the service rather than being converted from a model.
	 */
	@GET
	@Path("/")
	@Produces({"application/json", "text/json", "application/rdf+json", "text/rdf+json"})
	public JSONEntity doCompareJson(@Inject RequestContext context, @QueryParam("ancestorUri") String ancestorUri, 
    		 @QueryParam("descendantUri") String descendantUri, 
    		 @QueryParam("otherDescendantUri") String otherDescendantUri,
    		 @QueryParam("mergeUri") String mergeUri,
    		 @QueryParam("mergeOptions") String mergeOptions) {
		CompareService service = new CompareService(context, decodeUri(ancestorUri), decodeUri(descendantUri), decodeUri(otherDescendantUri), decodeUri(mergeUri), decodeUri(mergeOptions));
		service.run();
		JSONEntity result = service.getJsonCompareResult();
		return result;
		
	}	
	
	/**
	 * Only mergeUri is decoded and passed on; the handler returns nothing, so any failure surfaces
	 * as an exception thrown from MergeService.
	 */
	@POST
	@Path("/")
	@Comment("Perform merging of resources to target configuration.")
	public void doMerge(@Inject RequestContext context, @QueryParam("mergeUri") String mergeUri) {
		MergeService service = new MergeService(context, decodeUri(mergeUri));
		service.run();	
	}
	
	/**
	 * Reads the merge result from the body, checks it names a child workspace and an operation,
	 * and picks the configuration to merge into before committing through MergeService.
	 */
	@POST
	@Path("/commitMergeResult")
	@Comment("Commit merge result")
	public void commitMerge(@Inject RequestContext context) {
		MergeResult result = new MergeResult();
		HttpRequest request = context.getRequest();
		// Only a request that encloses an entity can carry a merge result; any other request is
		// rejected by the else branch.
		if (request instanceof HttpEntityEnclosingRequest) {
			result.deserializeFromRequest((HttpEntityEnclosingRequest)request);
			String childWorkspaceUri = result.getChildConfigurationUri();
			if(childWorkspaceUri == null){
				throw new RuntimeException("The child workspace is not specified in the merge result.");
			}
			String operation = result.getOperation();
			if(operation == null){
				throw new RuntimeException("The commit operation is not specified in the merge result.");
			}
			String mergeUri = null;
            // Example: with child workspace W, the accept and rebase operations commit into W
            // itself, while deliver commits into the URI of W's parent; any other operation name
            // is rejected.
            if("commitMergeResultForAccept".equals(operation) || "commitMergeResultForRebase".equals(operation)){
            	mergeUri = childWorkspaceUri;
            } else if("commitMergeResultForDeliver".equals(operation)){
            	mergeUri = ExplorerUtils.getParent(childWorkspaceUri).getUri();
            } else {
            	throw new RuntimeException("The operation specified in the merge result is not supported.");
            }
            // Only the deliver branch can reach here with null, because the child workspace URI
            // was already checked for null above.
            if(mergeUri == null){
            	throw new RuntimeException("Invalid child workspace in merge result.");
            }
            // This URI comes from the deserialized body, not from a query parameter, so decodeUri
            // is not applied to it.
            MergeService service = new MergeService(context, mergeUri);
            service.commitMergeResult(result);
		} else {
			throw new RuntimeException("No merge result entity enclosed in the request.");
		}
	}
		
	/**
	 * Absent parameters pass through as null instead of being handed to UriUtil.decode.
	 */
	private static String decodeUri(String uri){
		if(uri != null){
			return UriUtil.decode(uri);
		}
		return uri;
	}

	/**
	 * A null model yields a null entity; otherwise the model is wrapped as "application/json", and
	 * an IOException is rethrown unchecked as ServerRuntimeException.
	 */
	public HttpEntity toJson(Model model) {
		try {
			if (model == null) {
				return null;
			}
			return new RdfJsonEntity(model, null, "application/json", null);
		} catch (IOException e) {
			throw new ServerRuntimeException(e);
		}
	}
	
	/**
	 * Matches the "compare" value in the class-level Path annotation.
	 */
	public String getFrontingName() {
		return "compare";
	}

	public boolean includeInRootServices() {
		return true;
	}

	
	/**
	 * Unlike the compare handlers, the two URIs are passed on undecoded. With an ancestor X the
	 * response text is {ancestorUri: "X"}; with none it is "{}".
	 */
	@GET
	@Path("/getAncestorUri")
	@Produces({"application/json", "text/json"})
	public String getAncestorUri(@Inject RequestContext context, @QueryParam("descendantUri") String descendantUri, 
								 @QueryParam("otherDescendantUri") String otherDescendantUri){
		String ancestorUri = CompareService.getAncestorUri(context, descendantUri, otherDescendantUri);
		if(ancestorUri != null){
			return new StringBuilder("{ancestorUri: \"").append(ancestorUri).append("\"}").toString();
		}
		return "{}";
	}

    /**
     * The query values are used as received. mergeUri selects the MergeService, which then updates
     * base mappings for the child workspace using the committed change set URI.
     */
    @POST
    @Path("/updateCompareBase")
    @Comment("Update compare base")
    public void updateCompareBase(@Inject RequestContext context, @QueryParam(value = "childWorkspaceUri") String childWorkspaceUri, 
    		 						    @QueryParam(value = "mergeUri") String mergeUri, 
    		 						    @QueryParam(value = "committedChangesetUri") String committedChangesetUri) {
        MergeService service = new MergeService(context, mergeUri);
        service.updateBaseMappingsForChildConfiguration(childWorkspaceUri, committedChangesetUri);        
    }	
}
