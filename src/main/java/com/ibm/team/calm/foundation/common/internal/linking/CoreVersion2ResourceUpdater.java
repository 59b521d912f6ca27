/*
 * Reads an OSLC resource as an RDF model and turns its requested properties into a
 * ResourceContent: link targets, each with a label taken from the dc:title of a reified link
 * statement, and literal values as simple properties. It later writes updated links back into that
 * same model and serializes it, so loadExistingContent must run before storeContent, which refuses
 * to run without a model. While loading, the resource's service provider is fetched with an OSLC
 * 2.0 GET, and if it declares link discovery via a link index provider as true, addLink and
 * removeLink do nothing. A Configuration-Context header can be set before load.
 */
package com.ibm.team.calm.foundation.common.internal.linking;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.RSIterator;
import com.hp.hpl.jena.rdf.model.ReifiedStatement;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.shared.JenaException;
import com.ibm.team.calm.foundation.common.CustomNamespaceContext;
import com.ibm.team.calm.foundation.common.HttpHeaders;
import com.ibm.team.calm.foundation.common.IHttpClient;
import com.ibm.team.calm.foundation.common.UnsupportedVersionException;
import com.ibm.team.calm.foundation.common.internal.OSLCResource;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription.PropertyType;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription.ResourcePropertyDescription;
import com.ibm.team.calm.foundation.common.linking.ResourceUpdater;
import com.ibm.team.calm.foundation.common.oslc.DublinCoreIdentifiers;
import com.ibm.team.calm.foundation.common.oslc.OSLCCoreIdentifiers;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.osgi.util.NLS;

public class CoreVersion2ResourceUpdater extends ResourceUpdater {

	/**
	 * Local name of the boolean property read from the service provider document in
	 * getSupportStatement.
	 */
	private static final String SUPPORT_LINK_DISCOVERY_VIA_LINK_INDEX_PROVIDER = "supportLinkDiscoveryViaLinkIndexProvider";
	/**
	 * Model parsed by loadExistingContent and shared by label lookup, property creation and
	 * storeContent; null until a load succeeds.
	 */
	private Model fDocument; 	
	/**
	 * Built lazily from fDocument's prefix map on the first getNamespaceContext call and not
	 * rebuilt if a later load replaces fDocument.
	 */
	private CustomNamespaceContext fNamespaceContext;
	/**
	 * When non-null, load sends it as the Configuration-Context request header.
	 */
	private String fConfigurationManagementHeader = null;
	// Backlinks are assumed to be supported. This is set to false only if the service provider document of the loaded
	// resource contains the supportLinkDiscoveryViaLinkIndexProvider property and that property is set to "true".
	private boolean fBacklinksAreSupported = true;

	/**
	 * Only takes effect if called before load.
	 */
	public void setConfigurationManagementHeader(String configurationManagementHeader) {
		this.fConfigurationManagementHeader = configurationManagementHeader;
	}
	@Override
	public void load(String... propertyIds) throws TeamRepositoryException, UnsupportedVersionException {
		// With a header set, a one-entry map is passed to the inherited load overload.
		if (fConfigurationManagementHeader != null) {
			HashMap<String, String> extraHeaders = new HashMap<String, String>();
			extraHeaders.put("Configuration-Context", fConfigurationManagementHeader);
			load(extraHeaders, propertyIds);
		} else {
			// The cast makes the call resolve to the Map overload instead of the varargs-only
			// load.
			load((Map<String, String>) null, propertyIds);
		}
	}
	@Override
	public void addLink(String propertyId, String targetURL, String comment){
		// The flag is decided during loading; once link discovery goes through a link index
		// provider, requested additions are dropped silently.
		if (fBacklinksAreSupported) {
			super.addLink(propertyId, targetURL, comment);
		}
	}
	@Override
	public void removeLink(String propertyId, String targetURL){
		// Same rule as addLink: removals are ignored when backlinks are not supported.
		if (fBacklinksAreSupported) {
			super.removeLink(propertyId, targetURL);
		}
	}

