package com.ibm.team.server.monitoring.oslc.schemas;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;

/**
* Vocabulary definitions for the OSLC core namespace
*/
public class Core {
    /** <p>The RDF model that holds the vocabulary terms</p> */
    private static Model m_model = ModelFactory.createDefaultModel();
    
    /** <p>The namespace of the vocabulary as a string</p> */
    public static final String NS = "http://open-services.net/ns/core#";
    
    /** <p>The namespace of the vocabulary as a string</p>
     *  @see #NS */
    public static String getURI() {return NS;}
    
    /** <p>The namespace of the vocabulary as a resource</p> */
    public static final Resource NAMESPACE = m_model.createResource( NS );
    
    /**
     * All terms in this class are built from m_model, so m_model must stay declared above them.
     * Static fields initialize in textual order, and moving it lower would leave it null when
     * these initializers run. Each URI is written out in full rather than built from NS, so
     * changing NS does not change any term. Unlike allowedValues, which is a list, this term has
     * no doc comment.
     */
    public static final Property allowedValue = m_model.createProperty( "http://open-services.net/ns/core#allowedValue" );
    
    /** <p>list of values, any of which is allowed for the property (range), elements are typically blank nodes - from W3 RDF</p> */
    public static final Property allowedValues = m_model.createProperty( "http://open-services.net/ns/core#allowedValues" );
    
    /** <p>URI used to obtain the Request Token URI, Authorization URI, and Access Token URI</p> */
    public static final Property authorizationURI = m_model.createProperty( "http://open-services.net/ns/core#authorizationURI" );
    
    /** <p>inverse of Core:inReplyTo</p> */
    public static final Property comment = m_model.createProperty( "http://open-services.net/ns/core#comment" );
    
    /** <p>URL.  The URL to which to make an HTTP-POST with a requestData in the payload.  Response includes the URI of the newly created resource in an http Location redirect header</p> */
    public static final Property creation = m_model.createProperty( "http://open-services.net/ns/core#creation" );
    
    /** <p>A URL that identifies an HTML document that implements a Web dialog to create a new resource, in the case some input is required from the user.  Dialogs commonly use an HTML intermediary to achieve the POST toCore:creationFactory</p> */
    public static final Property creationDialog = m_model.createProperty( "http://open-services.net/ns/core#creationDialog" );
    
    /** <p>URL.  The URL to which to make an HTTP-POST with a CreateFactory in the payload.  Response includes the URI of the newly created CreationFactory in an http Location redirect header</p> */
    public static final Property creationFactory = m_model.createProperty( "http://open-services.net/ns/core#creationFactory" );
    
    /** <p>Identifies the default vaulue</p> */
    public static final Property defaultValue = m_model.createProperty( "http://open-services.net/ns/core#defaultValue" );
    
    /** <p>links from the ServiceProvider Catalog to the ServiceProvider instance</p> */
    public static final Property describes = m_model.createProperty( "http://open-services.net/ns/core#describes" );
    
    /** <p>URL.  The URI to an HTML document which defines a Web-UI to explore and dynamically create a query.   This is intended for query capabilities as discovered on a ServiceProvider.</p> */
    public static final Property details = m_model.createProperty( "http://open-services.net/ns/core#details" );
    
    /** <p>A URI that identifies an HTML document that implements a Web dialog.  Dialogs commonly use an HTML intermediary to achieve HTTP-GET</p> */
    public static final Property dialog = m_model.createProperty( "http://open-services.net/ns/core#dialog" );
    
    /** <p>inverse of Core:partOfDiscussion</p> */
    public static final Property discussedBy = m_model.createProperty( "http://open-services.net/ns/core#discussedBy" );
    
    /** <p>inverse of Core:about</p> */
    public static final Property discussionAbout = m_model.createProperty( "http://open-services.net/ns/core#discussionAbout" );
    
    /** <p>Constraints on properties of subject's type, identifies type for the property (domain) - from W3 RDF</p> */
    public static final Property domain = m_model.createProperty( "http://open-services.net/ns/core#domain" );
    
