/*
 * Declares the stored form of a build configuration element, as held inside the engine or
 * definition it configures. For each attribute it adds a pair of methods: one to unset the
 * attribute and one to ask whether it is set.
 */
package com.ibm.team.build.internal.common.model;

import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.repository.common.model.Helper;

/**
 * A configuration element as stored, inside the engine or definition that it configures.
 */
public interface BuildConfigurationElement extends Helper, IBuildConfigurationElement {
	void unsetElementId();

	boolean isSetElementId();

	void unsetName();

	boolean isSetName();

	void unsetDescription();

	boolean isSetDescription();

	void unsetBuildPhase();

	boolean isSetBuildPhase();

	/**
	 * The variable substitution flag and the license id each come with a getter, a setter and the
	 * same unset/isSet pair.
	 */
	boolean isVariableSubstitutionAllowed();

	void setVariableSubstitutionAllowed(boolean value);

	void unsetVariableSubstitutionAllowed();

	boolean isSetVariableSubstitutionAllowed();

	String getLicenseId();

	void setLicenseId(String value);

	void unsetLicenseId();

	boolean isSetLicenseId();

	void unsetConfigurationProperties();

	boolean isSetConfigurationProperties();
}
