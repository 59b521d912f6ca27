/*
 * Serves OSLC RM 2.0 RDF/XML reads and writes for stored requirement artifacts, collections,
 * modules and grid views. A GET maps a materialized-view path back to its view. It then resolves
 * resourceUrl and the project type system, checks the Accept header, and types the response
 * resource through getResourceType. getRequirementModel fills that resource and
 * addAdditionalProperties adds types, oslc:uses members, folder, service provider and attributes,
 * after which addLinks runs and the writer serializes the result. A PUT checks If-Match and
 * Content-Type, translates the submitted resource into the internal attribute-value model or a
 * module model, writes it, and then syncs links. Per-request fields such as resourceUrl,
 * typeSystem, requirementResource, artifactFormat and resourceType are set by earlier steps and
 * read by later ones, so the call order matters.
 */
package com.ibm.rdm.fronting.server.services.calm.internal;

import com.google.common.base.Throwables;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.datatypes.xsd.impl.XMLLiteralType;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.cache.aggregate.AggregateCacheEntry;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.OSLCModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMCollection;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType.ArtifactFormats;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType.WellKnownAttributeDefinition;
import com.ibm.rdm.fronting.server.common.jena.core.RRMWrapperResource;
import com.ibm.rdm.fronting.server.common.jena.core.RmPublicV10;
import com.ibm.rdm.fronting.server.common.link.ClientLink;
import com.ibm.rdm.fronting.server.common.log.PerfLog;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.common.modules.parsing.ModuleParser;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.DescribeEntry;
import com.ibm.rdm.fronting.server.common.query.DescribeResult;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.requirements.Attribute;
import com.ibm.rdm.fronting.server.common.tag.Scope;
import com.ibm.rdm.fronting.server.common.util.RDFWriterUtil;
import com.ibm.rdm.fronting.server.common.util.RelativeUriUtil;
import com.ibm.rdm.fronting.server.common.util.SecurityUtil;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.common.views.GridView;
import com.ibm.rdm.fronting.server.common.views.View;
import com.ibm.rdm.fronting.server.common.views.ViewQueryResults;
import com.ibm.rdm.fronting.server.common.views.ViewQuerySolution;
import com.ibm.rdm.fronting.server.compact.internal.CompactParams;
import com.ibm.rdm.fronting.server.compact.internal.loader.DataLoader;
import com.ibm.rdm.fronting.server.compact.internal.loader.ModuleMaterializedViewSummaryDataLoader;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.RDFUtil;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.artifacts.ArtifactParams;
import com.ibm.rdm.fronting.server.core.artifacts.IArtifactService;
import com.ibm.rdm.fronting.server.core.http.RMRestResponse;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.indexing.IIndexingHelper;
import com.ibm.rdm.fronting.server.core.internal.FakeContext;
import com.ibm.rdm.fronting.server.core.internal.request.IRRSServiceCommand;
import com.ibm.rdm.fronting.server.core.internal.request.RRSCommandResult;
import com.ibm.rdm.fronting.server.core.jpi.internal.ServiceResponse;
import com.ibm.rdm.fronting.server.core.jpi.internal.ServiceResponseHandler;
import com.ibm.rdm.fronting.server.core.nav.Bookmark;
import com.ibm.rdm.fronting.server.core.nav.BookmarkParams;
import com.ibm.rdm.fronting.server.core.nav.IBookmarkService;
import com.ibm.rdm.fronting.server.core.query.QueryParams;
import com.ibm.rdm.fronting.server.core.serviceInfo.IRRSResourceMapping;
import com.ibm.rdm.fronting.server.core.serviceInfo.IServiceInfoRegistry;
import com.ibm.rdm.fronting.server.core.serviceInfo.ServiceInfo;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.exception.ForbiddenException;
import com.ibm.rdm.fronting.server.exception.GoneException;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.rrs.modules.internal.AbstractModulePutRequest;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.impl.ModuleStorage;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceInternal;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;
import com.ibm.rdm.fronting.server.services.requirements.internal.RequirementCommandHelper;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.IConfig;
import com.ibm.rdm.fronting.server.util.IProjectAreaService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHeader;
import org.eclipse.core.runtime.IPath;
import org.eclipse.osgi.util.NLS;

/**
 * 
 * This class is the handler for performing RDF/XML GETs and PUTs on OSLC RM 2.0 requirement resources.
 */
public class OSLC20ContentHandler extends AbstractOSLCContentHandler
{
	/**
	 * Shared logger from which each timed method (doGet, getRequirementModel, addProperties,
	 * addAdditionalProperties, getResourceAsViewIfView) builds its own PerfLog instance for step
	 * timings.
	 */
	private static final Log perfLogger = PerfLog.getPerfLogger(OSLC20ContentHandler.class);

	/**
	 * Bound in addProperties to the types service fronting URL plus "/", so project attribute
	 * properties serialize under this prefix in the RDF/XML output.
	 */
	public final static String RM_PROPERTY_NS_PREFIX = "rm_property";

	/**
	 * URI of the stored artifact format value. getRequirementModel sets it while scanning the
	 * well-known attributes, and addAdditionalProperties reads it afterwards to pick rdf:type and
	 * the module or collection branch. It stays null when the stored requirement carries no format
	 * attribute.
	 */
	private String artifactFormat;
	/**
	 * Read by handleView: when true, a view with a title and exactly one associated module gets
	 * its title rebuilt from that module's title.
	 */
	public static final boolean enableFakeMaterializedViews = true;
	
	/**
	 * Writes an OSLC 2.0 resource. Text, collection and module formats, as well as views, are
	 * handled here; every other format goes to the superclass doPut.
	 */
	@Override
	public IServiceResponse doPut(RestParams context)
	{
		// The path is rewritten from "/materializedviews" to "/views" before initializeData reads
		// the URI, so resourceUrl holds the view form and the stored view is the one updated.
		context.setURI(convertMaterializedViewURIToViewURI(context.getURI().toString()));

		// A PUT without If-Match fails with precondition failed unless the configuration allows
		// it; in that case updateRequirementResource and updateModuleResource fall back to "*".
		String ifMatchHeader = context.getIfMatches();
		if (ifMatchHeader == null && !Config.getInstance().getAllowOSLCPutWithOutIfMatchHeader()) {
			throw RRSException.newPreconditionFailedException();
		}
		
		// Must run before the type-system lookups below, because it sets resourceUrl and
		// typeSystem.
		initializeData(context);

		String ct = context.getContentType();
		// The request Content-Type gets the same check as an Accept header: only application/xml
		// or the RDF/XML type pass, otherwise 406. The chosen type is kept in contentType for the
		// response.
		contentType = validateContentType(ct);

		// Only public module-specific views can be written; any other view is refused with 403
		// before anything is loaded.
		View view = getResourceAsViewIfView(context);
		if((view != null)  && !view.isPublicModuleSpecific()){
			throw RRSException.newException(403);
		}
		
		boolean internalResourceAView = view != null;
		
		// Check artifact type, it cannot be "text" in the first call
		String artifactType = internalResourceAView ? "" : getArtifactType(context);   		
		// Cleared when the content update throws ForbiddenException, so handleParentUpdate is
		// skipped while link sync still runs.
		boolean updateParent = true;
		// The project type system may lack any of these formats, hence the null checks before each
		// URI comparison.
		Resource textFormatValue = typeSystem.getWellKnownArtifactFormat(ArtifactFormats.Text);
		Resource collectionFormatValue = typeSystem.getWellKnownArtifactFormat(ArtifactFormats.Collection);
		Resource moduleFormatValue = typeSystem.getWellKnownArtifactFormat(ArtifactFormats.Module);
		
		
		// depending on artifact type, call the appropriate update function
		if ((textFormatValue != null && textFormatValue.getURI().equals(artifactType))
				|| (collectionFormatValue != null && collectionFormatValue.getURI().equals(artifactType))
				|| (moduleFormatValue !=null && moduleFormatValue.getURI().equals(artifactType))
				|| internalResourceAView) {
			// Runs before the module check and the updates, which read the submitted statements
			// from requirementResource.
			loadModel(context);
			
			       
            // For a module, the submitted oslc:uses set must equal the set of artifacts whose
            // rm:module points at this module, so module membership cannot be changed through this
            // PUT.
            if (moduleFormatValue != null && moduleFormatValue.getURI().equals(artifactType))
            {
                 String queryString = getModuleArtifactsQuery(resourceUrl, typeSystem.getProjectUrl());

                QueryParams qp = (QueryParams) context.copy(new QueryParams());
                QueryResults queryResults = QueryServiceUtil.querySparql(queryString, context, qp, null, true, true);
                List<Result> results = queryResults.getResults();
                
	            // Artifacts currently in the module, one per query row; a row without a resUri
	            // binding is skipped.
	            ArrayList <String> current = new ArrayList<String>();
	            
	            if (results != null && !results.isEmpty()) {
	                for (Result result : results) {
	                    Binding binding = result.getBindingByName("resUri");
	                    if (binding != null) {
	                        String resUri = binding.getUri();
	                        current.add(resUri);
	                    }
	                }
	             }
	            
	            // Targets of the submitted oslc:uses statements.
	            StmtIterator uses = requirementResource.listProperties(OSLCModel.uses);
	            ArrayList <String> incoming  = new ArrayList<String>();
	            while (uses.hasNext()) {
	                Statement statement = uses.next();
	                Resource res = (Resource) statement.getResource();
	                if (res!=null)
	                {
	                    String uri = res.getURI();
	                    incoming.add(uri);
	                }

	            }	    	     		           
	            
	            // Two containsAll checks compare the lists as sets, ignoring order and repeats.
	            // For example, current [a, b] with incoming [b, a, a] passes, while incoming [a]
	            // alone fails with 400.
	            if (!(incoming.containsAll(current) && current.containsAll(incoming))){
	            	  throw RRSException.newBadRequestException(NLS.bind(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).AbstractOSLCContentHandler_Requirement_Content_Is_Not_Valid, "Artifact is a Module, and its content does not match")); 
	            }	    	     		           
            }
	    	     

			// Modules are written through updateModuleResource and other non-view formats through
			// updateRequirementResource. Views skip the content update and receive only parent and
			// link handling.
			if(moduleFormatValue != null && moduleFormatValue.getURI().equals(artifactType)){
				try{ updateModuleResource(context); } 
				catch(ForbiddenException e) { updateParent = false; }
			}
			else if(!internalResourceAView) { 
				try{ updateRequirementResource(context);}
				catch(ForbiddenException e) { updateParent = false; }
			}
			
			if(updateParent){ handleParentUpdate(context); }
			// Runs even when the content update was forbidden.
			handleOSLCUpdatesToLinks(context);
			
			// The body is empty; the override below adds OSLC version 2.0 to the 200 response.
			return addContentToResponse(new RMRestResponse(), null, contentType, 200);
		}
			
