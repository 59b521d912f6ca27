/*
 * Copies fetched source artifacts into target containers and bindings, taking each source
 * resource's statements one at a time. Callers queue requests with addCopyRequest and then call
 * copy(). copy() resolves well-known attribute definition URIs from the project type system, has
 * the subclass fetch fill each request's CopiedData, then walks every source statement. Each
 * statement is renamed to an "orig" predicate, routed into Binding fields, added to the target
 * model, or dropped. The request list, the title URI and the two registries of attribute
 * definitions are instance state shared by these steps.
 */
package com.ibm.rdm.fronting.server.rrs.modules.internal.module.impl;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.fronting.server.common.jena.core.JFSFoundationVocabulary;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType.WellKnownAttributeDefinition;
import com.ibm.rdm.fronting.server.common.jena.core.RRMWrapperResource;
import com.ibm.rdm.fronting.server.common.log.PerfLog;
import com.ibm.rdm.fronting.server.common.modules.Binding;
import com.ibm.rdm.fronting.server.common.modules.Container;
import com.ibm.rdm.fronting.server.common.requirements.Attribute;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.rrs.modules.internal.module.IArtifactCopier;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * Provides basic copying functionality; subclasses supply the fetching
 * of the source artifacts.
 */
public abstract class ArtifactCopierBase implements IArtifactCopier {

	/**
	 * Prefix that getOriginalProperty puts before the capitalised local name, so "modified"
	 * becomes "origModified".
	 */
	private static final String ORIG_PREFIX = "orig";

	private static final Log perfLogger = PerfLog.getPerfLogger(ArtifactCopierBase.class);
	
	/**
	 * Statements with these predicates are written to the target under their orig-prefixed
	 * predicate instead of their own.
	 */
	private static final Set<Property> COPY_AS_ORIGINAL = new HashSet<Property>(Arrays.asList(
		DCTerms.identifier,
		DCTerms.modified,
		DCTerms.contributor,
		JFSFoundationVocabulary.etag)
	);

	/**
	 * Statements whose predicate, after any orig renaming, is in this set are dropped during the
	 * copy.
	 */
	private static final Set<Property> DO_NOT_COPY = new HashSet<Property>(Arrays.asList(
			RRMModules.composite,
			RRMModules.module,
			DCTerms.created,
			DCTerms.creator)
	);

	// Properties copied as originals are never copied under their own predicate.
	static {
		DO_NOT_COPY.addAll(COPY_AS_ORIGINAL);
	}

	protected InternalHttpExecutionContext context;

	protected IProjectTypeSystem projectTypes;

	/**
	 * Requests stay in this list after copy() returns, so each call to copy() processes every
	 * request added so far.
	 */
	private List<CopyRequest> copyRequests = new ArrayList<CopyRequest>();

	/**
	 * Set at the start of copy() and read by isTitle, so it is null until copy() has run with at
	 * least one request.
	 */
	private String titleAttributeDefinition;
	
	// URLs of the WKADs whose attribute values are not copied to the target resource or the binding's attribute values.
	private Set <String> attributeDefinitionsToBeIgnoredOnAttrValCopy = new HashSet <String>();
	
	// WKADs, keyed by URL, whose values are copied into the binding's original values (orig properties).
	private Map <String, WellKnownAttributeDefinition> attributeDefinitionsToBeCopiedAsOriginalValues = new Hashtable <String,WellKnownAttributeDefinition>();
	
	/**
	 * projectTypes supplies the URIs of the well-known attribute definitions, and context is kept
	 * for subclasses.
	 */
	protected ArtifactCopierBase(InternalHttpExecutionContext context, IProjectTypeSystem projectTypes) {
		super();
		this.context = context;
		this.projectTypes = projectTypes;
	}
	
	/**
	 * Adds a request to copy an artifact
	 * 
	 * @param sourceArtifact
	 * @param targetContainer
	 * @param targetBinding
	 */
	public void addCopyRequest(String sourceArtifact, Container targetContainer, Binding targetBinding) {
		// The new request has no CopiedData until the subclass's fetch sets it.
		CopyRequest copyRequest = new CopyRequest(sourceArtifact, targetContainer, targetBinding);
		copyRequests.add(copyRequest);
	}

