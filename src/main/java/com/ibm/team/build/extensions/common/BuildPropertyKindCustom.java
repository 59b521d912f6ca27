package com.ibm.team.build.extensions.common;

/**
 * The entry of a build definition property whose kind is custom: it holds the kind the property
 * takes in effect.
 */
public class BuildPropertyKindCustom {

	private final IBuildPropertyKindEnumeration.Kind kindEnum;

	/**
	 * @param kindEnum the kind the property takes in effect
	 */
	public BuildPropertyKindCustom(IBuildPropertyKindEnumeration.Kind kindEnum) {
		this.kindEnum = kindEnum;
	}

	public final IBuildPropertyKindEnumeration.Kind getKindEnum() {
		return kindEnum;
	}
}
