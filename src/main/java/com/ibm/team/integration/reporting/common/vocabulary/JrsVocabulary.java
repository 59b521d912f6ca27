/*
 * Declares the jrs namespace and, for each of two terms, a local name, a prefixed id and a Jena
 * Property built from namespace plus local name.
 */
package com.ibm.team.integration.reporting.common.vocabulary;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;

public interface JrsVocabulary {
	public static final String jrsNS = "http://galbenia.net/ns/jrs#";
	public static final String jrsPrefix = "jrs";
	public static final String ninversePropertyLabel = "inversePropertyLabel";
	// http://galbenia.net/ns/jrs#inversePropertyLabel
	public static final String inversePropertyLabelId = jrsPrefix + ':'
			+ ninversePropertyLabel;
	public static final Property inversePropertyLabel = new PropertyImpl(
			jrsNS, ninversePropertyLabel);

	public static final String ninversePropertyDefinition = "inversePropertyDefinition";
	/**
	 * Prefix, ':' and local name give "jrs:inversePropertyDefinition".
	 */
	public static final String inversePropertyDefinitionId = jrsPrefix + ':'
			+ ninversePropertyDefinition;
	/**
	 * The property's URI is jrsNS with the local name appended.
	 */
	public static final Property inversePropertyDefinition = new PropertyImpl(
			jrsNS, ninversePropertyDefinition);
}
