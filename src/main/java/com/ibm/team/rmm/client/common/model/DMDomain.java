/*
 * Declares the domain vocabulary in the dmdomain namespace. It has a Domain resource, properties
 * linking a domain to its ontology, editor definition, library, model constraint and top-level
 * document class, and three separate definition namespaces kept as plain strings.
 */
package com.ibm.team.rmm.client.common.model;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;

public class DMDomain {
	public static final String PREFIX = "dmdomain"; //$NON-NLS-1$
	/**
	 * The namespace is private, so other classes read it only through getURI().
	 */
	private static final String uri="http://galbenia.net/ns/dm/domain#";
	
	public static String getURI()
    {
        return uri;
    }
	
    public static final Resource Domain = new ResourceImpl(uri+"Domain");
	public static final Property ontology = new PropertyImpl(uri+"ontology");
	public static final Property editorDefinition = new PropertyImpl(uri+"editorDefinition");
	public static final Property library = new PropertyImpl(uri+"library");
	public static final Property modelConstraint = new PropertyImpl(uri+"modelConstraint");
	public static final Property topLevelDocClass = new PropertyImpl(uri+"topLevelDocClass");

	/**
	 * These namespaces are full literals under ".../domain/definition/" and are not built from
	 * uri, so changing uri leaves them unchanged.
	 */
	public final static String systemDomain_core = "http://galbenia.net/ns/dm/domain/definition/systemDomain_core#";
	public final static String systemDomain_implicitAssoc = "http://galbenia.net/ns/dm/domain/definition/systemDomain_implicitAssoc#";
	public final static String DocSystemDomain = "http://galbenia.net/ns/dm/domain/definition/docSystemDomain#";
}
