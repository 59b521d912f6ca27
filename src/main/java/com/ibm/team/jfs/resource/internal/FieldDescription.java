package com.ibm.team.jfs.resource.internal;

import com.ibm.team.repository.common.model.Helper;

/**
 * One weighted field rule: a match pattern, a field name and a weight.
 */
public abstract interface FieldDescription extends Helper {
	public abstract String getMatch();

	/**
	 * <p>
	 * Represents a possible match string. By default substring matching is performed and "*" is used to define wildcard
	 * substrings. An XPath starting with '@' matches an attribute. Examples:
	 * <ul>
	 * <li>my:model/my:packageName/@version</li>
	 * <li>my:model/my:packageName/@*ce</li>
	 * <li>my:model/my:packageName</li>
	 * <li>my:model/my:packageName/*name</li>
	 * </ul>
	 * </p>
	 * 
	 * @param value the new value
	 * @ordered
	 */
	public abstract void setMatch(String value);

	public abstract void unsetMatch();

	public abstract boolean isSetMatch();

	public abstract String getName();

	public abstract void setName(String value);

	public abstract void unsetName();

	public abstract boolean isSetName();

	/**
	 * Weight is a primitive double, so only isSetWeight can tell an explicit value from the
	 * default.
	 */
	public abstract double getWeight();

	public abstract void setWeight(double value);

	public abstract void unsetWeight();

	public abstract boolean isSetWeight();

}
