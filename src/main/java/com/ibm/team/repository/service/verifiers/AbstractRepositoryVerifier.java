package com.ibm.team.repository.service.verifiers;

import com.ibm.team.repository.service.AbstractService;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Base class of the verifiers of a component's repository data: a service of the component whose
 * {@link #verify(int)} checks its items.
 */
public abstract class AbstractRepositoryVerifier extends AbstractService implements IRepositoryVerifier {

	/**
	 * @return an OK status of this verifier's component, with an empty message
	 */
	protected IStatus createOKStatus() {
		return new Status(IStatus.OK, getComponentId(), ""); //$NON-NLS-1$
	}
}
