/*
 * Lazily created singleton that finds the physical dependency calculator for a platform name among
 * contributions to an Eclipse extension point and instantiates the contributed class.
 */
package com.ibm.team.enterprise.internal.dependencyset.service.utils;

import com.ibm.team.enterprise.dependencyset.service.IPhysicalDependencyCalculator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class PhysicalDependencyCalculatorFactory {

	private static PhysicalDependencyCalculatorFactory instance;

	private PhysicalDependencyCalculatorFactory() {
	}

	public static PhysicalDependencyCalculatorFactory getInstance() {
		if (instance == null) {
			instance = new PhysicalDependencyCalculatorFactory();
		}
		return instance;
	}

	/**
	 * Returns the calculator from the first "calculator" element whose platform attribute equals
	 * the argument. It returns null when no element matches or when creating it fails, and later
	 * matching elements are never tried.
	 */
	public IPhysicalDependencyCalculator getPhysicalDependencyCalculator(String platform) {
		IPhysicalDependencyCalculator calculator = null;
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry
				.getExtensionPoint("com.ibm.team.enterprise.dependencyset.physicalDependencyCalculators");
		IConfigurationElement elements[] = extensionPoint.getConfigurationElements();
		boolean foundIt = false;
		for (int i = 0; i < elements.length && !foundIt; i++) {
			IConfigurationElement element = elements[i];
			if (element.getName().equals("calculator") && element.getAttribute("platform").equals(platform)) {
				calculator = createPhysicalDependencyCalculator(element);
				foundIt = true;
			}
		}
		return calculator;
	}

	/**
	 * Instantiates the class named by the "class" attribute; a CoreException, or an object not
	 * implementing IPhysicalDependencyCalculator, yields null.
	 */
	private IPhysicalDependencyCalculator createPhysicalDependencyCalculator(IConfigurationElement element) {
		try {
			Object object = element.createExecutableExtension("class");
			if (!(object instanceof IPhysicalDependencyCalculator))
				return null;
			return (IPhysicalDependencyCalculator) object;
		} catch (CoreException ce) {
		}
		return null;
	}
}
