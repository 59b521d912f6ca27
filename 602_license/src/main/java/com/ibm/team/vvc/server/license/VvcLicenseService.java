/*
 * Serves a bundled license archive on HTTP GET: doGet asks getLicense for a stream over the bundle
 * entry under /licenses/ and returns it as a Java archive body, or sets a 404 status line when the
 * entry is absent.
 */
package com.ibm.team.vvc.server.license;

import com.ibm.team.jfs.app.RestService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicStatusLine;

public class VvcLicenseService extends RestService {

	private static final String LICENSE_FILENAME = "VVC_Internal.jar"; //$NON-NLS-1$

	public VvcLicenseService() {
	}

	@Override
	public void doGet(HttpRequest request, HttpResponse response) throws IOException {
		InputStream inputStream = getLicense(LICENSE_FILENAME);
		if(inputStream != null) {
			// A length of -1 marks the size as unknown, so the entity streams the entry without
			// declaring a length.
			InputStreamEntity entity = new InputStreamEntity(inputStream, -1);
			entity.setContentType("application/java-archive"); //$NON-NLS-1$
			response.setEntity(entity);
		} else {
			response.setStatusLine(new BasicStatusLine(HttpVersion.HTTP_1_1, 404, "Could not find license file " + LICENSE_FILENAME + ".")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}
	
	private InputStream getLicense(String licenseFilename) throws IOException {
		VvcLicensePlugin plugin = VvcLicensePlugin.getDefault();
        // getEntry yields null when the bundle lacks this path, which is what leads doGet to the
        // 404 branch.
        URL url = plugin.getBundle().getEntry("/licenses/" + licenseFilename); //$NON-NLS-1$
        if(url != null) {
        	return url.openStream();
        }
        return null;
	}
}
