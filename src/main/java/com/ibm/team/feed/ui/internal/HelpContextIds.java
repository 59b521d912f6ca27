/*
 * Holds help context ids, each formed from the plugin prefix plus a page name.
 */
package com.ibm.team.feed.ui.internal;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

public class HelpContextIds {

	private final static String PREFIX="com.ibm.team.feed.ui."; //$NON-NLS-1$
	public final static String FEED_ITEM_VIEW_PAGE = PREFIX + "feed_item_view_page"; //$NON-NLS-1$
	public final static String FEED_SECTION_CONFIGURATION_DIALOG = PREFIX + "feed_section_configuration_dialog"; //$NON-NLS-1$
	public final static String FEED_CONFIGURATION_DIALOG = PREFIX + "feed_configuration_dialog"; //$NON-NLS-1$
	public final static String FEED_SECTION = PREFIX + "feed_section"; //$NON-NLS-1$
	
	/**
	 * Attaches the context id to the control through the workbench help system, so help requested
	 * on that control shows the matching topic.
	 */
	public static void hookHelpListener(Control control, String contextId) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(control, contextId);
	}

	
}
