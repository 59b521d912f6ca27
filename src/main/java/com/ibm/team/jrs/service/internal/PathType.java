/*
 * Pairs each path kind with a fixed default template string, kept in a public final field.
 */
package com.ibm.team.jrs.service.internal;

public enum PathType {
	ENTRY("{1}.entry"), MEDIA("{1}.media");
	public final String defaultPathTemplate;
	private PathType(String defaultPathTemplate) {
		this.defaultPathTemplate = defaultPathTemplate;
	}
}
