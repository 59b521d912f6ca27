package com.ibm.team.build.extensions.common;

/**
 * The kinds of value that a build definition property holds.
 */
public interface IBuildPropertyKindEnumeration {

	enum Kind {
		STRING, BOOLEAN, INTEGER, COMPONENT, WORKSPACE, LANGUAGE, FILEITEM, NOTDEFINABLE
	}
}
