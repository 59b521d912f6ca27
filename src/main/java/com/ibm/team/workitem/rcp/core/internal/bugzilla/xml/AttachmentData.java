package com.ibm.team.workitem.rcp.core.internal.bugzilla.xml;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The content of one attachment and its values by key: "0" the file name, "1" the MIME type and
 * "2" the charset.
 */
public class AttachmentData {

	private Map<String, String> fValues = new HashMap<String, String>();

	private InputStream fData;

	public void set(String key, String value) {
		fValues.put(key, value);
	}

	/**
	 * @return the value, or null when none was set
	 */
	public String getString(String key) {
		return fValues.get(key);
	}

	public void setData(InputStream data) {
		fData = data;
	}

	/**
	 * The stream is handed out as set, not copied, so it can be read once.
	 */
	public InputStream getData() {
		return fData;
	}

}
