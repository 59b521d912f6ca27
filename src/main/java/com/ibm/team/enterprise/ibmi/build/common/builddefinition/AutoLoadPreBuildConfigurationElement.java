package com.ibm.team.enterprise.ibmi.build.common.builddefinition;

import com.ibm.team.enterprise.ibmi.build.common.IJazzScmConfigurationElement;

/**
 * Contribution point identifiers for the IBM i AutoLoad Pre-Build build
 * definition configuration element.
 */
public interface AutoLoadPreBuildConfigurationElement extends IJazzScmConfigurationElement {

	/**
	 * IBM i Auto Load Pre-build build definition dtd identifier
	 */
	public static final String ELEMENT_ID = "com.ibm.teami.build.autoloadprebuild";

}
