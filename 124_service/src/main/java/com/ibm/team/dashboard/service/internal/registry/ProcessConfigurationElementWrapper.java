/*
 * Adapts a process configuration element to the IStructuredElement interface that the catalog and
 * template code read from. Every call forwards to the wrapped element, and children are wrapped
 * anew on each call. Locale arguments are accepted but not used, so attributes and text come back
 * untranslated.
 */
package com.ibm.team.dashboard.service.internal.registry;

import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.internal.common.model.settings.ProcessConfigurationElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.galbenia.ensemble.catalog.RegistryImageService;
import net.galbenia.ensemble.catalog.internal.registry.IStructuredElement;

public class ProcessConfigurationElementWrapper implements IStructuredElement {

	private final IProcessConfigurationElement elem;

	public ProcessConfigurationElementWrapper(IProcessConfigurationElement elem) {
		this.elem = elem;
	}

	public String getAttribute(String attr) {
		return elem.getAttribute(attr);
	}

	public IStructuredElement[] getChildren() {
		return wrap(elem.getChildren());
	}

	/**
	 * Wraps element by element, so the result has the same length and order as the input.
	 */
	public static IStructuredElement[] wrap(IProcessConfigurationElement[] list) {
		IStructuredElement[] wrap = new IStructuredElement[list.length];
		for (int i = 0; i < list.length; i++) {
			wrap[i] = new ProcessConfigurationElementWrapper(list[i]);
		}
		return wrap;
	}

	/**
	 * Keeps only children whose name equals the argument exactly, in their original order; no
	 * match yields an empty array.
	 */
	public IStructuredElement[] getChildren(String name) {
		List<IStructuredElement> list = new ArrayList<IStructuredElement>();
		IProcessConfigurationElement[] children = elem.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i].getName().equals(name)) {
				list.add(new ProcessConfigurationElementWrapper(children[i]));
			}
		}
		return list.toArray(new IStructuredElement[list.size()]);
	}

	public String getName() {
		return elem.getName();
	}

	public String getValue() {
		// Requires the wrapped element to be a ProcessConfigurationElement; with any other
		// implementation this cast throws.
		return ((ProcessConfigurationElement)elem).getCharacterData();
	}

	public String getAttribute(Locale locales, String name) {
		return elem.getAttribute(name);
	}

	public String getImageUrl(String rootUrl, String name) {
		return imageUrl(rootUrl, getAttribute(name));
	}

	public String getImageUrl(String rootUrl, Locale locales, String name) {
		return imageUrl(rootUrl, getAttribute(name));
	}

	/**
	 * Absolute http or https values are returned as given, and a null attribute stays null. Any
	 * other value is handed to RegistryImageService together with rootUrl.
	 */
	private static String imageUrl(String rootUrl, String image) {
		if (image == null) {
			return null;
		}
		if (image.startsWith("http:") || image.startsWith("https:")) { //$NON-NLS-1$ //$NON-NLS-2$
			return image;
		}
		return RegistryImageService.createImageUrl(rootUrl, image);
	}

	public String getValue(Locale locales) {
		return getValue();
	}

	public String getContributor() {
		return getClass().getName();
	}

	public Object getSourceElement() {
		return elem;
	}

}
