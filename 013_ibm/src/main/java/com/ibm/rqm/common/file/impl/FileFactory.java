/*
 * Builds file locators in two ways: a simple locator rooted at a file URI made from a workspace
 * path and bundle name, or an Eclipse locator that wraps an OSGi bundle looked up by name through
 * Platform. Subclasses can override the protected helpers to change how URIs and bundles are
 * resolved.
 */
package com.ibm.rqm.common.file.impl;

import com.ibm.rqm.common.file.IFileLocator;

import java.net.URI;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class FileFactory {
	protected Bundle getBundle(String bundleName) {
		return Platform.getBundle(bundleName);
	}

	protected URI getBundleURI(String workspaceLocation, String bundleName) {
		StringBuilder sb = new StringBuilder("file:///"); //$NON-NLS-1$
		sb.append(workspaceLocation.replace('\\', '/'));
		sb.append('/').append(bundleName).append('/');
		return URI.create(sb.toString());
	}

	public IFileLocator newSimpleFileLocator(String workspaceLocation, String bundleName) {
		return newSimpleFileLocator(getBundleURI(workspaceLocation, bundleName));
	}

	public IFileLocator newSimpleFileLocator(URI bundleURI) {
		return new SimpleFileLocator(bundleURI);
	}

	public IFileLocator newEclipseFileLocator(String bundleName) {
		return newEclipseFileLocator(getBundle(bundleName));
	}

	public IFileLocator newEclipseFileLocator(Bundle bundle) {
		return new EclipseFileLocator(bundle);

	}
}
