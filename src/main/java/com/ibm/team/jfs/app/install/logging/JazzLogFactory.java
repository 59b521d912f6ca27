package com.ibm.team.jfs.app.install.logging;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogConfigurationException;
import org.apache.commons.logging.LogFactory;

/**
 * Facade for logging.  This uses either log4j v2 or log4j v1 based on whether 
 * or not the log4j v2 configuration file has been specified.  The reason for this
 * is that if the log4j v1.x libraries are not present then attempting to reference
 * the log4j v2 logger classes will throw or fail and if the log4j v2libraries are
 * not present then attempting log4j.v1 classed will throw or fail.  In this way the
 * proper classes are only used at runtime 
 */
public class JazzLogFactory extends LogFactory {
	
	/**
	 * log4j v2 configuration file property name.  If this system property is set to a
	 * non-empty value then log4j v2 will be used.
	 */
	private final static String LOG4J_V2_CONFIGURATIONFILE_PROPNAME = "log4j2.configurationFile";

	/**
	 * Definition of our own log4j v2 enablement property.  If the log4j v2 configuration 
	 * file property {@link #LOG4J_V2_CONFIGURATIONFILE_PROPNAME} is not specified then
	 * setting this to true will explicitly enable log4j v2.  If it is not set, log4j v2
	 * is not enabled.
	 */
	private final static String LOG4J_V2_ENABLED_PROPNAME = "com.ibm.team.jfs.app.install.logging.log4j.v2.enabled";
	
	/**
	 * log4j v2 Context selector property.  if not set then 
	 * {@link #LOG4J_V2_CONTEXT_SELECTOR_DEFAULT} default value is assumed and is not effected
	 * by value of log4j v2 configuration file property {@link #LOG4J_V2_CONFIGURATIONFILE_PROPNAME}
	 */
	private final static String LOG4J_V2_CONTEXT_SELECTOR_PROPNAME = "log4j2.contextSelector";
	
	/**
	 * log4j v2 default  Context selector.
	 * @see #LOG4J_V2_CONTEXT_SELECTOR_PROPNAME
	 */
	private final static String LOG4J_V2_CONTEXT_SELECTOR_DEFAULT = "org.apache.logging.log4j.core.selector.BasicContextSelector";

	/**
	 * log4j v2 {@link org.apache.logging.log4j.jcl.LogFactoryImpl}
	 * log4j v1 {@link org.apache.commons.logging.impl.LogFactoryImpl}
	 */
	private LogFactory logFactoryDelegate;
	
	public JazzLogFactory() {
		//Note: default the context selector to the basic context selector unless one is already set.
		String contextSelector = System.getProperty(LOG4J_V2_CONTEXT_SELECTOR_PROPNAME, LOG4J_V2_CONTEXT_SELECTOR_DEFAULT); 
		// Writes the value back even when it was unset, so the property is set for the whole JVM
		// before any delegate exists; a selector already set by the caller is kept.
		System.setProperty(LOG4J_V2_CONTEXT_SELECTOR_PROPNAME, contextSelector);
	}
	@Override
	public Object getAttribute(String name) {
		// Every override forwards to the delegate, so whichever method is called first fixes the
		// choice between log4j v2 and v1.
		return getFactoryDelegate().getAttribute(name);
	}

	@Override
	public String[] getAttributeNames() {
		return getFactoryDelegate().getAttributeNames();
	}

	@Override
	public Log getInstance(Class clazz) throws LogConfigurationException {
		return getFactoryDelegate().getInstance(clazz);
	}

	@Override
	public Log getInstance(String name) throws LogConfigurationException {
		return getFactoryDelegate().getInstance(name);
	}

	@Override
	public void release() {
		getFactoryDelegate().release();
	}

	@Override
	public void removeAttribute(String name) {
		getFactoryDelegate().removeAttribute(name);
	}

	@Override
	public void setAttribute(String name, Object value) {
		getFactoryDelegate().setAttribute(name, value);
	}

	private LogFactory getFactoryDelegate() {
		// The delegate is created once, on first use; changing the system properties afterwards
		// has no effect on this instance.
		if (logFactoryDelegate == null) {
			if (isLog4jV2Enabled()) {
				// The v2 class is named only inside this branch, so a runtime without log4j v2
				// only reaches it when v2 was requested.
				logFactoryDelegate = new org.apache.logging.log4j.jcl.LogFactoryImpl();
				// mark the delegate as log4j v2 enabled.
				logFactoryDelegate.setAttribute(LOG4J_V2_ENABLED_PROPNAME, true);
			} else {
				logFactoryDelegate = new org.apache.commons.logging.impl.LogFactoryImpl();
			}
		}
		return logFactoryDelegate;
	}
	
	/**
	 * Whether the facade is enabled or not.   The facade is enabled if either there is a log4j v2 configuration file 
	 * specified or if the explicit enablement property LOG4J_V2_ENABLED_PROPNAME has been set to true 
	 * @return true if the facade is to be enabled 
	 */
	private boolean isLog4jV2Enabled() {
		String propValue = System.getProperty(LOG4J_V2_CONFIGURATIONFILE_PROPNAME);
		// The configuration file property wins, and an empty value counts as unset.
		if (propValue != null && ! propValue.isEmpty()) {
			return true;
		}
		propValue = System.getProperty(LOG4J_V2_ENABLED_PROPNAME);
		if (propValue != null) {
			// Only "true", ignoring case, enables v2; any other value such as "yes" or "1" gives
			// false.
			return Boolean.parseBoolean(propValue);
		} else {
			return false;
		}
		
	}
}
