/*
 * Model element for the initialization section. Its only accessor gathers the
 * Beta1ProcessConfiguration children in child order.
 */
package com.ibm.team.process.internal.service.migration.beta1.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;

public class Beta1Initialization extends AbstractElement {

	protected Beta1Initialization(AbstractElement parent, String namespaceURI, String name, Attributes attributes, BuildContext context) {
		super(parent, namespaceURI, name, attributes, context);
	}

	/**
	 * Builds a new array on each call and skips children of other types. With no configurations,
	 * it returns an empty array, not null.
	 */
	public Beta1ProcessConfiguration[] getProcessConfigurations() {
		List configs = new ArrayList();
		Iterator iter = getChildElements().iterator();
		while (iter.hasNext()) {
			Object element = iter.next();
			if (element instanceof Beta1ProcessConfiguration)
				configs.add(element);
		}
		return (Beta1ProcessConfiguration[])configs.toArray(new Beta1ProcessConfiguration[configs.size()]);
	}

}
