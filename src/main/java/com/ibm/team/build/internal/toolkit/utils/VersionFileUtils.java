/*
 * Reads a version file from a URL line by line, turns key=value lines into a map, and returns the
 * value under product_version. Open failures and a null value are reported as Ant BuildExceptions
 * worded from the Messages bundle.
 */
package com.ibm.team.build.internal.toolkit.utils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.apache.tools.ant.BuildException;
import org.eclipse.osgi.util.NLS;

public class VersionFileUtils {
	
	public static final String PRODUCT_VERSION_FULL_PROP_NAME = "product_version"; //$NON-NLS-1$

	@SuppressWarnings("resource")
	private static Map<String, String> parseProperties(List<String> lines) {
		Map<String, String> properties = new HashMap<String, String>();
		for (String line : lines) {
			// Only lines with exactly one '=' count: "a=b" maps a to b, but "a=b=c" and "a="
			// (trailing empty string dropped, length 1) are skipped; spaces stay in keys, and a
			// repeated key keeps its last value.
			String[] component = line.split("="); //$NON-NLS-1$
			if (component != null && component.length == 2) {
				if (component[0] != null && component[1] != null) {
					properties.put(component[0], component[1]);
				}
			}
		}
		return properties;
	}
	
	public static String getBuildToolkitReleaseFromVersionFile(URL url) throws BuildException {
		// parse the version file
		try (Scanner in = new Scanner(url.openStream());) {
			List<String> lines = new ArrayList<String>();
			while (in.hasNext()) {
				lines.add(in.nextLine());
			}
			Map<String,String> properties = parseProperties(lines);
			String releaseVerFull = ""; //$NON-NLS-1$
			if (properties.containsKey(PRODUCT_VERSION_FULL_PROP_NAME)) {
				releaseVerFull = properties.get(PRODUCT_VERSION_FULL_PROP_NAME);
			}
			if (releaseVerFull == null) {
				throw new BuildException(NLS.bind(Messages.VersionFileUtils_UNABLE_TO_FIND_PROPERTY_IN_VERSION_FILE, PRODUCT_VERSION_FULL_PROP_NAME, url.toExternalForm()));
			}
			return releaseVerFull;
		} catch (IOException exp) {
			// Scanner swallows its own read errors, so this mainly catches a failing openStream.
			throw new BuildException(NLS.bind(Messages.VersionFileUtils_UNABLE_TO_OPEN_VERSION_FILE_AT_PATH, url.toExternalForm()));
		}
	}
}
