package com.ibm.team.build.ui.properties;

import com.ibm.team.build.common.model.IBuildDefinition;

/**
 * A property editor for the properties of a build schedule entry. The schedule editor hands it the
 * working copy of the build definition being edited, for editors whose choices depend on the rest
 * of the definition.
 */
public interface ISchedulePropertyEditor {

	/**
	 * @param workingCopy
	 *            the working copy of the build definition whose schedule is edited
	 */
	public void setWorkingCopy(IBuildDefinition workingCopy);
}