    @Override  
    protected ResourceContent loadExistingContent(OSLCResource resource, Set<ResourcePropertyDescription> propertyDescriptions) throws TeamRepositoryException, UnsupportedVersionException {  
    	ResourceContent result = new ResourceContent(resource);  
    	try {	
    		// The resource URL is the parse base, so relative URIs in the content resolve against
    		// it; each load replaces the previous model.
    		fDocument = ModelFactory.createDefaultModel().read(resource.getContentStream(), resource.getURL());
    		Resource source = fDocument.getResource(resource.getURL());
    		// Runs before properties are read and may issue a network GET for the service provider
    		// document.
    		determineIfBacklinksAreSupported(propertyDescriptions, source);
    		for (ResourcePropertyDescription propertyDescription : propertyDescriptions) {  
    			ArrayList<LinkProperty> links = new ArrayList<LinkProperty>();
    			// The same Property object is used for both link and simple descriptions; only the
    			// description type decides how objects are read.
    			Property linkProp = fDocument.getProperty(propertyDescription.getProperty().getNamespaceURI(), propertyDescription.getProperty().getName());
    			if (propertyDescription.getType() == PropertyType.LINK) {  
    				NodeIterator targets = fDocument.listObjectsOfProperty(source, linkProp);
    				try {
    					while (targets.hasNext()) {
    						RDFNode cur = targets.next();
    						// Literal objects of a link property are skipped; only resource
    						// objects become links.
    						if (cur.isResource()) {
    							Resource curTarget = cur.asResource();
    							String curLabelText = getLinkLabel(source, linkProp, curTarget);
    							links.add(new LinkProperty(propertyDescription.getId(), curTarget.getURI(), curLabelText));
    						}
    					}
    				} finally {
    					targets.close();
    				}
    				// The list is stored even when empty, so every LINK description gets an entry
    				// in the result.
    				result.putLinkProperties(propertyDescription, links);
    			} else {  
    				NodeIterator targets = fDocument.listObjectsOfProperty(source, linkProp);
    				try {
    					while (targets.hasNext()) {
    						RDFNode cur = targets.next();
    						// Non-literal objects are skipped, and each literal value becomes its
    						// own putSimpleProperty call.
    						if (cur.isLiteral()) {
    							Literal literal = cur.asLiteral();
    							result.putSimpleProperty(propertyDescription, new SimpleProperty(propertyDescription.getId(), literal.getString()));
    						}
    					}
    				} finally {
    					targets.close();
    				}
    			}
    		}
    		return result;  
    	} catch (JenaException ex) {
    		String message = NLS.bind(Messages.getString("CoreBackLinkOperationV2_ERROR_PARSE"), resource.getURL(), ex.getMessage());
    		throw new TeamRepositoryException(message, ex);
    	}
    }
    
