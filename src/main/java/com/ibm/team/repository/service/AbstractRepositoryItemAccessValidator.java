package com.ibm.team.repository.service;

/**
 * Base class of the item access validators that components contribute: services that tell, for
 * the mode the server runs in, whether the component's items may be read and written.
 */
public abstract class AbstractRepositoryItemAccessValidator extends AbstractService implements IRepositoryItemAccessValidator {

	protected AbstractRepositoryItemAccessValidator() {
		super();
	}
}
