/*
 * Declares accessors for a build order property's UUID, enabled flag and tokenized string form.
 */
package com.ibm.team.enterprise.build.common.dependency;

public interface IBuildOrderProperty {

	String getPropertyUUID();

	boolean isPropertyEnabled();

	String getTokenizedString();
}