    private void determineIfBacklinksAreSupported(Set<ResourcePropertyDescription> propertyDescriptions, Resource source) {
    	// backlinks are disabled when the service provider declares link discovery via a link index provider
    	Statement supportLinkDiscoveryViaLinkIndexProviderStatement = getSupportStatement(source);
    	// Only a present statement with a true value disables backlinks; a missing statement or
    	// false keeps the default, and the flag is never set back to true on this instance.
    	if (supportLinkDiscoveryViaLinkIndexProviderStatement != null && supportLinkDiscoveryViaLinkIndexProviderStatement.getBoolean()) {
			fBacklinksAreSupported = false;
		}
	}
	/**
	 * Follows a chain: the oslc:serviceProvider URI of the source, the fetched provider model,
	 * then the property on the provider resource; any step that yields nothing gives null.
	 */
	private Statement getSupportStatement(Resource source) {
		String serviceProviderUri = getServiceProviderUri(source);
		if (serviceProviderUri != null) {
			Model serviceProviderModel = getServiceProviderModel(serviceProviderUri);
			if (serviceProviderModel != null) {
				Resource serviceProviderResource = serviceProviderModel.getResource(serviceProviderUri);
				Property supportLinkDiscoveryViaLinkIndexProviderProperty = serviceProviderModel.getProperty("http://galbenia.net/xmlns/prod/jazz/process/1.0/", SUPPORT_LINK_DISCOVERY_VIA_LINK_INDEX_PROVIDER);
				if (serviceProviderResource != null && supportLinkDiscoveryViaLinkIndexProviderProperty != null) {
					return serviceProviderResource.getProperty(supportLinkDiscoveryViaLinkIndexProviderProperty);
				}
			}
		}
		return null;
	}
	/**
	 * Returns null when the GET fails, when no response comes back, or when the response cannot be
	 * parsed as RDF.
	 */
	private Model getServiceProviderModel(String serviceProviderUri)  {
		Model serviceProviderModel = null;
		IHttpClient.IResponse response = null;
		try {
			response = perform20Get(serviceProviderUri);
		} catch (TeamRepositoryException e) {
			// the service provider could not be retrieved, so there is no model to check
			return null;
		}
		if (response != null) {
			try {
				// The provider URI is the parse base, so the resource looked up by that URI in
				// getSupportStatement matches the document's subject.
				serviceProviderModel = ModelFactory.createDefaultModel().read(response.getResponseStream(), serviceProviderUri);
			} catch (JenaException e) {
				// unparsable service provider document: treated as no model
			}
		}
		return serviceProviderModel;
	}
	/**
	 * Performs a GET on the given URI with the OSLC-Core-Version 2.0 header.
	 * @throws TeamRepositoryException
	 */
	private IHttpClient.IResponse perform20Get(String uri) throws TeamRepositoryException {
		HttpHeaders headers = new HttpHeaders();
		headers.addHeader("OSLC-Core-Version", OSLCCoreIdentifiers.VERSION_OSLC_CORE_20.getIdentifier());
		return getHttpClient().performGet(uri, headers);
	}

