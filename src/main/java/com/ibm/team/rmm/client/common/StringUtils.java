package com.ibm.team.rmm.client.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

public class StringUtils {

	
	/**
	 * Converts input stream into string.
	 * 
	 * @param is - input stream
	 * @return String  - converted string
	 * @throws IOException
	 */
	public static String isToString(InputStream is) throws IOException {

		return isToString(is, "UTF-8"); //$NON-NLS-1$
	}
	
	/**
	 * Converts input stream into string with specified charset
	 * 
	 * @param is 
	 * @param charset for converting bytes to Chars
	 * @return String  - converted string
	 * @throws IOException 
	 */
	public static String isToString(InputStream is, String charset) throws IOException {
		BufferedReader bufferedReader = null;
		if(charset == null) {
			bufferedReader = new BufferedReader(new InputStreamReader(is, "UTF-8")); //$NON-NLS-1$
		} else {
			bufferedReader = new BufferedReader(new InputStreamReader(is, charset));
		}
	    StringBuilder stringBuilder = new StringBuilder();
	    String line = null;
	    try {
	        // Reading by line turns every line ending into '\n' and adds one after the last line
	        // even when the input had none. An empty stream gives "".
	        while ((line = bufferedReader.readLine()) != null) {
	        	stringBuilder.append(line).append('\n');
	        }
		} finally {
	        // The stream is closed here whether reading succeeds or fails.
	        is.close();
	   }

	    return stringBuilder.toString();
	}

    /**
     * Used for extracting the ID from resource URI.
     * @param resourceURI
     * @return ID of the resource (URI without namespace)
     */
	public static String getIdFromUri(String resourceURI) {
		//namespace signs the beginning of the actual resource id 
        int queryStringOffset = resourceURI.indexOf('?');
        int endId = queryStringOffset >= 0 ? queryStringOffset : resourceURI.length();
        int startId = resourceURI.lastIndexOf('/', endId - 1);
        return resourceURI.substring(startId + 1);
	}
	
	/**
     * Extract an id from uri
     * @param resourceURI
     * @param isTrimmed - set true to drop the query string from the id
     * @return ID of the resource
     */
    public static String getIdFromUri(String resourceURI, boolean isTrimmed) {
        if (!isTrimmed) {
            return getIdFromUri(resourceURI);
        }
        int queryStringOffset = resourceURI.indexOf('?');
        int endId = queryStringOffset >= 0 ? queryStringOffset : resourceURI.length();
        int startId = resourceURI.lastIndexOf('/', endId - 1);
        return resourceURI.substring(startId + 1, endId);
    }
    
    /**
     * Used for extracting revision from resource id.
     * @param resourceId
     * @return Revision of the resource
     */
	public static String getRevisionFromUri(String resourceId) {
		int idx = resourceId.lastIndexOf("--"); //$NON-NLS-1$
		// A "--" at index 0 counts as no revision. Example: "abc--3" gives "3".
		if (idx <= 0) {
			return null;
		}
		return resourceId.substring(idx + 2);
	}
    
	/**
	 * URL-safe alphabet: '-' and '_' stand for 62 and 63 in place of '+' and '/'.
	 */
	private final static char[] Base64Digits = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toCharArray(); //$NON-NLS-1$

	
	/**
	 * Returns a Base64 encoded string corresponding to
	 * the UUID id.
	 * 
	 * Resource ID, as Base64 encoded string corresponding to
	 * given UUID.
	 */
	public static String toBase64Id(UUID id) {
		final int startIndex = 23;

		char[] result = new char[startIndex];
		
		long lo = id.getLeastSignificantBits();
		long hi = id.getMostSignificantBits();
		
		int i = startIndex - 1; // last index of the array
				
		// The last digit holds only the low 2 bits of lo, shifted up by 4, so its low 4 bits are
		// always zero.
		int b = (int)lo << 4 & 0x3F;
		result[i--] = Base64Digits[b];
		
		lo >>>= 2;

		// Digits 21 down to 12 take 60 more bits of lo, 62 in all.
		while ( i > 11 ) {
			b = (int)lo & 0x3F;
			result[i--] = Base64Digits[b];

			lo >>>= 6;
		}

		// Digit 11 joins the last 2 bits of lo with the low 4 bits of hi.
		b = (int)(hi << 2 | lo) & 0x3F;
		result[i--] = Base64Digits[b];

		hi >>>= 4;

		// Digits 10 down to 1 take the remaining 60 bits of hi.
		while( i > 0 ) {
			b = (int)hi & 0x3F;
			result[i--] = Base64Digits[b];

			hi >>>= 6;
		}
		
		result[0] = '_';
		
		return new String(result);
	}
	

	/**
	 * @param uri
	 * @return uri with "/" appended
	 */
	public static String ensureTrailingSlash(String uri) {
		String baseUri = uri;
		if (baseUri != null) {
			if (!baseUri.endsWith("/")) { //$NON-NLS-1$
				baseUri = baseUri + '/';
			}
		}

		return baseUri;
	}
	
	public static String ensureBeginingAndTrailingSlash(String uri) {
		// A null stays null, and an empty string becomes "/".
		return ensureTrailingSlash(ensureBeginingSlash(uri));
	}
	
	public static String ensureBeginingSlash(String uri) {
		String baseUri = uri;
		if (baseUri != null) {
			if (!baseUri.startsWith("/")) { //$NON-NLS-1$
				baseUri = '/' + baseUri;
			}
		}

		return baseUri;
	}

    public static String getEscapedForHTML(String string){
    	
        StringBuffer escaped = new StringBuffer(string.length()+10);
        
        for( char char_ : string.toCharArray()){

            String replacement = null;
            
            // Only these four characters are replaced; all others are copied unchanged.
            switch( char_){

                case '<': replacement = "lt"; break; // < less-than //$NON-NLS-1$
                case '>': replacement = "gt"; break; // > greater-than //$NON-NLS-1$
                case '&': replacement = "amp"; break; // & ampersand //$NON-NLS-1$
                case '"': replacement = "quot"; break; // " double-quote //$NON-NLS-1$

            }
            
            if( replacement != null){
            
                escaped.append( '&');
                escaped.append( replacement);
                escaped.append( ';');
                
            }else{
            		                
                escaped.append( char_);
                
            }
        }
        return escaped.toString();
    }
    
}
