/*
 * Base for content hash providers. It joins the AbstractService base with IContentHashProvider and
 * leaves getContentHashAndVersion abstract, so each subclass must compute the hash and versions
 * itself.
 */
package com.ibm.team.repository.service.validity;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

public abstract class AbstractContentHashProvider extends AbstractService implements IContentHashProvider {

	public AbstractContentHashProvider() {
	}

	@Override
	abstract public IContentHashProvider.HashAndVersions getContentHashAndVersion(final String conceptId, final
	String configurationUrl) throws TeamRepositoryException;

}
