package com.ibm.team.workitem.web;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.web.Configurations;
import com.ibm.team.rtc.foundation.web.ui.util.HTML5Features;

/**
 * Client-class to access the Configuration Service 
 */
public class WorkItemConfigurations extends DojoObject
{
	/**
     * Whether or not to show the new link presentation
     * @return if we should show the new link presentation widgets
     */
    public static boolean showNewLinks()
    {
    	// New link widgets need both browser File API support and the oldlinks.presentation switch
    	// turned off; either one alone keeps the old presentation.
    	return HTML5Features.FileApi.isSupported() && !Configurations.getInstance().isEnabled("com.ibm.team.workitem", "oldlinks.presentation", true);
    }
	
    /**
     * @return whether or not voting is enabled on work items
     */
    public static boolean isVotingEnabled()
    {
    	return Configurations.getInstance().isEnabled("com.ibm.team.workitem", "enableVoting");
    }
}
