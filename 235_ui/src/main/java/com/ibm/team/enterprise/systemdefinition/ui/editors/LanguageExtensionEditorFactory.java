/*
 * A singleton that, on first use, reads the languageExtensionEditors extension point and indexes
 * each "editor" element that has non-empty type and platform attributes, first by type and then by
 * platform. Lookups by type and platform, by element, or by platform alone instantiate the
 * element's "class" attribute. Each call creates a new page and calls setEditorPartName on it. A
 * lookup yields null when nothing matches, the object is not an ILanguageExtensionEditorPage, or
 * creation throws CoreException.
 */
package com.ibm.team.enterprise.systemdefinition.ui.editors;

import com.ibm.team.enterprise.systemdefinition.ui.ILanguageExtensionEditorPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * LanguageExtensionEditorFactory.java
 * 
 * This is a factory class inside BB ui to get an associated Language Extension Editor Page.
 * Each language definition extension will try to build a specific editor page to display
 * its details.
 */
public class LanguageExtensionEditorFactory {

	/**
	 * Created and initialised by the first getInstance call.
	 */
	private static LanguageExtensionEditorFactory instance = null;

	/**
	 * The outer key is type and the inner key is platform; a later element with the same pair
	 * replaces the earlier one.
	 */
	private final Map<String, Map<String, IConfigurationElement>> languageExtensionEditorMap = new HashMap<String, Map<String, IConfigurationElement>>();

	private LanguageExtensionEditorFactory() {
	}

	/**
	 * @return LanguageExtensionEditorFactory
	 */
	public static LanguageExtensionEditorFactory getInstance() {
		// init runs only when the instance is first created, so the registry is read once.
		if (instance == null) {
			instance = new LanguageExtensionEditorFactory();
			instance.init();
		}
		return instance;
	}

	/**
	 * @param type
	 * @param platform
	 * @return ILanguageExtensionEditorPage
	 */
	public ILanguageExtensionEditorPage getLanguageExtensionEditor(
			String type, String platform) {
		if (languageExtensionEditorMap.containsKey(type)) {
			// Yields null when the platform has no entry under a known type, just as for an
			// unknown type.
			IConfigurationElement configurationElement = languageExtensionEditorMap.get(type).get(platform);
			if (configurationElement != null) {
				return createLanguageExtensionEditor(configurationElement);
			}
		}
		return null;
	}

	/**
	 * @param configurationElement
	 * @return ILanguageExtensionEditorPage
	 */
	public ILanguageExtensionEditorPage getLanguageExtensionEditor(
			IConfigurationElement configurationElement) {
		if (configurationElement != null) {
			return createLanguageExtensionEditor(configurationElement);
		}
		return null;
	}
	
	/**
	 * @param target
	 * @return List<ILanguageExtensionEditorPage>
	 */
	public List<ILanguageExtensionEditorPage> getLanguageExtensionEditors(String target) {
		// Scans every type and keeps the entries whose platform equals target. Example: entries
		// (A,x), (B,x) and (B,y) with target x give two pages. A failed creation adds null to the
		// list.
		List<ILanguageExtensionEditorPage> result = new ArrayList<ILanguageExtensionEditorPage>();
		for (String type : languageExtensionEditorMap.keySet()) {
			for (String platform : languageExtensionEditorMap.get(type).keySet()) {
				if (! platform.equals(target)) {
					continue;
				}
				IConfigurationElement configurationElement = languageExtensionEditorMap.get(type).get(platform);
				if (configurationElement != null) {
					result.add(createLanguageExtensionEditor(configurationElement));
				}
			}
		}
		return result;
	}
	
	// Utilities:

	private void init() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		getLanguageExtensionEditorExtensions(registry);
	}

	private void getLanguageExtensionEditorExtensions(IExtensionRegistry registry) {
		// Reads the extension point only at initialisation.
		IExtensionPoint extensionPoint = registry.getExtensionPoint("com.ibm.team.enterprise.systemdefinition.languageExtensionEditors"); //$NON-NLS-1$
		IConfigurationElement[] configurationElements = extensionPoint.getConfigurationElements();
		for (int i = 0; i < configurationElements.length; i++) {
			IConfigurationElement configurationElement = configurationElements[i];
			if (configurationElement.getName().equals("editor")) { //$NON-NLS-1$
				String type = configurationElement.getAttribute("type"); //$NON-NLS-1$
				// Elements with a missing or empty type or platform are not registered.
				if (type != null && !type.equals("")) { //$NON-NLS-1$
					String platform = configurationElement.getAttribute("platform"); //$NON-NLS-1$
					if (platform != null && !platform.equals("")) { //$NON-NLS-1$
						if (!languageExtensionEditorMap.containsKey(type)) {
							languageExtensionEditorMap.put(type,
									new HashMap<String, IConfigurationElement>());
						}
						languageExtensionEditorMap.get(type).put(platform, configurationElement);
					}
				}
			}
		}
	}

	/**
	 * createExecutableExtension instantiates the class named in the "class" attribute; a result of
	 * the wrong type or a CoreException both give null.
	 */
	private ILanguageExtensionEditorPage createLanguageExtensionEditor(
			IConfigurationElement configurationElement) {
		try {
			Object object = configurationElement
					.createExecutableExtension("class"); //$NON-NLS-1$
			if (!(object instanceof ILanguageExtensionEditorPage))
				return null;
			ILanguageExtensionEditorPage editorPage = (ILanguageExtensionEditorPage) object;
			editorPage.setEditorPartName();
			return editorPage;
		} catch (CoreException e) {
			return null;
		}
	}

}