    /** <p>identifies an extended error response which includes a diagnostic statement on the error condition</p> */
    public static final Property extendedError = m_model.createProperty( "http://open-services.net/ns/core#extendedError" );
    
    /** <p>is property hidden from Web UI</p> */
    public static final Property hidden = m_model.createProperty( "http://open-services.net/ns/core#hidden" );
    
    /** <p>suggested hint height in pixels if property is displayed on web in uri-value</p> */
    public static final Property hintHeight = m_model.createProperty( "http://open-services.net/ns/core#hintHeight" );
    
    /** <p>suggested hint width in pixels if property is displayed on web in uri-value</p> */
    public static final Property hintWidth = m_model.createProperty( "http://open-services.net/ns/core#hintWidth" );
    
    /** <p>URL.  Identifies the binary data (typically an image) that can be fetched via HTTP GET</p> */
    public static final Property icon = m_model.createProperty( "http://open-services.net/ns/core#icon" );
    
    /** <p>inverse of Core:comment</p> */
    public static final Property inReplyTo = m_model.createProperty( "http://open-services.net/ns/core#inReplyTo" );
    
    /** <p>optional property to provide a shape for data instances.  Use for schema assurance in POST/PUT operations on the subject</p> */
    public static final Property instanceShape = m_model.createProperty( "http://open-services.net/ns/core#instanceShape" );
    
    /** <p>inverse of rdfs:member</p> */
    public static final Property isMemberProperty = m_model.createProperty( "http://open-services.net/ns/core#isMemberProperty" );
    
    /** <p>Short user readable label</p> */
    public static final Property label = m_model.createProperty( "http://open-services.net/ns/core#label" );
    
    /** <p>Maximum size (number of bytes) in string representation of the property value</p> */
    public static final Property maxSize = m_model.createProperty( "http://open-services.net/ns/core#maxSize" );
    
    /** <p>URI that identifies the message</p> */
    public static final Property message = m_model.createProperty( "http://open-services.net/ns/core#message" );
    
    /** <p>URL.  The URL to an HTML document which provides more information about the subject.  This is intended for web-page documentation</p> */
    public static final Property moreInfo = m_model.createProperty( "http://open-services.net/ns/core#moreInfo" );
    
    /** <p>Formal label</p> */
    public static final Property name = m_model.createProperty( "http://open-services.net/ns/core#name" );
    
    /** <p>URI used to Access Token URI</p> */
    public static final Property oauthAccessTokenURI = m_model.createProperty( "http://open-services.net/ns/core#oauthAccessTokenURI" );
    
    /** <p>root resource for serviceprovider oauth capabilites; used by consuming clients to discover root namespace for oauth profiles</p> */
    public static final Property oauthConfiguration = m_model.createProperty( "http://open-services.net/ns/core#oauthConfiguration" );
    
    /** <p>URI used to Request Token URI</p> */
    public static final Property oauthRequestTokenURI = m_model.createProperty( "http://open-services.net/ns/core#oauthRequestTokenURI" );
    
    /** <p>Identifies a relationship with a labeled resource, used for reification - RDF</p> */
    public static final Property occurs = m_model.createProperty( "http://open-services.net/ns/core#occurs" );
    
    /** <p>discussion section</p> */
    public static final Property partOfDiscussion = m_model.createProperty( "http://open-services.net/ns/core#partOfDiscussion" );
    
    /** <p>An abbreviated prefix label for the namespace found at the value of prefixBase</p> */
    public static final Property prefix = m_model.createProperty( "http://open-services.net/ns/core#prefix" );
    
    /** <p>The base URI of a prefix that maps to one or more other sections within the graph</p> */
    public static final Property prefixBase = m_model.createProperty( "http://open-services.net/ns/core#prefixBase" );
    
    /** <p>Non-RDF information value, typically a blank node, interpretation of which is specific to a given Domain</p> */
    public static final Property prefixDefinition = m_model.createProperty( "http://open-services.net/ns/core#prefixDefinition" );
    
