/*
 * A timeline is a plain UI item that iterations and process areas refer to by handle.
 */
package com.ibm.team.apt.api.common.process;

import com.ibm.team.apt.api.common.IUIItem;

public interface ITimeline extends IUIItem
{
}
