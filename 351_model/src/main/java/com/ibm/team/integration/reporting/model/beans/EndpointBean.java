/*
 * A bean that describes one reporting data-source endpoint: its SPARQL or non-SPARQL location,
 * full-text search URL, OAuth consumer and provider settings, discovery URL and database
 * connection details. It is filled from a constructor argument list, from an attribute map, or
 * from the statements about one subject in a Jena RDF model. Whether the data source counts as
 * SPARQL (from the registry entry for dataSourceType) decides which location field the shared
 * endpoint getter and setter use, so the type must be in place before the URL is set. Getters hide
 * any URL equal to the application's own base URL by returning an empty string, and the 4UI
 * variants pass values through HTML escaping for display.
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
import com.ibm.team.integration.reporting.common.auth.IAuthInfoProvider;
import com.ibm.team.integration.reporting.common.beans.IndividualResourceBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.utils.PasswordUtils;
import com.ibm.team.integration.reporting.model.utils.DataSourceTypeRegistry;
import com.ibm.team.integration.reporting.model.utils.EndpointUtil;
import com.ibm.team.integration.reporting.model.utils.Utils;
import com.ibm.team.integration.reporting.model.vocabulary.GW;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthProviderProperties;

import java.util.Locale;
import java.util.Map;

/**
 * Java bean to expose the endpoints
 */
public class EndpointBean extends IndividualResourceBean implements IAuthInfoProvider {
	
	/**
	 * Holds the endpoint URL only while the data source counts as SPARQL; otherwise
	 * dataSourceLocation holds it, and the unused one is ignored by getEndpointURL.
	 */
	private String sparqlEndpointLocation;
	/**
	 * Filled lazily by getFTSEndpointURL on first use when nothing set it earlier.
	 */
	private String ftsEndpointLocation;
	private String dataSourceLocation;
	private boolean oauth_enabled;
	/**
	 * Built from a key and secret pair by setOauthConsumerProperties; stays null until then, and
	 * the consumer getters fall back to an empty string.
	 */
	private OAuthConsumerProperties oauthConsumerPoperties;
	private OAuthProviderProperties oauthProviderProperties;
	private String serviceDiscoveryURL;
	private String jauthCheckAuthUrl;
	/**
	 * Every constructor starts this at "authtype.jts"; the map or the model may then replace it.
	 */
	private String authType;
	private String dataSourceType;
	private String dataSourcePassword;
	private String databaseVendorName;
	private String databaseSchemaPrefix;
	private boolean configurationAware;
	/**
	 * Backs isProjectAccessControlEnabled, which also steers the implicit type chosen in
	 * getDataSourceType.
	 */
	private boolean appendMBox;
	private boolean restrictQueryEditing;
	
	/**
	 * Constructs a new instance of EndpointBean.
	 */
	public EndpointBean(String endpoint, int index, String title, String description, String creatorURL, String dsTypeId, boolean oauth_enabled) {
		// Passes index into the superclass alongside the texts; the superclass decides how it is
		// stored.
		super(title, description, index, creatorURL);
		this.authType = "authtype.jts";
		this.configurationAware = false;
		this.appendMBox = false;
		this.restrictQueryEditing = false;
		
		// The type must be set before setEndpointURL, because that setter asks
		// getIsDataSourceSPARQL (which reads dataSourceType) which field receives the URL; in the
		// other order a non-SPARQL URL could be placed in sparqlEndpointLocation.
		this.dataSourceType = dsTypeId;
		setEndpointURL(endpoint);
		this.oauth_enabled = oauth_enabled;
		super.inList = AppConfiguration.getInstance().getAppURL() + "endpoint";
	}

	/**
	 * Constructs a new instance of EndpointBean.
	 */
	public EndpointBean(Map<String, Object> attributes) {
		super(attributes);
		this.authType = "authtype.jts";
		this.configurationAware = false;
		this.appendMBox = false;
		this.restrictQueryEditing = false;
		// Runs after the defaults above, so map entries such as authType or appendMBox overwrite
		// them instead of being overwritten.
		populateFromMap(attributes);
	}
	
