/*
 * Declares RDF vocabulary terms in the sparqlgateway namespace for queries, endpoints, their lists
 * and variables, on top of whatever the parent GW class supplies. Each term has its local name as
 * a String constant. Class-like terms also get a Jena Resource, and a few predicates get a
 * Property, both built straight from the namespace and local name without any Model. There are no
 * methods, and every field is static and set once when the class loads.
 */
package com.ibm.team.integration.reporting.model.vocabulary;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;

/**
 * Extending the common GW lets callers reach both the parent's terms and these through one class
 * name; a static field declared here with the same name as an inherited one would hide the
 * inherited one.
 */
public class GW extends com.ibm.team.integration.reporting.common.vocabulary.GW
{
	public static final String nQuery="Query";
	/**
	 * ResourceImpl joins the namespace string and the local name, so this node's URI is the
	 * namespace followed by Query; unlike the Property fields further down, these Resource fields
	 * are not final.
	 */
	public static Resource Query = new ResourceImpl("http://galbenia.net/ns/reporting/sparqlgateway#",nQuery);

	public static final String nEndpoint="Endpoint";
	public static Resource Endpoint = new ResourceImpl("http://galbenia.net/ns/reporting/sparqlgateway#", nEndpoint);

	public static final String nQueryList="QueryList";
	public static Resource QueryList = new ResourceImpl("http://galbenia.net/ns/reporting/sparqlgateway#", nQueryList);
	
	public static final String nEndpointList="EndpointList";
	public static Resource EndpointList = new ResourceImpl("http://galbenia.net/ns/reporting/sparqlgateway#", nEndpointList);
	
	public static final String nVariable="Variable";
	public static Resource Variable = new ResourceImpl("http://galbenia.net/ns/reporting/sparqlgateway#", nVariable);
	
	public static final String nTemplateVariable="TemplateVariable";
	public static Resource TemplateVariable = new ResourceImpl("http://galbenia.net/ns/reporting/sparqlgateway#", nTemplateVariable);
	
	/**
	 * These local names get no Resource or Property here, so code that needs the node has to build
	 * it from the namespace string plus the name.
	 */
	public static final String nhasEndpointList="hasEndpointList";
	public static final String nhasQueryList="hasQueryList";
	public static final String nhasDataService="hasDataService";
	public static final String nhasDataServiceXsd="hasDataServiceXsd";
	public static final String nmemberEndpoint="memberEndpoint";
	public static final String nmemberQuery="memberQuery";
	

	public static final String ninEndpointList="inEndpointList";
	public static final String nsparqlEndpointLocation="sparqlEndpointLocation";
	public static final String ndataSourceLocation="dataSourceLocation";
	public static final String nqueryBuilderOutput="queryBuilderOutput";
	public static final String nappendMBox="appendMBox";
	
	public static final String ninQueryList="inQueryList";
	public static final String nqueriesEndpoint="queriesEndpoint";
	
	/**
	 * Built from one concatenated URI string rather than the namespace/local-name pair; both forms
	 * give the same full URI, the namespace followed by queriesEndpoint.
	 */
	public static final Property queriesEndpoint = new PropertyImpl("http://galbenia.net/ns/reporting/sparqlgateway#"+nqueriesEndpoint);
	
	public static final String nisTemplate="isTemplate";
	public static final String nsparqlQuery="sparqlQuery";
	public static final String nsqlQuery="sqlQuery";
	public static final String nsparqlTemplate="sparqlTemplate";
	public static final String nsqlTemplate="sqlTemplate";
	
	public static final String nhasSparqlResults="hasSparqlResults";
	public static final String nresultsLabel="resultsLabel";
	public static final String nresultLabel="resultLabel";
	
	public static final String nhasVariable="hasVariable";
	public static final String nhasTemplateVariable="hasTemplateVariable";
	
	/**
	 * hasVariable and hasTemplateVariable are separate URIs, so statements made with one are not
	 * matched by a lookup using the other.
	 */
	public static final Property hasVariable=new PropertyImpl("http://galbenia.net/ns/reporting/sparqlgateway#"+nhasVariable);
	public static final Property hasTemplateVariable=new PropertyImpl("http://galbenia.net/ns/reporting/sparqlgateway#"+nhasTemplateVariable);
	
	public static final String nposition="position";
	public static final String nhasDatatype="hasDatatype";
	public static final String nmetamodelId="metamodelId";
	public static final String nhasCognosXml="hasCognosXml";
	
	public static final String ndefaultValue="defaultValue";	
	
	/**
	 * These hold the same text as the like-named constants in SparqlReporting; being bare names,
	 * the full term depends on which namespace a caller joins them with.
	 */
	public static final String npercentage="percentage";
	public static final String ncurrency="currency";
}
