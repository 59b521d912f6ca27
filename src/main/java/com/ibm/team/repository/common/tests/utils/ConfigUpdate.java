package com.ibm.team.repository.common.tests.utils;

public class ConfigUpdate {
	public String name = "";
	public String value = "";
	public String impl = "";
	/**
	 * Instantiates a new configUpdate object
	 * @param name the config element name to target
	 * @param value the new value to set for the config element
	 * @param impl the implementation of the config element; e.g. "com.ibm.team.repository.service.server.repository.SystemTest"
	 */
	public ConfigUpdate(String name, String value, String impl){
		this.name = name;
		this.value = value;
		this.impl = impl;
	}
}
