package com.ibm.team.rtc.common.scriptengine.environment;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Provides a simple {@link IScriptEnvironmentFeature} that loads javascript
 * functions from an external file.
 */
public class FileScriptFeature extends AbstractScriptFeature {
	private static final String BUNDLE_SYMBOLIC_NAME = "Bundle-SymbolicName"; //$NON-NLS-1$
	private static final String OSGI_SYMBOLIC_NAME = "OSGi.Bundle-SymbolicName"; //$NON-NLS-1$
	private static final String NAME = "name"; //$NON-NLS-1$
	private static final String PATH = "path"; //$NON-NLS-1$

	private final URL fUrl;
	private final String fFileName;

	/**
	 * -1 means the source has not been read yet, which forces compilation on the first call.
	 */
	private long fLastModified = -1;
	
	/**
	 * Creates a feature for the script at the given URL.
	 * 
	 * @param url
	 *            the location of the script
	 * @param fileName
	 *            the source name used for error reporting
	 */
	protected FileScriptFeature(URL url, String fileName) {
		fUrl = url;
		fFileName = fileName;
	}

	/**
	 * This feature is created by a file in a bundle.
	 * 
	 * @param bundleSymbolicName
	 *            the symbolic name of the bundle.
	 * @param path
	 *            the path of the file relative to the root of the bundle
	 * @return A non <b>null</b> script feature or <b>null</b> if the file
	 *         cannot be found.
	 */
	public static FileScriptFeature create(String bundleSymbolicName, IPath path) {
		return create(Platform.getBundle(bundleSymbolicName), path);
	}

	/**
	 * This feature is created by a file in a bundle.
	 * 
	 * @param bundle
	 *            the bundle.
	 * @param path
	 *            the path of the file relative to the root of the bundle
	 * @return A non <b>null</b> script feature or <b>null</b> if the file
	 *         cannot be found.
	 */
	public static FileScriptFeature create(Bundle bundle, IPath path) {
		URL url = findFile(bundle, path);
		if (url == null) {
			return null;
		}

		return new FileScriptFeature(url, buildFileName(bundle, path));
	}
	
	@Override
	protected boolean isOudated() throws IOException {
		if (super.isOudated()) {
			return true;
		}
		if (fLastModified == -1) {
			return true;
		}
		URLConnection connection = fUrl.openConnection();
		// Only a strictly newer timestamp counts as outdated. If the connection reported 0 when
		// the source was read, 0 > 0 is false, so the script is not recompiled again.
		if (connection.getLastModified() > fLastModified) {
			return true;
		}
		return false;
	}
	
	@Override
	public Reader getInputReader() throws IOException {
		URLConnection connection = fUrl.openConnection();
		// The timestamp is taken when the reader is opened, so isOudated compares against the
		// version that was last compiled.
		fLastModified = connection.getLastModified();
		String encoding = connection.getContentEncoding();
		
		// Falls back to UTF-8 when the connection reports no content encoding.
		return new InputStreamReader(connection.getInputStream(), (encoding != null) ? encoding : "UTF-8"); //$NON-NLS-1$
	}

	@Override
	public int getLineNumber() {
		return 1;
	}

	@Override
	public String getSourceName() {
		return fFileName;
	}
	
	/**
	 * Builds a JSON-style source name. For example, bundle "a.b" and path scripts/x.js give
	 * {"Bundle-SymbolicName":"a.b", "path":"scripts", "name":"x.js"}.
	 */
	protected static String buildFileName(Bundle bundle, IPath path) {
		final StringBuilder sourceName= new StringBuilder();
		sourceName.append('{');
		writeProperty(BUNDLE_SYMBOLIC_NAME, bundle.getSymbolicName(), sourceName).append(", "); //$NON-NLS-1$
		writeProperty(PATH, path.removeLastSegments(1).toOSString(), sourceName).append(", "); //$NON-NLS-1$
		writeProperty(NAME, path.lastSegment(), sourceName);
		sourceName.append('}');
		return sourceName.toString();
	}
	
	protected static URL findFile(Bundle bundle, IPath path) {
		URL url = FileLocator.find(bundle, path, null);
		return url;
	}
	
	private static StringBuilder writeProperty(String key, String value, StringBuilder builder) {
		writeString(key, builder);
		builder.append(":"); //$NON-NLS-1$
		writeString(value, builder);
		return builder;
	}
	
	/**
	 * Quotes the string, escaping quote, backslash, slash and the common control characters with a
	 * backslash.
	 */
	private static void writeString(String string, StringBuilder builder) {
		builder.append('\"');
		int length= string.length();
		for (int i= 0; i < length; i++) {
			char ch= string.charAt(i);
			switch (ch) {
			case '"':
			case '\\':
			case '/':
				builder.append('\\');
				builder.append(ch);
				break;
			case '\b':
				builder.append("\\b"); //$NON-NLS-1$
				break;
			case '\n':
				builder.append("\\n"); //$NON-NLS-1$
				break;
			case '\r':
				builder.append("\\r"); //$NON-NLS-1$
				break;
			case '\t':
				builder.append("\\t"); //$NON-NLS-1$
				break;
			case '\f':
				builder.append("\\f"); //$NON-NLS-1$
				break;
			default:
				if (Character.isISOControl(ch)) {
					builder.append("\\u"); //$NON-NLS-1$
					String hexString = Integer.toHexString(ch);
					int len= hexString.length();
					for (int j= len; j < 4; j++) {
						builder.append('0');
					}
					builder.append(hexString);
				} else {
					builder.append(ch);
				}
			}
		}
		builder.append('\"');
	}

}
