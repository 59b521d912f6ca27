package com.ibm.team.jis.lqe.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VersionUtil {
	/**
	 * A Log object for tracing & logging.
	 */
	private static final Log logger = LogFactory.getLog(VersionUtil.class.getName());

	/**
	 * Reads the LQE version information and stores the version and build ID
	 * in the servlet context.
	 * 
	 * @param sc
	 *            The servlet context to stash discovered version info
	 */
	public static void getLqeVersionInfo(ServletContext sc) {
		// retrieve from lqe.version file on resource path
		InputStream is = (VersionUtil.class).getClassLoader().getResourceAsStream("META-INF/lqe.version"); //$NON-NLS-1$
		// Without the resource, nothing is stored in the context.
		if (is != null) {
			StringBuilder sbVersion = new StringBuilder();
			byte[] versionBytes = new byte[4096];
			try {
				int bytesRead = 0;
				do {
					bytesRead = is.read(versionBytes);
					if (bytesRead > 0) {
						sbVersion.append(new String(versionBytes, 0, bytesRead, "UTF-8")); //$NON-NLS-1$
					}
				} while (bytesRead > 0);
			} catch (IOException e) {
				// Failed to read the version information, ignore
				logger.warn("An exception occurred while attempting to read the lqe version", e); //$NON-NLS-1$
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					// ignore
				}
			}

			Map<String, String> versionMap = new HashMap<String, String>();
			if (sbVersion.length() > 0) {
				String[] versionLines = sbVersion.toString().split("\n"); //$NON-NLS-1$
				for (String versionLine : versionLines) {
					// "release = X" splits into release and X. Lines with no '=', with an empty
					// value, or with more than one '=' are dropped.
					String[] nvPair = versionLine.split("\\s*=\\s*"); //$NON-NLS-1$
					if (nvPair.length == 2 && (nvPair[1] != null) && nvPair[1].length() > 0) {
						versionMap.put(nvPair[0], nvPair[1]);
					}
				}
			}

			// stash the values in the servlet context
			sc.setAttribute("lqe.appVersion", //$NON-NLS-1$
					versionMap.get("release") //$NON-NLS-1$
							+ (versionMap.containsKey("milestone") ? " " + versionMap.get("milestone") : ""));  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
			// An absent buildid stores null, which ServletContext treats as removing the
			// attribute.
			sc.setAttribute("lqe.appBuildId", versionMap.get("buildid"));  //$NON-NLS-1$//$NON-NLS-2$
		}
	}
}
