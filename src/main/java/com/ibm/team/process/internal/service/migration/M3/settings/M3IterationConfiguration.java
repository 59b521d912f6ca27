/*
 * Model node for one iteration element, which may hold nested iterations and role elements as
 * direct children. It reads its id and name attributes and filters children by type, and through
 * the inherited M3AbstractIterationConfiguration methods it reaches its parent iteration or the
 * enclosing development line.
 */
package com.ibm.team.process.internal.service.migration.M3.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;
import com.ibm.team.process.internal.service.migration.M3.model.M3ModelElements;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;

public class M3IterationConfiguration extends M3AbstractIterationConfiguration {

	public M3IterationConfiguration(AbstractElement parent, String namespaceURI, String name, Attributes attributes,
			BuildContext context) {
		super(parent, namespaceURI, name, attributes, context);
	}
	
	/**
	 * Only direct children are returned; deeper iterations are reached by calling this again on
	 * each result.
	 */
	public M3IterationConfiguration[] getChildIterations() {
		List iterations = new ArrayList();
		Iterator iter = getChildElements().iterator();
		while (iter.hasNext()) {
			Object element = iter.next();
			if (element instanceof M3IterationConfiguration) {
				iterations.add(element);
			}
		}
		return (M3IterationConfiguration[]) iterations.toArray(new M3IterationConfiguration[iterations.size()]);
	}

	public String getId() {
		return getAttribute(M3ModelElements.ITERATION_ID_ATTRIBUTE);
	}
	
	public String getIterationName() {
		return getAttribute(M3ModelElements.ITERATION_NAME_ATTRIBUTE);
	}

	/**
	 * Overrides the inherited version, which always returns an empty array, so an iteration
	 * reports its actual role children.
	 */
	public M3RoleElement[] getRoleElements() {
		List configs = new ArrayList();
		Iterator iter = getChildElements().iterator();
		while (iter.hasNext()) {
			Object element = iter.next();
			if (element instanceof M3RoleElement) {
				configs.add(element);
			}
		}
		return (M3RoleElement[]) configs.toArray(new M3RoleElement[configs.size()]);
	}
}
