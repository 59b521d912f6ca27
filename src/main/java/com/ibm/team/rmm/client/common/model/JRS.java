/*
 * Holds four property constants in a shared namespace, each a Jena Property made from NAMESPACE
 * plus a local name.
 */
package com.ibm.team.rmm.client.common.model;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;

public class JRS {

	public final static String PREFIX = "jrs";
    public static final String NAMESPACE = "http://galbenia.net/ns/jrs#";
    
	/**
	 * Field names end in Prop but the URIs do not, for example superShapeProp is NAMESPACE
	 * followed by superShape.
	 */
	public static final Property superShapeProp = new PropertyImpl ( NAMESPACE + "superShape" );
	public static final Property inContainerProp = new PropertyImpl ( NAMESPACE + "inContainer" );
	public static final Property inversePropertyDefinitionProp = new PropertyImpl ( NAMESPACE + "inversePropertyDefinition" );
    public static final Property inversePropertyLabelProp = new PropertyImpl ( NAMESPACE + "inversePropertyLabel" );
}
