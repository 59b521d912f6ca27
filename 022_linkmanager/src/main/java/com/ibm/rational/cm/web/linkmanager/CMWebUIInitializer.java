/*
 * Builds the start-up data for a web UI: a JSON object whose "value" flag is false only when the
 * synchronization license is granted and the config service reports that configuration is enabled.
 */
package com.ibm.rational.cm.web.linkmanager;

import com.ibm.rational.cm.web.proxy.service.IRCMConfigService;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IWebUIInitializer;

public class CMWebUIInitializer extends AbstractService implements IWebUIInitializer {


	public JSONObject getInitializationData() {
		
		JSONObject result = new JSONObject();
		try {
			
			ILicenseService license = (ILicenseService) getService(ILicenseService.class);			
			// Throws LicenseNotGrantedException when the license is not granted, which skips the
			// config check entirely.
			license.assertLicense("com.ibm.team.connector.item.cq.synchronize");
			
			IRCMConfigService configService = (IRCMConfigService)
			   this.getService(IRCMConfigService.class);

			// A missing config service counts the same as a disabled one, so the flag becomes
			// true.
			if (configService != null && configService.isConfigEnabled()) {
				result.put("value", Boolean.FALSE);
			} else {
				result.put("value", Boolean.TRUE);
			}
		} catch(LicenseNotGrantedException lnge) {
			// If the user does not have the required licence, 
			// we won't show the plugin UI
			result.put("value", Boolean.TRUE);
		}

		return result;
	}

}
