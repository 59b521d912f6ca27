package com.ibm.rdm.fronting.server.common.util;

import java.net.URI;

/**
 * Making URIs relative to a base URI and resolving them against it, as RFC 3986 does: a
 * reference made relative to a base resolves against that base to the URI it was made from.
 */
public class RelativeUriUtil {

	private RelativeUriUtil() {
	}

	/**
	 * @return the reference that resolves against the base to the given URI: a relative path
	 *         (with "../" where the URI is not under the base's folder) where both have the same
	 *         scheme and authority, otherwise the URI unchanged; null for null
	 */
	public static String getRelativeUri(String uri, String base) {
		if (uri == null || base == null) {
			return uri;
		}
		URI target;
		URI baseUri;
		try {
			target = new URI(uri);
			baseUri = new URI(base);
		} catch (java.net.URISyntaxException e) {
			return uri;
		}
		if (target.isOpaque() || baseUri.isOpaque() || !target.isAbsolute() || !same(target.getScheme(), baseUri.getScheme())
				|| !same(target.getRawAuthority(), baseUri.getRawAuthority())) {
			return uri;
		}
		String targetPath = target.getRawPath() == null || target.getRawPath().length() == 0 ? "/" : target.getRawPath(); //$NON-NLS-1$
		String basePath = baseUri.getRawPath() == null || baseUri.getRawPath().length() == 0 ? "/" : baseUri.getRawPath(); //$NON-NLS-1$

		StringBuilder relative = new StringBuilder();
		if (targetPath.equals(basePath) && target.getRawQuery() == null && target.getRawFragment() != null) {
			// the same document
			return "#" + target.getRawFragment(); //$NON-NLS-1$
		}
		String baseFolder = basePath.substring(0, basePath.lastIndexOf('/') + 1);
		String[] folderSegments = baseFolder.substring(1).split("/", -1); //$NON-NLS-1$
		String[] targetSegments = targetPath.substring(1).split("/", -1); //$NON-NLS-1$
		// the folder segments end with an empty one (after the last '/'), which is not compared
		int folderLength = folderSegments.length - 1;
		int common = 0;
		while (common < folderLength && common < targetSegments.length - 1
				&& folderSegments[common].equals(targetSegments[common])) {
			common++;
		}
		for (int i = common; i < folderLength; i++) {
			relative.append("../"); //$NON-NLS-1$
		}
		for (int i = common; i < targetSegments.length; i++) {
			relative.append(targetSegments[i]);
			if (i < targetSegments.length - 1) {
				relative.append('/');
			}
		}
		if (relative.length() == 0) {
			relative.append("./"); //$NON-NLS-1$
		} else {
			int colon = relative.indexOf(":"); //$NON-NLS-1$
			int slash = relative.indexOf("/"); //$NON-NLS-1$
			if (colon >= 0 && (slash < 0 || colon < slash)) {
				// a first segment with a colon would read as a scheme
				relative.insert(0, "./"); //$NON-NLS-1$
			}
		}
		if (target.getRawQuery() != null) {
			relative.append('?').append(target.getRawQuery());
		}
		if (target.getRawFragment() != null) {
			relative.append('#').append(target.getRawFragment());
		}
		return relative.toString();
	}

	/**
	 * @return the reference resolved against the base (RFC 3986); an absolute reference comes
	 *         back unchanged; null for null
	 * @throws IllegalArgumentException
	 *             where either is not a URI reference
	 */
	public static String resolveRelativeUri(String base, String reference) {
		if (reference == null) {
			return null;
		}
		if (base == null) {
			return reference;
		}
		URI referenceUri = URI.create(reference);
		if (referenceUri.isAbsolute()) {
			return reference;
		}
		URI baseUri = URI.create(base);
		if (reference.length() == 0) {
			// java.net.URI resolves an empty reference to the base's folder; RFC 3986 to the base
			String uri = baseUri.toString();
			int hash = uri.indexOf('#');
			return hash < 0 ? uri : uri.substring(0, hash);
		}
		return baseUri.resolve(referenceUri).toString();
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}
}
