package com.ibm.team.enterprise.smpe.toolkit.ant.utilities.task;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTask;
import com.ibm.team.enterprise.smpe.toolkit.internal.utilities.nls.Messages;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.net.URL;

import org.apache.tools.ant.BuildException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Ant task to get the full path name to the location of the named bundle.
 */
public class GetBundleLocationTask extends AbstractExtensionsTask {
	
	/**
	 * The name of the plugin.
	 */
	private String name;
	
	/**
	 * The name of the property to receive the absolute path to the plugin's location.
	 */
	private String property;

	/* (non-Javadoc)
	 * 
	 * @see com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTask#doExecute()
	 */
	protected void doExecute() throws BuildException {

		if (dbg.isFlow()) Debug.enter(dbg, new String[] {simpleName});
		
		if (!Verification.isNonBlank(name)) {
			throw new BuildException(Common.COMMON_REQUIRED_NAME);
		}
		
		if (!Verification.isNonBlank(property)) {
			throw new BuildException(Common.COMMON_REQUIRED_PROPERTY);
		}
		
		/*
		 * Get the named bundle.
		 */
		Bundle bundle = Platform.getBundle(name);		
		// Platform.getBundle returns null when no bundle with this symbolic name is installed.
		if (bundle == null) {
			throw new BuildException(NLS.bind(Messages.GBL_NOTFOUND_LOCATION, name));
		}
		
		/*
		 * Get the URL to the root directory of the bundle.
		 */
		URL url = bundle.getEntry("/"); //$NON-NLS-1$
		URL newUrl = null;
		String path = null;
		
		try {
			// Turns the bundle-internal entry URL into a file: or jar: URL, depending on how the
			// bundle is installed.
			newUrl = FileLocator.resolve(url);
		} catch (IOException e) {
			throw new BuildException(e);
		}
		
		if (newUrl.getProtocol().equals("file")) { //$NON-NLS-1$
			
			// For an unpacked bundle this is the bundle's root directory.
			path = newUrl.getPath();
		
		} else if (newUrl.getProtocol().equals("jar")) { //$NON-NLS-1$
			
			// For a jarred bundle this is the jar file itself. "jar:file:/opt/p/b.jar!/" has the
			// path "file:/opt/p/b.jar!/"; removing "file:" and splitting on "!" gives
			// "/opt/p/b.jar".
			String[] bundlePath = newUrl.getPath().replace("file:", "").split("!"); //$NON-NLS-1$ //$NON-NLS-2$
			path = bundlePath[0];
		
		} else {
			throw new BuildException(NLS.bind(Messages.GBL_NOTVALID_LOCATION, name, newUrl.getProtocol()));
		}
		
		// A user property replaces any earlier value and cannot be overridden later by ordinary
		// Ant property definitions.
		getProject().setUserProperty(property, path);

		if (dbg.isFlow()) Debug.leave(dbg, new String[] {simpleName});
		
	}

	/**
	 * Get the plugin name associated with this ant task.
	 * @return A string containing the value of this task's name attribute.
	 */
	protected final String getPlugin() {
		return name;
	}

	/**
	 * Set the name of the plugin
	 * @param name The name of the plugin.
	 */
	public final void setName(final String name) {
		this.name = name;
		if (dbg.isFlow()) Debug.inout(dbg, new String[] {simpleName, new MethodName() {}.getName(), this.name});
	}
	
	/**
	 * Get the property name associated with this ant task.
	 * @return A String containing the value of this task's property attribute.
	 */
	protected final String getProperty() {
		return property;
	}

	/**
	 * Set the name of the property.
	 * @param property The name of this task's <code>property</code> attribute.
	 */
	public final void setProperty(final String property) {
		this.property = property;
		if (dbg.isFlow()) Debug.inout(dbg, new String[] {simpleName, new MethodName() {}.getName(), this.property});
	}
	
}
