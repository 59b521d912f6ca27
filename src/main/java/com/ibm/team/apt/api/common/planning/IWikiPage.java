/*
 * A UI item that exposes a wiki id and the wiki source string.
 */
package com.ibm.team.apt.api.common.planning;

import com.ibm.team.apt.api.common.IUIItem;

public interface IWikiPage extends IUIItem
{
	public static final String ID_OVERVIEW = "overview"; //$NON-NLS-1$
	
	public String getWikiId();
	
	public String getWikiSource();
}
