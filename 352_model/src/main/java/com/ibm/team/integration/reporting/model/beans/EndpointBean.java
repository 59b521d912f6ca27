/*
 * Holds one query endpoint's settings: its location, data-source type, OAuth consumer and provider
 * values, client credentials, discovery and registry URLs, and database details. These are filled
 * from constructor arguments, from an attribute map, or from the RDF statements about the endpoint
 * in a Jena model. The data-source type decides whether the endpoint URL lives in the SPARQL
 * location or the plain data-source location, so the type should be known before setEndpointURL or
 * getEndpointURL are used. The 4UI getters pass values through Utils.getSafeHTMLStr for display,
 * and the getHas methods test for non-empty values. Both populate methods build the OAuth consumer
 * and provider objects only when OAuth is enabled.
 */
package com.ibm.team.integration.reporting.model.beans;

import com.hp.hpl.jena.datatypes.xsd.XSDDateTime;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.SimpleSelector;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.integration.reporting.common.auth.AuthStateInfo;
import com.ibm.team.integration.reporting.common.beans.IndividualResourceBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.utils.PasswordUtils;
import com.ibm.team.integration.reporting.model.utils.DataSourceTypeRegistry;
import com.ibm.team.integration.reporting.model.utils.Utils;
import com.ibm.team.integration.reporting.model.vocabulary.GW;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthProviderProperties;

import java.util.Locale;
import java.util.Map;

/**
 * Extends IndividualResourceBean; populateFromMap and populateFromModel also write its identifier,
 * title, description, creator, date and inList fields directly.
 */
public class EndpointBean extends IndividualResourceBean {

	/**
	 * Used as the endpoint URL when the data-source type counts as SPARQL, otherwise
	 * dataSourceLocation is used; equals compares only this field.
	 */
	private String sparqlEndpointLocation;
	private String dataSourceLocation;
	private boolean oauth_enabled;
	private OAuthConsumerProperties oauthConsumerPoperties;
	private OAuthProviderProperties oauthProviderProperties;

	private String serviceDiscoveryURL;
	private String jauthCheckAuthUrl;
	/**
	 * Stays authtype.jts until a map entry, a model triple or setAuthType replaces it.
	 */
	private String authType = "authtype.jts";
	private String registryURL;
	private String oauthClientID;
	private String oauthClientSecret;
	private String dataSourceType;
	/**
	 * Holds the output of PasswordUtils.encodeValue when set through setDataSourcePassword; the
	 * populate methods store the incoming value as given.
	 */
	private String dataSourcePassword;
	private String databaseVendorName;
	private String databaseSchemaPrefix;
	private boolean configurationAware = false;
	/**
	 * Together with oauth_enabled and the URL, steers getDataSourceType's inference when no type
	 * is stored.
	 */
	private boolean appendMBox = false;

	public EndpointBean(String endpoint,
						int identifier, String subject, String description, String creator,
						String dataSourceType,
						boolean oauth_enabled, boolean appendMBox) {

		// Delegates first so the location is routed by type, then records the extra flag, which
		// the shorter constructor leaves false.
		this(endpoint, identifier, subject, description, creator, 
				dataSourceType, 
				oauth_enabled);
		
		this.appendMBox = appendMBox;
	}
	
	public EndpointBean(String endpoint,
			int identifier, String subject, String description, String creator,
			String dataSourceType,
			boolean oauth_enabled) {

		super(subject, description, identifier, creator);
		// Must be assigned before setEndpointURL, because that call consults the type to decide
		// which location field receives the URL.
		this.dataSourceType = dataSourceType;
		setEndpointURL(endpoint);
		this.oauth_enabled = oauth_enabled;

		// Points the bean at the endpoint list under the configured application URL.
		super.inList = AppConfiguration.getInstance().getAppURL() + "endpoint";

	}

	public EndpointBean(Map<String, Object> attributes) {
		// The superclass reads its own attributes first; populateFromMap then fills the endpoint
		// fields and may overwrite shared superclass fields.
		super(attributes);
		populateFromMap(attributes);
	}

