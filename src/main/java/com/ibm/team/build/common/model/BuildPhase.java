package com.ibm.team.build.common.model;

/**
 * The phase of a build in which a configuration element takes part.
 */
public enum BuildPhase {
	UNSPECIFIED, PRE_BUILD, BUILD, POST_BUILD;
}
