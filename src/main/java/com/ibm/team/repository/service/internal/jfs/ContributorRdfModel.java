/*
 * Builds a Jena RDF model that describes a contributor as a FOAF Person. The model holds the
 * contributor's name, user id as nick, an encoded mailto mailbox and an archived flag. When
 * details are supplied, it can also hold a photo link under the repository URL and, if requested,
 * one typed extension node per extension key. toXmlString serializes the model as abbreviated
 * RDF/XML with a foaf prefix.
 */
package com.ibm.team.repository.service.internal.jfs;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jfs.app.http.util.DateUtil;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ContributorRdfModel {


    /**
     * Joined between the repository URL and the encoded user id. The constructor drops a trailing
     * slash from the repository URL, so a URL given with or without one yields the same photo
     * link.
     */
    private static final String URL_PHOTO = "/users/photo/";
    private static final String FOAF_URL = "http://xmlns.com/foaf/0.1/";
	private static final String FOAF_PREFIX = "foaf";
	private final static String FOAF_NAME = "http://xmlns.com/foaf/0.1/name";
    private final static String FOAF_NICK = "http://xmlns.com/foaf/0.1/nick";
    private final static String FOAF_MBOX = "http://xmlns.com/foaf/0.1/mbox";
    private final static String FOAF_IMG = "http://xmlns.com/foaf/0.1/img";
    public final static String FOAF_PERSON = "http://xmlns.com/foaf/0.1/Person";
    	
	/**
	 * The EXT properties describe each anonymous extension node, and the TYPE strings record which
	 * kind of value that node carries.
	 */
	private static final String EXT_URL = "http://galbenia.net/xmlns/foundation/1.0/";
	private final static String EXT_EXTENSION = "http://galbenia.net/xmlns/foundation/1.0/extension";
    private final static String EXT_TYPE = "http://galbenia.net/xmlns/foundation/1.0/type";
    private final static String EXT_KEY = "http://galbenia.net/xmlns/foundation/1.0/key";
    private final static String EXT_VALUE = "http://galbenia.net/xmlns/foundation/1.0/value";
    private final static String TYPE_BIG_DECIMAL = "bigDecimal";
    private final static String TYPE_BOOLEAN = "boolean";
    private final static String TYPE_INTEGER = "integer";
    private final static String TYPE_LARGE_STRING = "largeString";
	private static final String TYPE_LONG = "long";
	private static final String TYPE_MEDIUM_STRING = "mediumString";
	private static final String TYPE_SMALL_STRING = "smallString";
    private static final String TYPE_TIMESTAMP = "timestamp";
	
	private static final String JFS_URL = "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/";
	private static final String JFS_ARCHIVED = "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/archived";
	
    private final IContributor contributor;
    private final IContributorDetails details;

    private final String uri;
    private final String repoUrl;

    /**
     * When false, makeRdf writes no extension nodes even if details carry extension values.
     */
    private final boolean withExtensions;
    
	
	public ContributorRdfModel(IContributor contributor,
							   IContributorDetails details, 
							   String uri,
							   String repoURL,
							   boolean withExtensions) {
		this.contributor = contributor;
		this.details = details;
		this.uri = uri;
		// If the repositoryUrl ends with a /, strip it off
		if(repoURL.endsWith("/")) {
			this.repoUrl = repoURL.substring(0, repoURL.length() - 1);
		}
		else {
			this.repoUrl = repoURL;
		}
		this.withExtensions = withExtensions;
	}	

	/**
	 * Builds a new in-memory model on every call; nothing is cached between calls.
	 */
	public Model makeRdf() {

       	//Make a Model
		Model model =  ModelFactory.createMemModelMaker().createFreshModel();

        //Create the person resouce.
		Resource subject = model
			.createResource(this.uri,model.createResource(FOAF_PERSON));
		
		// The local part and the domain are encoded separately, so the @ survives in the mailto
		// resource.
		String mailto = String.format("mailto:%s", 
		        encodeEmailAddress(this.contributor.getEmailAddress()));
	    subject.addProperty(model.createProperty(FOAF_NAME), this.contributor.getName());
        subject.addProperty(model.createProperty(FOAF_NICK), this.contributor.getUserId());
		subject.addProperty(model.createProperty(FOAF_MBOX), model.createResource(mailto));
		// Added as a typed boolean literal rather than as a plain string.
		subject.addLiteral(model.createProperty(JFS_ARCHIVED), this.contributor.isArchived());
		
		// Without details, the model has only the four basic properties: no photo and no
		// extensions.
		if (this.details != null) {
		    if (this.details.getPhoto() != null) {
                // Example: user id ann lee becomes ann%20lee in the photo link; if encoding fails,
                // the id part is empty.
                String safeId = safeUrlEncoding(this.contributor.getUserId());
                String url = String.format("%s%s%s", this.repoUrl, URL_PHOTO, safeId);
                subject.addProperty(model.createProperty(FOAF_IMG), model.createResource(url));
            }
		
		    if (this.withExtensions) {
		        Set<String> extensionKeys = this.details.getExtensionKeys();
		        // Returning here gives the same model as skipping the loop, since nothing follows
		        // the extensions.
		        if (extensionKeys.isEmpty()) {
    				return model;
    			}
		        
                for (String extKey : extensionKeys) {
                    Resource extension = model.createResource();
                    subject.addProperty(model.createProperty(EXT_EXTENSION), extension);
                    Property typeProp = model.createProperty(EXT_TYPE);
                    Property keyProp = model.createProperty(EXT_KEY);
                    Property valueProp = model.createProperty(EXT_VALUE);
                    
                    String typeVal = null;
                    Object extVal = null;
                    // The checks run in a fixed order and the first set kind wins. Example: an int
                    // extension 42 gives type integer and value 42.
                    if (this.details.isBigDecimalExtensionSet(extKey)) {
                        typeVal = TYPE_BIG_DECIMAL;
                        extVal = this.details.getBigDecimalExtension(extKey);
                    } else if (this.details.isBooleanExtensionSet(extKey)) {
                        typeVal = TYPE_BOOLEAN;
                        extVal = new Boolean(this.details.getBooleanExtension(extKey));
                    } else if (this.details.isIntExtensionSet(extKey)) {
                        typeVal = TYPE_INTEGER;
                        extVal = new Integer(this.details.getIntExtension(extKey));
                    } else if (this.details.isLargeStringExtensionSet(extKey)) {
                        typeVal = TYPE_LARGE_STRING;
                        extVal = this.details.getLargeStringExtension(extKey);
                    } else if (this.details.isLongExtensionSet(extKey)) {
                        typeVal = TYPE_LONG;
                        extVal = new Long(this.details.getLongExtension(extKey));
                    } else if (this.details.isMediumStringExtensionSet(extKey)) {
                        typeVal = TYPE_MEDIUM_STRING;
                        extVal = this.details.getMediumStringExtension(extKey);
                    } else if (this.details.isStringExtensionSet(extKey)) {
                        typeVal = TYPE_SMALL_STRING;
                        extVal = this.details.getStringExtension(extKey);
                    } else if (this.details.isTimestampExtensionSet(extKey)) {
                        typeVal = TYPE_TIMESTAMP;
                        Timestamp t = this.details.getTimestampExtension(extKey);
                        // Timestamps are written in ISO 8601 form rather than through
                        // Timestamp.toString.
                        extVal = DateUtil.formatTimeISO8601(t);
                    } else {
                        continue;
                    }
                    
                    extension.addProperty(typeProp, typeVal);
                    extension.addProperty(keyProp, extKey);
                    // Every value is stored as a plain string; readers tell the kinds apart by the
                    // type property.
                    extension.addProperty(valueProp, extVal.toString());
                }
		    }
		}
		return model;
	}
	
	/**
	 * A UTF-8 URL encode that never throws an exception; spaces are
	 * encoded as %20. Returns an empty string if encoding fails.
	 */
	private String safeUrlEncoding(String unsafe) {		
		try {
			// URLEncoder turns a space into + and a literal + into %2B, so replacing + afterwards
			// changes only spaces. Example: a b+c becomes a+b%2Bc and then a%20b%2Bc.
			return URLEncoder.encode(unsafe, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
	
	public String toXmlString() throws java.io.UnsupportedEncodingException
	{
		// The foaf prefix is set on the model before writing, so the output uses foaf: names
		// instead of the full namespace.
		Model model = makeRdf();
		Map<String, String> nsMap = new HashMap<String,String>();
		nsMap.put(FOAF_PREFIX, FOAF_URL);
		model.setNsPrefixes(nsMap);
		ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream(); 
		model.write(baos, "RDF/XML-ABBREV");
		// The bytes written by the model are decoded as UTF-8.
		return baos.toString("UTF-8");
	}
    
    /**
     * Encodes an email address for use in a URI.
     * @param emailAddress The address to encode
     * @return The encoded email address
     */
    public static String encodeEmailAddress(String emailAddress) {
        // If there is an @, encode the local part and the domain separately and keep the @
        int index = emailAddress.indexOf('@');
        // Splits at the first @ only. Example: x@y@z gives x@y%40z, and a b@c gives a%20b@c.
        if (index != -1) {
            return new StringBuilder(encodeSafeUri(emailAddress.substring(0, index)))
                    .append('@')
                    .append(encodeSafeUri(emailAddress.substring(index + 1)))
                    .toString();
        }

        return encodeSafeUri(emailAddress);
    }
    
    /**
     * UTF-8 URL encodes the given string, with spaces encoded as %20.
     * @param uri input string to encode
     * @return encoded string, or the input if encoding fails
     */
    public static String encodeSafeUri(String uri) {
        // Unlike safeUrlEncoding, which returns an empty string, this method falls back to the
        // unencoded input. UTF-8 support is required of every Java platform, so the fallback is
        // not reached in practice.
        try {
            return URLEncoder.encode(uri, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return uri;
        }
    } 
}