	public EndpointBean(Model model, String endpointUrl) {
		// The superclass constructor sees the model first; populateFromModel then reads the
		// endpoint's triples, using endpointUrl only as a fallback subject.
		super(model);
		populateFromModel(model, endpointUrl);
	}

	public EndpointBean() {
	}

	public boolean getIsDataSourceSPARQL() {
		// Looks up the stored type in the registry; when the registry returns null, the endpoint
		// is treated as SPARQL.
		DataSourceTypeRegistry.DataSourceType dst = DataSourceTypeRegistry.getInstance().getDataSourceType(this.dataSourceType);
		return ((dst != null) ? dst.isSPARQL() : true);
	}

	public String getEndpointURL() {
		// A SPARQL location passes through checkURL, so one equal to the application's own URL
		// reads as empty; a plain data-source location is returned unchanged.
		String endpointURL = (getIsDataSourceSPARQL() ? checkURL(sparqlEndpointLocation) : dataSourceLocation);
		return endpointURL;
	}

	public String getEndpointURL4UI() {
		// Passes the resolved URL through Utils.getSafeHTMLStr for page output, while
		// getEndpointURL keeps the raw value for other callers.
		return Utils.getSafeHTMLStr(getEndpointURL());
	}

	public void setEndpointURL(String endpointURL) {
		// Writes only one of the two location fields, chosen by the current type; changing the
		// type afterwards makes getEndpointURL read the other field.
		if(getIsDataSourceSPARQL()){
			this.sparqlEndpointLocation = endpointURL;
		}else{
			this.dataSourceLocation = endpointURL;
		}
	}

	public boolean isOauth_enabled() {
		return oauth_enabled;
	}

	public void setOauth_enabled(boolean oauth_enabled) {
		this.oauth_enabled = oauth_enabled;
	}

	public void setOauthConsumerProperties(String consumer_key, String consumer_secret) {
		// Replaces any earlier consumer object; a null key or secret is handed to the new object
		// as it is.
		this.oauthConsumerPoperties = new OAuthConsumerProperties(consumer_key, consumer_secret);
	}

	public OAuthConsumerProperties getOauthConsumerPoperties() {
		return oauthConsumerPoperties;
	}

	public String getServiceDiscoveryURL() {
		// checkURL turns a discovery URL equal to the application URL into an empty string, so
		// getHasServiceDiscoveryURL then reports false.
		return checkURL(serviceDiscoveryURL);
	}

	public String getServiceDiscoveryURL4UI() {
		return Utils.getSafeHTMLStr(getServiceDiscoveryURL());
	}
	
	public boolean getHasServiceDiscoveryURL(){
		if(getServiceDiscoveryURL()!=null && getServiceDiscoveryURL().length()>0){
			return true;
		}else{
			return false;
		}
	}

	public void setServiceDiscoveryURL(String serviceDiscoveryURL) {
		this.serviceDiscoveryURL = serviceDiscoveryURL;
	}

	public String getRegistryURL() {
		// Unlike the discovery URL, the registry URL is returned without the checkURL filter.
		return registryURL;
	}
	
	public String getRegistryURL4UI() {
		return Utils.getSafeHTMLStr(getRegistryURL());
	}
	
	public boolean getHasRegistryURL(){
		if(getRegistryURL()!=null && getRegistryURL().length()>0){
			return true;
		}else{
			return false;
		}
	}

	public void setRegistryURL(String registryURL) {
		this.registryURL = registryURL;
	}

	public String getOauthClientID() {
		return oauthClientID;
	}
	
	public String getOauthClientID4UI() {
		return Utils.getSafeHTMLStr(getOauthClientID());
	}
	
	public boolean getHasOauthClientID(){
		if(getOauthClientID()!=null && getOauthClientID().length()>0){
			return true;
		}else{
			return false;
		}
	}
	

	public void setOauthClientID(String oauthClientID) {
		this.oauthClientID = oauthClientID;
	}

	public String getOauthClientSecret() {
		return oauthClientSecret;
	}
	
	public boolean getHasOauthClientSecret(){
		if(getOauthClientSecret()!=null && getOauthClientSecret().length()>0){
			return true;
		}else{
			return false;
		}
	}

	public void setOauthClientSecret(String oauthClientSecret) {
		this.oauthClientSecret = oauthClientSecret;
	}

