package com.ibm.team.workitem.rcp.core.internal.bugzilla.xml;

import java.util.HashMap;
import java.util.Map;

/**
 * What a bug tells of one of its attachments, by key: "0" the attachment id, "2" the description
 * text and "5" the file name.
 */
public class AttachmentDescription {

	private Map<String, String> fValues = new HashMap<String, String>();

	public void set(String key, String value) {
		fValues.put(key, value);
	}

	/**
	 * @return the value, or null when none was set
	 */
	public String getString(String key) {
		return fValues.get(key);
	}

}
