/*
 * Translates query property names between the OSLC vocabulary and internal property URIs, using
 * three static lookup tables that are filled once when the class loads. The two forward lookups
 * take either an angle-bracketed full URI or a prefixed name and return the bracketed internal
 * form. The reverse lookup turns internal URIs back into bare OSLC URIs. Every lookup returns its
 * input unchanged when no mapping exists.
 */
package com.ibm.rdm.oslc.query.rql;

import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.jena.core.OSLCModel;
import com.ibm.rdm.fronting.server.common.jena.core.OslcCoreV10;
import com.ibm.rdm.fronting.server.common.jena.core.OslcRmV20;
import com.ibm.rdm.fronting.server.common.jena.core.RRMCollection;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;

import java.util.HashMap;
import java.util.Map;

public class OslcToRrsProperties {

	/**
	 * Several properties are keyed twice, as "<uri>" and as a prefixed alias, so both spellings
	 * give the same value; primary text and parent are keyed only in the bracketed form.
	 */
	private static Map<String, String> oslcToInternalParameterMappings = new HashMap<String, String>();

	/**
	 * Keys are bare URIs without brackets, except the two nested entries, whose keys are the
	 * bracketed path strings.
	 */
	private static Map<String, String> internalToOslcPropertyMappings = new HashMap<String, String>();

	private static Map<String, String> oslcToInternalNestedParameterMappings = new HashMap<String, String>();

	/**
	 * Two-step path: the bound artifact property, a dot, then the modified property, each in angle
	 * brackets, giving the shape "<a>.<b>".
	 */
	private final static String NESTED_BOUND_ARTIFACT_MODIFED = "<" + RRMModules.boundArtifact.getURI() + ">." + "<" + DCTerms.modified.getURI() + ">";

	private final static String NESTED_BOUND_ARTIFACT_CONTRIBUTOR = "<" + RRMModules.boundArtifact.getURI() + ">." + "<" + DCTerms.contributor.getURI() + ">";

	static {
		//first for regular property
		oslcToInternalParameterMappings.put("<" + OslcRmV20.uses.getURI() + ">", "<" + RRMCollection.artifact.getURI() + ">");
		// Lookup is an exact string match, so only this exact prefix spelling is recognised.
		oslcToInternalParameterMappings.put("oslc_rm:uses", "<" + RRMCollection.artifact.getURI() + ">");
		oslcToInternalParameterMappings.put("<" + OslcCoreV10.instanceShape.getURI() + ">", "<" + RRMType.ofType.getURI() + ">");
		oslcToInternalParameterMappings.put("oslc:instanceShape", "<" + RRMType.ofType.getURI() + ">");
		oslcToInternalParameterMappings.put("<" + OSLCModel.jazz_rmPrimarytext.getURI() + ">",
				"<" + RRMType.WellKnownAttributeDefinition.PrimaryText.getResource().getURI() + ">");
		oslcToInternalParameterMappings.put("<" + OSLCModel.rmParentProperty.getURI() + ">", "<" + XmlNamespaces.RRMNavigation.getURL() + "parent" + ">");
		//nested one
		oslcToInternalNestedParameterMappings.put("<" + DCTerms.modified.getURI() + ">", NESTED_BOUND_ARTIFACT_MODIFED);
		oslcToInternalNestedParameterMappings.put("dcterms:modified", NESTED_BOUND_ARTIFACT_MODIFED);
		oslcToInternalNestedParameterMappings.put("<" + DCTerms.contributor.getURI() + ">", NESTED_BOUND_ARTIFACT_CONTRIBUTOR);
		oslcToInternalNestedParameterMappings.put("dcterms:contributor", NESTED_BOUND_ARTIFACT_CONTRIBUTOR);

		//reverse mapping from internal property URIs to OSLC ones
		internalToOslcPropertyMappings.put(RRMCollection.artifact.getURI(), OslcRmV20.uses.getURI());
		internalToOslcPropertyMappings.put(RRMType.ofType.getURI(), OslcCoreV10.instanceShape.getURI());
		internalToOslcPropertyMappings.put(RRMType.WellKnownAttributeDefinition.PrimaryText.getResource().getURI(), OSLCModel.jazz_rmPrimarytext.getURI());
		internalToOslcPropertyMappings.put(XmlNamespaces.RRMNavigation.getURL() + "parent", OSLCModel.rmParentProperty.getURI());
		internalToOslcPropertyMappings.put(NESTED_BOUND_ARTIFACT_MODIFED, DCTerms.modified.getURI());
		internalToOslcPropertyMappings.put(NESTED_BOUND_ARTIFACT_CONTRIBUTOR, DCTerms.contributor.getURI());
	}

	/**
	 * A null or unknown name is not a key, so it comes back as passed in.
	 */
	public static String getInternalPropertyParameter(String param) {
		//full URI or prefixed name is mapped to the internal property; unknown names are returned unchanged
		if (oslcToInternalParameterMappings.containsKey(param)) {
			param = oslcToInternalParameterMappings.get(param);
		}
		return param;
	}

	/**
	 * Expects a bare URI for plain properties; a nested property is found only by its bracketed
	 * path string.
	 */
	public static String getOslcPropertyUrl(String internalPropertyUrl) {
		if (internalToOslcPropertyMappings.containsKey(internalPropertyUrl)) {
			internalPropertyUrl = internalToOslcPropertyMappings.get(internalPropertyUrl);
		}
		return internalPropertyUrl;
	}

	/**
	 * Only modified and contributor are rewritten, each to a path through the bound artifact; any
	 * other name is returned as is.
	 */
	public static String getNestedInternalPropertyParameter(String param) {
		if (oslcToInternalNestedParameterMappings.containsKey(param)) {
			param = oslcToInternalNestedParameterMappings.get(param);
		}
		return param;
	}
}
