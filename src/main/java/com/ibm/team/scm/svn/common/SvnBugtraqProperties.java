/*
 * Holds svn bugtraq property values in a map keyed by string, with the known keys given as
 * constants. Values can be filled one by one through put, or as a default set through
 * setDefaultBugtraqProperties. They are read back through typed getters or as raw entries.
 */
package com.ibm.team.scm.svn.common;

import com.ibm.team.scm.svn.common.model.util.SVNModelMessages;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SvnBugtraqProperties {
	public static final String BUGTRAQ_WARNIFNOISSUE= "bugtraq:warnifnoissue"; //$NON-NLS-1$
	public static final String BUGTRAQ_APPEND= "bugtraq:append"; //$NON-NLS-1$
	public static final String BUGTRAQ_NUMBER= "bugtraq:number"; //$NON-NLS-1$
	public static final String BUGTRAQ_MESSAGE= "bugtraq:message"; //$NON-NLS-1$
	public static final String BUGTRAQ_LABEL= "bugtraq:label"; //$NON-NLS-1$
	public static final String BUGTRAQ_URL= "bugtraq:url"; //$NON-NLS-1$
	public static final String BUGTRAQ_LOGREGEX= "bugtraq:logregex"; //$NON-NLS-1$
	
	/**
	 * Keys need not be the constants above, and a later put for the same key replaces the earlier
	 * value.
	 */
	private Map<String,String> properties= new HashMap<String, String>();
	
	/**
	 * Overwrites the url, label, message, number, warnifnoissue and append entries and leaves any
	 * other key untouched; label and message come from localized messages.
	 */
	public void setDefaultBugtraqProperties(String url) {
		properties.put(BUGTRAQ_URL, url);
		properties.put(BUGTRAQ_LABEL, SVNModelMessages.SvnBugtraqProperties_7);
		properties.put(BUGTRAQ_MESSAGE, SVNModelMessages.SvnBugtraqProperties_8);
		properties.put(BUGTRAQ_NUMBER, "true"); //$NON-NLS-1$
		properties.put(BUGTRAQ_WARNIFNOISSUE, "false"); //$NON-NLS-1$
		properties.put(BUGTRAQ_APPEND, "true"); //$NON-NLS-1$
	}

	public String getUrl() {
		return properties.get(BUGTRAQ_URL);
	}
	
	public String getMessage() {
		return properties.get(BUGTRAQ_MESSAGE);
	}



    public void put(String key, String value) {
        properties.put(key, value);
    }

	public Set<Map.Entry<String, String>> entrySet() {
		return properties.entrySet();
	}

	public boolean getWarnIfNoIssue() {
        String value = properties.get(BUGTRAQ_WARNIFNOISSUE);
        // Only the exact, case-sensitive string "true" counts, so "TRUE", "yes" or a missing key
        // all give false.
        if (value != null && value.equals("true")) //$NON-NLS-1$
            return true;
		return false;
	}

    /**
     * Stores the boolean as "true" or "false", the form the getters test for.
     */
    public void put(String key, boolean value) {
        put(key, Boolean.toString(value));
	}

	public boolean getAppend() {
        String value = properties.get(BUGTRAQ_APPEND);
        if (value != null && value.equals("true")) //$NON-NLS-1$
            return true;
		return false;
	}
}
