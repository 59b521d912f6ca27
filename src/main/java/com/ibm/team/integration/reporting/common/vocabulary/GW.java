/*
 * Holds the vocabulary of one RDF namespace: each string constant is a local name that, appended
 * to the namespace from getURI(), forms a full URI, and one constant is prebuilt as a Jena
 * Property. Only static constants live here, so there is no state and no call order.
 */
package com.ibm.team.integration.reporting.common.vocabulary;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;

public class GW
{
    /**
     * namespace to this ontology
     */
    protected static final String uri
            = "http://galbenia.net/ns/reporting/sparqlgateway#"; 


    /**
     * Local names join the namespace by plain concatenation, as in getURI() + nGateway, with no
     * separator added because the namespace already ends in '#'.
     */
    public final static String nGateway = "Gateway";
    
    /**
     * getter for this ontology
     * @return the ontology URI
     */
    public static String getURI()
    {
        return uri;
    }
    
    public final static String nnextIdentifier = "nextIdentifier";
    public final static String ninGateway = "inGateway";
    public final static String nmodifiedBy = "modifiedBy";
    public final static String noauthEnabled = "oauthEnabled";
    public final static String ndiscovery = "discovery";
    public final static String noauthConsumerKey = "oauthConsumerKey";
    public final static String noauthConsumerSecret = "oauthConsumerSecret";
    /**
     * These endpoint names drop the "n" prefix the other local names use but join the namespace
     * the same way.
     */
    public final static String Endpoint_OAUTH_REQUEST_TOKEN_URI="oauthRequestTokenURI";
    public final static String Endpoint_AUTHORIZATION_URI="authorizationURI";
    public final static String Endpoint_OAUTH_ACCESS_TOKEN_URI="oauthAccessTokenURI";
    public final static String Endpoint_JAUTH_CHECK_AUTH_URI="jauthCheckAuthUrl";
    public final static String nregistry = "registry";
    public final static String nvisibility = "visibility";
    /**
     * Built once at class load from uri plus nvisibility, so its URI ends in "visibility".
     */
    public static final Property Visibility =
            new PropertyImpl(uri + nvisibility);
    public final static String nauthType = "authType";
    public final static String noauthClientId = "oauthClientID";
    public final static String noauthClientSecret = "oauthClientSecret";
    public final static String ndataSourceType = "dataSourceType";
    
    public final static String ndataSourcePassword = "dataSourcePassword"; 
    public final static String ndatabaseVendorName = "databaseVendorName";
    public final static String ndatabaseSchemaPrefix = "databaseSchemaPrefix";
    public final static String nconfigAware = "configAware";
    public final static String nbasicAuthEnabled = "basicAuthEnabled";
}
