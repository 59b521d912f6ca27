package com.ibm.team.build.extensions.common;

/**
 * The entry of a build engine property whose kind is custom: it holds the kind the property takes
 * in effect.
 */
public class BuildEnginePropertyKindCustom {

	private final IBuildEnginePropertyKindEnumeration.Kind kindEnum;

	/**
	 * @param kindEnum the kind the property takes in effect
	 */
	public BuildEnginePropertyKindCustom(IBuildEnginePropertyKindEnumeration.Kind kindEnum) {
		this.kindEnum = kindEnum;
	}

	public final IBuildEnginePropertyKindEnumeration.Kind getKindEnum() {
		return kindEnum;
	}
}