	/**
	 *  Registers an attribute definition whose attribute_value triples are to be skipped on the copy of a resource.
	 *  
	 *  @param wellKnownAttrDefUrl
	 */
	protected void addWellKnownAttributeDefinitionToBeSkipped(String wellKnownAttrDefUrl) {
		attributeDefinitionsToBeIgnoredOnAttrValCopy.add(wellKnownAttrDefUrl);
	}

	/**
	 *  Registers an attribute definition whose attribute_value triples are to be copied as orig values on the copy of a resource.
	 *  
	 *  @param wellKnownAd
	 *  @param wellKnownAttrDefUrl
	 */
	protected void addWellKnownAttributeDefinitionToBeCopiedAsOriginal(WellKnownAttributeDefinition wellKnownAd, String wellKnownAttrDefUrl) {
		// Keyed by URL, so registering the same URL again replaces the earlier definition.
		attributeDefinitionsToBeCopiedAsOriginalValues.put(wellKnownAttrDefUrl, wellKnownAd);
	}
	
	/**
	 * Execute requests
	 * @throws Exception 
	 */
	public void copy() throws Exception {
		PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, "copyRequests");
		if (perfLog.isEnabled()) {
			perfLog.setExtraMsg(copyRequests.size());
		}
		// With no requests, timing ends and nothing is looked up in the type system or fetched.
		if (copyRequests.size() == 0) {
			perfLog.endTiming();
			return;
		}
		// Must be resolved before the per-request copy, because isTitle compares attribute
		// definitions against this URI.
		titleAttributeDefinition = projectTypes.getWellKnownAttributeDefinition(WellKnownAttributeDefinition.Title).getURI();
		
		// Repeated calls to copy() register the same URLs again, which the set and the map absorb
		// without duplicates.
		populateNonCopyAttributeDefinitions();
		
		perfLog.startTiming("stage3");		

		populateCopyAsOriginalAttributeDefinitions();
		perfLog.startTiming("stage4");	
		
		// fetch the artifacts we need to copy, this is done by subclasses
		fetch(copyRequests);
		
		perfLog.startTiming("doCopy");	
	
