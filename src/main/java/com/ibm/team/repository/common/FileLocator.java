package com.ibm.team.repository.common;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Finds the files that a component (a plug-in) ships: in its bundle when the program runs in an
 * OSGi framework, else on the class path. A path may start with <code>$nl$</code>,
 * <code>$os$</code> or <code>$ws$</code>: the file is then looked for under
 * <code>nl/&lt;language&gt;/&lt;country&gt;/</code> (then <code>nl/&lt;language&gt;/</code>),
 * <code>os/&lt;os&gt;/&lt;arch&gt;/</code> (then <code>os/&lt;os&gt;/</code>) or
 * <code>ws/&lt;ws&gt;/</code>, and last at the path without the variable.
 */
public class FileLocator {

	private static final String NL = "$nl$"; //$NON-NLS-1$

	private static final String OS = "$os$"; //$NON-NLS-1$

	private static final String WS = "$ws$"; //$NON-NLS-1$

	private static final String ARCH = "$arch$"; //$NON-NLS-1$

	private FileLocator() {
		// static methods only
	}

	/**
	 * @param bundleId the symbolic name of the component's bundle
	 * @param path the path of the file within the component
	 * @return the URL of the file, or null if it is not there
	 */
	public static URL find(String bundleId, IPath path) {
		return find(bundleId, path, null);
	}

	/**
	 * @param bundleId the symbolic name of the component's bundle
	 * @param path the path of the file within the component
	 * @param override values for the variables <code>$nl$</code>, <code>$os$</code>,
	 *            <code>$ws$</code> and <code>$arch$</code> in place of those of the running
	 *            platform, or null
	 * @return the URL of the file, or null if it is not there
	 */
	public static URL find(String bundleId, IPath path, Map<String, String> override) {
		Bundle own = FrameworkUtil.getBundle(FileLocator.class);
		BundleContext context = own == null ? null : own.getBundleContext();
		if (context != null) {
			for (Bundle bundle : context.getBundles()) {
				if (bundleId.equals(bundle.getSymbolicName())) {
					return org.eclipse.core.runtime.FileLocator.find(bundle, path, override);
				}
			}
			return null;
		}
		ClassLoader loader = FileLocator.class.getClassLoader();
		for (String candidate : candidates(path.makeRelative().toString(), override)) {
			URL url = loader == null ? ClassLoader.getSystemResource(candidate) : loader.getResource(candidate);
			if (url != null) {
				return url;
			}
		}
		return null;
	}

	private static String value(Map<String, String> override, String variable, String platformValue) {
		String value = override == null ? null : override.get(variable);
		return value != null ? value : platformValue;
	}

	/**
	 * @return the resource paths to look for, in order
	 */
	private static List<String> candidates(String path, Map<String, String> override) {
		List<String> candidates = new ArrayList<String>();
		int slash = path.indexOf('/');
		String first = slash == -1 ? path : path.substring(0, slash);
		String rest = slash == -1 ? "" : path.substring(slash + 1); //$NON-NLS-1$
		if (NL.equals(first)) {
			String nl = value(override, NL, Locale.getDefault().toString());
			String[] parts = nl.split("_"); //$NON-NLS-1$
			if (parts.length > 1) {
				candidates.add("nl/" + parts[0] + '/' + parts[1] + '/' + rest); //$NON-NLS-1$
			}
			candidates.add("nl/" + parts[0] + '/' + rest); //$NON-NLS-1$
			candidates.add(rest);
		} else if (OS.equals(first)) {
			String os = value(override, OS, System.getProperty("os.name").toLowerCase(Locale.ENGLISH)); //$NON-NLS-1$
			String arch = value(override, ARCH, System.getProperty("os.arch")); //$NON-NLS-1$
			candidates.add("os/" + os + '/' + arch + '/' + rest); //$NON-NLS-1$
			candidates.add("os/" + os + '/' + rest); //$NON-NLS-1$
			candidates.add(rest);
		} else if (WS.equals(first)) {
			String ws = value(override, WS, null);
			if (ws != null) {
				candidates.add("ws/" + ws + '/' + rest); //$NON-NLS-1$
			}
			candidates.add(rest);
		} else {
			candidates.add(path);
		}
		return candidates;
	}
}
