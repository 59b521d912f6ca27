package com.ibm.team.repository.service.verifiers;

import org.eclipse.core.runtime.IStatus;

/**
 * Checks that the data of the repository is consistent.
 */
public interface IRepositoryVerifier {

	/**
	 * Verifies the data, more thoroughly the higher the level; the status tells what is wrong.
	 */
	public IStatus verify(int level);
}