	public String getDataSourceType() {

		//If we have it, return it
		if(getHasDataSourceType()){
			return this.dataSourceType;
		}

		//Otherwise, let's infer the data source
		String tmpURL = getEndpointURL();
		boolean isSQL = false;
		if(tmpURL!=null){
			tmpURL = tmpURL.toLowerCase(Locale.ENGLISH);
			// Lowercasing makes the placeholder test case-insensitive; a {password} placeholder
			// marks a SQL connection string, but one at index 0 does not count.
			isSQL = tmpURL.indexOf("{password}")>0;
		}
		// Precedence is OAuth first, then appendMBox, then the placeholder test. For example,
		// OAuth off, appendMBox on and a URL containing password={PASSWORD} gives ds.sql.dw; the
		// same URL with appendMBox off gives ds.sql.
		if(isOauth_enabled()){
			return "ds.sparql.lqe";
		}else if(isAppendMBox()){
			return (isSQL ? "ds.sql.dw" : "ds.sparql.dw");
		}else if(isSQL){
			return "ds.sql";
		}else{
			return "ds.sparql";			
		}
	}

	public boolean getHasDataSourceType(){
		// Reads the field directly rather than getDataSourceType, since that getter calls this one
		// and would otherwise report an inferred value.
		if(dataSourceType!=null && dataSourceType.length()>0){
			return true;
		}else{
			return false;
		}
	}

	public void setDataSourceType(String dataSourceType) {
		this.dataSourceType = dataSourceType;
	}

	public String getDataSourcePassword() {
		return dataSourcePassword;
	}

	public boolean getHasDataSourcePassword(){
		if(getDataSourcePassword()!=null && getDataSourcePassword().length()>0){
			return true;
		}else{
			return false;
		}
	}

	public void setDataSourcePassword(String dataSourcePassword) {
		String encryptedPassword = null;
		// An already-encoded value is decoded and encoded again, so both plain text and an encoded
		// value end up encoded exactly once.
		if(PasswordUtils.isEncoded(dataSourcePassword)){
			String decodedValue = PasswordUtils.decodeValue(dataSourcePassword);
			encryptedPassword = PasswordUtils.encodeValue(decodedValue);
		}else{
			encryptedPassword = PasswordUtils.encodeValue(dataSourcePassword);
		}
		this.dataSourcePassword = encryptedPassword;
	}

	public String getDatabaseVendorName() {
		return databaseVendorName;
	}
	
	public boolean getHasDatabaseVendorName(){
		if(getDatabaseVendorName()!=null && getDatabaseVendorName().length()>0){
			return true;
		}else{
			return false;
		}
	}

	public void setDatabaseVendorName(String databaseVendorName) {
		this.databaseVendorName = databaseVendorName;
	}

	public String getDatabaseSchemaPrefix() {
		return databaseSchemaPrefix;
	}
	
	public boolean getHasDatabaseSchemaPrefix(){
		if(getDatabaseSchemaPrefix()!=null && getDatabaseSchemaPrefix().length()>0){
			return true;
		}else{
			return false;
		}
	}

	public void setDatabaseSchemaPrefix(String databaseSchemaPrefix) {
		this.databaseSchemaPrefix = databaseSchemaPrefix;
	}

	public boolean isConfigurationAware() {
		return configurationAware;
	}

	public void setConfigurationAware(boolean configurationAware) {
		this.configurationAware = configurationAware;
	}

	public String getJauthCheckAuthUrl() {
		return jauthCheckAuthUrl;
	}
	
	public String getJauthCheckAuthUrl4UI() {
		return Utils.getSafeHTMLStr(getJauthCheckAuthUrl());
	}
	
	public boolean getHasJauthCheckAuthUrl(){
		if(getJauthCheckAuthUrl()!=null && getJauthCheckAuthUrl().length()>0){
			return true;
		}else{
			return false;
		}
	}
	
	public void setJauthCheckAuthUrl(String jauthCheckAuthUrl) {
		this.jauthCheckAuthUrl = jauthCheckAuthUrl;
	}


	public OAuthProviderProperties getOauthProviderProperties() {
		return oauthProviderProperties;
	}

