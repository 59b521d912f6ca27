package com.ibm.team.integration.reporting.common.beans;

import com.hp.hpl.jena.datatypes.xsd.XSDDateTime;

import java.util.Map;

/**
 * Fills the common properties of a resource bean from a stored resource's properties, keyed by the
 * local names of their predicates (title, description, creator, created, modified, modifiedBy).
 */
public final class ResourceAttributes {

	private ResourceAttributes() {
	}

	/**
	 * Keys of another type than expected are ignored; dates come as XSDDateTime and are kept in their
	 * lexical form.
	 */
	public static void populate(ResourceBean bean, Map<String, Object> attributes) {
		for (Map.Entry<String, Object> entry : attributes.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			if ("title".equals(key) && value instanceof String) { //$NON-NLS-1$
				bean.title = (String) value;
			} else if ("description".equals(key) && value instanceof String) { //$NON-NLS-1$
				bean.description = (String) value;
			} else if ("creator".equals(key) && value instanceof String) { //$NON-NLS-1$
				bean.creator = (String) value;
			} else if ("created".equals(key) && value instanceof XSDDateTime) { //$NON-NLS-1$
				bean.created = value.toString();
			} else if ("modified".equals(key) && value instanceof XSDDateTime) { //$NON-NLS-1$
				bean.modified = value.toString();
			} else if ("modifiedBy".equals(key) && value instanceof String) { //$NON-NLS-1$
				bean.modifiedBy = (String) value;
			}
		}
	}
}
