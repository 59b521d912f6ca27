package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.vvc.model.IConfiguration;

/**
 * The configuration set in the service context can not be used for what was asked: it is of a
 * kind the operation does not support.
 */
public class InvalidConfigurationException extends InternalRepositoryException {

	private static final long serialVersionUID = 1L;

	public InvalidConfigurationException(String message) {
		super(message);
	}

	/**
	 * @param configuration a configuration of a kind the operation does not support
	 * @return the exception that tells so, naming the configuration and its kind
	 */
	public static InvalidConfigurationException unsupportedType(IConfiguration configuration) {
		StringBuilder message = new StringBuilder("Unsupported configuration type"); //$NON-NLS-1$
		if (configuration != null) {
			if (configuration instanceof Configuration && ((Configuration) configuration).getType() != null) {
				message.append(' ').append(((Configuration) configuration).getType().getName());
			}
			message.append(" of configuration ").append(configuration.getItemId().getUuidValue()); //$NON-NLS-1$
		}
		return new InvalidConfigurationException(message.toString());
	}
}
