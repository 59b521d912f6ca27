/*
 * Holds one lazily created pair of preview property descriptions, title and short title, which the
 * registry appends to the property list of every resource version it builds. Each is built once in
 * the constructor with the prefix that the default namespace context returns for its namespace
 * URI. getAllProperties returns these same two entries in a read-only view.
 */
package com.ibm.team.calm.foundation.common.linking;

import com.ibm.team.calm.foundation.common.CustomNamespaceContext;
import com.ibm.team.calm.foundation.common.Namespaces;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription.PropertyType;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription.ResourcePropertyDescription;
import com.ibm.team.calm.foundation.common.oslc.DublinCoreIdentifiers;
import com.ibm.team.calm.foundation.common.oslc.OSLCCoreIdentifiers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Provides the properties used to generate a resource preview.
 */
public class OSLCResourcePreviewProperties {

	private static final String PROPERTY_TITLE_IDENTIFIER = "cr_title";
	private static final String PROPERTY_SHORT_TITLE_IDENTIFIER = "cr_shortTitle";
	
	private final ResourcePropertyDescription fTitle;
	private final ResourcePropertyDescription fShortTitle;
	/**
	 * Holds title then short title, in that order, and is not changed after construction.
	 */
	private final ArrayList<ResourcePropertyDescription> fPropeties;

	private static OSLCResourcePreviewProperties INSTANCE;
	
	private OSLCResourcePreviewProperties() {
		CustomNamespaceContext namespaceContext = Namespaces.createDefaultContext();
		fTitle = new ResourcePropertyDescription(PROPERTY_TITLE_IDENTIFIER, PropertyType.SIMPLE, DublinCoreIdentifiers.TITLE, namespaceContext.getPrefix("http://purl.org/dc/terms/"));
		fShortTitle = new ResourcePropertyDescription(PROPERTY_SHORT_TITLE_IDENTIFIER, PropertyType.SIMPLE, OSLCCoreIdentifiers.SHORT_TITLE, namespaceContext.getPrefix("http://open-services.net/ns/core#"));
		fPropeties = new ArrayList<ResourcePropertyDescription>();
		fPropeties.add(fTitle);
		fPropeties.add(fShortTitle);
	}
	
	/**
	 * @return The single instance of OSLCResourcePreviewProperties
	 */
	public static OSLCResourcePreviewProperties getInstance() {
		// Created on the first call and reused for every later call.
		if(INSTANCE == null)
			INSTANCE = new OSLCResourcePreviewProperties();
		return INSTANCE;
	}
	
	/**
	 * @return An unmodifiable collection holding all interesting properties
	 */
	public Collection<ResourcePropertyDescription> getAllProperties() {
		// Callers get a read-only view of the list, so the shared entries cannot be added or
		// removed through it.
		return Collections.unmodifiableList(fPropeties);
	}
	
	/**
	 * @return The property description for the title property
	 */
	public ResourcePropertyDescription getTitleProperty() {
		return fTitle;
	}
	
	/**
	 * @return The property description for the short title property
	 */
	public ResourcePropertyDescription getShortTitleProperty() {
		return fShortTitle;
	}

} // class OSLCResourcePreviewProperties