	public void setOauthProviderProperties(String requestTokenURL, String userAuthorizationURL, String accessTokenURL) {
		this.oauthProviderProperties = new OAuthProviderProperties(requestTokenURL, userAuthorizationURL, accessTokenURL);
	}

	@Override
	public boolean equals(Object obj) {
		// Equality rests on sparqlEndpointLocation alone; beans with different types, credentials
		// or data-source locations compare equal when that field matches.
		EndpointBean x = null;
		if (obj instanceof EndpointBean) {
			x = (EndpointBean) obj;
		} else {
			return false;
		}

		return (sparqlEndpointLocation.equals(x.sparqlEndpointLocation));
	}

	protected void populateFromMap(Map<String, Object> attributes) {
		String oauthConsumerKey = null, oauthConsumerSecret = null;

		String oauthRequestTokenURI = null, authorizationURI = null, oauthAccessTokenURI = null;

		// Iterating over the attributes map looking for values
		for (String attrKey : attributes.keySet()) {
			// Every key is tested against every name below; a value of another Java type, such as
			// a Boolean under oauthEnabled, is skipped without error.
			Object attribute = attributes.get(attrKey);

			if ("appendMBox".equals(attrKey) && attribute instanceof String) {
				// Boolean.parseBoolean yields true only for the text true in any letter case;
				// anything else, including yes or 1, becomes false.
				boolean attributeVal = Boolean.parseBoolean((String)attribute);
				this.appendMBox = attributeVal;
			}

			if ("sparqlEndpointLocation".equals(attrKey) && attribute instanceof String) {
				sparqlEndpointLocation = (String) attribute;
			}

			if ("identifier".equals(attrKey) && attribute instanceof Integer) {
				super.identifier = (Integer) attribute;
			}

			if ("title".equals(attrKey) && attribute instanceof String) {
				super.title = (String) attribute;
			}

			// The key is the local name of the Dublin Core subject term, and each such value
			// becomes a tag.
			if (DCTerms.subject.getLocalName().equals(attrKey) && attribute instanceof String) {
				// lowercasing all tags
				String tag = ((String) attribute).toLowerCase();
				addTag(tag);
			}

			if ("description".equals(attrKey) && attribute instanceof String) {
				super.description = (String) attribute;
			}

			if ("creator".equals(attrKey) && attribute instanceof String) {
				super.creator = (String) attribute;
			}

			if ("created".equals(attrKey) && attribute instanceof XSDDateTime) {
				super.created = ((XSDDateTime) attribute).toString();
			}

			if ("modifiedBy".equals(attrKey) && attribute instanceof String) {
				super.modifiedBy = (String) attribute;
			}

			if ("modified".equals(attrKey) && attribute instanceof XSDDateTime) {
				super.modified = ((XSDDateTime) attribute).toString();
			}

			if ("inEndpointList".equals(attrKey) && attribute instanceof String) {
				super.inList = (String) attribute;
			}

			if ("oauthEnabled".equals(attrKey) && attribute instanceof String) {
				boolean attributeVal = Boolean.parseBoolean((String)attribute);
				oauth_enabled = attributeVal;
			}
			
			if ("authType".equals(attrKey) && attribute instanceof String) {
				authType = (String) attribute;
			}
			
			if ("oauthConsumerKey".equals(attrKey) && attribute instanceof String) {
				oauthConsumerKey = (String) attribute;
			}

			if ("oauthConsumerSecret".equals(attrKey) && attribute instanceof String) {
				oauthConsumerSecret = (String) attribute;
			}

			if ("discovery".equals(attrKey) && attribute instanceof String) {
				serviceDiscoveryURL = (String) attribute;
			}

			if ("registry".equals(attrKey) && attribute instanceof String) {
				registryURL = (String) attribute;
			}

			if ("oauthClientID".equals(attrKey) && attribute instanceof String) {
				oauthClientID = (String) attribute;
			}

			if ("oauthClientSecret".equals(attrKey) && attribute instanceof String) {
				oauthClientSecret = (String) attribute;
			}

			if ("dataSourceLocation".equals(attrKey) && attribute instanceof String) {
				dataSourceLocation = (String) attribute;
			}

			if ("dataSourceType".equals(attrKey) && attribute instanceof String) {
				dataSourceType = (String) attribute;
			}

			if ("dataSourcePassword".equals(attrKey) && attribute instanceof String) {
				// Stored as given, without going through setDataSourcePassword's encoding step.
				dataSourcePassword = (String) attribute;
			}

			if ("databaseVendorName".equals(attrKey) && attribute instanceof String) {
				databaseVendorName = (String) attribute;
			}

			if ("databaseSchemaPrefix".equals(attrKey) && attribute instanceof String) {
				databaseSchemaPrefix = (String) attribute;
			}

			if ("configAware".equals(attrKey) && attribute instanceof String) {
				boolean attributeVal = Boolean.parseBoolean((String)attribute);
				configurationAware = attributeVal;
			}

			if ("oauthRequestTokenURI".equals(attrKey) && attribute instanceof String) {
				oauthRequestTokenURI = (String) attribute;
			}

			if ("authorizationURI".equals(attrKey) && attribute instanceof String) {
				authorizationURI = (String) attribute;
			}

			if ("oauthAccessTokenURI".equals(attrKey) && attribute instanceof String) {
				oauthAccessTokenURI = (String) attribute;
			}

			if ("jauthCheckAuthUrl".equals(attrKey) && attribute instanceof String) {
				jauthCheckAuthUrl = (String) attribute;
			}

		}

		// If the identifier is not set, but the url is
		if ((super.identifier == 0) && (null != attributes.get("endpointUrl"))) {
			// Derives the identifier from the endpointUrl entry; 0 is the unset marker, so an
			// explicit identifier of 0 is also replaced.
			super.identifier = Utils.urlToIndex((String) attributes.get("endpointUrl"));
		}

		// populating OAuthConsumerProperties
		if (oauth_enabled) {
			// Combines the key, secret and three provider URIs gathered in the loop, so absent
			// entries become nulls inside the new objects; with OAuth off, neither object is
			// touched.
			setOauthConsumerProperties(oauthConsumerKey, oauthConsumerSecret);
			setOauthProviderProperties(oauthRequestTokenURI, authorizationURI, oauthAccessTokenURI);
		}

	}

