package com.ibm.team.lpa.common.util;

import java.net.URL;

/**
 * LocaleLookupClassLoader customizes NLS resource lookup: when a resource is not
 * found under its given name, it also tries the dotted form of the name and, if set,
 * the prefixed dotted form.
 * 
 * It checks both with and without a suffix of _en.properties and .properties names
 *
 */
class LocaleLookupClassLoader extends ClassLoader {

	private static final String EN_PROPERTIES_SUFFIX = "_en.properties";
	private static final String PROPERTIES_SUFFIX = ".properties";
	private String prefix = null;

	LocaleLookupClassLoader(ClassLoader parent, String prefix) {
		super(parent);
		this.prefix = prefix;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * Names are tried in order and the first hit wins. For "nls/msg_en.properties" the order is
	 * that name, "nls/msg.properties", "nls.msg_en.properties", "nls.msg.properties", then the
	 * same two dotted names with the prefix in front. Returns null if all miss.
	 */
	@Override
	public URL getResource(String resName) {
		URL resource = super.getResource(resName);
		if (resource == null) {
			String newResourceName = checkAndStripSuffix(resName, EN_PROPERTIES_SUFFIX, PROPERTIES_SUFFIX);
			if (newResourceName != null) {
				resource = super.getResource(newResourceName);
			}
		}
		if (resource == null) {
			String newResourceName = resName.replace('/', '.');
			resource = super.getResource(newResourceName);
			if (resource == null) {
				newResourceName = checkAndStripSuffix(newResourceName, EN_PROPERTIES_SUFFIX, PROPERTIES_SUFFIX);
				if (newResourceName != null) {
					resource = super.getResource(newResourceName);
				}
			}
		}
		// final check with prefix
		if( resource == null && prefix != null ) {
			String newResourceName = prefix + resName.replace('/','.');
			resource = super.getResource(newResourceName);
			if (resource == null) {
				newResourceName = checkAndStripSuffix(newResourceName, EN_PROPERTIES_SUFFIX, PROPERTIES_SUFFIX);
				if (newResourceName != null) {
					resource = super.getResource(newResourceName);
				}
			}
		}
		return resource;
	}


	/**
	 * Returns null when the name does not end with the suffix, so the caller skips that lookup.
	 */
	private String checkAndStripSuffix(String resName, String suffix, String newSuffix) {
		String newResourceName = null;
		if (resName != null && resName.endsWith(suffix)) {
			String withoutSuffix = resName.substring(0, resName.length() - suffix.length());
			newResourceName = withoutSuffix + newSuffix;
		}
		return newResourceName;
	}
}
