/*
 * Operation extension that reports itself as static; the constructor only forwards the element,
 * schema location and client-defined flag.
 */
package com.ibm.team.process.internal.ide.ui.extension;

import java.net.URI;

import org.eclipse.core.runtime.IConfigurationElement;

public class StaticOperationExtension extends OperationExtension {

	public StaticOperationExtension(IConfigurationElement configurationElement, URI schemaLocation, boolean isClientDefined) {
		super(configurationElement, schemaLocation, isClientDefined);
	}
	
	public boolean isStatic() {
		return true;
	}
	
}
