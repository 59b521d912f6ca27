package com.ibm.team.enterprise.ibmi.build.common.builddefinition;

import com.ibm.team.build.common.model.BuildPhase;
import com.ibm.team.enterprise.ibmi.build.common.IJazzScmConfigurationElement;

/**
 * Contribution point identifiers for the IBM i Auto Load Core build definition
 * configuration element.
 */
public interface AutoLoadConfigurationElement extends IJazzScmConfigurationElement {

	/**
	 * IBM i Auto Load Core build definition dtd identifier
	 */
	public static final String ELEMENT_ID = "com.ibm.teami.build.autoload";

	/**
	 * The auto load core build definition should be run in the build phase
	 */
	static final BuildPhase BUILD_PHASE = BuildPhase.BUILD;
}
