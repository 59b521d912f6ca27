/*
 * Immutable pairing of a change kind (added, removed or changed) with the colorize configuration
 * it concerns.
 */
package com.ibm.team.apt.internal.ide.ui.common.quickquery;

public class ColorizerEvent  {

	public enum Type {
		Added, Removed, Changed
	}
	
	private final Type fType;
	private final ColorizeConfiguration fConfig;
	
	public ColorizerEvent(Type type, ColorizeConfiguration config) {
		fType = type;
		fConfig = config;
	}
	
	public Type getEventType() {
		return fType;
	}
	
	public ColorizeConfiguration getConfig() {
		return fConfig;
	}
	
}