	/**
	 * Constructs a new bean instance from the model, given the endpoint URI.
	 */
	public EndpointBean(Model model, String endpointUrl) {
		super(model);
		this.authType = "authtype.jts";
		this.configurationAware = false;
		this.appendMBox = false;
		this.restrictQueryEditing = false;
		// The defaults are set first so values read from the model replace them; flags with no
		// statement keep false.
		populateFromModel(model, endpointUrl);
	}
	
	public EndpointBean() {
		this.authType = "authtype.jts";
		this.configurationAware = false;
		this.appendMBox = false;
		this.restrictQueryEditing = false;
	}
	
	/**
	 * Whether the data source is based on a SPARQL endpoint.
	 */
	public boolean getIsDataSourceSPARQL() {
		// Looks up the current dataSourceType id in the registry each call, so changing the type
		// also changes which location field the endpoint getter and setter use.
		DataSourceTypeRegistry.DataSourceType dsType = DataSourceTypeRegistry.getInstance().getDataSourceType(dataSourceType);
		// When the registry returns no entry, for example for an unknown or unset id, the source
		// is treated as SPARQL.
		return (dsType != null)? dsType.isSPARQL() : true; // if no type set, assume it's SPARQL
	}
	
	/**
	 * Getter for the SPARQL endpoint URL of the datasource.
	 */
	public String getEndpointURL() {
		// A SPARQL location equal to the application base URL comes back as an empty string
		// through checkURL; a non-SPARQL location is returned unchanged.
		String endpointURL = (getIsDataSourceSPARQL())? checkURL(sparqlEndpointLocation) : dataSourceLocation;
		return endpointURL;
	}
	
	/**
	 * Getter for the full-text search endpoint URL of the datasource.
	 */
	public String getFTSEndpointURL() {
		if (getIsDataSourceSPARQL()) {
			// Caches the computed URL in the field, so later changes to configurationAware no
			// longer affect the result once this has run.
			if (ftsEndpointLocation == null)
				ftsEndpointLocation = EndpointUtil.getFTSEndpointURL(this.configurationAware);
			return checkURL(ftsEndpointLocation);
		}
		else
			return null;
	}
	
	/**
	 * Getter for the HTML-safe endpoint URL.
	 */
	public String getEndpointURL4UI() {
		// Escaped copy meant for HTML output; callers that need the raw URL use getEndpointURL.
		return Utils.getSafeHTMLStr(getEndpointURL());
	}
		
	/**
	 * Sets or unsets the SPARQL endpoint location. 
	 */
	public void setEndpointURL(String endpointURL){
		// Decides the target field from the type at call time; calling this before
		// setDataSourceType stores the URL by the default SPARQL rule.
		if (getIsDataSourceSPARQL())
			sparqlEndpointLocation = endpointURL;
		else
			dataSourceLocation = endpointURL;
	}
	
	/**
	 * Getter for whether the endpoint is signed with the oauth authentication.
	 */
	public boolean isOauth_enabled() {
		return oauth_enabled;
	}

	/**
	 * Sets whether the endpoint is authenticated via oauth. 
	 */
	public void setOauth_enabled(boolean oauth_enabled) {
		this.oauth_enabled = oauth_enabled;
	}
		
	/**
	 * Sets the oauth consumer key and secret. 
	 */
	public void setOauthConsumerProperties(String consumer_key, String consumer_secret){
		this.oauthConsumerPoperties = new OAuthConsumerProperties(consumer_key, consumer_secret);
	}

	/**
	 * Getter for oauth consumer properties. 
	 */
	public OAuthConsumerProperties getOauthConsumerPoperties() {
		return oauthConsumerPoperties;
	}
	
	/**
	 * Getter for the service discovery URL.
	 */
	public String getServiceDiscoveryURL() {
		// A discovery URL equal to the application base URL is reported as an empty string.
		return checkURL(serviceDiscoveryURL);
	}

