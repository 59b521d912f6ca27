/*
 * Defines a gateway vocabulary as a namespace URI plus the local names of its terms. Most terms
 * are plain strings that callers join to the namespace. Only visibility is also built as a ready
 * Jena Property.
 */
package com.ibm.team.integration.reporting.common.vocabulary;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;

public class GW {
	/**
	 * Every local name below is appended to this namespace to form a full URI; being protected, it
	 * reaches other code through getURI().
	 */
	protected static final String uri = "http://galbenia.net/ns/reporting/sparqlgateway#";

	public static String getURI(){
		return uri;
	}
	
	/**
	 * Holds the bare local name without the namespace, so callers prepend getURI() before using it
	 * as an RDF term.
	 */
	public static final String nGateway="Gateway";
	
	public static final String nnextIdentifier="nextIdentifier";
	
	public static final String ninGateway="inGateway";
	
	public static final String nmodifiedBy = "modifiedBy";
	
	//OAUTH
	public static final String noauthEnabled="oauthEnabled";
	public static final String ndiscovery="discovery";
	public static final String noauthConsumerKey="oauthConsumerKey";
	public static final String noauthConsumerSecret="oauthConsumerSecret";
	
	/**
	 * Like the other Endpoint_ constants, this holds a local name, not an endpoint address.
	 */
	public static final String Endpoint_OAUTH_REQUEST_TOKEN_URI="oauthRequestTokenURI";
	/**
	 * Built once at class load from the namespace plus "visibility", the same local name that
	 * nvisibility holds.
	 */
	public static final Property Visibility=new PropertyImpl(uri + "visibility");
	public static final String Endpoint_AUTHORIZATION_URI="authorizationURI";	//OAUTH
	public static final String Endpoint_OAUTH_ACCESS_TOKEN_URI="oauthAccessTokenURI";	//OAUTH
	
	//JAUTH
	public static final String Endpoint_JAUTH_CHECK_AUTH_URI="jauthCheckAuthUrl";	//JAUTH
	
	public static final String nauthServerUrl="authServerUrl";
	public static final String nauthType="authType";
	
//OAuth client
	public static final String noauthClientId="oauthClientID";
	public static final String noauthClientSecret="oauthClientSecret";
	

	public static final String ndataSourceType = "dataSourceType";
	public static final String ndataSourcePassword = "dataSourcePassword";
	public static final String ndatabaseVendorName = "databaseVendorName";
	public static final String ndatabaseSchemaPrefix = "databaseSchemaPrefix";
	public static final String nconfigAware = "configAware";
	public static final String nbasicAuthEnabled = "basicAuthEnabled";
	/**
	 * Must stay equal to the suffix used for Visibility, or the string and Property forms name
	 * different terms.
	 */
	public static final String nvisibility = "visibility";

}
