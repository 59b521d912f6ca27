/*
 * Localization bundle of user-visible strings; its constant reports that work items are loading.
 */
package com.ibm.team.workitem.web.cache.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject
{	
	public static final String MultiWorkItemProxyFetch_LoadingWorkItems = "Loading work items";
	
	
}
