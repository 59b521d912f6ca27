/*
 * Publishes at /apiversion, as plain text, a version string that the core plugin bundle's
 * api.version entry provides. The static block reads it once, when the class loads. getApiVersion
 * then returns that cached value, or throws if no value could be read. The service is listed in
 * root services under the fronting name "apiversion".
 */
package com.ibm.team.vvc.server.core.services.front;

import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.fronting.FrontingService;
import com.ibm.team.vvc.server.common.services.fronting.annotation.GET;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Path;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Produces;
import com.ibm.team.vvc.server.common.util.ConverterUtil;
import com.ibm.team.vvc.server.common.util.ServerLog;
import com.ibm.team.vvc.server.core.bundle.CorePlugin;

import java.io.InputStream;
import java.net.URL;

import javax.naming.OperationNotSupportedException;

@Path("/apiversion")
public class ApiVersionFrontService implements FrontingService {

	private static final ServerLog logger = ServerLog.getLog(ApiVersionFrontService.class);
	public static final String apiVersion;

	static {
		URL apiVersionUrl = CorePlugin.getDefault().getBundle().getEntry("api.version");
		
		// version stays null when the entry is absent or reading it fails, and that null is what
		// makes every GET fail.
		String version = null;
		
		if(apiVersionUrl != null) {
			InputStream is = null;
			try {
				is = apiVersionUrl.openStream();
				version = ConverterUtil.toString(is);
			} catch (Exception e) {
				logger.error(e, "Error occurred while parsing the api.version file in com.ibm.team.vvc.server.core.");
			}
		}

		// A single assignment after all branches lets the final field be set exactly once on every
		// path.
		apiVersion = version;
	}
	
	@GET
	@Produces("text/plain")
	public String getApiVersion() {
		
		if(apiVersion == null) {
			// A missing version is reported as an unsupported operation, not as an empty string.
			throw new ServerRuntimeException(new OperationNotSupportedException());
		}
		
		return apiVersion;
	}
	
	@Override
	public String getFrontingName() {
		return "apiversion";
	}

	@Override
	public boolean includeInRootServices() {
		return true;
	}

}
