package com.ibm.team.enterprise.systemdefinition.ui.editors;

import com.ibm.team.enterprise.systemdefinition.ui.ILanguageExtensionHistoryHelper;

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
 * Caches helper extensions by type, then by platform. The extension registry is read once, on
 * first use, and a new helper instance is created on every lookup.
 */
public class LanguageExtensionHelperFactory {

	// Singleton instance
	private static LanguageExtensionHelperFactory instance = null;

	// Map type to Helper implementation
	private final Map<String, Map<String, IConfigurationElement>> languageExtensionHelperMap = new HashMap<String, Map<String, IConfigurationElement>>();

	/**
	 * Constructor
	 */
	private LanguageExtensionHelperFactory() {
		super();
	}

	/**
	 * @return LanguageExtensionHelperFactory singleton instance
	 */
	public static LanguageExtensionHelperFactory getInstance() {
		// The registry is scanned only on this first call, so the map never changes after that and
		// later lookups only read it.
		if (instance == null) {
			instance = new LanguageExtensionHelperFactory();
			instance.init();
		}

		return instance;
	}

	/**
	 * Get ILanguageExtensionHistoryHelper for Extension. Return null if
	 * ILanguageExtensionHistoryHelper is not registered for the Extension type.
	 * 
	 * @param type
	 * @param platform
	 * @return ILanguageExtensionHistoryHelper
	 */
	public ILanguageExtensionHistoryHelper getLanguageExtensionHelper(String type, String platform) {

		// Both keys must match exactly. An unknown type or platform gives null rather than an
		// exception.
		if (languageExtensionHelperMap.containsKey(type)) {
			IConfigurationElement configurationElement = languageExtensionHelperMap.get(type).get(platform);
			if (configurationElement != null) {
				return createLanguageExtensionHelper(configurationElement);
			}
		}
		return null;
	}

	/**
	 * Get ILanguageExtensionHistoryHelper for Extension. Return null if
	 * ILanguageExtensionHistoryHelper is not registered for the Extension type.
	 * 
	 * @param configurationElement
	 * @return ILanguageExtensionHistoryHelper
	 */
	public ILanguageExtensionHistoryHelper getLanguageExtensionHelper(IConfigurationElement configurationElement) {

		if (configurationElement != null) {
			return createLanguageExtensionHelper(configurationElement);
		}
		return null;
	}

	/**
	 * Get the list of ILanguageExtensionHistoryHelpers for a platform
	 * 
	 * @param platform
	 * @return List<ILanguageExtensionHistoryHelper>
	 */
	public List<ILanguageExtensionHistoryHelper> getLanguageExtensionHelpers(String platform) {
		List<ILanguageExtensionHistoryHelper> linkHelpers = new ArrayList<ILanguageExtensionHistoryHelper>();

		// Collects one helper for each type that has an entry for this platform. A null platform
		// matches nothing, because stored platforms are never null.
		for (String type : languageExtensionHelperMap.keySet()) {
			for (String knownPlatform : languageExtensionHelperMap.get(type).keySet()) {
				if (!knownPlatform.equals(platform)) {
					continue;
				}
				IConfigurationElement configurationElement = languageExtensionHelperMap.get(type).get(knownPlatform);
				if (configurationElement != null) {
					linkHelpers.add(createLanguageExtensionHelper(configurationElement));
				}
			}

		}

		return linkHelpers;
	}

	/**
	 * Lookup the installed LanguageExtensionHelper extensions
	 */
	private void init() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		getLanguageExtensionHelperExtensions(registry);
	}

	/**
	 * Lookup all the installed LanguageExtensionHelper extensions and cache the
	 * results.
	 * 
	 * @param registry
	 */
	private void getLanguageExtensionHelperExtensions(IExtensionRegistry registry) {

		// Find all registered history helpers
		IExtensionPoint extensionPoint = registry
				.getExtensionPoint("com.ibm.team.enterprise.systemdefinition.languageExtensionHistoryHelpers"); //$NON-NLS-1$
		IConfigurationElement configurationElements[] = extensionPoint.getConfigurationElements();
		for (int i = 0; i < configurationElements.length; i++) {
			IConfigurationElement configurationElement = configurationElements[i];
			// Only "helper" elements count. Entries with a missing or empty type or platform are
			// skipped silently.
			if (configurationElement.getName().equals("helper")) { //$NON-NLS-1$
				String type = configurationElement.getAttribute("type"); //$NON-NLS-1$
				if (type == null || type.equals("")) { //$NON-NLS-1$
					continue;
				}

				String platform = configurationElement.getAttribute("platform"); //$NON-NLS-1$
				if (platform == null || platform.equals("")) { //$NON-NLS-1$
					continue;
				}

				// Creates the per-type platform map the first time a type is seen.
				if (!languageExtensionHelperMap.containsKey(type)) {
					languageExtensionHelperMap.put(type, new HashMap<String, IConfigurationElement>());
				}

				// A later element with the same type and platform replaces the earlier one, so
				// only the last one in registry order is kept.
				languageExtensionHelperMap.get(type).put(platform, configurationElement);

			}
		}
	}

	/**
	 * Create the ILanguageExtensionHistoryHelper from the provided ConfigurationElement.
	 * Returns null if initialization fails.
	 * 
	 * @return ILanguageExtensionHistoryHelper
	 */
	private ILanguageExtensionHistoryHelper createLanguageExtensionHelper(IConfigurationElement configurationElement) {
		try {
			// The "class" attribute is instantiated again on each call, so callers never share a
			// helper. A class that fails to load, or does not implement the interface, gives null.
			Object object = configurationElement.createExecutableExtension("class");  //$NON-NLS-1$
			if (!(object instanceof ILanguageExtensionHistoryHelper)) {
				return null;
			}
			ILanguageExtensionHistoryHelper helper = (ILanguageExtensionHistoryHelper) object;

			return helper;
		} catch (CoreException e1) {
			return null;
		}
	}
}
