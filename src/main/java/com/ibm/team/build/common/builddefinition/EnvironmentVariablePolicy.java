package com.ibm.team.build.common.builddefinition;

/**
 * How a command line build puts the build properties into the environment of its command: not at
 * all, only where no variable of that name exists yet, over any variable of that name, or in place
 * of the whole inherited environment. A build definition names the policy by the constant's name.
 */
public enum EnvironmentVariablePolicy {
	NONE, ADD, OVERRIDE, REPLACE;
}
