/*
 * Lazily builds one shared factory that reads the buildableFilesUtil extension point from the
 * Eclipse extension registry. For each matching element, it pairs the platform attribute with an
 * IBuildableFilesUtil instance created from the element's class attribute. getInstance creates the
 * factory and runs init once, and getBuildableFilesUtil then searches the stored pairs by platform
 * name.
 */
package com.ibm.team.enterprise.internal.build.preprocess.service.utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class BuildableFilesUtilFactory {

	private static BuildableFilesUtilFactory instance = null;

	private List<PlatformUtilPair> buildableFilesUtils = new ArrayList<PlatformUtilPair>();

	private BuildableFilesUtilFactory() {

	}

	public static BuildableFilesUtilFactory getInstance() {
		// init runs only on the first call, so registry extensions are read once and later
		// registrations are not picked up.
		if (instance == null) {
			instance = new BuildableFilesUtilFactory();
			instance.init();
		}
		return instance;
	}

	public IBuildableFilesUtil getBuildableFilesUtil(String platform) {
		return getUtil(platform);
	}

	private void init() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();

		getBuildableFilesUtilExtensions(registry);

	}

	private void getBuildableFilesUtilExtensions(IExtensionRegistry registry) {
		IExtensionPoint extensionPoint = registry
				.getExtensionPoint("com.ibm.team.enterprise.build.preprocess.service.buildableFilesUtil"); //$NON-NLS-1$
		IConfigurationElement[] configurationElements = extensionPoint.getConfigurationElements();

		for (int i = 0; i < configurationElements.length; i++) {
			IConfigurationElement element = configurationElements[i];

			// Check element is buildableFilesUtil
			if (element.getName().equals("buildableFilesUtil")) { //$NON-NLS-1$
				String platform = element.getAttribute("platform"); //$NON-NLS-1$
				IBuildableFilesUtil buildableFilesUtil = createBuildableFileUtil(element);
				addPair(new PlatformUtilPair(platform, buildableFilesUtil));
			}

		}
	}

	private IBuildableFilesUtil createBuildableFileUtil(IConfigurationElement element) {
		try {
			Object object = element.createExecutableExtension("class"); //$NON-NLS-1$
			// A class that does not implement IBuildableFilesUtil yields null, and the caller
			// still stores that null util under its platform.
			if (!(object instanceof IBuildableFilesUtil))
				return null;
			return (IBuildableFilesUtil) object;
		} catch (CoreException e) {
			System.out.println(e.getMessage());
		}
		return null;
	}

	/**
	 * Add the new pair to the list. Do not add if the platform name already
	 * exist in the list
	 * 
	 * @param aPair
	 */
	private void addPair(PlatformUtilPair aPair) {

		// The first registration for a platform wins; later ones with the same name are silently
		// dropped.
		for (PlatformUtilPair pair : buildableFilesUtils) {
			if (pair.platform.equals(aPair.platform)) {
				return;
			}
		}
		buildableFilesUtils.add(aPair);
	}

	private IBuildableFilesUtil getUtil(String platform) {
		// Returns the util of the first pair whose platform equals the argument, or null when
		// nothing matches.
		for (PlatformUtilPair pair : buildableFilesUtils) {
			if (pair.platform.equals(platform))
				return pair.util;

		}
		return null;
	}

	/**
	 * Holds one platform name and its util, whose fields addPair and getUtil read directly.
	 */
	class PlatformUtilPair {
		protected String platform;
		protected IBuildableFilesUtil util;

		public PlatformUtilPair(String platform, IBuildableFilesUtil util) {
			super();
			this.platform = platform;
			this.util = util;
		}
	}

}
