package com.ibm.team.workitem.common.internal.presentations;

import java.util.Map;

/**
 * An element of a work item editor presentation (a tab, a section or a presentation in a section),
 * with the id of the element it is listed under and its properties.
 */
public abstract class AbstractPresentationDescriptor {

	private final String fElementId;

	private Map<String, String> fProperties;

	/**
	 * @param elementId the id of the element the descriptor is listed under
	 * @param properties the properties of the element
	 */
	protected AbstractPresentationDescriptor(String elementId, Map<String, String> properties) {
		fElementId= elementId;
		fProperties= properties;
	}

	/**
	 * @return the id of the element the descriptor is listed under
	 */
	public String getElementId() {
		return fElementId;
	}

	/**
	 * @return the properties of the element
	 */
	public Map<String, String> getProperties() {
		return fProperties;
	}

	/**
	 * @param properties the properties of the element
	 */
	public void setProperties(Map<String, String> properties) {
		fProperties= properties;
	}
}
