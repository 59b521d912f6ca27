/*
 * Holds the topic strings that SCM web UI code publishes events under, so publishers and
 * subscribers share identical names.
 */
package com.ibm.team.scm.web.ui.internal;

import com.ibm.jdojo.lang.DojoObject;

public class EventConstants extends DojoObject {
	public static final String PAGE_LOADED_EVENT = "/com/ibm/team/scm/web/pageLoaded";
	public static final String INIT_MENU_EVENT = "/com/ibm/team/scm/web/initMenu";// Published from
																					// ScmComponentMenu
}
