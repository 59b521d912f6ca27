/*
 * Gives the inherited rename URL provider the fronting application URL from the front-side URL
 * property, and returns null when reading properties fails.
 */
package com.ibm.team.lpa.services;

import com.ibm.team.jfs.app.util.renameurlprovider.BaseServerRenameURLProviderService;
import com.ibm.team.lpa.common.clients.LpaPropertiesClient;

import java.io.IOException;

public class LPAServerRenameURLProviderService extends BaseServerRenameURLProviderService {

	@Override
	public String getFrontingAppUrl() {
		try {
			return LpaPropertiesClient.instance().getLpaProperties()
					.getProperty("com.ibm.team.jfs.app.context.frontside.url");
		} catch (IOException e) {
			return null;
		}
	}
}
