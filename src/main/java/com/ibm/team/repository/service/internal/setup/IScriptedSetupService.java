/*
 * Declares a scripted setup REST service. postPerformSetup receives the setup properties and a
 * filter as two strings in ParmsSetupProperties and returns a string result.
 */
package com.ibm.team.repository.service.internal.setup;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

public interface IScriptedSetupService extends ITeamModelledRestService {

	/**
	 * Provides scripted setup capability.
	 * 
	 * @param parms
	 *            setup properties
	 * @throws TeamRepositoryException
	 */
	public String postPerformSetup(ParmsSetupProperties parms) throws TeamRepositoryException;

	public static final class ParmsSetupProperties implements IParameterWrapper {

		public String basicProperties;
		public String filter;

		@Override
		public String toString() {
			// %s renders a null field as the text null, so a wrapper with neither field set prints
			// [basicProperties: null, filter: null].
			return String.format("[basicProperties: %s, filter: %s]", basicProperties, filter); //$NON-NLS-1$
		}
	}
}
