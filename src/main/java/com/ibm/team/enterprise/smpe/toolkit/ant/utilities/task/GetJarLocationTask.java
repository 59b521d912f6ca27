package com.ibm.team.enterprise.smpe.toolkit.ant.utilities.task;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTask;
import com.ibm.team.enterprise.smpe.toolkit.internal.utilities.nls.Messages;
import com.ibm.team.repository.common.util.NLS;

import java.net.URL;

import org.apache.tools.ant.BuildException;

/**
 * Ant task to get the absolute path to the location of the jar containing the named class or interface.
 */
public class GetJarLocationTask extends AbstractExtensionsTask {
	
	/**
	 * The fully-qualified name of the class or interface.
	 */
	private String name;
	
	/**
	 * The name of the property to receive the absolute path to the jar containing this class.
	 */
	private String property;

	/* (non-Javadoc)
	 * 
	 * @see com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTask#doExecute()
	 */
	protected void doExecute() throws BuildException {

		if (dbg.isFlow()) Debug.enter(dbg, new String[] {simpleName});
		
		/*
		 * If the user did not supply the name of a class, or interface, use 
		 * the name of this task's class.
		 */
		if (!Verification.isNonBlank(name)) {
			// The default is stored in the field, so later runs and getPlugin see this task's own
			// class name.
			name = getClass().getName();
		}
		
		if (!Verification.isNonBlank(property)) {
			throw new BuildException(Common.COMMON_REQUIRED_PROPERTY);
		}
		
		/*
		 * Get the name of the jar containing the named class.
		 */
		Class<?> result = getClass();
		// Example: "com.x.Foo" becomes "/com/x/Foo.class". The leading slash makes the lookup
		// absolute rather than relative to this class's package. A nested class must be given in
		// its "$" binary form.
		String clzFile = name.replace('.','/');
		// The lookup goes through this task's class loader, so classes it cannot see are reported
		// as not found.
		URL clzURL = result.getResource('/' + clzFile + ".class"); //$NON-NLS-1$
		if (clzURL == null) {
			throw new BuildException(NLS.bind(Messages.GJL_NOTFOUND_LOCATION, name));
		}
		
		// Only classes loaded from a jar are accepted. A class loaded from a directory (file:
		// protocol) fails here.
		if (clzURL.getProtocol().equals("jar")) { //$NON-NLS-1$
			
			// "jar:file:/opt/p/x.jar!/com/x/Foo.class" has the path
			// "file:/opt/p/x.jar!/com/x/Foo.class", which reduces to "/opt/p/x.jar".
			String[] jarPath = clzURL.getPath().replace("file:", "").split("!"); //$NON-NLS-1$ //$NON-NLS-2$
			getProject().setUserProperty(property, jarPath[0]);
		
		} else {
			throw new BuildException(NLS.bind(Messages.GJL_NOTVALID_LOCATION,  name, clzURL.getProtocol()));
		}

		if (dbg.isFlow()) Debug.leave(dbg, new String[] {simpleName});
		
	}

	/**
	 * Get the fully-qualified name of the class or interface.
	 * @return A string containing the value of this task's name attribute.
	 */
	protected final String getPlugin() {
		return name;
	}

	/**
	 * Set the fully-qualified name of the class or interface.
	 * @param name The fully-qualified name of the class or interface.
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
