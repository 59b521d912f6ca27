package com.ibm.team.apt.web.ui.internal.util;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.jazz.ajax.Ajax;
import com.ibm.jdojo.jazz.app.context;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.process.web.client.ProjectAreaContext;
import com.ibm.team.apt.web.client.PlanningUtil;

public class QuickPlannerUtil extends DojoObject {
	/**
	 * Android and iOS get the direct quick planner page, while other platforms get the planning
	 * URI.
	 */
	public static boolean useRawUrl() {
		// the raw url is used on Android and iOS only
		if (dojo.isAndroid() || dojo.isIos()) {
			return true;
		}
		return false;
	}
	
	public static String getUrl() {
		return useRawUrl() ? getRawUrl() : getJazzUrl();
	}

	public static String getJazzUrl() {
		return PlanningUtil.getQuickPlanURI();
	}

	/**
	 * Builds the quick planner url. The context of the current hash is kept if it names a project,
	 * otherwise the url links to my work of the current project area.
	 */
	public static String getRawUrl() {
		String result = "" + BrowserEnvironment.window.location.protocol + "//" + BrowserEnvironment.window.location.host + Ajax.contextRoot() + "/quickplanner/rtc.html";
		result += BrowserEnvironment.window.location.search;
		String hash = BrowserEnvironment.window.location.hash;
		if (hash.indexOf("#") == 0) {
			hash = hash.substring(1);
		}
		// A hash containing both '&' and "projectId" keeps only what follows its first '&'; for
		// example, "#a&projectId=1" becomes "#projectId=1". Any other hash opens the unresolved
		// my-work items of the current project area.
		if (hash.indexOf("&") != -1 && hash.indexOf("projectId") != -1) {
			hash = hash.substring(hash.indexOf("&") + 1);
			result += "#" + hash;
		} else {
			result += "#items:projectId=" + BrowserEnvironment.encodeURIComponent(((ProjectAreaContext) context.get()).itemId) + "&planType=mywork&paneType=unresolved";
		}
		return  result;
	}

}
