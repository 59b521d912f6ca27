/*
 * Serves OSLC RM 2.0 GET and PUT requests for requirement artifacts, collections, modules and
 * views by translating between the public OSLC RDF form and the internal attribute-value model.
 * GET (doGet, internalGet) resolves the project type system in initializeData, fills
 * requirementResource in oslcModel from the internal requirement's attribute values, links,
 * folder, members and access-control URL, then serializes it with an ETag. PUT (doPut,
 * internalPut) checks If-Match and content type, rebuilds an internal model from the submitted
 * OSLC properties, stores it through the artifact update service or the module PUT command, then
 * synchronises links. Both paths share mutable instance fields (resourceUrl, typeSystem,
 * requirementResource, artifactFormat, contentType), so initializeData must run before anything
 * reads typeSystem.
 */
package com.ibm.rdm.fronting.server.services.calm.internal;

import com.google.common.base.Strings;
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
import com.ibm.rdm.fronting.server.common.jena.core.RRMOperation;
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
import com.ibm.rdm.fronting.server.common.util.RDFUtil;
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
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.artifacts.ArtifactParams;
import com.ibm.rdm.fronting.server.core.artifacts.IArtifactService;
import com.ibm.rdm.fronting.server.core.http.RMRestResponse;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.indexing.IIndexingHelper;
import com.ibm.rdm.fronting.server.core.internal.FakeContext;
import com.ibm.rdm.fronting.server.core.internal.request.IRRSServiceCommand;
import com.ibm.rdm.fronting.server.core.jpi.internal.JTSHTTPResponseHandler;
import com.ibm.rdm.fronting.server.core.jpi.internal.ServiceResponse;
import com.ibm.rdm.fronting.server.core.nav.Bookmark;
import com.ibm.rdm.fronting.server.core.nav.BookmarkParams;
import com.ibm.rdm.fronting.server.core.nav.IBookmarkService;
import com.ibm.rdm.fronting.server.core.query.QueryParams;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.exception.ForbiddenException;
import com.ibm.rdm.fronting.server.exception.GoneException;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.rrs.modules.internal.AbstractModulePutRequest;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.impl.ModuleStorage;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.derivedlinks.internal.DerivedLinksRestService;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;
import com.ibm.rdm.fronting.server.services.requirements.internal.RequirementCommandHelper;
import com.ibm.rdm.fronting.server.services.trs.internal.TrsHelper;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.vvc.IConfigurationCacheService;
import com.ibm.rdm.fronting.server.services.vvc.IDefaultConfigurationService;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.IConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.message.BasicHeader;
import org.eclipse.core.runtime.IPath;
import org.eclipse.osgi.util.NLS;

public class OSLC20ContentHandler extends AbstractOSLCContentHandler
{

	/**
	 * Performance log and ordinary log; the Tracer built from them wraps each method in
	 * call/endCall pairs, so every early return below ends the call first.
	 */
	private static final Log _perfLogger = PerfLog.getPerfLogger(OSLC20ContentHandler.class);
	private static final Log _logger = LogFactory.getLog(OSLC20ContentHandler.class);
	private final Tracer _tracer = new Tracer(_logger, _perfLogger);

	/**
	 * Namespace prefix used for RM properties
	 */
	public static final String RM_PROPERTY_NS_PREFIX = "rm_property"; //$NON-NLS-1$

	/**
	 * ArtifactFormat URI of the internal requirement, set only by addProperties(Resource,
	 * StmtIterator) while building a GET reply and read afterwards by addAdditionalProperties; it
	 * stays null when the requirement has no ArtifactFormat attribute.
	 */
	private String artifactFormat;

	/**
	 * Throwables.propagate always throws, rethrowing runtime exceptions as they are and wrapping
	 * checked ones, so the trailing return null is never reached and only satisfies the compiler.
	 */
	@Override
	public IServiceResponse doPut(RestParams context)
	{
		try {
			return internalPut(context);
		} catch (Exception e) {
			_tracer.traceError();
			Throwables.propagate(e);
		}
		return null;
	}

	/**
	 * Feature flag; when true, a GET may be answered from the OSLC properties query
	 * when shouldInvokePropertiesQuery applies.
	 */
	public static final boolean enableFakeMaterializedViews = true;

	/**
	 * Same wrapping as doPut: the error is traced, then rethrown unchecked.
	 */
	public IServiceResponse doGet(RestParams context)
	{
		try {
			return internalGet(context);
		} catch (Exception e) {
			_tracer.traceError();
			Throwables.propagate(e);
		}
		return null;

	}

