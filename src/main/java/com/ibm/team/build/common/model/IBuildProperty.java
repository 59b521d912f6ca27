package com.ibm.team.build.common.model;

/**
 * A property of a build definition, an engine or a request: a name and a value, with how editors show it.
 */
public interface IBuildProperty {

	String getName();

	void setName(String name);

	String getValue();

	void setValue(String value);

	String getDescription();

	void setDescription(String description);

	String getLabel();

	/**
	 * @return the kind of the property (what sort of value it takes)
	 */
	String getKind();

	void setKind(String kind);

	boolean isRequired();

	void setRequired(boolean required);

	boolean isHidden();

	void setHidden(boolean hidden);

	/**
	 * @return whether the property may be edited in the generic property editor
	 */
	boolean isGenericEditAllowed();

	void setGenericEditAllowed(boolean allowed);

	/**
	 * @return whether the property is one the build system knows by name
	 */
	boolean isWellKnown();

	/**
	 * @return whether a schedule may override the property's value
	 */
	boolean isScheduleOverride();

	/**
	 * @return a new property with the same name, value and settings
	 */
	IBuildProperty copyProperty();
}
