/*
 * Model node for one development-line element: it exposes the id and name attributes and filters
 * its direct children into iterations and role elements. Each getter builds a fresh array on every
 * call, keeps child order, and returns an empty array when nothing matches.
 */
package com.ibm.team.process.internal.service.migration.M3.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;
import com.ibm.team.process.internal.service.migration.M3.model.M3ModelElements;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;

public class M3DevelopmentLineConfiguration extends AbstractElement {

	protected M3DevelopmentLineConfiguration(AbstractElement parent, String namespaceURI, String name,
			Attributes attributes, BuildContext context) {
		super(parent, namespaceURI, name, attributes, context);
	}
	
	public String getId() {
		return getAttribute(M3ModelElements.DEVELOPMENT_LINE_ID_ATTRIBUTE);
	}

	public String getDevelopmentLineName() {
		return getAttribute(M3ModelElements.DEVELOPMENT_LINE_NAME_ATTRIBUTE);
	}
	
	/**
	 * Only direct children are returned; iterations nested inside another iteration are reached
	 * through M3IterationConfiguration.getChildIterations.
	 */
	public M3IterationConfiguration[] getIterations() {
		List phases = new ArrayList();
		Iterator iter = getChildElements().iterator();
		while (iter.hasNext()) {
			Object element = iter.next();
			if (element instanceof M3IterationConfiguration) {
				phases.add(element);
			}
		}
		return (M3IterationConfiguration[]) phases.toArray(new M3IterationConfiguration[phases.size()]);
	}

	/**
	 * Children of other types are skipped, so no iteration appears in this result.
	 */
	public M3RoleElement[] getRoleElements() {
		List roleElements = new ArrayList();
		Iterator iter = getChildElements().iterator();
		while (iter.hasNext()) {
			Object element = iter.next();
			if (element instanceof M3RoleElement) {
				roleElements.add(element);
			}
		}
		return (M3RoleElement[]) roleElements.toArray(new M3RoleElement[roleElements.size()]);
	}
	
}
