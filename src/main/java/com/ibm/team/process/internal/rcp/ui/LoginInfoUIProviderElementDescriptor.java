/*
 * Holds one loginInfoUIProvider contribution: its provider class, display name and login-info
 * class read from the element's attributes, plus a factory that creates the provider itself.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.process.rcp.ui.ILoginInfoUIProvider;
import com.ibm.team.repository.common.transport.AbstractElementDescriptor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class LoginInfoUIProviderElementDescriptor extends
		AbstractElementDescriptor {

	private static final String EXTENSION_POINT_ID = "loginInfoUIProvider"; //$NON-NLS-1$

	private static final String PROVIDER_CLASS_ATT = "providerClass"; //$NON-NLS-1$

	private static final String NAME_ATT = "name"; //$NON-NLS-1$

	private static final String LOGIN_INFO_CLASS_ATT = "loginInfoClass"; //$NON-NLS-1$

	private String name;

	private String providerClassName;

	private String loginInfoClassName;

	protected LoginInfoUIProviderElementDescriptor(
			IConfigurationElement element) {
		super(element, EXTENSION_POINT_ID);
	}
	
	/**
	 * Calls the base initialization before reading the three attributes into the fields that the
	 * getters return.
	 */
	protected void initialize() {
		super.initialize();
		
		setProviderClassName(getAttribute(PROVIDER_CLASS_ATT));
		setName(getAttribute(NAME_ATT));
		setLoginInfoClassName(getAttribute(LOGIN_INFO_CLASS_ATT));
	}

	public String getLoginInfoClassName() {
		return loginInfoClassName;
	}

	public void setLoginInfoClassName(String loginInfoClassName) {
		this.loginInfoClassName = loginInfoClassName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProviderClassName(String classname) {
		providerClassName = classname;
	}

	public String getProviderClassName() {
		return providerClassName;
	}

	public String getName() {
		return name;
	}

	/**
	 * Instantiates the class named by the providerClass attribute; a CoreException during creation
	 * yields null instead of an exception, so callers must check for null.
	 */
	public ILoginInfoUIProvider createImplementation() {
		try {
			return (ILoginInfoUIProvider) createInstance(PROVIDER_CLASS_ATT);
		} catch (CoreException e) {
			return null;
		}
	}
}
