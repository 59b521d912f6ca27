/*
 * Static getter and setter pairs for content-negotiation settings, each taking the HttpParams to
 * act on as its first argument. The settings are an enabled flag; the supported response content
 * types, charsets, languages and encodings and the supported request content types, each as a
 * String array; one default String for each response aspect; and the negotiated type, charset,
 * language and encoding. The class extends AbstractParams, declares no instance fields and needs
 * no instance to call its methods. The constructor and every method throw java.lang.Error on
 * entry, so none of them returns a value or changes the params passed in.
 */
package com.ibm.team.lpa.common.http;

import com.ibm.team.lpa.common.http.params.AbstractParams;

import unnamed.HttpParams;

public class ContentNegotiationParams extends AbstractParams {
    private static final String DELIMITER       = ","; //$NON-NLS-1$

    /**
     * Public no-argument constructor that throws java.lang.Error, so no instance can be created
     * through it.
     */
    public ContentNegotiationParams() {
        throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.params cannot be resolved\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n");
    }

    /**
     * Getter and setter for the enabled flag work on the caller's HttpParams rather than on this
     * class. Each body throws java.lang.Error, which is unchecked, so a caller gets no boolean
     * back and needs no throws clause.
     */
    public static boolean isConnegEnabled(HttpParams params) {
        throw new Error("Unresolved compilation problem: \n\tHttpParams cannot be resolved to a type\n");
    }

    public static void setConnegEnabled(HttpParams params, boolean enabled) {
        throw new Error("Unresolved compilation problem: \n\tHttpParams cannot be resolved to a type\n");
    }

    /**
     * The supported-value accessors from here through the encodings pair take and return String
     * arrays, one array per response aspect. Each one throws java.lang.Error before it reads or
     * writes params.
     */
    public static String[] getSupportedResponseContentTypes(
            HttpParams params) {
        throw new Error("Unresolved compilation problem: \n\tHttpParams cannot be resolved to a type\n");
    }

    public static void setSupportedResponseContentTypes(HttpParams params,
            String[] responseContentTypes) {
        throw new Error("Unresolved compilation problem: \n\tHttpParams cannot be resolved to a type\n");
    }

    public static String[] getSupportedResponseContentCharsets(
            HttpParams params) {
        throw new Error("Unresolved compilation problem: \n\tHttpParams cannot be resolved to a type\n");
    }

    public static void setSupportedResponseContentCharsets(HttpParams params,
            String[] responseContentCharsets) {
        throw new Error("Unresolved compilation problem: \n\tHttpParams cannot be resolved to a type\n");
    }

    public static String[] getSupportedResponseContentLanguages(
            HttpParams params) {
        throw new Error("Unresolved compilation problem: \n\tHttpParams cannot be resolved to a type\n");
    }

    public static void setSupportedResponseContentLanguages(HttpParams params,
            String[] responseContentLanguages) {
        throw new Error("Unresolved compilation problem: \n\tHttpParams cannot be resolved to a type\n");
    }

    public static String[] getSupportedResponseContentEncodings(
            HttpParams params) {
        throw new Error("Unresolved compilation problem: \n\tHttpParams cannot be resolved to a type\n");
    }

    public static void setSupportedResponseContentEncodings(HttpParams params,
            String[] responseContentEncodings) {
        throw new Error("Unresolved compilation problem: \n\tHttpParams cannot be resolved to a type\n");
    }

    /**
     * Default-value accessors take and return a single String per aspect, unlike the array-valued
     * supported lists above. The setter's parameter is named responseContentTypes but is one
     * String, matching this getter's return type. Each body throws java.lang.Error.
     */
    public static String getDefaultResponseContentType(HttpParams params) {
        throw new Error("Unresolved compilation problem: \n\tHttpParams cannot be resolved to a type\n");
    }

    public static void setDefaultResponseContentType(HttpParams params,
            String responseContentTypes) {
        throw new Error("Unresolved compilation problem: \n\tHttpParams cannot be resolved to a type\n");
    }

    public static String getDefaultResponseContentCharset(HttpParams params) {
        throw new Error("Unresolved compilation problem: \n\tHttpParams cannot be resolved to a type\n");
    }

    public static void setDefaultResponseContentCharset(HttpParams params,
            String responseContentCharsets) {
        throw new Error("Unresolved compilation problem: \n\tHttpParams cannot be resolved to a type\n");
    }
    public static String getDefaultResponseContentLanguage(HttpParams params) {
        throw new Error("Unresolved compilation problem: \n\tHttpParams cannot be resolved to a type\n");
    }

    public static void setDefaultResponseContentLanguage(HttpParams params,
            String responseContentLanguages) {
        throw new Error("Unresolved compilation problem: \n\tHttpParams cannot be resolved to a type\n");
    }

    public static String getDefaultResponseContentEncoding(HttpParams params) {
        throw new Error("Unresolved compilation problem: \n\tHttpParams cannot be resolved to a type\n");
    }

    public static void setDefaultResponseContentEncoding(HttpParams params,
            String responseContentEncodings) {
        throw new Error("Unresolved compilation problem: \n\tHttpParams cannot be resolved to a type\n");
    }

    /**
     * The only request-side list is supported request content types, again a String array; its
     * getter and setter throw java.lang.Error like the rest.
     */
    public static String[] getSupportedRequestContentTypes(HttpParams params) {
        throw new Error("Unresolved compilation problem: \n\tHttpParams cannot be resolved to a type\n");
    }

    public static void setSupportedRequestContentTypes(HttpParams params,
            String[] requestContentTypes) {
        throw new Error("Unresolved compilation problem: \n\tHttpParams cannot be resolved to a type\n");
    }

    /**
     * The negotiated-value accessors here and below take and return one String each, for type,
     * charset, language and encoding. Every one of them throws java.lang.Error on entry.
     */
    public static String getNegotiatedContentType(HttpParams params) {
        throw new Error("Unresolved compilation problem: \n\tHttpParams cannot be resolved to a type\n");
    }

    public static void setNegotiatedContentType(HttpParams params,
            String negotiatedContentType) {
        throw new Error("Unresolved compilation problem: \n\tHttpParams cannot be resolved to a type\n");
    }

    public static String getNegotiatedContentCharset(HttpParams params) {
        throw new Error("Unresolved compilation problem: \n\tHttpParams cannot be resolved to a type\n");
    }

    public static void setNegotiatedContentCharset(HttpParams params,
            String negotiatedContentCharset) {
        throw new Error("Unresolved compilation problem: \n\tHttpParams cannot be resolved to a type\n");
    }


    public static String getNegotiatedContentLanguage(HttpParams params) {
        throw new Error("Unresolved compilation problem: \n\tHttpParams cannot be resolved to a type\n");
    }

    public static void setNegotiatedContentLanguage(HttpParams params,
            String NegotiatedContentLanguage) {
        throw new Error("Unresolved compilation problem: \n\tHttpParams cannot be resolved to a type\n");
    }

    public static String getNegotiatedContentEncoding(HttpParams params) {
        throw new Error("Unresolved compilation problem: \n\tHttpParams cannot be resolved to a type\n");
    }

    public static void setNegotiatedContentEncoding(HttpParams params,
            String negotiatedContentEncoding) {
        throw new Error("Unresolved compilation problem: \n\tHttpParams cannot be resolved to a type\n");
    }
}