		// Formats other than text, collection and module, for resources that are not views.
		return super.doPut(context);
		
	
	}
	
	/**
	 * Builds a fresh internal model holding one anonymous hasAttrVal node per submitted value,
	 * each with hasAttrDef and rdf:value, on an Artifact resource at resourceUrl, and sends it
	 * through the artifact update service. A missing dcterms:title fails with 400 before anything
	 * is built.
	 */
	protected RMRestResponse updateRequirementResource(RestParams context) {
		
		OSLCUtil.checkUsesfromOSLCConsumer(requirementResource, context,typeSystem);      
		
	    Statement title = requirementResource.getProperty(DCTerms.title);

	    if (title == null) {
	        throw RRSException.newBadRequestException(NLS.bind(
	                ((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).AbstractOSLCContentHandler_Artifact_Property_Missing, DCTerms.title.getLocalName()));
	    }
	    
        // Both values are dereferenced without null checks in the nested-member loop further down.
        Resource collectionFormatValue = typeSystem.getWellKnownArtifactFormat(ArtifactFormats.Collection);
        Resource moduleFormatValue = typeSystem.getWellKnownArtifactFormat(ArtifactFormats.Module);
        
	 	Resource dcTitleAttrDef = typeSystem.getWellKnownAttributeDefinition(WellKnownAttributeDefinition.Title);
		Resource dcDescAttrDef = typeSystem.getWellKnownAttributeDefinition(WellKnownAttributeDefinition.Description);
		Resource dcArtifactFormatAttrDef = typeSystem.getWellKnownAttributeDefinition(WellKnownAttributeDefinition.ArtifactFormat);
		Resource rmAlternateSpellingAttrDef = typeSystem.getWellKnownAttributeDefinition(WellKnownAttributeDefinition.AlternateSpelling);
		
		// The stored requirement; it supplies the generated-title flag, the stored title, the
		// fallback type and the module binding.
		Resource internalRequirementResource = getInternalRequirement(context);
		
		Boolean hasServerGeneratedTitle = false;
		String internalTitle = null;
		
		//if the title was generated by the server, look up the stored title
		//so that an unchanged generated title is not saved as a real title
		
		if(internalRequirementResource.hasProperty(RRMRequirements.hasServerGeneratedTitle)){
			// The flag is read as a boolean literal; the scan below runs only when it is true.
			Statement s = internalRequirementResource.getProperty(RRMRequirements.hasServerGeneratedTitle);
			hasServerGeneratedTitle = s.getLiteral().getBoolean();
			if(hasServerGeneratedTitle){
				StmtIterator iter = internalRequirementResource.listProperties();
				while (iter.hasNext()) {
					Statement stmt      = iter.next();
					RDFNode   object    = stmt.getObject();

					// Only anonymous hasAttrVal nodes carry attribute values; the loop breaks at
					// the first one whose definition is the well-known title.
					if(object.isAnon() && stmt.getPredicate().equals(RRMType.hasAttrVal))
					{
						Statement typeDef = object.asResource().getProperty(RRMType.hasAttrDef);
						String typeURL = typeDef.getResource().getURI();
						Resource attrDefResource = typeSystem.getTypeResource(typeURL);
						// Only well-known definitions are followed, and for those
						// getRequiredProperty expects an owl:sameAs that names the public
						// property.
						if(attrDefResource != null && typeSystem.getWellKnownAttributeDefinition(typeURL) != null)
						{
							Statement sameAsStmt = attrDefResource.getRequiredProperty(OWL.sameAs);
							Resource wellKnownProperty = (Resource)sameAsStmt.getResource();
							String localName = wellKnownProperty.getLocalName();
							RDFNode valueObject2 = object.asResource().getProperty(RDF.value).getObject();
							if(localName.equals(DCTerms.title.getLocalName()))
							{
								internalTitle = (String) valueObject2.asLiteral().getValue();
								break;
							}
						}
					}
				}	
			}
		}
		
		// Target model for the update; every translated value hangs off artifactResource.
		Model requirementModel = RRMType.initialiseRRMModel();
		Resource artifactResource = requirementModel.createResource(resourceUrl, RRMType.Artifact);

		
		
		IServiceInfoRegistry serviceInfoRegistry = Activator.getInstance().getService(IServiceInfoRegistry.class);
		ServiceInfo typeServiceInfo = serviceInfoRegistry.getServiceInfo(RRCConstants.Service.Types.toString());
		// Predicates in this namespace are project attribute definitions served by the types
		// service.
		String typesNs = typeServiceInfo.buildResourceMapping("", null).getRRSFrontingResourceUrl() + "/";
		
		
        
        // Maps link type URI to link target for the rows isInternalLink accepts. A predicate found
        // here is a link, not an attribute, so the types-namespace branch below skips it. For
        // repeated link types the last target wins, but only the key's presence is checked.
        Map<String, String> internalLinks = new HashMap<String, String>();
        
    	QueryResults internals = OSLCUtil.queryForAllInternalLinks(resourceUrl, context);
		if (internals != null && internals.getTotalResults() > 0)
		{
			for (Result result : internals.getResults())
			{
				if (isInternalLink(result)) {
		            Binding target = result.getBindingByName("linkTarget");
		            Binding predicate = result.getBindingByName("linkType");
	    		
		            if (predicate != null && target != null)
		            {

		                internalLinks.put(predicate.getUri(), target.getUri());
		                
		            }
				}
			}
		}			
        
        
		// Set when any submitted statement supplies the format; if none does, the stored format is
		// copied at the end so the update does not drop it.
		boolean foundArtifactFormat = false;
		
		StmtIterator iter = requirementResource.listProperties();
		
		while (iter.hasNext()) {
			Statement stmt = iter.next();
			
			String statementNamespace = stmt.getPredicate().getNameSpace();
			
 	        
			// Statements whose predicate has no namespace are ignored.
			if (statementNamespace == null)
			{
				continue;
			}

			
			// Artifact Format
            if (RDF.type.equals(stmt.getPredicate()) && stmt.getObject().isURIResource()){
				if (OSLCModel.requirementCollectionClass20.equals(stmt.getResource())) {
					if (copyOriginalArtifactFormat(requirementModel))
					{
						foundArtifactFormat = true;
					}
				}
				else{
					String uri = stmt.getResource().getURI();
					ArtifactFormats formats = RRMType.ArtifactFormats.findArtifactFormatByExternalURL(uri);
					if(formats != null){
						Resource hasAttrDefResource = requirementModel.createResource();
						artifactResource.addProperty(RRMRequirements.hasAttrVal, hasAttrDefResource);
						hasAttrDefResource.addProperty(RRMRequirements.hasAttrDef, typeSystem.getWellKnownAttributeDefinition(WellKnownAttributeDefinition.ArtifactFormat));
						hasAttrDefResource.addProperty(RDF.value, requirementModel.createResource(typeSystem.getWellKnownArtifactFormat(formats).getURI()));
						foundArtifactFormat = true;
					}
					else
					{
						formats = typeSystem.findWellKnownArtifactFormat(uri);
						if(formats != null){
							Resource hasAttrDefResource = requirementModel.createResource();
							artifactResource.addProperty(RRMRequirements.hasAttrVal, hasAttrDefResource);
							// In this case the node takes the type resource from the statement
							// directly, both as hasAttrDef and as rdf:value.
							hasAttrDefResource.addProperty(RRMRequirements.hasAttrDef, stmt.getResource());
							hasAttrDefResource.addProperty(RDF.value, stmt.getObject());
							foundArtifactFormat = true;
						}
					}
				}
			}
			
			
			// Title and Description capture.
			if (statementNamespace.equals("http://purl.org/dc/terms/"))
			{
				Property type = stmt.getPredicate();
				if (type.equals(DCTerms.title))
				{
					//blank the title if it is the unchanged server generated title
					String s_title = null;
					// Titles arrive as escaped XML literals, as addTitle writes them on GET, so
					// well-formed XML is unescaped to plain text; other literals are taken as they
					// are.
					if(stmt.hasWellFormedXML()){
						s_title = XMLUtil.removeXMLEscape(stmt.getString());
					}
					else{s_title = stmt.getString();}
					// For example, if the stored generated title is "Req 12" and the client sends
					// "Req 12" back, "" is stored and the title stays generated; any other value
					// replaces it.
					if(hasServerGeneratedTitle && internalTitle != null && internalTitle.equals(s_title)){
						s_title = "";
					}
					Resource hasAttrDefResource = requirementModel.createResource();
				    artifactResource.addProperty(RRMRequirements.hasAttrVal, hasAttrDefResource);
				    hasAttrDefResource.addProperty(RRMRequirements.hasAttrDef, dcTitleAttrDef);
				    hasAttrDefResource.addProperty(RDF.value, s_title, XSDDatatype.XSDstring);
				}
				if (type.equals(DCTerms.description))
				{
					Resource hasAttrDefResource = requirementModel.createResource();
				    artifactResource.addProperty(RRMRequirements.hasAttrVal, hasAttrDefResource);
				    hasAttrDefResource.addProperty(RRMRequirements.hasAttrDef, dcDescAttrDef);

					String s_description = null;
					if(stmt.hasWellFormedXML()){
						s_description = XMLUtil.removeXMLEscape(stmt.getString());
					}else{
						s_description = stmt.getString();
					}
					hasAttrDefResource.addProperty(RDF.value, s_description, XSDDatatype.XSDstring);
				}
			}
			else if (statementNamespace.equals(XmlNamespaces.EXTERNAL_RM.getURL()))
			{
				Property type = stmt.getPredicate();
				// Primary text is copied as the submitted node, keeping its datatype.
				if (type.equals(OSLCModel.jazz_rmPrimarytext))
				{
					Resource dcPrimaryTextAttrDef = typeSystem.getWellKnownAttributeDefinition(WellKnownAttributeDefinition.PrimaryText);
					Resource hasAttrDefResource = requirementModel.createResource();
				    artifactResource.addProperty(RRMRequirements.hasAttrVal, hasAttrDefResource);
				    hasAttrDefResource.addProperty(RRMRequirements.hasAttrDef, dcPrimaryTextAttrDef);
				    hasAttrDefResource.addProperty(RDF.value, stmt.getObject());
				}
			}
		    else
		    {

		        // For predicates outside the types namespace, the type system looks for a
		        // definition whose owl:sameAs is the predicate and which is not a system
		        // attribute, a well-known attribute, an OSLC link type or a well-known link type.
		        // If one is found, the namespace becomes everything up to and including the last
		        // "/" of that definition. For example, ".../types/attr1" gives ".../types/", which
		        // then matches typesNs.
		        Property typeUri = stmt.getPredicate();
		        if (!statementNamespace.equals(typesNs))
		        {
		            String genericTypeDefinition = typeSystem.findGenericTypeDefinitionBySameAs(stmt.getPredicate().toString(), null);

	                if (genericTypeDefinition != null && !typeSystem.isSystemAttribute(genericTypeDefinition) && typeSystem.getWellKnownAttributeDefinition(genericTypeDefinition) == null
	                        && typeSystem.getOSLCLinkType(genericTypeDefinition) == null && typeSystem.getWellKnownLinkType(genericTypeDefinition) == null)
	                {
	                    statementNamespace = genericTypeDefinition.substring(0, genericTypeDefinition.lastIndexOf("/") + 1);
	                    typeUri = requirementModel.createProperty(genericTypeDefinition);
	                }
		        }
		        
			    // The link check uses the submitted predicate URI, not the mapped one.
			    if (statementNamespace.equals(typesNs) && internalLinks.get(stmt.getPredicate().getURI()) == null)
			    {
			        // An artifact format sent through its attribute definition URI also counts as
			        // found.
			        if (typeUri != null && typeUri.getURI().equals(dcArtifactFormatAttrDef.getURI())){
			        	foundArtifactFormat = true;
			        }
				    Resource hasAttrDefResource = requirementModel.createResource();
				    artifactResource.addProperty(RRMRequirements.hasAttrVal, hasAttrDefResource);
				    hasAttrDefResource.addProperty(RRMRequirements.hasAttrDef, typeUri);
                    RDFNode objectUri = stmt.getObject();
                    // Resource values, such as enum entries, are mapped through owl:sameAs to
                    // project definitions under the same rules; literals are kept as they are.
                    if (objectUri != null && objectUri.isResource())
                    {
                        String objectURI = objectUri.asResource().getURI();
                        String genericTypeDefinition = typeSystem.findGenericTypeDefinitionBySameAs(objectURI, null);
                        if (genericTypeDefinition != null && !typeSystem.isSystemAttribute(genericTypeDefinition)
                                && typeSystem.getWellKnownAttributeDefinition(genericTypeDefinition) == null && typeSystem.getOSLCLinkType(genericTypeDefinition) == null
                                && typeSystem.getWellKnownLinkType(genericTypeDefinition) == null)
                        {
                            objectUri = requirementModel.createProperty(genericTypeDefinition);
                        }

                    }
				    hasAttrDefResource.addProperty(RDF.value, objectUri);
			    }
			}
			// A separate if rather than an else branch, so this runs for every statement; only
			// AlternateSpelling is taken from this namespace.
			if (statementNamespace.equals(XmlNamespaces.RRS30Types.getURL()))
			{
				Property type = stmt.getPredicate();
				
				
				if (type.equals(RRMType.WellKnownAttributeDefinition.AlternateSpelling.asProperty()))
				{
					Resource hasAttrDefResource = requirementModel.createResource();
				    artifactResource.addProperty(RRMRequirements.hasAttrVal, hasAttrDefResource);
				    hasAttrDefResource.addProperty(RRMRequirements.hasAttrDef, rmAlternateSpellingAttrDef);
				    hasAttrDefResource.addProperty(RDF.value, stmt.getObject());
				}
			}
			
 
		}
		
		// Keep original artifact format.
        if (!foundArtifactFormat)
        {
            // The result is ignored; if the stored requirement has no format either, none is sent.
            copyOriginalArtifactFormat(requirementModel);
        }
        
        
       // Each submitted oslc:uses target becomes an rrmCollection:artifact member of the update.
       StmtIterator uses = requirementResource.listProperties(OSLCModel.uses);
       while (uses.hasNext()) {
            Statement statement = uses.next();
            Resource res = (Resource) statement.getResource();
            if (res!=null)
            {
                String uri = res.getURI();
                artifactResource.addProperty(RRMCollection.artifact, requirementModel.getResource(uri));
            }

        }
        
       // keep the nested collections and modules that are already in the collection
      	   
       String queryString = getCollectionArtifactsQuery(resourceUrl,typeSystem.getProjectUrl());
       
        
       // The project context parameter is passed only when the project URL is known; otherwise
       // params stays null.
       HashMap<String, String[]> params = null;
       if(typeSystem.getProjectUrl() != null)
       {
               params = new HashMap<String, String[]>();
               params.put(QueryServiceInternal.CONTEXT_PARAM, new String[]{typeSystem.getProjectUrl()});
       } 
       
       QueryParams qp = (QueryParams) context.copy(new QueryParams());
       QueryResults queryResults = QueryServiceUtil.querySparql(queryString, context, qp, params, true, true);
       List<Result> results = queryResults.getResults();
            
             
       // A GET leaves nested collections and modules out of oslc:uses, so a client cannot send
       // them back. Stored members whose format is collection or module are therefore re-added
       // here. Rows without a format are not re-added.
       if (results != null && !results.isEmpty()) {
           for (Result result : results) {
               Binding binding = result.getBindingByName("resUri");
               Binding bindtypeFormat = result.getBindingByName("format");
               
               String typeFormat = null;
               if (bindtypeFormat!=null)
               {
                  typeFormat = bindtypeFormat.getUri();
               }
               if (binding != null)
               {
                   String resUri = binding.getUri();

                   if (typeFormat !=null)
                   {
                       if (typeFormat.equals(collectionFormatValue.getURI()) || typeFormat.equals(moduleFormatValue.getURI()))
                       {
                           artifactResource.addProperty(RRMCollection.artifact, requirementModel.getResource(resUri));
                        }  
                   }
                }
             }
         }
       
       
       // Add instance shape information to the rrm model.
       Resource iSResource = requirementResource.getPropertyResourceValue(OSLCModel.instanceShape);
       
       // The submitted oslc:instanceShape becomes ofType; without it, the stored ofType is kept
       // when it is a resource.
       if(iSResource!=null)
       {
    	   artifactResource.addProperty(RRMType.ofType, requirementResource.getPropertyResourceValue(OSLCModel.instanceShape));
       }
       else
       {
           Resource req = getInternalRequirement(context);
           Statement ofType = req.getProperty(RRMRequirements.ofType);
           
           if (ofType!=null)
           {   
        	   if(ofType.getObject().isResource())
        	   {
        		   Resource attrType = ofType.getResource();
        		   if (attrType!=null)
        		   {
        			   artifactResource.addProperty(RRMType.ofType, attrType);        			   
        		   }
        	   }
           }
       }

       
       // handle update when in a module only
       if(isModuleBinding(context))
       {
    	 com.ibm.rdm.fronting.server.common.modules.Binding submittedBinding = com.ibm.rdm.fronting.server.common.modules.Binding.fromModel(artifactResource.getModel(), resourceUrl);
    	 requirementModel = transferExistingBindingSpecificPropertiesTo(submittedBinding, context);  	 
       } 
       
       RequirementCommandHelper.removeSystemPropertiesInOrderToUpdate(requirementModel, resourceUrl, typeSystem);
       
        ArtifactParams aparams = (ArtifactParams) context.init(new ArtifactParams());
       
        // "*" applies only when doPut let a PUT without If-Match through.
        String ifMatchHeader = context.getIfMatches() == null ? "*" : context.getIfMatches();
        aparams.setIfMatches(ifMatchHeader);
         
        aparams.setContentType(HttpContentTypes.RdfXml.getMimeType());
        aparams.setModel(requirementModel);
        aparams.setProjectContext(typeSystem.getProjectUrl());
        
        aparams.setURI(resourceUrl);
     
        // Runs the update synchronously; the wrapper is then set to 200, OSLC 2.0 and the
        // negotiated content type.
        IServiceResponse response = IArtifactService.UPDATE.create(aparams).execute(); 
        RMRestResponse r = new RMRestResponse((ServiceResponse) response);
        r.setStatusCode(200).setOSLCVersion("2.0").setContentType(contentType);
        
        return r;

	}

	/**
	 * Copies the stored format node into requirementModel: every statement with that node as
	 * subject and every statement with it as object, which ties it to the stored artifact. Only
	 * the first format value is used. Returns false when the stored requirement has none; needs
	 * internalRequirementModel and typeSystem to be set.
	 */
	private boolean copyOriginalArtifactFormat(Model requirementModel)
	{
		
        Resource wellKnownAttributeDefinition = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.ArtifactFormat);
		Multimap<String, Resource> attributes = RDFUtil.getAttributes(internalRequirementModel.getResource(resourceUrl));
        Collection<Resource> collection = attributes.get(wellKnownAttributeDefinition.getURI());
        Resource resourceFormat = Iterables.getFirst(collection, null);
        if (resourceFormat!=null)
        {
            requirementModel.add(resourceFormat.getModel().listStatements(resourceFormat, null, (RDFNode)null).andThen(resourceFormat.getModel().listStatements(null, null, (RDFNode)resourceFormat)).toList());

            return true;
        }
        return false;
	}
	
	/**
	 * Sorts a link query row. A row is internal when it has no "type" binding or its literal
	 * differs from "CALM". A row whose wellKnownLinkTypeUri ends with "relatedTo" is never
	 * internal. For example, no type binding with a ".../relatedTo" well-known URI gives false,
	 * and no type binding with any other well-known URI gives true.
	 */
	private boolean isInternalLink(Result result)
	{
	    boolean foundInternalLink = false;
        // We need to differentiate between OSLC Links and Internal Links from jena
        Binding type = result.getBindingByName("type");
        if (type != null){
            String typeStr = type.getLiteral().getContent();
            if (typeStr == null || !typeStr.equals("CALM")){
                foundInternalLink = true;
            }
        }
        else{
            foundInternalLink = true;
        }
        Binding wellKnown = result.getBindingByName("wellKnownLinkTypeUri");
        if (wellKnown != null)
        {
            String wellStr = wellKnown.getUri();
            if (wellStr != null)
            {
                if (wellStr.endsWith("relatedTo"))
                {
                    foundInternalLink = false;
                }
            }
        }
        return foundInternalLink;
	}
	
	/**
	 * Writes a module: submitted title, description and types-namespace attributes are applied to
	 * the stored Module, and the result goes through the module PUT command in process. A missing
	 * dcterms:title fails with 400.
	 */
	protected RMRestResponse updateModuleResource(RestParams context){
		 Statement title = requirementResource.getProperty(DCTerms.title);

		    if (title == null) {
		        throw RRSException.newBadRequestException(NLS.bind(
		                ((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).AbstractOSLCContentHandler_Artifact_Property_Missing, DCTerms.title.getLocalName()));
		    }
		 	
		 	Resource dcTitleAttrDef = typeSystem.getWellKnownAttributeDefinition(WellKnownAttributeDefinition.Title);
			Resource dcDescAttrDef = typeSystem.getWellKnownAttributeDefinition(WellKnownAttributeDefinition.Description);		
		
			// Starts from the stored module, so the body sent is the stored module with the
			// submitted values applied through setAttrVal.
			Module moduleBase = Module.fromModel(internalRequirementModel, resourceUrl);
			
			String typesNs;
			IServiceInfoRegistry serviceInfoRegistry = Activator.getInstance().getService(IServiceInfoRegistry.class);
	        ServiceInfo typeServiceInfo = serviceInfoRegistry.getServiceInfo(RRCConstants.Service.Types.toString());
	        typesNs = typeServiceInfo.buildResourceMapping("", null).getRRSFrontingResourceUrl() + "/";
			StmtIterator iter = requirementResource.listProperties();
			while (iter.hasNext())
			{
				Statement stmt = iter.next();
				// Local Types
				String statementNamespace = stmt.getPredicate().getNameSpace();
				if (statementNamespace != null && statementNamespace.equals(typesNs)){
					Property typeUri = stmt.getPredicate();
					// The value is the submitted node's string form.
					moduleBase.setAttrVal(new Attribute(typeUri.toString(), stmt.getObject().toString()));				
				}
				else{
				// Title and Description capture.
					if (statementNamespace != null && statementNamespace.equals("http://purl.org/dc/terms/"))
					{
						Property type = stmt.getPredicate();
						if (type.equals(DCTerms.title))
						{
							String s_title = null;
							// Escaped XML literals are unescaped as in updateRequirementResource;
							// module titles have no generated-title check.
							if(stmt.hasWellFormedXML()){
								s_title = XMLUtil.removeXMLEscape(stmt.getString());
							}
							else{s_title = stmt.getString();}
							moduleBase.setAttrVal(new Attribute(dcTitleAttrDef.getURI(), s_title));
						}
						if (type.equals(DCTerms.description))
						{
							String s_description = null;
							if(stmt.hasWellFormedXML()){
								s_description = XMLUtil.removeXMLEscape(stmt.getString());
							}else{
								s_description = stmt.getString();
							}
							moduleBase.setAttrVal(new Attribute(dcDescAttrDef.getURI(), s_description));
						}
					}
				}
			}
			
			// The module is re-parsed from the model with system properties removed, and that
			// version is serialized as the body.
			Model m2 = RequirementCommandHelper.removeSystemPropertiesInOrderToUpdate(moduleBase.getModel(), resourceUrl, typeSystem);			
			Module moduleBaseReady = Module.fromModel(m2, resourceUrl);
							
			 // A copy, so the caller's URI, method and stream stay untouched for the parent and
			 // link steps that follow.
			 RestParams c2 = (RestParams) context.copy(new RestParams());		 

			   c2.setStream(RDFWriterUtil.serializeModelToUTF8Stream(moduleBaseReady.getModel(), ""));		
				c2.setMethod("PUT");
				c2.setURI(resourceUrl);
				c2.setProjectContext(typeSystem.getProjectUrl());
		         
	         // "*" stands in for a missing If-Match, as in updateRequirementResource.
	         if(c2.getIfMatches() == null){c2.setIfMatches("*");}			
				c2.setContentType(HttpContentTypes.RdfXml.getMimeType());
				
			
				// call the module put command directly on a fake context
		            FakeContext fake = FakeContext.fakeContext(c2);
		            // The fake context captures the command's HTTP response in memory.
		            // Throwables.propagate rethrows unchecked exceptions as they are and wraps
		            // checked ones in RuntimeException, so failures reach doPut.
		            try {
		                final IRRSServiceCommand putRequest = AbstractModulePutRequest.create(fake, ModuleStorage.create(fake));
		                final RRSCommandResult result = (RRSCommandResult) putRequest.call();
		            }
		            catch (Exception e) {
		                Throwables.propagate(e);
		            }
		            
		            // The captured HTTP response is turned into an RMRestResponse with its status
		            // code copied over.
		            HttpResponse response = fake.getResponse();
		            ServiceResponseHandler handler = new ServiceResponseHandler(RMRestResponse.class);
		            RMRestResponse restResponse = (RMRestResponse) handler.handleResponse(response);
		            restResponse.setStatusCode(response.getStatusLine().getStatusCode());
		            return restResponse;
	}		
	

	/**
	 * Used to perform RDF/XML GET calls on the RM 2.0 URL
	 */
	public IServiceResponse doGet(RestParams context)
	{
	     // Timings run from initializeData through configureWriter.
	     PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, "doGet");
	     //if we are requesting a materialized view, we actually want to use the view URI...
	     context.setURI(convertMaterializedViewURIToViewURI(context.getURI().toString()));
		 // When shouldInvokePropertiesQuery says so, the response comes from
		 // buildResponseFromOslcProperties and nothing below runs.
		 if (shouldInvokePropertiesQuery(context))
		 {
			 return buildResponseFromOslcProperties(context);
		 }
        perfLog.startTiming("initializeData");

		initializeData(context);


		perfLog.startTiming();
		String accept = context.getAccept();
		// Sets contentType to the first acceptable type in the Accept header; the stored
		// representation must also be RDF/XML, or the GET fails with 406.
		contentType = validateContentType(accept);
		if (internalContentType != null && !internalContentType.startsWith(HttpContentTypes.RdfXml.getMimeType()))
		{
			throw RRSException.newNotAcceptableException(NLS.bind(
					((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).AbstractOSLCContentHandler_Content_Type_Must_Be, HttpContentTypes.RdfXml.getMimeType()));
		}
		RMRestResponse response;
		// Create a base model 
	    requirementResource = oslcModel.createResource(convertViewURIToMaterializedViewURI(resourceUrl).toString(), getResourceType(context));
		// The response resource created just above has the materialized-view form of resourceUrl
		// as its subject and the getResourceType result as its type. getRequirementModel fills it
		// and returns the serialization.
		String modelContents = getRequirementModel(resourceUrl, context, typeSystem);
		response = addContentToResponse(new RMRestResponse(), modelContents, contentType, 200);
		
		// Views get a hash of the serialized body; other resources reuse the stored ETag.
		String etag = computeETag(context, modelContents);
		if(etag != null)
		{
			response.setEtag(etag);
		}

        perfLog.endTiming();
        return response;
	}

	
	/**
	 * For a view the tag is the quoted AggregateCacheEntry hash of modelContents, so any change in
	 * the rendered members changes it. Otherwise internalETag is returned, which may be null, in
	 * which case doGet sets no ETag.
	 */
	protected String computeETag(RestParams context, String modelContents){
		String etag;
        
		if(getResourceAsViewIfView(context) != null)
		{
			etag = "\"" + AggregateCacheEntry.hash(modelContents) + "\"";
		}
		else
		{
			etag = internalETag;
		}
		
		return etag;
	}

	/**
	 * Sets resourceUrl only once, from the request's base URI, so later calls keep the first
	 * value. typeSystem comes from owningContext when possible, and failures there are swallowed.
	 * Otherwise the stored requirement's ofType resource is described and its resourceContext
	 * entry picks the project type system. typeSystem can still be null afterwards.
	 */
	protected void initializeData(RestParams context)
	{
		if (resourceUrl == null)
		{
			resourceUrl = context.getURI().getBaseUri().toString();
		}
		
		// A local variable holding the stored requirement, not the requirementResource field;
		// owningContext is read only after this call.
		Resource requirementResource = getInternalRequirement(context);

		
		if (owningContext != null)
		{
			try {
				// Any exception leaves typeSystem null, and the ofType fallback below is then
				// tried.
				typeSystem = Activator.getInstance().getProjectTypeSystem(owningContext);
			}
			catch (Exception e) {}
		}
		
		if (typeSystem == null)
		{
			Statement ofType = requirementResource.getProperty(RRMRequirements.ofType);
			if (ofType != null && ofType.getObject().isResource())		{		
				
				Resource attrType = ofType.getResource();
				if (attrType != null)
				{
					String uri = attrType.getURI();
					DescribeResult typeDescribe = QueryServiceUtil.describe(uri, null, context).getFirstDescribeResult();
					if (typeDescribe != null && typeDescribe.getDescribeEntryList() != null)
					{
						DescribeEntry describeEntry = typeDescribe.getFirstDescribeEntry("resourceContext");
						if (describeEntry != null)
						{
							// The first resourceContext entry of the type's description names the
							// project.
							typeSystem = Activator.getInstance().getProjectTypeSystem(describeEntry.getValue());
						}
					}
				}
			}
		}
	}
	
	
	/***
	 * Builds the OSLC representation of the requirement and returns it serialized.
	 *
	 * @param requirementUrl
	 * @param typeSystem
	 */
    @SuppressWarnings("deprecation")
	protected String getRequirementModel(String requirementUrl, RestParams context, IProjectTypeSystem typeSystem)
	{
    	 // Needs requirementResource, created in doGet, and typeSystem.
    	 PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, "getRequirementModel");
        	Resource sourceResource = getInternalRequirement(context);
        	Resource newResource = requirementResource;
			// Map the well-known attributes to OSLC properties
			StmtIterator iter = sourceResource.listProperties();
			perfLog.startTiming("list properties/add content");

			// Maps well-known stored attributes to public properties. Title and description go
			// through addTitle and addDescription. Created and modified become xsd:dateTime from
			// the literal's value, creator and contributor become resources, and identifier
			// becomes a string. ArtifactFormat is only captured into the field. addProperties
			// later skips any well-known property already present, so this loop must run first.
			while (iter.hasNext()) {
				Statement stmt      = iter.next();
				RDFNode   object    = stmt.getObject();

				if(object.isAnon() && stmt.getPredicate().equals(RRMType.hasAttrVal))
				{
					Statement typeDef = object.asResource().getProperty(RRMType.hasAttrDef);
					String typeURL = typeDef.getResource().getURI();
					Resource attrDefResource = typeSystem.getTypeResource(typeURL);
                    // Attribute definitions that are not well known are left to addProperties.
                    if (attrDefResource != null && typeSystem.getWellKnownAttributeDefinition(typeURL) != null)
                    {
    					Statement sameAsStmt = attrDefResource.getRequiredProperty(OWL.sameAs);
    					Resource wellKnownProperty = (Resource)sameAsStmt.getResource();
    					String localName = wellKnownProperty.getLocalName();
    					RDFNode valueObject2 = object.asResource().getProperty(RDF.value).getObject();
    					String value = null;
    					if(localName.equals(DCTerms.title.getLocalName()))
    					{
    						value = (String) valueObject2.asLiteral().getValue();
    						addTitle(value);
    					}
    					else if(localName.equals(DCTerms.description.getLocalName()) )
    					{
    						value = (String) valueObject2.asLiteral().getValue();							
    						addDescription(value);
    					}
    					else if(localName.equals(DCTerms.created.getLocalName())){
    						value = valueObject2.asLiteral().getValue().toString();
    						newResource.addProperty(DCTerms.created, value, XSDDatatype.XSDdateTime);
    					}
    					else if(localName.equals(DCTerms.modified.getLocalName())){
    						value = valueObject2.asLiteral().getValue().toString();
    						newResource.addProperty(DCTerms.modified, value, XSDDatatype.XSDdateTime);
    					}
    					else if(localName.equals(DCTerms.contributor.getLocalName())){
    						value = valueObject2.asResource().getURI();
    						newResource.addProperty(DCTerms.contributor, oslcModel.createResource(value));
    					}
    					else if(localName.equals(DCTerms.creator.getLocalName())){
    						value = valueObject2.asResource().getURI();
    						newResource.addProperty(DCTerms.creator, oslcModel.createResource(value));
    					}
    					else if(localName.equals(DCTerms.identifier.getLocalName())){
    						value = valueObject2.asLiteral().getValue().toString();
    						newResource.addProperty(DCTerms.identifier, value, XSDDatatype.XSDstring);
    					}
    					else if(localName.equals("ArtifactFormat"))
    					{
    						artifactFormat = valueObject2.asResource().getURI();
    					}
                    }
				}
			}

			perfLog.startTiming("addAdditionalProperties");

        // Must follow the loop above, because it reads artifactFormat to choose the module,
        // collection or view branch.
        addAdditionalProperties(context);
        
        perfLog.startTiming("waitForIndexing");

        IIndexingHelper indexingHelper = Activator.getInstance().getService(IIndexingHelper.class);
        // Blocks until indexing reaches requestTime, so the link query in addLinks sees recent
        // writes.
        indexingHelper.waitForIndexing(requestTime);        
        
        perfLog.startTiming("addLinks");

        // Must come before configureWriter, since it registers link labels with the writer that
        // configureWriter then switches on or off.
        addLinks(context);

        perfLog.startTiming("configureWriter");

        configureWriter(context);

        perfLog.endTiming();
		String result = writer.writeModel();
		
		return result;
	}
    

	/**
	 * goes through each attribute, finds the attr definition and adds the
	 * attribute values to the new resource
	 * 
	 * @param rrmModel The RRM Jena model
	 * @param context
	 */
	protected void addProperties(Model rrmModel, Resource sourceResource, Resource newResource, RestParams context)
	{	
		// Copies stored attribute values onto newResource under their public property (owl:sameAs)
		// or, failing that, under the attribute definition URI, then copies wrapper-resource
		// details.
		PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, "addProperties");
        IServiceInfoRegistry serviceInfoRegistry = Activator.getInstance().getService(IServiceInfoRegistry.class);
        ServiceInfo typeServiceInfo = serviceInfoRegistry.getServiceInfo(RRCConstants.Service.Types.toString());
        IRRSResourceMapping mapping = typeServiceInfo.buildResourceMapping("", null);
        
        // Gives project attributes the rm_property prefix and public RM terms their usual prefix
        // in the output.
        newResource.getModel().setNsPrefix(RM_PROPERTY_NS_PREFIX, mapping.getRRSFrontingResourceUrl() + "/");
        newResource.getModel().setNsPrefix(XmlNamespaces.Public_RM_10.getPrefix(), XmlNamespaces.Public_RM_10.getURL());

		//get the ofType attribute
		Statement typeStmt = sourceResource.getProperty(RRMRequirements.ofType);
		Set<String>  objectTypeAttributes = Sets.newHashSet();


		
		// When ofType is missing, or its string form is "GridView", the set stays empty.
		// Attributes without owl:sameAs are then all skipped further down, and only well-known
		// ones are emitted. If getObjectTypeAttributes returns null, no filtering takes place.
		if (typeStmt != null )
		{			
		    String objectType = typeStmt.getObject().toString();
		    
		    // attributes not defined by the object type are skipped,
		    // but a grid view keeps all the properties of the base requirement
		    if(!"GridView".equals(objectType))
		    {
		        perfLog.startTiming("getObjectTypeAttributes");

		        objectTypeAttributes = typeSystem.getObjectTypeAttributes(Collections.singleton(objectType));

		    }		
		}
	        
        // Groups the stored hasAttrVal nodes by attribute definition URI; an attribute with
        // several values has several nodes.
        Multimap<String, Resource> attributes = RDFUtil.getAttributes(sourceResource);
        for (String attrDefURI : attributes.keySet())
        {
            Collection<Resource> values = attributes.get(attrDefURI);
            
            String typeURL = attrDefURI;

            PerfLog perfLog2 = PerfLog.getInstanceForLogger(perfLogger, "iterate attribute "+typeURL);

            perfLog2.startTiming("getTypeResource");

            Resource attrDefResource = typeSystem.getTypeResource(typeURL);
            
            // Definitions unknown to the project type system are dropped.
            if(attrDefResource == null){ continue; }
            
            
            boolean procesingPrimarytext = false;
            boolean processingArtifactFormat = false;
            
            String sameAsVal = null;
            // Well-known attributes: primary text goes out as the public primary-text property,
            // and artifact format is never emitted here. A public property already set, such as
            // title from getRequirementModel, is not repeated. Other well-known attributes go out
            // under their owl:sameAs URI.
            if(attrDefResource.hasProperty(OWL.sameAs))
            {
                Statement sameAsStmt = attrDefResource.getRequiredProperty(OWL.sameAs);
                Resource wellKnownProperty = (Resource)sameAsStmt.getResource();
                
                if (wellKnownProperty.getLocalName().equalsIgnoreCase("PrimaryText")){ procesingPrimarytext = true;}
                else if (wellKnownProperty.getLocalName().equalsIgnoreCase("ArtifactFormat")) 
                {
                	processingArtifactFormat = true;
                }
                
                if (newResource.hasProperty(newResource.getModel().createProperty(wellKnownProperty.getURI()))){   continue 	;} 
                sameAsVal = sameAsStmt.getObject().asResource().getURI();
            } 
            else{
            	// Plain project attributes are emitted only when the artifact's type defines them.
            	if(objectTypeAttributes != null && !objectTypeAttributes.contains(typeURL)){ continue; } 
            }
            
            if (processingArtifactFormat)
            {
            	continue;
            	
            }
            
            //found an attribute def, so we need to find the right value
            //now get the real type info
            
            Resource dataTypeResource = null;
            boolean isEnum = false;
            
            for (Resource resource : values)
            {
                RDFNode valueObject = RDFUtil.getValueObject(resource, RDF.value);
                
                if (procesingPrimarytext){
                	newResource.addProperty(OSLCModel.jazz_rmPrimarytext, valueObject);
                }
                else{
                
                
                    boolean added = false;
                    
                    
                    // The data type is resolved once per attribute, on its first value; without a
                    // range resource, isEnum stays false.
                    if (dataTypeResource == null){
                        PerfLog perfLog3 = PerfLog.getInstanceForLogger(perfLogger, "getAttributeTypeFromAttributeDefinitionRange "+typeURL);
                        perfLog3.startTiming();
                        if (typeSystem.attributeDefinitionHasRangeResource(typeURL)){
                            dataTypeResource = typeSystem.getAttributeTypeFromAttributeDefinitionRange(typeURL);
                            isEnum = dataTypeResource.hasProperty(RRMType.enumEntries);
                        }
                        perfLog3.setExtraMsg(isEnum);
                        perfLog3.endTiming();

                    }
                    
                    // An enum value that has an owl:sameAs goes out as that public resource.
                    // Otherwise, or if the entry has none, the raw value is written instead.
                    if (isEnum)
                    {
                        Resource enumEntry = dataTypeResource.getModel().getResource(valueObject.asResource().getURI());
                        
                        if (enumEntry != null){
                        String sameAs = RDFUtil.getValue(enumEntry, OWL.sameAs);
                        
                        
                            if (sameAs != null)
                            {
                                if (sameAsVal != null){
                                    newResource.addProperty(rrmModel.createProperty(sameAsVal), oslcModel.createResource(sameAs));
                                }
                                else{
                                    newResource.addProperty(rrmModel.createProperty(typeURL), oslcModel.createResource(sameAs));
                                }
                                added = true;
                            }

                        }
                    
                    }
                    if (!added)
                    {
                        if (sameAsVal != null){
                            newResource.addProperty(rrmModel.createProperty(sameAsVal), valueObject);
                        }
                        else{
                            newResource.addProperty(rrmModel.createProperty(typeURL), valueObject);
                        }
                    }
                    
                }
            }
            
            perfLog2.endTiming();
            
        }
        
		// Wrapper details are copied from internal to public RM terms: MIME type as an xsd:string,
		// resource and revision as their nodes, and rrcContentType as the node's string form.
		StmtIterator iter = sourceResource.listProperties();
		while (iter.hasNext())
		{
		    Statement stmt = iter.next();
			
			if(stmt.getPredicate().equals(RRMWrapperResource.wrappedResourceMimeType))
			{
			    newResource.addProperty(RmPublicV10.wrappedResourceContentType,stmt.getString(), XSDDatatype.XSDstring);
			}
			if(stmt.getPredicate().equals(RRMWrapperResource.wrappedResourceURI))
			{
				newResource.addProperty(RmPublicV10.wrappedResource, stmt.getObject());
			}
			if(stmt.getPredicate().equals(RRMWrapperResource.wrappedResourceRevisionURI))
			{
				newResource.addProperty(RmPublicV10.wrappedResourceRevision, stmt.getObject());
			}
			if(stmt.getPredicate().equals(RRMRequirements.rrcContentType))
			{
				newResource.addProperty(RRMRequirements.rrcContentType, stmt.getObject().toString());
			}
		}
		
		perfLog.endTiming();

	}

	/**
	 * Cached in resourceType, so the first non-null result holds for the rest of the request.
	 * Views always get the requirement collection class. Otherwise the format value is read from
	 * every node in the stored model that uses the ArtifactFormat definition, and the last one
	 * found wins. Collection and module formats give the collection class and any other format
	 * gives the requirement class. Without a format the result is null and is recomputed on the
	 * next call.
	 */
	protected Resource getResourceType(RestParams context){
		if (resourceType == null){
			Resource req = getInternalRequirement(context);
			Resource artifactFormat = null;
			
            View view = getResourceAsViewIfView(context);
            boolean isResourceAView = view != null;
			if(isResourceAView)
			{
				resourceType = OSLCModel.requirementCollectionClass20;
				return resourceType;
			}
			else
			{
				artifactFormat = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.ArtifactFormat);
			
				ResIterator listResourcesWithProperty = req.getModel().listResourcesWithProperty(RRMRequirements.hasAttrDef, artifactFormat);
		   	 	String artifactType = null;
				while (listResourcesWithProperty.hasNext())
				{
					Resource resource = listResourcesWithProperty.next();
					artifactType = resource.getProperty(RDF.value).getResource().getURI();
				}
			
				if (artifactType != null)
				{
					Resource collectionFormatValue = typeSystem.getWellKnownArtifactFormat(ArtifactFormats.Collection);
					Resource moduleFormatValue = typeSystem.getWellKnownArtifactFormat(ArtifactFormats.Module);

					if (artifactType.equals(collectionFormatValue.getURI()) || artifactType.equals(moduleFormatValue.getURI()))
					{
						resourceType = OSLCModel.requirementCollectionClass20;
					}
					else{
						resourceType = OSLCModel.requirementClass20;
					}
				}
			}
		}
		
		return resourceType;
	}

	
	@Override  
	protected RMRestResponse addContentToResponse(RMRestResponse response, String content, String contentType, int statusCode)
	{
		// Every response from this handler carries OSLC version 2.0.
		RMRestResponse rest = super.addContentToResponse(response, content, contentType, statusCode);
		rest.setOSLCVersion("2.0");
		return rest;
	}
	
	protected void configureWriter(RestParams context){
		// LQE requests get links without labels; all others get labels.
		if (isLQERequest(context))
		{
			writer.setOutputLinkLabels(false);
		}
		else
		{
			writer.setOutputLinkLabels(true);
		}
		
		configureWriter();

	}
	
	/**
	 * Only the two types validateContentType can return are mapped: application/xml to
	 * RDF/XML-ABBREV and the RDF/XML type to plain RDF/XML. A null contentType leaves the writer's
	 * format unchanged.
	 */
	protected void configureWriter(){
		if (contentType != null)
		{
			if (contentType.equals(HttpContentTypes.ApplicationXml.getMimeType()))
			{
				writer.setOutputFormat("RDF/XML-ABBREV");
			}
			else if (contentType.equals(HttpContentTypes.RdfXml.getMimeType()))
			{
				writer.setOutputFormat("RDF/XML");
			}
		}
	}

	protected String getOSLCNamespace(){
		return XmlNamespaces.OSLC_RM_20.getURL();
	}
	
	protected void initializeModel()
	{
		oslcModel = OSLCModel.initializeRRMModel20();
	}
	
	/**
	 * Parses the value as an Accept header, after sanitizing, and returns the first element, in
	 * header order, named application/xml or the RDF/XML type; q parameters are ignored. For
	 * example, text/html followed by the RDF/XML type with q=0.1 returns the RDF/XML type. A null
	 * value or no match fails with 406.
	 */
	protected String validateContentType(String contentType)
	{
		if (contentType == null)
		{
			throw RRSException.newNotAcceptableException(NLS.bind(
					((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).AbstractOSLCContentHandler_Content_Type_Must_Be, HttpContentTypes.RdfXml.getMimeType()));
		}

		
		String validContentType = null;
		Header header = new BasicHeader("Accept", SecurityUtil.sanitizeHeader(contentType));

		HeaderElement[] elements = header.getElements();
		for (HeaderElement currentType : elements)
		{
			String actualType = currentType.getName();
			if (HttpContentTypes.ApplicationXml.getMimeType().equals(actualType)
					|| HttpContentTypes.RdfXml.getMimeType().equals(actualType))
			{
				validContentType = actualType;
				break;
			}
		}
		if (validContentType == null)
		{
			throw RRSException.newNotAcceptableException(NLS.bind(
					((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).AbstractOSLCContentHandler_Content_Type_Must_Be, HttpContentTypes.RdfXml.getMimeType()));
		}
		else
		{
			return validContentType;
		}
	}	

	protected void addAdditionalProperties(RestParams context){
		// Adds type, membership, folder, service provider, attribute, shape and access-control
		// statements to requirementResource. Needs artifactFormat from getRequirementModel, and
		// typeSystem.
		PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, "addAdditionalProperties");
     	
		IConfig systemConfig = Activator.getInstance().getService(IConfig.class);
		
		// Set the rdf:type and oslc:instanceShape of the existing resource.
		boolean isModule = false;
		
		// rdf:type is added only when both the resource type and the format are known. Views and
		// collection or module formats get the collection class, other known formats their
		// external type URL, and unknown formats nothing.
		if (getResourceType(context) != null && artifactFormat !=null)
		{
			View view = getResourceAsViewIfView(context);
			if(view != null)
			{
				requirementResource.addProperty(OSLCModel.rdfTypeWORKAROUND, getResourceType(context));
			}
			else
			{
				ArtifactFormats formats = typeSystem.findWellKnownArtifactFormat(artifactFormat);
	
				if(ArtifactFormats.Collection == formats || ArtifactFormats.Module == formats)
				{
					requirementResource.addProperty(OSLCModel.rdfTypeWORKAROUND, getResourceType(context));
				}
				else if (formats != null)
				{
					requirementResource.addProperty(OSLCModel.rdfTypeWORKAROUND, oslcModel.createResource(formats.toExternalURL()));
				}
	
			}
		}
		
		
		Resource req = getInternalRequirement(context);
		
        String ofType = RDFUtil.getValue(req, RRMType.ofType);
		  		
		// For a real type, the type's owl:sameAs becomes an extra rdf:type; without one, the type
		// resource itself becomes oslc:instanceShape.
		if(ofType != null && !ofType.equals("GridView")) {
			Resource type = typeSystem.getAttributeType(ofType);
			String sameAsType = RDFUtil.getValue(type, OWL.sameAs);
			if (sameAsType != null)
			{
				requirementResource.addProperty(OSLCModel.rdfTypeWORKAROUND, oslcModel.createResource(sameAsType));
			}
            else if (type != null){
                requirementResource.addProperty(OSLCModel.instanceShape, type);
            }
		}
		
		// Module and collection are detected by the fragment at the end of the format URI.
		if (artifactFormat != null && artifactFormat.endsWith("#Module"))
		{
			isModule = true;
		}
		perfLog.startTiming("isModule");
		perfLog.setExtraMsg(isModule);

		if(isModule)
		{

            // Every artifact found by the module query is listed in oslc:uses.
            String queryString = getModuleArtifactsQuery(resourceUrl,typeSystem.getProjectUrl());

            QueryParams params = (QueryParams) context.init(new QueryParams());
            QueryResults queryResults = QueryServiceUtil.querySparql(queryString, context, params, null, true, true);
            List<Result> results = queryResults.getResults();
            
            if (results != null && !results.isEmpty()) {
                for (Result result : results) {
                    Binding binding = result.getBindingByName("resUri");
                    if (binding != null)
                    {
                        String resUri = binding.getUri();
                        requirementResource.addProperty(OSLCModel.uses, oslcModel.createResource(resUri));
                    }

                 }
             }

		}
		else if(artifactFormat != null && artifactFormat.endsWith("#Collection")) {
			perfLog.startTiming("#Collection");
			String queryString = getCollectionArtifactsQuery(resourceUrl,typeSystem.getProjectUrl());
			
            // The project context parameter is passed only when the project URL is known.
            HashMap<String, String[]> params = null;
            if(typeSystem.getProjectUrl() != null)
            {
                    params = new HashMap<String, String[]>();
                    params.put(QueryServiceInternal.CONTEXT_PARAM, new String[]{typeSystem.getProjectUrl()});
            } 
            
            QueryParams qp = (QueryParams) context.init(new QueryParams());
            QueryResults queryResults = QueryServiceUtil.querySparql(queryString, context, qp, params, true, true);
            List<Result> results = queryResults.getResults();
            ArrayList <String> fromQuery = new ArrayList<String>();
            if (results != null && !results.isEmpty()) {
			            Resource collectionFormatValue = typeSystem.getWellKnownArtifactFormat(ArtifactFormats.Collection);
			            Resource moduleFormatValue = typeSystem.getWellKnownArtifactFormat(ArtifactFormats.Module);
                for (Result result : results) {
                    Binding binding = result.getBindingByName("resUri");
                    Binding bindtypeFormat = result.getBindingByName("format");

                    String typeFormat = null;
                    if (bindtypeFormat!=null)
                    {
                        typeFormat = bindtypeFormat.getUri();
                    }
                    if (binding != null)
                    {
                        String resUri = binding.getUri();

                        // nested collections and modules are not listed as used artifacts
                        if (typeFormat == null || (!typeFormat.equals(collectionFormatValue.getURI()) && !typeFormat.equals(moduleFormatValue.getURI()))) {
                            requirementResource.addProperty(OSLCModel.uses, oslcModel.createResource(resUri));
                        }
			            fromQuery.add(resUri);
                    }
                 }
            }
			
			// Stored members. Targets outside the fronting server URL are listed directly, while
			// those on it wait for the comparison with the query results.
			ArrayList <String> fromResource = new ArrayList<String>();
			if (systemConfig == null){ systemConfig = Activator.getInstance().getService(IConfig.class);}
			String frontingServerUrl = systemConfig.getRDMFrontSideURL();
			
			Resource sourceResource = getInternalRequirement(context);
			
			StmtIterator listProperties = sourceResource.listProperties(RRMCollection.artifact);
            while (listProperties.hasNext()) {
                Statement next = listProperties.next();
                RDFNode object = next.getObject();
                String targetURI = object.asResource().getURI();
                if (targetURI != null)
                {
		                if(targetURI.startsWith(frontingServerUrl)){
		                    fromResource.add(targetURI);
		                }
		                else
		                {
		                    requirementResource.addProperty(OSLCModel.uses, oslcModel.createResource(targetURI));
		                }

                }
             }
            
            // What remains are stored server-side members the query did not return. For example,
            // stored [A, B, external X] with query result [A] lists X now and checks B.
            fromResource.removeAll(fromQuery);
		        if (fromResource.size() > 0)
		        {
		            //there could be leftovers here which are in the xml collection
		            //but not returned by the query, so check that each of them still exists
		        		
		             List<IServiceRequest> headRequests = Lists.newArrayListWithExpectedSize(fromResource.size());
		             for(String url: fromResource)
		             {
				            StorageParams sp = (StorageParams) context.init(new StorageParams());
				      	    headRequests.add(IStorageService.CHECK.create(sp.setURI(url)));
		             }


				     // Checks run in bulk. A GoneException drops the member, and any other
				     // exception still lists its URI. A member whose check returns normally is not
				     // added here.
				     List<IServiceExchange> headExchanges = CoreServices.bulk(context, headRequests);
		              for(IServiceExchange se : headExchanges)
		              {
		                    try
		                    {
						 se.getResponse();
		                    }
		                    catch (GoneException e)
		                    {
		                        // the resource no longer exists, so it is skipped
		                       continue;
		                    }
		                    catch (Exception ex)
		                    {
		                    	String requestURI = ((StorageParams) se.getRequest().getParameters()).getURI();
							 if(requestURI != null)
							 {
								 requirementResource.addProperty(OSLCModel.uses, oslcModel.createResource(requestURI));
							 }
		                    }
		              }

		        }			

		}
		else
		{
			// view handling
			View view = getResourceAsViewIfView(context);
            if(view != null)
            {
                // Only public module-specific views are served, so other views fail with 403 on
                // GET as on PUT.
                if(!view.isPublicModuleSpecific()){
                    throw RRSException.newException(403);
                }

                perfLog.startTiming("handleView");

                handleView(this.resourceUrl, null, context);
            }

		}
	
		perfLog.startTiming("Add folder");
		// Add the folder that this artifact is contained in, if any.
		
		String parentFolder = null;
        // The parent folder comes from the resource's public bookmark. Any failure of the bookmark
        // lookup is ignored, and internalParentFolder is used when no bookmark folder is found.
        BookmarkParams params = (BookmarkParams) context.init(new BookmarkParams());
        params.setContentType(HttpContentTypes.RdfXml.getMimeType());
        params.setScope(Scope.PUBLIC);
        params.setResourceURL(resourceUrl);
        params.setIfMatches(null);
	    

		Bookmark existingBookMark1 = null;
		try{
	         
			existingBookMark1 = Activator.getInstance(). 
				getService(IBookmarkService.class).getBookmark(params).getAdapter(Bookmark.class);

		}
		catch (Exception ex)
		{
		}

		if (existingBookMark1 != null)
		{
			parentFolder = existingBookMark1.getParentFolder();
		}
		
		if (parentFolder == null)
        {
			parentFolder = internalParentFolder;
		}

		if (parentFolder != null)
        {
			requirementResource.addProperty(OSLCModel.rmParentProperty, oslcModel.createResource(parentFolder));
		}
		perfLog.startTiming("oslc:serviceProvider");

		// Added only when a service descriptor URL exists for the project.
		String serviceProviderUrl = OSLCUtil.getProjectServiceDescriptorUrl(typeSystem.getProjectUrl());
		if (serviceProviderUrl != null) {
			requirementResource.addProperty(OSLCModel.serviceProvider, oslcModel.createResource(serviceProviderUrl));
		}

		// Runs after the well-known values and types above, so its duplicate check sees them.
		addProperties(oslcModel, req, requirementResource, context);
		
		Statement typeStmt = req.getProperty(RRMRequirements.ofType);
		// Any ofType whose string form does not contain "GridView" is also exposed as
		// oslc:instanceShape.
		if (typeStmt!=null && !typeStmt.getObject().toString().contains("GridView"))
		{	
		   String typeInt = typeStmt.getObject().toString();
            if (typeInt!=null)
            {
                requirementResource.addProperty(OSLCModel.instanceShape, oslcModel.createResource(typeInt));
        }

		}
		
			
		if (systemConfig == null){ systemConfig = Activator.getInstance().getService(IConfig.class);}
		// The access-control URL is the fronting URL, then "/", the access-control service name,
		// "/" and the project URL made relative to the project areas URL.
		String accessControlUrl = systemConfig.getRDMFrontSideURL()
				+ "/" + RRCConstants.Service.AccessControl.getName()
				+ "/" + RelativeUriUtil.getRelativeUri(typeSystem.getProjectUrl(), systemConfig.getJFSProjectAreasUrl());

		
		
		requirementResource.addProperty(OSLCModel.accessControl, oslcModel.createResource(accessControlUrl));
	
		perfLog.endTiming();
	
	}
	

	/**
	 * Null titles are skipped. The text is XML-escaped and typed as an XML literal, which the PUT
	 * path unescapes again.
	 */
	protected void addTitle(String title){
		if (title != null){
			requirementResource.addProperty(DCTerms.title, oslcModel.createTypedLiteral(XMLUtil.escapeStringForXMLIgnoreQuotes(title), XMLLiteralType.theXMLLiteralType));
		}
	}
	
	protected void addDescription(String description){
		if (description!= null){
			requirementResource.addProperty(DCTerms.description, oslcModel.createTypedLiteral(XMLUtil.escapeStringForXMLIgnoreQuotes(description), XMLLiteralType.theXMLLiteralType));
		}
		
	}
	
	  /**
	   * Adds each link on the materialized-view URI as a statement on requirementResource.
	   * External rows use the well-known link type, and a label is registered with the writer when
	   * there is a title. Internal rows use the well-known type when present, otherwise the raw
	   * link type. External rows must carry linkTarget and wellKnownLinkTypeUri, since getUri is
	   * called on both bindings.
	   */
	  protected void addLinks(RestParams context)
	  {

		  String convertedUri =  convertViewURIToMaterializedViewURI(resourceUrl).toString();
	     QueryResults test = OSLCUtil.queryForAllLinksWithLabels(convertedUri,context);
	    
	     for(Result result : test.getResults())
	     {
	    	 if(!isInternalLink(result)) 
	    	 { 
	    	     Binding bindingByName = result.getBindingByName("linkTarget");
				 Binding wellKnownUri = result.getBindingByName("wellKnownLinkTypeUri");
				 Binding title = result.getBindingByName("title");
				 String uri = bindingByName.getUri();
	             String wellKnown = wellKnownUri.getUri();
				 String label = null;
	    		 if (uri != null && wellKnown != null) {
					  if (title!=null)
				 	  {
	                      label = (String) title.getLiteral().getContent();
						  writer.addLinkWithLabel(wellKnown, uri, label);
					  }
	    		 	  requirementResource.addProperty(oslcModel.createProperty(wellKnown), oslcModel.createResource(uri));
	              }
	    	 }
	    	else
	    	{
	    		 Binding target = result.getBindingByName("linkTarget");
	             Binding predicate = result.getBindingByName("linkType");
	             Binding wellKnownUri =  result.getBindingByName("wellKnownLinkTypeUri");
	             if (wellKnownUri != null && wellKnownUri.getUri()!=null){
	            	 requirementResource.addProperty(oslcModel.createProperty(wellKnownUri.getUri()), oslcModel.createResource(target.getUri()));   	 
	            	 
	             }
	             else if (predicate!= null && target != null){
	            	 requirementResource.addProperty(oslcModel.createProperty(predicate.getUri()), oslcModel.createResource(target.getUri()));  
	             }
	            
	    	}
	    	 
	     }
	  }
		  
		  protected void setOSLCHeader(Map<String, String> postViewHeaders){
					// Marks outgoing view request headers with OSLC Core version 2.0.
					postViewHeaders.put("OSLC-Core-Version", "2.0");
				}
		  
		
		  /**
		   * Selects each distinct artifact whose rm:module is the given resource and whose
		   * nodeType is Artifact. bookOrder is OPTIONAL, so it filters nothing. The resource URI
		   * is placed inside the IRI brackets as given.
		   */
		  private String getModuleArtifactsQuery(String resourceUri, String projectUri)
		  {
		      
		      StringBuilder stringBuilder = new StringBuilder();
		      stringBuilder.append("PREFIX dcterms:<http://purl.org/dc/terms/>\n");
		      stringBuilder.append("PREFIX jfs:<http://galbenia.net/xmlns/foundation/1.0/>\n");
		      stringBuilder.append("PREFIX oslc:<http://open-services.net/ns/core#>\n");
		      stringBuilder.append("PREFIX oslc_rm:<http://open-services.net/ns/rm#>\n");
		      stringBuilder.append("PREFIX owl:<http://www.w3.org/2002/07/owl#>\n");
		      stringBuilder.append("PREFIX rdf:<http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n");
		      stringBuilder.append("PREFIX rdfs:<http://www.w3.org/2000/01/rdf-schema#>\n");
		      stringBuilder.append("PREFIX rm:<http://www.ibm.com/xmlns/rdm/rdf/>\n");
		      stringBuilder.append("PREFIX rmTypes:<http://www.ibm.com/xmlns/rdm/types/>\n");
		      stringBuilder.append("PREFIX rmattruris:<http://www.ibm.com/xmlns/rdm/attributeuris/>\n");
		      stringBuilder.append("PREFIX rql:<http://www.ibm.com/xmlns/rdm/rql/>\n");
		      stringBuilder.append("PREFIX rrmCollection:<http://galbenia.net/xmlns/alm/rm/Collection/v1.0/>\n");
		      stringBuilder.append("PREFIX rrmNav:<http://com.ibm.rdm/navigation#>\n");
		      stringBuilder.append("PREFIX rrmViewdata:<http://com.ibm.rdm/viewdata#>\n");
		      stringBuilder.append("PREFIX rs:<http://www.w3.org/2001/sw/DataAccess/tests/result-set#>\n");
		      stringBuilder.append("PREFIX rt:<"+ "https://localhost:9444/rdm/types/" +">\n");
		      stringBuilder.append("PREFIX xsd:<http://www.w3.org/2001/XMLSchema#>\n");
		      
		      stringBuilder.append("SELECT DISTINCT ?resUri \n");
		      stringBuilder.append("WHERE { \n");
		      stringBuilder.append("  ?resUri rm:module <" + resourceUri + "> . \n");
		      stringBuilder.append("  ?resUri rm:nodeType <http://www.ibm.com/xmlns/rdm/rdf/Artifact> . \n");
		      stringBuilder.append("  OPTIONAL { ?resUri rm:bookOrder ?R1_v8 . }\n");
		      stringBuilder.append("} \n");
		      
	    	  return stringBuilder.toString();
		  }
		  
		  /**
		   * Selects each member linked by rrmCollection:artifact and typed rm:Artifact, with its
		   * format when one exists. There is no DISTINCT, so a member with two format values
		   * yields two rows.
		   */
		  private String getCollectionArtifactsQuery(String resourceUri, String projectUri)
		  {
		      
		      StringBuilder stringBuilder = new StringBuilder();
		      stringBuilder.append("PREFIX dcterms:<http://purl.org/dc/terms/>\n");
		      stringBuilder.append("PREFIX rdf:<http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n");
		      stringBuilder.append("PREFIX rm:<http://www.ibm.com/xmlns/rdm/rdf/>\n");
		      stringBuilder.append("PREFIX rrmCollection:<http://galbenia.net/xmlns/alm/rm/Collection/v1.0/>\n");
		      stringBuilder.append("PREFIX rmTypes:<http://www.ibm.com/xmlns/rdm/types/>\n");
		      stringBuilder.append("SELECT ?resUri ?format \n");
		      stringBuilder.append("WHERE { \n");
		      stringBuilder.append("  <" + resourceUri + "> rrmCollection:artifact ?resUri . \n");
		      stringBuilder.append(" ?resUri rdf:type rm:Artifact . \n");
		      stringBuilder.append(" OPTIONAL { ?resUri rm:ofType ?type } . \n");
		      stringBuilder.append(" OPTIONAL { ?resUri rmTypes:ArtifactFormat ?format } .\n");
		      stringBuilder.append("} \n");
		      
		      return stringBuilder.toString();
		   
		  }
		  
		  /**
		   * True when the stored resource has rm:module, meaning it is an artifact bound inside a
		   * module.
		   */
		  private boolean isModuleBinding(RestParams context)
		  {
			  boolean isModuleBinding = false;
			   
		    	Resource existingResource = getInternalRequirement(context);        	
		    	if(existingResource.hasProperty(RRMModules.module))
		        	{
		    		isModuleBinding = true;
		        	}	
		    	
		    	return isModuleBinding;
		  }
		  
		  /**
		   * Copies the bound artifact and children from the stored binding onto the submitted one,
		   * plus the heading flag when it is stored as non-null, and returns the single logical
		   * binding model used for the update.
		   */
		  private Model transferExistingBindingSpecificPropertiesTo(com.ibm.rdm.fronting.server.common.modules.Binding submittedBinding, RestParams context)
		  {

		      Resource existingResource = getInternalRequirement(context);
		      com.ibm.rdm.fronting.server.common.modules.Binding existingBinding = com.ibm.rdm.fronting.server.common.modules.Binding.fromModel(existingResource.getModel(), resourceUrl);

		      //now copy existing properties over to the created resource
		      submittedBinding.setBoundArtifact(existingBinding.getBoundArtifact());
		      Boolean isHeading = existingBinding.isHeading();
		      if(isHeading != null){
		    	  submittedBinding.setHeading(existingBinding.isHeading());
		      }
		      submittedBinding.setChildren(existingBinding.getChildren());
		      Model model = submittedBinding.getModel(com.ibm.rdm.fronting.server.common.modules.Binding.BindingModelView.LogicalSingleBinding);
		      return model;
		  }
		  
		  /**
		   * Special handler for view resources identified by casting with {@link GridView}.
		   * 
		   * 1) Projects each of the traces r1-rn that is associated with the view into the following structure:
		   * 
		   * view   oslc:uses r1 .
		   * view   oslc:uses r2 .
		   * ...
		   * view   oslc:uses rn .
		   */
		  private void handleView(String resourceURI, String resourceOwningProjectURI, RestParams context)
		  {

		      //  Load the view model.
		      Model viewModel = RRMModel.initialiseRRMModel();
		      // The prefix map is captured first and set again on the union result, so the
		      // combined model keeps the RRM prefixes.
		      Map<String, String> nsPrefixMap = viewModel.getNsPrefixMap();
		      CompactParams compactParams = new CompactParams();
		      context.copy(compactParams);
		      viewModel = viewModel.union(DataLoader.describeResource(compactParams, resourceURI, null, null));
		      viewModel.setNsPrefixes(nsPrefixMap);

		      View view = View.create(viewModel);

		      // Each solution's object URL becomes oslc:uses; repeated URLs collapse, because a
		      // Jena model holds each statement once.
		      MaterializedViewExecutor exec = new MaterializedViewExecutor(resourceURI, context);
		      ViewQueryResults results = exec.executeToRetrieveStructure();
		      
		      

		      Iterator<ViewQuerySolution> viewQueryIterator = results.iterator();

		      // Project each trace r1 - rn into view
		      while (viewQueryIterator.hasNext())
		      {
		          ViewQuerySolution currentSolution = viewQueryIterator.next();

		       
		          // object/to/link
		          String objectUrl = currentSolution.getObjectUrl();
		          requirementResource.addProperty(OSLCModel.uses, oslcModel.createResource(objectUrl));
		      }
		    
		      
		      String title = view.getTitle();
		      boolean fakeResources = enableFakeMaterializedViews; 
		      
		      // A view tied to exactly one module shows a title built from the view and that
		      // module's title; with zero or several modules, the view's own title is used.
		      if (fakeResources && title != null){
		              List<String> modules = view.getAssociatedModules();
		              if(modules != null){
		            	  if(modules.size() == 1){
				              String moduleUrl = modules.get(0);
				              
				              String moduleTitle = getModuleTitle(moduleUrl, context);
				              title = ModuleMaterializedViewSummaryDataLoader.buildMaterializedViewTitle(view, moduleTitle);
		            	  }
		              }
		              
		      }
		    
		      
		      addTitle(title);
		      addDescription(view.getDescription());
		     
		     }
		  
		  
		  /**
		   * Reads the module through the artifact read service, parses it, and returns the value
		   * of the first attribute whose definition has owl:sameAs with local name "title".
		   * Returns null when there is none.
		   */
		  private String getModuleTitle(String moduleUrl, RestParams context){
			  	ArtifactParams aparams = (ArtifactParams)context.init(new ArtifactParams());
			  	
			  	aparams.setContentType(HttpContentTypes.RdfXml.getMimeType());		
				aparams.setURI(moduleUrl);
								 
				IServiceResponse response = IArtifactService.READ.create(aparams).execute();		
				RMRestResponse r = new RMRestResponse((ServiceResponse) response);
				Model moduleModel = (Model) r.getAdapter(Model.class);
				ModuleParser mp = new ModuleParser();
				Module module = mp.fromModel(moduleModel, moduleUrl);
		    	
				List<Attribute> attrValList = module.getAttrValList();
				for(Attribute attr :  attrValList){
					Resource attrDefResource = typeSystem.getTypeResource(attr.getAttrDef());
                    if (attrDefResource != null && attrDefResource.hasProperty(OWL.sameAs))
                    {
                        Statement sameAsStmt = attrDefResource.getRequiredProperty(OWL.sameAs);
                        Resource wellKnownProperty = (Resource) sameAsStmt.getResource();
                        String localName = wellKnownProperty.getLocalName();
                        String value = attr.getAttrValue();
                        if (localName.equals(DCTerms.title.getLocalName()))
                        {
                            String title = attr.getAttrValue();
                            return title;
                        }
                    }
				}
		    	
				return null;
		  }
		  
		  /**
		   * Not cached, so each call scans the stored rdf:type values again. The first type equal
		   * to the RRS 3.0 namespace plus "View" yields a GridView over the stored model;
		   * otherwise the result is null.
		   */
		  public View getResourceAsViewIfView(RestParams context)
		  {
			  
			  PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, "getResourceAsViewIfView");
		        View view = null;
				Resource req = getInternalRequirement(context);
				boolean isResourceAView = false;
				perfLog.startTiming("create view");				
				// check to see if the resource returned is a view by casting
				StmtIterator listProperties = req.listProperties(RDF.type);
				while(listProperties != null && listProperties.hasNext())
				{
					Statement currentStatement = listProperties.next();
					Resource currentTypeResource = currentStatement.getResource();
					
					if(currentTypeResource.getURI().equals(XmlNamespaces.RRS30.getURL() + "View"))
					{
						isResourceAView = true;
						view = new GridView(req.getModel(), req);
						perfLog.endTiming("is a view");
						break;
					}
				}
				
				if(!isResourceAView){
					perfLog.endTiming("not a view");
				}
		        	
		        return view;
		  }
		  /**
		   * Replaces every "/materializedviews" in the path with "/views", for example
		   * "/rm/materializedviews/V1" becomes "/rm/views/V1"; paths without it come back
		   * unchanged.
		   */
		  public static URIUtil.ParsedURI convertMaterializedViewURIToViewURI(String originalURI){
				  URIUtil.ParsedURI parsedURI = URIUtil.parse(originalURI);
				  URIUtil.ParsedURI newParsedURI = null;
				  IPath originalPath = parsedURI.toPath();

				  String newPath = originalPath.toString().replace("/materializedviews", "/views");
				  newParsedURI = parsedURI.setPath(newPath);
		    

			  return newParsedURI;
		  }
		  
		  /**
		   * The reverse mapping, "/rm/views/V1" to "/rm/materializedviews/V1". The replacement is
		   * plain substring matching, so a segment such as "/viewsets" changes as well. An already
		   * materialized path is unchanged, since it holds no "/views".
		   */
		  public static URIUtil.ParsedURI convertViewURIToMaterializedViewURI(String originalURI){
				  URIUtil.ParsedURI parsedURI = URIUtil.parse(originalURI);
				  URIUtil.ParsedURI newParsedURI = null;
				  IPath originalPath = parsedURI.toPath();

				  String newPath = originalPath.toString().replace("/views", "/materializedviews");
				  newParsedURI = parsedURI.setPath(newPath);
		    

			  return newParsedURI;
		  }
		  
		  /**
		   * True when the path contains "/materializedviews" anywhere.
		   */
		  public static boolean isMaterializedViewURI(String uri){
			  URIUtil.ParsedURI parsedURI = URIUtil.parse(uri);
			  return parsedURI.toPath().toString().contains("/materializedviews");
		  }
		  
		  /**
		   * Removes user properties from internalRequirementModel, then re-adds each submitted
		   * project attribute as a hasAttrVal node on retrievedResource. System and well-known
		   * attributes are excluded, and dcterms statements are skipped. Predicates outside the
		   * types namespace are mapped through owl:sameAs under the same rules as
		   * updateRequirementResource.
		   */
		  protected Resource updateUserDefinedProperties(Resource retrievedResource){
			         
			    internalRequirementModel = RequirementCommandHelper.removeUserPropertiesInModel(internalRequirementModel, resourceUrl, typeSystem);
				IServiceInfoRegistry serviceInfoRegistry = Activator.getInstance().getService(IServiceInfoRegistry.class);
				ServiceInfo typeServiceInfo = serviceInfoRegistry.getServiceInfo(RRCConstants.Service.Types.toString());
				String typesNs = typeServiceInfo.buildResourceMapping("", null).getRRSFrontingResourceUrl() + "/";
				StmtIterator iter = requirementResource.listProperties();
				while (iter.hasNext())
				{
					Statement stmt = iter.next();
					// Local Types
					String statementNamespace = stmt.getPredicate().getNameSpace();
					if (statementNamespace == null || statementNamespace.equals("http://purl.org/dc/terms/"))
					{
					    continue;
					}
   
                    Property typeUri = stmt.getPredicate();
                    if (!statementNamespace.equals(typesNs))
                    {
                        
                        String genericTypeDefinition = typeSystem.findGenericTypeDefinitionBySameAs(stmt.getPredicate().toString(), null);
                        if (genericTypeDefinition != null && !typeSystem.isSystemAttribute(genericTypeDefinition)
                                && typeSystem.getWellKnownAttributeDefinition(genericTypeDefinition) == null && typeSystem.getOSLCLinkType(genericTypeDefinition) == null
                                && typeSystem.getWellKnownLinkType(genericTypeDefinition) == null)
                        {
                            statementNamespace = genericTypeDefinition.substring(0, genericTypeDefinition.lastIndexOf("/") + 1);
                            typeUri = internalRequirementModel.createProperty(genericTypeDefinition);
                        }
                    }
					
					if (statementNamespace != null && statementNamespace.equals(typesNs)  ){
                        if (!typeSystem.isSystemAttribute(typeUri.getURI()) && typeSystem.getWellKnownAttributeDefinition(typeUri.getURI()) == null)
                        {
	                            Resource hasAttrDefResource = internalRequirementModel.createResource();
	                            retrievedResource.addProperty(RRMRequirements.hasAttrVal, hasAttrDefResource);
	                            hasAttrDefResource.addProperty(RRMRequirements.hasAttrDef, typeUri);
	                            hasAttrDefResource.addProperty(RDF.value, stmt.getObject());  
                        											
						}
					
					}
 
				}
		    return retrievedResource ;

		  }
		  
		  /**
		   * Asks the project area service which project owns the request URI; any exception yields
		   * null.
		   */
		  public String getProjectContext(RestParams context){
			  String resourceContext = null;
			  try{
		    
		            URIUtil.ParsedURI parsedURI = context.getURI();
		            String parsedUriString = parsedURI.toString();
		            IProjectAreaService paSvc = Activator.getInstance().getService(IProjectAreaService.class);
		            resourceContext = paSvc.getProjectForResource(parsedUriString,context);
			  }catch(Exception e){};
		            
			return resourceContext;
		  }
		  
		/**
		 * Syncs links with the submitted model. Links in the model but not on the resource are
		 * created, and links on the resource but not in the model are deleted. Both steps run only
		 * when validateLinkChanges accepts the creations, and a link present on both sides is left
		 * alone.
		 */
		public void handleOSLCUpdatesToLinks(RestParams context){
			
			
			String convertedUri =  convertViewURIToMaterializedViewURI(resourceUrl).toString();
			RestParams internalContext = (RestParams) context.copy(new RestParams());
			// Fills in a missing project context, first from the request headers for the
			// requirement and then from the project area service.
			if(internalContext.getProjectContext() == null)
			{
				String projectContext = OSLCUtil.ensureRequirementProjectContextIsPresentInRequestHeaders(convertedUri, context);
				if(projectContext == null){projectContext = getProjectContext(internalContext);}
				internalContext.setProjectContext(projectContext);
			}
			
			List<LinkValue> linksForCreation = new ArrayList<LinkValue>();
			
			 
			LinkTypeCollection linkTypes = OSLCUtil.getAllLinkTypes(typeSystem);
			
	    	List<ClientLink> linksOnResource = OSLCUtil.getSourceLinksOnResource(internalContext, convertedUri);
	    	
	    	List<LinkValue> linksOnModel = OSLCUtil.getLinksOnModel(linkTypes, convertedUri, oslcModel);
		    	
	    	for (LinkValue modelLink : linksOnModel){
		    		if (!containsLink(linksOnResource, modelLink))
		    		{
		    			linksForCreation.add(modelLink);
		    		}
			    	
			}
	    	
	    	if(OSLCUtil.validateLinkChanges(internalContext, linkTypes, linksForCreation))
	    	{
		    	for (LinkValue link : linksForCreation)
		    	{
		    		// Each link is created with the materialized-view URI as its source and the
		    		// request's OAuth token.
		    		OSLCUtil.createLink(convertedUri, link.getLinkTarget(), link.getLinkLabel(), link.getLinkTypeUrl(), internalContext.getOauthToken(), internalContext.getProjectContext());  
		    	}
		    	
		    	
		    	for (ClientLink existingLink : linksOnResource)
		    	{
		    		if (!containsLink(linksOnModel, existingLink))
		    		{
		    			OSLCUtil.deleteLink(internalContext, existingLink.getAbout());
		    		}
			    	
			}
	    	}

		}
		
		/**
		 * Scans the whole list without stopping early and compares with LinkValue.equals; an empty
		 * list gives false.
		 */
		public boolean containsLink(List<ClientLink> existingLinks, LinkValue modelLink){
			boolean isPresent = false;
			
	    	for (ClientLink existingLink : existingLinks)
	    	{
                if (modelLink.equals(existingLink))
                {
                    isPresent = true;
                }
	    	}
			return isPresent;
		}
		
		/**
		 * Also uses LinkValue.equals, so both directions of the comparison in
		 * handleOSLCUpdatesToLinks follow the same equality.
		 */
		public boolean containsLink(List<LinkValue> modelLinks, ClientLink existingLink){
			boolean isPresent = false;     	
			
	    	for (LinkValue modelLink: modelLinks)
	    	{
                if (modelLink.equals(existingLink))
                {

                    isPresent = true;
                }
	    	}
			return isPresent;
		}
}