	private void populateFromModel(Model model, String endpointUrl) {

		// checking for the query URL
		StmtIterator stmtIt = model.listStatements(new SimpleSelector(null, RDF.type, GW.Endpoint));
		// A resource typed as a GW endpoint overrides the passed-in URL; when several exist, only
		// the first one the iterator yields is used.
		if (stmtIt.hasNext()) {
			endpointUrl = stmtIt.next().getSubject().asResource().getURI();
		}

		// Collects every statement whose subject is the chosen endpoint, whatever its predicate or
		// object.
		stmtIt = model.listStatements(new SimpleSelector(new ResourceImpl(endpointUrl), null, (RDFNode) null));

		String oauthConsumerKey = null, oauthConsumerSecret = null;
		String oauthRequestTokenURI = null, authorizationURI = null, oauthAccessTokenURI = null;

		while (stmtIt.hasNext()) {
			Statement stmt = stmtIt.next();
			// The superclass gets first claim on each triple; a triple it consumes is not checked
			// against the endpoint predicates.
			if (assignBeanPropertyFromTriple(stmt))
				continue;

			String predicate = stmt.getPredicate().getURI();
			RDFNode obj = stmt.getObject();

			// Both inQueryList here and inEndpointList below write inList, so when both are
			// present the statement read later wins.
			if ((GW.getURI() + "inQueryList").equals(predicate)) {
				inList = obj.asResource().getURI();
			}

			// Predicates read with asResource need URI objects and those read with asLiteral need
			// literals; the object's kind in the model must match.
			if ((GW.getURI() + "sparqlEndpointLocation").equals(predicate)) {
				sparqlEndpointLocation = obj.asResource().getURI();
			}
			
			if ((GW.getURI() + "dataSourceLocation").equals(predicate)) {
				dataSourceLocation = obj.asLiteral().getString();
			}

			if ((GW.getURI() + "inEndpointList").equals(predicate)) {
				inList = obj.asResource().getURI();
			}

			if ((GW.getURI() + "oauthEnabled").equals(predicate)) {
				// getBoolean reads the literal as an XSD boolean, unlike the map path, which
				// parses text.
				oauth_enabled = obj.asLiteral().getBoolean();
			}

			if ((GW.getURI() + "authType").equals(predicate)) {
				authType = obj.asLiteral().getString();
			}

			if ((GW.getURI() + "oauthConsumerKey").equals(predicate)) {
				oauthConsumerKey = obj.asLiteral().getString();
			}

			if ((GW.getURI() + "oauthConsumerSecret").equals(predicate)) {
				oauthConsumerSecret = obj.asLiteral().getString();
			}

			if ("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/discovery".equals(predicate)) {
				serviceDiscoveryURL = obj.asResource().getURI();
			}

			if ((GW.getURI() + "registry").equals(predicate)) {
				registryURL = obj.asResource().getURI();
			}

			if ((GW.getURI() + "oauthClientID").equals(predicate)) {
				oauthClientID = obj.asLiteral().getString();
			}

			if ((GW.getURI() + "oauthClientSecret").equals(predicate)) {
				oauthClientSecret = obj.asLiteral().getString();
			}

			if ((GW.getURI() + "dataSourceType").equals(predicate)) {
				dataSourceType = obj.asLiteral().getString();
			}

			if ((GW.getURI() + "dataSourcePassword").equals(predicate)) {
				dataSourcePassword = obj.asLiteral().getString();
			}

			if ((GW.getURI() + "databaseVendorName").equals(predicate)) {
				databaseVendorName = obj.asLiteral().getString();
			}

			if ((GW.getURI() + "databaseSchemaPrefix").equals(predicate)) {
				databaseSchemaPrefix = obj.asLiteral().getString();
			}

			if ((GW.getURI() + "configAware").equals(predicate)) {
				configurationAware = obj.asLiteral().getBoolean();
			}

			if ((GW.getURI() + "oauthRequestTokenURI").equals(predicate)) {
				oauthRequestTokenURI = obj.asResource().getURI();
			}

			if ((GW.getURI() + "authorizationURI").equals(predicate)) {
				authorizationURI = obj.asResource().getURI();
			}

			if ((GW.getURI() + "oauthAccessTokenURI").equals(predicate)) {
				oauthAccessTokenURI = obj.asResource().getURI();
			}

			if ((GW.getURI() + "jauthCheckAuthUrl").equals(predicate)) {
				jauthCheckAuthUrl = obj.asResource().getURI();
			}

			if ((GW.getURI() + "appendMBox").equals(predicate)) {
				this.appendMBox = obj.asLiteral().getBoolean();
			}

		}

		// populating OAuthConsumerProperties
		if (oauth_enabled) {
			// As in populateFromMap, the OAuth objects are built after the loop, so the statements
			// may arrive in any order.
			setOauthConsumerProperties(oauthConsumerKey, oauthConsumerSecret);
			setOauthProviderProperties(oauthRequestTokenURI, authorizationURI, oauthAccessTokenURI);
		}

	}

