package com.ibm.team.integration.reporting.model.beans;

import com.ibm.team.integration.reporting.common.beans.ResourceAttributes;
import com.ibm.team.integration.reporting.common.beans.ResourceBean;

import java.util.Map;

/**
 * The gateway's service resource: its title, description and who created and last changed it.
 */
public class ServiceBean extends ResourceBean {

	public ServiceBean(String title, String description, String creator) {
		super(title, description, creator);
	}

	/**
	 * Fills the bean from the stored resource's properties, keyed by the local names of their
	 * predicates.
	 */
	public ServiceBean(Map<String, Object> attributes) {
		super(attributes);
		if (attributes != null) {
			populateFromMap(attributes);
		}
	}

	/**
	 * The service's common resource properties.
	 */
	@Override
	protected void populateFromMap(Map<String, Object> attributes) {
		ResourceAttributes.populate(this, attributes);
	}
}