		// copy(CopyRequest) reads copiedData directly, so fetch must have set it, with a resource
		// and etag, on every request.
		copy(copyRequests);
		perfLog.endTiming();
	}

	private void copy(List<CopyRequest> copyRequests) throws Exception {
		for (CopyRequest copyRequest : copyRequests) {
			copy(copyRequest);
		}
	}
	
	/**
	 * Returns the boolean of the first hasServerGeneratedTitle statement, or false when there is
	 * none; that object must be a literal readable as a boolean.
	 */
	private boolean hasServerGeneratedTitle(List<Statement> stmts) {
		boolean returnValue = false;
		for (Statement stmt : stmts) {
			Property predicate = stmt.getPredicate();
			if (predicate.equals(RRMRequirements.hasServerGeneratedTitle)) {
				returnValue = stmt.getBoolean();
				break;
			}
		}
		return returnValue; 
	}
	
	private void copy(CopyRequest copyRequest) throws Exception {

		PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, "copyRequest");
		Container targetContainer = copyRequest.targetContainer;
		Binding targetBinding = copyRequest.targetBinding;
		CopiedData copiedData = copyRequest.copiedData;
		
		Resource sourceResource = copiedData.getResource();
		
		Model targetModel = null;
		Resource targetResource = null;

		// copyToModel is fixed at true, so the target resource is always looked up in the
		// container's model by the binding's URL.
		boolean copyToModel = true;
		if (copyToModel) {
			targetModel = targetContainer.getModel();
			targetResource = targetModel.getResource(targetBinding.getUrl());
		}
		// The fetched etag is recorded as the binding's original etag before any statement is
		// processed.
		targetBinding.setOriginalEtag(copyRequest.copiedData.getEtag());
		
		perfLog.startTiming("stage2");	

		// The statements are collected into a list so they can be scanned twice: once for the
		// server-generated-title flag and once to copy.
		List<Statement> stmts = getAllStatements(sourceResource);
		
		if (perfLog.isEnabled()) {
			perfLog.startTiming("stage3: stmts.size="+stmts.size());		
		}
		// Read before the loop because the title attr-val node may come before the flag statement
		// in the list.
		boolean hasServerGeneratedTitle = hasServerGeneratedTitle(stmts);
		for  (Statement stmt : stmts) {
			Property predicate = stmt.getPredicate();
			RDFNode object = stmt.getObject();
			// Renaming happens before shouldCopy, so a DCTerms.modified statement is checked and
			// copied as origModified rather than dropped by DO_NOT_COPY.
			if (shouldCopyAsOriginal(predicate)) {
				predicate = getOriginalProperty(targetModel, predicate);
			}
			if (shouldCopy(predicate)) {
				// Each attr-val node goes through three handlers. The Identifier definition, for
				// example, is in the skip set and in the orig map, so it does not become an
				// ordinary attribute; it sets the original identifier and the bound identifier.
				if (predicate.equals(RRMType.hasAttrVal)) {
					checkAndCopyAttrValNode(targetResource, targetBinding, stmt.getResource(), hasServerGeneratedTitle);
					checkAndCopyAttrValNodeAsOriginalTriple(targetResource, targetBinding, stmt.getResource());
					checkAndCopyIdentifierAttrValNodeAsBoundIdentifier(targetResource, targetBinding, stmt.getResource());
				} else if (predicate.equals(RRMType.ofType)) {
					// These predicates set fields on the binding instead of adding triples to the
					// target model.
					targetBinding.addOfType(object.asResource().getURI());
				} else if (predicate.equals(RRMWrapperResource.wrappedResourceMimeType)) {
					targetBinding.setWrappedResourceContentType(object.asLiteral().getString());
				} else if (predicate.equals(RRMWrapperResource.wrappedResourceRevisionURI)) {
					targetBinding.setWrappedResourceRevisionUrl(object.asResource().getURI());
				} else if (predicate.equals(RRMWrapperResource.wrappedResourceURI)) {
					targetBinding.setWrappedResourceUrl(object.asResource().getURI());
				} else if (predicate.equals(RRMRequirements.rrcContentType)) {
					targetBinding.setRrcContent(object.asLiteral().getString());
				} else { 			
					// Any other copyable predicate, including renamed orig ones, is added as a
					// plain triple on the target resource.
					if (targetModel != null) {
						targetModel.add(targetResource, predicate, object);
					}
				}
			}
		}
		perfLog.endTiming();
	}

	private boolean isTitle(Resource attrDef) {
		return attrDef.getURI().equals(titleAttributeDefinition);
	}

	// This method takes care of all those attribute value triples that are represented inline in the graph but just as ordinary attribute(s).
	private void checkAndCopyAttrValNode(Resource targetResource, Binding targetBinding, Resource attrValBlankNode, boolean hasServerGeneratedTitle) {
		RDFNode rdfValue = attrValBlankNode.getProperty(RDF.value).getObject();
		Resource attrDef = attrValBlankNode.getProperty(RRMType.hasAttrDef).getResource();
		
		if (shouldCopyAttributeValue(attrDef)) {
			if (targetResource != null) {
				// A new blank node is created in the target model rather than reusing the source
				// node.
				targetResource.addProperty(RRMType.hasAttrVal, targetResource.getModel().createResource()
							.addProperty(RDF.value, rdfValue)
							.addProperty(RRMType.hasAttrDef, attrDef));
			}
	
			if (rdfValue.isLiteral()) {
				// A title with a server-generated flag goes into the binding as "", while the
				// target model above still gets the real value. For example, a title "Req 12" with
				// the flag true gives a binding value of "".
				String val = (isTitle(attrDef) && hasServerGeneratedTitle ? "" : rdfValue.asLiteral().getString());
				targetBinding.addAttrVal(new Attribute(attrDef.getURI(), val, rdfValue.asLiteral().getDatatype()));
			} else { 
				// Non-literal values are stored by URI with the RESOURCE attribute type.
				targetBinding.addAttrVal(new Attribute(attrDef.getURI(), rdfValue.asResource().getURI(), Attribute.Type.RESOURCE));
			}
		}
	}

	// This method takes care of all those attribute value triples that are represented inline in the graph but when found
	// they have to be treated as orig triples e.g. orig:Contributor.
	
	private void checkAndCopyAttrValNodeAsOriginalTriple(Resource targetResource, Binding targetBinding, Resource attrValBlankNode) throws Exception {

		RDFNode rdfValue = attrValBlankNode.getProperty(RDF.value).getObject();
		Resource attrDef = attrValBlankNode.getProperty(RRMType.hasAttrDef).getResource();

		// Contributor is read as a resource URI, while ModifiedOn and Identifier are read as
		// literal strings.
		if(shouldCopyAttributeValueIntoOrigTriple(attrDef)) {
			WellKnownAttributeDefinition wellKnownAttrDef = attributeDefinitionsToBeCopiedAsOriginalValues.get(attrDef.getURI());
			switch (wellKnownAttrDef) {
				case Contributor :
					targetBinding.setOriginalContributor(rdfValue.asResource().getURI());
					break;
				case ModifiedOn :
					targetBinding.setOriginalModifiedOn(rdfValue.asLiteral().getString());
					break;	
				case Identifier :
					targetBinding.setOriginalIdentifier(rdfValue.asLiteral().getString());
					break;	
				default :
					// Reached when a URL was registered against any definition other than these
					// three through the protected registration method.
					throw new RuntimeException("The URL <" + attrDef.getURI() + "> was defined as a Well Known Attribute to be copied to an orig property, but a corresponding WellKnown Attribute Definition couls not be found (Expected : Identifier, ModifiedOn, Contributor)." );
			}
		}
	}

	/**
	 * Runs for every attr-val node, independent of the skip set, and acts only when the definition
	 * is registered as Identifier.
	 */
	private void checkAndCopyIdentifierAttrValNodeAsBoundIdentifier(Resource targetResource, Binding targetBinding, Resource attrValBlankNode) throws Exception {
		// This method only deals with an identifier and does not process any other attr_val's.
		RDFNode rdfValue = attrValBlankNode.getProperty(RDF.value).getObject();
		Resource attrDef = attrValBlankNode.getProperty(RRMType.hasAttrDef).getResource();
		WellKnownAttributeDefinition wellKnownAttrDef = attributeDefinitionsToBeCopiedAsOriginalValues.get(attrDef.getURI());
		if(WellKnownAttributeDefinition.Identifier == wellKnownAttrDef) {
			// The identifier literal must be readable as a long; it is then widened to a
			// BigInteger.
			targetBinding.setBoundIdentifier(BigInteger.valueOf(rdfValue.asLiteral().getLong()));
		}
	}
	
	/**
	 * Gathers every statement whose subject is the source resource, across all its predicates.
	 */
	private List<Statement> getAllStatements(Resource sourceResource) {

		List<Statement> stmts = new ArrayList<Statement>();
		StmtIterator it = sourceResource.listProperties();
		while (it.hasNext()) {
			stmts.add(it.next());
		}
		return stmts;
	}

	/**
	 * Splits the URI after its last "/", capitalises the first letter of the rest and inserts the
	 * prefix. For example, ".../terms/modified" gives idx after the slash, name "Modified", and
	 * the result ".../terms/origModified". A URI ending in "/" leaves an empty name, which fails
	 * at substring(0,1).
	 */
	protected Property getOriginalProperty(Model model, Property property) {
		String uri = property.getURI();
		
		int idx = uri.lastIndexOf("/") + 1;
		String name = uri.substring(idx);
		name = name.substring(0,1).toUpperCase() + name.substring(1); 
		String originalUri = uri.substring(0, idx) + ORIG_PREFIX + name;
		
		// The property is obtained through the target model given by the caller.
		return model.getProperty(originalUri);
	}
	
	/**
	 * Implementations must give every request a CopiedData holding the source resource and its
	 * etag.
	 */
	protected abstract void fetch(List<CopyRequest> copyRequests) throws Exception;

	protected boolean shouldCopyAsOriginal(Property predicate) {
		return COPY_AS_ORIGINAL.contains(predicate);
	}

	protected boolean shouldCopy(Property predicate) {
		return !(DO_NOT_COPY.contains(predicate));
	}
	
	/**
	 * An attribute definition is copied unless its URI was registered as skipped.
	 */
	protected boolean shouldCopyAttributeValue(Resource attrDef) {
		return !(attributeDefinitionsToBeIgnoredOnAttrValCopy.contains(attrDef.getURI()));
	}
	
	protected boolean shouldCopyAttributeValueIntoOrigTriple(Resource attrDef) {		
		return attributeDefinitionsToBeCopiedAsOriginalValues.containsKey(attrDef.getURI());
	}
	
	/**
	 * These five well-known definitions are kept out of ordinary attribute copying, both on the
	 * target resource and in the binding's attribute values.
	 */
	private void populateNonCopyAttributeDefinitions() throws Exception {
		
		addWellKnownAttributeDefinitionToBeSkipped(projectTypes.getWellKnownAttributeDefinition(WellKnownAttributeDefinition.Identifier).getURI());
		addWellKnownAttributeDefinitionToBeSkipped(projectTypes.getWellKnownAttributeDefinition(WellKnownAttributeDefinition.CreatedOn).getURI());
		addWellKnownAttributeDefinitionToBeSkipped(projectTypes.getWellKnownAttributeDefinition(WellKnownAttributeDefinition.Creator).getURI());
		addWellKnownAttributeDefinitionToBeSkipped(projectTypes.getWellKnownAttributeDefinition(WellKnownAttributeDefinition.ModifiedOn).getURI());
		addWellKnownAttributeDefinitionToBeSkipped(projectTypes.getWellKnownAttributeDefinition(WellKnownAttributeDefinition.Contributor).getURI());
	}
	
	/**
	 * All three are also in the skip list, so their values reach the binding only as original
	 * values and, for Identifier, as the bound identifier.
	 */
	private void populateCopyAsOriginalAttributeDefinitions() throws Exception {
		
		addWellKnownAttributeDefinitionToBeCopiedAsOriginal(WellKnownAttributeDefinition.Identifier, projectTypes.getWellKnownAttributeDefinition(WellKnownAttributeDefinition.Identifier).getURI());
		addWellKnownAttributeDefinitionToBeCopiedAsOriginal(WellKnownAttributeDefinition.ModifiedOn, projectTypes.getWellKnownAttributeDefinition(WellKnownAttributeDefinition.ModifiedOn).getURI());
		addWellKnownAttributeDefinitionToBeCopiedAsOriginal(WellKnownAttributeDefinition.Contributor, projectTypes.getWellKnownAttributeDefinition(WellKnownAttributeDefinition.Contributor).getURI());
	}
	
	/**
	 * Pairs a source artifact with its target container and binding; copiedData stays null until
	 * fetch fills it.
	 */
	protected static class CopyRequest {

		private String sourceArtifact;
		private Container targetContainer;
		private Binding targetBinding;
		private CopiedData copiedData;
		
		public CopyRequest(String sourceArtifact, Container targetContainer, Binding targetBinding) {
			super();
			this.sourceArtifact = sourceArtifact;
			this.targetContainer = targetContainer;
			this.targetBinding = targetBinding;
		}

		public CopiedData getCopiedData() {
			return copiedData;
		}

		public void setCopiedData(CopiedData copiedData) {
			this.copiedData = copiedData;
		}

		public String getSourceArtifact() {
			return sourceArtifact;
		}

		public Binding getTargetBinding() {
			return targetBinding;
		}
		
	}
	
	/**
	 * Holder that fetch fills with the source resource to read statements from and its etag.
	 */
	protected static class CopiedData {

		private Resource resource;
		private String etag;
		public CopiedData() {
			super();
		}
		
		public void setResource(Resource resource) throws Exception {
			this.resource = resource;
		}
		public Resource getResource() throws Exception {
			return resource;
		}
		public String getEtag() {
			return etag;
		}
		public void setEtag(String etag) {
			this.etag = etag;
		}
	}
	
}
