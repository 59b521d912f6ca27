/*
 * A UI item that describes an iteration type, identified by a string id.
 */
package com.ibm.team.apt.api.common.process;

import com.ibm.team.apt.api.common.IUIItem;

public interface IIterationType extends IUIItem
{
	public String getId();
}
