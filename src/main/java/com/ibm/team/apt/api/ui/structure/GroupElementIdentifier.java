package com.ibm.team.apt.api.ui.structure;

/**
 * Names a group of a plan view (the group that a group provider puts an element in, or one of its
 * default groups); groups nest through their parents.
 */
public interface GroupElementIdentifier {

	public String getIdentifier();

	/**
	 * @return the identifier of the enclosing group, or {@code null} for a top-level group
	 */
	public GroupElementIdentifier getParent();
}
