package com.ibm.es.nuvo.crawler.adapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Superclass of all crawler adapters.
 */
public abstract class Adapter {
    
    /**
     * Returns the root space of the adapter.
     * 
     * @return an instance of the root {@code Space} class
     * @exception AdapterException An exception occurred while opening the root space
     */
    public abstract Space getRootSpace() throws AdapterException;
    
    /**
     * Release access to the adapter.
     * @exception AdapterException An exception occurred during close
     */
    public void close() throws AdapterException {
    //Nop by default
    }
    
    /**
     * This method creates an ItemFinder to find a URI by link.
     * @param credentails Credentials to access the data source 
     * @return <code><b>ItemFinder</b></code> to find items
     */
    public ItemFinder createItemFinder(Credentials credentails) throws AdapterException {
        // Null means the adapter provides no item finder. Callers must accept null.
        return null; // return Null by default to show it's not necessary for an adapter 
    }
    
    /**
     * Returns the normalizer used for URIs.
     * <br />
     * By default {@link #DEFAULT_NORMALIZER} is returned.
     * 
     * @return <code><b>URINormalizer</b></code> to normalize a URI
     */
    public URINormalizer createURINormalizer() {
        // A single shared instance, returned to every adapter that does not override this method.
        return DEFAULT_NORMALIZER;
    }
    
    /**
     * Default normalizer which normalizes URIs.<br />
     * 
     * The URI is divided by / and ?ArchiveEntry=, and each item is URL encoded.
     */
    public static final URINormalizer DEFAULT_NORMALIZER = new URINormalizer() {
        
        /** The character set used for encoding. */
        private static final String CHAR_SET = "UTF-8";
        private static final String ARCHIVE_TAG = "?ArchiveEntry=";
        
        /**
         * Passes all URIs through URLEncorder.encode().<br />
         * However, the protocol prefix, {@code ?ArchiveEntry=}, {@code *} and {@code ?} are not encoded.
         */
        public String normalize(String orgUri) {
            String uri = orgUri;
            // Null and empty input both give an empty string.
            if (uri == null || 0 == uri.length()) {
                return "";
            }
            boolean isWildcardStart = uri.startsWith("*") || uri.startsWith("?");
            
            // protocol
            StringBuilder str = new StringBuilder(uri.length());
            String startPrefix = "";
            
            int prefixCount = 0;
            int pi = -1;
            String tmp = uri;
            // Counts the "://" occurrences anywhere in the URI.
            while ((pi = tmp.indexOf("://")) != -1) {
                tmp = tmp.substring(pi + 3, tmp.length());
                prefixCount++;
            }
            
            boolean skipEncodePrefix = false;
            if (prefixCount != 0) {
                // With one prefix, it is left unencoded unless the URI starts with '*' or '?'.
                // With two or more, only the first prefix is left unencoded, and later ones are
                // encoded with the rest.
                if (prefixCount == 1) {
                    if (!isWildcardStart) {
                        // Skip encoding protocol if URI does not start with '*' or '?'.
                        skipEncodePrefix = true;
                    }
                } else {
                    // Skip encoding protocol if URI has more than one prefix.
                    skipEncodePrefix = true;
                }
            }
            
            if (skipEncodePrefix) {
                int prefixIndex = uri.indexOf("://") + 3;
                startPrefix = uri.substring(0, prefixIndex);
                uri = uri.substring(prefixIndex, uri.length());
            }
            
            // Archive container
            if (uri.contains(ARCHIVE_TAG)) {
                StringBuilder strbld = new StringBuilder(uri.length() + 2);
                String beforeTag = uri.substring(0, uri.indexOf(ARCHIVE_TAG));
                String afterTag = uri.substring(uri.indexOf(ARCHIVE_TAG) + ARCHIVE_TAG.length(), uri.length());
                // The first archive tag is wrapped in slashes so that split yields it as its own
                // token. For example, "a.zip?ArchiveEntry=b" becomes "a.zip/?ArchiveEntry=/b".
                strbld.append(beforeTag).append('/').append(ARCHIVE_TAG).append('/').append(afterTag);
                uri = strbld.toString();
            }
            // String.split drops trailing empty strings, so a trailing '/' does not appear in the
            // result.
            String[] tokens = uri.split("/");
            boolean isUriSlash = false;
            for (int i = 0; i < tokens.length; i++) {
                // No '/' is added right after the archive tag or after a "//" token.
                if (i != 0 && i != tokens.length && !str.toString().endsWith(ARCHIVE_TAG) && !isUriSlash) {
                    str.append("/");
                }
                String token = tokens[i];
                
                // An empty token comes from // in the URI.
                if (token.equals("")) {
                    // Removes the '/' just appended. The "//" that replaces it then goes through
                    // the encoder below, so "a//b" becomes "a%2F%2Fb".
                    str.delete(str.length() - 1, str.length());
                    token = "//";
                    isUriSlash = true;
                } else {
                    isUriSlash = false;
                }
                
                if (token.equals(ARCHIVE_TAG)) {
                    // Removes the '/' appended before the tag, so the tag joins the preceding
                    // token directly.
                    str.delete(str.length() - 1, str.length());
                    str.append(ARCHIVE_TAG);
                } else {
                    for (int j = 0; j < token.length(); j++) {
                        char c = token.charAt(j);
                        
                        // Skip encoding if it is '*' or '?'.
                        if (c == '*' || c == '?') {
                            str.append(c);
                            continue;
                        }
                        try {
                            // Each char is encoded on its own as UTF-8. For example, a space
                            // becomes "+" and 'é' becomes "%C3%A9".
                            str.append(URLEncoder.encode(String.valueOf(c), CHAR_SET));
                        } catch (UnsupportedEncodingException e) {
                            str.append(c);
                        }
                    }
                }
            }
            
            return startPrefix + str.toString();
        }
    };
}