    /** <p>Property definition</p> */
    public static final Property property = m_model.createProperty( "http://open-services.net/ns/core#property" );
    
    /** <p>Property definition</p> */
    public static final Property propertyDefinition = m_model.createProperty( "http://open-services.net/ns/core#propertyDefinition" );
    
    /** <p>URL.  The URL to submit queries.  Typically applied on query capabilities as listed on a ServiceProvider.</p> */
    public static final Property queryBase = m_model.createProperty( "http://open-services.net/ns/core#queryBase" );
    
    /** <p>URI.  represent a query capability on the service provider and identifies a query endpoint.  This enables a client to discover the URL for querying resources</p> */
    public static final Property queryCapability = m_model.createProperty( "http://open-services.net/ns/core#queryCapability" );
    
    /** <p>Information about values for the property - from W3 RDF</p> */
    public static final Property range = m_model.createProperty( "http://open-services.net/ns/core#range" );
    
    /** <p>Boolean, if true, property is not modifiable via POST or PUT</p> */
    public static final Property readOnly = m_model.createProperty( "http://open-services.net/ns/core#readOnly" );
    
    /** <p>Labels a Prefix expression</p> */
    public static final Property rel = m_model.createProperty( "http://open-services.net/ns/core#rel" );
    
    /** <p>name the preferred format for requesting/responding in a Service Provider interaction.</p> */
    public static final Property representation = m_model.createProperty( "http://open-services.net/ns/core#representation" );
    
    /** <p>Identifies a shape that is used to structure linked resources, needs to be a URI from the core vocab, e.g., Core:membership:rep1 Core:resourceShape https://GroupModel.rep1</p> */
    public static final Property resourceShape = m_model.createProperty( "http://open-services.net/ns/core#resourceShape" );
    
    /** <p>URI type identifier of the returned resource. e.g. OSLC:Compact</p> */
    public static final Property resourceType = m_model.createProperty( "http://open-services.net/ns/core#resourceType" );
    
    /** <p>Query response</p> */
    public static final Property results = m_model.createProperty( "http://open-services.net/ns/core#results" );
    
    /** <p>A URI that identifies an HTML document that implements a Web dialog.  Dialogs commonly use an HTML intermediary to achieve HTTP-GET</p> */
    public static final Property selectionDialog = m_model.createProperty( "http://open-services.net/ns/core#selectionDialog" );
    
    /** <p>indirection to oslc:Service</p> */
    public static final Property service = m_model.createProperty( "http://open-services.net/ns/core#service" );
    
    /** <p>ServiceProvider Catalog entry for discovering the Service Provider</p> */
    public static final Property serviceProvider = m_model.createProperty( "http://open-services.net/ns/core#serviceProvider" );
    
    /** <p>ServiceProvider Catalog entry for discovering a set of service providers</p> */
    public static final Property serviceProviderCatalog = m_model.createProperty( "http://open-services.net/ns/core#serviceProviderCatalog" );
    
    /** <p>short formal label</p> */
    public static final Property shortTitle = m_model.createProperty( "http://open-services.net/ns/core#shortTitle" );
    
    /** <p>Identifies HTML response status code values</p> */
    public static final Property statusCode = m_model.createProperty( "http://open-services.net/ns/core#statusCode" );
    
    /** <p>optional code or text indicating normative/informative.  Additional parties are welcome to supply more specific labels for usage. Note attempting to use RFC2119 range as domain.</p> */
    public static final Property usage = m_model.createProperty( "http://open-services.net/ns/core#usage" );
    
    /** <p>optional property to provide a shape for value instances.  Use for schema assurance in POST/PUT operations on the subject property.</p> */
    public static final Property valueShape = m_model.createProperty( "http://open-services.net/ns/core#valueShape" );
    
    /** <p>Data type for the value of a property (range) - from W3 RDF</p> */
    public static final Property valueType = m_model.createProperty( "http://open-services.net/ns/core#valueType" );
    
}
