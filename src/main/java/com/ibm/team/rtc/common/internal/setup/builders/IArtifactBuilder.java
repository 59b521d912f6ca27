package com.ibm.team.rtc.common.internal.setup.builders;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * save persists the artifact, while build returns it unsaved. Both read shared state from the
 * given context.
 */
public interface IArtifactBuilder<T>  {
	/**
	 * Builds and saves the Jazz Artifact using the data in this builder.
	 * 
	 * @param buildContext - State data used along with the builder to perform the build.
	 * @return the built artifact.
	 * @throws TeamRepositoryException
	 */
	public T save(final BuildContext buildContext) throws TeamRepositoryException;

	/**
	 * Builds (but does not save) the Jazz Artifact using the data in this builder.
	 * 
	 * @param buildContext - State data used along with the builder to perform the build.
	 * @return the built artifact.
	 */	
	public T build( BuildContext buildContext );	
		
}
