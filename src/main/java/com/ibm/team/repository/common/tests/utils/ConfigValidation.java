package com.ibm.team.repository.common.tests.utils;

public class ConfigValidation {
	public String name = "";
	public String value = "";
	public String impl = "";
	public boolean fast = false;
	/**
	 * Instantiates a new configValidation object
	 * @param name the config element name to target
	 * @param value the value to validate for the config element
	 * @param impl the implementation of the config element; e.g. "com.ibm.team.repository.service.server.repository.SystemTest"
	 * @param fast true if a quick validation of the config property value should be performed, false if it should be a comprehensive check
	 */
	public ConfigValidation(String name, String value, String impl, boolean fast){
		this.name = name;
		this.value = value;
		this.impl = impl;
		this.fast = fast;
	}
}