	@Override
	protected boolean assignBeanPropertyFromTriple(Statement stmt) {
		// Defers entirely to the superclass result; the endpoint predicates are matched in
		// populateFromModel instead.
		if (super.assignBeanPropertyFromTriple(stmt)) {
			return true;
		} else {
			return false;
		}
	}


	public String getAuthorizationProtocol() {
		if (oauth_enabled) {
			// Returns a message text for true or false, looked up by key, rather than a protocol
			// name.
			return SGSMessages.getString("WebUI_True");
		} else {
			return SGSMessages.getString("WebUI_False");
		}
	}

	public String getConsumerKey() {
		// An empty string, not null, stands for missing consumer properties, which the populate
		// methods create only when OAuth is enabled.
		OAuthConsumerProperties consumerProperties = getOauthConsumerPoperties();
		if (null != consumerProperties) {
			return consumerProperties.consumerKey;
		}
		return "";
	}

	public String getConsumerKey4UI() {
		return Utils.getSafeHTMLStr(getConsumerKey());
	}
	
	public boolean getHasConsumerKey(){
		if(getConsumerKey()!=null && getConsumerKey().length()>0){
			return true;
		}else{
			return false;
		}
	}

	public String getConsumerSecret() {
		OAuthConsumerProperties consumerProperties = getOauthConsumerPoperties();
		if (null != consumerProperties) {
			return consumerProperties.consumerSecret;
		}
		return "";
	}

