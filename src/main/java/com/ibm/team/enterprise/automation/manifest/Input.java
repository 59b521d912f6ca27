/*
 * Holds one manifest input as four mutable strings (name, version, compile type, URL), built
 * empty, as a copy of another Input, or from all four values.
 */
package com.ibm.team.enterprise.automation.manifest;

public class Input {
	
	private String name;
	private String version;
	private String compileType;
	private String url;

	public Input() {
		
	}
	
	/**
	 * Copies through the getters, so both objects share the same String references; a null
	 * original throws NullPointerException.
	 */
	public Input(Input original) {
		this.name = original.getName();
		this.compileType = original.getCompileType();
		this.version = original.getVersion();
		this.url = original.getUrl();
	}
	
	/**
	 * Parameters run name, version, compileType, url, which differs from the assignment order
	 * below.
	 */
	public Input(String name, String version, String compileType, String url) {
		this.name = name;
		this.compileType = compileType;
		this.version = version;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCompileType() {
		return compileType;
	}

	public void setCompileType(String compileType) {
		this.compileType = compileType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
