/*
 * Delegates startAnt to Ant's own Main class, found by name through the current thread's context
 * class loader, and turns any failure into a RuntimeException except a SecurityException whose
 * message starts with __RC=0__.
 */
package com.ibm.team.enterprise.build.ant.process;

import java.util.Properties;

import org.apache.tools.ant.launch.AntMain;

public class AntBuildMain implements AntMain {

	private static String ANT_DEFAULT_MAIN = "org.apache.tools.ant.Main";
	
	@Override
	public void startAnt(String[] cmdArgs, Properties props, ClassLoader lc) {
		try {
			Class<?> antClass = Thread.currentThread().getContextClassLoader().loadClass(ANT_DEFAULT_MAIN);
			AntMain main = (AntMain)antClass.newInstance();
			
			main.startAnt(cmdArgs, props, lc);
			
		} catch (SecurityException se) {
			String m = se.getMessage(); 
			// A missing message counts as an error.
			if ((m == null) || (!m.startsWith("__RC=0__"))){
				throw new RuntimeException(se);
			}
			// A security exception carrying a zero return code marks a normal exit and is ignored
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
	}

}
