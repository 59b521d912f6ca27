/*
 * Moves labels into a shared string map. Each label is stored under a key made of the tag name
 * followed by the UUID, and the label is replaced by that key. UUIDs recorded along the way are
 * kept per tag in newUuidMap until dispose clears it.
 */
package com.ibm.team.process.internal.authoring.common.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.util.EcoreUtil;
import org.w3c.dom.Element;

public class LabelHelper {
	protected Map<String, String> externalizedStrings;
	protected Map<String, List<String>> newUuidMap = new HashMap<String, List<String>>();
	protected String language;
	
	/**
	 * The given map is stored, not copied, and every replaceLabelWithLabelKey call writes into it.
	 */
	public LabelHelper(Map<String, String> strings) {
		this.externalizedStrings = strings;
	}
	
	public LabelHelper(Map<String, String> strings, String language) {
		this.externalizedStrings = strings;
		this.language = language;
	}
	
	public void dispose() {
		newUuidMap.clear();
	}
	
	/**
	 * An element without rdf:ID gets a generated UUID, and only that new ID is recorded; an
	 * existing ID is reused without being recorded. For example, tag role with ID abc gets the key
	 * roleabc. A missing label attribute reads as an empty string and is stored as such.
	 */
	public void replaceLabelWithLabelKey(Element elem) {
		String label = elem.getAttribute("label"); //$NON-NLS-1$
		String uuid = elem.getAttribute("rdf:ID"); //$NON-NLS-1$
		if (uuid.length() == 0) {
			uuid = EcoreUtil.generateUUID();
			elem.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:ID", uuid); //$NON-NLS-1$ //$NON-NLS-2$
			
			if (language != null)
				elem.setAttribute("first-lang", language); //$NON-NLS-1$
			
			addNewUUID(elem.getTagName(), uuid);
		}
		String labelKey = elem.getTagName() + uuid;
		elem.setAttribute("label", labelKey); //$NON-NLS-1$
		externalizedStrings.put(labelKey, label);
	}
	
	protected void addNewUUID(String tag, String uuid) {
		List<String> uuids = newUuidMap.get(tag);
		if (uuids == null) {
			uuids = new ArrayList<String>();
			newUuidMap.put(tag, uuids);
		}
		uuids.add(uuid);
	}
	
	/**
	 * Unlike the Element version, this always records uuid as new.
	 */
	public String replaceLabelWithLabelKey(String label, String uuid, String elementName) {
		addNewUUID(elementName, uuid);
		String labelKey = elementName + uuid;
		externalizedStrings.put(labelKey, label);
		return labelKey;
	}
	
	public Map<String, String> getExternalizedStrings() {
		return externalizedStrings;
	}
	
	/**
	 * Returns null for a tag that has no recorded UUIDs.
	 */
	public List<String> getNewUUIDs(String tag) {
		return newUuidMap.get(tag);
	}

	public Map<String, List<String>> getNewUuidMap() {
		return newUuidMap;
	}
	
}
