/*
 * Creates serviceability model objects for EMF. init returns the factory registered for the
 * package namespace, or a new instance when there is none. create maps an EClass classifier ID to
 * one of four typed creation methods, each of which just constructs the matching implementation
 * class. getServiceabilityPackage returns the package this factory is attached to, while the
 * static getPackage returns the package singleton.
 */
package com.ibm.team.repository.service.internal.serviceability.impl;

import com.ibm.team.repository.service.internal.serviceability.LoggingClassDetails;
import com.ibm.team.repository.service.internal.serviceability.LoggingClassDetailsHandle;
import com.ibm.team.repository.service.internal.serviceability.Scenario;
import com.ibm.team.repository.service.internal.serviceability.ScenarioHandle;
import com.ibm.team.repository.service.internal.serviceability.ServiceabilityFactory;
import com.ibm.team.repository.service.internal.serviceability.ServiceabilityPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class ServiceabilityFactoryImpl extends EFactoryImpl implements ServiceabilityFactory {

    public static ServiceabilityFactory init() {
        try {
            // Prefers a factory already registered under the namespace so callers reuse it; a
            // failed lookup is logged and, like a missing entry, ends in a fresh factory.
            ServiceabilityFactory theServiceabilityFactory = (ServiceabilityFactory) EPackage.Registry.INSTANCE
                    .getEFactory("com.ibm.team.serviceability"); //$NON-NLS-1$
            if (theServiceabilityFactory != null) {
                return theServiceabilityFactory;
            }
        } catch (Exception exception) {
            EcorePlugin.INSTANCE.log(exception);
        }
        return new ServiceabilityFactoryImpl();
    }

    @Override
    public EObject create(EClass eClass) {
        // classifier IDs: 0 scenario, 1 scenario handle, 4 logging class details, 5 its handle
        switch (eClass.getClassifierID()) {
        case 0:
            return (EObject) createScenario();
        case 1:
            return (EObject) createScenarioHandle();
        case 4:
            return (EObject) createLoggingClassDetails();
        case 5:
            return (EObject) createLoggingClassDetailsHandle();
        }
        // Any other classifier ID, including 2 and 3, is rejected with IllegalArgumentException
        // naming the class.
        throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
    }

    @Override
    public Scenario createScenario() {
        ScenarioImpl scenario = new ScenarioImpl();
        return scenario;
    }

    @Override
    public ScenarioHandle createScenarioHandle() {
        ScenarioHandleImpl scenarioHandle = new ScenarioHandleImpl();
        return scenarioHandle;
    }

    @Override
    public LoggingClassDetails createLoggingClassDetails() {
        LoggingClassDetailsImpl loggingClassDetails = new LoggingClassDetailsImpl();
        return loggingClassDetails;
    }

    @Override
    public LoggingClassDetailsHandle createLoggingClassDetailsHandle() {
        LoggingClassDetailsHandleImpl loggingClassDetailsHandle = new LoggingClassDetailsHandleImpl();
        return loggingClassDetailsHandle;
    }

    @Override
    public ServiceabilityPackage getServiceabilityPackage() {
        // The cast assumes this factory was attached to the serviceability package through the
        // inherited getEPackage.
        return (ServiceabilityPackage) getEPackage();
    }

    public static ServiceabilityPackage getPackage() {
        return ServiceabilityPackage.eINSTANCE;
    }

}
