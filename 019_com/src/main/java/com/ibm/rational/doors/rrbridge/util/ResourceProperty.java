/*
 * Maps RDF predicate URIs to enum constants so callers can switch on a property instead of
 * comparing strings. Each constant holds one URI, and a static map built once from all constants
 * drives resolve, which falls back to CUSTOM for any URI not listed. A predicate shared across the
 * JVM and set through setPrimaryTextPredicate is checked first and resolves to PRIMARY_TEXT, so it
 * must be set before any resolution that depends on it.
 */
package com.ibm.rational.doors.rrbridge.util;

import com.hp.hpl.jena.vocabulary.RDF;
import com.telelogic.festival.generalservices.oslc.constants.vocabularies.DOORS;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum that attempts to capture all resource properties for convenience.
 *
 */
public enum ResourceProperty {
		
    // 'rdf' properties
    TYPE("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"),
    /**
     * Jena's RDF.type carries the same URI as TYPE, so filling the map in declaration order lets
     * this constant overwrite TYPE, and resolve returns RDF_TYPE for that URI.
     */
    RDF_TYPE(RDF.type.getURI()),

    // 'oslc' properties
    INSTANCE_SHAPE("http://open-services.net/ns/core#instanceShape"),
    SERVICE_PROVIDER("http://open-services.net/ns/core#serviceProvider"),

    // 'dcterms' properties
    TITLE("http://purl.org/dc/terms/title"),
    SHORT_TITLE("http://open-services.net/ns/core#shortTitle"),
    DESCRIPTION("http://purl.org/dc/terms/description"),
    IDENTIFIER("http://purl.org/dc/terms/identifier"),
    CONTRIBUTOR("http://purl.org/dc/terms/contributor"),

    // 'acp' properties
    ACCESS_CONTROL("http://galbenia.net/ns/acp#accessControl"),
    
    // 'dcterms' properties
    CREATED("http://purl.org/dc/terms/created"),
    CREATOR("http://purl.org/dc/terms/creator"),
    OWNER("https://rqmreqpro1.rtp.raleigh.ibm.com:8443/dwa/rm/urn:rational::1-4f879b883b3945bb-M-00000062/types/attrDef-1011"),
    
    MODIFIED("http://purl.org/dc/terms/modified"),

    // 'rrm' properties
    PRIMARY_TEXT("http://galbenia.net/ns/rm#primaryText"),
    DELETED("http://galbenia.net/ns/rm#softDeleted"),

    // link properties
    OSLC_USES("http://open-services.net/ns/rm#uses"),
    CALM_USES("http://galbenia.net/xmlns/prod/jazz/calm/1.0/uses"),

    OSLC_VALIDATED_BY("http://open-services.net/ns/rm#validatedBy"),
    CALM_VALIDATED_BY("http://galbenia.net/xmlns/prod/jazz/calm/1.0/validatedBy"),

    OSLC_IMPLEMENTED_BY("http://open-services.net/ns/rm#implementedBy"),
    CALM_IMPLEMENTED_BY("http://galbenia.net/xmlns/prod/jazz/calm/1.0/implementedBy"),

    OSLC_ELABORATED_BY("http://open-services.net/ns/rm#elaboratedBy"),
    CALM_ELABORATED_BY("http://galbenia.net/xmlns/prod/jazz/calm/1.0/elaboratedBy"),

    OSLC_ELABORATES("http://open-services.net/ns/rm#elaborates"),
    CALM_ELABORATES("http://galbenia.net/xmlns/prod/jazz/calm/1.0/elaborates"),

    OSLC_TRACKED_BY("http://open-services.net/ns/rm#trackedBy"),
    CALM_TRACKED_BY("http://galbenia.net/xmlns/prod/jazz/calm/1.0/trackedBy"),

    OSLC_SPECIFIED_BY("http://open-services.net/ns/rm#specifiedBy"),
    CALM_SPECIFIED_BY("http://galbenia.net/xmlns/prod/jazz/calm/1.0/specifiedBy"),

    OSLC_SPECIFIES("http://open-services.net/ns/rm#specifies"),
    CALM_SPECIFIES("http://galbenia.net/xmlns/prod/jazz/calm/1.0/specifies"),

    OSLC_AFFECTED_BY("http://open-services.net/ns/rm#affectedBy"),
    CALM_AFFECTED_BY("http://galbenia.net/xmlns/prod/jazz/calm/1.0/affectedBy"),

    // 'dcterms' properties
    DCTERMS_REFERENCES("http://purl.org/dc/terms/references"),
    DCTERMS_IS_REFERENCED_BY("http://purl.org/dc/terms/isReferencedBy"),

    // Custom properties
    CUSTOM("http://com.ibm.rational.doors.rrbridge/customAttribute"),
    
    // link extension properties
    DOORS_EXTERNAL_LINK_OUT(DOORS.externalLinkOut.getURI()),
    DOORS_EXTERNAL_LINK_IN(DOORS.externalLinkIn.getURI());

    /**
     * Shared by every caller and null until setPrimaryTextPredicate runs; while it is null,
     * resolve skips the primary text check.
     */
    private static String primaryTextAttrDef;

	public final String uri;

    /**
     * Sized at twice the constant count so the entries stay under HashMap's default 0.75 load
     * factor and the table never rehashes.
     */
    private final static Map<String, ResourceProperty> PROPERTY_MAP = new HashMap<String, ResourceProperty>(
			ResourceProperty.values().length * 2);

    static {
        
        // Enum constants are built before this static block runs, so values() is complete here.
        for (ResourceProperty resProperty : ResourceProperty.values()) {
            PROPERTY_MAP.put(resProperty.uri, resProperty);
        }
    }

    private ResourceProperty(String uri) {
        this.uri = uri;
    }

    public static ResourceProperty resolve(String uri) {
        // Checked before the map so the configured predicate wins even when it equals a listed
        // URI; e.g. after setPrimaryTextPredicate(u) with u equal to TITLE's URI, resolve(u) gives
        // PRIMARY_TEXT, not TITLE.
        if(primaryTextAttrDef != null && uri != null && uri.equals(primaryTextAttrDef)) {
            return PRIMARY_TEXT;
        }

        // A null or unlisted URI yields CUSTOM rather than null, so callers never get null back.
        return PROPERTY_MAP.containsKey(uri) ? PROPERTY_MAP.get(uri) : CUSTOM;
    }

    /**
     * Rejecting null means this method cannot clear the override once it is set; a later call
     * replaces the earlier predicate.
     */
    public static void setPrimaryTextPredicate(String attrUri) throws NullPointerException {
        if(attrUri == null){
            throw new NullPointerException("setPrimaryTextPredicate null attrUri");
        }
        primaryTextAttrDef = attrUri;
    }
}
