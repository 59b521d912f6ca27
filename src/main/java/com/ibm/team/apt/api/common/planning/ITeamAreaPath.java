/*
 * A UI item that gives a team area path as a string.
 */
package com.ibm.team.apt.api.common.planning;

import com.ibm.team.apt.api.common.IUIItem;

public interface ITeamAreaPath extends IUIItem {

	public String getPath();
}
