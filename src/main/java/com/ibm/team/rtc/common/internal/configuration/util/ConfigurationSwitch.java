/*
 * Routes an EMF object to case methods that subclasses can override. The public doSwitch passes
 * the object's class to the EClass overload, which climbs supertypes until it reaches a class of
 * this model's package. The int overload then tries the concrete case, the interface case and
 * defaultCase, in that order. Every case method here returns null, so a subclass overrides only
 * the ones it needs.
 */
package com.ibm.team.rtc.common.internal.configuration.util;

import com.ibm.team.rtc.common.configuration.IComponentConfiguration;
import com.ibm.team.rtc.common.configuration.IConfiguration;
import com.ibm.team.rtc.common.internal.configuration.ComponentConfiguration;
import com.ibm.team.rtc.common.internal.configuration.Configuration;
import com.ibm.team.rtc.common.internal.configuration.ConfigurationPackage;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * The switch of the configuration model: {@link #doSwitch(EObject)} calls the case method of the
 * object's class, then of its supertypes, until one returns a result other than <code>null</code>;
 * if none does, {@link #defaultCase(EObject)}.
 */
public class ConfigurationSwitch {

	/**
	 * Static, so all instances share it; the first constructor call fills it from
	 * ConfigurationPackage.eINSTANCE.
	 */
	protected static ConfigurationPackage modelPackage;

	public ConfigurationSwitch() {
		if (modelPackage == null) {
			modelPackage = ConfigurationPackage.eINSTANCE;
		}
	}

	public Object doSwitch(EObject theEObject) {
		return doSwitch(theEObject.eClass(), theEObject);
	}

	protected Object doSwitch(EClass theEClass, EObject theEObject) {
		// Identity check: only classes owned by this package carry classifier IDs the int overload
		// knows. A class from another package walks up through its first supertype only, so with
		// several supertypes the others are never tried.
		if (theEClass.eContainer() == modelPackage) {
			return doSwitch(theEClass.getClassifierID(), theEObject);
		} else {
			List eSuperTypes = theEClass.getESuperTypes();
			return eSuperTypes.isEmpty() ? defaultCase(theEObject) : doSwitch((EClass) eSuperTypes.get(0), theEObject);
		}
	}

	protected Object doSwitch(int classifierID, EObject theEObject) {
		switch (classifierID) {
			case ConfigurationPackage.COMPONENT_CONFIGURATION: {
				ComponentConfiguration componentConfiguration = (ComponentConfiguration) theEObject;
				Object result = caseComponentConfiguration(componentConfiguration);
				// A null from the concrete case falls through to the interface case, so overriding
				// either one handles a ComponentConfiguration.
				if (result == null) result = caseComponentConfigurationFacade(componentConfiguration);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case ConfigurationPackage.CONFIGURATION: {
				Configuration configuration = (Configuration) theEObject;
				Object result = caseConfiguration(configuration);
				if (result == null) result = caseConfigurationFacade(configuration);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			default:
				return defaultCase(theEObject);
		}
	}

	public Object caseComponentConfiguration(ComponentConfiguration object) {
		return null;
	}

	public Object caseComponentConfigurationFacade(IComponentConfiguration object) {
		return null;
	}

	public Object caseConfiguration(Configuration object) {
		return null;
	}

	public Object caseConfigurationFacade(IConfiguration object) {
		return null;
	}

	public Object defaultCase(EObject object) {
		return null;
	}

} //ConfigurationSwitch
