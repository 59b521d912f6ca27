/*
 * Holds the shared namespace constants, each pairing a namespace URI with a short prefix. The
 * prefix is what DefaultXMLName puts in front of local names, so OSLC_CORE with the local name
 * Service gives the QName oslc:Service. Each constant is built once, when the class loads, and the
 * class only serves as a holder.
 */
package com.ibm.team.rtc.service.oslc;

/**
 * Namespace definitions
 */
public final class Namespaces {

    private Namespaces() {
        // Throwing here, and not just keeping the constructor private, also stops instantiation
        // through reflection.
        throw new RuntimeException("Do not create instances of " + getClass().getName()); //$NON-NLS-1$
    }

    public static final IOslcNamespace OSLC_CORE = Namespace.create("http://open-services.net/ns/core#", "oslc"); //$NON-NLS-1$ //$NON-NLS-2$
    public static final IOslcNamespace OSLC_CONFIG = Namespace.create("http://open-services.net/ns/config#", "oslc_config"); //$NON-NLS-1$ //$NON-NLS-2$
    public static final IOslcNamespace DCTERMS = Namespace.create("http://purl.org/dc/terms/", "dcterms"); //$NON-NLS-1$ //$NON-NLS-2$
    public static final IOslcNamespace FOAF = Namespace.create("http://xmlns.com/foaf/0.1/", "foaf"); //$NON-NLS-1$ //$NON-NLS-2$
    public static final IOslcNamespace JP = Namespace.create("http://galbenia.net/xmlns/prod/jazz/presentation/1.0/", "jp"); //$NON-NLS-1$ //$NON-NLS-2$
    public static final IOslcNamespace LDP = Namespace.create("http://www.w3.org/ns/ldp#", "ldp"); //$NON-NLS-1$ //$NON-NLS-2$
    public static final IOslcNamespace PROV = Namespace.create("http://www.w3.org/ns/prov#", "prov"); //$NON-NLS-1$ //$NON-NLS-2$
    public static final IOslcNamespace RDF = Namespace.create("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf"); //$NON-NLS-1$ //$NON-NLS-2$
    public static final IOslcNamespace RDFS = Namespace.create("http://www.w3.org/2000/01/rdf-schema#", "rdfs"); //$NON-NLS-1$ //$NON-NLS-2$
    public static final IOslcNamespace TURTLE = Namespace.create("http://www.w3.org/2008/turtle#", "ttl"); //$NON-NLS-1$ //$NON-NLS-2$
    public static final IOslcNamespace TRS = Namespace.create("http://open-services.net/ns/core/trs#", "trs"); //$NON-NLS-1$ //$NON-NLS-2$
    public static final IOslcNamespace XMLS = Namespace.create("http://www.w3.org/2001/XMLSchema#", "xmls"); //$NON-NLS-1$ //$NON-NLS-2$
}
