package com.ibm.team.jfs.app.distributed.objectgrid.internal;

import com.ibm.websphere.objectgrid.server.ServerFactory;

import java.util.regex.Pattern;

public class ClassloadingUtils {
	
	/**
	 * Create a special composite classloader that loads classes from two sources,
	 * and hides any classes in org.apache.commons.logging.  Classes are loaded
	 * from the classloader of the ObjectGrid ServerFactory first, and from the
	 * <code>loader</code> parameter to this method only if that fails.
	 */
	public static ClassLoader createLog4jHidingCompsiteClassloaderForWXS(ClassLoader loader) {
		CompositeClassLoader compositeClassLoader = new CompositeClassLoader(ServerFactory.class.getClassLoader(), loader);
		// Matched against the whole class name, so every name beginning with
		// org.apache.commons.logging is hidden, including classes in its subpackages.
		compositeClassLoader.addClassHidingPattern(Pattern.compile("org\\.apache\\.commons\\.logging.*")); //$NON-NLS-1$
		return compositeClassLoader;
	}

}
