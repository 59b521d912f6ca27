package com.ibm.team.build.extensions.common;

/**
 * The kinds of value that a build engine property holds.
 */
public interface IBuildEnginePropertyKindEnumeration {

	enum Kind {
		STRING, BOOLEAN
	}
}
