package com.ibm.team.jrs.service.internal.util;

public class ContentTypes {

	// common-definitions
	public static String CT_ANY              = ContentType.WILDCARD;
    public static String CT_ANY_ANY          = CT_ANY + ContentType.SLASH + CT_ANY;

	public static String CT_PLAIN            = "plain";
	public static String CT_XML              = "xml";
	public static String CT_JSON             = "json";

	public static String CT_TEXT             = "text" + ContentType.SLASH;
	public static String CT_TEXT_PLAIN       = CT_TEXT + CT_PLAIN;
	public static String CT_TEXT_XML         = CT_TEXT + CT_XML;
	public static String CT_TEXT_JSON        = CT_TEXT + CT_JSON;
	public static String CT_TEXT_HTML        = CT_TEXT + "html";
	public static String CT_TEXT_ANY         = CT_TEXT + CT_ANY;

	public static String CT_APP              = "application" + ContentType.SLASH;
	public static String CT_APP_XML          = CT_APP + CT_XML;
	public static String CT_APP_JSON         = CT_APP + CT_JSON;
	/**
	 * Parses as minor "atom" with format "xml". The feed and entry variants differ only by the
	 * "type" parameter, so only strict matching tells them apart.
	 */
	public static String CT_APP_ATOM         = CT_APP + "atom+xml";
	public static String CT_APP_ATOM_FEED    = CT_APP + "atom+xml;type=feed";   
	public static String CT_APP_ATOM_ENTRY   = CT_APP + "atom+xml;type=entry";   
	public static String CT_APP_ANY          = CT_APP + CT_ANY;

	/**
	 * Returns true if the contentType specified matches one of the contentTypes in the supportedContentTypes string.  The string may contain a comma-delimited List of content types.
	 * @param contentType the content type to check
	 * @param supportedContentTypes comma-delimited list of supported content types
	 * @return true if there is a match
	 */
	public static boolean isContentTypeMatch(String contentType, String supportedContentTypes) {
		// Throws ContentTypeFormatException rather than returning false if contentType or any
		// listed entry does not parse.
		ContentTypeList parsed = parse(supportedContentTypes);
		ContentType ct = new ContentType(contentType);
		return parsed.matches(ct);
	}
	
	/**
	 * Like isContentTypeMatch but also requires the parameters of a supported type to match.
	 * 
	 * @param specificContentType the content type to check
	 * @param supportedContentTypes comma-delimited list of supported content types
	 * @return true if there is a match
	 */
	public static boolean isStrictContentTypeMatch(String specificContentType, String supportedContentTypes) {
		// The parameters of a supported entry must all appear in specificContentType with equal
		// values. Extra parameters on specificContentType are allowed.
		ContentTypeList parsed = parse(supportedContentTypes);
		ContentType ct = new ContentType(specificContentType);
		return parsed.matchesStrict(ct);		
	}

	private static ContentTypeList parse(String contentTypeList) {
		// Entries are split on every comma and then trimmed. Any entry that doesn't parse makes
		// the whole call throw, including an empty one between ",,".
		String[] split = contentTypeList.split(ContentType.COMMA);
		ContentTypeList parsed = new ContentTypeList();
		
		for (int i = 0; i < split.length; i++){
			String tmp = split[i].trim();
			parsed.addContentType(tmp);
		}

		return parsed;
	}
    
    /**
     * @param header string in content-type format
     * @return true if validated content-type, otherwise false
     */
    public static final boolean validateContentType(String header) {
    	// Never throws: null, unparsable and invalid input all give false.
    	if (header == null) {
    		return false;
    	} else {
	        try {
	            ContentType ct = new ContentType(header);
	            ct.validate();
	            return(true);
	        }
	        catch(Exception e) {
	            return(false);
	        }
    		
    	}
    }
	
}
