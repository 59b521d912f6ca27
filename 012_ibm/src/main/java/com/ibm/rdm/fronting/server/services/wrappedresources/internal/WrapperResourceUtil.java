/*
 * Links wrapper artifacts to the binary resources they wrap, and creates new wrappers. Going from
 * a wrapper to its binary means reading the wrappedResourceURI property from a Jena model, parsed
 * from a response stream when needed. Going from a binary to its wrapper means running a query on
 * wrappedResourceURI and taking the first result's resource binding. createModel builds the RDF
 * description of a new wrapper from the project's type system. createWrappedResourceInternal
 * passes that model and the binary content to the artifact create service, then reads the wrapped
 * URI back from the returned model.
 */
package com.ibm.rdm.fronting.server.services.wrappedresources.internal;

import com.google.common.base.Throwables;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.client.api.BaseJenaServiceClient;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.HttpContentType;
import com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.jena.core.RRMWrapperResource;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.artifacts.ArtifactParams;
import com.ibm.rdm.fronting.server.core.artifacts.IArtifactService;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class WrapperResourceUtil {

	/**
	 * Returns null when the wrapper has no wrappedResourceURI property. When it has several,
	 * Jena's getProperty returns any one of them.
	 */
	public static String getWrappedResourceURIFromModel(String wrapperResourceLocation, Model wrapperResourceModel) {
		Resource wrapperResource = wrapperResourceModel.getResource(wrapperResourceLocation);
		String wrappedResourceURI = null;
		if (wrapperResource != null && wrapperResource.hasProperty(RRMWrapperResource.wrappedResourceURI)) {
			Statement prop = wrapperResource.getProperty(RRMWrapperResource.wrappedResourceURI);
			// The property's object is read as a resource, and its URI is what gets returned.
			wrappedResourceURI = prop.getResource().getURI();
		}
		return wrappedResourceURI;
	}
	
	/**
	 * Parses the stream into a fresh RRM model under the wrapper location, then runs the model
	 * lookup with that same location.
	 */
	public static String getWrappedResourceURIFromResponse(String wrapperResourceLocation, InputStream response) {
		Model wrapperResourceModel = RRMWrapperResource.initialiseRRMModel();
		BaseJenaServiceClient.readStreamIntoModel(wrapperResourceLocation, wrapperResourceModel, response);
		return getWrappedResourceURIFromModel(wrapperResourceLocation, wrapperResourceModel);
	}
	
	/**
	 * Finds the wrapper whose wrappedResourceURI equals the given binary URI, with no extra query
	 * parameters. Returns null when the query yields null or when no result carries a "resource"
	 * binding.
	 */
	public static String getWrapperURIFromBinaryURI(InternalHttpExecutionContext iec, String requestURIString) throws IOException {
		String wrapperResourceURI = null;
		// The binary URI is placed inside angle brackets in the query text, as a URI reference.
		QueryResults results = QueryServiceUtil.query("rm:wrappedResourceURI=<" + requestURIString + ">", null, null, iec, null, false);
		if (results != null) {
			List<Result> resultsList = results.getResults();
			for (Iterator iterator = resultsList.iterator(); iterator.hasNext();) {
				Result result = (Result) iterator.next();
				Binding b = result.getBindingByName("resource");
				// Only the first result with a resource binding counts; later matches are ignored.
				if (b != null) {
					wrapperResourceURI = b.getUri();
					break;
				}
			}
		}
		return wrapperResourceURI;
	}
	
	/**
	 * Same lookup as getWrapperURIFromBinaryURI, but passes the request's project as a "context"
	 * parameter when the execution context has one.
	 */
	public static String getWrapperURIFromBinaryURIForProject(InternalHttpExecutionContext iec, String requestURIString) throws IOException {
		String wrapperResourceURI = null;
		// add project context to the query if present
		java.util.HashMap<String, String[]> queryParams = new java.util.HashMap<String, String[]>();
		String projectContext = iec.getProjectContext();
		// With no project context, the parameter map is passed empty rather than null.
		if (projectContext != null) {
			queryParams.put("context", new String [] {projectContext});
		}
		QueryResults results = QueryServiceUtil.query("rm:wrappedResourceURI=<" + requestURIString + ">", null, null, iec, queryParams , false);
		if (results != null) {
			List<Result> resultsList = results.getResults();
			for (Iterator iterator = resultsList.iterator(); iterator.hasNext();) {
				Result result = (Result) iterator.next();
				Binding b = result.getBindingByName("resource");
				if (b != null) {
					wrapperResourceURI = b.getUri();
					break;
				}
			}
		}
		return wrapperResourceURI;
	}
	
	/**
	 * Builds the RDF description of a new wrapper artifact without storing it. Each attribute is a
	 * blank node, hung off the artifact by hasAttrVal, that carries hasAttrDef to a project-scoped
	 * definition and an RDF.value. Any failure, checked or not, leaves as an unchecked exception.
	 */
	public static Model createModel(String projectURI, String title, String ofTypeURI, String Description, ArtifactParams artifactParams) {
		try {
			
			Model wrapperResourceModel = RRMWrapperResource.initialiseRRMModel();

			String wrapperResourceLocation = Config.getInstance().getRDMFrontSideURL() + "/" + 
			RRCConstants.Service.Resources.getName() + "/" + "placeholder";
		
			Resource artifactResource = wrapperResourceModel.createResource(wrapperResourceLocation, RRMRequirements.artifactType);
			
			IProjectTypeSystemProvider provider = (IProjectTypeSystemProvider) 
			Activator.getInstance().getService(IProjectTypeSystemProvider.class);
			IProjectTypeSystem ts = provider.getProjectTypesystem(projectURI);
			
			Resource projectScopedArtifactFormatDef =	ts.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.ArtifactFormat);
			Resource projectScopedArticatFormatsValue = 
			ts.getWellKnownArtifactFormat(RRMType.ArtifactFormats.WrapperResource);
			
			Resource projectScopedTitleAttrDef = ts.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Title);
			Resource projectScopedDescriptionAttrDef = ts.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Description);
			
			Resource attrValueNode = wrapperResourceModel.createResource();
			artifactResource.addProperty(RRMRequirements.hasAttrVal, attrValueNode);
			
			attrValueNode.addProperty(RRMRequirements.hasAttrDef, projectScopedArtifactFormatDef);
			attrValueNode.addProperty(RDF.value, projectScopedArticatFormatsValue);
			
			attrValueNode = wrapperResourceModel.createResource();
			artifactResource.addProperty(RRMRequirements.hasAttrVal, attrValueNode);
			
			attrValueNode.addProperty(RRMRequirements.hasAttrDef, projectScopedTitleAttrDef);
			// A null title or description becomes an empty literal, so those two attribute nodes
			// always carry a value.
			attrValueNode.addProperty(RDF.value, title == null? "" : title);
			
			attrValueNode = wrapperResourceModel.createResource();
			artifactResource.addProperty(RRMRequirements.hasAttrVal, attrValueNode);
			
			attrValueNode.addProperty(RRMRequirements.hasAttrDef, projectScopedDescriptionAttrDef);
			attrValueNode.addProperty(RDF.value, Description == null? "" : Description);
			
			// Without a type URI, only the format, title and description attributes are written.
			if(ofTypeURI != null) {
				Resource projectScopedOfTypeValue = 
				wrapperResourceModel.createResource(ofTypeURI);
			
				artifactResource.addProperty(RRMRequirements.ofType, projectScopedOfTypeValue);
				Resource typeResource = ts.getTypeResource(ofTypeURI);
				StmtIterator attrDefsOfType = typeResource.listProperties(RRMType.hasAttribute);
				while(attrDefsOfType.hasNext()){
					Resource attributeDefinitionResource= 
					ts.getTypeResource(attrDefsOfType.nextStatement().getResource().getURI());
					Statement matchingProperty = attributeDefinitionResource.getProperty(RRMType.matchingProperty);
					if(matchingProperty != null) {
						String matchingpropertyURI = 
						matchingProperty.getResource().getURI();
						// Attribute definitions matching a well-known one are skipped, so the
						// format, title and description nodes above are not written twice from
						// type defaults.
						if(RRMType.WellKnownAttributeDefinition.
						findWellKnownAttributeDefinition(matchingpropertyURI) == null) {
							StmtIterator defaultAttributeValues = 
							attributeDefinitionResource.listProperties(RRMType.defaultValue);
							// One value node is written per default value, so an attribute with
							// two defaults gets two nodes.
							while(defaultAttributeValues.hasNext()){
								attrValueNode = wrapperResourceModel.createResource();
								artifactResource.addProperty(RRMRequirements.hasAttrVal, attrValueNode);
								
								attrValueNode.addProperty(RRMRequirements.hasAttrDef, attributeDefinitionResource);
								// A JenaException here, such as one from a default lacking
								// RDF.value, is swallowed and leaves the node with a definition
								// but no value.
								try {
									attrValueNode.addProperty(RDF.value, defaultAttributeValues.next().getProperty(RDF.value).getObject());
								} catch (JenaException e) {
									//no value
								}
								
							}
						}
					}
				}
			}
			return wrapperResourceModel;
		
		} catch (Exception e) {
			// Guava rethrows runtime exceptions unchanged and wraps checked ones in
			// RuntimeException.
			throw Throwables.propagate(e);
		}
	}
	
	/**
	 * Returns a two-element array: the wrapped binary URI, which is null if the returned model
	 * lacks it, and the new wrapper's server path URI. No description is set.
	 */
	public static String [] createWrappedResourceInternal(String projectURL, OAuthAccessToken userToken, InputStream binaryContent, 
			String name, String ofTypeURI, HttpContentType constentType, String folderURI) {
		
		ArtifactParams artifactParams = new ArtifactParams();
		artifactParams.setOauthToken(userToken);
		artifactParams.setProjectContext(projectURL);
		artifactParams.setFolderURI(folderURI);
		artifactParams.setModel(createModel(projectURL, name, ofTypeURI, null, artifactParams));
		artifactParams.setContentType(constentType.getMimeType());
		artifactParams.setBinaryData(binaryContent);
		artifactParams.setArtifactFormatValidationEnabled(false);
		
		IServiceResponse response = IArtifactService.CREATE.create(artifactParams).execute();
		
		Model resourceModel = (Model) response.getAdapter(Model.class);
		
		// The returned model is searched with the server path as the wrapper subject, not with the
		// placeholder used to build the request model.
		String wrappedResourceURI = getWrappedResourceURIFromModel(response.getServerPathURI(), resourceModel);
		
		return new String [] {wrappedResourceURI, response.getServerPathURI()};
	}
}
