package com.ibm.team.process.internal.authoring.common.utils;

import java.net.URL;

/**
 * Class loader that falls back to the locale-less <bundlename>.properties
 * when an English <bundlename>_en.properties resource cannot be found.
 */
class LocaleLookupClassLoader extends ClassLoader {
	private static final String EN_PROPERTIES_SUFFIX = "_en.properties";
	private static final String PROPERTIES_SUFFIX = ".properties";

	LocaleLookupClassLoader(ClassLoader parent) {
		super(parent);
	}

	@Override
	public URL getResource(String resName) {
		URL resource = super.getResource(resName);
		if (resource == null && resName != null && resName.endsWith(EN_PROPERTIES_SUFFIX)) {
			String withoutSuffix = resName.substring(0, resName.length() - EN_PROPERTIES_SUFFIX.length());
			String newResourceName = withoutSuffix + PROPERTIES_SUFFIX;
			resource = super.getResource(newResourceName);          
		} 
		return resource;
	}
}
