/*
 * Holds a code-generation namespace URI, readable through getURI, along with underscore-prefixed
 * name strings and two Jena properties named under that namespace.
 */
package com.ibm.team.rmm.client.common.model;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;

public class DMCodeGen {

    protected static final String uri = "http://galbenia.net/ns/dm/codegen#";

    /**
     * Provide the uri of the namespace
     *
     * @return the uri
     */
    public static String getURI(){
        return uri;
    }

    public static String prefix = "dmcodegen";

    public static String externalProperty = "_external";

    public static String resourceName = "_resourceName";

    /**
     * Both properties are the URI returned by getURI plus a local name, e.g. uri followed by
     * "namespacePrefix".
     */
    public static final Property namespacePrefix = new PropertyImpl(getURI() + "namespacePrefix");
    public static final Property defines = new PropertyImpl(getURI() + "defines");
}