	private String getServiceProviderUri(Resource source) {
		String serviceProviderUri = null;
		// Built from the full URI string of the service provider identifier; getProperty returns
		// just one statement if the source has several.
		Property serviceProviderProperty = fDocument.createProperty(OSLCCoreIdentifiers.SERVICE_PROVIDER.toString());
		Statement serviceProviderStatement = source.getProperty(serviceProviderProperty);
		if (serviceProviderStatement != null) {
			// A blank-node provider has no URI, so the result is null and the support check is
			// skipped.
			serviceProviderUri = serviceProviderStatement.getResource().getURI();
		}
		return serviceProviderUri;
	}
	protected Model getDocument() {  
		return fDocument;  
	}  
	/**
	 * Requires a loaded fDocument; the prefixes are captured at the first call.
	 */
	public CustomNamespaceContext getNamespaceContext() {
		if (this.fNamespaceContext == null) {
			fNamespaceContext = new CustomNamespaceContext(fDocument.getNsPrefixMap());
		}
		return this.fNamespaceContext;
	}
	/**
	 * For each triple source–property–target, only its first reification is checked; the first
	 * dc:title found is returned, and null means the link has no label.
	 */
	private String getLinkLabel(Resource source, Property linkProperty, Resource target) {
		StmtIterator it = fDocument.listStatements(source, linkProperty, target);
		try {
			while (it.hasNext()) {
				Statement curLink = it.next();  
				RSIterator linkLabels = curLink.listReifiedStatements();
				try {
					if (linkLabels.hasNext()) {
						ReifiedStatement curLabelStmt = linkLabels.next();  
						// createProperty may also register a prefix for the Dublin Core namespace
						// in the document, so reading labels can change the model's prefix map.
						Statement curLabelProp = curLabelStmt.getProperty(createProperty(DublinCoreIdentifiers.TITLE.getNamespaceURI(), DublinCoreIdentifiers.TITLE.getName()));
						if (curLabelProp!= null) {
							return curLabelProp.getString();
						}
					}
				} finally {
					linkLabels.close();
				}
			}
		} finally {
			it.close();
		}
		return null;
	}
	/**
	 * Helper method that sets up the namespace prefix mapping correctly and creates a property.    
	 * @param nsUri the namespace URI for the property
	 * @param localName the local name for the property
	 * @return the new property
	 */
	private Property createProperty(String nsUri, String localName) {
		CustomNamespaceContext nsContext = getNamespaceContext();
		// A prefix is added only when the namespace has none, so prefixes already in the document
		// are kept.
		if (fDocument.getNsURIPrefix(nsUri) == null) {
			fDocument.setNsPrefix(nsContext.getPrefix(nsUri), nsUri);
		}
		// The prefix comes from the namespace context, so a namespace the context does not know
		// may get no usable prefix.
		return fDocument.createProperty(nsUri, localName);
	}
	@Override  
	protected String storeContent(ResourceContent updatedLinks) throws TeamRepositoryException {
		if (fDocument == null) {
			throw new IllegalArgumentException("write can only be called after a successfull load.");
		}
		// The resource URL from the base class must match the subject used when the document was
		// loaded.
		Resource source = fDocument.getResource(getResourceURL());		
		prepareResource(source);
		// add links to the model.
		for (Map.Entry<ResourcePropertyDescription, List<LinkProperty>> entry : updatedLinks.getLinkPropertySet()) {
			ResourcePropertyDescription desc = entry.getKey();
			Property linkProperty = fDocument.createProperty(desc.getProperty().getNamespaceURI(), desc.getProperty().getName());
			// Existing statements of this property and their reifications are removed first, so
			// the given list replaces the stored links; properties absent from updatedLinks stay
			// as they were.
			prepareProperty(source, linkProperty);
			for (LinkProperty cur : entry.getValue()) {
				Resource target = fDocument.createResource(cur.getLinkUri());
				source.addProperty(linkProperty, target);
				// A separate statement with the same subject, property and target is created so it
				// can be reified and carry the label.
				Statement curLink = fDocument.createStatement(source, createProperty(desc.getProperty().getNamespaceURI(), desc.getProperty().getName()), target);
				String labelText = cur.getLinkComment();
				// add a label statement
				if (labelText != null && labelText.length() > 0) {
					ReifiedStatement curLabel = curLink.createReifiedStatement();  
					curLabel.addProperty(createProperty(DublinCoreIdentifiers.TITLE.getNamespaceURI(), DublinCoreIdentifiers.TITLE.getName()), labelText);
				}
			}
		}
		// Only link properties are written; simple properties in updatedLinks are not put into the
		// model here.
		return writeToString(fDocument);
	}
	/**
	 * Uses the model's default serialization, RDF/XML in Jena.
	 */
	protected String writeToString(Model document) {
		StringWriter result = new StringWriter();
		document.write(result);
		return result.getBuffer().toString();
	}
	/**
	 * Callback method called just before the links are added to the RDF resource.
	 * Subclasses may implement this method to handle special cases
	 * @param source the resource of which the link properties will be set.
	 */
	protected void prepareResource(Resource source) {
	}
	/**
	 * Callback method called just before the set of links for a certain relation is added to the RDF resource.
	 * Removes the existing statements of the link property together with their reifications.
	 * @param source the resource of which the link property should be set.
	 * @param linkProperty the link property whose links are about to be set
	 */
	protected void prepareProperty(Resource source, Property linkProperty) {
		StmtIterator propIt = source.listProperties(linkProperty);
		try {
			while (propIt.hasNext()) {
				Statement curProp =  propIt.next();  
				RSIterator reifiedIt = curProp.listReifiedStatements();
				try {
					while (reifiedIt.hasNext()) {
						ReifiedStatement curReified = reifiedIt.next();
						// Clears every statement about the reification resource, including its
						// dc:title label and reification triples.
						curReified.removeProperties();
					}
				} finally {
					reifiedIt.close();
				}
				curProp.removeReification();
				// Removes the current link statement through the iterator so the iteration stays
				// valid.
				propIt.remove();					
			}
		} finally {
			propIt.close();
		}		

	}
}
