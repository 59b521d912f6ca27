package com.ibm.team.process.internal.authoring.app.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.emf.ecore.util.EcoreUtil;
import org.w3c.dom.Element;

/**
 * Helper class for replacing labels with label keys and populating
 * the externalized strings.
 */
public class LabelHelper {

	private Properties externalizedStrings;
	private String language;
	
	/**
	 * This map contains the list of newly assigned UUIDs,
	 * keyed by the element tag name.
	 */
	private Map<String, List<String>> newUuidMap = new HashMap<String, List<String>>();
	
	/**
	 * Constructor
	 * @param externalizedStrings
	 */
	public LabelHelper(Properties externalizedStrings) {
		this.externalizedStrings = externalizedStrings;
	}
	
	public LabelHelper(Properties externalizedStrings, String language) {
		this.externalizedStrings = externalizedStrings;
		this.language = language;
	}
	
	/**
	 * Clears the map of new UUIDs.
	 */
	public void dispose() {
		newUuidMap.clear();
	}
	
	/**
	 * Replace the label on the given element with a label key and stores
	 * the externalized string in the properties file.
	 * @param element element that contains the label
	 */
	public void replaceLabelWithLabelKey(Element element) {
		// DOM getAttribute returns "" for a missing attribute, so an absent label is stored as an
		// empty string.
		String label = element.getAttribute("label"); //$NON-NLS-1$
		String id = element.getAttribute("rdf:ID"); //$NON-NLS-1$
		if (id.length() == 0) {
			// no ID was found on the element, so automatically
			// generate one:
			id = EcoreUtil.generateUUID();
			// rdf:ID is set in the RDF namespace. first-lang is added only when a language was
			// given.
			element.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:ID", id); //$NON-NLS-1$ //$NON-NLS-2$
			if (language != null) {
				element.setAttribute("first-lang", language); //$NON-NLS-1$
			}
			// remember the new UUID by tag name
			addNewUUID(element.getTagName(), id);
		}
		// Key is tag name plus ID. Example: tag "practice" and ID "_x1" give "practice_x1". The
		// element's label is replaced by this key.
		StringBuilder key = new StringBuilder();
		key.append(element.getTagName()).append(id);
		element.setAttribute("label", key.toString()); //$NON-NLS-1$
		externalizedStrings.setProperty(key.toString(), label);
	}

	/**
	 * Adds a new UUID to the map under the given tag name.
	 * 
	 * @param tag element tag name
	 * @param uuid new UUID that was generated
	 */
	private void addNewUUID(String tag, String uuid) {
		// Creates the list for a tag on first use, so each stored list holds at least one UUID.
		List<String> list = newUuidMap.get(tag);
		if (list == null) {
			list = new ArrayList<String>();
			newUuidMap.put(tag, list);
		}
		list.add(uuid);		
	}
	
	/**
	 * Replace the label on a given element with a label key and stores
	 * the externalized string in the properties file.
	 * 
	 * @param label label to replace
	 * @param id ID of element
	 * @param elementType element tag type
	 * @return a new key used to replace the label in the
	 *    XML file
	 */
	public String replaceLabelWithLabelKey(String label, String id, String elementType) {
		// remember the new UUID by tag name
		addNewUUID(elementType, id);
		
		StringBuilder key = new StringBuilder();
		key.append(elementType).append(id);
		externalizedStrings.setProperty(key.toString(), label);		
		return key.toString();
	}
	
	/**
	 * @return list of key-value strings for inserting into the
	 *    Properties files
	 */
	public Properties getExternalizedStrings() {
		// Returns the same Properties object passed to the constructor, so the caller sees every
		// key added here.
		return externalizedStrings;
	}
	
	/**
	 * Returns the list of new UUIDs for the given element tag.
	 * @return the UUIDs, or null if none were added for the tag
	 */
	public List<String> getNewUUIDs(String tag) {
		return newUuidMap.get(tag);
	}
	
	/**
	 * Returns the map of new UUIDs by element tag.
	 * @return the map of new UUIDs
	 */
	public Map<String, List<String>> getNewUuidMap() {
		// The live map: changes made by the caller and by dispose are visible both ways.
		return newUuidMap;
	}

	
}
