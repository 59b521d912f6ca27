/*
 * Builds the response for an artifact read by merging an earlier read response with a describe or
 * query response, both taken from the request parameters as "readresponse" and "descresponse".
 * executeServiceRequest copies the read response, takes its RDF model and strips denormalized
 * triples for the concept URI. addSystemProperties then attaches created, creator, modified and
 * contributor as attribute values and writes them back to the response. When the params ask for
 * details, addDetails links the concept resource to the comments, tags, folders and links service
 * URLs. The edited model goes on the response as "overrideModel"; if the read response has no
 * model, the copy is returned without one.
 */
package com.ibm.rdm.fronting.server.core.artifacts.internal;

import com.google.common.base.Throwables;
import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.jena.core.RRMOperation;
import com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.DescribeEntry;
import com.ibm.rdm.fronting.server.common.query.DescribeResult;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.artifacts.ArtifactParams;
import com.ibm.rdm.fronting.server.core.http.RMRestResponse;
import com.ibm.rdm.fronting.server.core.jpi.internal.ServiceResponse;
import com.ibm.rdm.fronting.server.core.spi.OrdinaryServiceRequest;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.requirements.IAttributeDenormalizerHelper;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.rdm.fronting.server.util.Config;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class CombineAttributes extends OrdinaryServiceRequest<ArtifactParams> {

	private static final long serialVersionUID = 1L;

	/**
	 * Service base URLs are built once, when the class loads, from the configured front-side URL;
	 * each ends with a query parameter name and "=", so a resource URI is appended as its value.
	 */
	private static final String COMMENTS_URL = Config.getInstance().getRDMFrontSideURL() + "/"
			+ RRCConstants.Service.Comments.getName() + "?resourceURI=";
	private static final String TAGS_URL = Config.getInstance().getRDMFrontSideURL() + "/"
			+ RRCConstants.Service.Tags.getName() + "?" + "taggedResource" + "=";
	private static final String FOLDERS_URL = Config.getInstance().getRDMFrontSideURL() + "/"
			+ RRCConstants.Service.Folders.getName() + "?" + "containedResource" + "=";
	private static final String LINKS_URL = Config.getInstance().getRDMFrontSideURL() + "/"
			+ RRCConstants.Service.Links.getName() + "?sourceOrTarget=";

	public CombineAttributes(ArtifactParams param) {
		super(param);
	}

	/**
	 * The read response is dereferenced directly, so it must be present; any exception, checked or
	 * not, is rethrown through Throwables.propagate, which wraps checked ones in a
	 * RuntimeException.
	 */
	public IServiceResponse executeServiceRequest() {
		try {
			IServiceResponse read = 
				(IServiceResponse)getParameters().internalGetParameter("readresponse");
			IServiceResponse desc = 
				(IServiceResponse)getParameters().internalGetParameter("descresponse");
			
			RMRestResponse response = new RMRestResponse();
			response.copyIServiceResponse(read, false);
			
			Model model = ((Model)read.getAdapter(Model.class));
			if (model != null){
				
				IAttributeDenormalizerHelper denormalizer = 
					(IAttributeDenormalizerHelper) (Activator.getInstance().getService(IAttributeDenormalizerHelper.class));
				
				// Removal runs before any system attributes are added, so it only acts on triples
				// that came with the read model.
				denormalizer.removeDenormalizedTriples(model, getParameters().getConceptUri());
				
				// The isVvcVersion flag picks where system values come from: a describe result
				// when false, a query result when true.
				addSystemProperties(model,response,desc,params.getIsVvcVersion());
				
				if (params.getAddDetails()){
					addDetails(model, getParameters().getConceptUri());
				}
				
				response.setProperty("overrideModel",model);
			}
			
			return response;
		} catch (Exception e){
			throw Throwables.propagate(e);
		}
	}
	
	private void addDetails(Model model, String baseURL) throws UnsupportedEncodingException {
		Resource resource = model.getResource(baseURL);
		resource.addProperty(RRMRequirements.detailsComments,
				model.createResource(COMMENTS_URL + baseURL));
		resource.addProperty(RRMRequirements.detailsTags,
				model.createResource(TAGS_URL + baseURL));
		resource.addProperty(RRMRequirements.detailsFolders,
				model.createResource(FOLDERS_URL + baseURL));
		resource.addProperty(RRMRequirements.detailsLinks,
				model.createResource(LINKS_URL + URLEncoder.encode(baseURL, CharSet.Utf8.toString())));			
	}

	/**
	 * Values start from the read response: created and creator default to the last-modified time
	 * and user, so an artifact with no describe or query data reports itself as created by its
	 * last modifier at that time. Either source then overrides each value it holds, one at a time;
	 * a missing entry or binding keeps the default.
	 */
	private void addSystemProperties(Model requirementModel, RMRestResponse read, IServiceResponse desc, boolean versionRequest) throws Exception{
		String created = null;
		String creator = null;
		
		String contributor = null;
		String modified = null;
		
		contributor = read.getLastModifiedUser();
		modified = read.getLastModifiedTime();
			
		creator = contributor;
		created = modified;
		
		String projectContextURL = null;
		String folderURL = null;
		
		if (!versionRequest) {
			DescribeResult describe = (DescribeResult)desc.getAdapter(DescribeResult.class);
			if (describe != null && describe.getDescribeEntryList() != null){
				//find created, creator, contributor and Modified from describe if available
				DescribeEntry describeEntry = describe.getFirstDescribeEntryNS("created", "http://purl.org/dc/terms/");
				if (describeEntry != null) {
					created = describeEntry.getValue();
				}		
				describeEntry = describe.getFirstDescribeEntryNS("creator", "http://purl.org/dc/terms/");
				if (describeEntry != null) {
					creator = describeEntry.getValue();
				}		
				describeEntry = describe.getFirstDescribeEntryNS("modified", "http://purl.org/dc/terms/");
				if (describeEntry != null) {
					modified = describeEntry.getValue();
				}		
				describeEntry = describe.getFirstDescribeEntryNS("contributor", "http://purl.org/dc/terms/");
				if (describeEntry != null) {
					contributor = describeEntry.getValue();
				}	
				
				// The project context comes from the resourceContext entry, else from the read
				// response; the parent entry is the only source of the folder URL on this path.
				describeEntry = describe.getFirstDescribeEntry("resourceContext");
				if (describeEntry != null){
					projectContextURL = describeEntry.getValue();
				} else {
					projectContextURL = read.getProjectContext();
				}
			
				describeEntry = describe.getFirstDescribeEntry("parent");
				if (describeEntry != null){
					folderURL = describeEntry.getValue();
				} 		
			}

		} else {
			//versionned so query to get relevant values
			QueryResults qResults = (QueryResults)desc.getAdapter(QueryResults.class);
			// values are only taken over when the query yields exactly one result
			if (qResults != null){
				List<Result> results = qResults.getResults();
				if(results.size() == 1){
					Result result = results.get(0);
					// Creator, contributor and parent are read as URIs, while created and modified
					// are read as literal text.
					Binding creatorBinding = result.getBindingByName("creator");
					if (creatorBinding != null){
						creator = creatorBinding.getUri();
					}
					Binding createdBinding = result.getBindingByName("created");
					if (createdBinding != null){
						created = createdBinding.getLiteral().getContent();
					}		
					Binding modifiedBinding = result.getBindingByName("modified");
					if (modifiedBinding != null){
						modified = modifiedBinding.getLiteral().getContent();
					}		
					Binding contributorBinding = result.getBindingByName("contributor");
					if (contributorBinding != null){
						contributor = contributorBinding.getUri();
					}
					Binding parentBinding = result.getBindingByName("parent");
					if (parentBinding != null){
						folderURL = parentBinding.getUri();
					}
				}
				
			} 
			
		}
		
		// The folder is exposed as the Parent-Folder response property only when one was found.
		if(folderURL != null){
			((ServiceResponse)read).setProperty("Parent-Folder", folderURL);
		}
		
		// The versioned path never sets a context, and the describe block is skipped when there is
		// no describe data, so this falls back to the read response's project context, which the
		// type system lookup below needs.
		if (projectContextURL == null){
			projectContextURL = read.getProjectContext();
		}
		
		// add the system attributes as attribute values of the requirement
		IProjectTypeSystemProvider typeSystemProvider = (IProjectTypeSystemProvider)Activator.getInstance().getService(IProjectTypeSystemProvider.class);
		IProjectTypeSystem typeSystem = typeSystemProvider.getProjectTypesystem(projectContextURL,
				getParameters().getConfigurationUri());
		Resource requirementResource = requirementModel.getResource(getParameters().getConceptUri());
		// Each of the four system attributes gets its own blank node linked to the requirement by
		// hasAttrVal. The link is added before the definition lookup, so if the type system has no
		// matching definition the node stays attached with no properties.
		Resource hasAttrDefResource = requirementModel.createResource();
		requirementResource.addProperty(RRMRequirements.hasAttrVal, hasAttrDefResource);
		Resource wellKnownAttributeDefinition = typeSystem
		.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.CreatedOn);
		if(wellKnownAttributeDefinition != null) {
			hasAttrDefResource.addProperty(
					RRMRequirements.hasAttrDef, wellKnownAttributeDefinition);
			// Dates become xsd:dateTime literals, while creator and contributor become resource
			// references built from their URIs.
			hasAttrDefResource.addProperty(RDF.value, created, XSDDatatype.XSDdateTime);
		}
		
		hasAttrDefResource = requirementModel.createResource();
		requirementResource.addProperty(RRMRequirements.hasAttrVal, hasAttrDefResource);
		wellKnownAttributeDefinition = typeSystem
		.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Creator);
		if(wellKnownAttributeDefinition != null) {
			hasAttrDefResource.addProperty(
					RRMRequirements.hasAttrDef, wellKnownAttributeDefinition);
			hasAttrDefResource.addProperty(RDF.value, requirementModel.createResource(creator));
		}
		
		hasAttrDefResource = requirementModel.createResource();
		requirementResource.addProperty(RRMRequirements.hasAttrVal, hasAttrDefResource);
		wellKnownAttributeDefinition = typeSystem
		.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.ModifiedOn);
		if(wellKnownAttributeDefinition != null) {
			hasAttrDefResource.addProperty(
					RRMRequirements.hasAttrDef, wellKnownAttributeDefinition);
			hasAttrDefResource.addProperty(RDF.value, modified, XSDDatatype.XSDdateTime);
		}
		
		hasAttrDefResource = requirementModel.createResource();
		requirementResource.addProperty(RRMRequirements.hasAttrVal, hasAttrDefResource);
		wellKnownAttributeDefinition = typeSystem
		.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Contributor);
		if(wellKnownAttributeDefinition != null) {
			hasAttrDefResource.addProperty(
					RRMRequirements.hasAttrDef, wellKnownAttributeDefinition);
			hasAttrDefResource.addProperty(RDF.value, requirementModel.createResource(contributor));
		}
		
		// The resolved values are written back to the response so its metadata matches the
		// attribute values just added to the model.
		read.setLastModifiedTime(modified);
		read.setLastModifiedUser(contributor);
		read.setCreator(creator);
		read.setCreated(created);
		
		
		// A process area pointing at the project context is added only when the model lacks one
		// and a parent folder was found.
		if(!requirementResource.hasProperty(RRMOperation.processArea) && folderURL != null){
			requirementResource.addProperty(RRMOperation.processArea, requirementModel.getResource(projectContextURL));
		}	
		
	}

	@Override
	protected boolean hasRequestSequence() {
		return false;
	}
}
