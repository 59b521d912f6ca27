/*
 * Supplies service objects to builders, looked up by their class.
 */
package com.ibm.team.rtc.common.internal.setup.builders;

public interface IArtifactBuilderContext {
	public <T> T getLibrary(Class<T> libraryClass);
}
