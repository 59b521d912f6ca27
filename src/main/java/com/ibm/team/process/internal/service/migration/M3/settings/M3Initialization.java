/*
 * Model node for an initialization element; its one query returns the direct children that are
 * M3ProcessConfiguration instances, as a new array in child order, empty when there are none.
 */
package com.ibm.team.process.internal.service.migration.M3.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * The top level element for the "<initialization>" object
 */
public class M3Initialization extends AbstractElement {

	protected M3Initialization(AbstractElement parent, String namespaceURI, String name, Attributes attributes,
			BuildContext context) {
		super(parent, namespaceURI, name, attributes, context);
	}

	/**
	 * Children of other types are dropped, so the result can be shorter than the child list.
	 */
	public M3ProcessConfiguration[] getProcessConfigurations() {
		List configs = new ArrayList();
		Iterator iter = getChildElements().iterator();
		while (iter.hasNext()) {
			Object element = iter.next();
			if (element instanceof M3ProcessConfiguration) {
				configs.add(element);
			}
		}
		return (M3ProcessConfiguration[]) configs.toArray(new M3ProcessConfiguration[configs.size()]);
	}
}
