/*
 * Adapts an Eclipse configuration element to IStructuredElement by passing each query through to
 * the wrapped element. Child lookups wrap every returned child in a new wrapper, so callers can
 * walk the whole tree through IStructuredElement alone.
 */
package com.ibm.team.dashboard.service.internal.registry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class ConfigurationElementWrapper implements IStructuredElement {

	private IConfigurationElement elem;

	public ConfigurationElementWrapper(IConfigurationElement elem) {
		this.elem = elem;
	}

	public String getAttribute(String name) {
		return elem.getAttribute(name);
	}

	public IStructuredElement[] getChildren() {
		IConfigurationElement[] children = elem.getChildren();
		IStructuredElement[] wrappedChildren = new IStructuredElement[children.length];
		for (int i = 0; i < children.length; i++) {
			wrappedChildren[i] = new ConfigurationElementWrapper(children[i]);
		}
		return wrappedChildren;
	}

	/**
	 * Keeps only children whose name equals the given one exactly, case included; with no match,
	 * or a null name, the result is an empty array rather than null.
	 */
	public IStructuredElement[] getChildren(String name) {
		List<IStructuredElement> list = new ArrayList<IStructuredElement>();
		IConfigurationElement[] children = elem.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i].getName().equals(name)) {
				list.add(new ConfigurationElementWrapper(children[i]));
			}
		}
		return list.toArray(new IStructuredElement[list.size()]);
	}

	/**
	 * Returns the contributor's name, not the contributor object itself.
	 */
	public String getContributor() {
		return elem.getContributor().getName();
	}

	public String getName() {
		return elem.getName();
	}

	public Object getSourceElement() {
		return elem;
	}

	public String getValue() {
		return elem.getValue();
	}
	
	/**
	 * Always true, so every wrapped element counts as translatable.
	 */
	public boolean isTranslatable() {
		return true;
	}

}
