package com.ibm.team.lpa.common.http;

import unnamed.HttpRequest;

/**
 * Provides static convenience methods for the support of content negotiation
 *
 */
public class ContentNegotiationUtil
{

    /**
     * Every method is static, so no instance is needed to call them.
     */
    public ContentNegotiationUtil() {
        throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tHttpRequest cannot be resolved to a type\n\tMediaRange cannot be resolved to a type\n\tHttpParseUtil cannot be resolved\n\tHttpRequest cannot be resolved to a type\n\tCharsetRange cannot be resolved to a type\n\tHttpParseUtil cannot be resolved\n\tHttpRequest cannot be resolved to a type\n\tEncodingRange cannot be resolved to a type\n\tHttpParseUtil cannot be resolved\n\tHttpRequest cannot be resolved to a type\n\tLanguageRange cannot be resolved to a type\n\tHttpParseUtil cannot be resolved\n\tHttpRequest cannot be resolved to a type\n\tHttpParseUtil cannot be resolved\n");
    }

    /**
     * Chooses the most appropriate response content type base on 'Accept' header
     * field and the supported content types specified by <code>supportedResponseContentTypes</code>.
     * 
     * @param request HttpRequest used to process 'Accept' header field
     * @param supportedResponseContentTypes an array of Content Types supported by the target server
     *
     * @return the most appropriate response content type as a String type/subtype
     */
    public static String getAcceptableResponseContentType(
            HttpRequest request, 
            String[] supportedResponseContentTypes) {
        throw new Error("Unresolved compilation problems: \n\tHttpRequest cannot be resolved to a type\n\tMediaRange cannot be resolved to a type\n\tHttpParseUtil cannot be resolved\n");
    }

    /**
     * Chooses the most appropriate response charset base on 'Accept-Charset' header
     * field and the supported charset specified by <code>supportedResponseCharsets</code>.
     * 
     * @param request HttpRequest used to process 'Accept-Charset' header field
     * @param supportedResponseCharsets an array of charset supported by the target server
     *
     * @return the most appropriate response charset
     */
    public static String getAcceptableResponseCharset(HttpRequest request,
            String[] supportedResponseCharsets) {
        throw new Error("Unresolved compilation problems: \n\tHttpRequest cannot be resolved to a type\n\tCharsetRange cannot be resolved to a type\n\tHttpParseUtil cannot be resolved\n");
    }

    /**
     * Chooses the most appropriate response encoding base on 'Accept-Encoding' header
     * field and the supported encodings specified by <code>supportedResponseEncodings</code>.
     * 
     * @param request HttpRequest used to process 'Accept-Encoding' header field
     * @param supportedResponseEncodings an array of encodings support by the target server
     *
     * @return the most appropriate response encoding
     */
    public static String getAcceptableResponseEncoding(HttpRequest request,
            String[] supportedResponseEncodings) {
        throw new Error("Unresolved compilation problems: \n\tHttpRequest cannot be resolved to a type\n\tEncodingRange cannot be resolved to a type\n\tHttpParseUtil cannot be resolved\n");
    }

    /**
     * Chooses the most appropriate response language base on 'Accept-Language' header
     * field and the supported languages specified by <code>supportedResponseLanguages</code>.
     * 
     * @param request HttpRequest used to process 'Accept-Language' header field
     * @param supportedResponseLanguages an array of languages supported by the target server
     *
     * @return the most appropriate response language
     */
    public static String getAcceptableResponseLanguage(HttpRequest request,
            String[] supportedResponseLanguages) {
        throw new Error("Unresolved compilation problems: \n\tHttpRequest cannot be resolved to a type\n\tLanguageRange cannot be resolved to a type\n\tHttpParseUtil cannot be resolved\n");
    }

    /**
     * Determines if the Content-Type header field from <code>request</code> contains 
     * a request content type supported by the target server.
     *
     * @param request HttpRequest that is analyzed to determine if it contains a
     * supported request content type
     * @param supportedRequestContentTypes the request content types supported by the
     * target server
     *
     * @return true if the <code>request</code> contains a supported request content type
     */
    public static boolean isSupportedRequestContentType(HttpRequest request,
            String[] supportedRequestContentTypes) {
        throw new Error("Unresolved compilation problems: \n\tHttpRequest cannot be resolved to a type\n\tHttpParseUtil cannot be resolved\n");
    }


}
