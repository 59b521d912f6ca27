/*
 * Model node for the development-lines container that M3DevelopmentLinesConfigurationBuilder
 * creates. It filters its direct children by type into development lines and role elements,
 * building a new array in child order on each call and an empty array when none match.
 */
package com.ibm.team.process.internal.service.migration.M3.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;

public class M3DevelopmentLinesConfiguration extends AbstractElement {

	protected M3DevelopmentLinesConfiguration(AbstractElement parent, String namespaceURI, String name,
			Attributes attributes, BuildContext context) {
		super(parent, namespaceURI, name, attributes, context);
	}

	/**
	 * Only M3DevelopmentLineConfiguration children are kept; role elements at this level come from
	 * getRoleElements.
	 */
	public M3DevelopmentLineConfiguration[] getDevelopmentLines() {
		List lineConfigs = new ArrayList();
		Iterator iter = getChildElements().iterator();
		while (iter.hasNext()) {
			Object element = iter.next();
			if (element instanceof M3DevelopmentLineConfiguration) {
				lineConfigs.add(element);
			}
		}
		return (M3DevelopmentLineConfiguration[]) lineConfigs
				.toArray(new M3DevelopmentLineConfiguration[lineConfigs.size()]);
	}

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