	/**
	 * Getter for the service discovery URL.
	 */
	public String getServiceDiscoveryURL4UI() {
		return Utils.getSafeHTMLStr(getServiceDiscoveryURL());
	}

	/**
	 * Getter for whether the endpoint has discovery URL. 
	 */
	public boolean getHasServiceDiscoveryURL() {
		// Because checkURL blanks the application base URL, a discovery URL equal to it counts as
		// absent here.
		if (getServiceDiscoveryURL() != null && getServiceDiscoveryURL().length() > 0) {
			return true;
		}
		return false;
	}

	
	/**
	 * Sets or unsets the service discovery URL.
	 */
	public void setServiceDiscoveryURL(String serviceDiscoveryURL){
		this.serviceDiscoveryURL = serviceDiscoveryURL;
	}
	
	
	/**
	 * Getter for the data source type. If not set, will set the type based on the previous implicit implementation.
	 * (If endpoint URL contains {password} tag, it is SQL, otherwise SPARQL)
	 */
	public String getDataSourceType() {
		// An explicitly stored non-empty type wins; the rest derives an implicit type without
		// storing it.
		if (getHasDataSourceType()) {
			return dataSourceType;
		}
		else {
			String tmpURL =	getEndpointURL();
			boolean isSQL = false;
			if (tmpURL != null) {
				tmpURL = tmpURL.toLowerCase(Locale.ENGLISH);
				isSQL = tmpURL.indexOf("{password}") > 0;
			}
			// OAuth takes precedence over the SQL check: an OAuth-enabled endpoint yields
			// "ds.sparql.lqe" even when the URL carries the password tag.
			if (isOauth_enabled())
				return "ds.sparql.lqe";
			// With project access control on, the SQL example above yields "ds.sql.dw"; with it
			// off, "ds.sql", and a URL without the tag gives the matching SPARQL id.
			if (isProjectAccessControlEnabled())
				return (isSQL)? "ds.sql.dw" : "ds.sparql.dw";
			else
				return (isSQL)? "ds.sql" : "ds.sparql";
		}
	}
	
	/**
	 * Getter for whether the endpoint type is set. 
	 */
	public boolean getHasDataSourceType() {
		// An empty string counts as unset, which sends getDataSourceType to its derived value.
		if (dataSourceType != null && dataSourceType.length() > 0) {
			return true;
		}
		return false;
	}

	
	/**
	 * Sets or unsets the datasource type.
	 */
	public void setDataSourceType(String dataSourceType){
		this.dataSourceType = dataSourceType;
	}
	
	
	/**
	 * Getter for the data source password.
	 */
	public String getDataSourcePassword() {
		// Returns the value in its stored form, which after setDataSourcePassword is the
		// PasswordUtils-encoded form.
		return dataSourcePassword;
	}
	