	public String getConsumerSecret4UI() {
		return Utils.getSafeHTMLStr(getConsumerSecret());
	}
	
	public boolean getHasConsumerSecret(){
		if(getConsumerSecret()!=null && getConsumerSecret().length()>0){
			return true;
		}else{
			return false;
		}
	}

	// URLs pointing at this application itself are treated as unset
	private String checkURL(String url){
		if (AppConfiguration.getInstance().getAppURL().equals(url)){
			return "";
		}
		return url;
	}
	
	public String getProviderRequestTokenURL() {
		OAuthProviderProperties oauthProviderProperties = getOauthProviderProperties();
		if (null != oauthProviderProperties) {
			// Provider URLs go through checkURL too, so one pointing at the application itself
			// reads as empty and getHasProviderRequestTokenURL returns false.
			return checkURL(oauthProviderProperties.requestTokenURL);
		}
		return "";
	}

	public String getProviderRequestTokenURL4UI() {
		return Utils.getSafeHTMLStr(getProviderRequestTokenURL());
	}
	
	public boolean getHasProviderRequestTokenURL(){
		if(getProviderRequestTokenURL()!=null && getProviderRequestTokenURL().length()>0){
			return true;
		}else{
			return false;
		}
	}

	public String getProviderUserAuthorizationURL() {
		OAuthProviderProperties oauthProviderProperties = getOauthProviderProperties();
		if (null != oauthProviderProperties) {
			return checkURL(oauthProviderProperties.userAuthorizationURL);
		}
		return "";
	}

	public String getProviderUserAuthorizationURL4UI() {
		return Utils.getSafeHTMLStr(getProviderUserAuthorizationURL());
	}
	
	public boolean getHasProviderUserAuthorizationURL(){
		if(getProviderUserAuthorizationURL()!=null && getProviderUserAuthorizationURL().length()>0){
			return true;
		}else{
			return false;
		}
	}

	public String getProviderAccessTokenURL() {
		OAuthProviderProperties oauthProviderProperties = getOauthProviderProperties();
		if (null != oauthProviderProperties) {
			return checkURL(oauthProviderProperties.accessTokenURL);
		}
		return "";
	}

	public String getProviderAccessTokenURL4UI() {
		return Utils.getSafeHTMLStr(getProviderAccessTokenURL());
	}
	
	public boolean getHasProviderAccessTokenURL(){
		if(getProviderAccessTokenURL()!=null && getProviderAccessTokenURL().length()>0){
			return true;
		}else{
			return false;
		}
	}

	public boolean isDiscoveryOption(){
	    // Three outcomes: any non-empty discovery URL gives true; no discovery URL but provider
	    // properties present gives false; neither present gives true.
	    if(getServiceDiscoveryURL()!=null && getServiceDiscoveryURL().length()>0){
	      return true;
	    }else if (null != oauthProviderProperties){
			return false;
		} else{	
	      return true;
	    }
	}

	public String getAuthType() {
		return authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public AuthStateInfo getJLipAuthStateInfo() {
		AuthStateInfo stateInfo = new AuthStateInfo();
		// Client ID and secret are always copied, even when null; discovery and registry URLs are
		// copied only when non-empty, otherwise their setters are not called.
		stateInfo.setAuthKey(getOauthClientID());
		stateInfo.setAuthSecret(getOauthClientSecret());
		if (getHasServiceDiscoveryURL()) {
			stateInfo.setDiscoveryURL(getServiceDiscoveryURL());
		}
		if (getHasRegistryURL()) {
			stateInfo.setAuthRegistryURl(getRegistryURL());
		}

		return stateInfo;
	}

	public boolean isAppendMBox() {
		return appendMBox;
	}

	public void setAppendMBox(boolean appendMBox) {
		this.appendMBox = appendMBox;
	}

}
