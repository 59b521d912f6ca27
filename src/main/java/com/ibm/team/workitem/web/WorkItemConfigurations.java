/*
 * Answers three work item feature questions by reading flags stored under the component id from
 * the shared Configurations instance.
 */
package com.ibm.team.workitem.web;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.web.Configurations;
import com.ibm.team.rtc.foundation.web.ui.util.HTML5Features;
import com.ibm.team.workitem.shared.common.Constants;

public class WorkItemConfigurations extends DojoObject {

	/**
	 * Returns whether new links are shown to the end users
	 */
	public static boolean showNewLinks() {
		// New links need File API support and the old-links flag off; that flag defaults to true,
		// so an unset flag keeps old links.
		if ( HTML5Features.FileApi.isSupported() && !Configurations.getInstance().isEnabled(Constants.WORKITEM_COMPONENT_ID, Constants.WORKITEM_CONFIGURATION_OLD_LINKS, true)) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
     * Returns whether voting is enabled
     */
    public static boolean isVotingEnabled() {
        return Configurations.getInstance().isEnabled(Constants.WORKITEM_COMPONENT_ID, Constants.WORKITEM_CONFIGURATION_ENABLE_VOTING);
    }
    
    /**
     * Reads the US-locale export flag the same way as voting.
     */
    public static boolean isExportUsingUSLocale() {
        return Configurations.getInstance().isEnabled(Constants.WORKITEM_COMPONENT_ID, Constants.WORKITEM_EXPORT_USING_US_LOCALE);
    }
}
