/*
 * Declares constant RDF terms for the SPARQL gateway vocabulary used by the reporting model, and
 * extends the shared GW vocabulary class from the common package. Most terms come as a pair: a
 * String prefixed with n that holds the local name, and a Jena Resource or Property whose URI is
 * the gateway namespace literal followed by that same local name. Several local names exist only
 * as Strings, so code that needs them as nodes must build the URI itself. Every field is static.
 */
package com.ibm.team.integration.reporting.model.vocabulary;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;

/**
 * Static members of the common GW base can also be reached through this class name, and a field
 * declared here with the same name as one there hides the base field for code that refers to this
 * class.
 */
public class GW extends com.ibm.team.integration.reporting.common.vocabulary.GW {
	
	public static final String nQuery = "Query" ;
	/**
	 * ResourceImpl joins the namespace and the local name, so this URI ends in Query, matching
	 * nQuery. It is built without a Model, so it acts as an identifier to pass into model calls.
	 * The namespace literal is repeated in each field, so changing it means editing every one.
	 */
	public static Resource Query = new ResourceImpl("http://galbenia.net/ns/reporting/sparqlgateway#", "Query") ;
	public static final String nEndpoint = "Endpoint" ;
	public static Resource Endpoint = new ResourceImpl("http://galbenia.net/ns/reporting/sparqlgateway#", "Endpoint") ;
	public static final String nQueryList = "QueryList" ;
	public static Resource QueryList = new ResourceImpl("http://galbenia.net/ns/reporting/sparqlgateway#", "QueryList") ;
	public static final String nEndpointList = "EndpointList" ;
	public static Resource EndpointList = new ResourceImpl("http://galbenia.net/ns/reporting/sparqlgateway#", "EndpointList") ;
	public static final String nVariable = "Variable" ;
	public static Resource Variable = new ResourceImpl("http://galbenia.net/ns/reporting/sparqlgateway#", "Variable") ;
	public static final String nTemplateVariable = "TemplateVariable" ;
	public static Resource TemplateVariable = new ResourceImpl("http://galbenia.net/ns/reporting/sparqlgateway#", "TemplateVariable") ;
	/**
	 * None of the names from here to dataSourceLocation has a Resource or Property field, so a
	 * caller that needs the node must append the name to the gateway namespace itself.
	 */
	public static final String nhasEndpointList = "hasEndpointList" ;
	public static final String nhasQueryList = "hasQueryList" ; 
	public static final String nhasDataService = "hasDataService" ;
	public static final String nhasDataServiceXsd = "hasDataServiceXsd" ;
	public static final String nmemberEndpoint = "memberEndpoint" ;
	public static final String nmemberQuery = "memberQuery" ;
	public static final String ninEndpointList = "inEndpointList" ;
	public static final String nsparqlEndpointLocation = "sparqlEndpointLocation" ;
	public static final String ndataSourceLocation = "dataSourceLocation" ;
	public static final String nqueryBuilderOutput = "queryBuilderOutput" ;
	/**
	 * PropertyImpl here takes the whole URI as one string rather than a namespace and a local
	 * name, yet it gives the same form of URI; the text after the hash must stay equal to
	 * nqueryBuilderOutput.
	 */
	public static final Property queryBuilderOutput = new PropertyImpl("http://galbenia.net/ns/reporting/sparqlgateway#queryBuilderOutput");
	public static final String nappendMBox = "appendMBox";
	
	/**
	 * This name has no n prefix, and its value is the bare local name.
	 */
	public static final String restrictQueryEditing = "restrictQueryEditing" ;
	
	public static final String ninQueryList = "inQueryList" ;
	public static final String nqueriesEndpoint = "queriesEndpoint" ;
	public static final Property queriesEndpoint = new PropertyImpl("http://galbenia.net/ns/reporting/sparqlgateway#queriesEndpoint");
	public static final String nisTemplate = "isTemplate" ;
	public static final Property isTemplate = new PropertyImpl("http://galbenia.net/ns/reporting/sparqlgateway#isTemplate");
	public static final String nsparqlQuery = "sparqlQuery" ;
	public static final Property sparqlQuery = new PropertyImpl("http://galbenia.net/ns/reporting/sparqlgateway#sparqlQuery");
	public static final String nsqlQuery = "sqlQuery" ;
	public static final String nsparqlTemplate = "sparqlTemplate" ;
	public static final Property sparqlTemplate = new PropertyImpl("http://galbenia.net/ns/reporting/sparqlgateway#sparqlTemplate");
	public static final String nsqlTemplate = "sqlTemplate" ;
	public static final String nhasSparqlResults = "hasSparqlResults" ;
	public static final String nresultsLabel = "resultsLabel" ;
	public static final String nresultLabel = "resultLabel" ;
	public static final String nhasVariable = "hasVariable" ;
	public static final String nhasTemplateVariable = "hasTemplateVariable" ;
	/**
	 * The two Property fields come after both of their name strings, so match them by name, not by
	 * position.
	 */
	public static final Property hasVariable = new PropertyImpl("http://galbenia.net/ns/reporting/sparqlgateway#hasVariable");
	public static final Property hasTemplateVariable = new PropertyImpl("http://galbenia.net/ns/reporting/sparqlgateway#hasTemplateVariable");
	public static final String nposition = "position" ;
	public static final Property position = new PropertyImpl("http://galbenia.net/ns/reporting/sparqlgateway#position");
	public static final String nhasDatatype = "hasDatatype" ;
	public static final Property hasDatatype = new PropertyImpl("http://galbenia.net/ns/reporting/sparqlgateway#hasDatatype");
	public static final String nmetamodelId = "metamodelId" ;
	public static final Property metamodelId = new PropertyImpl("http://galbenia.net/ns/reporting/sparqlgateway#metamodelId");
	public static final String nhasCognosXml = "hasCognosXml" ;
	public static final String ndefaultValue = "defaultValue" ;
	/**
	 * These equal npercentage and ncurrency in SparqlReporting, but each class holds its own copy,
	 * so editing one leaves the other unchanged.
	 */
	public static final String npercentage = "percentage" ;
	public static final String ncurrency = "currency" ;
	
}