	private IServiceResponse internalPut(RestParams context)
	{
		String _source = Tracer.getSource(this, "internalPut"); //$NON-NLS-1$
		_tracer.call(_source, context);
		// A PUT addressed to a materialized view is processed against the plain view URI; for
		// example a path ending /materializedviews/42 becomes /views/42 before the context URI is
		// replaced.
		URIUtil.ParsedURI pURI = convertMaterializedViewURIToViewURI(context.getURI().toString());
		String sURI = pURI == null ? "null" : pURI.toString();
		_tracer.debug("Using uri " + sURI);

		context.setURI(pURI);
		String ifMatchHeader = context.getIfMatches();
		// Without an If-Match header the PUT is refused with 412 before any data is loaded, unless
		// the server configuration allows header-less OSLC updates; createArtifactParams and
		// updateModuleResource later fall back to "*" for that allowed case.
		if (ifMatchHeader == null && !Config.getInstance().getAllowOSLCPutWithOutIfMatchHeader()) {
			throw RRSException.newPreconditionFailedException();
		}

		// A missing resource ends the request with the prepared error response; endCall is issued
		// first to keep the tracer balanced.
		RMRestResponse resourceMissingResponse = createResourceIsMissingErrorResponse(context);
		if (resourceMissingResponse != null) {
			_tracer.endCall(_source);
			return resourceMissingResponse;
		}

		// initializeData sets resourceUrl and typeSystem, both of which the format lookups below
		// dereference, so it must come before them.
		initializeData(context);

		// default context
		if (context.getProjectContext() == null) {
			_tracer.debug("Setting context project to " + owningContext);
			context.setProjectContext(owningContext);
		}
		// A default configuration is only looked up when the caller gave none, a project is known
		// (possibly the owningContext just assigned) and no concept URI pins the request.
		if ((context.getConfigurationUri() == null) && (context.getProjectContext() != null) && (context.getConceptUri() == null)) {
			_tracer.debug("Looking for default configuration...");
			IDefaultConfigurationService defaultConfigurationService =
					(IDefaultConfigurationService) Activator.getInstance().getService(IDefaultConfigurationService.class);
			String defaultConfig = defaultConfigurationService.getDefaultProjectConfiguration(context);
			_tracer.debug("Setting context configuration to " + defaultConfig);
			context.setConfigurationUri(defaultConfig);
		}

		String ct = context.getContentType();
		// The request Content-Type must name application/xml or application/rdf+xml, otherwise
		// validateContentType throws 415; the accepted type is kept in contentType for the reply.
		contentType = validateContentType(ct);

		View view = getResourceAsViewIfView(context);
		// Views can be written through OSLC only when they are public module specific; any other
		// view is refused with 403.
		if ((view != null) && !view.isPublicModuleSpecific()) {
			throw RRSException.newException(HttpStatus.SC_FORBIDDEN);
		}
		boolean internalResourceAView = (view != null);

		// A view has no artifact format, so the empty string matches none of the format URIs below
		// and internalResourceAView alone admits it to the OSLC update branch.
		String artifactType = (internalResourceAView) ? "" : getArtifactType(context); //$NON-NLS-1$

		Resource textFormatValue = typeSystem.getWellKnownArtifactFormat(RRMType.ArtifactFormats.Text);
		Resource collectionFormatValue = typeSystem.getWellKnownArtifactFormat(RRMType.ArtifactFormats.Collection);
		Resource moduleFormatValue = typeSystem.getWellKnownArtifactFormat(RRMType.ArtifactFormats.Module);
		// Cleared when the artifact update throws ForbiddenException, so the parent folder is not
		// touched after a refused write while link synchronisation still runs.
		boolean updateParent = true;
		// Only Text, Collection and Module artifacts and views are updated here; every other
		// format is delegated to the superclass PUT. The null checks cover a type system that does
		// not define a given well-known format.
		if (((textFormatValue != null) && textFormatValue.getURI().equals(artifactType)) ||
				((collectionFormatValue != null) && collectionFormatValue.getURI().equals(artifactType)) ||
				((moduleFormatValue != null) && moduleFormatValue.getURI().equals(artifactType)) ||
				internalResourceAView) {

			loadModel(context);
			// Link validation runs after loadModel and before any write, so a submission carrying
			// a link type the project has opted out of is refused with 403 before anything is
			// stored.
			if (!hasValidIncommingOSLCLinks(context)) {
				throw RRSException.newForbiddenException(NLS.bind(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).AbstractOSLCContentHandler_UnSupported_Link_Type, "")); //$NON-NLS-1$
			}

			// Module membership cannot be edited through OSLC: the submitted oslc uses targets
			// must equal, as sets, the artifacts the query finds with rm:module pointing at this
			// module. Two containsAll checks ignore order and duplicates, e.g. stored [A,B] and
			// submitted [B,A,A] pass, while submitted [A] gets 400.
			if ((moduleFormatValue != null) && moduleFormatValue.getURI().equals(artifactType)) {
				String queryString = getModuleArtifactsQuery(resourceUrl, typeSystem.getProjectUrl());
				// The query runs with a copy of the request parameters, so settings made on the
				// QueryParams do not leak back into context.
				QueryParams qp = (QueryParams) context.copy(new QueryParams());
				QueryResults queryResults = QueryServiceUtil.querySparql(queryString, context, qp, null, true, true);
				List<Result> results = queryResults.getResults();
				ArrayList<String> current = new ArrayList<String>();
				if ((results != null) && !results.isEmpty()) {
					for (Result result : results) {
						Binding binding = result.getBindingByName("resUri"); //$NON-NLS-1$
						if (binding != null) {
							String resUri = binding.getUri();
							current.add(resUri);
						}
					}
				}
				StmtIterator uses = requirementResource.listProperties(OSLCModel.uses);
				ArrayList<String> incoming = new ArrayList<String>();
				while (uses.hasNext()) {
					Statement statement = uses.next();
					Resource res = statement.getResource();
					if (res != null) {
						String uri = res.getURI();
						incoming.add(uri);
					}
				}

				if ((!incoming.containsAll(current) || !current.containsAll(incoming))) {
					throw RRSException.newBadRequestException(NLS.bind(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).AbstractOSLCContentHandler_Requirement_Content_Is_Not_Valid, "Artifact is a Module, and its content does not match")); //$NON-NLS-1$
				} else {
					try {
						updateModuleResource(context);
					} catch (ForbiddenException e) {
						updateParent = false;
					}
				}
			} else if (!internalResourceAView) {
				try {
					updateRequirementResource(context);
				} catch (ForbiddenException e) {
					updateParent = false;
				}
			}
			if (updateParent)
				handleParentUpdate(context);
			// Link synchronisation runs even when the attribute update was forbidden; it throws
			// its own 403 if the link changes fail validation.
			handleOSLCUpdatesToLinks(context);
			try {
				// The PUT reply carries no body, status 200 and, through the addContentToResponse
				// override, the OSLC-Core-Version header.
				return addContentToResponse(new RMRestResponse(), null, contentType, HttpStatus.SC_OK);
			} finally {
				_tracer.endCall(_source);
			}
		} else {
			try {
				return super.doPut(context);
			} finally {
				_tracer.endCall(_source);
			}
		}
	}

	/**
	 * Reads the boolean flag from the stored requirement; absent flag means false. The result
	 * decides whether getInternalTitle is consulted at all.
	 */
	private boolean hasServerGeneratedTitle(RestParams context, Resource internalRequirementResource)
	{
		boolean hasServerGeneratedTitle = false;
		if (internalRequirementResource.hasProperty(RRMRequirements.hasServerGeneratedTitle)) {
			Statement property = internalRequirementResource.getProperty(RRMRequirements.hasServerGeneratedTitle);
			hasServerGeneratedTitle = property.getLiteral().getBoolean();
		}
		return hasServerGeneratedTitle;
	}

	/**
	 * Scans the attribute-value blank nodes of the stored requirement, skipping those whose
	 * attribute definition is unknown or not well known, and returns the value of the first whose
	 * well-known owl:sameAs target has local name title; null when none matches.
	 * getRequiredProperty throws if a well-known definition lacks owl:sameAs.
	 */
	private String getInternalTitle(RestParams context, Resource internalRequirementResource) 
	{
		String _source = Tracer.getSource(this, "getInternalTitle"); //$NON-NLS-1$
		_tracer.call(_source, context, internalRequirementResource);

		String internalTitle = null;

		StmtIterator listProperties = internalRequirementResource.listProperties();
		while (listProperties.hasNext()) {
			Statement next = listProperties.next();
			RDFNode object = next.getObject();
			if (object.isAnon() && next.getPredicate().equals(RRMType.hasAttrVal)) {
				Statement typeDef = object.asResource().getProperty(RRMType.hasAttrDef);
				String typeURL = typeDef.getResource().getURI();
				Resource attrDefResource = typeSystem.getTypeResource(typeURL);
				if ((attrDefResource == null) || (typeSystem.getWellKnownAttributeDefinition(typeURL) == null)) {
					continue;
				}
				Statement sameAsStmt = attrDefResource.getRequiredProperty(OWL.sameAs);
				Resource wellKnownProperty = sameAsStmt.getResource();
				String localName = wellKnownProperty.getLocalName();
				RDFNode valueObject2 = object.asResource().getProperty(RDF.value).getObject();

				if (localName.equals(DCTerms.title.getLocalName())) {
					internalTitle = (String)valueObject2.asLiteral().getValue();
					break;
				}
			} 
		}

		_tracer.endCall(_source);
		return internalTitle;
	}

	/**
	 * Maps link type URI to target URI for links that isInternalLink accepts; a null or empty
	 * result gives an empty map. When one type has several targets only the last one seen is kept,
	 * which is enough because callers only test whether a type is present.
	 */
	private Map<String, String> getInternalLinks(RestParams context, String resourceUrl) 
	{
		String _source = Tracer.getSource(this, "getInternalLinks"); //$NON-NLS-1$
		_tracer.call(_source, context, resourceUrl);

		Map<String, String> internalLinks = new HashMap<String, String>();

		QueryResults internals = OSLCUtil.queryForAllInternalLinks(resourceUrl, context);
		if ((internals != null) && (internals.getTotalResults() > 0)) {
			for (Result result : internals.getResults()) {
				if (isInternalLink(result)){
					Binding target = result.getBindingByName("linkTarget"); //$NON-NLS-1$
					Binding predicate = result.getBindingByName("linkType"); //$NON-NLS-1$
					if ((predicate != null) && (target != null)) {
						internalLinks.put(predicate.getUri(), target.getUri());
					}
				}
			}
		}
		_tracer.endCall(_source);
		return internalLinks;
	}

	private String getTypesServiceUrl() 
	{
		// The trailing slash makes the value comparable with Jena's getNameSpace, which for a
		// predicate such as T/abc returns T/ including the slash.
		String typesNs = RRCConstants.Service.Types.getFrontingUrl() + "/"; //$NON-NLS-1$
		return typesNs;
	}

	/**
	 * Walks the submitted OSLC statements and offers each to both
	 * populateArtifactResourceFromStatement overloads, which add attribute-value nodes to
	 * artifactResource; statements whose predicate has no namespace are skipped. Returns true when
	 * either overload saw an artifact format, so the caller knows whether to copy the stored one.
	 */
	private boolean populateArtifactResource(Model requirementModel, Resource artifactResource, 
			boolean hasServerGeneratedTitle, String internalTitle, Map<String, String> internalLinks)
	{
		String _source = Tracer.getSource(this, "populateArtifactResource"); //$NON-NLS-1$
		_tracer.call(_source, requirementModel, artifactResource, hasServerGeneratedTitle, internalTitle, internalLinks);

		boolean foundArtifactFormat = false;

		String typesNs = getTypesServiceUrl();
		StmtIterator listProperties = requirementResource.listProperties();
		while (listProperties.hasNext()) {
			Statement statement = listProperties.next();

			String namespace = statement.getPredicate().getNameSpace();
			if (namespace == null) {
				continue;
			}
			
			boolean foundArtifactFormat1 = populateArtifactResourceFromStatement(
					requirementModel, artifactResource, statement);

			boolean foundArtifactFormat2 = populateArtifactResourceFromStatement(
					requirementModel, artifactResource, statement,
					namespace, typesNs,	hasServerGeneratedTitle, internalTitle, internalLinks);
			
			if (foundArtifactFormat1 || foundArtifactFormat2) {
				foundArtifactFormat = true;
			}
		}

		_tracer.endCall(_source);
		return foundArtifactFormat;
	}

	/**
	 * Maps an rdf:type statement that names an artifact format to an ArtifactFormat attribute value.
	 * 
	 * @return true if the statement provided the artifact format
	 */
	private boolean populateArtifactResourceFromStatement(Model requirementModel, Resource artifactResource,
			Statement statement)
	{	
		// An rdf:type naming a format is first matched against the external format URLs, storing
		// the internal format resource as the value; failing that, a URI the type system itself
		// knows as a format is stored with the type statement's object as both definition and
		// value. Non-type statements and unknown types add nothing.
		String _source = Tracer.getSource(this, "populateArtifactResourceFromStatement"); //$NON-NLS-1$
		_tracer.call(_source, requirementModel, artifactResource, statement);

		boolean foundArtifactFormat = false;

		if (RDF.type.equals(statement.getPredicate()) && statement.getObject().isURIResource()) {
			String uri = statement.getResource().getURI();
			ArtifactFormats formats = ArtifactFormats.findArtifactFormatByExternalURL(uri);
			if (formats != null) {
				Resource hasAttrDefResource = requirementModel.createResource();
				artifactResource.addProperty(RRMRequirements.hasAttrVal, hasAttrDefResource);
				hasAttrDefResource.addProperty(RRMRequirements.hasAttrDef, typeSystem.getWellKnownAttributeDefinition(WellKnownAttributeDefinition.ArtifactFormat));
				hasAttrDefResource.addProperty(RDF.value, requirementModel.createResource(typeSystem.getWellKnownArtifactFormat(formats).getURI()));
				foundArtifactFormat = true;
			} else {
				// the artifact format could be a URI known to the type system
				formats = typeSystem.findWellKnownArtifactFormat(uri);
				if (formats != null) {
					Resource hasAttrDefResource = requirementModel.createResource();
					artifactResource.addProperty(RRMRequirements.hasAttrVal, hasAttrDefResource);
					hasAttrDefResource.addProperty(RRMRequirements.hasAttrDef, statement.getResource());
					hasAttrDefResource.addProperty(RDF.value, statement.getObject());
					foundArtifactFormat = true;
				}
			}
		}

		_tracer.endCall(_source);
		return foundArtifactFormat;
	}

	/**
	 * @return true if the artifact format found amongst the properties
	 */
	private boolean populateArtifactResourceFromStatement(Model requirementModel, Resource artifactResource,
			Statement statement, String namespace, String typesNs,
			boolean hasServerGeneratedTitle, String internalTitle,
			Map<String, String> internalLinks)
	{
		String _source = Tracer.getSource(this, "populateArtifactResourceFromStatement2"); //$NON-NLS-1$
		_tracer.call(_source, requirementModel, artifactResource, statement, 
				namespace, typesNs, hasServerGeneratedTitle, internalTitle, internalLinks);

		boolean foundArtifactFormat = false;

		// The well-known definitions are looked up afresh for every statement; they serve as
		// hasAttrDef targets for title, description, format detection and alternate spelling
		// below.
		Resource dcTitleAttrDef = typeSystem.getWellKnownAttributeDefinition(WellKnownAttributeDefinition.Title);
		Resource dcDescAttrDef = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Description);
		Resource dcArtifactFormatAttrDef = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.ArtifactFormat);
		Resource rmAlternateSpellingAttrDef = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.AlternateSpelling);

		// Dublin Core title and description arrive possibly as XML literals; well-formed XML
		// content is unescaped before storing, otherwise the plain string is used, and both are
		// stored as xsd:string values.
		if (namespace.equals("http://purl.org/dc/terms/")) { //$NON-NLS-1$

			Property type = statement.getPredicate();
			if (type.equals(DCTerms.title)) {
				String s_title = null;
				if (statement.hasWellFormedXML())
					s_title = XMLUtil.removeXMLEscape(statement.getString());
				else
					s_title = statement.getString();

				// A title left unchanged from a server-generated one is stored as an empty string;
				// any edited title is kept. Example: stored generated title "Req 12", submitted
				// "Req 12" gives "", submitted "Req 12 new" keeps "Req 12 new".
				if (hasServerGeneratedTitle && (internalTitle != null) && internalTitle.equals(s_title)) {
					s_title = ""; //$NON-NLS-1$
				}

				Resource hasAttrDefResource = requirementModel.createResource();
				artifactResource.addProperty(RRMRequirements.hasAttrVal, hasAttrDefResource);
				hasAttrDefResource.addProperty(RRMRequirements.hasAttrDef, dcTitleAttrDef);
				hasAttrDefResource.addProperty(RDF.value, s_title, XSDDatatype.XSDstring);
			}
			if (type.equals(DCTerms.description)) {
				Resource hasAttrDefResource = requirementModel.createResource();
				artifactResource.addProperty(RRMRequirements.hasAttrVal, hasAttrDefResource);
				hasAttrDefResource.addProperty(RRMRequirements.hasAttrDef, dcDescAttrDef);
				String s_description = null;
				if (statement.hasWellFormedXML())
					s_description = XMLUtil.removeXMLEscape(statement.getString());
				else
					s_description = statement.getString();
				hasAttrDefResource.addProperty(RDF.value, s_description, XSDDatatype.XSDstring);
			}
		} else if (namespace.equals(XmlNamespaces.EXTERNAL_RM.getURL())) {

			Property type = statement.getPredicate();
			// Only the primary text predicate is taken from the external RM namespace; its object,
			// literal or otherwise, becomes the PrimaryText attribute value unchanged.
			if (type.equals(OSLCModel.jazz_rmPrimarytext)) {

				Resource dcPrimaryTextAttrDef = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.PrimaryText);
				Resource hasAttrDefResource = requirementModel.createResource();
				artifactResource.addProperty(RRMRequirements.hasAttrVal, hasAttrDefResource);
				hasAttrDefResource.addProperty(RRMRequirements.hasAttrDef, dcPrimaryTextAttrDef);
				hasAttrDefResource.addProperty(RDF.value, statement.getObject());	
			}
		} else {
			Property typeUri = statement.getPredicate();
			// A predicate outside the types namespace may be the owl:sameAs alias of a custom
			// attribute. When the type system maps it to a generic definition that is not a system
			// attribute, well-known attribute or any link type, the namespace becomes the
			// definition URI up to its last slash, e.g. T/_abc gives T/, so the types-namespace
			// test below can treat it like any custom attribute.
			if (!namespace.equals(typesNs)) {// Non-Public namespace
				// check if this is a custom attribute or custom link that was subsequently converted to a "sameAs"
				// attribute
				String genericTypeDefinition = typeSystem.findGenericTypeDefinitionBySameAs(statement.getPredicate().toString(), null);
				if (genericTypeDefinition != null) {
					// Must NOT be a system attribute, OSLC attribute or a link type
					if (!typeSystem.isSystemAttribute(genericTypeDefinition) &&
							(typeSystem.getWellKnownAttributeDefinition(genericTypeDefinition) == null) &&
							(typeSystem.getOSLCLinkType(genericTypeDefinition) == null) &&
							(typeSystem.getWellKnownLinkType(genericTypeDefinition) == null)) {
						Resource typeResource = typeSystem.getTypeResource(genericTypeDefinition);
						// nullToEmpty lets a type resource without rdf:type compare unequal to
						// LinkType instead of failing; link types keep their original namespace
						// and are not turned into attributes.
						String type = Strings.nullToEmpty(RDFUtil.getValue(typeResource, RDF.type));
						// genericTypeDefinition could be a 'uses' link type
						if (!type.equals(RRMType.LinkType.getURI())) {
							// genericTypeDefinition appears to be a custom attribute, thus extract the namespace of the generic attribute
							// definition so that we can detect it further below and treat it as any other custom attribute
							namespace = genericTypeDefinition.substring(0, genericTypeDefinition.lastIndexOf("/") + 1); //$NON-NLS-1$
							typeUri = requirementModel.createProperty(genericTypeDefinition);
						}
					}
				}
			}

			if (namespace.equals(typesNs)) {


				// Predicates that the stored requirement uses as internal link types are not
				// written as attributes; the lookup uses the original predicate URI, not the
				// remapped typeUri.
				if (internalLinks.get(statement.getPredicate().getURI()) == null) {
					if (typeUri != null && typeUri.getURI().equals(dcArtifactFormatAttrDef.getURI()))
						foundArtifactFormat = true;					

					Resource hasAttrDefResource = requirementModel.createResource();
					artifactResource.addProperty(RRMRequirements.hasAttrVal, hasAttrDefResource);
					hasAttrDefResource.addProperty(RRMRequirements.hasAttrDef, typeUri);
					RDFNode objectUri = statement.getObject();
					// A resource value that is the owl:sameAs alias of a custom enumeration
					// literal is replaced by its generic definition, so the stored value refers to
					// the internal literal; system, well-known and link definitions are left as
					// submitted.
					if ((objectUri != null) && objectUri.isResource()) {
						String objectURI = objectUri.asResource().getURI();
						String genericTypeDefinition = typeSystem.findGenericTypeDefinitionBySameAs(objectURI, null);
						if (genericTypeDefinition != null) {
							// make sure we don't tread system attributes as custom literals!
							if (!typeSystem.isSystemAttribute(genericTypeDefinition) &&
									(typeSystem.getWellKnownAttributeDefinition(genericTypeDefinition) == null) &&
									(typeSystem.getOSLCLinkType(genericTypeDefinition) == null) &&
									(typeSystem.getWellKnownLinkType(genericTypeDefinition) == null)) {
								// objectURI appears to be a custom literal value, thus use its generic type definition
								objectUri = requirementModel.createProperty(genericTypeDefinition);
							}
						}
					}
					hasAttrDefResource.addProperty(RDF.value, objectUri);
				}
			}

			// The RRS30 types namespace only contributes the alternate spelling attribute; other
			// predicates there are ignored.
			if (namespace.equals(XmlNamespaces.RRS30Types.getURL())) {
				Property type = statement.getPredicate();

				// Handle Alternate spelling
				if (type.equals(RRMType.WellKnownAttributeDefinition.AlternateSpelling.asProperty())) {
					Resource hasAttrDefResource = requirementModel.createResource();
					artifactResource.addProperty(RRMRequirements.hasAttrVal, hasAttrDefResource);
					hasAttrDefResource.addProperty(RRMRequirements.hasAttrDef, rmAlternateSpellingAttrDef);
					hasAttrDefResource.addProperty(RDF.value, statement.getObject());
				}
			}
		}

		_tracer.endCall(_source);
		return foundArtifactFormat;
	}

	/**
	 * Each submitted oslc uses target becomes an rrmCollection artifact of the new model, carrying
	 * collection membership into the internal form.
	 */
	private void addArtifactsUsedByRequirement(Model requirementModel, Resource artifactResource)
	{
		String _source = Tracer.getSource(this, "addArtifactsUsedByRequirement"); //$NON-NLS-1$
		_tracer.call(_source, requirementModel, artifactResource);

		StmtIterator uses = requirementResource.listProperties(OSLCModel.uses);
		while (uses.hasNext()) {
			Statement statement = uses.next();
			Resource res = statement.getResource();
			if (res != null) {
				String uri = res.getURI();
				artifactResource.addProperty(RRMCollection.artifact, requirementModel.getResource(uri));
			}

		}

		_tracer.endCall(_source);
	}

	/**
	 * The submitted oslc instanceShape becomes rm ofType; without one the stored requirement's
	 * ofType is reused, and when that is missing or a literal no type is added.
	 */
	private void addRdfType(RestParams context, Resource artifactResource) 
	{
		String _source = Tracer.getSource(this, "addRdfType"); //$NON-NLS-1$
		_tracer.call(_source, context, artifactResource);

		Resource instanceShapeResource = requirementResource.getPropertyResourceValue(OSLCModel.instanceShape);

		if (instanceShapeResource != null) {
			artifactResource.addProperty(RRMType.ofType, requirementResource.getPropertyResourceValue(OSLCModel.instanceShape));
		} else {
			Resource requirementResource = getInternalRequirement(context);
			Statement property = requirementResource.getProperty(RRMRequirements.ofType);
			if ((property != null) && property.getObject().isResource()) {
				Resource resource = property.getResource();
				if (resource != null) {
					artifactResource.addProperty(RRMType.ofType, resource);
				}
			}
		}

		_tracer.endCall(_source);
	}

	/**
	 * If-Match falls back to "*" only when the header is missing, which internalPut allows only by
	 * configuration. Both the URI and the concept URI are resourceUrl, and the project comes from
	 * the type system.
	 */
	private ArtifactParams createArtifactParams(RestParams context, Model requirementModel)
	{
		ArtifactParams aparams = (ArtifactParams) context.init(new ArtifactParams());
		String ifMatchHeader = (context.getIfMatches() == null) ? "*" : context.getIfMatches(); //$NON-NLS-1$
		aparams.setIfMatches(ifMatchHeader);
		aparams.setContentType(HttpContentTypes.RdfXml.getMimeType());
		aparams.setModel(requirementModel);
		aparams.setProjectContext(typeSystem.getProjectUrl());
		aparams.setURI(resourceUrl);
		aparams.setConceptUri(resourceUrl);
		return aparams;
	}

	protected ServiceResponse updateRequirementResource(RestParams context)
	{
		String _source = Tracer.getSource(this, "updateRequirementResource"); //$NON-NLS-1$
		_tracer.call(_source, context);
		// The uses check runs before anything else, so a rejected submission builds no model.
		OSLCUtil.checkUsesfromOSLCConsumer(requirementResource, context, typeSystem);

		Statement title = requirementResource.getProperty(DCTerms.title);
		// dcterms:title is mandatory on an OSLC requirement update; its absence gives 400 naming
		// the property.
		if (title == null) {
			throw RRSException.newBadRequestException(NLS.bind(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).AbstractOSLCContentHandler_Artifact_Property_Missing, DCTerms.title.getLocalName()));
		}

		Resource internalRequirementResource = getInternalRequirement(context);
		boolean hasServerGeneratedTitle = hasServerGeneratedTitle(context, internalRequirementResource);
		// The stored title is only needed when it was server generated, because only then is it
		// compared with the submitted title.
		String internalTitle = hasServerGeneratedTitle ? getInternalTitle(context, internalRequirementResource) : null;
		Model requirementModel = RRMType.initialiseRRMModel();
		Resource artifactResource = requirementModel.createResource(resourceUrl, RRMType.Artifact);

		Map<String, String> internalLinks = getInternalLinks(context, resourceUrl);
		boolean foundArtifactFormat = populateArtifactResource(requirementModel, artifactResource, hasServerGeneratedTitle, internalTitle, internalLinks);

		// When the submission named no artifact format the stored format node is copied, so the
		// update does not drop it.
		if (!foundArtifactFormat) {
			copyOriginalArtifactFormat(requirementModel);
		}
		addArtifactsUsedByRequirement(requirementModel, artifactResource);
		addRdfType(context, artifactResource);

		// A requirement that belongs to a module is stored as a binding: the new model is replaced
		// by the binding model, with bound artifact, heading flag and children taken from the
		// stored binding.
		if (isModuleBinding(context)) {
			com.ibm.rdm.fronting.server.common.modules.Binding submittedBinding = com.ibm.rdm.fronting.server.common.modules.Binding.fromModel(artifactResource.getModel(), resourceUrl);
			requirementModel = transferExistingBindingSpecificPropertiesTo(submittedBinding, context);
		}		

		// System properties are removed from the outgoing model before the update, so the
		// submission cannot overwrite them.
		RequirementCommandHelper.removeSystemPropertiesInOrderToUpdate(requirementModel, resourceUrl, typeSystem);

		ArtifactParams aparams = createArtifactParams(context, requirementModel); 

		IServiceResponse response = IArtifactService.UPDATE.create(aparams).execute();
		ServiceResponse r = (ServiceResponse) response;
		Integer codeOK = new Integer(200);
		// The update service's response is returned with code 200, OSLC-Core-Version 2.0 and the
		// negotiated content type set on it.
		r.setProperty("code", codeOK).setProperty("OSLC-Core-Version", "2.0").setContentType(contentType);  //$NON-NLS-1$//$NON-NLS-2$
		_tracer.endCall(_source);
		return r;
	}

	/**
	 * Copies the stored ArtifactFormat attribute-value node, both the statements it is the subject
	 * of and the statements pointing at it, so the format stays attached to the artifact in the
	 * new model. Returns false when the stored requirement has no format value.
	 */
	private boolean copyOriginalArtifactFormat(Model requirementModel) 
	{
		Resource wellKnownAttributeDefinition = typeSystem.getWellKnownAttributeDefinition(WellKnownAttributeDefinition.ArtifactFormat);
		Collection<Resource> collection = 
				RDFUtil.getAttributes(internalRequirementModel.getResource(resourceUrl)).get(wellKnownAttributeDefinition.getURI());

		Resource resourceFormat = Iterables.getFirst(collection, null);

		if (resourceFormat != null) {
			requirementModel.add(resourceFormat.getModel().listStatements(resourceFormat, null, (RDFNode) null).andThen(
					resourceFormat.getModel().listStatements(null, null, resourceFormat)).toList());
			return true;
		}

		return false;
	}

	/**
	 * A result is internal when its type binding is absent or any value other than "CALM", and
	 * external when it is "CALM"; a wellKnownLinkTypeUri ending in relatedTo overrides both and
	 * makes it external. Example: type "CALM" gives external, no type binding gives internal.
	 */
	private boolean isInternalLink(Result result) 
	{
		boolean foundInternalLink = false;
		
		Binding type = result.getBindingByName("type"); //$NON-NLS-1$
		if (type != null) {
			String typeStr = type.getLiteral().getContent();
			if (typeStr == null || !typeStr.equals("CALM")) { //$NON-NLS-1$
				foundInternalLink = true; 
			} 
		} else {
			foundInternalLink = true; // a link from the requirement itself,
			// not in a CALM collection or module
		}

		Binding wellKnown = result.getBindingByName("wellKnownLinkTypeUri"); //$NON-NLS-1$
		if (wellKnown != null) {
			String wellStr = wellKnown.getUri();

			if (wellStr != null && wellStr.endsWith("relatedTo"))    //$NON-NLS-1$
			{
				// relatedTo links are not treated as internal
				foundInternalLink = false;
			}
		}
	
		return foundInternalLink;
	}

	/**
	 * Starts from the stored module, overwrites attribute values from submitted types-namespace
	 * predicates and dc title/description, strips system properties, serialises the result as
	 * RDF/XML and runs the module PUT command in process through a FakeContext. The HTTP response
	 * is converted to an RMRestResponse whose status is copied explicitly.
	 */
	protected RMRestResponse updateModuleResource(RestParams context)
	{
		String _source = Tracer.getSource(this, "updateModuleResource"); //$NON-NLS-1$
		_tracer.call(_source, context);

		Statement title = requirementResource.getProperty(DCTerms.title);
		if (title == null) {
			throw RRSException.newBadRequestException(NLS.bind(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).AbstractOSLCContentHandler_Artifact_Property_Missing, DCTerms.title.getLocalName()));
		}

		Resource dcTitleAttrDef = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Title);
		Resource dcDescAttrDef = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Description);

		Module moduleBase = Module.fromModel(internalRequirementModel, resourceUrl);

		String typesNs = getTypesServiceUrl();
		StmtIterator listProperties = requirementResource.listProperties();
		while (listProperties.hasNext()) {
			Statement statement = listProperties.next();

			String namespace = statement.getPredicate().getNameSpace();
			if ((namespace != null) && namespace.equals(typesNs)) {
				Property typeUri = statement.getPredicate();
				// Types-namespace predicates are stored with the object's toString as the value,
				// keyed by the predicate URI.
				moduleBase.setAttrVal(new Attribute(typeUri.toString(), statement.getObject().toString()));
			} else if ((namespace != null) && namespace.equals("http://purl.org/dc/terms/")) { //$NON-NLS-1$

				Property type = statement.getPredicate();
				if (type.equals(DCTerms.title)) {
					String s_title = null;
					if (statement.hasWellFormedXML()) { 
						s_title = XMLUtil.removeXMLEscape(statement.getString());
					} else {
						s_title = statement.getString();
					}
					moduleBase.setAttrVal(new Attribute(dcTitleAttrDef.getURI(), s_title));
				} 
				if (type.equals(DCTerms.description)) {       
					String s_description =  null;
					if (statement.hasWellFormedXML()) {
						s_description = XMLUtil.removeXMLEscape(statement.getString());
					} else {
						s_description = statement.getString();
					}
					moduleBase.setAttrVal(new Attribute(dcDescAttrDef.getURI(), s_description));
				}
			}
		}

		// The module is rebuilt from the stripped model so the PUT body contains no system
		// properties.
		Module moduleBaseReady = Module.fromModel(RequirementCommandHelper.removeSystemPropertiesInOrderToUpdate(moduleBase.getModel(), resourceUrl, typeSystem),resourceUrl);

		RestParams c2 = (RestParams) context.copy(new RestParams());
		c2.setStream(RDFWriterUtil.serializeModelToUTF8Stream(moduleBaseReady.getModel(), "")); //$NON-NLS-1$
		c2.setMethod("PUT"); //$NON-NLS-1$
		c2.setURI(resourceUrl);
		c2.setProjectContext(typeSystem.getProjectUrl());
		// The copied context keeps the caller's If-Match; "*" is used only when none was sent.
		if (c2.getIfMatches() == null)
			c2.setIfMatches("*"); //$NON-NLS-1$
		c2.setContentType(HttpContentTypes.RdfXml.getMimeType());
		FakeContext fake = FakeContext.fakeContext(c2);
		try {
			// Any failure of the module PUT command is rethrown unchecked, so no response is built
			// for it.
			IRRSServiceCommand putRequest = AbstractModulePutRequest.create(fake, ModuleStorage.create(fake));
			putRequest.call();
		} catch (Exception e) {
			Throwables.propagate(e);
		}
		HttpResponse response = fake.getResponse();
		JTSHTTPResponseHandler handler = new JTSHTTPResponseHandler(RMRestResponse.class);
		RMRestResponse restResponse = (RMRestResponse) handler.handleResponse(response);
		restResponse.setStatusCode(response.getStatusLine().getStatusCode());

		_tracer.endCall(_source);
		return restResponse;
	}

	private IServiceResponse internalGet(RestParams context)
	{
		String _source = Tracer.getSource(this, "internalGet"); //$NON-NLS-1$
		_tracer.call(_source, context);
		URIUtil.ParsedURI pURI = convertMaterializedViewURIToViewURI(context.getURI().toString());
		String sURI = pURI == null ? "null" : pURI.toString();
		_tracer.debug("Using uri " + sURI);

		context.setURI(pURI);
		// While the flag is on, qualifying requests are answered entirely from the OSLC properties
		// query and skip the model building below.
		if (enableFakeMaterializedViews && shouldInvokePropertiesQuery(context)) {
			try {
				return buildResponseFromOslcProperties(context);
			} finally {
				_tracer.endCall(_source);
			}
		} 

		RMRestResponse resourceMissingResponse = createResourceIsMissingErrorResponse(context);
		if (resourceMissingResponse != null) {
			_tracer.endCall(_source);
			return resourceMissingResponse;
		}

		initializeData(context);

		String accept = context.getAccept();
		contentType = validateContentType(accept);

		// The stored representation must be RDF/XML; other internal content types give 406.
		if (internalContentType != null && !internalContentType.startsWith(HttpContentTypes.RdfXml.getMimeType())) {
			throw RRSException.newNotAcceptableException(NLS.bind(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).AbstractOSLCContentHandler_Content_Type_Must_Be, HttpContentTypes.RdfXml.getMimeType()));
		}

		// qualify resourceUrl with the OSLC configuration parameter
		String qualifiedResourceUrl = addOSLCConfigurationParameter(resourceUrl, oslcConfiguration);

		RMRestResponse response = null;

		Resource oslcTypeResource = getResourceType(context);
		// An undeterminable resource type gives 404 with no body.
		if (oslcTypeResource == null) { // unknown type
			response = new RMRestResponse();
			response.setStatusCode(HttpStatus.SC_NOT_FOUND);
			_tracer.endCall(_source);
			return response;
		} else {
			// The OSLC subject uses the materialized-view form of the configuration-qualified URL,
			// so views are published under their materialized path.
			String uri = convertViewURIToMaterializedViewURI(qualifiedResourceUrl).toString();
			requirementResource = oslcModel.createResource(uri, oslcTypeResource);	        
		}
		String modelContents = getRequirementModel(resourceUrl, context, typeSystem);
		response = addContentToResponse(new RMRestResponse(), modelContents, contentType, HttpStatus.SC_OK);
		// The ETag is computed from the serialised body just written, which matters only for
		// views.
		String etag = computeETag(context, modelContents);      
		if (etag != null) {
			response.setEtag(etag);
		}
		_tracer.endCall(_source);
		return response;
	}

	protected String computeETag(RestParams context, String modelContents) 
	{
		String etag;
		// A view's body includes members found by executing the view, so its ETag is a quoted hash
		// of the whole serialised body; other resources reuse the stored entity tag.
		if (getResourceAsViewIfView(context) != null) {
			/**
			 * Compute a new etag for the view description AND its contents
			 */
			etag = "\"" + AggregateCacheEntry.hash(modelContents) + "\""; //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			etag = internalETag;
		}
		return etag;
	}

	/**
	 * Initializes these fields: resourceUrl, typeSystem
	 */
	protected void initializeData(RestParams context)
	{
		String _source = Tracer.getSource(this, "initializeData"); //$NON-NLS-1$
		_tracer.call(_source, context);

		////////////////////////////////
		// Initialize resourceUrl
		////////////////////////////////

		if (resourceUrl == null)
			resourceUrl = context.getURI().getBaseUri().toString();

		////////////////////////////////
		// Initialize typeSystem
		////////////////////////////////

		String configurationURI = context.getConfigurationUri();
		// The stored requirement is fetched before the type system exists because the fallback
		// lookup reads its rm:ofType.
		Resource requirementResource = getInternalRequirement(context);

		// A failure to get the type system from the owning context is only logged as a warning,
		// leaving the fallback below to try.
		if (owningContext != null) {
			try {
				typeSystem = Activator.getInstance().getProjectTypeSystem(owningContext, configurationURI);
			} catch (Exception e) {
				_tracer.warn("Not able to obtain the type system: " + e.getMessage(), owningContext, configurationURI); //$NON-NLS-1$
			}
		}

		// Fallback: describe the requirement's type resource and use its resourceContext as the
		// project. If that also fails typeSystem stays null and only a warning is logged.
		if (typeSystem == null) {
			// try querying the server for the project of this resource's type
			Statement property = requirementResource.getProperty(RRMRequirements.ofType);
			if ((property != null) && property.getObject().isResource()) {
				Resource resource = property.getResource();
				if (resource != null) {
					String uri = resource.getURI();
					getTracer().debug("Describing " + uri); //$NON-NLS-1$
					DescribeResult typeDescribe = QueryServiceUtil.describe(uri, context).getFirstDescribeResult();
					if ((typeDescribe != null) && (typeDescribe.getDescribeEntryList() != null)) {
						DescribeEntry describeEntry = typeDescribe.getFirstDescribeEntry("resourceContext"); //$NON-NLS-1$
						if (describeEntry != null) {
							typeSystem = Activator.getInstance().getProjectTypeSystem(describeEntry.getValue(), context.getConfigurationUri());
						}
					}
				}
			} else {
				getTracer().warn("No rm:ofType triple in the requirement resource " + requirementResource.getURI()); //$NON-NLS-1$
			}
		}
		if (typeSystem == null) {
			_tracer.warn("Type system could not be initialized"); //$NON-NLS-1$
		}
		_tracer.endCall(_source);
	}


	protected String getRequirementModel(String requirementUrl, RestParams context, IProjectTypeSystem typeSystem)
	{
		String _source = Tracer.getSource(this, "getRequirementModel"); //$NON-NLS-1$
		_tracer.call(_source, context);

		Resource sourceResource = getInternalRequirement(context);
		Resource newResource = requirementResource;
		// For a module binding, dcterms:modified comes from the bound artifact's configured
		// version, or from the storage response's last-modified time when that version lacks the
		// property.
		if (sourceResource.hasProperty(RRMModules.boundArtifact)) {
			String boundArtifactUri = sourceResource.getPropertyResourceValue(RRMModules.boundArtifact).getURI();

			CoreParams cp = ((CoreParams) context.init(new CoreParams())).setConceptUri(boundArtifactUri);
			String version = ((IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class)).getVersion(cp);
			IServiceResponse resp =
					IStorageService.RETRIEVE.execute(((StorageParams) context.init(new StorageParams())).setURI(version));
			Statement mod = ((Model) resp.getAdapter(Model.class)).getResource(boundArtifactUri).getProperty(DCTerms.modified);
			if (mod != null) {
				newResource.addProperty(DCTerms.modified, mod.getObject()); 
			} else {
				newResource.addProperty(DCTerms.modified, resp.getLastModifiedTime(), XSDDatatype.XSDdateTime);
			}
		}

		StmtIterator listProperties = sourceResource.listProperties();
		// Well-known properties are added first; addProperties(Resource, StmtIterator) also
		// records artifactFormat, which addAdditionalProperties reads, and processAttributes skips
		// well-known properties already present, so this order avoids duplicates.
		addProperties(newResource, listProperties);

		addAdditionalProperties(context);

		// Blocks until the indexing helper reports done, so the link query that follows runs after
		// pending indexing.
		waitForIndexing();
		addLinks(context);
		_tracer.debug("Perform extra model processing (calls subclass implementations)", context); //$NON-NLS-1$
		additionalModelProcessing(context);
		_tracer.debug("Configuring model writer", context); //$NON-NLS-1$
		configureWriter(context);

		try {
			return writer.writeModel();
		} finally {
			_tracer.endCall(_source);
		}
	}

	/**
	 * @param context - the parameters for processing the current OSLC request
	 */
	protected void additionalModelProcessing(RestParams context)
	{
	}

	/**
	 * Only rrm processArea statements are used. An object URI containing /team-areas/ is a team
	 * area, and its project is looked up as a preauthorized user; any other URI is taken as the
	 * project area. Each area found becomes a process projectArea or teamArea property.
	 */
	private void handleProcessProperties(Statement next, Resource resourceToDecorate) {

		String _source = Tracer.getSource(this, "handleProcessProperties"); //$NON-NLS-1$
		_tracer.call(_source, next, resourceToDecorate);

		try {
			if (next == null)
				return;

			if(!RRMOperation.processArea.equals(next.getPredicate()))
				return;

			Model model = resourceToDecorate.getModel();
			RDFNode object = next.getObject();	

			boolean isTeamAreaUri = object.asResource().getURI().contains("/team-areas/"); //$NON-NLS-1$

			String teamAreaUri = null;
			String projectAreaUri = null;

			if(isTeamAreaUri) {
				teamAreaUri = object.asResource().getURI();
				projectAreaUri = TrsHelper.env().SERVICE_ProjectAreaService.getProjectForResource(resourceToDecorate.getURI(), new RestParams().setPreauthorizedUser());
			} else {
				projectAreaUri = object.asResource().getURI();
			}

			if (projectAreaUri != null) {
				Property processArea = model.createProperty(XmlNamespaces.Process.getURL(), "projectArea"); //$NON-NLS-1$
				resourceToDecorate.addProperty(processArea, model.createResource(projectAreaUri));
			}
			if (teamAreaUri != null) {
				Property teamArea = model.createProperty(XmlNamespaces.Process.getURL(), "teamArea"); //$NON-NLS-1$
				resourceToDecorate.addProperty(teamArea, model.createResource(teamAreaUri));
			}

		} finally {
			_tracer.endCall(_source);
		}
	}

	/**
	 * @param rrmModel - the common RRM Jena model that will be used as a type system by JFS
	 * @param sourceResource - the internal requirement resource obtained from the current resource
	 * @param newResource - the new requirement resource, which will be queryable by JFS.
	 * 						This requirement resource will be added to the OSLC model passed in
	 * @param context - the parameters for processing the current OSLC request
	 */
	protected void addProperties(Model rrmModel, Resource sourceResource, Resource newResource, RestParams context)
	{
		String _source = Tracer.getSource(this, "addProperties"); //$NON-NLS-1$
		_tracer.call(_source, rrmModel, sourceResource, newResource, context);

		// Registers prefixes used when the OSLC model is serialised.
		newResource.getModel().setNsPrefix(RM_PROPERTY_NS_PREFIX, getTypesServiceUrl());
		newResource.getModel().setNsPrefix(XmlNamespaces.Public_RM_10.getPrefix(), XmlNamespaces.Public_RM_10.getURL());

		// Without rm:ofType the attribute set stays empty rather than null, so processAttributes
		// then drops every attribute that lacks owl:sameAs. GridView types are not looked up in
		// the type system.
		Statement property = sourceResource.getProperty(RRMRequirements.ofType);
		Set<String> objectTypeAttributes = Sets.newHashSet();
		if (property != null) {
			String objectType = property.getObject().toString();
			_tracer.debug("Getting object type attributes", objectType); //$NON-NLS-1$
			if (!"GridView".equals(objectType)) { //$NON-NLS-1$
				objectTypeAttributes = typeSystem.getObjectTypeAttributes(Collections.singleton(objectType));
			}
		}

		processAttributes(rrmModel, sourceResource, newResource, objectTypeAttributes);

		// Wrapped-resource fields are republished under public names; content type and diagram
		// properties are copied as plain string literals.
		StmtIterator listProperties = sourceResource.listProperties();
		while (listProperties.hasNext()) {
			Statement next = listProperties.next();

			if (next.getPredicate().equals(RRMWrapperResource.wrappedResourceMimeType)) {
				newResource.addProperty(RmPublicV10.wrappedResourceContentType, next.getString(), XSDDatatype.XSDstring);
			}

			if (next.getPredicate().equals(RRMWrapperResource.wrappedResourceURI)) {
				newResource.addProperty(RmPublicV10.wrappedResource, next.getObject());
			}

			if (next.getPredicate().equals(RRMWrapperResource.wrappedResourceRevisionURI)) {
				newResource.addProperty(RmPublicV10.wrappedResourceRevision, next.getObject());
			}
			if (next.getPredicate().equals(RRMRequirements.rrcContentType)) {
				newResource.addProperty(RRMRequirements.rrcContentType, next.getObject().toString());
			}
			if (next.getPredicate().equals(RRMRequirements.diagramType)) {
				newResource.addProperty(RRMRequirements.diagramType, next.getObject().toString());
			}
			if (next.getPredicate().equals(RRMRequirements.diagramImageType)) {
				newResource.addProperty(RRMRequirements.diagramImageType, next.getObject().toString());
			}
		}

		_tracer.endCall(_source);
	}

	/**
	 * @param rrmModel - the common RRM model
	 * @param sourceResource - the requirement resource to copy the properties from
	 * @param newResource - the OSLC requirement resource which is the output of the OSLC model
	 * @param objectTypeAttributes - the object type - can be null
	 */
	private void processAttributes(Model rrmModel,
			Resource sourceResource, Resource newResource, Set<String> objectTypeAttributes) {
		// For each attribute of the source: unknown definitions are skipped; definitions with
		// owl:sameAs are emitted under the sameAs URI unless newResource already has that
		// property, PrimaryText goes to the primary text property, ArtifactFormat is skipped;
		// definitions without sameAs are emitted under their own URI only if in
		// objectTypeAttributes.
		String _source = Tracer.getSource(this, "processAttributes"); //$NON-NLS-1$
		_tracer.call(_source, rrmModel, sourceResource, newResource, objectTypeAttributes);

		Multimap<String, Resource> attributes = RDFUtil.getAttributes(sourceResource);

		for (String attrDefURI : attributes.keySet()) {
			Collection<Resource> values = attributes.get(attrDefURI);

			String typeURL = attrDefURI;
			Resource attrDefResource = typeSystem.getTypeResource(typeURL);

			if (attrDefResource == null) {
				continue;
			}

			boolean procesingPrimarytext = false;
			boolean processingArtifactFormat = false;
			String sameAsVal = null;

			if (attrDefResource.hasProperty(OWL.sameAs)) {

				Statement sameAsStmt = attrDefResource.getRequiredProperty(OWL.sameAs);
				Resource wellKnownProperty = sameAsStmt.getResource();
				if (wellKnownProperty.getLocalName().equalsIgnoreCase("PrimaryText")) { //$NON-NLS-1$
					procesingPrimarytext = true;
				} else if (wellKnownProperty.getLocalName().equalsIgnoreCase("ArtifactFormat")) { //$NON-NLS-1$
					processingArtifactFormat = true;
				}

				// A well-known property already added by the earlier well-known pass is not added
				// a second time.
				if (newResource.hasProperty(newResource.getModel().createProperty(wellKnownProperty.getURI()))) {
					continue;
				}
				sameAsVal = sameAsStmt.getObject().asResource().getURI();
			} else if (objectTypeAttributes != null && !objectTypeAttributes.contains(typeURL)) {
				continue;
			}
			if (processingArtifactFormat) {
				continue;
			}

			Resource dataTypeResource = null;
			boolean isEnum = false;
			for (Resource resource : values) {
				RDFNode valueObject = RDFUtil.getValueObject(resource, RDF.value);

				if (procesingPrimarytext) {
					newResource.addProperty(OSLCModel.jazz_rmPrimarytext, valueObject);
				} else {
					boolean added = false;
					// The range type is resolved once per attribute, on the first value;
					// enumeration status is fixed from it for all remaining values.
					if (dataTypeResource == null &&
							typeSystem.attributeDefinitionHasRangeResource(typeURL)) {
						dataTypeResource = 
								typeSystem.getAttributeTypeFromAttributeDefinitionRange(typeURL);
						isEnum = dataTypeResource.hasProperty(RRMType.enumEntries);
					}
					// An enumeration value is published as its entry's owl:sameAs URI when one
					// exists; otherwise, or for non-enumerations, the raw value is used.
					if (isEnum) {
						Resource enumEntry = dataTypeResource.getModel().getResource(valueObject.asResource().getURI());
						if (enumEntry != null) {
							String sameAs = RDFUtil.getValue(enumEntry, OWL.sameAs);
							if (sameAs != null) {
								if (sameAsVal != null) {
									newResource.addProperty(rrmModel.createProperty(sameAsVal), oslcModel.createResource(sameAs));
								} else {
									newResource.addProperty(rrmModel.createProperty(typeURL), oslcModel.createResource(sameAs));
								}
								added = true;
							}
						}					
					}
					if (!added) {
						if (sameAsVal != null) {
							newResource.addProperty(rrmModel.createProperty(sameAsVal), valueObject);
						} else {
							newResource.addProperty(rrmModel.createProperty(typeURL), valueObject);
						}
					}
				}
			}

		}

		_tracer.endCall(_source);
	}

	/**
	 * @param context - the parameters for processing the current OSLC request
	 * @return - the OSLC resource type to be serialised as the value of the rdf:type property,
	 * 			or null if the type cannot be determined
	 */
	protected Resource getResourceType(RestParams context)
	{
		// Result is cached in the inherited resourceType field. Views are collections. Otherwise
		// the ArtifactFormat values found anywhere in the requirement's model decide, with the
		// last one seen winning: Collection or Module formats give the collection class, any other
		// format the requirement class.
		String _source = Tracer.getSource(this, "getResourceType"); //$NON-NLS-1$
		_tracer.call(_source, context);

		if (resourceType == null) {
			View view = getResourceAsViewIfView(context);
			boolean isResourceAView = (view != null);
			if (isResourceAView) {
				resourceType = OSLCModel.requirementCollectionClass20;
				_tracer.endCall(_source);
				return resourceType;
			}

			Resource req = getInternalRequirement(context);
			Resource artifactFormat = typeSystem.getWellKnownAttributeDefinition(WellKnownAttributeDefinition.ArtifactFormat);
			ResIterator listResourcesWithProperty = req.getModel().listResourcesWithProperty(RRMRequirements.hasAttrDef, artifactFormat);

			String artifactType = null;

			while (listResourcesWithProperty.hasNext()) {
				Resource resource = listResourcesWithProperty.next();
				artifactType = resource.getProperty(RDF.value).getResource().getURI();
			}

			/**
			 * If there is no artifact format, determine the type of resource
			 * by looking for the boundArtifact or structure property
			 */
			if (artifactType == null) {
				if (req.getProperty(RRMModules.boundArtifact) != null) {
					_tracer.endCall(_source);
					return OSLCModel.requirementClass20;
				} else if (req.getProperty(RRMModules.structure) != null) {
					_tracer.endCall(_source);
					return OSLCModel.requirementCollectionClass20;
				}
			}

			if (artifactType != null) {
				Resource collectionFormatValue = typeSystem.getWellKnownArtifactFormat(RRMType.ArtifactFormats.Collection);
				Resource moduleFormatValue = typeSystem.getWellKnownArtifactFormat(RRMType.ArtifactFormats.Module);
				if (artifactType.equals(collectionFormatValue.getURI()) || artifactType.equals(moduleFormatValue.getURI())) {
					resourceType = OSLCModel.requirementCollectionClass20;
				} else {
					resourceType = OSLCModel.requirementClass20;
				}
			}
		}

		_tracer.endCall(_source);
		return resourceType;
	}

	@Override
	protected RMRestResponse addContentToResponse(RMRestResponse response, String content, String contentType, int statusCode) {
		// Every OSLC 2.0 response from this handler carries the OSLC-Core-Version header.
		RMRestResponse rest = super.addContentToResponse(response, content, contentType, statusCode);
		rest.setProperty("OSLC-Core-Version", "2.0"); //$NON-NLS-1$ //$NON-NLS-2$
		return rest;
	}

	protected void configureWriter(RestParams context)
	{
		// Link labels are left out of the output for LQE requests and written for all others.
		if (isLQERequest(context)) {
			writer.setOutputLinkLabels(false);
		} else {
			writer.setOutputLinkLabels(true);
		}

		configureWriter();
	}

	/**
	 * Configures the output format of the writer from the content type
	 */
	protected void configureWriter()
	{
		// application/xml selects abbreviated RDF/XML and application/rdf+xml plain RDF/XML; any
		// other value leaves the writer's format as it was.
		if (this.contentType != null) {
			if (this.contentType.equals(HttpContentTypes.ApplicationXml.getMimeType())) {
				this.writer.setOutputFormat("RDF/XML-ABBREV"); //$NON-NLS-1$
			} else if (this.contentType.equals(HttpContentTypes.RdfXml.getMimeType())) {
				this.writer.setOutputFormat("RDF/XML"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Returns the OSLC RM 2.0 namespace URL
	 */
	protected String getOSLCNamespace()
	{
		return XmlNamespaces.OSLC_RM_20.getURL();
	}

	/**
	 * Initialize the model
	 */
	protected void initializeModel()
	{
		oslcModel = OSLCModel.initializeRRMModel20();
	}

	/**
	 * Validate the content type specified in the request and return the
	 * content type that will be in the response.
	 *
	 * @param contentType the mime type specified in the request
	 * @return the mime type to specify in the response
	 * @throws RRSException if the content type is not valid for this service
	 */
	protected String validateContentType(String contentType)
	{
		String _source = Tracer.getSource(this, "validateContentType"); //$NON-NLS-1$
		_tracer.call(_source, contentType);

		// A null content type gives 415 immediately, naming RDF/XML as the required type.
		if (contentType == null) {
			throw RRSException.newUnsupportedMediaTypeException(NLS.bind(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).AbstractOSLCContentHandler_Content_Type_Must_Be, HttpContentTypes.RdfXml.getMimeType()));
		}
		String validContentType = null;

		// The sanitised value is parsed as an Accept list and the first element naming
		// application/xml or application/rdf+xml wins; q-values are ignored. Example: "text/html,
		// application/rdf+xml;q=0.1, application/xml" yields application/rdf+xml.
		Header header = new BasicHeader("Accept", SecurityUtil.sanitizeHeader(contentType));  //$NON-NLS-1$
		for (HeaderElement currentType : header.getElements()) {
			String actualType = currentType.getName();
			if (HttpContentTypes.ApplicationXml.getMimeType().equals(actualType) ||
					HttpContentTypes.RdfXml.getMimeType().equals(actualType)) {
				validContentType = actualType;
				break;
			}
		}

		if (validContentType == null)
			throw RRSException.newUnsupportedMediaTypeException(NLS.bind(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).AbstractOSLCContentHandler_Content_Type_Must_Be, HttpContentTypes.RdfXml.getMimeType()));
		_tracer.endCall(_source);
		return validContentType;
	}

	protected void addAdditionalProperties(RestParams context) {

		String _source = Tracer.getSource(this, "addAdditionalProperties"); //$NON-NLS-1$
		_tracer.call(_source, context);

		IConfig config = (IConfig) Activator.getInstance().getService(IConfig.class);

		// artifactFormat was recorded by the earlier well-known pass; it is published as the
		// external format URL through rdfTypeWORKAROUND.
		if (artifactFormat != null) {
			ArtifactFormats formats = typeSystem.findWellKnownArtifactFormat(artifactFormat);
			requirementResource.addProperty(OSLCModel.rdfTypeWORKAROUND, oslcModel.createResource(formats.toExternalURL()));
		} else {
			_tracer.debug("Unable to assert rdf:type for artefact format in OLSC representation"); //$NON-NLS-1$
		}

		Resource req = getInternalRequirement(context);
		String ofType = RDFUtil.getValue(req, RRMType.ofType);
		// The object type's owl:sameAs becomes an additional type and the type resource becomes
		// oslc instanceShape; GridView is excluded because it is not a type-system type.
		if ((ofType != null) && !ofType.equals("GridView")) { //$NON-NLS-1$
			Resource type = typeSystem.getAttributeType(ofType);
			if (type != null) {
				String sameAsType = RDFUtil.getValue(type, OWL.sameAs);
				if (sameAsType != null) {
					requirementResource.addProperty(OSLCModel.rdfTypeWORKAROUND, oslcModel.createResource(sameAsType));
				}
				requirementResource.addProperty(OSLCModel.instanceShape, type);
			}
		} else {
			_tracer.debug("Unable to assert rdf:type for objecttype in OLSC representation"); //$NON-NLS-1$
		}

		boolean isModule = false;
		// Members are chosen by the format URI's suffix: #Module lists module artifacts,
		// #Collection lists collection artifacts, and anything else is checked for being a view,
		// where non-public-module views give 403.
		if ((artifactFormat != null) && artifactFormat.endsWith("#Module")) { //$NON-NLS-1$
			isModule = true;
		}

		if (isModule) {
			handleModule(context);
		} else if ((artifactFormat != null) && artifactFormat.endsWith("#Collection")) { //$NON-NLS-1$
			handleCollection(context);
		} else {
			View view = getResourceAsViewIfView(context);
			if (view != null) {
				if (!view.isPublicModuleSpecific()) {
					throw RRSException.newException(HttpStatus.SC_FORBIDDEN);
				}
				handleView(resourceUrl, null, context);
			}
		}

		addFolder(context);

		String serviceProviderUrl = OSLCUtil.getProjectServiceDescriptorUrl(typeSystem.getProjectUrl());
		_tracer.debug("Adding oslc:serviceProvider", typeSystem.getProjectUrl(), serviceProviderUrl); //$NON-NLS-1$
		if (serviceProviderUrl != null) {
			requirementResource.addProperty(OSLCModel.serviceProvider, oslcModel.createResource(serviceProviderUrl));
		}

		// add rm:property statements
		addProperties(oslcModel, req, requirementResource, context);
		// The earlier lookup result may have been null, so the service is fetched again before
		// building the access-control URL.
		if (config == null) {
			config = (IConfig) Activator.getInstance().getService(IConfig.class);
		}
		// The access-control URL joins the front-side URL, the access-control service name and the
		// project URL made relative to the project-areas URL, e.g. F + "/" + N + "/" + R.
		String accessControlUrl =
				config.getRDMFrontSideURL()
				+ "/" + RRCConstants.Service.AccessControl.getFrontingName() + "/" + RelativeUriUtil.getRelativeUri(typeSystem.getProjectUrl(), config.getJFSProjectAreasUrl()); //$NON-NLS-1$ //$NON-NLS-2$
		_tracer.debug("Adding acp:accessControl", accessControlUrl); //$NON-NLS-1$
		requirementResource.addProperty(OSLCModel.accessControl, oslcModel.createResource(accessControlUrl));

		_tracer.endCall(_source);
	}

	/**
	 * Adds a dcterms:title property to the requirementResource,  if the title is not null
	 * @param title - the title value
	 */
	protected void addTitle(String title) {
		if (title != null) 
			requirementResource.addProperty(DCTerms.title, 
					oslcModel.createTypedLiteral(XMLUtil.escapeStringForXMLIgnoreQuotes(title), XMLLiteralType.theXMLLiteralType));
	}

	protected void addDescription(String description) {
		if (description != null)
			requirementResource.addProperty(DCTerms.description, 
					oslcModel.createTypedLiteral(XMLUtil.escapeStringForXMLIgnoreQuotes(description), XMLLiteralType.theXMLLiteralType));
	}

	/**
	 * External links are published under their well-known type and also registered with the writer
	 * as labelled links when a title is bound. Internal links use the well-known type when one is
	 * bound and otherwise the raw link type, needing both link type and target.
	 */
	protected void addLinks(RestParams context)
	{
		String _source = Tracer.getSource(this, "addLinks"); //$NON-NLS-1$
		_tracer.call(_source, context);

		String requirementUrl = convertViewURIToMaterializedViewURI(resourceUrl).toString();

		_tracer.debug("Querying for all links with labels", requirementUrl); //$NON-NLS-1$
		QueryResults test = OSLCUtil.queryForAllLinksWithLabels(requirementUrl, context);
		for (Result result : test.getResults()) {
			if (!isInternalLink(result)){
				Binding bindingByName = result.getBindingByName("linkTarget"); //$NON-NLS-1$
				Binding wellKnownUri = result.getBindingByName("wellKnownLinkTypeUri"); //$NON-NLS-1$
				Binding title = result.getBindingByName("title"); 			 //$NON-NLS-1$
				String uri = bindingByName.getUri();
				String wellKnown = wellKnownUri.getUri();
				String label = null;
				if ((uri != null) && (wellKnown != null)) {
					if (title != null) {
						label = title.getLiteral().getContent();
						writer.addLinkWithLabel(wellKnown, uri, label);
					}
					requirementResource.addProperty(oslcModel.createProperty(wellKnown), oslcModel.createResource(uri));
				}
			} else {
				Binding target = result.getBindingByName("linkTarget"); //$NON-NLS-1$
				Binding predicate = result.getBindingByName("linkType"); //$NON-NLS-1$
				Binding wellKnownUri = result.getBindingByName("wellKnownLinkTypeUri"); //$NON-NLS-1$
				if ((wellKnownUri != null) && (wellKnownUri.getUri() != null)){
					requirementResource.addProperty(oslcModel.createProperty(wellKnownUri.getUri()), oslcModel.createResource(target.getUri()));
				}else {
					if ((predicate != null) && (target != null)) {
						requirementResource.addProperty(oslcModel.createProperty(predicate.getUri()), oslcModel.createResource(target.getUri()));
					}
				}
			}
		}

		_tracer.endCall(_source);
	}

	/**
	 * Callers use this to add the same version header to view responses.
	 */
	protected void setOSLCHeader(Map<String, String> postViewHeaders) {
		postViewHeaders.put("OSLC-Core-Version", "2.0"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Selects distinct artifacts whose rm:module is the given resource and whose node type is
	 * Artifact; the OPTIONAL book-order pattern binds a variable that is not selected. resourceUri
	 * is placed verbatim between angle brackets, so it must be an absolute URI.
	 */
	private String getModuleArtifactsQuery(String resourceUri, String projectUri) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("PREFIX dcterms:<http://purl.org/dc/terms/>\n"); //$NON-NLS-1$
		stringBuilder.append("PREFIX jfs:<http://galbenia.net/xmlns/foundation/1.0/>\n"); //$NON-NLS-1$
		stringBuilder.append("PREFIX oslc:<http://open-services.net/ns/core#>\n"); //$NON-NLS-1$
		stringBuilder.append("PREFIX oslc_rm:<http://open-services.net/ns/rm#>\n"); //$NON-NLS-1$
		stringBuilder.append("PREFIX owl:<http://www.w3.org/2002/07/owl#>\n"); //$NON-NLS-1$
		stringBuilder.append("PREFIX rdf:<http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n"); //$NON-NLS-1$
		stringBuilder.append("PREFIX rdfs:<http://www.w3.org/2000/01/rdf-schema#>\n"); //$NON-NLS-1$
		stringBuilder.append("PREFIX rm:<http://www.ibm.com/xmlns/rdm/rdf/>\n"); //$NON-NLS-1$
		stringBuilder.append("PREFIX rmTypes:<http://www.ibm.com/xmlns/rdm/types/>\n"); //$NON-NLS-1$
		stringBuilder.append("PREFIX rmattruris:<http://www.ibm.com/xmlns/rdm/attributeuris/>\n"); //$NON-NLS-1$
		stringBuilder.append("PREFIX rql:<http://www.ibm.com/xmlns/rdm/rql/>\n"); //$NON-NLS-1$
		stringBuilder.append("PREFIX rrmCollection:<http://galbenia.net/xmlns/alm/rm/Collection/v1.0/>\n"); //$NON-NLS-1$
		stringBuilder.append("PREFIX rrmNav:<http://com.ibm.rdm/navigation#>\n"); //$NON-NLS-1$
		stringBuilder.append("PREFIX rrmViewdata:<http://com.ibm.rdm/viewdata#>\n"); //$NON-NLS-1$
		stringBuilder.append("PREFIX rs:<http://www.w3.org/2001/sw/DataAccess/tests/result-set#>\n"); //$NON-NLS-1$
		stringBuilder.append("PREFIX rt:<https://localhost:9444/rdm/types/>\n"); //$NON-NLS-1$
		stringBuilder.append("PREFIX xsd:<http://www.w3.org/2001/XMLSchema#>\n"); //$NON-NLS-1$
		stringBuilder.append("SELECT DISTINCT ?resUri \n"); //$NON-NLS-1$
		stringBuilder.append("WHERE { \n");   //$NON-NLS-1$
		stringBuilder.append("  ?resUri rm:module <" + resourceUri + "> . \n");   //$NON-NLS-1$//$NON-NLS-2$
		stringBuilder.append("  ?resUri rm:nodeType <http://www.ibm.com/xmlns/rdm/rdf/Artifact> . \n");   //$NON-NLS-1$
		stringBuilder.append("  OPTIONAL { ?resUri rm:bookOrder ?R1_v8 . }\n");   //$NON-NLS-1$
		stringBuilder.append("} \n"); //$NON-NLS-1$

		return stringBuilder.toString();
	}

	/**
	 * Selects each rrmCollection artifact of the resource typed rm:Artifact, with optional type
	 * and format; callers read only resUri.
	 */
	private String getCollectionArtifactsQuery(String resourceUri, String projectUri) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("PREFIX dcterms:<http://purl.org/dc/terms/>\n"); //$NON-NLS-1$
		stringBuilder.append("PREFIX rdf:<http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n");  //$NON-NLS-1$
		stringBuilder.append("PREFIX rm:<http://www.ibm.com/xmlns/rdm/rdf/>\n");  //$NON-NLS-1$
		stringBuilder.append("PREFIX rrmCollection:<http://galbenia.net/xmlns/alm/rm/Collection/v1.0/>\n"); //$NON-NLS-1$
		stringBuilder.append("PREFIX rmTypes:<http://www.ibm.com/xmlns/rdm/types/>\n"); //$NON-NLS-1$
		stringBuilder.append("SELECT ?resUri ?format \n"); //$NON-NLS-1$
		stringBuilder.append("WHERE { \n");  //$NON-NLS-1$
		stringBuilder.append("  <" + resourceUri + "> rrmCollection:artifact ?resUri . \n");  //$NON-NLS-1$//$NON-NLS-2$
		stringBuilder.append(" ?resUri rdf:type rm:Artifact . \n"); //$NON-NLS-1$
		stringBuilder.append(" OPTIONAL { ?resUri rm:ofType ?type } . \n"); //$NON-NLS-1$
		stringBuilder.append(" OPTIONAL { ?resUri rmTypes:ArtifactFormat ?format } .\n"); //$NON-NLS-1$
		stringBuilder.append("} \n");   //$NON-NLS-1$
		return stringBuilder.toString();

	}

	/**
	 * A stored requirement carrying rm module is a binding inside a module rather than a
	 * standalone artifact.
	 */
	private boolean isModuleBinding(RestParams context) {
		Resource existingResource = getInternalRequirement(context);
		return existingResource.hasProperty(RRMModules.module);
	}

	/**
	 * Copies bound artifact, children and, when the stored binding has a value for it, the heading
	 * flag onto the submitted binding, so an OSLC PUT cannot change them; the result is the
	 * LogicalSingleBinding view of the binding model.
	 */
	private Model transferExistingBindingSpecificPropertiesTo(com.ibm.rdm.fronting.server.common.modules.Binding submittedBinding, RestParams context) 
	{
		String _source = Tracer.getSource(this, "transferExistingBindingSpecificPropertiesTo");
		_tracer.call(_source, submittedBinding, context);

		Resource existingResource = getInternalRequirement(context);

		com.ibm.rdm.fronting.server.common.modules.Binding existingBinding = 
				com.ibm.rdm.fronting.server.common.modules.Binding.fromModel(existingResource.getModel(), resourceUrl);

		submittedBinding.setBoundArtifact(existingBinding.getBoundArtifact());
		Boolean isHeading = existingBinding.isHeading();

		if (isHeading != null) { 
			boolean existingIsHeading = existingBinding.isHeading();
			submittedBinding.setHeading(existingIsHeading);
		}
		submittedBinding.setChildren(existingBinding.getChildren());

		try {
			return submittedBinding.getModel(com.ibm.rdm.fronting.server.common.modules.Binding.BindingModelView.LogicalSingleBinding);
		} finally {
			_tracer.endCall(_source);
		}
	}

	private void waitForIndexing() 
	{
		String _source = Tracer.getSource(this, "waitForIndexing"); //$NON-NLS-1$
		_tracer.call(_source);

		// Uses the shared indexing helper service; the wait itself is done there.
		IIndexingHelper indexingHelper = (IIndexingHelper) Activator.getInstance().getService(IIndexingHelper.class);
		indexingHelper.waitForIndexing();

		_tracer.endCall(_source);
	}

	/**
	 * @param newResource - the OSLC requirement resource to which the well-known properties are added
	 * @param listProperties - the statements of the internal requirement resource
	 */
	private void addProperties(Resource newResource, StmtIterator listProperties) 
	{
		String _source = Tracer.getSource(this, "addProperties"); //$NON-NLS-1$
		_tracer.call(_source, newResource, listProperties);

		// Statements are copied to a list first, so adding to newResource in the loop cannot
		// disturb the iterator even if both share a model.
		List<Statement> lp = listProperties.toList();
		for (Statement next : lp) {
			RDFNode object = next.getObject();
			handleProcessProperties(next, newResource);

			if (object.isAnon() && next.getPredicate().equals(RRMType.hasAttrVal)) {
				Statement typeDef = object.asResource().getProperty(RRMType.hasAttrDef);
				String typeURL = typeDef.getResource().getURI();
				Resource attrDefResource = typeSystem.getTypeResource(typeURL);
				if ((attrDefResource == null) || (typeSystem.getWellKnownAttributeDefinition(typeURL) == null)) {
					continue;
				}
				Statement sameAsStmt = attrDefResource.getRequiredProperty(OWL.sameAs);
				Resource wellKnownProperty = sameAsStmt.getResource();
				String localName = wellKnownProperty.getLocalName();
				RDFNode valueObject2 = object.asResource().getProperty(RDF.value).getObject();
				
				String value = null;
				// Well-known attributes map by local name: title and description go through
				// addTitle/addDescription as XML literals, created/modified as xsd:dateTime from
				// the value's string, contributor and creator as resources, identifier as
				// xsd:string, ArtifactFormat into the artifactFormat field.
				if (localName.equals(DCTerms.title.getLocalName())) {
					value = (String)valueObject2.asLiteral().getValue();
					addTitle(value);
				} else if (localName.equals(DCTerms.description.getLocalName())) {
					value = (String)valueObject2.asLiteral().getValue();
					addDescription(value);
				} else if (localName.equals(DCTerms.created.getLocalName())) {
					value = valueObject2.asLiteral().getValue().toString();  
					newResource.addProperty(DCTerms.created, value, XSDDatatype.XSDdateTime);
				} else if (localName.equals(DCTerms.modified.getLocalName())) {
					// modified may already have been set from the bound artifact, and only the
					// first contributor is kept.
					if (newResource.hasProperty(DCTerms.modified))
						continue;
					value = valueObject2.asLiteral().getValue().toString();  
					newResource.addProperty(DCTerms.modified, value, XSDDatatype.XSDdateTime);
				} else if (localName.equals(DCTerms.contributor.getLocalName())) {
					if (newResource.hasProperty(DCTerms.contributor))
						continue;					
					value = valueObject2.asResource().getURI();  
					newResource.addProperty(DCTerms.contributor, oslcModel.createResource(value));
				} else if (localName.equals(DCTerms.creator.getLocalName())) {
					value = valueObject2.asResource().getURI();  
					newResource.addProperty(DCTerms.creator, oslcModel.createResource(value));
				} else if (localName.equals(DCTerms.identifier.getLocalName())) {
					value = valueObject2.asLiteral().getValue().toString();  
					newResource.addProperty(DCTerms.identifier, value, XSDDatatype.XSDstring);
				} else if (localName.equals("ArtifactFormat")) { //$NON-NLS-1$
					artifactFormat = valueObject2.asResource().getURI();
				}

			}
		}

		_tracer.endCall(_source);
	}

	private void addFolder(RestParams context) 
	{
		String _source = Tracer.getSource(this, "addFolder"); //$NON-NLS-1$
		_tracer.call(_source, context);

		String parentFolder = null;

		// A public bookmark's parent folder takes precedence; any failure to read it is swallowed
		// and the stored parent folder is used instead. With neither, no parent property is
		// written.
		BookmarkParams params = (BookmarkParams) context.init(new BookmarkParams());
		params.setContentType(HttpContentTypes.RdfXml.getMimeType());
		params.setScope(Scope.PUBLIC);
		params.setResourceURL(resourceUrl);
		params.setIfMatches(null);
		Bookmark existingBookMark = null;
		try {
			existingBookMark = (Bookmark) ((IBookmarkService) Activator.getInstance().getService(IBookmarkService.class)).getBookmark(params).getAdapter(Bookmark.class);
		} catch (Exception ex) {
			// no bookmark; fall back to the internal parent folder
		}
		if (existingBookMark != null) {
			parentFolder = existingBookMark.getParentFolder();
		}
		if (parentFolder == null) {
			parentFolder = internalParentFolder;
		}
		if (parentFolder != null) {
			requirementResource.addProperty(OSLCModel.rmParentProperty, oslcModel.createResource(parentFolder));
		}

		_tracer.endCall(_source);
	}

	private void handleCollection(RestParams context)
	{
		String _source = Tracer.getSource(this, "handleCollection"); //$NON-NLS-1$
		_tracer.call(_source, context);

		String queryString = getCollectionArtifactsQuery(resourceUrl, typeSystem.getProjectUrl());
		_tracer.debug("Querying for collection artifacts", queryString); //$NON-NLS-1$

		// The project is passed as a context query parameter only when the type system knows one.
		HashMap<String, String[]> params = null;
		if (typeSystem.getProjectUrl() != null) {
			params = new HashMap<String, String[]>();
			params.put("context", new String[]{ typeSystem.getProjectUrl() }); //$NON-NLS-1$
		}

		QueryParams qp = (QueryParams) context.init(new QueryParams());
		QueryResults queryResults = QueryServiceUtil.querySparql(queryString, context, qp, params, true, true);

		List<Result> results = queryResults.getResults();

		//Check resources which have been deleted without breaking the link from a collection
		ArrayList<String> fromQuery = new ArrayList<String>();

		if ((results != null) && !results.isEmpty()) {
			for (Result result : results) {
				Binding binding = result.getBindingByName("resUri"); //$NON-NLS-1$
				if (binding != null) {
					String resUri = binding.getUri();

					requirementResource.addProperty(OSLCModel.uses, oslcModel.createResource(resUri));
					fromQuery.add(resUri);
				}
			}
		}

		_tracer.debug("Get collection artifacts from resource"); //$NON-NLS-1$
		ArrayList<String> fromResource = new ArrayList<String>();
		IConfig config = ((IConfig)Activator.getInstance().getService(IConfig.class));
		String frontingServerUrl = config.getRDMFrontSideURL();

		Resource sourceResource = getInternalRequirement(context);
		// Stored members on another server are published directly. Local ones the query did not
		// return are HEAD-checked in bulk: a successful check adds nothing, GoneException drops
		// the member, and any other failure still publishes it. Example: query A,B; stored A,B,C,X
		// with X remote gives X direct, C checked.
		StmtIterator listProperties = sourceResource.listProperties(RRMCollection.artifact);
		while (listProperties.hasNext()) {
			Statement next = listProperties.next();
			RDFNode object = next.getObject();

			String targetURI = object.asResource().getURI();
			if (targetURI == null) {
				continue;
			}

			if (targetURI.startsWith(frontingServerUrl)) {
				fromResource.add(targetURI);
				continue;
			}
			requirementResource.addProperty(OSLCModel.uses, oslcModel.createResource(targetURI));
		}

		fromResource.removeAll(fromQuery);
		_tracer.debug("Check requirements with HEAD");  //$NON-NLS-1$
		if (fromResource.size() > 0) {
			List<IServiceRequest> headRequests = Lists.newArrayListWithExpectedSize(fromResource.size());
			for (String url : fromResource) {
				StorageParams sp = (StorageParams) context.init(new StorageParams());
				headRequests.add((IStorageService.CHECK.create(sp.setURI(url))));
			}
			List<IServiceExchange> headExchanges = CoreServices.bulk(context, headRequests);
			for (IServiceExchange se : headExchanges) {
				try {
					se.getResponse(); // gone (410) resources are skipped
				} catch (GoneException ex) {
				} catch (Exception ex1) {
					String requestURI = ((StorageParams) se.getRequest().getParameters()).getURI();
					if (requestURI != null) {
						requirementResource.addProperty(OSLCModel.uses, oslcModel.createResource(requestURI));
					}
				}
			}
		}

		_tracer.endCall(_source);
	}

	private void handleModule(RestParams context)
	{
		String _source = Tracer.getSource(this, "handleModule"); //$NON-NLS-1$
		_tracer.call(_source, context);

		// Module members come solely from the rm:module query; stored statements are not
		// consulted.
		String queryString = getModuleArtifactsQuery(resourceUrl, typeSystem.getProjectUrl());

		_tracer.debug("Querying for module artifacts", queryString); //$NON-NLS-1$
		QueryParams params = (QueryParams) context.init(new QueryParams());
		QueryResults queryResults = QueryServiceUtil.querySparql(queryString, context, params, null, true, true);

		List<Result> results = queryResults.getResults();

		if ((results != null) && !results.isEmpty()) {
			for (Result result : results) {
				Binding binding = result.getBindingByName("resUri"); //$NON-NLS-1$
				if (binding != null) {
					String resUri = binding.getUri();
					requirementResource.addProperty(OSLCModel.uses, oslcModel.createResource(resUri));
				}
			}
		}
		_tracer.endCall(_source);
	}

	private void handleView(String resourceURI, String resourceOwningProjectURI, RestParams context) 
	{
		String _source = Tracer.getSource(this, "handleView"); //$NON-NLS-1$
		_tracer.call(_source, resourceURI, resourceOwningProjectURI, context);

		// The view description is merged into a fresh RRM model, and the model's own prefixes are
		// restored after the union.
		Model viewModel = RRMModel.initialiseRRMModel();
		Map<String, String> nsPrefixMap = viewModel.getNsPrefixMap();

		CompactParams compactParams = new CompactParams();
		context.copy(compactParams);
		viewModel = viewModel.union(DataLoader.describeResource(compactParams, resourceURI, null));
		viewModel.setNsPrefixes(nsPrefixMap);

		View view = View.create(viewModel);

		// Each object URL in the executed view structure becomes an oslc uses member.
		MaterializedViewExecutor exec = new MaterializedViewExecutor(resourceURI, context);
		ViewQueryResults results = exec.executeToRetrieveStructure();

		Iterator<ViewQuerySolution> viewQueryIterator = results.iterator();
		while (viewQueryIterator.hasNext()) {
			ViewQuerySolution currentSolution = viewQueryIterator.next();
			String objectUrl= currentSolution.getObjectUrl();
			requirementResource.addProperty(OSLCModel.uses, oslcModel.createResource(objectUrl));
		}
		String title = view.getTitle();
		// A view with a title is renamed through prepTitle, which may return null; addTitle then
		// adds nothing.
		if (title != null) { 
		   title = prepTitle(view, context);
		}
		addTitle(title);
		addDescription(view.getDescription());
		_tracer.endCall(_source);
	}

	/**
	 * Builds the materialized-view title from the view and its scoping module's title; an empty
	 * scope artifact URL gives null.
	 */
	private String prepTitle(View view, RestParams context)
	{
		String _source = Tracer.getSource(this, "prepTitle"); //$NON-NLS-1$
		_tracer.call(_source, view, context);
		String title = null;
		String artifactUrl = view.getScopeArtifactInstance();
		if (!artifactUrl.isEmpty()) {
			String moduleTitle = (String) getModuleTitle(artifactUrl, context);
			title = ModuleMaterializedViewSummaryDataLoader.buildMaterializedViewTitle(view, moduleTitle);
		}
		_tracer.endCall(_source);
		return title;
	}

	/**
	 * Reads the module through the artifact service and returns the value of the first attribute
	 * whose definition has owl:sameAs with local name title; null when none.
	 */
	private String getModuleTitle(String moduleUrl, RestParams context) {
		ArtifactParams aparams = (ArtifactParams) context.init(new ArtifactParams());
		aparams.setContentType(HttpContentTypes.RdfXml.getMimeType());
		aparams.setURI(moduleUrl);
		IServiceResponse response = IArtifactService.READ.create(aparams).execute();
		ServiceResponse r = (ServiceResponse) response;
		Model moduleModel = r.getAdapter(Model.class);
		ModuleParser mp = new ModuleParser();
		Module module = mp.fromModel(moduleModel, moduleUrl);

		for (Attribute attr : module.getAttrValList()) {
			Resource attrDefResource = typeSystem.getTypeResource(attr.getAttrDef());
			if ((attrDefResource == null) || !attrDefResource.hasProperty(OWL.sameAs)) {
				continue;
			}
			Statement sameAsStmt = attrDefResource.getRequiredProperty(OWL.sameAs);
			Resource wellKnownProperty = sameAsStmt.getResource();
			String localName = wellKnownProperty.getLocalName();
			attr.getAttrValue();
			if (localName.equals(DCTerms.title.getLocalName())) {		
				String title = attr.getAttrValue();
				return title;
			}
		}
		return null;
	}

	public View getResourceAsViewIfView(RestParams params)
	{
		String _source = Tracer.getSource(this, "getResourceAsViewIfView"); //$NON-NLS-1$
		_tracer.call(_source, params);

		try {
			// Only URLs under the views service can be views; the stored resource must also carry
			// an rdf:type equal to the RRS30 namespace plus "View".
			if (!resourceUrl.startsWith(RRCConstants.Service.Views.getServiceURI().getFrontingServiceUrl())) {
				return null;
			}

			Resource viewRes = getInternalRequirement(params);
			for (StmtIterator listProperties = viewRes.listProperties(RDF.type); (listProperties != null) && listProperties.hasNext(); ) {
				Statement currentStatement = listProperties.next();
				Resource currentTypeResource = (Resource) currentStatement.getResource();
				if (currentTypeResource.getURI().equals(XmlNamespaces.RRS30.getURL() + "View")) { //$NON-NLS-1$
					View view = new GridView(viewRes.getModel(), viewRes);
					return view;
				}
			}
			return null;
		} finally {
			_tracer.endCall(_source);
		}
	}

	/**
	 * String.replace substitutes every occurrence of the substring in the path, e.g.
	 * /rm/materializedviews/7 becomes /rm/views/7; paths without it come back unchanged.
	 */
	public static URIUtil.ParsedURI convertMaterializedViewURIToViewURI(String originalURI) 
			{
		URIUtil.ParsedURI parsedURI = URIUtil.parse(originalURI);
		URIUtil.ParsedURI newParsedURI = null;

		IPath originalPath = parsedURI.toPath();
		String newPath = originalPath.toString().replace("/materializedviews", "/views"); //$NON-NLS-1$//$NON-NLS-2$
		newParsedURI = parsedURI.setPath(newPath);

		return newParsedURI;
			}

	/**
	 * Inverse mapping, e.g. /rm/views/7 becomes /rm/materializedviews/7; every occurrence of
	 * /views in the path is replaced.
	 */
	public static URIUtil.ParsedURI convertViewURIToMaterializedViewURI(String originalURI) {
		URIUtil.ParsedURI parsedURI = URIUtil.parse(originalURI);
		URIUtil.ParsedURI newParsedURI = null;

		IPath originalPath = parsedURI.toPath();
		String newPath = originalPath.toString().replace("/views", "/materializedviews"); //$NON-NLS-1$ //$NON-NLS-2$
		newParsedURI = parsedURI.setPath(newPath);

		return newParsedURI;
	}

	/**
	 * Plain substring test on the parsed path.
	 */
	public static boolean isMaterializedViewURI(String uri) {
		URIUtil.ParsedURI parsedURI = URIUtil.parse(uri);
		return parsedURI.toPath().toString().contains("/materializedviews"); //$NON-NLS-1$
	}

	/**
	 * Removes user-defined properties from the stored model, then re-adds submitted custom
	 * attributes onto retrievedResource: types-namespace predicates, or aliases mapped through
	 * owl:sameAs to a generic definition, excluding system and well-known definitions. Dublin Core
	 * and unmapped foreign predicates are skipped. Returns the same resource it was given.
	 */
	protected Resource updateUserDefinedProperties(Resource retrievedResource) {

		String _source = Tracer.getSource(this, "updateUserDefinedProperties"); //$NON-NLS-1$
		_tracer.call(_source, retrievedResource);

		//Clean up the internal requirement for user defined properties
		internalRequirementModel = RequirementCommandHelper.removeUserPropertiesInModel(internalRequirementModel, resourceUrl, typeSystem);

		String typesNs = getTypesServiceUrl();
		StmtIterator listProperties = requirementResource.listProperties();
		while (listProperties.hasNext()) {
			Statement statement = listProperties.next();

			String namespace = statement.getPredicate().getNameSpace();
			if (namespace == null || namespace.equals("http://purl.org/dc/terms/")) { //$NON-NLS-1$ 
				continue;
			}

			Property typeUri = statement.getPredicate();
			if (!namespace.equals(typesNs)) {// Non-Public namespace
				// check if this is a custom attribute or custom link that was subsequently converted to a "sameAs"
				// attribute
				String genericTypeDefinition = typeSystem.findGenericTypeDefinitionBySameAs(statement.getPredicate().toString(), null);
				if(genericTypeDefinition == null) {
					continue;
				}
				// Must NOT be a system attribute, OSLC attribute or a link type
				if (!typeSystem.isSystemAttribute(genericTypeDefinition) &&
						(typeSystem.getWellKnownAttributeDefinition(genericTypeDefinition) == null) &&
						(typeSystem.getOSLCLinkType(genericTypeDefinition) == null) &&
						(typeSystem.getWellKnownLinkType(genericTypeDefinition) == null)) {
					// genericTypeDefinition appears to be a custom attribute, thus extract the namespace of the generic attribute
					// definition so that we can detect it further below and treat it as any other custom attribute
					namespace = genericTypeDefinition.substring(0, genericTypeDefinition.lastIndexOf("/") + 1); //$NON-NLS-1$
					typeUri = internalRequirementModel.createProperty(genericTypeDefinition);
				}
			}

			if (namespace != null) {
				if (namespace.equals(typesNs)) {
					if (!typeSystem.isSystemAttribute(typeUri.getURI())
							&&  (typeSystem.getWellKnownAttributeDefinition(typeUri.getURI()) == null)) {
						Resource hasAttrDefResource = internalRequirementModel.createResource();
						retrievedResource.addProperty(RRMRequirements.hasAttrVal, hasAttrDefResource);
						hasAttrDefResource.addProperty(RRMRequirements.hasAttrDef, typeUri);
						hasAttrDefResource.addProperty(RDF.value, statement.getObject());
					}
				}
			}
		}

		_tracer.endCall(_source);
		return retrievedResource;
	}

	public boolean hasValidIncommingOSLCLinks(RestParams context) {

		String _source = Tracer.getSource(this, "hasValidIncommingOSLCLinks"); //$NON-NLS-1$
		_tracer.call(_source, context);

		boolean hasValidLinks = true;

		_tracer.debug("Using derived links rest service to get unsupported link types if opt in", owningContext); //$NON-NLS-1$
		// With no opted-out link types every submission is valid; otherwise the first link in
		// oslcModel whose type sameAs is in the list makes the result false.
		List<String> linksToAvoid = DerivedLinksRestService.getUnsupportedLinkTypesIfOpt_In(owningContext);
		if (linksToAvoid.size() > 0) {

			_tracer.debug(String.format("Processing %d unsupported link types", linksToAvoid.size())); //$NON-NLS-1$

			String convertedUri = convertViewURIToMaterializedViewURI(resourceUrl).toString();
			RestParams internalContext = (RestParams) context.copy(new RestParams());
			if (internalContext.getProjectContext() == null) {
				internalContext.setProjectContext(OSLCUtil.ensureRequirementProjectContextIsPresentInRequestHeaders(convertedUri, context));
			}
			LinkTypeCollection linkTypes = OSLCUtil.getAllLinkTypes(typeSystem);
			List<LinkValue> linksOnModel = OSLCUtil.getLinksOnModel(linkTypes, convertedUri, oslcModel);

			for (LinkValue modelLink : linksOnModel) {

				if (linksToAvoid.contains(modelLink.getLinkTypeSameAs())) {
					hasValidLinks = false;
					break;
				}
			}
		}
		_tracer.endCall(_source);
		return hasValidLinks;
	}

	public void handleOSLCUpdatesToLinks(RestParams context) 
	{
		String _source = Tracer.getSource(this, "handleOSLCUpdatesToLinks"); //$NON-NLS-1$
		_tracer.call(_source, context);
		// Diffs links in the submitted model against links stored on the resource: model links not
		// stored are created unless their type is opted out, and stored links absent from the
		// model are deleted. Example: model {A,B}, stored {B,C} creates A and deletes C.
		String convertedUri = convertViewURIToMaterializedViewURI(resourceUrl).toString();
		RestParams internalContext = (RestParams) context.copy(new RestParams());
		if (internalContext.getProjectContext() == null) {
			internalContext.setProjectContext(OSLCUtil.ensureRequirementProjectContextIsPresentInRequestHeaders(convertedUri, context));
		}
		List<LinkValue> linksForCreation = new ArrayList<LinkValue>();
		LinkTypeCollection linkTypes = OSLCUtil.getAllLinkTypes(typeSystem);
		List<ClientLink> linksOnResource = OSLCUtil.getSourceLinksOnResource(internalContext, convertedUri);
		List<LinkValue> linksOnModel = OSLCUtil.getLinksOnModel(linkTypes, convertedUri, oslcModel);
		List<String> linksToAvoid = DerivedLinksRestService.getUnsupportedLinkTypesIfOpt_In(owningContext);
		for (LinkValue modelLink : linksOnModel) {
			if (modelLink.getLinkTypeSameAs() != null && linksToAvoid.contains(modelLink.getLinkTypeSameAs()))
			{
				continue; // skip unsupported link types
			}
			if (!containsLink(linksOnResource, modelLink)) {
				linksForCreation.add(modelLink);
			}
		}
		// Only the planned creations are validated; if validation fails nothing is created or
		// deleted and 403 is thrown.
		if (OSLCUtil.validateLinkChanges(internalContext, linkTypes, linksForCreation)) {
			for (LinkValue link : linksForCreation) {
				OSLCUtil.createLink(convertedUri, link.getLinkTarget(), link.getLinkLabel(), link.getLinkTypeUrl(),
						context.getProjectContext(), context.getConfigurationUri());
			}
			for (ClientLink existingLink: linksOnResource) {
				if (!containsLink(linksOnModel, existingLink)) {
					OSLCUtil.deleteLink(internalContext, existingLink.getAbout());
				}
			}
		} else {
			throw RRSException.newMethodForbiddenException(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).Error_Invalid_Link_Request_Failed_To_Validate);
		}
		_tracer.endCall(_source);
	}

	/**
	 * Presence uses LinkValue.equals against a ClientLink; every element is compared.
	 */
	public boolean containsLink(List<ClientLink> existingLinks, LinkValue modelLink) {
		boolean isPresent = false;
		for (ClientLink existingLink: existingLinks) {
			if (modelLink.equals(existingLink)) {
				isPresent = true;
			}
		}
		return isPresent;
	}

	/**
	 * Same test in the other direction, used to find stored links to delete.
	 */
	public boolean containsLink(List<LinkValue> modelLinks, ClientLink existingLink) {
		boolean isPresent = false;
		for (LinkValue modelLink: modelLinks) {
			if (modelLink.equals(existingLink)) {
				isPresent = true;
			}
		}
		return isPresent;
	}

	protected Tracer getTracer() {
		return _tracer;
	}

}