	/**
	 * Getter for whether the endpoint has datasource password. 
	 */
	public boolean getHasDataSourcePassword() {
		if (getDataSourcePassword() != null && getDataSourcePassword().length() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Sets or unsets the datasource password.
	 */
	public void setDataSourcePassword(String dataSourcePassword) {
		String encryptedPassword = null;
		// Input already in encoded form is decoded and encoded again, so the field ends up holding
		// a single encoding however many times the value was encoded by this setter; plain text is
		// encoded once.
		if (PasswordUtils.isEncoded(dataSourcePassword)) {
			// already encoded: decode and encode again
			String decodedValue = PasswordUtils.decodeValue(dataSourcePassword);
			encryptedPassword = PasswordUtils.encodeValue(decodedValue);
		}
		else {
			encryptedPassword = PasswordUtils.encodeValue(dataSourcePassword);
		}
		
		// The field never receives the raw argument through this setter, only the output of
		// PasswordUtils.encodeValue.
		this.dataSourcePassword = encryptedPassword;		
	}
	

	/**
	 * Getter for the data source vendor name.
	 */
	public String getDatabaseVendorName() {
		return databaseVendorName;
	}
	

	/**
	 * Getter for whether the endpoint has name for the DBMS
	 */
	public boolean getHasDatabaseVendorName() {
		if (getDatabaseVendorName() != null && getDatabaseVendorName().length() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Sets or unsets the datasource vendor name.
	 */
	public void setDatabaseVendorName(String databaseVendorName){
		this.databaseVendorName = databaseVendorName;
	}

	

	/**
	 * Getter for the database schema prefix.
	 */
	public String getDatabaseSchemaPrefix() {
		return databaseSchemaPrefix;
	}
	

	/**
	 * Getter for whether the endpoint has DatabaseSchemaPrefix set. 
	 */
	public boolean getHasDatabaseSchemaPrefix() {
		if (getDatabaseSchemaPrefix() != null && getDatabaseSchemaPrefix().length() > 0) {
			return true;
		}
		return false;
	}
	
	

	/**
	 * Sets or unsets the database schema prefix.
	 */
	public void setDatabaseSchemaPrefix(String databaseSchemaPrefix){
		this.databaseSchemaPrefix = databaseSchemaPrefix;
	}	


	/**
	 * Read by getFTSEndpointURL when it first derives the full-text search URL.
	 */
	public boolean isConfigurationAware() {
		return configurationAware;
	}

	public void setConfigurationAware(boolean configurationAware) {
		this.configurationAware = configurationAware;
	}

	/**
	 * Getter for the jauthen check auth URL.
	 */
	public String getJauthCheckAuthUrl() {
		return jauthCheckAuthUrl;
	}

	/**
	 * Getter for the jauthen check auth URL.
	 */
	public String getJauthCheckAuthUrl4UI() {
		// Escaped for HTML; getJauthCheckAuthUrl returns the value as stored, with no checkURL
		// step.
		return Utils.getSafeHTMLStr(getJauthCheckAuthUrl());
	}

	/**
	 * Getter for whether the endpoint has jauthen check auth URL set. 
	 */
	public boolean getHasJauthCheckAuthUrl() {
		if (getJauthCheckAuthUrl() != null && getJauthCheckAuthUrl().length() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Sets or unsets the jauthen check auth URL.
	 */
	public void setJauthCheckAuthUrl(String jauthCheckAuthUrl){
		this.jauthCheckAuthUrl = jauthCheckAuthUrl;
	}
	
	/**
	 * Getter for oauth provider properties. 
	 */
	public OAuthProviderProperties getOauthProviderProperties() {
		// Stays null until setOauthProviderProperties runs; isDiscoveryOption treats null as no
		// provider configured.
		return oauthProviderProperties;
	}

	/**
	 * Sets the OAuth provider URLs. 
	 */
	public void setOauthProviderProperties(String requestTokenURL, String userAuthorizationURL, String accessTokenURL){
		this.oauthProviderProperties = new OAuthProviderProperties(requestTokenURL, userAuthorizationURL, accessTokenURL);
	}

	/**
	 * Equality test
	 */
	@Override
	public boolean equals(Object obj){
		// Two beans match when their effective endpoint URLs match, so the result depends on each
		// bean's data source type and on checkURL turning the application base URL into "".
		if (obj instanceof EndpointBean){
			EndpointBean that = (EndpointBean)obj;
			return this.getEndpointURL().equals(that.getEndpointURL()); 
		}
		return false;
	}
	
	/**
	 * Each key is matched by exact name and expected value type; an entry with the right key but
	 * another type is skipped without error, and boolean flags come from strings through
	 * Boolean.parseBoolean, so only "true" in any letter case gives true.
	 */
	protected void populateFromMap(Map<String, Object> attributes) {
			String oauthConsumerKey = null, oauthConsumerSecret = null;
			String oauthRequestTokenURI = null, authorizationURI = null, oauthAccessTokenURI = null;
			Object attribute;
			// The OAuth parts are gathered into locals during the loop and combined afterwards, so
			// their position in the map's iteration order does not matter.
			for (String attrKey: attributes.keySet()) {
				attribute = attributes.get(attrKey);
				if ("appendMBox".equals(attrKey) && attribute instanceof String) {
					boolean attributeVal = Boolean.parseBoolean((String)attribute);
					this.appendMBox = attributeVal;
				}				
				if ("restrictQueryEditing".equals(attrKey) && attribute instanceof String) {
					boolean attributeVal = Boolean.parseBoolean((String)attribute);
					this.restrictQueryEditing = attributeVal;
				}				
				if ("sparqlEndpointLocation".equals(attrKey) && attribute instanceof String)
					this.sparqlEndpointLocation = (String) attribute;
				if ("identifier".equals(attrKey) && attribute instanceof Integer) 
					super.identifier = (Integer) attribute;
				if ("title".equals(attrKey) && attribute instanceof String) 
					super.title = (String) attribute;
				// The key is the local name of the Dublin Core subject term; each tag is
				// lower-cased with the default locale before addTag.
				if (DCTerms.subject.getLocalName().equals(attrKey) && attribute instanceof String) {
					String tag = ((String) attribute).toLowerCase();
					addTag(tag);
				}
				if ("description".equals(attrKey) && attribute instanceof String) 
					super.description = (String) attribute;
				if ("creator".equals(attrKey) && attribute instanceof String) 
					super.creator = (String) attribute;
				// Dates are accepted only as XSDDateTime objects and stored as their string form;
				// a plain string under "created" or "modified" is ignored.
				if ("created".equals(attrKey) && attribute instanceof XSDDateTime) 
					super.created = ((XSDDateTime) attribute).toString();
				if ("modifiedBy".equals(attrKey) && attribute instanceof String) 
					super.modifiedBy = (String) attribute;
				if ("modified".equals(attrKey) && attribute instanceof XSDDateTime) 
					super.modified = ((XSDDateTime) attribute).toString();
				if ("inEndpointList".equals(attrKey) && attribute instanceof String) 
					super.inList = (String) attribute;
				if ("oauthEnabled".equals(attrKey) && attribute instanceof String) {
					boolean attributeVal = Boolean.parseBoolean((String)attribute);
					this.oauth_enabled = attributeVal;
				}
				if ("authType".equals(attrKey) && attribute instanceof String) {
					this.authType = (String) attribute;
				}
				if ("oauthConsumerKey".equals(attrKey) && attribute instanceof String) 
					oauthConsumerKey = (String) attribute;
				if ("oauthConsumerSecret".equals(attrKey) && attribute instanceof String) 
					oauthConsumerSecret = (String) attribute;
				if ("discovery".equals(attrKey) && attribute instanceof String) 
					this.serviceDiscoveryURL = (String) attribute;
				if ("dataSourceLocation".equals(attrKey) && attribute instanceof String) 
					this.dataSourceLocation = (String) attribute;
				if ("dataSourceType".equals(attrKey) && attribute instanceof String)
					this.dataSourceType = (String) attribute;
				// Stored exactly as given, without the encoding step that setDataSourcePassword
				// applies.
				if ("dataSourcePassword".equals(attrKey) && attribute instanceof String)
					this.dataSourcePassword = (String) attribute;
				if ("databaseVendorName".equals(attrKey) && attribute instanceof String)
					this.databaseVendorName = (String) attribute;
				if ("databaseSchemaPrefix".equals(attrKey) && attribute instanceof String)
					this.databaseSchemaPrefix = (String) attribute;
				if ("configAware".equals(attrKey) && attribute instanceof String)
				{
					boolean attributeVal = Boolean.parseBoolean((String)attribute);
					this.configurationAware = attributeVal;
				}
				if ("oauthRequestTokenURI".equals(attrKey) && attribute instanceof String) 
					oauthRequestTokenURI = (String) attribute;
				if ("authorizationURI".equals(attrKey) && attribute instanceof String) 
					authorizationURI = (String) attribute;
				if ("oauthAccessTokenURI".equals(attrKey) && attribute instanceof String) 
					oauthAccessTokenURI = (String) attribute;
				if ("jauthCheckAuthUrl".equals(attrKey) && attribute instanceof String) 
					this.jauthCheckAuthUrl = (String) attribute;
			}

			// Only when no "identifier" entry set a non-zero value, an "endpointUrl" entry
			// supplies one through Utils.urlToIndex; that entry must then be a String or the cast
			// fails.
			if (identifier == 0 && attributes.get("endpointUrl") != null) {
				identifier = Utils.urlToIndex((String)attributes.get("endpointUrl"));
			}
			
			// Consumer and provider properties are built only for OAuth-enabled endpoints; absent
			// keys or URIs leave null members inside them, while a disabled endpoint keeps both
			// objects null.
			if (this.oauth_enabled) {
				setOauthConsumerProperties(oauthConsumerKey, oauthConsumerSecret);
				setOauthProviderProperties(oauthRequestTokenURI, authorizationURI, oauthAccessTokenURI);
			}
	}
	
	
	/**
	 * A subject typed as GW Endpoint in the model replaces the endpointUrl argument, taking the
	 * first one the iterator returns; the argument is used only when the model has no such
	 * subject.
	 */
	private void populateFromModel(Model model, String endpointUrl) {
			StmtIterator stmtIt = model.listStatements(new SimpleSelector(null, RDF.type, GW.Endpoint));
			if (stmtIt.hasNext())
				endpointUrl = stmtIt.next().getSubject().asResource().getURI();
			// Lists every statement whose subject is that endpoint, with any predicate and any
			// object.
			stmtIt = model.listStatements(new SimpleSelector(new ResourceImpl(endpointUrl), null, (RDFNode)null));
			String oauthConsumerKey = null, oauthConsumerSecret = null;
			String oauthRequestTokenURI = null, authorizationURI = null, oauthAccessTokenURI = null;

			while (stmtIt.hasNext()) {
				Statement stmt = stmtIt.next();
				// The superclass gets first chance at each statement; only statements it does not
				// claim reach the endpoint-specific checks below, and unmatched predicates are
				// dropped.
				if (!assignBeanPropertyFromTriple(stmt)) {
					String predicate = stmt.getPredicate().getURI();
					RDFNode obj = stmt.getObject();
					// Both inQueryList and inEndpointList feed inList, so when both occur the
					// statement listed later wins.
					if ((GW.getURI() + "inQueryList").equals(predicate))
						inList = obj.asResource().getURI();
					else if ((GW.getURI() + "sparqlEndpointLocation").equals(predicate))
						sparqlEndpointLocation = obj.asResource().getURI();
					else if ((GW.getURI() + "dataSourceLocation").equals(predicate))
						dataSourceLocation = obj.asLiteral().getString();
					else if ((GW.getURI() + "inEndpointList").equals(predicate))
						inList = obj.asResource().getURI();
					else if ((GW.getURI() + "oauthEnabled").equals(predicate))
						oauth_enabled = obj.asLiteral().getBoolean();
					else if ((GW.getURI() + "authType").equals(predicate))
						authType = obj.asLiteral().getString();
					else if ((GW.getURI() + "oauthConsumerKey").equals(predicate))
						oauthConsumerKey = obj.asLiteral().getString();
					else if ((GW.getURI() + "oauthConsumerSecret").equals(predicate))
						oauthConsumerSecret = obj.asLiteral().getString();
					else if ("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/discovery".equals(predicate))
						serviceDiscoveryURL = obj.asResource().getURI();
					else if ((GW.getURI() + "dataSourceType").equals(predicate))
						dataSourceType = obj.asLiteral().getString();
					else if ((GW.getURI() + "dataSourcePassword").equals(predicate))
						dataSourcePassword = obj.asLiteral().getString();
					else if ((GW.getURI() + "databaseVendorName").equals(predicate))
						databaseVendorName = obj.asLiteral().getString();
					else if ((GW.getURI() + "databaseSchemaPrefix").equals(predicate))
						databaseSchemaPrefix = obj.asLiteral().getString();
					else if ((GW.getURI() + "configAware").equals(predicate))
						configurationAware = obj.asLiteral().getBoolean(); 
					else if ((GW.getURI() + "oauthRequestTokenURI").equals(predicate))
						oauthRequestTokenURI = obj.asResource().getURI();
					else if ((GW.getURI() + "authorizationURI").equals(predicate))
						authorizationURI = obj.asResource().getURI();
					else if ((GW.getURI() + "oauthAccessTokenURI").equals(predicate))
						oauthAccessTokenURI = obj.asResource().getURI();
					else if ((GW.getURI() + "jauthCheckAuthUrl").equals(predicate))
						jauthCheckAuthUrl = obj.asResource().getURI();
					else if ((GW.getURI() + "appendMBox").equals(predicate))
						appendMBox = obj.asLiteral().getBoolean();
					else if ((GW.getURI() + "restrictQueryEditing").equals(predicate))
						restrictQueryEditing = obj.asLiteral().getBoolean();
				}
			}
						
			// Same rule as for maps: OAuth settings are assembled only after all statements are
			// read, and only when the oauthEnabled statement was true.
			if (this.oauth_enabled){
				setOauthConsumerProperties(oauthConsumerKey, oauthConsumerSecret);
				setOauthProviderProperties(oauthRequestTokenURI, authorizationURI, oauthAccessTokenURI);
			}
	}
			
	/**
	 * Delegates entirely to the superclass and returns its answer, so populateFromModel handles
	 * whatever the superclass leaves unclaimed.
	 */
	@Override
	protected boolean assignBeanPropertyFromTriple(Statement stmt) {
			if (super.assignBeanPropertyFromTriple(stmt))
				return true;
			else
				return false;
	}
	
	/**
	 * Returns text telling whether oauth authentication is in use
	 */
	public String getAuthorizationProtocol(){
		// Returns localized true or false text from SGSMessages rather than a protocol name.
		if (oauth_enabled)
			return SGSMessages.getString("WebUI_True");
		else
			return SGSMessages.getString("WebUI_False");
	}

	/**
	 * Getter for oauth consumer key. 
	 */
	public String getConsumerKey() {
		// An endpoint without consumer properties reports an empty key; a properties object built
		// with a null key still returns null, which is why getHasConsumerKey checks for both.
		OAuthConsumerProperties consumerProperties = getOauthConsumerPoperties();
		if (consumerProperties != null) {
			return consumerProperties.consumerKey;
		}
		return "";
	}	
	
	/**
	 * Getter for oauth consumer key. 
	 */
	public String getConsumerKey4UI() {
		// Escaped for HTML display of the key.
		return Utils.getSafeHTMLStr(getConsumerKey());
	}	

	/**
	 * Getter for whether the Consumer Key is there. 
	 */
	public boolean getHasConsumerKey() {
		if (getConsumerKey() != null && getConsumerKey().length() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Getter for oauth consumer secret. 
	 */
	public String getConsumerSecret() {
		// Same fallback as getConsumerKey: empty string without properties, the stored secret
		// otherwise.
		OAuthConsumerProperties consumerProperties = getOauthConsumerPoperties();
		if (consumerProperties != null) {
			return consumerProperties.consumerSecret;
		}
		return "";
	}
	
	/**
	 * Getter for oauth consumer secret. 
	 */
	public String getConsumerSecret4UI() {
		return Utils.getSafeHTMLStr(getConsumerSecret());
	}
	
	/**
	 * Getter for whether the Consumer Secret is there. 
	 */
	public boolean getHasConsumerSecret() {
		if (getConsumerSecret() != null && getConsumerSecret().length() > 0) {
			return true;
		}
		return false;	
	}

	/*
	 * If the url is the default one, don't return it to the browser
	 */
	private String checkURL(String url) {
		// A null url is returned unchanged, since equals on the base URL is false for null.
		if (AppConfiguration.getInstance().getAppURL().equals(url))
			return "";
		else
			return url;
	}
	
	/**
	 * Getter for the providerRequestTokenURL. 
	 */
	public String getProviderRequestTokenURL() {
		OAuthProviderProperties oauthProviderProperties = getOauthProviderProperties();
		if (oauthProviderProperties != null) {
			// Each provider URL passes through checkURL, so one equal to the application base URL
			// reads as "" and getHasProviderRequestTokenURL then reports false.
			return checkURL(oauthProviderProperties.requestTokenURL);
		}
		return "";
	}
	
	/**
	 * Getter for the providerRequestTokenURL. 
	 */
	public String getProviderRequestTokenURL4UI() {
		return Utils.getSafeHTMLStr(getProviderRequestTokenURL());
	}
	
	public boolean getHasProviderRequestTokenURL() {
		if (getProviderRequestTokenURL() != null && getProviderRequestTokenURL().length() > 0) {
			return true;
		}
		return false;		
	}

	/**
	 * Getter for the getProviderUserAuthorizationURL. 
	 */
	public String getProviderUserAuthorizationURL() {
		// Returns "" when no provider properties exist, else the stored authorization URL after
		// checkURL.
		OAuthProviderProperties oauthProviderProperties = getOauthProviderProperties();
		if (oauthProviderProperties != null) {
			return checkURL(oauthProviderProperties.userAuthorizationURL);
		}
		return "";
	}
	
	/**
	 * Getter for the getProviderUserAuthorizationURL. 
	 */
	public String getProviderUserAuthorizationURL4UI() {
		return Utils.getSafeHTMLStr(getProviderUserAuthorizationURL());
	}
	
	/**
	 * Getter for whether the "providerUserAuthorizationURL" is there. 
	 */
	public boolean getHasProviderUserAuthorizationURL() {
		if (getProviderUserAuthorizationURL() != null && getProviderUserAuthorizationURL().length() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Getter for the getProviderAccessTokenURL. 
	 */
	public String getProviderAccessTokenURL() {
		// Same pattern as the other provider getters: "" without properties, otherwise the access
		// token URL filtered by checkURL.
		OAuthProviderProperties oauthProviderProperties = getOauthProviderProperties();
		if (oauthProviderProperties != null) {
			return checkURL(oauthProviderProperties.accessTokenURL);
		}
		return "";
	}
	
	
	/**
	 * Getter for the getProviderAccessTokenURL. 
	 */
	public String getProviderAccessTokenURL4UI() {
		return Utils.getSafeHTMLStr(getProviderAccessTokenURL());
	}
	
	/**
	 * Getter for whether the providerAccessTokenURL is there. 
	 */
	public boolean getHasProviderAccessTokenURL() {
		if (getProviderAccessTokenURL() != null && getProviderAccessTokenURL().length() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * There is a discovery url or no oauth provider is set up
	 */
	public boolean isDiscoveryOption() {
		// A non-empty discovery URL wins; otherwise the answer is false only when provider
		// properties exist, so a bean with neither discovery URL nor provider returns true.
		if (getServiceDiscoveryURL() != null && getServiceDiscoveryURL().length() > 0)
            return true;
		else if (oauthProviderProperties != null)  //oauth provider
            return false;
        else	
            return true;
	}
	
	public String getAuthType() {
		return authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	/**
	 * Backed by the appendMBox field, which populateFromMap and populateFromModel fill from their
	 * appendMBox entries.
	 */
	public boolean isProjectAccessControlEnabled() {
		return appendMBox;
	}

	public void setProjectAccessControlEnabled(boolean appendMBox) {
		this.appendMBox = appendMBox;
	}
	
	public void setQueryEditRestricted(boolean restrictQueryEditing) {
		this.restrictQueryEditing = restrictQueryEditing;		
	}

	public boolean isQueryEditRestricted() {
		return restrictQueryEditing;
	}

	/**
	 * Returns the discovery URL through the same getter, so the application base URL comes back as
	 * "".
	 */
	public String getJts_discovery() {
		return getServiceDiscoveryURL();
	}

	/**
	 * Reports the OAuth flag alone; authType does not influence the result.
	 */
	public boolean isAuthenticationEnabled() {
		return isOauth_enabled();
	}	
}
