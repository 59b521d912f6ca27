/*
 * Small helpers for inline CSS text: parseCSS turns declarations into a name-to-value map, and
 * getScriptName turns a dashed CSS property name into camel case.
 */
package com.ibm.team.rtc.common.scriptengine.environment.browser;

import java.util.HashMap;
import java.util.Map;

public class CSSUtils {
	public static final String OPACITY_PROP_NAME = "opacity";

	/**
	 * Example: "color: red; width" gives {color=red, opacity=1}, since "width" has no colon. A
	 * declaration whose value holds another colon splits into three parts and is skipped.
	 */
	public static Map<String, String> parseCSS(String cssText) {
		HashMap<String, String> result = new HashMap<String, String>();
		String[] rules = cssText.split(";");
		for (String rule : rules) {
		    rule = rule.trim();
			String[] parts = rule.split(":");
			if (parts.length == 2) {
				String name = parts[0].trim();
				String value = parts[1].trim();
				if (name.length() > 0 && value.length() > 0) {
					result.put(name, value);
				}
			}
		}
		
		// Opacity always gets a value, "1" when the text sets none.
		if (!result.containsKey(OPACITY_PROP_NAME)) {
			result.put(OPACITY_PROP_NAME, "1");
		}
		
		return result;
	}

	/**
	 * Example: "font-size" becomes "fontSize"; a trailing dash has no following letter and is
	 * kept, so "a-" stays "a-".
	 */
	public static String getScriptName(String cssRuleName) {
		int dashIndex = cssRuleName.indexOf('-');
		while(dashIndex != -1) {
			if (cssRuleName.length() > dashIndex + 1) {
				cssRuleName =cssRuleName.substring(0, dashIndex) + Character.toUpperCase(cssRuleName.charAt(dashIndex+1)) + cssRuleName.substring(dashIndex+2);
			}
			dashIndex = cssRuleName.indexOf('-', dashIndex + 1);
		}
		return cssRuleName;
	}

	
}
