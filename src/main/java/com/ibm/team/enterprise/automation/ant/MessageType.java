package com.ibm.team.enterprise.automation.ant;

/**
 * A nested <code>message</code> element of the NLS task: the key to read from the bundle and the
 * property that receives its text.
 */
public class MessageType {

	private String key;
	private String property;

	/**
	 * @return the key of the message in the bundle
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @param key the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * @return the name of the property to set to the message
	 */
	public String getProperty() {
		return property;
	}

	/**
	 * @param property the property to set
	 */
	public void setProperty(String property) {
		this.property = property;
	}
}
