/*
 * Exposes a build-order entry's UUID, its enabled flag and its token form.
 */
package com.ibm.team.enterprise.zos.build.common.dependency;

public interface IBuildOrderProperty {

	public String getTokenizedString();
	
	public String getPropertyUUID();
	public boolean isPropertyEnabled();
}
