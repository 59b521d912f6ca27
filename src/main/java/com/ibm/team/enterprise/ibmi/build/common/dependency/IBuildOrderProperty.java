/*
 * Gives read access to one build order entry's UUID, enabled flag and uuid:flag text.
 */
package com.ibm.team.enterprise.ibmi.build.common.dependency;

public interface IBuildOrderProperty {

	public String getPropertyUUID();
	public boolean isPropertyEnabled();
	public String getTokenizedString();
	
}
