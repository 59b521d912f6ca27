/*
 * Validates the server.jts.url property and returns its result as one multi-status under that key.
 * The check runs only when the supplied IServerModeService reports isThisApplication. It moves
 * from a syntax check to a network check to a check of the application type the URL reports,
 * stopping after the first stage that records an error, and fast mode skips the last two stages.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.service.IServerModeService;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.osgi.util.NLS;

public class ServerDescriptionPropertyValidator extends
		AbstractRepositoryConfigurationPropertyValidator {
	
	private static Log LOGGER = LogFactory.getLog(ServerDescriptionPropertyValidator.class);

	private static final String JTS_IDENTIFIER = "http://galbenia.net/application/jts";

	public ServerDescriptionPropertyValidator() {}

	@Override
	public Map<String, IStatus> validateProperties(
			Map<String, Object> properties, boolean fast) {
		// Always throws, because the check needs IServerModeService from the services map; callers
		// must use the three-argument overload.
		throw new UnsupportedOperationException("The ServerDescriptionServicePropertyValidator cannot perform a full validation of properties without it's dependent services");
	}

	@Override
	public Map<String, IStatus> validateProperties(
			Map<String, Object> properties, boolean fast,
			Map<String, Object> services) {
		List<IStatus> statuses=new ArrayList<IStatus>();
		validateJtsUrl(statuses, properties, fast, services);
		MultiStatus multiStatus = createMultiStatus(statuses);
		Map<String, IStatus> propStatus = new HashMap<String, IStatus>(1);
		propStatus.put("server.jts.url", multiStatus); //$NON-NLS-1$
		return propStatus;
	}
	
	private void validateJtsUrl(List<IStatus> statuses, Map<String, Object> properties, boolean fast, Map<String, Object> services) {
		// Looked up by the interface's class name, so the services map must hold the service under
		// that key.
		IServerModeService serverModeService=(IServerModeService)services.get(IServerModeService.class.getName());
		if (serverModeService.isThisApplication())
		{
			String jtsUrl = (String)properties.get("server.jts.url"); //$NON-NLS-1$
			if (jtsUrl!=null && jtsUrl.trim().length()!=0) {
				syntaxValidateUri(statuses, jtsUrl, true, false);
				if (!hasErrors(statuses) && !fast) {
					networkValidateUri(statuses, jtsUrl);
					if (!hasErrors(statuses)) {
						String appIdentifier = getApplicationType(statuses, jtsUrl);
						// A null application type adds no error here; only a returned identifier
						// that differs from the expected one does, and that error is also logged.
						if (appIdentifier != null && !JTS_IDENTIFIER.equals(appIdentifier)) {
							String msg = NLS.bind(
									Messages.getClientString("RepositoryServicePropertyValidator.JTSLocationNotJTSApp"), //$NON-NLS-1$
									jtsUrl
					                );
							statuses.add(createError(msg));
							LOGGER.error(msg);
						}
					}
				}
			} else {
				// A null or blank URL produces only a warning, not an error.
				statuses.add(createWarning(Messages.getClientString("ServerDescriptionPropertyValidator.JtsUrlNotConfigured")));
			}
		}
	}	
}
