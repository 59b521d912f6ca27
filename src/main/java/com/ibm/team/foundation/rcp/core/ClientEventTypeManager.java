package com.ibm.team.foundation.rcp.core;

import com.ibm.team.foundation.common.internal.AbstractEventTypeManager;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;

/**
 * The event types and event groups of the client: their icons are the resources of the plug-ins
 * that contribute them.
 */
public class ClientEventTypeManager extends AbstractEventTypeManager {

	private static ClientEventTypeManager fgDefault;

	/**
	 * Returns the shared manager; it reads the contributions when it is made, on the first call.
	 */
	public static synchronized ClientEventTypeManager getDefault() {
		if (fgDefault == null) {
			fgDefault = new ClientEventTypeManager();
		}
		return fgDefault;
	}

	private ClientEventTypeManager() {
		readContributions();
	}

	/**
	 * A resource that the contributing plug-in does not hold is refused with an
	 * IllegalArgumentException, so that the contribution is logged and left out.
	 */
	@Override
	protected URL createAbsoluteUrl(String pluginRelativeUri, IConfigurationElement configurationElement)
			throws MalformedURLException {
		String pluginName = configurationElement.getContributor().getName();
		Bundle bundle = Platform.getBundle(pluginName);
		URL url = bundle == null ? null : bundle.getEntry(pluginRelativeUri);
		if (url == null) {
			throw new IllegalArgumentException(NLS.bind(Messages.ClientEventTypeManager_ERROR_INIT_EVENT_TYPE,
					new Object[] { configurationElement.getAttribute("id"), pluginRelativeUri, pluginName })); //$NON-NLS-1$
		}
		return url;
	}
}
